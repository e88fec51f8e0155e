/*
 * Holds one contact's details as a plain mutable record. Every field has a getter that returns it
 * directly and a setter that overwrites it, with no validation, conversion or link between fields.
 * String fields start as empty strings and numeric fields as zero, so a new instance reads as ""
 * or 0, not null, until it is set. Setters store whatever they get, including null, which then
 * replaces the empty default. No method is synchronized, so sharing an instance across threads
 * needs outside locking.
 */
package com.valviria.bx.prasadiklib;

public class VBContactInfo {
	
	/**
	 * Both ids are plain ints defaulting to 0. Nothing in the class ties the two together or
	 * checks that either was set.
	 */
	private int mContactId = 0;
	private int mContactDeviceRecordId = 0;
	/**
	 * Unlike the two int ids above, this user id is text, so an unset value is the empty string
	 * rather than 0.
	 */
	private String mCreateByUserId ="" ;

	private String mContactFirstName = "";
	private String mContactLastName = "";
	private String mContactMobile = "";
	private String mContactPhone = "";
	private String mContactEmail = "";
	private String mContactDesignation = "";
	private String mContactCompany = "";
	private String mContactAddress = "";
	private String mContactTag = "";
	/**
	 * The private flag is kept as text, not a boolean. Any string is accepted and nothing here
	 * interprets it.
	 */
	private String mContactIsPrivate = "";
	/**
	 * Both dates are raw strings with no format enforced or parsed, so callers must agree on the
	 * layout themselves.
	 */
	private String mContactDateOfBirth = "";
	private String mContactAnniversary = "";
	
	/**
	 * The four image fields hold strings only. Nothing here checks that a path exists or is
	 * filled.
	 */
	private String mContactImageSmallPath = "";
	private String mContactImageActualPath = "";
	private String mContactImageSquarePath = "";
	private String mContactImageBusinessCard = "";
	
	/**
	 * These long ids default to 0, the same as an id that was never assigned, since there is no
	 * separate unset marker.
	 */
	private long mContactIdPhoto = 0;
	private long mContactIdBusinessCard = 0;
	
	private String mContactUpdatedDate = "";
	
	
	/**
	 * Kept apart from the ids above. The class never copies or compares values between the two
	 * pairs.
	 */
	private long mContactDownlodIdPhoto = 0;
	private long mContactDownlodIdBusinessCard = 0;
	
	/**
	 * Returns 0 if setmContactId was never called.
	 */
	public int getmContactId() {
		return mContactId;
	}

	public String getmContactFirstName() {
		return mContactFirstName;
	}

	public String getmContactLastName() {
		return mContactLastName;
	}

	public String getmContactMobile() {
		return mContactMobile;
	}

	public String getmContactPhone() {
		return mContactPhone;
	}

	public String getmContactEmail() {
		return mContactEmail;
	}

	public String getmContactDesignation() {
		return mContactDesignation;
	}

	public String getmContactCompany() {
		return mContactCompany;
	}

	public String getmContactAddress() {
		return mContactAddress;
	}

	public String getmContactTag() {
		return mContactTag;
	}

	public String getmContactIsPrivate() {
		return mContactIsPrivate;
	}

	public String getmContactDateOfBirth() {
		return mContactDateOfBirth;
	}

	public String getmContactAnniversary() {
		return mContactAnniversary;
	}

	public String getmContactImageSmallPath() {
		return mContactImageSmallPath;
	}

	public String getmContactImageActualPath() {
		return mContactImageActualPath;
	}

	public String getmContactImageSquarePath() {
		return mContactImageSquarePath;
	}

	public String getmContactImageBusinessCard() {
		return mContactImageBusinessCard;
	}

	public long getmContactIdPhoto() {
		return mContactIdPhoto;
	}

	public long getmContactIdBusinessCard() {
		return mContactIdBusinessCard;
	}

	public String getmContactUpdatedDate() {
		return mContactUpdatedDate;
	}

