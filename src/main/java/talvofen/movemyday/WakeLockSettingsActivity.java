package talvofen.movemyday;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import dbLogger.DbLogger;

import java.util.ArrayList;
import java.util.logging.Logger;

public class WakeLockSettingsActivity extends Activity {

	public RadioGroup radioGroup;
	public RadioButton radioNoWakeLock;
	public RadioButton radioWakeLock;
	/** Logger */
	public Logger logger = Logger.getLogger(this.getClass().getName());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wake_lock_settings);
		// Initializes the radio group to choose the wake lock setting
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		radioNoWakeLock = (RadioButton) findViewById(R.id.radio0);
		radioWakeLock = (RadioButton) findViewById(R.id.radio1);
		// Radio changed listener
		RadioGroup.OnCheckedChangeListener onCheckedChangedListener = new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Gets the SharedPreferences object
				SharedPreferences sharedPrefs = getSharedPreferences("MMDPrefsFile", Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				// Sets the PowerManager object
				PowerManager pm = (PowerManager) WakeLockSettingsActivity.this
						.getSystemService(Context.POWER_SERVICE);
				// Tries to release the WakeLock object
				int wakeLockSettings = 1;
				// Any lock held through the Model is released before either choice is applied.
				// When none exists or the release fails, the exception is ignored.
				try {
					Model.getInstance().getWl().release();
				} catch (Exception e) {

				}

				// radio0 stores 0 and holds no lock. radio1 stores 1 and acquires a new partial
				// wake lock, which keeps the CPU running while the screen is off.
				switch (checkedId) {
				case R.id.radio0:
					wakeLockSettings = 0;
					// Stores the WakeLock state in SharedPreferences
					editor.putInt("WakeLockSettings", wakeLockSettings);
					// commit writes the setting synchronously before the listener continues.
					editor.commit();
					break;
				case R.id.radio1:
					wakeLockSettings = 1;
					// Stores the WakeLock state in SharedPreferences
					editor.putInt("WakeLockSettings", wakeLockSettings);
					editor.commit();
					// Creates a new partial WakeLock
					Model.getInstance().setWl(pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Partial WakeLock"));
					Model.getInstance().getWl().acquire();
					break;
				}
				String versionName = "";
				// Gets the app version name
				try {
					PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					versionName = pInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					logger.severe("onCreateView(), pInfo: " + e.toString());
				}
				// Retrieves user data from Database
				ArrayList<Object> userData = Database.getInstance(getApplicationContext()).getUserData();
				/*
				 *  Log user data which holds information like used app version, sex,
				 *  age etc.
				 */
				DbLogger.logUserData(Model.getInstance().getUserId(), (Integer) userData.get(3), (Integer) userData
						.get(1), (Integer) userData.get(2), Model.getInstance().getCondition(), Model.getInstance()
						.getSensorType(), wakeLockSettings, versionName);
			}
		};
		// Set the listener to the respective radio group
		radioGroup.setOnCheckedChangeListener(onCheckedChangedListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.wake_lock_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Opens the FAQ page in the browser
		if (id == R.id.action_faqs) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://movemyday.example/faq.html"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		if (id == R.id.action_infopage) {
			// Starts the intent
			Intent intent = new Intent(this, InfopageActivity.class);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Gets the SharedPreferences object
		SharedPreferences sharedPrefs = getSharedPreferences("MMDPrefsFile", Context.MODE_MULTI_PROCESS);
		// Gets the current WakeLock state, which is default, if nothing is stored
		int wakeLockSettings = sharedPrefs.getInt("WakeLockSettings", 1);
		// Sets the wake lock state on the respective radio button
		try {
			// With nothing stored, the default 1 selects the wake-lock button. Changing the
			// checked button here fires the listener above, which releases the lock, re-applies
			// the chosen setting and logs the user data.
			if (wakeLockSettings == 1) {
				radioNoWakeLock.setChecked(false);
				radioWakeLock.setChecked(true);
			} else {
				radioWakeLock.setChecked(false);
				radioNoWakeLock.setChecked(true);
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Logs the app usage on restart
		DbLogger.logAppUsage(Model.getInstance().getUserId(), 1);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Model.getInstance().setActivityChanged(true);
	}
}
