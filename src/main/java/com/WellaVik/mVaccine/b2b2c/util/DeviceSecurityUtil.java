/*
 * Static helpers for a device-scanning client. The reporting methods (reportAppList,
 * sendPackageInfo, reportLicenseInfo, reportAppsWithResult, reportPackageInfoAggr) build nested
 * JSON bodies, post them on an HttpRequestThread, join it so the caller blocks, and then read
 * status fields from getResponse. Device identity comes from getDeviceId, which persists a random
 * UUID through DeviceIdPreference; digestHex hashes it before it is sent. Other groups cache app
 * lists as serialized objects in the files directory (cacheAppList writes, loadAppCache reads the
 * same count-then-maps layout), keep a Properties settings file, test for emulators from Build
 * fields, installed packages and a reflected system property, and query PackageManager.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.data.ScanOption;
import com.WellaVik.mVaccine.b2b2c.service.MvcIsolService;
import com.r.r.r.c;
import com.dalleria.mvaccine.crypto.Base64Decoder;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.apache.commons.io.FileUtils;

/**
 * Final class with a public default constructor. isNetworkAvailable is its only instance method;
 * every other member is called statically.
 */
@SuppressWarnings("unchecked")
public final class DeviceSecurityUtil {

	/**
	 * Empty tag shared by every log call in this class, so their output carries no tag text.
	 */
	public static final String TAG = "";
	
