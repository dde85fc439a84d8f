/*
 * Prepares what an activity needs for NFC foreground dispatch and reads text from the intent a
 * scanned tag delivers. The constructor fills the static adapter, pending intent, filters and tech
 * list, so it must run before those fields are used. readNFCFromTag only takes the first record of
 * the first message.
 */
package com.rentanex.toole;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;

/**
 * NFC 前台分发参数与标签读取
 */
public class NfcUtils {

	public static NfcAdapter mNfcAdapter;
	public static PendingIntent mPendingIntent = null;
	public static IntentFilter[] mIntentFilter = null;
	public static String[][] mTechList = null;

	public NfcUtils(Activity activity) {
		mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);
		// SINGLE_TOP makes the tag intent reach the running activity instead of starting a new
		// copy of it.
		Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mPendingIntent = PendingIntent.getActivity(activity, 0, intent,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		try {
			// The wildcard type lets the NDEF filter match tags of any MIME type.
			ndef.addDataType("*/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			e.printStackTrace();
		}
		mIntentFilter = new IntentFilter[]{ndef, new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
				new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};
		mTechList = new String[][]{{Ndef.class.getName()}};
	}

	/**
	 * 第一条 NDEF 记录的内容（首字节为记录前缀），没有标签返回 ""
	 */
	public static String readNFCFromTag(Intent intent) throws UnsupportedEncodingException {
		Parcelable[] messages = intent == null ? null : intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (messages == null || messages.length == 0) {
			return "";
		}
		NdefMessage message = (NdefMessage) messages[0];
		if (message.getRecords().length == 0) {
			return "";
		}
		return new String(message.getRecords()[0].getPayload(), "UTF-8");
	}
}
