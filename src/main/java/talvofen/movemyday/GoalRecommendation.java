/*
 * Implements IGoalComponent for recommended goal components, with two creation paths. The
 * three-argument constructor makes a new component: it generates a UUID, stamps the current time,
 * inserts a row into Database tagged TYPE_GOAL_RECOMMENDATION with a selection count of 0, and
 * logs it through DbLogger. The six-argument constructor rebuilds a component from stored values
 * and writes nothing. All other methods only store and return field values.
 */
package talvofen.movemyday;

import dbLogger.DbLogger;

import java.util.Date;
import java.util.UUID;

public class GoalRecommendation implements IGoalComponent {
    private String name;
    private int componentSteps;
    private String description;
    private int countSelectionTmp;
    private int countSelection;
    private String id;
    private long timestamp;


    public GoalRecommendation(String name, int componentSteps, String description) {
        this.name = name;
        this.componentSteps = componentSteps;
        this.description = description;
        this.countSelectionTmp = 0;
        this.countSelection = 0;
        this.id = UUID.randomUUID().toString();
        this.timestamp = System.currentTimeMillis();
        // The Database instance is obtained with Model's main activity as context, so Model must
        // already hold that activity before a new recommendation is constructed; the row is
        // inserted before the log entry is sent.
        Database.getInstance(Model.getInstance().getMainActivity()).insertGoalComponent(this.id, timestamp, componentSteps, name, description, Model.getInstance().TYPE_GOAL_RECOMMENDATION, this.countSelection);
        DbLogger.logGoalComponent(Model.getInstance().getUserId(), this.id, new Date(timestamp), componentSteps, name, description, Model.getInstance().TYPE_GOAL_RECOMMENDATION);
    }


    /**
     * Restoring path: both the temporary and the real selection counter start at the stored count,
     * and no database row or log entry is created.
     */
    public GoalRecommendation(String id, String name, int componentSteps, String description, long timestamp, int countSelection) {
        this.id = id;
        this.name = name;
        this.componentSteps = componentSteps;
        this.description = description;
        this.countSelectionTmp = countSelection;
        this.countSelection = countSelection;
        this.timestamp = timestamp;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getID() {
        return this.id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setGoalCompSteps(int steps) {
        this.componentSteps = steps;
    }

    public int getGoalCompSteps() {
        return this.componentSteps;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setCountSelectionTmp(int count) {
        this.countSelectionTmp = count;
    }

    public int getCountSelectionTmp() {
        return this.countSelectionTmp;
    }

    public void setCountSelection(int count) {
        this.countSelection = count;
    }

    public int getCountSelection() {
        return this.countSelection;
    }

    /**
     * A timestamp of 0 counts as unset and is replaced by the current time in milliseconds.
     */
    public void setTimestamp(long timestamp) {
        if (timestamp == 0)
            this.timestamp = System.currentTimeMillis();
        else
            this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return this.timestamp;
    }
}
