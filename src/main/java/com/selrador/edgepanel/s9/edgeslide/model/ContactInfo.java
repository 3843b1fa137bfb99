/*
 * Represents a contact on the panel by its provider id, URIs, phone number and email, plus a photo
 * bitmap that exists only in memory. fillValues writes every stored field except the bitmap.
 * updateFrom merges fresh provider data into this object and reports whether anything changed,
 * which callers use to decide whether to save.
 */
package com.selrador.edgepanel.s9.edgeslide.model;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.text.TextUtils;

public class ContactInfo extends DataItem {
	public long contactId;
	private String phoneNumber;
	private String email;
	private String photoUri;
	private String contactUri;
	/**
	 * fillValues does not write the photo and queryContacts does not read it, so it is lost when
	 * contacts are reloaded from the database.
	 */
	public Bitmap photo;

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}

	public String getContactUri() {
		return contactUri;
	}

	public void setContactUri(String contactUri) {
		this.contactUri = contactUri;
	}

	@Override
	public void fillValues(ContentValues values) {
		super.fillValues(values);
		values.put("contactUri", contactUri);
		values.put("email", email);
		// Written under the primary-key column of t_contact.
		values.put("id", contactId);
		values.put("phoneNumber", phoneNumber);
		values.put("photoUri", photoUri);
	}

	@Override
	public String toString() {
		return "Name: " + name + ", id=" + contactId + ",phone= " + phoneNumber + ", iconUrl= " + getPhotoUri() + ", position= " + position + ", color=" + color + ", contactUri = " + contactUri;
	}

	/**
	 * A field takes the other contact's value whenever that value is filled and differs, so an
	 * empty field is filled and an empty or null value never overwrites a stored one.
	 */
	private boolean isValueChanged(String v1, String v2) {
		return !TextUtils.isEmpty(v2) && !v2.equals(v1);
	}

	/**
	 * Merges only name, phone, photoUri and email, leaving id, contactUri, position and color
	 * untouched. With stored name "Ann" and incoming "", the name is kept; with stored phone null
	 * and incoming "123", the phone is set and the method returns true.
	 */
	public boolean updateFrom(ContactInfo other) {
		boolean update = false;
		if (isValueChanged(name, other.getName())) {
			update = true;
			name = other.getName();
		}
		if (isValueChanged(phoneNumber, other.getPhoneNumber())) {
			update = true;
			phoneNumber = other.getPhoneNumber();
		}
		if (isValueChanged(photoUri, other.getPhotoUri())) {
			update = true;
			photoUri = other.getPhotoUri();
		}
		if (isValueChanged(email, other.getEmail())) {
			update = true;
			email = other.getEmail();
		}
		return update;
	}
}
