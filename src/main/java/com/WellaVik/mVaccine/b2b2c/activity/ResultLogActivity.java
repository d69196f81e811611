/*
 * Shows the installed packages that DBManager has on record, lets the user remove them through a
 * system activity, and keeps the stored result code and notifications in step with what is left.
 * onCreate reads many boolean extras, loads either the V list or the malware list, fills each
 * entry with path, size, label and maybe an icon through loadBaseInfo, and binds the list to a
 * ScanItemAdapter. cureApp starts one activity per matching entry, using its list index as the
 * request code. onActivityResult then drops the packages that are gone from both the database and
 * the list. Exit paths go through recordResult, which saves the code and also sets it as the
 * Activity result.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.WellaVik.mVaccine.b2b2c.StringTable;
import com.WellaVik.mVaccine.b2b2c.data.CheckRemoteOption;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.NotificationHelper;
import com.WellaVik.mVaccine.b2b2c.util.ResultHelper;
import com.solrelia.smartmedic.VLog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

@SuppressWarnings("rawtypes")
public final class ResultLogActivity extends Activity {

	/**
	 * Posted by runStartNotification, which also cancels SCAN_NOTIFICATION_ID;
	 * runResultLogNotification does the reverse, so these two methods leave only one of the pair
	 * showing.
	 */
	private static final int RESULT_NOTIFICATION_ID = 12345;
	private static final int SCAN_NOTIFICATION_ID = 123456;
	public static final String EMPTY_TEXT = "";
	static String TAG = EMPTY_TEXT;

	private ListView listView;
	private Button scanButton;
	private Button cureButton;
	/**
	 * Static, so it is shared by every instance; it is opened in onCreate only while null and
	 * closed in onDestroy.
	 */
	private static DBManager dbManager;
	private NotificationManager notificationManager;
	public static final int RESULT_CODE = 777;
	/**
	 * Confirmation dialog built by showIsCureDialog; it is dismissed on back and in onDestroy so
	 * it does not outlive the window.
	 */
	AlertDialog dialog;

	/**
	 * When true, back and menu item 11 finish at once with a recorded code; when false they show
	 * the confirmation dialog. It also suppresses updateStartNotification and the in-place refresh
	 * after a removal.
	 */
	boolean finishOnBack;
	private boolean fromNotification;

	private boolean keepOpen;
	private boolean autoCure;
	private boolean fullScan;
	private boolean isVirusList;
	private boolean rescan;
	private boolean showBadge;
	private boolean notifyOnly;
	private boolean showNotiFlag;
	private boolean silentMode;
	private boolean localeFlag = false;
	private boolean quietMode = false;
	private boolean checkOnly = false;
	/**
	 * Chooses the code recorded on back: 1230 when true, 1100 when false.
	 */
	boolean hasDangerous;
	private boolean soundOn = false;
	private boolean cancelOnStart = false;
	private boolean ignoreSafe;
	/**
	 * Gates both notification methods; with it false, onCreate and onActivityResult post nothing.
	 */
	boolean notifyEnabled;
	private boolean showResultFlag = false;

	/**
	 * Replaced with EMPTY_TEXT in onCreate when the extra is missing, so later equalsIgnoreCase
	 * calls never run on null.
	 */
	String scanResult = EMPTY_TEXT;
	String source;
	/**
	 * List indexes stored as strings, in descending order because cureApp walks from the end;
	 * onActivityResult parses them back with Integer.parseInt.
	 */
	ArrayList pendingIndexes;

	/**
	 * Above this many entries the list is reloaded through the limited queries and icons are not
	 * loaded.
	 */
	private final int maxListSize = 100;
	/**
	 * -1 means no entry matched in cureApp; otherwise it is the request code that onActivityResult
	 * waits for.
	 */
	int selectedIndex = -1;
	ArrayList packageList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are looked up by name at run time through getResourceId, so a
		// missing name yields 0 rather than a compile error.
		int id = getResourceId(StringTable.text(EMPTY_TEXT), CheckRemoteOption.key(EMPTY_TEXT));
		setContentView(id);
		// Passing 0 for both animations turns off the transition; onPause does the same.
		overridePendingTransition(0, 0);

		if(dbManager == null)
			dbManager = DBManager.open(getApplicationContext(), StringTable.text(EMPTY_TEXT), null, 2);

		// Extra(Intent)
		Intent intent = getIntent();
		source = intent.getStringExtra(CheckRemoteOption.key(EMPTY_TEXT));
		// Each flag has its own default when the extra is absent, so a bare Intent leaves these
		// true and the later ones mostly false.
		fromNotification = intent.getBooleanExtra(StringTable.text(EMPTY_TEXT), true);
		keepOpen = intent.getBooleanExtra(CheckRemoteOption.key(EMPTY_TEXT), true);
		autoCure = intent.getBooleanExtra(StringTable.text(EMPTY_TEXT), true);
		fullScan = intent.getBooleanExtra(CheckRemoteOption.key(EMPTY_TEXT), true);
		isVirusList = intent.getBooleanExtra(StringTable.text(EMPTY_TEXT), true);
		showBadge = intent.getBooleanExtra(CheckRemoteOption.key(EMPTY_TEXT), true);
		notifyOnly = intent.getBooleanExtra(StringTable.text(EMPTY_TEXT), false);
		rescan = intent.getBooleanExtra(CheckRemoteOption.key(EMPTY_TEXT), false);
		showNotiFlag = intent.getBooleanExtra(StringTable.text(EMPTY_TEXT), true);
		ignoreSafe = intent.getBooleanExtra(CheckRemoteOption.key(EMPTY_TEXT), false);
		silentMode = intent.getBooleanExtra(StringTable.text(EMPTY_TEXT), false);
		localeFlag = intent.getBooleanExtra(CheckRemoteOption.key(EMPTY_TEXT), false);
		quietMode = intent.getBooleanExtra(StringTable.text(EMPTY_TEXT), false);
		checkOnly = intent.getBooleanExtra(CheckRemoteOption.key(EMPTY_TEXT), false);
		hasDangerous = intent.getBooleanExtra(StringTable.text(EMPTY_TEXT), false);
		finishOnBack = intent.getBooleanExtra(CheckRemoteOption.key(EMPTY_TEXT), true);
		soundOn = intent.getBooleanExtra(StringTable.text(EMPTY_TEXT), false);
		cancelOnStart = intent.getBooleanExtra(CheckRemoteOption.key(EMPTY_TEXT), false);
		notifyEnabled = intent.getBooleanExtra(StringTable.text(EMPTY_TEXT), false);
		showResultFlag = intent.getBooleanExtra(CheckRemoteOption.key(EMPTY_TEXT), true);
		scanResult = intent.getStringExtra(StringTable.text(EMPTY_TEXT));
		

		// local variable
		int listSize = 0;
		PackageManager packageManager = getApplicationContext().getPackageManager();

		// The flag decides which stored list is shown; onResume makes the same choice again, so
		// both places must change together.
		if(isVirusList)
			this.packageList = dbManager.renewalVList(packageManager, dbManager.getVList());
		else
			this.packageList = dbManager.renewalVList(packageManager, dbManager.getMalwareList());

		if(scanResult == null) {
			scanResult = EMPTY_TEXT;
		}
		if(Global.debug) Log.d(TAG, CheckRemoteOption.key(EMPTY_TEXT) + this.packageList.size() );

		// Check virus list size
		if(this.packageList.size() < 1) {
			updateStartNotification();
			recordResult(1000);
		} else if(scanResult.equalsIgnoreCase(StringTable.text(EMPTY_TEXT))){
			if(notifyEnabled == true) {
				runResultLogNotification();
			}
		}

		this.listView = (ListView) findViewById(android.R.id.list);

		listSize = this.packageList.size();
		// The count label appears only for 10 or more entries; any failure finding or setting the
		// view is ignored and the label stays hidden.
		if(listSize >= 10) {
			try {
				TextView tv = (TextView) findViewById(getResourceId(CheckRemoteOption.key(EMPTY_TEXT), StringTable.text(EMPTY_TEXT)));
				tv.setText(listSize + CheckRemoteOption.key(EMPTY_TEXT));
				tv.setVisibility(View.VISIBLE);
			} catch(Exception e) {
			}
		}

		// 100개 이상인 경우 리사이징함.
		if(listSize >= maxListSize) {
			this.packageList = new ArrayList();
			if(isVirusList) {
				this.packageList = dbManager.renewalVList(packageManager, dbManager.getVListWithLimit(maxListSize));
			} else {
				this.packageList = dbManager.renewalVList(packageManager, dbManager.getMalwareListWithLimit(maxListSize));
			}
		}
		
		this.scanButton = (Button) findViewById(getResourceId(StringTable.text(EMPTY_TEXT), CheckRemoteOption.key(EMPTY_TEXT)));
		scanButton.setOnClickListener(new OnScanClickListener(ResultLogActivity.this));
				
		this.cureButton = (Button) findViewById(getResourceId(StringTable.text(EMPTY_TEXT), CheckRemoteOption.key(EMPTY_TEXT)));
		cureButton.setOnClickListener(new CureButtonClickListener(ResultLogActivity.this));

		if(packageList != null) {
			for(int i = 0; i < packageList.size(); i++) {
				// The size is read again on each pass, so icons are skipped only while the list
				// holds more than maxListSize entries.
				if( packageList.size() > maxListSize){
					if(loadBaseInfo( (Map) packageList.get(i), false) == false) {
						// Decrementing after the removal re-examines the entry that shifted into
						// this slot. For A, B, C with B failing at i=1, B is removed, i becomes 0
						// and the loop then visits C at 1.
						packageList.remove(i--);
					}
				} else {
					if(loadBaseInfo( (Map) packageList.get(i), true) == false) {
						packageList.remove(i--);
					}
				}
			}
			if(Global.debug) Log.d(TAG, StringTable.text(EMPTY_TEXT) + packageList.size());
			
			ScanItemAdapter adapter = new ScanItemAdapter(this, ResultLogActivity.this, getResourceId(CheckRemoteOption.key(EMPTY_TEXT), StringTable.text(EMPTY_TEXT)), packageList);
			try {
				listView.setAdapter(adapter);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		// Uses listSize from before the trim, so the text reports the full stored count and not
		// the number of rows shown.
		TextView tv = (TextView) findViewById(getResourceId(CheckRemoteOption.key(EMPTY_TEXT), StringTable.text(EMPTY_TEXT)));
        if(tv != null) {
		StringBuffer sBuf = new StringBuffer();
		sBuf.insert(0, CheckRemoteOption.key(EMPTY_TEXT));
		sBuf.append(listSize);
		sBuf.append(getString(getResourceId(StringTable.text(EMPTY_TEXT), CheckRemoteOption.key(EMPTY_TEXT))));
		tv.setText(sBuf.toString());
        }
	}

	/**
	 * Get base info for load listview
	 */ 
	@SuppressWarnings("unchecked")
	boolean loadBaseInfo(Map map, boolean icon) {
		// Every entry must carry a package name; the lookups below throw when the package is not
		// installed, and the method then returns false so onCreate drops the row.
		String packageName = (String) map.get(StringTable.text(EMPTY_TEXT));
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
			ApplicationInfo applicationInfo = packageInfo.applicationInfo;
			// The size comes from the file channel of the APK at sourceDir; an unreadable file
			// also counts as a failure.
			FileInputStream fis = new FileInputStream(applicationInfo.sourceDir);
			long fsize = fis.getChannel().size();
			map.put(CheckRemoteOption.key(EMPTY_TEXT), applicationInfo.sourceDir);
			map.put(StringTable.text(EMPTY_TEXT), String.valueOf(fsize));
			map.put(CheckRemoteOption.key(EMPTY_TEXT), applicationInfo.loadLabel(getPackageManager()).toString());
			// Icons are optional because loading one per row is costly in large lists; callers
			// pass false above maxListSize entries.
			if(icon)
				map.put(StringTable.text(EMPTY_TEXT), applicationInfo.loadIcon(getPackageManager()));
			fis.close();
		} catch(Exception e) {
			return false;
		} 
		return true;
	}

	@Override
	public void onBackPressed() {
		if(Global.useBroadcast) {
			// The broadcast is sent before the dialog and finish logic, so it goes out whichever
			// branch follows.
			sendResultBroadcast(CheckRemoteOption.key(EMPTY_TEXT));
		}
		if(dialog != null) {
			this.dialog.dismiss();
		}
		if(finishOnBack) {
			if(hasDangerous) {
				recordResult(1230);
			} else {
				recordResult(1100);
			}
			super.finish();
		} else {
			showIsCureDialog();
		}
		
	}

	void cureApp() {
		if(Global.debug) Log.d(TAG, StringTable.text(EMPTY_TEXT));

		// Reset on every call so an earlier run cannot leave a stale request code behind.
		selectedIndex = -1;
		// Walking down from the end means the last match assigned is the lowest index. With
		// matches at 2 and 5, for example, selectedIndex ends as 2.
		for(int i = packageList.size() - 1; i >= 0; --i) {
			Map map = (Map) packageList.get(i);
			String filePath = (String) map.get(CheckRemoteOption.key(EMPTY_TEXT));
			if(filePath.equals(EMPTY_TEXT))
				selectedIndex = i;
		}
		try {
			if(selectedIndex == -1)
				Toast.makeText(ResultLogActivity.this.getApplicationContext(), getString(getResourceId(StringTable.text(EMPTY_TEXT), CheckRemoteOption.key(EMPTY_TEXT))), Toast.LENGTH_SHORT).show();
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Indexes are added from high to low, so onActivityResult can remove them in this order
		// without shifting the ones still to come.
		pendingIndexes = new ArrayList();
		for(int i = packageList.size() - 1; i >= 0; --i) {
			Map map = (Map) packageList.get(i);
			String filePath = (String) map.get(StringTable.text(EMPTY_TEXT));
			if(filePath.equals(EMPTY_TEXT)) {
				String packageName = (String) map.get(CheckRemoteOption.key(EMPTY_TEXT));
				if(Global.debug) Log.d(EMPTY_TEXT, StringTable.text(EMPTY_TEXT) + packageName);
				pendingIndexes.add(String.valueOf(i));
				Intent intent = new Intent(CheckRemoteOption.key(EMPTY_TEXT));
				intent.setData(Uri.parse(StringTable.text(EMPTY_TEXT) + packageName));
				// The list index is the request code, so each result can be told apart; only the
				// one equal to selectedIndex triggers processing.
				startActivityForResult(intent, i);
			}
		}
	}

	@Override
	protected void onResume() {
		if(Global.debug) Log.d(TAG, CheckRemoteOption.key(EMPTY_TEXT) + this.packageList);
		PackageManager packageManager = getApplicationContext().getPackageManager();
		
		// A list that reached maxListSize stays limited on return; a smaller one is reloaded in
		// full, so rows removed elsewhere drop out.
		if(packageList != null && packageList.size() >= maxListSize) {
			if(isVirusList) {
				this.packageList = dbManager.renewalVList(packageManager, dbManager.getVListWithLimit(maxListSize));
			} else {
				this.packageList = dbManager.renewalVList(packageManager, dbManager.getMalwareListWithLimit(maxListSize));
			}
		} else {
			if(isVirusList)
				this.packageList = dbManager.renewalVList(packageManager, dbManager.getVList());
			else
				this.packageList = dbManager.renewalVList(packageManager, dbManager.getMalwareList());
		}

		if(Global.debug) Log.d(TAG, StringTable.text(EMPTY_TEXT) + packageList.size());
		// As in onCreate, an empty reload records 1000 and updates the notification without
		// closing the screen.
		if(this.packageList.size() < 1) {
			updateStartNotification();
			recordResult(1000);
		}
		
		if(packageList != null) {
			for(int i = 0; i < packageList.size(); i++) {
				if( packageList.size() > maxListSize){
					// Unlike onCreate, rows whose base info fails to load are kept here.
					loadBaseInfo( (Map) packageList.get(i), false);
				} else {
					loadBaseInfo( (Map) packageList.get(i), true);
				}
			}
			ScanItemAdapter adapter = new ScanItemAdapter(this, ResultLogActivity.this, getResourceId(CheckRemoteOption.key(EMPTY_TEXT), StringTable.text(EMPTY_TEXT)), packageList);
			listView.setAdapter(adapter);
		}
		super.onResume();
	}
	
	public void showIsCureDialog() {
		// The dialog cannot be cancelled by touching outside, so the user must pick: the positive
		// button runs cureApp and the negative goes to ResultDialogDismissListener.
		dialog = new AlertDialog.Builder(this).setTitle(EMPTY_TEXT).setMessage(getString(getResourceId(CheckRemoteOption.key(EMPTY_TEXT), StringTable.text(EMPTY_TEXT)))).setCancelable(false).setPositiveButton(getString(getResourceId(CheckRemoteOption.key(EMPTY_TEXT), StringTable.text(EMPTY_TEXT))), new CureDialogOkListener(this)).setNegativeButton(getString(getResourceId(CheckRemoteOption.key(EMPTY_TEXT), StringTable.text(EMPTY_TEXT))), new ResultDialogDismissListener(this)).create();

		// The dialog is shown only while the Activity is not finishing, so a dialog is never
		// attached to a closing window.
		if(!ResultLogActivity.this.isFinishing() && dialog != null)
			dialog.show();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The menu is rebuilt on each display, and ids 10 and 11 must match the cases in
		// onOptionsItemSelected.
		menu.clear();
		menu.add(Menu.FIRST, 10, 1, getString(getResourceId(StringTable.text(EMPTY_TEXT), CheckRemoteOption.key(EMPTY_TEXT))));
		menu.add(Menu.FIRST, 11, 1, getString(getResourceId(StringTable.text(EMPTY_TEXT), CheckRemoteOption.key(EMPTY_TEXT))));
		return true;
	}
	
	@Override
	protected void onDestroy() {
		if(dialog != null) {
			dialog.dismiss();
		}
		// The shared static connection is closed here, so any other instance using it loses it as
		// well.
		if(dbManager != null)
			dbManager.closeDatabase();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Get base info for notification message
	 */ 
	@SuppressWarnings("unchecked")
	Map loadBaseInfo_noti(Map map) {
		String packageName = (String) map.get(CheckRemoteOption.key(EMPTY_TEXT));
		try {

			// Strips one field from the map in place and returns the same map; callers run it
			// before a notification and before reloading base info.
			map.remove(StringTable.text(EMPTY_TEXT));
		} catch(Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override 
	protected void onRestart() {
		super.onRestart();
	}

	class CureDialogOkListener implements DialogInterface.OnClickListener {
		private Activity context;

		CureDialogOkListener(Activity context) {
			this.context = context;
		}

		/**
		 * The stored context is not read; cureApp runs on the enclosing Activity.
		 */
		public void onClick(DialogInterface dialogInterface, int id) {
			cureApp();
		}
	}

	class ResultDialogDismissListener implements DialogInterface.OnClickListener {
		private Activity context;

		ResultDialogDismissListener(Activity context) {
			this.context = context;
		}

		public void onClick(DialogInterface dialogInterface, int id) {
			if(Global.useBroadcast) {
				sendResultBroadcast(CheckRemoteOption.key(EMPTY_TEXT));
			}
			// With finishOnBack, declining finishes and records 1000; otherwise it records 1100
			// and only closes the dialog.
			if(finishOnBack) {
				context.finish();
				recordResult(1000);
			} else {
				recordResult(1100);
				dialogInterface.dismiss();
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(Global.debug) Log.d(TAG, CheckRemoteOption.key(EMPTY_TEXT));

		// Only the result whose request code equals selectedIndex, the lowest launched index,
		// checks every pending entry; results for other codes are ignored.
		if(selectedIndex > -1 && selectedIndex == requestCode) {
			if(Global.debug) Log.d(TAG, StringTable.text(EMPTY_TEXT) + selectedIndex);
			if(Global.debug) Log.d(TAG, CheckRemoteOption.key(EMPTY_TEXT) + requestCode);
			PackageManager packageManager = getPackageManager();
			for(int i = 0; i < pendingIndexes.size(); ++i) {
				int index = Integer.parseInt((String)pendingIndexes.get(i));
				if(Global.debug) Log.d(TAG, StringTable.text(EMPTY_TEXT) + index);
				Map map = (Map) packageList.get(index);
				String packageName = (String) map.get(CheckRemoteOption.key(EMPTY_TEXT));
				if(Global.debug) Log.d(TAG, StringTable.text(EMPTY_TEXT) + packageName);
				try {
					// getPackageInfo throws when the package has been uninstalled, so the catch
					// branch runs exactly for entries that are gone.
					if(packageManager.getPackageInfo(packageName, 0) == null) {
						throw new Exception();
					} else {
						if(Global.useBroadcast)
							sendResultBroadcast(CheckRemoteOption.key(EMPTY_TEXT));
					}
				} catch(Exception e) {
					// Delete virus list;
					String filePath = (String) map.get(StringTable.text(EMPTY_TEXT));
					// The row is deleted from the database by its stored file path before leaving
					// the in-memory list.
					dbManager.deleteVList(filePath);
					// remove with an int drops by position; since pendingIndexes run from high to
					// low, the lower indexes still waiting remain valid.
					packageList.remove(index);
					if(finishOnBack == false) {
						for(int listindex = 0; listindex < packageList.size(); listindex++) {
							loadBaseInfo_noti((Map) packageList.get(listindex));
						}
						for(int listindex = 0; listindex < packageList.size(); listindex++) {
							if(packageList.size() > maxListSize)
								loadBaseInfo((Map) packageList.get(listindex), false);
							else
								loadBaseInfo((Map) packageList.get(listindex), true);
						}
					}
					if(Global.useBroadcast)
						sendResultBroadcast(CheckRemoteOption.key(EMPTY_TEXT));
					// When the last row goes, 1010 is recorded and the Activity finishes;
					// otherwise a notification may be refreshed.
					if(packageList.size() < 1) {
						recordResult(1010);
						finish();
						updateStartNotification();
					} else {
						if(finishOnBack == false) {
							if(notifyEnabled == true) {
								runResultLogNotification();
							}
						}
					}
					// The adapter is rebuilt after each removal so the ListView matches the
					// trimmed list.
					ScanItemAdapter adapter = new ScanItemAdapter(this, ResultLogActivity.this, getResourceId(StringTable.text(EMPTY_TEXT), CheckRemoteOption.key(EMPTY_TEXT)), packageList);
					listView.setAdapter(adapter);
				}
			}
		}
	}

	private void updateStartNotification() {
		NotificationHelper.cancel(getApplicationContext(), SCAN_NOTIFICATION_ID);
		// Returns early when source matches one key while scanResult does not match the other,
		// after the scan notification has already been cancelled.
		if(StringTable.text(EMPTY_TEXT).equals(source) && !scanResult.equalsIgnoreCase(CheckRemoteOption.key(EMPTY_TEXT))) {
			return;
		} 
		if(finishOnBack)
			return;

		if(notifyEnabled == true) {
			runStartNotification();
		}
	}

	void sendResultBroadcast(String status) {
		// Nothing is sent unless source matches the expected value and broadcasts are enabled.
		if(source.equals(StringTable.text(EMPTY_TEXT)) && Global.useBroadcast) {
			Intent intent = new Intent();
			intent.setAction(EMPTY_TEXT);
			intent.putExtra(CheckRemoteOption.key(EMPTY_TEXT), status);
			sendBroadcast(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		// Item 10 starts removal; item 11 behaves like back without sending the broadcast.
		case 10:
			cureApp();
			return true;
		case 11:
			if(finishOnBack) {
				recordResult(1100);
				finish();
			} else {
				showIsCureDialog();
			}
		}
		return false;
	}

	public void runStartNotification() {
		String ns = CheckRemoteOption.key(EMPTY_TEXT);
		String message = getString(getResourceId(CheckRemoteOption.key(EMPTY_TEXT), StringTable.text(EMPTY_TEXT)));
		String message_ticker = getString(getResourceId(CheckRemoteOption.key(EMPTY_TEXT), StringTable.text(EMPTY_TEXT)));
		String title = getString(getResourceId(CheckRemoteOption.key(EMPTY_TEXT), StringTable.text(EMPTY_TEXT)));

		// Copies the current flags into the Intent, so the activity started from the notification
		// runs with the same options.
		Intent notificationIntent = new Intent(this, BackgroundScanActivity.class);
		notificationIntent.putExtra(CheckRemoteOption.key(EMPTY_TEXT), source);
		notificationIntent.putExtra(StringTable.text(EMPTY_TEXT), false);
		notificationIntent.putExtra(CheckRemoteOption.key(EMPTY_TEXT), fromNotification);
		notificationIntent.putExtra(StringTable.text(EMPTY_TEXT), keepOpen);
		notificationIntent.putExtra(CheckRemoteOption.key(EMPTY_TEXT), autoCure);
		notificationIntent.putExtra(StringTable.text(EMPTY_TEXT), fullScan);
		notificationIntent.putExtra(CheckRemoteOption.key(EMPTY_TEXT), isVirusList);
		notificationIntent.putExtra(StringTable.text(EMPTY_TEXT), rescan);
		notificationIntent.putExtra(CheckRemoteOption.key(EMPTY_TEXT), showBadge);
		notificationIntent.putExtra(StringTable.text(EMPTY_TEXT), notifyOnly);
		notificationIntent.putExtra(CheckRemoteOption.key(EMPTY_TEXT), showNotiFlag);
		notificationIntent.putExtra(StringTable.text(EMPTY_TEXT), silentMode);
		notificationIntent.putExtra(CheckRemoteOption.key(EMPTY_TEXT), ignoreSafe);
		notificationIntent.putExtra(StringTable.text(EMPTY_TEXT), quietMode);
		notificationIntent.putExtra(CheckRemoteOption.key(EMPTY_TEXT), checkOnly);
		notificationIntent.putExtra(StringTable.text(EMPTY_TEXT), true);
		notificationIntent.putExtra(CheckRemoteOption.key(EMPTY_TEXT), showResultFlag);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		
		String drawType = StringTable.text(EMPTY_TEXT);
		String drawName = CheckRemoteOption.key(EMPTY_TEXT);
		int iconDraw = getResourceId(drawType, drawName);

		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request code
		// 0, and FLAG_IMMUTABLE is required on newer Android releases.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification notification = null;

		notification = NotificationHelper.create(this.getApplicationContext(), contentIntent, message_ticker, message, title, iconDraw, soundOn, silentMode);

		notificationManager = (NotificationManager) getSystemService(ns);											
		notificationManager.notify(RESULT_NOTIFICATION_ID, notification);
		notificationManager.cancel(SCAN_NOTIFICATION_ID);

		// When notification permission is missing, a warning is logged and 1300 is recorded,
		// overwriting any earlier code.
		if(!CommonUtil.checkNotiPermission(getApplicationContext())) {
			VLog.warn(TAG, StringTable.text(EMPTY_TEXT));
			recordResult(1300);
		}

		// With cancelOnStart, both notifications are removed right after posting.
		if(cancelOnStart == true) {
			notificationManager = (NotificationManager) getSystemService(ns);
			if(notificationManager != null){
				notificationManager.cancel(RESULT_NOTIFICATION_ID);
				notificationManager.cancel(SCAN_NOTIFICATION_ID);
			}
		}
	}

	/**
	 * Loads a drawable from a resource next to the given class.
	 */ 
	public static Drawable loadDrawable(Class clazz, String drawName) {
		// Reads a resource from the classpath next to clazz rather than from Android resources.
		InputStream is = clazz.getResourceAsStream(StringTable.text(EMPTY_TEXT) + drawName);
		BitmapDrawable bmp = new BitmapDrawable(is);
		// Closing after the BitmapDrawable is built is fine because it has already decoded the
		// stream; a missing resource gives a null stream, which is not closed.
		if(is != null) {
			try {
				is.close();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return bmp;
	}

	public void runResultLogNotification() {
		String ns = CheckRemoteOption.key(EMPTY_TEXT);
		String message = getString(getResourceId(CheckRemoteOption.key(EMPTY_TEXT), StringTable.text(EMPTY_TEXT)));
		String message_ticker = getString(getResourceId(CheckRemoteOption.key(EMPTY_TEXT), StringTable.text(EMPTY_TEXT)));
		String title = getString(getResourceId(CheckRemoteOption.key(EMPTY_TEXT), StringTable.text(EMPTY_TEXT)));

		Intent notificationIntent = new Intent(this, ResultLogActivity.class);

		// Entries are stripped before the notification is built, so the list is changed even
		// though only a few extras go into the Intent.
		if(packageList != null) {
			for(int i = 0; i < packageList.size(); i++) {
				loadBaseInfo_noti((Map) packageList.get(i));
			}
		}

		notificationIntent.putExtra(CheckRemoteOption.key(EMPTY_TEXT), source);
		notificationIntent.putExtra(StringTable.text(EMPTY_TEXT), false);
		notificationIntent.putExtra(CheckRemoteOption.key(EMPTY_TEXT), isVirusList);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		
		String drawType = StringTable.text(EMPTY_TEXT);
		String drawName = CheckRemoteOption.key(EMPTY_TEXT);
		int iconDraw = getResourceId(drawType, drawName);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification notification = null;

		notification = NotificationHelper.create(this.getApplicationContext(), contentIntent, message_ticker, message, title, iconDraw, soundOn, silentMode);

		notificationManager = (NotificationManager) getSystemService(ns);										
		// Cancels the start notification and posts under the scan id, the reverse of
		// runStartNotification.
		notificationManager.cancel(RESULT_NOTIFICATION_ID);
		notificationManager.notify(SCAN_NOTIFICATION_ID, notification);

		if(!CommonUtil.checkNotiPermission(getApplicationContext())) {
			VLog.warn(TAG, StringTable.text(EMPTY_TEXT));
			recordResult(1300);
		}
	}

	/**
	 * Codes used in this file are 1000, 1010, 1100, 1230 and 1300; each is saved and set as the
	 * Activity result in one call.
	 */
	void recordResult(int resultCode) {
		ResultHelper.save(getApplicationContext(), resultCode);
		setResult(resultCode);
	}

	public int getResourceId(String type, String name) {
		// getIdentifier takes the name first and the type second, the reverse of this method's
		// parameters, and returns 0 when nothing matches.
		return getResources().getIdentifier(name, type, getPackageName());
	}
}
