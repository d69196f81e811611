package com.quarira.transkey;

import android.content.Context;
import android.telephony.TelephonyManager;

public class ITranskeyCommon
{
	static String emptyText;
	static String[] labelPrefixes;
	
	static {
		emptyText = "";
		labelPrefixes = new String[]{StringDecoder.decode(""), Utils.decodeString(""), StringDecoder.decode(""), Utils.decodeString(""), StringDecoder.decode("")};
	}
	
	static public String getDeviceHash(Context context)
	{
		TelephonyManager telephone = (TelephonyManager) context.getSystemService(Utils.decodeString(""));
		String SubscriberID = telephone.getSimSerialNumber();
		String DeviceID = telephone.getDeviceId();
		
		if(SubscriberID == null)
			return "";
		if(DeviceID == null)
			return "";
		
		byte[] out = new byte[20];
		byte[] in0 = new byte[(SubscriberID.length() < 20) ? 20 : SubscriberID.length()];
		byte[] in1 = new byte[(DeviceID.length() < 20) ? 20 : DeviceID.length()];
		
		System.arraycopy(SubscriberID.getBytes(), 0, in0, 0, SubscriberID.length());
		System.arraycopy(DeviceID.getBytes(), 0, in1, 0, DeviceID.length());
		
		HashMixer.mix(out, in0, in1, 20);
		return TransKeyCipher.asHexString(out);
	}
	
	static public String getKeyLabel(int numberType, int index)
	{
		int i = 0;
		
		if(index == -4) return Utils.decodeString("");
				
		switch(numberType)
		{
			case 4 	: i = KeypadView.numberKeyCodes[index]; break;
			case 5 	: i = KeypadView.lowerKeyCodes[index]; break;
			case 6 	: i = KeypadView.upperKeyCodes[index]; break;
			case 7 	: i = KeypadView.altLowerKeyCodes[index]; break;
			case 8 	: i = KeypadView.altUpperKeyCodes[index]; break;
			case 9 	: i = KeypadView.specialKeyCodes[index]; break;
		}
		
		char c = (char)TransKeyCipher.DEC_WORD(i);
		if(Character.isLowerCase(c))
		{
			int code = (int)(c - 'a');
			return (labelPrefixes[0] + code);
		}
		else if(Character.isUpperCase(c))
		{
			int code = (int)(c - 'A');
			return (labelPrefixes[1] + code);
		}
		else if(Character.isDigit(c))
		{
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
			if(index >= 21)
			{
				index -= 11;
			}
			return (labelPrefixes[3] + index);
		}
	}
}
