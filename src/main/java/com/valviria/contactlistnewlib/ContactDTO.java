/*
 * A plain mutable holder. Each field is read and written only through its own getter and setter
 * pair, with no checks, conversions or links between fields, so a value comes back unchanged until
 * it is set again. Number fields start at zero and string fields at null; the four lists start
 * empty.
 */
package com.valviria.contactlistnewlib;

import java.util.ArrayList;
import java.util.List;

/**
 * One device contact as InsertContactData writes it: the raw contact id, its names, organisation,
 * postal parts, photo file and the email, phone, website and address rows.
 */
public class ContactDTO {

	/**
	 * Kept apart from rawContactId. Neither setter fills the other, so a caller that needs both
	 * must set both.
	 */
	private long contactId;
	private long rawContactId;
	/**
	 * An int with no checked range. Any value is kept as given, and it is zero until set.
	 */
	private int postType;
	private String displayName;
	private String givenName;
	private String familyName;
	private String nickName;
	private String company;
	private String department;
	private String title;
	private String jobDescription;
	private String officeLocation;
	private String note;
	private String region;
	private String city;
	private String street;
	private String postCode;
	private String country;
	/**
	 * Photo and photoFieldId are separate strings; setting one leaves the other untouched.
	 */
	private String photo;
	private String photoFieldId;
	private String identity;
	private String namespace;
	/**
	 * Each of the four lists is created empty here, so its getter returns a non-null list on a new
	 * object unless a setter later stores null.
	 */
	private List<DataDTO> emailList = new ArrayList<DataDTO>();
	private List<DataDTO> phoneList = new ArrayList<DataDTO>();
	private List<DataDTO> websiteList = new ArrayList<DataDTO>();
	private List<DataDTO> addressList = new ArrayList<DataDTO>();

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public long getRawContactId() {
		return rawContactId;
	}

	public void setRawContactId(long rawContactId) {
		this.rawContactId = rawContactId;
	}

	public int getPostType() {
		return postType;
	}

	public void setPostType(int postType) {
		this.postType = postType;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getJobDescription() {
		return jobDescription;
	}

	public void setJobDescription(String jobDescription) {
		this.jobDescription = jobDescription;
	}

	public String getOfficeLocation() {
		return officeLocation;
	}

	public void setOfficeLocation(String officeLocation) {
		this.officeLocation = officeLocation;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPhotoFieldId() {
		return photoFieldId;
	}

	public void setPhotoFieldId(String photoFieldId) {
		this.photoFieldId = photoFieldId;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	/**
	 * Returns the stored list itself, not a copy, so rows added through it stay in this object.
	 */
	public List<DataDTO> getEmailList() {
		return emailList;
	}

	/**
	 * Keeps the given reference without copying it, so later changes the caller makes to that list
	 * show through getEmailList. Passing null makes the getter return null.
	 */
	public void setEmailList(List<DataDTO> emailList) {
		this.emailList = emailList;
	}

	public List<DataDTO> getPhoneList() {
		return phoneList;
	}

	public void setPhoneList(List<DataDTO> phoneList) {
		this.phoneList = phoneList;
	}

	public List<DataDTO> getWebsiteList() {
		return websiteList;
	}

	public void setWebsiteList(List<DataDTO> websiteList) {
		this.websiteList = websiteList;
	}

	public List<DataDTO> getAddressList() {
		return addressList;
	}

	/**
	 * Like the other list setters, this replaces the list as a whole rather than merging rows, so
	 * rows held only in the old list are no longer reachable from this object.
	 */
	public void setAddressList(List<DataDTO> addressList) {
		this.addressList = addressList;
	}

}
