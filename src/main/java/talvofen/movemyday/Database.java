package talvofen.movemyday;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

/**
 * This class is a singleton, to ensure that only one instance of the database is opened.
 * 
 */
public class Database extends SQLiteOpenHelper
{

	// The instance of this class (the singleton)
	private static Database instance = null;
	// The database version
	private static final int DB_VERSION = 2;
	// Name of the database
	private static final String DB_NAME = "steps";
	// tables
	private static final String TABLE_STEPS = "steps";
	private static final String TABLE_GOAL_COMPONENTS = "goalComponents";
	private static final String TABLE_GOAL = "goal";
	private static final String TABLE_USER_DATA = "userData";
	// The openCounter for proper closing + thread safe
	private static final AtomicInteger openCounter = new AtomicInteger();
	// Logger
	public Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Returns an instance of this class; if none exist: creates it
	 * 
	 * @param c
	 *            The context
	 * @return The instance
	 */
	public synchronized static Database getInstance(Context c)
	{
		if (instance == null)
		{
			// The application context is kept, so the singleton holds no reference to an Activity.
			instance = new Database(c.getApplicationContext());
		}
		// Every getInstance call must be matched by one close(); the counter tracks the open
		// holders.
		openCounter.incrementAndGet();
		return instance;
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The context
	 */
	private Database(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// No column has a key or unique constraint; one row per date holds only because
		// insertNewDay checks before inserting.
		String sql = "CREATE TABLE " + TABLE_STEPS + " (date NUMERIC, steps INTEGER)";
		db.execSQL(sql);
		
		sql = "CREATE TABLE " + TABLE_GOAL_COMPONENTS + " (id TEXT, date NUMERIC, steps INTEGER, name TEXT, description TEXT, type INTEGER, countSelection INTEGER)";
		db.execSQL(sql);
		
		sql = "CREATE TABLE " + TABLE_GOAL + " (id TEXT, date NUMERIC)";
		db.execSQL(sql);
		
		sql = "CREATE TABLE " + TABLE_USER_DATA + " (id TEXT, sex INTEGER, expertise INTEGER, yearOfBirth INTEGER, startUsage NUMERIC, condition INTEGER, sensor INTEGER)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	@Override
	public void close()
	{
		// The helper is closed only when the last holder releases it.
		if (openCounter.decrementAndGet() == 0)
		{
			super.close();
		}
	}

	/**
	 * Each method closes the database it gets when it is done. The extra reference taken here is
	 * what that close releases, so the connection that other threads are using stays open.
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase()
	{
		SQLiteDatabase db = super.getWritableDatabase();
		db.acquireReference();
		return db;
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase()
	{
		SQLiteDatabase db = super.getReadableDatabase();
		db.acquireReference();
		return db;
	}

	/**
	 * Updates the steps for the given day
	 * 
	 * @param date
	 *            The date
	 * @param steps
	 *            The steps
	 * @return true if successful, false otherwise
	 */
	public boolean updateSteps(long date, int steps)
	{
		boolean success = false;
		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase();
			// Only the row with exactly this date changes; if none exists, nothing is written and
			// true is still returned.
			String sql = "UPDATE " + TABLE_STEPS + " SET steps = " + steps + " WHERE date = " + date;
			db.execSQL(sql);
			success = true;
		}
		catch (SQLException e)
		{
			logger.severe("updateSteps(): " + e.toString());

		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		return success;
	}

	/**
	 * Inserts a day if it does not already exist
	 * 
	 * @param date
	 *            the date
	 * @return true if successful, false otherwise
	 */
	public boolean insertNewDay(long date)
	{
		boolean success = false;
		// is given date lower than the minimum? => exit
		if (date < getFirstDateEntryInMS())
		{
			return success;
		}

		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase();
			// The existence check and the insert run in one transaction, so no other write on this
			// connection can come between them and add the same date twice.
			db.beginTransaction();
			try
			{
				// check if this date already exists, if not: insert it
				Cursor c = db.query(TABLE_STEPS, new String[] { "date" },
						"date = ?", new String[] { String.valueOf(date) }, null, null, null);
				// A date is stored at most once, so a nonzero count means it already exists.
				if (c.getCount() == 0)
				{
					ContentValues values = new ContentValues();
					values.put("date", date);
					// A new day starts at 1 step, so it already passes the "steps > 0" filters in
					// getTotalStepsWithoutToday and getDays.
					values.put("steps", 1);
					db.insert(TABLE_STEPS, null, values);
					success = true;
				}
				c.close();
				// Marked successful even when nothing was inserted; the commit is then empty and
				// the method returns false.
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
		catch (Exception e)
		{
			logger.severe("insertNewDay(long date): " + e.toString());

		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		return success;
	}

	/**
	 * Returns the total number of steps (without today)
	 * 
	 * @return The total number of steps or -1 if failed
	 */
	public int getTotalStepsWithoutToday()
	{
		int totalsteps = -1;
		SQLiteDatabase db = null;
		// The dates are bound as strings, but the date column has NUMERIC affinity, so SQLite
		// converts them and compares as numbers, not as text.
		String[] today = new String[] { String.valueOf(Util.getToday()) };
		try
		{
			db = getWritableDatabase();
			Cursor cursor = db.query(TABLE_STEPS, new String[] { "SUM(steps)" },
					"steps > 0 AND date > 0 AND date < ?", today, null, null, null);

			// SUM without GROUP BY always returns exactly one row, even when no rows match, so
			// moveToFirst finds a row.
			cursor.moveToFirst();
			totalsteps = cursor.getInt(0);
			cursor.close();
		}
		catch (Exception e)
		{
			logger.severe("getTotalStepsWithoutToday(): " + e.toString());

		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		return totalsteps;
	}

	/**
	 * Returns the highest daily step count over all rows with a positive date, today included, or
	 * -1 on failure.
	 */
	public int getMaxStepsPerDay()
	{
		int maxSteps = -1;
		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase();
			Cursor cursor = db.query(TABLE_STEPS, new String[] { "MAX(steps)" },
					"date > 0", null, null, null, null);

			cursor.moveToFirst();
			maxSteps = cursor.getInt(0);
			cursor.close();
		}
		catch (Exception e)
		{
			logger.severe("getMaxStepsPerDay(): " + e.toString());

		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		return maxSteps;
	}

	/**
	 * Returns the steps for the given date
	 * 
	 * @param date
	 *            The date
	 * @return The steps, Integer.MIN_VALUE if there is no entry for that date or -1 if failed
	 */
	public int getSteps(final long date)
	{
		int steps = -1;
		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase();
			Cursor cursor = db.query(TABLE_STEPS, new String[] { "steps" },
					"date = ?", new String[] { String.valueOf(date) }, null, null, null);

			cursor.moveToFirst();
			if (cursor.getCount() == 0)
			{
				// MIN_VALUE marks a missing day apart from a stored 0 and from -1 on failure.
				steps = Integer.MIN_VALUE;
			}
			else
			{
				steps = cursor.getInt(0);
			}
			cursor.close();
		}
		catch (Exception e)
		{
			logger.severe("getSteps(final lon date): " + e.toString());

		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		return steps;
	}

	/**
	 * Returns the steps in a given time frame
	 * 
	 * @param firstDay
	 *            The first day
	 * @param lastDay
	 *            The last day
	 * @return The steps in that range or -1 if failed
	 */
	public int getSteps(final long firstDay, final long lastDay)
	{
		int steps = -1;
		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase();
			// Both ends of the range are inclusive.
			Cursor cursor = db.query(TABLE_STEPS, new String[] { "SUM(steps)" },
					"date >= ? AND date <= ?", new String[] { String.valueOf(firstDay), String.valueOf(lastDay) }, null, null, null);
			if (cursor.getCount() == 0)
			{
				steps = 0;
			}
			else
			{
				cursor.moveToFirst();
				steps = cursor.getInt(0);
			}
			cursor.close();
		}
		catch (Exception e)
		{
			logger.severe("getSteps(final long firstDay, final lon lastDay): " + e.toString());

		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		return steps;
	}

	/**
	 * Returns the number of days used for averaging, always at least 1.
	 */
	public int getDays()
	{
		int days = 0;
		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase();

			Cursor cursor = db.query(TABLE_STEPS, new String[] { "COUNT(*)" },
					"steps > ? AND date < ? AND date > 0", new String[] { String.valueOf(0), String.valueOf(Util.getToday()) }, null, null, null);

			cursor.moveToFirst();
			// Counts past days with at least one step, plus one for today; for example, 3 such
			// days give 4.
			days = cursor.getInt(0) + 1;
			cursor.close();
		}
		catch (Exception e)
		{
			logger.severe("getDays(): " + e.toString());

		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		// If the query failed, days is still 0 here, so the result is never below 1.
		if (days <= 0)
		{
			days = 1;
		}
		return days;
	}

	/**
	 * Returns the lowest date greater than 0
	 * 
	 * @return The lowest date greater than 0 or -1 if failed
	 */
	public long getFirstDateEntryInMS()
	{
		long date = -1;
		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase();
			Cursor cursor = db.query(TABLE_STEPS, new String[] { "date" },
					"date > 0", null, null, null, "date ASC", "1");

			if (cursor.moveToFirst())
			{
				date = cursor.getLong(0);
			}
			cursor.close();
		}
		catch (Exception e)
		{
			logger.severe("getFirstDateEntryInMS(): " + e.toString());
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		return date;
	}
	
	/**
	 * Inserts a given goal component
	 * 
	 * @param id the id
	 * @param date the date of the creation
	 * @param steps the amount of steps
	 * @param name the name
	 * @param description the description
	 * @param type the type
	 * @param countSelection the count selection
	 * @return true, if insertion successful, false otherwise
	 */
	public boolean insertGoalComponent(String id, long date, int steps, String name, String description, int type, int countSelection)
	{
		boolean success = false;
		SQLiteDatabase db = null;
		
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("date", date);
		values.put("steps", steps);
		values.put("name", name);
		values.put("description", description);
		values.put("type", type);
		values.put("countSelection", countSelection);
		
		try
		{
			db = getWritableDatabase();
			db.insert(TABLE_GOAL_COMPONENTS, null, values);
			success = true;
		}
		catch (Exception e)
		{
			logger.severe("insertGoalComponent(): " + e.toString());
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		return success;
	}
	
	/**
	 * Returns all goal components which are not of the recommendation type
	 * @return the list of goal components or null if failed
	 */
	public ArrayList<IGoalComponent> getGoalComponentsWithoutRecommendation()
	{
		ArrayList<IGoalComponent> goalComponents = new ArrayList<IGoalComponent>();
		SQLiteDatabase db = null;
		try
		{
			db = getReadableDatabase();
			// The columns form one comma-joined string; the cursor indexes follow it: id 0, date
			// 1, steps 2, name 3, description 4, countSelection 5, type 6.
			Cursor cursor = db.query(TABLE_GOAL_COMPONENTS, new String[] { "id, date, steps, name, description, countSelection, type"},
					"date > 0 AND type!=1", null, null, null, null, null);
			while(cursor.moveToNext())
			{
				// Type 2 becomes a ReferenceRoute and type 3 a StepGoalInput; other types are
				// skipped, and type 1 is already filtered out by the query.
				if(cursor.getInt(6) == Model.getInstance().TYPE_REFERENCE_ROUTE)
				{
					// Constructor order is id, name, steps, description, date, countSelection,
					// which differs from the cursor order.
					IGoalComponent gc = new ReferenceRoute(cursor.getString(0), cursor.getString(3), cursor.getInt(2), cursor.getString(4), cursor.getLong(1), cursor.getInt(5));
					goalComponents.add(gc);
				}
				else if(cursor.getInt(6) == Model.getInstance().TYPE_STEP_GOAL_INPUT)
				{
					IGoalComponent gc = new StepGoalInput(cursor.getString(0), cursor.getString(3), cursor.getInt(2), cursor.getString(4), cursor.getLong(1), cursor.getInt(5));
					goalComponents.add(gc);
				}
			}
			cursor.close();
		}
		catch (Exception e)
		{
			logger.severe("getGoalComponentsWithoutRecommendation(): " + e.toString());
			goalComponents = null;
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		return goalComponents;
	}
	
	/**
	 * Returns the latest goal recommendation (if any)
	 * @return the recommendation or null if there is none
	 */
	public GoalRecommendation getWeekRecommendation()
	{
		GoalRecommendation recommendation = null;
		SQLiteDatabase db = null;
		try
		{
			db = getReadableDatabase();
			// The newest recommendation by date; with none stored, null is returned.
			Cursor cursor = db.query(TABLE_GOAL_COMPONENTS, new String[] { "id, date, steps, name, description, countSelection"},
					"date > 0 AND type=1", null, null, null, "date DESC", "1");
			if (cursor.moveToFirst())
			{
				recommendation = new GoalRecommendation(cursor.getString(0), cursor.getString(3), cursor.getInt(2), cursor.getString(4), cursor.getLong(1), cursor.getInt(5));
			}
			
			cursor.close();
		}
		catch (Exception e)
		{
			logger.severe("getWeekRecommendation(): " + e.toString());
			recommendation = null;
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		return recommendation;
	}
	
	/**
	 * Updates the count selection of a goal component
	 * 
	 * @param componentId id of the goal component
	 * @param countSelection new count selection value
	 * @return true, if successful, false otherwise
	 */
	public boolean updateCountSelection(String componentId, int countSelection)
	{
		boolean success = false;
		SQLiteDatabase db = null;
		ContentValues values = new ContentValues();
		values.put("countSelection", countSelection);
		try
		{
			db = getWritableDatabase();
			// Every row with this id is updated; success needs at least one changed row.
			int num = db.update(TABLE_GOAL_COMPONENTS, values, "id = ?", new String[] { componentId });
			if (num > 0)
			{
				success = true;
			}
		}
		catch (Exception e)
		{
			logger.severe("UpdateCountSelection(): " + e.toString());
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		return success;
	}
	
	/**
	 * Removes the goal component from the database
	 * 
	 * @param componentId id of the goal component
	 * @return true, if successful, false otherwise
	 */
	public boolean removeGoalComponent(String componentId)
	{
		boolean success = false;
		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase();
			// Returns true even when no row had this id.
			db.delete(TABLE_GOAL_COMPONENTS, "id = ?", new String[] { componentId });
			success = true;
		}
		catch (Exception e)
		{
			logger.severe("removeGoalComponent(): " + e.toString());
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		return success;
	}

	/**
	 * Stores the goal into the db, replacing any previous goal
	 * @param id the goal id
	 * @param date the date
	 * @return true, if successful, false otherwise
	 */
	public boolean setGoalData(String id, long date)
	{
		boolean success = false;
		SQLiteDatabase db = null;
		
		try
		{
			db = getWritableDatabase();
			// All earlier goals are removed, so the table holds at most the one inserted below.
			db.delete(TABLE_GOAL, null, null);
		}
		catch (Exception e1)
		{
			logger.severe("setGoalData() (e1): " + e1.toString());
		}
		
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("date", date);
		
		// If opening the database failed, db is null, the insert throws, and false is returned.
		try
		{
			db.insert(TABLE_GOAL, null, values);
			success = true;
		}
		catch (Exception e)
		{
			logger.severe("setGoalData(): " + e.toString());
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		return success;
	}
	
	/**
	 * Returns the data (id and creation date) of the stored goal
	 * @return String: id; long: date; or null if failed
	 */
	public Pair<String, Long> getGoalData()
	{
		Pair<String, Long> result = null;

		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase();
			Cursor cursor = db.query(TABLE_GOAL, new String[] { "id, date" },
					null, null, null, null, "date DESC", "1");
			if (cursor.moveToFirst())
			{
				result = new Pair<String, Long>(cursor.getString(0), cursor.getLong(1));
			}

			cursor.close();
		}
		catch (Exception e)
		{
			logger.severe("getGoalData(): " + e.toString());
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		return result;
	}
	
	// user data
	
	/**
	 * Stores the user data, replacing any previous user data
	 * @param id The user id
	 * @param sex the sex
	 * @param expertise the expertise
	 * @param yearOfBirth the year of birth
	 * @param startUsage the start of usage
	 * @param condition the condition
	 * @param sensor the sensor
	 * @return true, if successful, false otherwise
	 */
	public boolean setUserData(String id, int sex, int expertise, int yearOfBirth, long startUsage, int condition, int sensor)
	{
		boolean success = false;
		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase();
			
			// remove old user data
			db.delete(TABLE_USER_DATA, null, null);
		}
		catch (Exception e1)
		{
			logger.severe("setUserData() (e1): " + e1.toString());
		}
		
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("sex", sex);
		values.put("expertise", expertise);
		values.put("yearOfBirth", yearOfBirth);
		values.put("startUsage", startUsage);
		values.put("condition", condition);
		values.put("sensor", sensor);
		try
		{
			db.insert(TABLE_USER_DATA, null, values);
			success = true;
		}
		catch (Exception e)
		{
			logger.severe("setUserData(): " + e.toString());
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		return success;
	}
	
	/**
	 * Gets the user data
	 * @return list with data or null if failed
	 */
	public ArrayList<Object> getUserData()
	{
		ArrayList<Object> data = null;
		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase();
			// The list order is id, sex, expertise, yearOfBirth, startUsage (long), condition,
			// sensor; callers read by position.
			Cursor cursor = db.query(TABLE_USER_DATA, new String[] { "id, sex, expertise, yearOfBirth, startUsage, condition, sensor" },
					null, null, null, null, null, "1");
			// With no stored user, moveToFirst fails and null is returned.
			if (cursor.moveToFirst())
			{
				data = new ArrayList<Object>();
				data.add(cursor.getString(0));
				data.add(cursor.getInt(1));
				data.add(cursor.getInt(2));
				data.add(cursor.getInt(3));
				data.add(cursor.getLong(4));
				data.add(cursor.getInt(5));
				data.add(cursor.getInt(6));
			}
			cursor.close();
		}
		catch (Exception e)
		{
			logger.severe("getUserData(): " + e.toString());
			data = null;
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		return data;
	}
	
	/**
	 * Gets the user data of the user with the given id
	 * @param userId the user id
	 * @return list with data or null if failed
	 */
	public ArrayList<Object> getUserData(String userId)
	{
		ArrayList<Object> data = null;
		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase();
			// The same order as getUserData() without the id: sex, expertise, yearOfBirth,
			// startUsage, condition, sensor.
			Cursor cursor = db.query(TABLE_USER_DATA, new String[] { "sex, expertise, yearOfBirth, startUsage, condition, sensor" },
					"id = ?", new String[] {userId}, null, null, null, "1");
			if (cursor.moveToFirst())
			{
				data = new ArrayList<Object>();
				data.add(cursor.getInt(0));
				data.add(cursor.getInt(1));
				data.add(cursor.getInt(2));
				data.add(cursor.getLong(3));
				data.add(cursor.getInt(4));
				data.add(cursor.getInt(5));
			}
			cursor.close();
		}
		catch (Exception e)
		{
			logger.severe("getUserData(String userId): " + e.toString());
			data = null;
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		return data;
	}
	
	/**
	 * Gets the year of birth of the user
	 * @return the year of birth or -1 if failed
	 */
	public int getYearOfBirth()
	{
		int yearOfBirth = -1;
		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase();
			Cursor cursor = db.query(TABLE_USER_DATA, new String[] { "yearOfBirth" },
					null, null, null, null, null, "1");
			// With no stored user, -1 is returned.
			if (cursor.moveToFirst())
			{
				yearOfBirth = cursor.getInt(0);
			}
			cursor.close();
		}
		catch (Exception e)
		{
			logger.severe("getYearOfBirth(): " + e.toString());
			yearOfBirth = -1;
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		return yearOfBirth;
	}

	/**
	 * Gets the condition of the user
	 * @return the condition or -1 if failed
	 */
	public int getCondition()
	{
		int condition = -1;
		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase();
			Cursor cursor = db.query(TABLE_USER_DATA, new String[] { "condition" },
					null, null, null, null, null, "1");
			if (cursor.moveToFirst())
			{
				condition = cursor.getInt(0);
			}
			cursor.close();
		}
		catch (Exception e)
		{
			logger.severe("getCondition(): " + e.toString());
			condition = -1;
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		return condition;
	}
	
	/**
	 * Gets the user id
	 * @return the user id or null if failed
	 */
	public String getUserId()
	{
		String id = null;
		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase();
			Cursor cursor = db.query(TABLE_USER_DATA, new String[] { "id" },
					null, null, null, null, null, "1");
			// With no stored user, null is returned.
			if (cursor.moveToFirst())
			{
				id = cursor.getString(0);
			}
			cursor.close();
		}
		catch (Exception e)
		{
			logger.severe("getUserId(): " + e.toString());
			id = null;
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
		return id;
	}
	
}
