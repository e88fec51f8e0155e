/*
 * Filters a list of contact objects by a search text on a background thread and hands the matches
 * to the calling screen as a JSON string under SearchedContacts. Plain text matches when a
 * searched field contains it, ignoring case. The fields come from the keys of SearchFields when
 * present, else from each contact's own keys. Text of the form key=value, given a specific-search
 * JSON, instead matches by prefix in the fields that JSON lists for that key. The context must
 * implement the nested handler interface.
 */
package com.valviria.bx.prasadiklib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LongRunningSearch extends AsyncTask<String, String, String> {

	private String myInfo;
	protected ProgressDialog progressDlg;
	String mySearchText, mySpecificSearchJsonString;
	private LongRunningSearchHandler handler;
	private JSONObject theSearchFromJsonObject;
	protected Context ctx;

	public LongRunningSearch(Context context, String info, String searchText,
			JSONObject jsonobj, String specificSearchJsonString) {
		this.ctx = context;
		myInfo = info;
		this.progressDlg = new ProgressDialog(context,
				ProgressDialog.THEME_HOLO_DARK);
		progressDlg.setMessage(myInfo);
		progressDlg.setIndeterminate(true);
		progressDlg.setCancelable(false);
		theSearchFromJsonObject = jsonobj;
		mySearchText = searchText;
		mySpecificSearchJsonString = specificSearchJsonString;
		handler = (LongRunningSearchHandler) context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDlg.show();
	}

	@Override
	protected String doInBackground(String... params) {
		JSONArray theAllContacts = null;
		int len = 0;
		JSONObject theSearchFieldsObj = null;
		try {
			// If the contacts key is missing, len stays 0 and the result is an empty list.
			theSearchFieldsObj = theSearchFromJsonObject
					.optJSONObject("SearchFields");
			theAllContacts = theSearchFromJsonObject
					.getJSONArray("Contacts");
			len = theAllContacts.length();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		JSONArray theSearchedContacts = new JSONArray();
		Iterator<?> key;
		String slno = "";
		String theUpdatedSearchText = mySearchText.trim();
		for (int index = 0; index < len; index++) {
			JSONObject obj = null;
			try {
				obj = theAllContacts.getJSONObject(index);
			} catch (Exception e) {
			}
			if (obj != null) {
				boolean specificSearch = false;
				// "key=value" searches only the listed fields, matching by prefix
				if (mySpecificSearchJsonString != null
						&& mySearchText.contains("=")) {
					specificSearch = true;
					int equalToCharIndex = mySearchText.indexOf("=");
					// Spaces are removed and the key is lowercased before it is compared with the
					// specific JSON's keys, so Full Name=ab looks up fullname; the matched value
					// is a comma-separated field list such as First,Last, and each entry becomes a
					// field to search.
					String jsonkeyToSearch = mySearchText.substring(0,
							equalToCharIndex).replaceAll(" ", "");
					System.out.println("jsonkey:" + jsonkeyToSearch);
					ArrayList<String> mySearchedJsonKeyValues = new ArrayList<String>();
					try {
						JSONObject jsonObjSpecific = new JSONObject(
								mySpecificSearchJsonString.toString());
						Iterator<?> keySpecific = jsonObjSpecific.keys();
						while (keySpecific.hasNext()) {
							String keySpecificStr = (String) keySpecific.next();
							System.out.println("key111:" + keySpecificStr);
							if (keySpecificStr.equals(jsonkeyToSearch
									.toLowerCase().trim())) {
								String[] jsonkeyValues = CommonUtils
										.getStringFromJson(jsonObjSpecific,
												keySpecificStr, "").split(",");
								for (int valIndex = 0; valIndex < jsonkeyValues.length; valIndex++) {
									mySearchedJsonKeyValues
											.add(jsonkeyValues[valIndex]);
								}

							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Text after the first = is used untrimmed, so a space after = becomes part of
					// the prefix.
					theUpdatedSearchText = mySearchText.substring(
							equalToCharIndex + 1, mySearchText.length());

					key = mySearchedJsonKeyValues.iterator();
				} else {
					// Without SearchFields every key of the current contact is searched.
					key = theSearchFieldsObj != null ? theSearchFieldsObj
							.keys() : obj.keys();
				}

				while (key.hasNext()) {
					String currentKey = (String) key.next();
					System.out.println("key:" + currentKey);
					System.out.println("jsonvalue:"
							+ CommonUtils
									.getStringFromJson(obj, currentKey, ""));
					boolean search = false;
					if (specificSearch) {
						search = CommonUtils
								.getStringFromJson(obj, currentKey, "")
								.toLowerCase()
								.startsWith(theUpdatedSearchText.toLowerCase());
					} else {
						search = CommonUtils
								.getStringFromJson(obj, currentKey, "")
								.toLowerCase()
								.contains(theUpdatedSearchText.toLowerCase());
					}
					if (search) {
						try {
							String theSlNo = CommonUtils.getStringFromJson(obj,
									"SL.no", "");
							// Compares only with the SL.no of the last added contact, so a contact
							// matching in several fields is added once.
							if (!slno.equals(theSlNo)) {
								// Adds a copy made by reserializing the contact, not the original
								// object.
								JSONObject theObject = new JSONObject(
										obj.toString());
								theSearchedContacts.put(theObject);
								slno = theSlNo;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		JSONObject theFinalObj = new JSONObject();
		try {
			theFinalObj.put("SearchedContacts",
					theSearchedContacts);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// With no contacts or no matches the result is {"SearchedContacts":[]}.
		return theFinalObj.toString();
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String result) {
		progressDlg.dismiss();
		handler.LongRunningSearchComplete(result, mySearchText);
	}

	/**
	 * Implemented by the constructor's context; receives the result JSON and the original,
	 * untrimmed search text.
	 */
	public interface LongRunningSearchHandler {
		public void LongRunningSearchComplete(String result, String searchtext);
	}

}
