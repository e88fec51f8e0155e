/*
 * Holds one business card field as plain data: a media file name, a caption, the field's text, an
 * image path and a numeric device field setting id, each with a getter and setter and no checks or
 * conversion.
 */
package com.valviria.contactlistnewlib;

public class BusinessCardDataTableValue {
   
	private String MediaFileName = "";
	private String FieldCaption = "";
	private String FieldData = "";
	/**
	 * Left as "" by both constructors; only setImagePath changes it.
	 */
	private String imagePath = "";
	/**
	 * Stays 0 when the no-argument constructor is used.
	 */
	private int DeviceFieldSettingId = 0;
	
	public BusinessCardDataTableValue(){
		
	}
	
	public BusinessCardDataTableValue(int theDeviceFieldSettingId ,String theFileName, String theFieldCaption, String theFieldData) {
        super();
        this.DeviceFieldSettingId = theDeviceFieldSettingId ;
        this.MediaFileName = theFileName;
        this.FieldCaption = theFieldCaption;
        this.FieldData = theFieldData;
    }
	
	public void setFieldData(String FieldData){
		this.FieldData = FieldData;
	}
	public void setMediaFileName(String MediaFileName) {
		this.MediaFileName = MediaFileName;
	}
	public void setFieldCaption(String FieldCaption) {
		this.FieldCaption = FieldCaption;
	}
	public void setImagePath(String imagePath){
		this.imagePath = imagePath;
	}
	
	
	public String getMediaFileName(){
		return this.MediaFileName;
	}
	public String getFieldCaption(){
		return this.FieldCaption;
	}
	public String getFieldData(){
		return this.FieldData;
	}
	public String getImagePath(){
		return this.imagePath;
	}
	public int getDeviceFieldSettingId(){
		return this.DeviceFieldSettingId ;
	}
	
	public void setDeviceFieldSettingId(int DeviceFieldSettingId){
		this. DeviceFieldSettingId= DeviceFieldSettingId;
	}
}
