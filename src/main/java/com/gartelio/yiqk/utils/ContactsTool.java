/*
 * Builds one ContentProviderOperation batch per contact: a raw contact insert first, then data
 * rows that borrow its new id, applied together through applyBatch. Both public methods share
 * newContact and addRow, and either exception from applyBatch is passed to the caller.
 */
package com.gartelio.yiqk.utils;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.gartelio.yiqk.model.LoginBean;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * 把同事写入手机通讯录（ContactsContract）
 */
public class ContactsTool {

	/** 新建只有姓名和手机号的联系人 */
	public void testAddContact(Context context, String name, String phone)
			throws RemoteException, OperationApplicationException {
		// The name row is skipped when empty, but the raw contact is still inserted.
		ArrayList<ContentProviderOperation> ops = newContact(name);
		addRow(ops, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, phone, Phone.TYPE, Phone.TYPE_MOBILE);
		context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}

	/** 新建联系人：姓名、手机、工作电话、家庭电话、邮箱、单位与职务、头像；空的项不写 */
	public void saveContactSafe(LoginBean bean, Context context, Bitmap photo)
			throws RemoteException, OperationApplicationException {
		ArrayList<ContentProviderOperation> ops = newContact(bean.getName());
		addRow(ops, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, bean.getPhone(), Phone.TYPE, Phone.TYPE_MOBILE);
		addRow(ops, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, bean.getTel_work(), Phone.TYPE, Phone.TYPE_WORK);
		addRow(ops, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, bean.getTel_home(), Phone.TYPE, Phone.TYPE_HOME);
		addRow(ops, Email.CONTENT_ITEM_TYPE, Email.DATA, bean.getEmail(), Email.TYPE, Email.TYPE_WORK);
		// Company, department and title share one Organization row, written only when ename is
		// non-empty; department or title may still be null.
		if (!isEmpty(bean.getEname())) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
					.withValue(Organization.COMPANY, bean.getEname())
					.withValue(Organization.DEPARTMENT, bean.getDname())
					.withValue(Organization.TITLE, bean.getPname())
					.withValue(Organization.TYPE, Organization.TYPE_WORK).build());
		}
		if (photo != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// PNG is lossless, so the quality 100 has no effect on it.
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
					.withValue(Photo.PHOTO, out.toByteArray()).build());
		}
		// Nothing reaches the contacts provider until this call.
		context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}

	private static ArrayList<ContentProviderOperation> newContact(String name) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Must stay at index 0: every data row back-references result 0 for its RAW_CONTACT_ID.
		// Null account type and name make a local contact on the device.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());
		// StructuredName passes a null type column, so no type value is added.
		addRow(ops, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, name, null, 0);
		return ops;
	}

	private static void addRow(ArrayList<ContentProviderOperation> ops, String mimeType,
			String column, String value, String typeColumn, int type) {
		// Null or empty values add no row, e.g. a bean without tel_home gets no home number.
		if (isEmpty(value)) {
			return;
		}
		ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, mimeType)
				.withValue(column, value);
		if (typeColumn != null) {
			// type is applied only with a type column; for the name row the 0 is ignored.
			b.withValue(typeColumn, type);
		}
		ops.add(b.build());
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
