/*
 * Holds one reference route: a named step count with a description, a saved selection count and a
 * pending one that the list edits. The first two constructors create a new route. They take a
 * random UUID or the given id, stamp the current time, insert a database row and log the creation
 * through DbLogger, so they need the model's main activity and user id. The third constructor
 * rebuilds a stored route without writing anything.
 */
package talvofen.movemyday;

import dbLogger.DbLogger;

import java.util.Date;
import java.util.UUID;
import java.util.logging.Logger;

public class ReferenceRoute implements IGoalComponent {
	public Logger logger = Logger.getLogger(this.getClass().getName());
	private String name;
	private String description;
	/**
	 * This is the saved count, as persisted. countSelectionTmp holds the edited value until it is
	 * saved or discarded.
	 */
	private int countSelection;

	private int countSelectionTmp;
	private int componentSteps;
	private long timestamp;

	private String id;


	public ReferenceRoute(String routeName, int routeSteps, String description) {
		this.name = routeName;
		this.componentSteps = routeSteps;
		this.description = description;
		this.countSelection = 0;
		this.countSelectionTmp = 0;
		// A random UUID keeps each created route distinct even when names and step counts repeat.
		this.id = UUID.randomUUID().toString();
		timestamp = System.currentTimeMillis();

		// The new route starts with a count of 0, and that count is what the database row stores.
		Database.getInstance(Model.getInstance().getMainActivity())
				.insertGoalComponent(this.id, this.timestamp, this.componentSteps, this.name, this.description, Model.getInstance().TYPE_REFERENCE_ROUTE,
						this.countSelection);
		
		DbLogger.logGoalComponent(Model.getInstance().getUserId(), id, new Date(timestamp), componentSteps,
				name, description, Model.getInstance().TYPE_REFERENCE_ROUTE);
	}

	public ReferenceRoute(String routeName, int routeSteps, String description, String routeID) {
		this.name = routeName;
		this.componentSteps = routeSteps;
		this.description = description;
		this.countSelection = 0;
		this.countSelectionTmp = 0;
		this.id = routeID;
		timestamp = System.currentTimeMillis();

		Database.getInstance(Model.getInstance().getMainActivity()).insertGoalComponent(this.id, this.timestamp, this.componentSteps, this.name,
				this.description, Model.getInstance().TYPE_REFERENCE_ROUTE, this.countSelection);
		
		DbLogger.logGoalComponent(Model.getInstance().getUserId(), id, new Date(timestamp), componentSteps, name,
				description, Model.getInstance().TYPE_REFERENCE_ROUTE);
	}

	public ReferenceRoute(String id, String name, int steps, String description, long timestamp, int selectionCount) {
		this.id = id;
		this.name = name;
		this.componentSteps = steps;
		this.description = description;
		// Both counts start at the stored value, so a freshly loaded route shows no pending
		// change.
		this.countSelectionTmp = selectionCount;
		this.countSelection = selectionCount;
		this.timestamp = timestamp;
	}

	public String getName() {
		return name;
	}

	public void setName(String routeName) {
		this.name = routeName;
	}

	public int getGoalCompSteps() {
		return this.componentSteps;
	}

	public void setGoalCompSteps(int routeSteps) {
		this.componentSteps = routeSteps;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public int getCountSelectionTmp() {
		return countSelectionTmp;
	}

	public void setCountSelectionTmp(int countSelectionTmp) {
		this.countSelectionTmp = countSelectionTmp;
	}

	public int getCountSelection() {
		return countSelection;
	}

	public void setCountSelection(int countSelection) {
		this.countSelection = countSelection;
	}

	public void setTimestamp(long timestamp) {
		
		// Zero is treated as no stored time, and the current time is used in its place.
		if (timestamp == 0) {
			this.timestamp=System.currentTimeMillis();
		}
		else {
			this.timestamp=timestamp;
		}
		
	}

	public long getTimestamp() {
		return timestamp;
	}
}
