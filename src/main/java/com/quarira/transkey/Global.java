/*
 * Holds process-wide static settings for the keypad library and a debug helper. The helper logs
 * Java heap and native heap figures, but only when the debug flag is set.
 */
package com.quarira.transkey;

import android.content.Context;
import android.os.Debug;
import android.util.Log;

public class Global
{
	public static int CMVP_MODULE_SUPPORT_MODE;
	
	// 라이브러리 버전 명시
	public final static String majorVersion = "";
	public final static String minorVersion = "";
	public final static String patchVersion = "";
	
	public static int useModule;
	/**
	 * Defaults to false, so memoryStatusPrint logs nothing until this flag is set to true.
	 */
	public static boolean debug;
	
	public static void memoryStatusPrint(Context context)
	{
		if(debug)
		{
			Log.d(StringDecoder.decode(""), new StringBuilder( StringDecoder.decode("")).append(Runtime.getRuntime().freeMemory()).toString());
			Log.d(StringDecoder.decode(""), new StringBuilder( StringDecoder.decode("")).append(Runtime.getRuntime().maxMemory()).toString());
			Log.d(StringDecoder.decode(""), new StringBuilder( StringDecoder.decode("")).append(Runtime.getRuntime().totalMemory()).toString());
			Log.d(StringDecoder.decode(""),  new StringBuilder( StringDecoder.decode("")).append(Debug.getNativeHeapFreeSize()).toString());
			// The native allocated and native heap sizes are divided by 1024*1024, so they print
			// in whole mebibytes, truncated, while the lines above print raw bytes; for example
			// 5,500,000 bytes logs as 5.
			Log.d(StringDecoder.decode(""),  new StringBuilder( StringDecoder.decode("")).append(Debug.getNativeHeapAllocatedSize()/(1024*1024)).toString());
			Log.d(StringDecoder.decode(""),  new StringBuilder( StringDecoder.decode("")).append(Debug.getNativeHeapSize()/(1024*1024)).toString());
			
			Debug.getNativeHeapAllocatedSize();
			long total = Runtime.getRuntime().totalMemory();
			// Used heap is total minus free, so a 64 MB total with 16 MB free logs 48 MB used out
			// of 64 MB, both in bytes.
			long used = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
			Log.d(StringDecoder.decode(""),  new StringBuilder( StringDecoder.decode("")).append(used).append(StringDecoder.decode("")).append(total).toString());
		}
	}
}
