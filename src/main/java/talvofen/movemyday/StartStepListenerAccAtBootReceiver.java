/*
 * Runs after the device boots or the app package is replaced, and restores step tracking. It
 * starts the DbLogger cache first, loads the user id and study condition from the database into
 * the model, and computes the total goal steps. It then starts a step listener service, chosen by
 * whether the device has a hardware step counter, and handles a partial wake lock on the
 * accelerometer path. Finally it logs the user id and user data.
 */
package talvofen.movemyday;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;

import dbLogger.DbLogger;
import dbLogger.DbLoggerCache;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class StartStepListenerAccAtBootReceiver extends BroadcastReceiver{

	public Logger logger = Logger.getLogger(this.getClass().getName());

	@Override
	public void onReceive(Context context, Intent intent) {
		if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || "android.intent.action.MY_PACKAGE_REPLACED".equals(intent.getAction())){
			//start logger at very beginning
			DbLoggerCache.getInstance(context);
			
			if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
				// Only a real boot sets the reboot flag. A package update runs the same restore
				// without it.
				Model.getInstance().setReboot(true);
			}
			// pulls the stored userId from the database
			String userId = Database.getInstance(context.getApplicationContext()).getUserId();
			Model.getInstance().setUserId(userId);
			
			
			int condition = Database.getInstance(context.getApplicationContext()).getCondition();
			Model.getInstance().setCondition(condition);
			
			//if it is the baseline condition, the goal remains the same everyday
			int totalSteps = 0;
			// Conditions 1 to 3 use the fixed total. Any other value sums the saved selections.
			if (condition > 0 && condition < 4) {
				totalSteps = 50000;
			} else {
				List<IGoalComponent> goalComponentList = 
						Database.getInstance(
										context.getApplicationContext())
										.getGoalComponentsWithoutRecommendation();
				
				//calculate previous goal
				for (IGoalComponent goalComponent : goalComponentList) {
					// Each component adds its saved count times its steps. For example, two
					// selections of a 3,000-step component and one of a 5,000-step component give
					// 11,000.
					totalSteps = totalSteps + (goalComponent.getCountSelection() * goalComponent.getGoalCompSteps());
				}
				
				//add recommendation goal steps
				GoalRecommendation recommendationComponent = Database.getInstance(context.getApplicationContext()).getWeekRecommendation();
				// The week recommendation is read separately and adds nothing when none is stored.
				if (recommendationComponent != null) {
					totalSteps = totalSteps + (recommendationComponent.getCountSelection() * recommendationComponent.getGoalCompSteps());
				}
			}
			
			Model.getInstance().setTotalGoalSteps(totalSteps);
			
			//start service
			int wakeLockSettings;
			// The step counter service needs API level 19 (KITKAT) and the step counter sensor
			// feature. Otherwise the accelerometer listener is used.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)) {
				Intent startStepListenerService = new Intent(context.getApplicationContext(),
						StepListener.class);
				context.getApplicationContext().startService(startStepListenerService);
				// 1 = step counter, as MainActivity sets it
				Model.getInstance().setSensorType(1);
				
				SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences("MMDPrefsFile", Context.MODE_MULTI_PROCESS);
				// The default is 1 here and 0 on the accelerometer path. On this path the value is
				// only logged and is not used to take a wake lock.
				wakeLockSettings = sharedPref.getInt("WakeLockSettings", 1);
			} else {
				//pulls up settings from SharedPref
				SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences("MMDPrefsFile", Context.MODE_MULTI_PROCESS);
				wakeLockSettings = sharedPref.getInt("WakeLockSettings", 0);
				// 2 = accelerometer, as MainActivity sets it
				Model.getInstance().setSensorType(2);
				
				PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				try {
					// Any exception from releasing an earlier lock is ignored, so a missing or
					// unheld lock does not stop the restore.
					Model.getInstance().getWl().release();
				} catch (Exception e) {}
				
				// depending on the current settings, set the WakeLockSettings
				if (wakeLockSettings != 0) {
					Model.getInstance().setWl(mgr.newWakeLock(
							PowerManager.PARTIAL_WAKE_LOCK, "Partial WakeLock"));
					Model.getInstance().getWl().acquire();
				}
				
				//start accelerometer based StepListener
				Intent startStepListenerService = new Intent(context.getApplicationContext(),
						StepListenerAccelerometer.class);
				context.getApplicationContext().startService(startStepListenerService);
			}
						
			//log DbLogger parameters
			int sex = -1;
			int yearOfBirth = -1;
			int expertise = -1;
			ArrayList<Object> userData = Database.getInstance(context.getApplicationContext()).getUserData(userId);

			
			if (userData != null) {
				// Indexes 0, 1 and 2 hold sex, expertise and year of birth. A null entry, or no
				// user data at all, leaves the value at -1 in the log.
				if (userData.get(0) != null) {
					sex = (Integer) userData.get(0);
				}
				if (userData.get(1) != null) {
					expertise = (Integer) userData.get(1);
				}
				if (userData.get(2) != null) {
					yearOfBirth = (Integer) userData.get(2);
				}
			}
			
			// Stays empty when the package lookup fails, and the empty name is then logged.
			String versionName = "";
			try {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				versionName = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				logger.severe("onCreateView(), pInfo: "
						+ e.toString());
			}

			DbLogger.logUserId(userId);
			DbLogger.logUserData(userId, yearOfBirth, sex, expertise, condition, Model.getInstance().getSensorType(), wakeLockSettings, versionName);
		}	
	}


}