	/**
	 * For each map, looks up the package, hashes its APK with getFileDigest and adds label,
	 * version name and installer as one JSON entry. A failure on one package, such as
	 * NameNotFoundException for an uninstalled app, drops only that entry. The entries are wrapped
	 * with the hashed device id, site id and own package name, then posted. On status 200,
	 * sendPackageInfo is called for each package named in the response array. A null or empty list
	 * sends nothing.
	 */
	public static void reportAppList(Context context, String api_url, ArrayList<Map<String, String>> malware_packages_list) {
		VLog.d(TAG, c.anyValidIdentifierName(""));
		
		JSONObject data = new JSONObject();
		JSONObject jParams = new JSONObject();
		JSONArray array = new JSONArray();
		
		PackageManager pm = context.getPackageManager();
		String REST_API_URL = "";
		
		REST_API_URL = api_url + ScanOption.anyValidIdentifierName("");
		

		if(malware_packages_list != null && malware_packages_list.size() > 0) {
			
			try {
				for(int i=0; i<malware_packages_list.size(); i++ ) {
					try {
					
						Map<String, String> malware_package_map = new HashMap<String, String>();
						// The fresh HashMap from the line above is replaced at once by the list
						// element; only the element is read.
						malware_package_map = malware_packages_list.get(i); 
					
						String PACKAGE_NAME = malware_package_map.get(c.anyValidIdentifierName(""));
						VLog.d(TAG, ScanOption.anyValidIdentifierName("") + PACKAGE_NAME);
					
						String mod_name = CommonUtil.convertVirusName(malware_package_map.get(c.anyValidIdentifierName("")));
						VLog.d(TAG, ScanOption.anyValidIdentifierName("") + mod_name);
					
						ApplicationInfo packageInfo = pm.getApplicationInfo(PACKAGE_NAME, 0);
						String digest_key = DeviceSecurityUtil.getFileDigest(packageInfo.publicSourceDir);
					
						String app_name = (String)pm.getApplicationLabel(packageInfo);
						String app_version = context.getPackageManager().getPackageInfo(packageInfo.packageName, 0).versionName;
					
						// getInstallerPackageName gives null for apps with no recorded installer.
						// org.json's put with a null value removes the key, so the empty string
						// keeps the field present in the entry.
						String market_name = pm.getInstallerPackageName(PACKAGE_NAME);
					
						if(null == market_name) {
							market_name = "";
						}
					
						JSONObject entry = new JSONObject();
						entry.put(c.anyValidIdentifierName(""), 		mod_name);
						entry.put(ScanOption.anyValidIdentifierName(""), 				digest_key);
						entry.put(c.anyValidIdentifierName(""), 	PACKAGE_NAME);
						entry.put(ScanOption.anyValidIdentifierName(""), 				app_name);
						entry.put(c.anyValidIdentifierName(""), 	app_version);
						entry.put(ScanOption.anyValidIdentifierName(""), 		market_name);
					
						array.put(entry);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}	
				
				// If hashing throws here, the outer catch skips the remaining puts, yet the
				// request below still posts whatever jParams holds, possibly an empty object.
				String deviceId = digestHex(getDeviceId(context));
				
				data.put(c.anyValidIdentifierName(""),				deviceId);
				data.put(ScanOption.anyValidIdentifierName(""), 		Constants.site_id);
				data.put(c.anyValidIdentifierName(""),			context.getPackageName());
				data.put(ScanOption.anyValidIdentifierName(""),			array);
				
				jParams.put(c.anyValidIdentifierName(""), data);
				
			} catch (Exception e) {
				VLog.d(TAG, ScanOption.anyValidIdentifierName(""));
				e.printStackTrace();
			}
				
			HttpRequestThread requestThread = new HttpRequestThread(REST_API_URL, jParams.toString());
			requestThread.start();
				
			try {
				// join makes the call synchronous: getResponse is read only after the request
				// thread ends, unless the join is interrupted.
				requestThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			JSONObject response = requestThread.getResponse();
			JSONArray i_array;
			int status_code = 0;
			
			try {
				
				// The status arrives as a string and is parsed. A missing field, a non-numeric
				// value or a failed request lands in the catch, and no follow-up requests are
				// made.
				status_code = Integer.parseInt(response.getString(c.anyValidIdentifierName("")));
				
				VLog.d(TAG, ScanOption.anyValidIdentifierName("") + status_code);
				
				if (status_code == 200) {
					i_array = response.getJSONArray(c.anyValidIdentifierName(""));
					
					for(int i=0; i<i_array.length(); i++) {
						String package_name = i_array.getJSONObject(i).getString(ScanOption.anyValidIdentifierName(""));
						// Each sendPackageInfo is a separate blocking round-trip, so a response
						// naming n packages costs n more sequential requests.
						DeviceSecurityUtil.sendPackageInfo(context, package_name, api_url);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		
	}

	/**
	 * Posts the hashed device id, site id and license key to the license endpoint. The response
	 * status is only logged; nothing is returned to the caller.
	 */
	public static void reportLicenseInfo(Context context, String api_url) {
		String REST_API_URL = api_url + c.anyValidIdentifierName("");
		VLog.d(TAG, ScanOption.anyValidIdentifierName("") + REST_API_URL);
		
		JSONObject jParams = new JSONObject();
		JSONObject data = new JSONObject();
		
		try {
			String deviceId;
			try {
				// When the digest algorithm is unavailable, the raw stored UUID is sent in place
				// of its hash, so the server can receive either form.
				deviceId = digestHex(getDeviceId(context));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				deviceId = getDeviceId(context);
			}
			data.put(c.anyValidIdentifierName(""), deviceId);
			data.put(ScanOption.anyValidIdentifierName(""), Constants.site_id);
			data.put(c.anyValidIdentifierName(""), Constants.license_key);
			jParams.put(ScanOption.anyValidIdentifierName(""), data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HttpRequestThread requestThread = new HttpRequestThread(REST_API_URL, jParams.toString());
		requestThread.start();
		
		try {
			requestThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		JSONObject response = requestThread.getResponse();
		
		try {
			int status_code = Integer.parseInt(response.getString(c.anyValidIdentifierName("")));
			VLog.d(TAG, ScanOption.anyValidIdentifierName("") + status_code);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks up a string resource by name, falling back to the given default.
	 */
	public static String getResourceString(Context context, String name, String defaultValue) {
		// getIdentifier returns 0 for an unknown name, and getString(0) throws
		// Resources.NotFoundException. The catch turns that, or any other failure, into
		// defaultValue.
		String type = c.anyValidIdentifierName("");
		try {
			return context.getString(context.getResources().getIdentifier(name, type, context.getPackageName()));
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	private static byte[] encodeBytes(byte[] data) {
		// Delegates to Base64Decoder.encode; the bytes pass through without any other change.
		return Base64Decoder.encode(data);
	}
	
	private static byte[] decodeBytes(byte[] data) {
		// Delegates to Base64Decoder.decode, the inverse of encodeBytes.
		return Base64Decoder.decode(data);
	}
	
	/**
	 * XORs each byte of text with the key byte at i mod key length. For a 5-byte text and a 2-byte
	 * key, key indices 0,1,0,1,0 are used. Both strings are encoded with the platform default
	 * charset. An empty key makes i % 0 throw ArithmeticException.
	 */
	private static byte[] xorBytes(String text, String key) {
		byte[] bytes = text.getBytes();
		byte[] keyBytes = key.getBytes();
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] ^= keyBytes[i % keyBytes.length];
		}
		return bytes;
	}

	/**
	 * Sends one package's hashed device id, name and APK digest. Any failure while building the
	 * body, such as a missing package or an unreadable APK, returns before anything is posted. The
	 * four-argument HttpRequestThread also receives the package name and PackageManager.
	 */
	public static void sendPackageInfo(Context context, String packageName, String api_url) {
		
		VLog.d(TAG, c.anyValidIdentifierName(""));
		
		JSONObject order = new JSONObject();		
		JSONObject jObject = new JSONObject(); 		
		
		String REST_API_URL_;
		
		REST_API_URL_ = api_url + ScanOption.anyValidIdentifierName("");
		
		PackageManager pm = context.getPackageManager();
		
		try {  
			
			ApplicationInfo packageInfo = pm.getApplicationInfo(packageName, 0);
			String src_path = packageInfo.publicSourceDir;
			String deviceId = digestHex(getDeviceId(context));
			String app_name = (String)pm.getApplicationLabel(packageInfo);
			
			String file_digest = DeviceSecurityUtil.getFileDigest(src_path);
			order.put(c.anyValidIdentifierName(""), deviceId);
			order.put(ScanOption.anyValidIdentifierName(""), packageName); 
			order.put(c.anyValidIdentifierName(""), file_digest); 
			jObject.put(ScanOption.anyValidIdentifierName(""), order);
			
		} catch (Exception e) {
				e.printStackTrace();
				return;
		}
		
		// This constructor variant is the only one in the class that is also given packageName and
		// pm.
		HttpRequestThread requestThread = new HttpRequestThread(REST_API_URL_, jObject.toString(), packageName, pm);
		requestThread.start();
		
		try {
			requestThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		JSONObject response = requestThread.getResponse();

		try {
			int status_code = Integer.parseInt(response.getString(c.anyValidIdentifierName("")));
			
			VLog.d(TAG, ScanOption.anyValidIdentifierName("") + status_code);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Computes a hex digest of the file at the given path; returns "" if it does not exist.
	 */
	public static String getFileDigest(String path) throws NoSuchAlgorithmException, IOException {
		// Reads the file in 16384-byte chunks. For a 40000-byte file the chunks are 16384, 16384
		// and 7232, and offset reaches length after three passes. A path that cannot be opened
		// raises FileNotFoundException, which returns an empty string; other I/O errors propagate.
		try (RandomAccessFile file = new RandomAccessFile(path, ScanOption.anyValidIdentifierName(""))) {
			MessageDigest md = MessageDigest.getInstance(c.anyValidIdentifierName(""));
			byte[] buffer = new byte[16384];
			long length = file.length();
			long offset = 0L;
			while (offset < length) {
				long remaining = length - offset;
				if (remaining >= 16384) {
					remaining = 16384;
				}
				int chunk = (int) remaining;
				file.read(buffer, 0, chunk);
				md.update(buffer, 0, chunk);
				offset += chunk;
			}
			byte[] digestBuffer = new byte[md.getDigestLength()];
			byte[] digest = md.digest();
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// Adding 256 to the unsigned byte gives 256..511, whose base-16 form is three
				// digits starting with 1. substring(1) keeps two digits with the leading zero, so
				// 0x0A becomes "10a" and then "0a".
				hex.append(Integer.toString((digest[i] & 0xff) + 256, 16).substring(1));
			}
			return hex.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Returns the stored device id, generating and storing a random one first if none exists.
	 */
	public static String getDeviceId(Context context) {
		// Generates and stores a UUID only when the stored id is empty, then re-reads the
		// preference. The returned value is therefore what was persisted, and later calls return
		// the same id.
		if (DeviceIdPreference.getDeviceId(context).equalsIgnoreCase("")) {
			DeviceIdPreference.setDeviceId(context, UUID.randomUUID().toString());
		}
		return DeviceIdPreference.getDeviceId(context);
	}
	
	/**
	 * A null input yields null instead of throwing. Otherwise it hashes the default-charset bytes
	 * and hex-encodes them with the same two-digit scheme as getFileDigest.
	 */
	public static String digestHex(String value) throws NoSuchAlgorithmException {
		if (value == null) {
			return null;
		}
		byte[] digest = MessageDigest.getInstance(c.anyValidIdentifierName("")).digest(value.getBytes());
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			hex.append(Integer.toString((digest[i] & 0xff) + 256, 16).substring(1));
		}
		return hex.toString();
	}
	
	private static String digestHexPadded(String value) {
		try {
			byte[] digest = MessageDigest.getInstance(c.anyValidIdentifierName("")).digest(value.getBytes());
			// BigInteger(1, digest) reads the digest as positive, and toString(16) drops leading
			// zero digits. A digest starting with byte 0x00 therefore gives fewer than 32
			// characters, and the loop prepends the looked-up string until the length is at least
			// 32.
			String hex = new BigInteger(1, digest).toString(16);
			while (hex.length() < 32) {
				hex = ScanOption.anyValidIdentifierName("") + hex;
			}
			return hex;
		} catch (NoSuchAlgorithmException e) {
			// The checked NoSuchAlgorithmException is rethrown unchecked, so callers never see the
			// checked form.
			throw new RuntimeException(e);
		}
	}
	
	public static boolean isPackageInstalledFromUri(Context context, String uri)
	{
		boolean validPackage = false;
		
		// A uri without the marker returns false before any parsing. A null uri throws
		// NullPointerException here.
		if(uri.contains(ScanOption.anyValidIdentifierName("")) == false) return validPackage;
		
		String package_name = extractPackageName(uri);
		
		validPackage = isLauncherApp(context, package_name);
		
		return validPackage;
	}

	public static String extractPackageName(String uri) {
		// Takes the text starting three characters after the first marker, which assumes a
		// three-character marker. When the marker is absent, indexOf gives -1, and -1 + 3 starts
		// the substring at index 2.
		String package_name = uri.substring(uri.indexOf(c.anyValidIdentifierName("")) + 3); 

		if(package_name.contains(ScanOption.anyValidIdentifierName("")) ) {
			// Cuts the package name at the first delimiter, dropping any path or query that
			// follows it.
			package_name = package_name.substring(0, package_name.indexOf(c.anyValidIdentifierName("")));
		}
		return package_name;
	}
	
	/*
	 * Checks whether the package has a launchable activity that is not a system app
	 */
	public static boolean isLauncherApp(Context ctx, String pkgName) {
		// Queries every activity that resolves the built intent and skips those in apps with
		// FLAG_SYSTEM. It returns true at the first case-insensitive package-name match, so a
		// system package always gives false.
		boolean bLauncherApp = false;
		Intent intent = new Intent(ScanOption.anyValidIdentifierName(""), null);
		intent.addCategory(c.anyValidIdentifierName(""));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		List<ResolveInfo> launchActList =ctx.getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo ri : launchActList) {
			ActivityInfo ai = ri.activityInfo;
			if (isSystemResolveInfo(ri)) continue;
			if(ai.applicationInfo.packageName.equalsIgnoreCase(pkgName)) {
				bLauncherApp = true;
				break;
			}
		}
		return bLauncherApp;
	}
	
	public static boolean isSystemPackage(PackageManager pm, String packageName) {
		boolean isSystem = false;
		try {
			// Tests the FLAG_SYSTEM bit. A package that cannot be found logs a stack trace and
			// reports false.
			if ((pm.getPackageInfo(packageName, 0).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				isSystem = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSystem;
	}
	
	/*
	 * @desc returns if resolveinfo is system app
	 */
	private static boolean isSystemResolveInfo(ResolveInfo ri) {
		// For a single-bit flag, comparing the masked value to the flag is the same as testing it
		// for non-zero.
		if ((ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)== ApplicationInfo.FLAG_SYSTEM) {
			return true;
		}
		return false;
	}
	
	
	
	/**
	 * Mutates the caller's list in place: it may append old entries, removes duplicates, and
	 * strips one key from each map before writing. The file holds an Integer count, then each map,
	 * then the whole list. loadAppCache reads only the count and the counted maps.
	 */
	public static void cacheAppList(Context context, List<Map<String, String>> apk_info_list, String api_url, boolean isProductionBuild) {
		
		FileOutputStream fos = null;
		
		try {
            String app_datapath = context.getFilesDir().getAbsolutePath() + "";
    		String app_datafile = "";
    		File app_filedir = new File(app_datapath);
    		app_filedir.mkdirs();
    		
    		app_datafile = app_datapath
					+ ScanOption.anyValidIdentifierName("");
    		
    	 	File app_file = new File(app_datafile);
    	 	
    	 	if (!app_file.exists()) {
                app_file.createNewFile();
            }

    	 	// Old cache entries are read only for one specific api_url value. They are merged only
    	 	// when isProductionBuild is false, so in production the file is rebuilt from
    	 	// apk_info_list alone.
    	 	if( app_file.exists() && api_url.equals(c.anyValidIdentifierName(""))) {
    	 		
    	 		List<Map<String, String>> pkg_list_origin = loadAppCache(context);
    	 		
    	 		// merge the previously cached entries unless this is a production build
    	 		if (!isProductionBuild) {
    	 			 for(int idx =0 ;idx < pkg_list_origin.size();idx++){
    	 				 
    	 				Map<String, String> new_pkg_info = pkg_list_origin.get(idx);
    	 				apk_info_list.add(new_pkg_info);
    	 				
    	 			}
    	 			
    	 		}
    	 		
    	 	}
    	 	
    	 	
            fos = new FileOutputStream(app_datafile);
            
            BufferedOutputStream buffered_output_stream = new BufferedOutputStream(fos);
            ObjectOutputStream object_output_stream = new ObjectOutputStream(buffered_output_stream);
        
            if(Global.debug) Log.d(TAG, ScanOption.anyValidIdentifierName(""));
            
            // remove duplicate package entries
            for(int i = 0;i < apk_info_list.size();i++){
    				
    			String cur_pkg_name = "";
    			
    			Map<String, String> cur_pkg_info = apk_info_list.get(i);
    			cur_pkg_name = cur_pkg_info.get(c.anyValidIdentifierName(""));
    			
    			for(int j = i+1;j < apk_info_list.size();j++){
        			Map<String, String> new_pkg_info = apk_info_list.get(j);
        			String pkg_name = new_pkg_info.get(ScanOption.anyValidIdentifierName(""));
        			int result = cur_pkg_name.compareToIgnoreCase(pkg_name);
        			if(result == 0){
        				
        				apk_info_list.remove(j);
        				
	    				if(Global.debug) Log.d(TAG, c.anyValidIdentifierName("") + j + ScanOption.anyValidIdentifierName("") + pkg_name);
        				
        				// rescan from i+1 after the loop increment
        				j = i;
        			}	
        		}
            
            }
            
            if(Global.debug) Log.d(TAG, c.anyValidIdentifierName("") + apk_info_list.size());
			
            // The count is written first as a boxed Integer, matching the (Integer) cast in
            // loadAppCache that decides how many maps to read back.
            object_output_stream.writeObject(apk_info_list.size()); 
	 		 for(int idx =0 ;idx < apk_info_list.size();idx++){
	 			 
	 			 Map<String, String> new_pkg_info = apk_info_list.get(idx);
	 			 // This key is removed before writing, so it never reaches the cache and
	 			 // loadAppCache returns maps without it.
	 			 new_pkg_info.remove(ScanOption.anyValidIdentifierName(""));
			
	 			 object_output_stream.writeObject(apk_info_list.get(idx));
			
	 		 }
	 		 
	 		 object_output_stream.writeObject(apk_info_list);
	 		 object_output_stream.flush();
	 		 object_output_stream.close();
	 		 
	 		 buffered_output_stream.close();
	 		 fos.close();
	 		 
	 		 if(Global.debug) Log.d(TAG, c.anyValidIdentifierName(""));
	 	
	 	} catch(IOException ioe) {
	 		if(Global.debug) Log.d(TAG, ScanOption.anyValidIdentifierName("") + ioe.getMessage());
	 	} finally {
	 		// Closing an already closed FileOutputStream has no effect, so this second close after
	 		// a successful run is harmless. It matters when an exception left the stream open.
	 		if(fos != null) {
            	try {
            		fos.close();
            	} catch(IOException e) {
            		e.printStackTrace();
            	}
            }
	 	}
	 	
	 	
	}
	
	public boolean isNetworkAvailable(Context context) {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(ScanOption.anyValidIdentifierName(""));
	    // Returns true whenever an active network is reported, without checking whether it is
	    // connected.
	    return cm.getActiveNetworkInfo() != null;
	}
	
	public static boolean isWifiOrMobile(Context context){
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(c.anyValidIdentifierName(""));
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        
        // Only TYPE_WIFI and TYPE_MOBILE count. Any other active type, or no active network, is
        // logged and reported as false.
        if (activeInfo != null) { 
			if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			    return true;
			} else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			    return true;
			}
		}
        
        VLog.d(TAG, ScanOption.anyValidIdentifierName(""));
        return false;
	}
	
	
	public static String[] splitNonEmpty(String api_url){
		
		// Null or empty input returns null rather than an empty array. Callers must check for
		// null, since allCacheFilesExist would throw on it. split treats the separator as a
		// regular expression.
		if (api_url != null && !api_url.equalsIgnoreCase("")) {
			return api_url.split(ScanOption.anyValidIdentifierName(""));
		} else {
			return null;
		}
	}
	
	public static boolean allCacheFilesExist(Context ctx, String[] files) {
		
		// Stops at the first name whose cache file is missing. An empty array returns true because
		// no file fails the check.
		for (String f : files) {
			boolean existTargetCache = DeviceSecurityUtil.cacheFileExists(ctx, f);
			if (existTargetCache == false) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Finds the directory where the data files are stored.
	 * 
	 * @param context
	 * @return the data directory
	 */
	public static String findDataPath(Context context) {
		String path;
		File file;

		// Up to four candidate directories are tried in turn, each judged by whether a marker file
		// inside it exists. The first candidate whose marker exists is returned. When none
		// matches, the last candidate is returned even though its marker is missing.
		path = c.anyValidIdentifierName("") + context.getPackageName() + ScanOption.anyValidIdentifierName("");
		file = new File(path + c.anyValidIdentifierName(""));
		VLog.d(ScanOption.anyValidIdentifierName(""), path + c.anyValidIdentifierName("") + file.exists());

		if (!file.exists()) {
			// The second candidate is the files directory path with one piece removed, plus a
			// suffix.
			path = context.getFilesDir().getAbsolutePath().replace(ScanOption.anyValidIdentifierName(""), "") + c.anyValidIdentifierName("");
			file = new File(path + ScanOption.anyValidIdentifierName(""));
			VLog.d(c.anyValidIdentifierName(""), path + ScanOption.anyValidIdentifierName("") + file.exists());
		}

		if (!file.exists()) {
			// The third candidate is the native library directory.
			path = getNativeLibDir(context);
			file = new File(path + c.anyValidIdentifierName(""));
			VLog.d(ScanOption.anyValidIdentifierName(""), path + c.anyValidIdentifierName("") + file.exists());
		}

		if (!file.exists()) {
			path = ScanOption.anyValidIdentifierName("");
			file = new File(path + c.anyValidIdentifierName(""));
			VLog.d(ScanOption.anyValidIdentifierName(""), path + c.anyValidIdentifierName("") + file.exists());
		}

		VLog.d(ScanOption.anyValidIdentifierName(""), c.anyValidIdentifierName("") + path);
		return path;
	}
	
	public static boolean cacheFileExists(Context context, String target_cache){
		
		String app_datapath;
		// The cache directory path has no trailing separator, so target_cache must begin with its
		// own separator or the name is glued onto the directory name.
		app_datapath = context.getCacheDir().getAbsolutePath() + "" + target_cache;
		
		
		File app_scand = new File(app_datapath);
		
		if (app_scand.exists() == true) {
			
			return true;
		}
		else {
			
			return false;
		}
	}
	
public static void openUrlWithScheme(Context context, String host_with_scheme){
		String scheme_url;
		
		// Null or empty input does nothing. A string that already starts with either accepted
		// prefix is used as-is; otherwise one prefix is prepended.
		if (host_with_scheme != null && !host_with_scheme.equalsIgnoreCase("")) {
			// prepend a scheme unless one is already present
			if( host_with_scheme.startsWith(ScanOption.anyValidIdentifierName("")) || host_with_scheme.startsWith(c.anyValidIdentifierName("")) ){
					scheme_url = host_with_scheme;
			}else{
				scheme_url = ScanOption.anyValidIdentifierName("") + host_with_scheme;
			}
			Intent intent = new Intent(c.anyValidIdentifierName(""), Uri.parse(scheme_url));
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context. When no
			// activity handles the intent, ActivityNotFoundException reaches the caller.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		
		}
	
	}
	
	/**
     * <code>openUri</code> starts an activity for the given URI (including its scheme)
     * @param ctx
     * @param uri
     */
    public static void openUri(Context ctx, String uri) {
    	// Null or empty input does nothing. The uri must already carry its scheme because nothing
    	// is added. NEW_TASK is needed for a non-Activity context, and an unhandled intent throws
    	// ActivityNotFoundException.
    	if (uri != null && !uri.equalsIgnoreCase("")) {
	    	Intent intent = new Intent(c.anyValidIdentifierName(""));
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.setData(Uri.parse(uri));
	        ctx.startActivity(intent);
    	}
    }
    
    /**
     * <code>getAppLabel</code> returns the label of the running app
     * @param ctx Context
     * @return the app label
     */
    public static String getAppLabel(Context ctx) {
        PackageManager pm =ctx.getPackageManager();
        ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(
			        ctx.getApplicationInfo().packageName, 0);
	    } catch (final PackageManager.NameNotFoundException e) {
	        ai = null;
	    }
	    // A failed lookup of the app's own package leaves ai null, and the method returns an empty
	    // string.
	    return (String) (ai != null ? pm.getApplicationLabel(ai) : "");
	}
    
    public static ArrayList<Map<String, String>> loadAppCache(Context context) {
    	ObjectInputStream ois = null;
    	BufferedInputStream bis = null;
    	FileInputStream fis = null;
    	// The list is created up front, so callers never get null. On any read failure they get
    	// the maps read so far, possibly none.
    	ArrayList<Map<String, String>> apk_info_list = new ArrayList<Map<String,String>>();
    	
    	try {
			String app_datapath = context.getFilesDir().getAbsolutePath() + "";
			String app_datafile = "";
			
			File app_filedir = new File(app_datapath);
			app_filedir.mkdirs();
			
			app_datafile = app_datapath + c.anyValidIdentifierName("");
			
			File app_file = new File(app_datafile);
			
			if(app_file.exists()){
				if (Global.debug) Log.d(TAG, ScanOption.anyValidIdentifierName(""));
			} 
			
			fis = new FileInputStream(app_datafile);
	    	bis = new BufferedInputStream(fis);
			ois = new ObjectInputStream(bis);
			
			// The first object is the count written by cacheAppList, and exactly that many maps
			// follow. A truncated file or a class mismatch throws into the catch below.
			int apk_info_list_cnt = (Integer) ois.readObject();
					
			for (int idx = 0; idx < apk_info_list_cnt; idx++) {
				Map<String, String> apk_info_map = (HashMap<String, String>) ois.readObject();
				apk_info_list.add(apk_info_map);
			}
			
			ois.close();	
    	
    	} catch (Exception e) {
    		
    		if(Global.debug) Log.d(TAG, c.anyValidIdentifierName(""));
    		e.printStackTrace();
    		
    	} finally {
    		// Closes the outer streams after the inner ones and swallows every close error; the
    		// list is returned either way.
    		try {
    			if (fis != null)
    				fis.close();
    			if (bis != null)
    				bis.close();
    			if (ois != null)
    				ois.close();
    			
    		} catch (Exception e) {
    			
    		}
    	}
    	return apk_info_list;
    }
    
    public static String getNativeLibDir(Context context) {
		// Concatenating with an empty string turns a null nativeLibraryDir into the text "null".
		return context.getApplicationContext().getApplicationInfo().nativeLibraryDir + "";
	}
    
    public static boolean scanInstalledApps(Context context) {
		
		Boolean detected = false;
		
		List<ApplicationInfo> packages;
		PackageManager pm;
		pm = context.getPackageManager();

		// From API 33 (TIRAMISU) the ApplicationInfoFlags overload is used; older releases take
		// the int flags overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			packages = pm.getInstalledApplications(PackageManager.ApplicationInfoFlags.of(0));
		} else {
			packages = pm.getInstalledApplications(0);
		}

		for (ApplicationInfo packageInfo : packages) {

			String name = String.valueOf(packageInfo.loadLabel(pm));
			String packageName = packageInfo.packageName.toString();	
			String srch_pkg_name[] = {ScanOption.anyValidIdentifierName(""), c.anyValidIdentifierName("")};
			
			// only packages signed with the same key as the reference package count
			if (hasSameSignature(packageName, pm)) {
				boolean is_search_pkg = false;
				
				for(int i = 0;i < srch_pkg_name.length;i++){
					is_search_pkg = srch_pkg_name[i].equalsIgnoreCase(packageName);
					
					if(is_search_pkg == true){
						
						detected = true;
	    				VLog.d(TAG, ScanOption.anyValidIdentifierName("") + packageName);
						
					}
						
				}
				
			}
		
		}
		
		return detected;
	}
    
    public static boolean hasSameSignature(String targetPackage, PackageManager pm) {
		PackageInfo targetPkgInfo = null;
		PackageInfo sourcePkgInfo = null;

		try {
			// Only the first signature of each package is compared. If either package cannot be
			// found, the result is false.
			targetPkgInfo = pm.getPackageInfo(targetPackage,
					PackageManager.GET_SIGNATURES);
			sourcePkgInfo = pm.getPackageInfo(c.anyValidIdentifierName(""),
					PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		
		if (targetPkgInfo == null || targetPkgInfo.signatures == null) {
			return false;
		}
		
		return sourcePkgInfo.signatures[0].equals(targetPkgInfo.signatures[0]);
	}
    
    public static boolean isEmulator(Context context) {
    	
		boolean isContains = false;

		// Each check below returns true at its first hit, in this order: fingerprint prefixes,
		// model substrings, manufacturer/brand/device/product, then installed packages, then a
		// system property read through reflection.
		if( (Build.FINGERPRINT.startsWith(ScanOption.anyValidIdentifierName(""))) || Build.FINGERPRINT.startsWith(c.anyValidIdentifierName("")) ) {
			
			VLog.d(TAG, ScanOption.anyValidIdentifierName("") + Build.FINGERPRINT);
			return true;
			
		}
		// Check common emulator model names
		if ((Build.MODEL.contains(c.anyValidIdentifierName(""))) || (Build.MODEL.contains(ScanOption.anyValidIdentifierName("")))
				|| (Build.MODEL.contains(c.anyValidIdentifierName(""))) || (Build.MODEL.contains(ScanOption.anyValidIdentifierName("")))) {
			
			VLog.d(TAG, c.anyValidIdentifierName("") + Build.MODEL);
			return true;
			
		}
		// Check manufacturer, brand, device and product
		if ((Build.MANUFACTURER.contains(ScanOption.anyValidIdentifierName(""))) || (Build.MANUFACTURER.contains(c.anyValidIdentifierName("")))
				|| (Build.BRAND.startsWith(ScanOption.anyValidIdentifierName("")) && Build.DEVICE.startsWith(c.anyValidIdentifierName("")))
				|| ScanOption.anyValidIdentifierName("").equals(Build.PRODUCT)) {
			isContains = true;
		}

		if (isContains) {
			VLog.d(TAG, c.anyValidIdentifierName("") + Build.MANUFACTURER + ScanOption.anyValidIdentifierName("") + Build.BRAND + c.anyValidIdentifierName("") + Build.DEVICE + ScanOption.anyValidIdentifierName("") + Build.PRODUCT);
			return true;
		}
		
		// This block runs only when all earlier checks failed, since each of them returns on
		// success.
		if (isContains == false) {
			String installed = "";
			String[] qemu_packages = {
				c.anyValidIdentifierName(""),
				ScanOption.anyValidIdentifierName(""),
				c.anyValidIdentifierName(""),
				ScanOption.anyValidIdentifierName(""),
				c.anyValidIdentifierName(""),
				ScanOption.anyValidIdentifierName("")
			};
			
			// A non-empty result means at least one of the six packages resolved.
			installed = joinInstalledPackages(qemu_packages, context);
			
			if (!installed.equalsIgnoreCase("")) {
				isContains = true;
				VLog.d(TAG, c.anyValidIdentifierName("") + installed);
			}
		}

		if (isContains == false) {
			String qemu_out = "";
			try {
				// read a system property through reflection
				final ClassLoader loader = context.getClassLoader();
	            // The method is static, so passing cls as the receiver to invoke is ignored. Any
	            // reflection failure lands in the catch and leaves the result false.
	            Class<?> cls = loader.loadClass(ScanOption.anyValidIdentifierName(""));
	            Method method = cls
	                    .getMethod(c.anyValidIdentifierName(""), String.class);
	            qemu_out = (String) method.invoke(cls,
	            		new String(
	                    ScanOption.anyValidIdentifierName("")));
	            
	            // An empty or matching property value alone is not enough; the file must also be
	            // absent and readStoredId must equal the expected value.
	            if (qemu_out.isEmpty() || qemu_out.equals(c.anyValidIdentifierName(""))) {
	            	File f = new File(ScanOption.anyValidIdentifierName(""));
	            	if (!f.exists() && readStoredId().equals(c.anyValidIdentifierName(""))) {
	            		VLog.d(TAG, ScanOption.anyValidIdentifierName("") + qemu_out);
	            		VLog.d(TAG, c.anyValidIdentifierName("") + readStoredId());
	            		isContains = true;
	            	}
	            } else if (qemu_out.equals(ScanOption.anyValidIdentifierName(""))) {
	            	VLog.d(TAG, c.anyValidIdentifierName("") + qemu_out);
	            	isContains = true;
	            }
	            
            	// This combined property, model and two-file test returns true directly, even when
            	// the branches above set nothing.
            	if (qemu_out.equals(ScanOption.anyValidIdentifierName("")) && (Build.MODEL.equalsIgnoreCase(c.anyValidIdentifierName("")) || Build.MODEL.equalsIgnoreCase(ScanOption.anyValidIdentifierName(""))) && 
            			!new File(c.anyValidIdentifierName("")).exists() && !new File(ScanOption.anyValidIdentifierName("")).exists()) {
            		VLog.d(TAG, c.anyValidIdentifierName(""));
            		return true;
            	}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isContains;
	}
    
    private static String joinInstalledPackages(String[] packageNames, Context context) {
		
		String installed = "";
		
		// Builds a prefix + name + suffix string for each package that resolves and skips missing
		// ones silently. An empty result means none were found.
		for (int i = 0; i < packageNames.length; i++) {
			try {
				context.getPackageManager().getPackageInfo(packageNames[i],
						PackageManager.GET_ACTIVITIES);
				installed = installed + c.anyValidIdentifierName("") + packageNames[i] + ScanOption.anyValidIdentifierName("");
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return installed;
	}
    
    private static String readLines(String filePath) {
		String content = "";
        try {
            RandomAccessFile file = new RandomAccessFile(filePath, c.anyValidIdentifierName(""));
            String line = null;
            // RandomAccessFile.readLine maps each byte to one char without charset decoding. The
            // separator is appended after every line, including the last one. Any error returns an
            // empty string.
            while ((line = file.readLine()) != null) {
                content = content + line + ScanOption.anyValidIdentifierName("");
            }
            file.close();
            return content;
        } catch (Exception e) {
        	return "";
        }
    }
    
    private static String readStoredId() {
		String content = readLines(ScanOption.anyValidIdentifierName(""));
		String storedId;
		
		try {
			// Drops the final character of the content, which comes from the separator readLines
			// added after the last line. An empty file falls back to the looked-up default.
			if (content.length() > 0) {
				storedId = content.substring(0, content.length() - 1);
			} else {
				storedId = c.anyValidIdentifierName("");
			}
		} catch (Exception e) {
			storedId = ScanOption.anyValidIdentifierName("");
		}
		
		return storedId;
	}
    
    public static boolean checkNative(Context context, String mode) {
    	// A new SmartMedicJni is created for every call, with mode passed through to check.
    	return new SmartMedicJni(context, null).check(mode);
	}
    
    public static boolean checkMagiskService(IMvcIsolService isolService) {
    	boolean result = false;
		
		try {
			// Needs an IMvcIsolService from a bound connection, for example one obtained through
			// bindIsolService. A RemoteException such as a dead binder is logged and reported as
			// false.
			result = isolService.isMagiskPresent();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		VLog.d(TAG, c.anyValidIdentifierName("") + result);
		
		return result;
	}
    
    public static String readFileContents(File file) throws Exception {
		StringBuilder result = new StringBuilder();
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		fis = new FileInputStream(file);
		isr = new InputStreamReader(fis);
		br = new BufferedReader(isr);
		String line = null;
		try {
			// readLine strips line terminators, so the lines are joined with no separator between
			// them. The default charset is used for decoding.
			while ((line = br.readLine()) != null) {
				result.append(line);
			}
		} finally {
			// Closing the BufferedReader also closes the reader and stream beneath it. Failures
			// while opening propagate before the try block.
			br.close();
		}
		return result.toString();
	}

    public static byte[] readFileBytes(File file) throws IOException {
		// Reads the whole file into memory at once.
		return FileUtils.readFileToByteArray(file);
	}
    
    public static String getDeviceModelInfo(Context context) {
		// Runs the same checks as isEmulator but records a description instead of returning early.
		// Later matches overwrite earlier ones: when both the fingerprint and the model match, the
		// model text is returned. An empty string means nothing matched.
		String device_model_info = "";
		
		if ((Build.FINGERPRINT.startsWith(ScanOption.anyValidIdentifierName("")))
				|| (Build.FINGERPRINT.startsWith(c.anyValidIdentifierName("")))) {
			VLog.d(TAG, ScanOption.anyValidIdentifierName("") + Build.FINGERPRINT);
			
			device_model_info = c.anyValidIdentifierName("") + Build.FINGERPRINT;
		}		
		// Check common emulator model names
		if ((Build.MODEL.contains(ScanOption.anyValidIdentifierName(""))) || (Build.MODEL.contains(c.anyValidIdentifierName("")))
				|| (Build.MODEL.contains(ScanOption.anyValidIdentifierName(""))) || (Build.MODEL.contains(c.anyValidIdentifierName("")))) {
			VLog.d(TAG, ScanOption.anyValidIdentifierName("") + Build.MODEL);
			device_model_info = c.anyValidIdentifierName("") + Build.MODEL;
		}
		
		// Only the manufacturer check sets isContains. A fingerprint or model match alone still
		// lets the package and property checks run and overwrite the description.
		boolean isContains = false;

		// Check manufacturer, brand, device and product
		if ((Build.MANUFACTURER.contains(ScanOption.anyValidIdentifierName("")))
				|| (Build.MANUFACTURER.contains(c.anyValidIdentifierName(""))) 
				|| (Build.BRAND.startsWith(ScanOption.anyValidIdentifierName("")) && Build.DEVICE.startsWith(c.anyValidIdentifierName("")))
				|| (ScanOption.anyValidIdentifierName("").equals(Build.PRODUCT))) {
			isContains = true;
			VLog.d(TAG, c.anyValidIdentifierName("") 
					+ Build.MANUFACTURER + ScanOption.anyValidIdentifierName("") + Build.BRAND + c.anyValidIdentifierName("") 
					+ Build.DEVICE + ScanOption.anyValidIdentifierName("") + Build.PRODUCT);
			device_model_info = c.anyValidIdentifierName("") 
			+ Build.MANUFACTURER + ScanOption.anyValidIdentifierName("") + Build.BRAND + c.anyValidIdentifierName("") 
			+ Build.DEVICE + ScanOption.anyValidIdentifierName("") + Build.PRODUCT;
		}

		if (isContains == false) {
			String installed = "";
			String[] qemu_packages = {
				c.anyValidIdentifierName(""),
				ScanOption.anyValidIdentifierName(""),
				c.anyValidIdentifierName(""),
				ScanOption.anyValidIdentifierName(""),
				c.anyValidIdentifierName(""),
				ScanOption.anyValidIdentifierName("")
			};
			
			installed = joinInstalledPackages(qemu_packages, context);
			
			if (!installed.equalsIgnoreCase("")) {
				isContains = true;
				VLog.d(TAG, c.anyValidIdentifierName("") + installed);
				device_model_info = ScanOption.anyValidIdentifierName("") + installed;
			}
		}

		if (isContains == false) {
			String qemu_out = "";
			try {
				// read a system property through reflection
				final ClassLoader loader = context.getClassLoader();
	            Class<?> cls = loader
	                    .loadClass(c.anyValidIdentifierName(""));
	            Method method = cls
	                    .getMethod(ScanOption.anyValidIdentifierName(""), String.class);
	            qemu_out = (String) method.invoke(cls,
	               new String(
	                    c.anyValidIdentifierName("")));
	            
	            // A non-empty value that differs from the first looked-up string is recorded only
	            // if it equals the second one. An empty or equal value falls to the file and
	            // stored-id test instead.
	            if (!qemu_out.isEmpty() && !qemu_out.equals(ScanOption.anyValidIdentifierName(""))) {
	            	if (qemu_out.equals(ScanOption.anyValidIdentifierName(""))) {
	            		device_model_info = c.anyValidIdentifierName("") + qemu_out;
	            		VLog.d(TAG, ScanOption.anyValidIdentifierName("") + qemu_out);
	            	}
	            } else {
	            	File f = new File(c.anyValidIdentifierName(""));
	            	if (!f.exists() && readStoredId().equals(ScanOption.anyValidIdentifierName(""))) {
	            		device_model_info = c.anyValidIdentifierName("") + readStoredId();
	            		VLog.d(TAG, ScanOption.anyValidIdentifierName("") + qemu_out);
	            		VLog.d(TAG, c.anyValidIdentifierName("") + readStoredId());
	            	}
	            }
	            
            	// When this final test matches, it replaces whatever description was recorded
            	// earlier.
            	if (qemu_out.equals(c.anyValidIdentifierName("")) && (Build.MODEL.equalsIgnoreCase(ScanOption.anyValidIdentifierName("")) 
            			|| Build.MODEL.equalsIgnoreCase(c.anyValidIdentifierName("")))
    					&& !new File(ScanOption.anyValidIdentifierName("")).exists() 
    					&& !new File(c.anyValidIdentifierName("")).exists()) {
            		device_model_info = ScanOption.anyValidIdentifierName("");
            		VLog.d(TAG, c.anyValidIdentifierName(""));
            	}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return device_model_info;
	}
    
    public static void bindIsolService(Context context, ServiceConnection con) {
    	Intent intent = new Intent(context, MvcIsolService.class);
    	// BIND_AUTO_CREATE starts MvcIsolService if needed. The binder arrives later through con's
    	// callbacks, not from this call.
    	context.bindService(intent, con, Context.BIND_AUTO_CREATE);
    }
    
    
   public static boolean isAppInForeground(Context context, String targetApp) {
	   ActivityManager am = (ActivityManager) context.getSystemService(ScanOption.anyValidIdentifierName(""));
	   List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
	   // A null process list means nothing can be found in the foreground, so the method returns
	   // false.
	   if (appProcesses == null)
		   return false;

	   for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
		   // Needs both foreground importance and an exact, case-sensitive match between the
		   // process name and targetApp.
		   if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(targetApp)) {
			   return true;
		   }
	   }
	   return false;
	}
	
	public static Map loadPropertiesMap(Context context) {
		Map ret_map		= null;
		
		FileInputStream fis						= null;
		try {
			
			String app_datapath = context.getFilesDir().getAbsolutePath() + "";
			String app_datafile = "";
			
			File app_filedir = new File(app_datapath);
			app_filedir.mkdirs();
			
			app_datafile = app_datapath + ScanOption.anyValidIdentifierName("");
			
			File file = new File(app_datafile);
			
			java.util.Properties properties = new Properties();
			// ret_map is set before the file is opened, so a missing or unreadable file yields an
			// empty Properties instead of null.
			ret_map = properties;
			
			fis 			= new FileInputStream(app_datafile);            

			properties.load(fis);  
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			
			if(fis != null) { try {fis.close(); } catch(Exception e) {} finally { fis = null; } }
		}
		return ret_map;
	}
	
	public static void saveSettingsMap(Context context,Map<String,String> settings_map) {
		
		String app_datapath = context.getFilesDir().getAbsolutePath() + "";
		String app_datafile = "";
		
		File app_filedir = new File(app_datapath);
		app_filedir.mkdirs();
		
		app_datafile = app_datapath + ScanOption.anyValidIdentifierName("");
		
		if(Global.debug) Log.d(TAG, c.anyValidIdentifierName("") + app_datafile ); 
		
		File file = new File(app_datafile);
		try {
		    if (!file.exists()) {
		        file.createNewFile();
		    } 
		}
		 catch (IOException e) {
		    e.printStackTrace();
		}
		
		java.util.Properties prop = new Properties();

		FileInputStream fis						= null;
		FileOutputStream fos					= null;
		
		try {
			  fis 			= new FileInputStream(app_datafile);
              prop.load(fis);  
              Map<String,String> saved_settings_map = loadPropertiesMap(context);
			  // Keys are a prefix plus indices 0 to size-1, so settings_map must hold contiguous
			  // indices. A missing index makes get return null, and the .equals call throws an
			  // uncaught NullPointerException.
			  for(int idx = 0;idx < settings_map.size();idx++){
				  
				  if( settings_map.get(ScanOption.anyValidIdentifierName("") + idx).equals(saved_settings_map.get(c.anyValidIdentifierName("") + idx)) == false ) {
					  prop.setProperty(ScanOption.anyValidIdentifierName("")+idx, settings_map.get(c.anyValidIdentifierName("") + idx));
				  }
				  
				  // the properties are written back after every entry
				  fos 			= new FileOutputStream(app_datafile);
				  prop.store(fos, "");
				  fos.close();
			  }
			  
			  fis.close();
			  
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(fis != null) { try {fis.close(); } catch(Exception e) {} finally { fis = null; } }
			if(fos !=null) { try {fos.close(); } catch(Exception e) {} finally { fos = null; } }
		}
	}
	
	/**
	 * Each string is split on a delimiter. Part 1 is the package and part 3 the result value, so
	 * parts p0..p3 give package p1 and value p3. Strings with fewer parts, unknown packages, or an
	 * empty part 3 are dropped without a log. Unlike reportAppList, this sends versionCode rather
	 * than versionName.
	 */
	public static void reportAppsWithResult(final Context context, String api_url, final ResultCallback callback, ArrayList<String> malware_packages_list) {
		
		VLog.d(TAG, ScanOption.anyValidIdentifierName(""));
		
		PackageManager pm = context.getPackageManager();
		JSONObject data = new JSONObject();
		JSONObject jParams = new JSONObject();
		JSONArray array = new JSONArray();
		
		
		String REST_API_URL = "";
		
		REST_API_URL = api_url;
		
		for(int i=0; i<malware_packages_list.size(); i++ ) {

			try {
				String[] api_res =  malware_packages_list.get(i).split(c.anyValidIdentifierName(""));
				String PACKAGE_NAME = api_res[1];
				String r = api_res[3];
				
				String app_name = pm.getApplicationLabel(pm.getPackageInfo(PACKAGE_NAME, 0).applicationInfo).toString();
				String app_version = String.valueOf(pm.getPackageInfo(PACKAGE_NAME, 0).versionCode);
				// A null installer removes that key from the entry, because org.json treats put
				// with null as removal.
				String market_name = pm.getInstallerPackageName(PACKAGE_NAME.trim());
				
				if(!r.equals("")) {
					JSONObject entry = new JSONObject();
					entry.put(ScanOption.anyValidIdentifierName(""), PACKAGE_NAME);
					entry.put(c.anyValidIdentifierName(""), r);
					entry.put(ScanOption.anyValidIdentifierName(""), app_name);
					entry.put(c.anyValidIdentifierName(""), app_version);
					entry.put(ScanOption.anyValidIdentifierName(""), market_name);
					array.put(entry);
				}
			} catch (Exception e) {
			}
		}
		
		try {

			String deviceId = digestHex(getDeviceId(context));
			String app_label = c.anyValidIdentifierName("");
			
			data.put(ScanOption.anyValidIdentifierName(""), deviceId);
			data.put(c.anyValidIdentifierName(""), 			 app_label);
			data.put(ScanOption.anyValidIdentifierName(""),				 array);
			
			jParams.put(c.anyValidIdentifierName(""), data);
			
		} catch (Exception e) {
			
		}
			
		HttpRequestThread requestThread = new HttpRequestThread(REST_API_URL, jParams.toString());
		requestThread.start();
		
		try {
			requestThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		JSONObject response = requestThread.getResponse();
		
		try {
			int result_code = Integer.parseInt(response.getString(ScanOption.anyValidIdentifierName("")));
			String result_message = response.getString(c.anyValidIdentifierName(""));
			JSONArray data_ = response.getJSONArray(ScanOption.anyValidIdentifierName(""));
			
			Log.d(TAG, c.anyValidIdentifierName("") + result_code);
			Log.d(TAG, ScanOption.anyValidIdentifierName("") + result_message);
			Log.d(TAG, c.anyValidIdentifierName("") + data_.toString());
			
			// The callback gets the parsed code, message and data array. Any parse failure calls
			// it instead with code 0, the exception text and null data, so it is called exactly
			// once either way.
			callback.onResult(result_code, result_message, data_);
			
		} catch (Exception e) {
			e.printStackTrace();
			callback.onResult(0, String.valueOf(e), null);
		}
	}
	
	public static void reportPackageInfoAggr(Context context, String api_url, ResultCallback callback, ArrayList target_list) {
		
		VLog.d(TAG, c.anyValidIdentifierName(""));
		
		JSONObject data = new JSONObject();
		JSONObject jParams = new JSONObject();
		JSONArray array = new JSONArray();
		
		// Copies two fields from each map into a JSON entry; a failing entry is skipped silently.
		for (Map pkg_map : (ArrayList<Map>) target_list) {
			try {
				JSONObject entry = new JSONObject();
				entry.put(ScanOption.anyValidIdentifierName(""), pkg_map.get(c.anyValidIdentifierName("")));
				entry.put(ScanOption.anyValidIdentifierName(""), pkg_map.get(c.anyValidIdentifierName("")));
				Log.d(TAG, ScanOption.anyValidIdentifierName("") + entry.toString());
				array.put(entry);
			} catch (Exception e) {
			}
		}
		
		try {
			String app_label = c.anyValidIdentifierName("");
			
			data.put(ScanOption.anyValidIdentifierName(""), app_label);
			data.put(c.anyValidIdentifierName(""), array);
			
			jParams.put(ScanOption.anyValidIdentifierName(""), data);
		} catch (Exception e) {
			
		}
		
		HttpRequestThread requestThread = new HttpRequestThread(api_url, jParams.toString());
		requestThread.start();
		
		try {
			requestThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		JSONObject response = requestThread.getResponse();
		
		try {
			int result_code = Integer.parseInt(response.getString(c.anyValidIdentifierName("")));
			String result_message = response.getString(ScanOption.anyValidIdentifierName(""));
			JSONArray data_ = response.getJSONArray(c.anyValidIdentifierName(""));
			
			Log.d(TAG, ScanOption.anyValidIdentifierName("") + result_code);
			Log.d(TAG, c.anyValidIdentifierName("") + result_message);
			Log.d(TAG, ScanOption.anyValidIdentifierName("") + data_.toString());
			
			// Follows the same callback contract as reportAppsWithResult: parsed values on
			// success, or 0 with the exception text and null data.
			callback.onResult(result_code, result_message, data_);
			
		} catch (Exception e) {
			e.printStackTrace();
			callback.onResult(0, String.valueOf(e), null);
		}
	}
	
	public static void fetchNativePkgInfo(Context context, String api_url, ResultCallback callback) {

		Log.d(TAG, ScanOption.anyValidIdentifierName(""));
		
		// Results are delivered through NativePkgInfoCallback, which holds the context, api_url
		// and callback. This method returns nothing itself.
		SmartMedicJni smjni = new SmartMedicJni(context, null, new NativePkgInfoCallback(context, api_url, callback));

		smjni.callNatvieGetPkgInfo();
	}
	
	public static void fetchPkgInfo(Context context, String api_url, ResultCallback callback) {

		Log.d(TAG, c.anyValidIdentifierName(""));
		
		// Identical to fetchNativePkgInfo except that the results go to PkgInfoCallback.
		SmartMedicJni smjni = new SmartMedicJni(context, null, new PkgInfoCallback(context, api_url, callback));

		smjni.callNatvieGetPkgInfo();
	}
	
	public static void updateEngine(Context context, String update_url) {
		VLog.d(TAG, c.anyValidIdentifierName(""));
		VLog.d(TAG, ScanOption.anyValidIdentifierName("") + update_url);
		
		try {
			SmartMedicUpdater updater = new SmartMedicUpdaterImpl(context);
			// The server URL is overridden only for a non-null, non-empty value; otherwise the
			// updater keeps its own setting.
			if (update_url != null && update_url.length() > 0) {
				updater.setServerUrl(update_url);
			}
			boolean hasUpdate = updater.checkUpdate();
			if (hasUpdate) {
				updater.downloadUpdate();
				updater.applyUpdate();
			}
			boolean isUpdated = updater.isUpdateApplied();
			VLog.d(TAG, c.anyValidIdentifierName("") + hasUpdate);
			VLog.d(TAG, ScanOption.anyValidIdentifierName("") + isUpdated);
			// retryUpdate runs once, and only when an update was found but isUpdateApplied still
			// reports false. All exceptions are logged and swallowed, so callers get no sign of
			// failure.
			if (hasUpdate && !isUpdated) {
				updater.retryUpdate();
			}
		} catch (NetworkNotAvailableException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
}
