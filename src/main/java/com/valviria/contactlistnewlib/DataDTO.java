package com.valviria.contactlistnewlib;

/**
 * One typed row of a device contact (email, phone, website or postal address): the provider's TYPE_*
 * constant and the value.
 */
public class DataDTO {

	private int dataType;
	private String dataValue = "";

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getDataValue() {
		return dataValue;
	}

	public void setDataValue(String dataValue) {
		this.dataValue = dataValue;
	}
}
