/*
 * Reads contact details from the Android contacts provider through a ContentResolver.
 * queryContactInfo takes a contact URI and reads its first row. Only for a contact with a phone
 * number does it gather the phone rows, the first non-empty email from queryContactEmail and a
 * photo URI into a new ContactInfo. loadContactPhoto decodes a contact's photo stream into a
 * Bitmap. Exceptions thrown inside the try blocks are caught and give null or partial results.
 */
package com.selrador.edgepanel.s9.edgeslide.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.selrador.edgepanel.s9.edgeslide.model.ContactInfo;

import java.io.InputStream;

public class ContactHelper {

    /**
     * Returns null when resolver or uri is null, the cursor is empty, or the contact has no phone
     * number; otherwise the name comes from the last phone row read.
     */
    public static final ContactInfo queryContactInfo(Uri uri, ContentResolver resolver) {
        ContactInfo info = null;
        if (resolver != null && uri != null) {
            Cursor cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int hasPhoneIndex = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
                Log.d("ContactHelper", "getContactInfo: " + hasPhoneIndex);
                int hasPhone = cursor.getInt(hasPhoneIndex);
                if (hasPhone > 0) {
                    String displayName;
                    String phoneNumber = "";
                    String phoneTypeNumbers = "";
                    String contactEmail = "";
                    long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    // The email is fetched before the phone query and may be null if the contact
                    // has none or the query fails.
                    contactEmail = queryContactEmail(resolver, contactId);
                    displayName = "";
                    Uri photoUri = null;
                    Cursor temp = null;
                    try {
                        // Phone rows for this contact, selected by its numeric id; a contact with
                        // several numbers gives several rows.
                        temp = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                        if (temp.moveToFirst()) {
                            while (!temp.isAfterLast()) {
                                displayName = temp.getString(temp.getColumnIndex(
                                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                int numberColumn = temp.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                int type = temp.getInt(temp.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                String phone = temp.getString(numberColumn);

                                // Keeps the first row's number as the main phone number; later
                                // rows do not replace it.
                                if (phoneNumber != null && phoneNumber.isEmpty()) {
                                    phoneNumber = phone;
                                }

                                // Builds type&number pairs joined by '#'; for example, rows (type
                                // 2, 555) then (type 1, 777) give "2&555#1&777".
                                if (phoneTypeNumbers != null && phoneTypeNumbers.isEmpty()) {
                                    phoneTypeNumbers += type + "&" + phone;
                                } else {
                                    if(phoneTypeNumbers != null) {
                                        phoneTypeNumbers += "#" + type + "&" + phone;
                                    }
                                }
                                // The contact's own content URI with its id appended, the same
                                // value on every row.
                                photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                                temp.moveToNext();
                            }
                        }
                        info = new ContactInfo();
                        info.setName(displayName);
                        info.setPhoneNumber(phoneNumber);
                        info.setContactId(contactId);
                        info.setContactUri(uri.toString());
                        info.setPhoto(null);
                        info.setEmail(contactEmail);
                        // With no phone rows, photoUri stays null and this call throws; the catch
                        // then leaves info with the fields set above and no photo URI.
                        info.setPhotoUri(photoUri.toString());

                    } catch (Exception e) {
                        // info keeps whatever was filled in before the failure
                    } finally {
                        // The phone cursor is closed on every path, including after an exception.
                        if (temp != null) {
                            temp.close();
                        }
                    }
                }
            }
            // The contact cursor is closed whether or not the contact had a phone number.
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * Returns null for a null contactUri, or when opening or decoding throws, in which case the
     * exception is only printed.
     */
    public static Bitmap loadContactPhoto(ContentResolver resolver, Uri contactUri) {
        Bitmap photoBitmap = null;
        if (contactUri != null) {
            // A contact without a photo yields a null stream, and decoding a null stream gives a
            // null bitmap. The stream is closed when done.
            try (InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri)) {
                photoBitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return photoBitmap;
    }

    /**
     * Returns null for a null resolver or a negative id. It scans the email rows and stops at the
     * first non-empty address; if every row is empty, the last row's value is returned, which may
     * be empty or null.
     */
    public static String queryContactEmail(ContentResolver resolver, long contactId) {
        String contactEmail = null;
        if (resolver == null || contactId < 0) {
            return null;
        }
        Cursor temp = null;
        try {
            temp = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId, null, null);
            while (temp.moveToNext()) {
                contactEmail = temp.getString(temp.getColumnIndex(
                        ContactsContract.CommonDataKinds.Email.DATA));
                if (!TextUtils.isEmpty(contactEmail)) {
                    break;
                }
            }

        } catch (Exception e) {
            // On a query error it logs the message and returns whatever was read so far, often
            // null.
            Log.d("XXXXX", "getContactEmail: load email error: " + e.getMessage());
        } finally {
            if (temp != null) {
                temp.close();
            }
        }
        return contactEmail;
    }
}
