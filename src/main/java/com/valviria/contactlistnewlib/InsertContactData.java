/*
 * Turns a list of captioned business-card fields into one Android contact and writes it through
 * the ContentResolver. addContact first maps each caption onto a ContactDTO, then inserts a
 * RawContacts row. The id of that row is the raw contact id for every later Data row:
 * organization, name, emails, nickname, note, phones, websites, postal address, identity and
 * photo. The raw contact URI from that first insert is kept in a field and returned to the caller.
 * Group rows and group memberships have their own helpers that also work on Data and Groups.
 */
package com.valviria.contactlistnewlib;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Identity;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class InsertContactData {
	/**
	 * Supplies the ContentResolver that every insert in addContact goes through.
	 */
	Context myContext;
	/**
	 * Written by insertContact and read at the end of addContact, so it holds the URI of the raw
	 * contact most recently created by this instance.
	 */
	Uri myRawContactUri;

	public InsertContactData(Context context) {
		myContext = context;
	}

	/**
	 * insertContact must run before every other insert, because each Data row needs the raw
	 * contact id it returns. Each row is a separate resolver call with no batch, so if a later
	 * insert throws, the rows already written stay in the provider.
	 */
	public Uri addContact(String fileName, ArrayList<BusinessCardDataTableValue> myBusinessCardDataTableValueList) {
		ContactDTO contactDTO = generateRandomContactDTO(-1, myBusinessCardDataTableValueList);
		ContentResolver resolver = myContext.getContentResolver();

		long rawContactId = insertContact(resolver, contactDTO);
		// The same id is stored as both contact id and raw contact id; only getRawContactId is
		// read by the inserts below.
		contactDTO.setContactId(rawContactId);
		contactDTO.setRawContactId(rawContactId);

		insertOrganization(resolver, contactDTO);
		insertName(resolver, contactDTO);
		insertListData(resolver, ContactsContract.Data.CONTENT_URI, contactDTO.getRawContactId(),
				Email.CONTENT_ITEM_TYPE, Email.TYPE, Email.DATA, contactDTO.getEmailList());
		insertNickName(resolver, contactDTO);
		insertNote(resolver, contactDTO);
		insertListData(resolver, ContactsContract.Data.CONTENT_URI, contactDTO.getRawContactId(),
				Phone.CONTENT_ITEM_TYPE, Phone.TYPE, Phone.NUMBER, contactDTO.getPhoneList());
		insertListData(resolver, ContactsContract.Data.CONTENT_URI, contactDTO.getRawContactId(),
				Website.CONTENT_ITEM_TYPE, Website.TYPE, Website.URL, contactDTO.getWebsiteList());
		insertPostalAddress(resolver, contactDTO);
		insertIdentity(resolver, contactDTO);
		insertPhoto(resolver, contactDTO);
		return myRawContactUri;
	}

	/**
	 * Captions are matched case-insensitively, and a caption that matches none of the branches is
	 * ignored. For scalar fields, a repeated caption overwrites the earlier value. Email and phone
	 * entries accumulate across fields, while Address and Website each replace the whole list.
	 */
	private ContactDTO generateRandomContactDTO(long contactId, ArrayList<BusinessCardDataTableValue> myBusinessCardDataTableValueList) {
		ContactDTO dto = new ContactDTO();
		List<DataDTO> phoneList = new ArrayList<DataDTO>();
		List<DataDTO> emailList = new ArrayList<DataDTO>();

		for(int i=0; i<myBusinessCardDataTableValueList.size(); i++){
			BusinessCardDataTableValue myBCDataTableValue = myBusinessCardDataTableValueList.get(i);
			String fieldCaption = myBCDataTableValue.getFieldCaption();
			String fieldData = myBCDataTableValue.getFieldData();
			String imagePath = myBCDataTableValue.getImagePath();
			// A null caption throws NullPointerException here, before any branch is tried.
			if(fieldCaption.equalsIgnoreCase("First Name")) {
				// The display name stays empty, so insertContact and insertName write "" as the
				// display name, and the visible name comes from the given and family parts.
				dto.setDisplayName("");
				dto.setGivenName(fieldData);
			}
			else if(fieldCaption.equalsIgnoreCase("Last Name"))
				dto.setFamilyName(fieldData);
			else if(fieldCaption.equalsIgnoreCase("Nick Name"))
				dto.setNickName(fieldData);
			else if(fieldCaption.equalsIgnoreCase("Address")) {
				// A fresh list is built each time, so a second Address field replaces the first
				// rather than adding to it.
				List<DataDTO> addressList = new ArrayList<DataDTO>();
				DataDTO addressDTO = new DataDTO();
				addressDTO.setDataType(StructuredPostal.TYPE_WORK);
				addressDTO.setDataValue(fieldData);
				addressList.add(addressDTO);
				dto.setAddressList(addressList);
			}
			else if(fieldCaption.equalsIgnoreCase("Company Name"))
				dto.setCompany(fieldData);
			else if(fieldCaption.equalsIgnoreCase("Department"))
				dto.setDepartment(fieldData);
			else if(fieldCaption.equalsIgnoreCase("Title")){
				dto.setTitle(fieldData);
				dto.setJobDescription("");
				dto.setOfficeLocation("");
			}
			else if(fieldCaption.equalsIgnoreCase("Email")) {
				// One Email field yields two rows with the same address, one work and one home.
				// For example, fields "a@x" and "b@x" give four entries in order: work a@x, home
				// a@x, work b@x, home b@x.
				DataDTO emailWorkDTO = new DataDTO();
				emailWorkDTO.setDataType(Email.TYPE_WORK);
				emailWorkDTO.setDataValue(fieldData);
				emailList.add(emailWorkDTO);
				DataDTO emailPersonalDTO = new DataDTO();
				emailPersonalDTO.setDataType(Email.TYPE_HOME);
				emailPersonalDTO.setDataValue(fieldData);
				emailList.add(emailPersonalDTO);
				dto.setEmailList(emailList);
			}
			else if(fieldCaption.equalsIgnoreCase("Note"))
				dto.setNote(fieldData);
			else if(fieldCaption.equalsIgnoreCase("Mobile")) {
				// One Mobile field yields two phone rows with the same number, typed mobile and
				// work mobile.
				DataDTO phoneMobileDTO = new DataDTO();
				phoneMobileDTO.setDataType(Phone.TYPE_MOBILE);
				phoneMobileDTO.setDataValue(fieldData);
				phoneList.add(phoneMobileDTO);

				DataDTO phoneWorkMobileDTO = new DataDTO();
				phoneWorkMobileDTO.setDataType(Phone.TYPE_WORK_MOBILE);
				phoneWorkMobileDTO.setDataValue(fieldData);
				phoneList.add(phoneWorkMobileDTO);
			}
			else if(fieldCaption.equalsIgnoreCase("Phone")) {
				// A Phone field yields a single home row.
				DataDTO phoneHomeDTO = new DataDTO();
				phoneHomeDTO.setDataType(Phone.TYPE_HOME);
				phoneHomeDTO.setDataValue(fieldData);
				phoneList.add(phoneHomeDTO);
			}
			else if(fieldCaption.equalsIgnoreCase("Website")) {
				// The list is rebuilt for each Website field. Its second entry is always a blog
				// URL with an empty value, so insertListData writes one empty blog row per
				// contact.
				List<DataDTO> websiteList = new ArrayList<DataDTO>();
				DataDTO websiteDTO = new DataDTO();
				websiteDTO.setDataType(Website.TYPE_WORK);
				websiteDTO.setDataValue(fieldData);
				websiteList.add(websiteDTO);

				DataDTO websiteDTO2 = new DataDTO();
				websiteDTO2.setDataType(Website.TYPE_BLOG);
				websiteDTO2.setDataValue("");
				websiteList.add(websiteDTO2);

				dto.setWebsiteList(websiteList);
			}
			else if(fieldCaption.equalsIgnoreCase("State"))
				dto.setRegion(fieldData);
			else if(fieldCaption.equalsIgnoreCase("City"))
				dto.setCity(fieldData);
			else if(fieldCaption.equalsIgnoreCase("Street"))
				dto.setStreet(fieldData);
			else if(fieldCaption.equalsIgnoreCase("Zip"))
				dto.setPostCode(fieldData);
			else if(fieldCaption.equalsIgnoreCase("Country"))
				dto.setCountry(fieldData);
			else if(fieldCaption.equalsIgnoreCase("")){
				//This should be a photo.
				dto.setPhoto(imagePath);
				// This empty string is written by insertPhoto as the photo file id.
				dto.setPhotoFieldId("");
			}
			else if(fieldCaption.equalsIgnoreCase("Identity")) {
				dto.setIdentity(fieldData);
				// The identity is always paired with an empty namespace.
				dto.setNamespace("");
			}
		}

		// The postal type is work whatever captions were seen, and insertPostalAddress writes it
		// as StructuredPostal.TYPE.
		dto.setPostType(StructuredPostal.TYPE_WORK);
		// The phone list is always set, even when empty, so the phone call to insertListData never
		// receives null from this builder.
		dto.setPhoneList(phoneList);
		return dto;
	}

	/**
	 * Insert new RawContact
	 *
	 * @return return raw contact id
	 */
	private long insertContact(ContentResolver resolver, ContactDTO contactDTO) {
		ContentValues values = new ContentValues();
		// Auto display name
		values.put(RawContacts.DISPLAY_NAME_PRIMARY, contactDTO.getDisplayName());
		// Both display-name columns get the same value, which is the empty string when a First
		// Name field was present.
		values.put(RawContacts.DISPLAY_NAME_ALTERNATIVE, contactDTO.getDisplayName());

		// insert to raw link table
		myRawContactUri = resolver.insert(RawContacts.CONTENT_URI, values);
		return ContentUris.parseId(myRawContactUri);
	}

	/**
	 * According to contact list to insert into database
	 *
	 * @param mimeType
	 *            search data type，e.g., email，phone, web
	 * @param typeColumn
	 *            data type，e.g., Email.TYPE, Phone.TYPE, Website.TYPE
	 * @param dataColumn
	 *            data value，e.g., Email.DATA, Phone.NUMBER, Website.URL
	 */
	private void insertListData(ContentResolver resovler, Uri contentUri, long rawContactId,
								String mimeType, String typeColumn, String dataColumn, List<DataDTO> dataList) {
		// A null list writes nothing; an empty list also writes nothing, because the loop does not
		// run.
		if (dataList != null) {
			// One ContentValues is reused for every row, so the clear at the top of each iteration
			// keeps columns from the previous item out of the next insert.
			ContentValues values = new ContentValues();
			int numDataList=dataList.size();


			for (int i=0; i<numDataList; i++) {
				DataDTO dataDTO = dataList.get(i);
				values.clear();

				// Only phone values are split; an email or URL containing a newline is stored as a
				// single row.
				if(mimeType.equals(Phone.CONTENT_ITEM_TYPE) ){
					//This is a phone number.  Sometimes the business card just has the number separated by new lines.
					//In that case, split the number on '\n' and insert the rows separately.

					if(dataDTO.getDataValue().contains("\n")){
						// For example, "111\n222" gives two rows with the same phone type.
						// String.split drops trailing empty pieces but keeps leading ones, so
						// "\n222" writes an empty number and then "222".
						String[] multiplePhoneNumbers = dataDTO.getDataValue().split("\n");
						for(int j=0; j<multiplePhoneNumbers.length;j++){
							values.put(Data.RAW_CONTACT_ID, rawContactId);
							values.put(Data.MIMETYPE, mimeType);
							values.put(typeColumn, dataDTO.getDataType());
							values.put(dataColumn, multiplePhoneNumbers[j]);
							resovler.insert(contentUri, values);
						}
					}
					else{
						//This just has one phone number, add it the way it was doing before.
						setContentValues(values, resovler, contentUri, rawContactId, mimeType, typeColumn, dataColumn,
								dataDTO);
					}
				}
				else{
					setContentValues(values, resovler, contentUri, rawContactId, mimeType, typeColumn, dataColumn,
							dataDTO);
				}
			}
		}
	}

	/**
	 * Fills the caller's values with the four columns and inserts one Data row. It relies on the
	 * caller having cleared values first.
	 */
	private void setContentValues(ContentValues values, ContentResolver resovler, Uri contentUri, long rawContactId, String mimeType, String typeColumn, String dataColumn,
								  DataDTO dataDTO){
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, mimeType);
		values.put(typeColumn, dataDTO.getDataType());
		values.put(dataColumn, dataDTO.getDataValue());
		resovler.insert(contentUri, values);
	}

	/**
	 * Insert company workplace data，include：company, department,
	 * occupation, office location of work, job
	 */
	private void insertOrganization(ContentResolver resolver, ContactDTO contactDTO) {
		// Getters that were never set still go into the values, so an organization row is written
		// even when the card had no company fields.
		if (contactDTO != null) {
			ContentValues values = new ContentValues();
			values.put(Data.RAW_CONTACT_ID, contactDTO.getRawContactId());
			values.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
			values.put(Organization.COMPANY, contactDTO.getCompany());
			values.put(Organization.DEPARTMENT, contactDTO.getDepartment());
			values.put(Organization.TITLE, contactDTO.getTitle());
			values.put(Organization.JOB_DESCRIPTION, contactDTO.getJobDescription());
			values.put(Organization.OFFICE_LOCATION, contactDTO.getOfficeLocation());
			resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		}
	}

	/**
	 * Insert contact person's name
	 */
	private void insertName(ContentResolver resolver, ContactDTO contactDTO) {
		if (contactDTO != null) {
			ContentValues values = new ContentValues();
			values.put(Data.RAW_CONTACT_ID, contactDTO.getRawContactId());
			// set the name
			values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			// Full name defined
			values.put(StructuredName.DISPLAY_NAME, contactDTO.getDisplayName());
			values.put(StructuredName.GIVEN_NAME, contactDTO.getGivenName());
			values.put(StructuredName.FAMILY_NAME, contactDTO.getFamilyName());
			resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		}
	}

	/**
	 * Insert an address. Only the last entry of the address list is used
	 * as the formatted address.
	 */
	private void insertPostalAddress(ContentResolver resolver,
									 ContactDTO contactDTO) {
		// No null check here, unlike the neighbouring inserts: a null DTO or a null address list
		// throws before anything is written.
		ContentValues values = new ContentValues();

		String fullAddress = "";
		List<DataDTO> addressList  = contactDTO.getAddressList();
		int numAddressList = addressList.size();

		// Each pass overwrites fullAddress, so only the last entry survives. For example, with
		// entries "A" and "B" the formatted address is "B"; with an empty list it stays "".
		for (int i=0; i<numAddressList; i++) {
			DataDTO addressDTO = addressList.get(i);
			fullAddress = addressDTO.getDataValue();
		}

		values.put(Data.RAW_CONTACT_ID, contactDTO.getRawContactId());
		values.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
		values.put(StructuredPostal.FORMATTED_ADDRESS, fullAddress);
		// The street, city, region, postcode and country columns come from separate captions,
		// independent of the formatted address above.
		values.put(StructuredPostal.COUNTRY, contactDTO.getCountry());
		values.put(StructuredPostal.CITY, contactDTO.getCity());
		values.put(StructuredPostal.REGION, contactDTO.getRegion());
		values.put(StructuredPostal.STREET, contactDTO.getStreet());
		values.put(StructuredPostal.POSTCODE, contactDTO.getPostCode());
		values.put(StructuredPostal.TYPE, contactDTO.getPostType());
		resolver.insert(ContactsContract.Data.CONTENT_URI, values);
	}

	/**
	 * Insert nickname
	 */
	private void insertNickName(ContentResolver resolver,
								ContactDTO contactDTO) {
		if (contactDTO != null) {
			ContentValues values = new ContentValues();
			values.put(Data.RAW_CONTACT_ID, contactDTO.getRawContactId());
			// set nickname
			values.put(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);
			// nickname field
			values.put(Nickname.NAME, contactDTO.getNickName());
			resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		}
	}

	/**
	 * Insert remark
	 */
	private void insertNote(ContentResolver resolver,
							ContactDTO contactDTO) {
		if (contactDTO != null) {
			ContentValues values = new ContentValues();
			values.put(Data.RAW_CONTACT_ID, contactDTO.getRawContactId());
			// set remark
			values.put(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
			// remark field
			values.put(Note.NOTE, contactDTO.getNote());
			resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		}
	}

	/**
	 * Insert ID
	 */
	private void insertIdentity(ContentResolver resolver,
								ContactDTO contactDTO) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, contactDTO.getRawContactId());
		values.put(Data.MIMETYPE, Identity.CONTENT_ITEM_TYPE);
		values.put(Identity.IDENTITY, contactDTO.getIdentity());
		values.put(Identity.NAMESPACE, contactDTO.getNamespace());
		resolver.insert(ContactsContract.Data.CONTENT_URI, values);
	}

	/**
	 * Insert contact photo
	 */
	private void insertPhoto(ContentResolver resolver,
							 ContactDTO contactDTO) {
		// The bitmap is requested with 600 and 600 as its size arguments. If none comes back,
		// nothing is compressed and the stream stays empty.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Bitmap photoBitMap = CommonUtils.getCompressedBitmap(contactDTO.getPhoto(), 600, 600);

		if(photoBitMap!= null)
			photoBitMap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
		ContentValues values = new ContentValues();
		values.put(Contacts.Photo.RAW_CONTACT_ID, contactDTO.getRawContactId());
		values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
		// When no bitmap was produced, this writes an empty byte array as the photo, so a photo
		// row is still inserted.
		values.put(Photo.PHOTO, baos.toByteArray());
		values.put(Photo.PHOTO_FILE_ID, contactDTO.getPhotoFieldId());
		resolver.insert(Data.CONTENT_URI, values);

	}

	/**
	 * set contact to single group
	 */
	private void insertGroupId(ContentResolver resolver, long groupId,
							   long rawContactId) {
		// Writes one membership row linking the raw contact to the given group row id.
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
		values.put(GroupMembership.GROUP_ROW_ID, groupId);
		resolver.insert(Data.CONTENT_URI, values);
	}

	/**
	 * insert Group in contact's phonebook
	 *
	 * @return return the new GroupId
	 */
	private long insertGroup(ContentResolver resolver, String accountName,
							 String accountType) {
		// The account name is used as the group title and the account type as its notes.
		ContentValues values = new ContentValues();
		values.put(Groups.TITLE, accountName);
		values.put(Groups.NOTES, accountType);
		// insert into group table
		Uri uri = resolver.insert(Groups.CONTENT_URI, values);
		return ContentUris.parseId(uri);
	}


	/**
	 * Looks up a group by its title.
	 *
	 * @return the group id, or -1 if no such group exists
	 */
	private long getExistGroup(ContentResolver resolver, String accountName) {

		// Stays -1 when the cursor is null or has no rows.
		long groupId = -1;
		String[] projection=new String[]{Groups._ID};

		// The title is bound through the "?" placeholder rather than joined into the selection
		// string.
		StringBuffer selection=new StringBuffer(Groups.TITLE).append("=?");

		Cursor c=resolver.query(Groups.CONTENT_URI, projection, selection.toString(), new String[]{accountName}, null);

		// When several groups share the title, the id of the first returned row is used.
		if(c!=null && c.getCount()>0){
			c.moveToFirst();
			groupId=c.getLong(c.getColumnIndex(Groups._ID));
		}

		return groupId;

	}


}
