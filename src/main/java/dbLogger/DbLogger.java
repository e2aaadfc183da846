/*
 * Builds one flat map per app event (user id, profile data, goal components and their deletion,
 * goals, app usage, step counts, step adjustments) and hands it to the SQLite-backed DbLoggerCache
 * through cache. Every map carries "_functionName", naming the event kind, and a "logged"
 * timestamp formatted by the shared jsonDateFormat. Logging only stores the event locally. A later
 * call to commit starts a DbLoggerTask, which uploads every cached row not yet marked as
 * committed. Each store reaches the cache through the context that
 * Model.getInstance().getMainActivity() returns.
 */
package dbLogger;

import talvofen.movemyday.Model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Logger;

public class DbLogger {
	
	private static Logger logger = Logger.getLogger(DbLogger.class.getName());
	/**
	 * Every method formats its dates with this one instance. The result is 24-hour text in the
	 * device's default time zone, so 9:05:07 PM becomes 21:05:07 after the date part.
	 */
	public static SimpleDateFormat jsonDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.GERMANY);

	public static void logUserId(String uid) {
		Date logged = new Date();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("_functionName", "UserId");
		data.put("uid", uid);
		data.put("logged", jsonDateFormat.format(logged));
		
		DbLogger.cache(data);
	}

	/**
	 * Writes the same "UserData" record as the overload below, but without the versionName key.
	 * Records of this kind therefore differ only by whether that field is present.
	 */
	public static void logUserData(String uid, int yearOfBirth, int sex,
			int expertise, int condition, int sensorType, int keepAwake) {
		Date logged = new Date();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("_functionName", "UserData");
		data.put("uid", uid);
		data.put("yearOfBirth", yearOfBirth);
		data.put("sex", sex);
		data.put("expertise", expertise);
		data.put("condition", condition);
		// The sensorType argument is stored under the key "sensor", not under its parameter name.
		data.put("sensor", sensorType);
		data.put("keepAwake", keepAwake);
		data.put("logged", jsonDateFormat.format(logged));
		
		DbLogger.cache(data);
	}

	public static void logUserData(String uid, int yearOfBirth, int sex,
			int expertise, int condition, int sensorType, int keepAwake, String versionName) {
		Date logged = new Date();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("_functionName", "UserData");
		data.put("uid", uid);
		data.put("yearOfBirth", yearOfBirth);
		data.put("sex", sex);
		data.put("expertise", expertise);
		data.put("condition", condition);
		data.put("sensor", sensorType);
		data.put("keepAwake", keepAwake);
		data.put("versionName", versionName);
		data.put("logged", jsonDateFormat.format(logged));
		
		DbLogger.cache(data);
	}
	
	public static void logGoalComponent(String uid, String componentId,
			Date created, int steps, String name, String description,
			int type) {
		Date logged = new Date();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("_functionName", "GoalComponent");
		data.put("uid", uid);
		data.put("componentId", componentId);
		// "created" is the caller's date for the component, while "logged" is the moment of this
		// call. Both use the same text format.
		data.put("created", jsonDateFormat.format(created));
		data.put("steps", steps);
		data.put("name", name);
		data.put("description", description);
		data.put("type", type);
		data.put("logged", jsonDateFormat.format(logged));
		
		DbLogger.cache(data);
	}

	public static void logGoalComponentDeletion(String uid, String componentId) {
		Date logged = new Date();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("_functionName", "GoalComponentDeletion");
		data.put("uid", uid);
		data.put("componentId", componentId);
		data.put("logged", jsonDateFormat.format(logged));
		
		DbLogger.cache(data);
	}

	public static void logGoal(String uid, String goalId, Date created,
			ArrayList<String> componentIds) {
		Date logged = new Date();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("_functionName", "Goal");
		data.put("uid", uid);
		data.put("goalId", goalId);
		data.put("created", jsonDateFormat.format(created));
		// The list is put into the map as it is. It becomes a JSON array only when
		// DbLoggerCache.insertData converts the whole map with JSONObject.
		data.put("componentIds", componentIds);
		data.put("logged", jsonDateFormat.format(logged));
		
		DbLogger.cache(data);
	}

	public static void logAppUsage(String uid, int usageCount) {
		Date logged = new Date();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("_functionName", "AppUsage");
		data.put("uid", uid);
		data.put("usageCount", usageCount);
		data.put("logged", jsonDateFormat.format(logged));
		
		DbLogger.cache(data);
	}
	
	public static void logSteps(String uid, int cumulativeAdjustedSteps) {
		logger.info("logSteps aufgerufen.");
		Date logged = new Date();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("_functionName", "Steps");
		data.put("uid", uid);
		data.put("cumulativeAdjustedSteps", cumulativeAdjustedSteps);
		data.put("logged", jsonDateFormat.format(logged));
		
		DbLogger.cache(data);
	}
	
	/**
	 * Writes the same "Steps" record as logSteps, but "logged" takes the caller's logDate instead
	 * of the current time. This lets a step count be recorded under an earlier moment.
	 */
	public static void logFormerSteps(String uid, int cumulativeAdjustedSteps, Date logDate) {
		logger.info("logSteps aufgerufen.");
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("_functionName", "Steps");
		data.put("uid", uid);
		data.put("cumulativeAdjustedSteps", cumulativeAdjustedSteps);
		data.put("logged", jsonDateFormat.format(logDate));
		
		DbLogger.cache(data);
	}
	
	public static void logStepAdjustment(String uid, int stepAdjustment) {
		Date logged = new Date();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("_functionName", "StepAdjustment");
		data.put("uid", uid);
		data.put("stepAdjustment", stepAdjustment);
		data.put("logged", jsonDateFormat.format(logged));
		
		DbLogger.cache(data);
	}

	/**
	 * Gets the shared cache helper and stores the map as one new row. Each call to getInstance
	 * also increments that helper's open counter.
	 */
	private static void cache(HashMap<String, Object> data){
		DbLoggerCache cache = DbLoggerCache.getInstance(Model.getInstance().getMainActivity());
		cache.insertData(data);		
	}
	
	/**
	 * Returns at once. Reading, uploading and deleting committed rows all happen later on the
	 * AsyncTask background thread.
	 */
	public static void commit(){
		new DbLoggerTask().execute();
	}
}
