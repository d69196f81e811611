/*
 * Static helpers that turn the SIM serial and device ID into a mixed 20-byte value rendered as
 * hex. They also map a keypad type and key index to a label string, built from a prefix table plus
 * a letter offset or an index.
 */
package com.quarira.transkey;

import android.content.Context;
import android.telephony.TelephonyManager;

public class ITranskeyCommon
{
	static String emptyText;
	/**
	 * Holds five entries; getKeyLabel reads only indexes 0 to 3.
	 */
	static String[] labelPrefixes;
	
	static {
		emptyText = "";
		labelPrefixes = new String[]{StringDecoder.decode(""), Utils.decodeString(""), StringDecoder.decode(""), Utils.decodeString(""), StringDecoder.decode("")};
	}
	
	static public String getDeviceHash(Context context)
	{
		TelephonyManager telephone = (TelephonyManager) context.getSystemService(Utils.decodeString(""));
		String simSerial = telephone.getSimSerialNumber();
		String deviceId = telephone.getDeviceId();
		
		// Returns an empty string as soon as either identifier is null, so callers must handle an
		// empty hash.
		if(simSerial == null)
			return "";
		if(deviceId == null)
			return "";
		
		byte[] out = new byte[20];
		// Each input buffer is at least 20 bytes, and unused trailing bytes stay zero; a
		// 15-character serial fills bytes 0-14 and leaves 15-19 as zero.
		byte[] in0 = new byte[(simSerial.length() < 20) ? 20 : simSerial.length()];
		byte[] in1 = new byte[(deviceId.length() < 20) ? 20 : deviceId.length()];
		
		System.arraycopy(simSerial.getBytes(), 0, in0, 0, simSerial.length());
		System.arraycopy(deviceId.getBytes(), 0, in1, 0, deviceId.length());
		
		HashMixer.mix(out, in0, in1, 20);
		return TransKeyCipher.asHexString(out);
	}
	
	static public String getKeyLabel(int numberType, int index)
	{
		int charCode = 0;
		
		// Index -4 returns before any table lookup, so it never indexes the keycode arrays.
		if(index == -4) return Utils.decodeString("");
				
		// A numberType outside 4 to 9 leaves charCode at 0, which is still passed through
		// DEC_WORD.
		switch(numberType)
		{
			case 4 	: charCode = KeypadView.numberKeyCodes[index]; break;
			case 5 	: charCode = KeypadView.lowerKeyCodes[index]; break;
			case 6 	: charCode = KeypadView.upperKeyCodes[index]; break;
			case 7 	: charCode = KeypadView.altLowerKeyCodes[index]; break;
			case 8 	: charCode = KeypadView.altUpperKeyCodes[index]; break;
			case 9 	: charCode = KeypadView.specialKeyCodes[index]; break;
		}
		
		char c = (char)TransKeyCipher.DEC_WORD(charCode);
		if(Character.isLowerCase(c))
		{
			// Letter labels use the offset from the alphabet start, so 'c' yields prefix 0
			// followed by "2".
			int code = c - 'a';
			return (labelPrefixes[0] + code);
		}
		else if(Character.isUpperCase(c))
		{
			int code = c - 'A';
			return (labelPrefixes[1] + code);
		}
		else if(Character.isDigit(c))
		{
			// Digits are labelled by key index, not by the digit's own value.
			return (labelPrefixes[2] + index);
		}
		else if(Character.isSpace(c))
		{
			return StringDecoder.decode("");
		}
		else if(index >= 10 && index < 21)
		{
			return (labelPrefixes[2] + index);
		}
		else 
		{
			// Keys that are not letters, digits or spaces with index 21 or more shift down by 11;
			// index 23 becomes prefix 3 followed by "12".
			if(index >= 21)
			{
				index -= 11;
			}
			return (labelPrefixes[3] + index);
		}
	}
}
