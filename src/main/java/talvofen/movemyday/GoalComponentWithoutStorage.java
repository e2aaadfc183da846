/*
 * Implements IGoalComponent purely in memory, holding a name, a step value, a description, an id,
 * a millisecond timestamp and two selection counters. Its accessors only store and return values;
 * unlike GoalRecommendation, creating one writes nothing to Database or DbLogger.
 */
package talvofen.movemyday;

public class GoalComponentWithoutStorage implements IGoalComponent {
    private String name;
    private int componentSteps;
    private String id;
    private long timestamp;
    private String description;
    private int countSelectionTmp;
    /**
     * This is the counter Goal's first constructor reads to repeat the id in its logged list.
     */
    private int countSelection;


    /**
     * The caller supplies the id; the timestamp is set to now and both counters start at zero.
     */
    public GoalComponentWithoutStorage(String name, int componentSteps, String description, String id) {
        this.name = name;
        this.componentSteps = componentSteps;
        this.id = id;
		this.timestamp = System.currentTimeMillis();
        this.description = description;
        this.countSelectionTmp = 0;
        this.countSelection = 0;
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

    public void setGoalCompSteps(int goalCompSteps) {
        this.componentSteps = goalCompSteps;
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

    public void setCountSelectionTmp(int countSelectionTmp) {
        this.countSelectionTmp = countSelectionTmp;
    }

    public int getCountSelectionTmp() {
        return this.countSelectionTmp;
    }

    public void setCountSelection(int countSelection) {
        this.countSelection = countSelection;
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
