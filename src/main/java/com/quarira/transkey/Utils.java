/*
 * Static helpers for the keypad. They store integer index lists and a boolean flag in private
 * SharedPreferences, convert between dp and pixels using the display density, convert bytes to and
 * from hex text, and XOR-decode strings. Every save and load of an index list goes through
 * saveIntListPrefs and readIntArrayPrefs. Those two write a list as one delimited string and split
 * it back into integers.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Utils {
	public static void saveDummyTextIndexList(Context context,
			List<Integer> list) {
		String key = KeyStrings.decodeString("");
		saveIntListPrefs(key, context, list);
	}

	public static ArrayList<Integer> loadDummySymbolIndexList(Context context) {
		String key = PrefsStrings.decodeString("");
		// The null check never fires, because readIntArrayPrefs returns an empty list when nothing
		// is stored.
		ArrayList<Integer> list = readIntArrayPrefs(key, context);

		return (list == null) ? new ArrayList<Integer>() : list;
	}

	/**
	 * Method Name : byteArrayToHex Description : byte[] to String.
	 * 
	 * @param ba
	 *            : byte[] type (data).
	 * @return String : String type (hex data.).
	 */
	public static String byteArrayToHex(byte[] ba) {
		// Null or empty input gives null, not an empty string, so callers must check the result.
		if (ba == null || ba.length == 0) {
			return null;
		}

		// Each byte becomes exactly two hex digits.
		StringBuffer sb = new StringBuffer(ba.length * 2);
		String hexNumber;
		for (int x = 0; x < ba.length; x++) {
			// Masking with 0xff maps a negative byte to 0..255, so -1 gives "ff" rather than
			// "ffffffff".
			hexNumber = PrefsStrings.decodeString("") + Integer.toHexString(0xff & ba[x]);
			sb.append(hexNumber
					.substring(hexNumber.length() - 2));
		}
		return sb.toString();
	}

	public static ArrayList<Integer> readIntArrayPrefs(String key,
			Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				PrefsStrings.decodeString(""),
				Context.MODE_PRIVATE);
		// A missing key falls back to an empty string, which yields no tokens and so an empty
		// list.
		String listStr = prefs.getString(key, "");
		StringTokenizer st = new StringTokenizer(
				listStr,
				KeyStrings.decodeString(""));
		ArrayList<Integer> list = new ArrayList<Integer>();
		while (st.hasMoreTokens()) {
			// Every token must be a decimal integer, or parseInt throws NumberFormatException.
			list.add(Integer.parseInt(st.nextToken()));
		}
		return list;
	}

	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by densityDpi / 160; for example, 10 dp at 480 dpi gives 10 * 3 = 30 px.
		return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}

	/**
	 * Method Name : hexToByteArray Description : hex byte[].
	 * 
	 * @param hex
	 *            : hex data (String type).
	 * @return byte[] : byte[] type.
	 */
	public static byte[] hexToByteArray(String hex) {

		if (hex == null || hex.length() == 0) {
			return null;
		}

		// The length / 2 truncates, so with odd-length input the last character is ignored; "abc"
		// gives one byte, 0xab.
		byte[] ba = new byte[hex.length() / 2];
		for (int i = 0; i < ba.length; i++) {
			// A digit pair is parsed as base 16 and then narrowed, so "ff" gives 255, then -1.
			// Non-hex characters throw NumberFormatException.
			ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2),
					16);
		}
		return ba;
	}

	public static boolean getReArrangeKeypad(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				PrefsStrings.decodeString(""),
				Context.MODE_PRIVATE);
		boolean isChecked;

		// The default is true when the flag is unset.
		try {
			isChecked = prefs.getBoolean(KeyStrings.decodeString(""), true);
		} catch (Exception e) {
			// A read that throws, for example when a value of another type is stored under this
			// key, also yields true.
			isChecked = true;
		}

		return isChecked;
	}

	/**
	 * Method Name : loadDummyNumberIndexList Description : read arraylist.
	 * 
	 * @param context
	 *            : context.
	 * @return ArrayList<Integer> : ArrayList
	 */
	public static ArrayList<Integer> loadDummyNumberIndexList(Context context) {
		String key = KeyStrings.decodeString("");
		ArrayList<Integer> list = readIntArrayPrefs(key, context);

		return (list == null) ? new ArrayList<Integer>() : list;
	}

	public static void saveDummySymbolIndexList(Context context,
			List<Integer> list) {
		String key = KeyStrings.decodeString("");
		saveIntListPrefs(key, context, list);
	}

	public static void saveDummyNumberIndexList(Context context,
			List<Integer> list) {
		String key = PrefsStrings.decodeString("");
		saveIntListPrefs(key, context, list);
	}

	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Inverse of convertDpToPixel; 30 px at 480 dpi gives 30 / 3 = 10 dp.
		return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}

	public static ArrayList<Integer> loadDummyTextIndexList(Context context)
	{
		String key = KeyStrings.decodeString("");
		ArrayList<Integer> list = readIntArrayPrefs(key, context);

		return (list == null) ? new ArrayList<Integer>() : list;

	}

	public static void setReArrangeKeypad(Context context, boolean isChecked) {
		SharedPreferences prefs = context.getSharedPreferences(
				PrefsStrings.decodeString(""),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KeyStrings.decodeString(""), isChecked);
		// commit writes synchronously before the method returns.
		editor.commit();
	}

	public static void saveIntListPrefs(String key, Context context,
			List<Integer> list) {
		SharedPreferences prefs = context.getSharedPreferences(
				KeyStrings.decodeString(""),
				Context.MODE_PRIVATE);
		String listStr = "";
		// Each value is followed by the delimiter, and the tokenizer skips the trailing one on
		// read. An empty list stores an empty string, and a null list throws NullPointerException.
		for (Integer value : list) {
			listStr += value + PrefsStrings.decodeString("");
		}
		prefs.edit();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, listStr);
		editor.commit();
	}

	/**
	 * Decodes a string by XOR-ing its characters, from the end, alternately
	 * with 0x08 and 0x6F.
	 */
	public static String decodeString(String str) {
		int len = str.length();
		char ret[] = new char[len];
		// Walks from the last character, consuming two per pass through the inner --i. For length
		// 3, index 2 is XORed with 0x08, index 1 with 0x6F and index 0 with 0x08.
		for (int i = len - 1; i >= 0; i--) {
			ret[i] = (char)(str.charAt(i) ^ 0x08);
			if (--i < 0) break;
			ret[i] = (char)(str.charAt(i) ^ 0x6F);
		}
		return new String(ret);
	}
}