	public int getmContactDeviceRecordId() {
		return mContactDeviceRecordId;
	}
	
	public String getmCreateByUserId() {
		return mCreateByUserId;
	}

	public long getmContactDownlodIdPhoto() {
		return mContactDownlodIdPhoto;
	}

	public long getmContactDownlodIdBusinessCard() {
		return mContactDownlodIdBusinessCard;
	}

	
	/**
	 * Overwrites the id with no range check, so negative or zero values are stored as given.
	 */
	public void setmContactId(int mContactId) {
		this.mContactId = mContactId;
	}
	
	public void setmContactFirstName(String mContactFirstName) {
		this.mContactFirstName = mContactFirstName;
	}

	public void setmContactLastName(String mContactLastName) {
		this.mContactLastName = mContactLastName;
	}

	public void setmContactMobile(String mContactMobile) {
		this.mContactMobile = mContactMobile;
	}

	public void setmContactPhone(String mContactPhone) {
		this.mContactPhone = mContactPhone;
	}

	public void setmContactEmail(String mContactEmail) {
		this.mContactEmail = mContactEmail;
	}

	public void setmContactDesignation(String mContactDesignation) {
		this.mContactDesignation = mContactDesignation;
	}

	public void setmContactCompany(String mContactCompany) {
		this.mContactCompany = mContactCompany;
	}

	public void setmContactAddress(String mContactAddress) {
		this.mContactAddress = mContactAddress;
	}

	public void setmContactTag(String mContactTag) {
		this.mContactTag = mContactTag;
	}

	/**
	 * Any text, including null, replaces the flag.
	 */
	public void setmContactIsPrivate(String mContactIsPrivate) {
		this.mContactIsPrivate = mContactIsPrivate;
	}

	public void setmContactDateOfBirth(String mContactDateOfBirth) {
		this.mContactDateOfBirth = mContactDateOfBirth;
	}

	public void setmContactAnniversary(String mContactAnniversary) {
		this.mContactAnniversary = mContactAnniversary;
	}

	public void setmContactImageSmallPath(String mContactImageSmallPath) {
		this.mContactImageSmallPath = mContactImageSmallPath;
	}

	public void setmContactImageActualPath(String mContactImageActualPath) {
		this.mContactImageActualPath = mContactImageActualPath;
	}

	public void setmContactImageSquarePath(String mContactImageSquarePath) {
		this.mContactImageSquarePath = mContactImageSquarePath;
	}

	public void setmContactImageBusinessCard(String mContactImageBusinessCard) {
		this.mContactImageBusinessCard = mContactImageBusinessCard;
	}

	public void setmContactIdPhoto(long mContactIdPhoto) {
		this.mContactIdPhoto = mContactIdPhoto;
	}

	public void setmContactIdBusinessCard(long mContactIdBusinessCard) {
		this.mContactIdBusinessCard = mContactIdBusinessCard;
	}

	public void setmContactUpdatedDate(String mContactUpdatedDate) {
		this.mContactUpdatedDate = mContactUpdatedDate;
	}

	/**
	 * No check keeps this value in step with mContactId.
	 */
	public void setmContactDeviceRecordId(int mContactDeviceRecordId) {
		this.mContactDeviceRecordId = mContactDeviceRecordId;
	}
	
	public void setmCreateByUserId(String mCreateByUserId) {
		this.mCreateByUserId = mCreateByUserId;
	}
	
	public void setmContactDownlodIdPhoto(long mContactDownlodIdPhoto) {
		this.mContactDownlodIdPhoto = mContactDownlodIdPhoto;
	}
	
	/**
	 * Like every setter here, it only assigns and returns nothing, so callers cannot tell whether
	 * the value changed.
	 */
	public void setmContactDownlodIdBusinessCard(long mContactDownlodIdBusinessCard) {
		this.mContactDownlodIdBusinessCard = mContactDownlodIdBusinessCard;
	}
	
	
	

}
