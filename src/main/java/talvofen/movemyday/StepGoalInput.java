/*
 * Holds a step goal the user typed in, with the same fields and accessors as a reference route.
 * The two-argument constructor creates a new entry with a random UUID id, the current time, a
 * description built from today's date and zero counts. It then inserts the entry into the database
 * and logs it through DbLogger. The six-argument constructor rebuilds a stored entry without
 * writing anything.
 */
package talvofen.movemyday;

import android.text.format.DateFormat;

import dbLogger.DbLogger;

import java.util.Date;
import java.util.UUID;
import java.util.logging.Logger;

public class StepGoalInput implements IGoalComponent {
	
	public StepGoalInput(String name, int steps) {
		this.name = name;
		this.componentSteps = steps;
		this.id = UUID.randomUUID().toString();
		timestamp = System.currentTimeMillis();
		// The description reads "von" followed by the weekday abbreviation and the date as
		// day.month.year, taken from Util.getToday().
		this.description = "von " + DateFormat.format("EE dd.MM.yyyy", Util.getToday()).toString();
		this.countSelectionTmp = 0;
		this.countSelection = 0;
		
		// insert relevant data into database
		Database.getInstance(Model.getInstance().getMainActivity()).insertGoalComponent(this.id, this.timestamp, this.componentSteps, this.name, this.description, Model.getInstance().TYPE_STEP_GOAL_INPUT, this.countSelection);
		// log the creation of the goal component
		DbLogger.logGoalComponent(Model.getInstance().getUserId(), id, new Date(timestamp), componentSteps, name, description, Model.getInstance().TYPE_STEP_GOAL_INPUT);
	}
	/**
	 * Both counts take the stored value, so a loaded entry starts with no pending change.
	 */
	public StepGoalInput(String id, String name, int steps, String description, long timestamp, int count) {
		this.id = id;
		this.name = name;
		this.componentSteps = steps;
		this.description = description;
		this.countSelectionTmp = count;
		this.countSelection = count;
		this.timestamp = timestamp;
	}
	
	public Logger logger = Logger.getLogger(this.getClass().getName());

	private String id;
	private String name, description;
	private int componentSteps;
	/**
	 * countSelection is the saved count. countSelectionTmp is the one the list edits until it is
	 * saved or discarded.
	 */
	private int countSelectionTmp, countSelection;
	private long timestamp;

	@Override
	public void setID(String id) {
		this.id = id;
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public void setName(String name) {
		this.name = name;

	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setGoalCompSteps(int steps) {
		this.componentSteps = steps;
	}

	@Override
	public int getGoalCompSteps() {
		return componentSteps;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setCountSelectionTmp(int count) {
		this.countSelectionTmp = count;
	}

	@Override
	public int getCountSelectionTmp() {
		return countSelectionTmp;
	}

	@Override
	public void setCountSelection(int count) {
		this.countSelection = count;
	}

	@Override
	public int getCountSelection() {
		return countSelection;
	}
	
	@Override
	public void setTimestamp(long timestamp) {
		if (timestamp == 0) {
			// if there is no saved timestamp found then save the current time
			this.timestamp = System.currentTimeMillis();
		}
		else {
			this.timestamp = timestamp;
		}
	}
	
	@Override
	public long getTimestamp() {
		return timestamp;
	}

}
