/*
 * Holds the goal components the user picked and the moment the goal was set. The first constructor
 * creates a new goal: it assigns a random UUID, builds the list of component ids, tells Model to
 * refresh, stores the goal in Database, logs it through DbLogger, then refreshes the notification
 * of the active step listener. The second constructor rebuilds a stored goal under its existing id
 * and only tells Model to refresh, writing and logging nothing.
 */
package talvofen.movemyday;

import dbLogger.DbLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.logging.Logger;

public class Goal {
    private Date timestamp;
    private ArrayList<IGoalComponent> goalComponents = new ArrayList<IGoalComponent>();
    public Logger logger = Logger.getLogger(this.getClass().getName());
    private String id;

    public Goal(ArrayList<IGoalComponent> goalComponents, Date timestamp) {
        this.goalComponents = goalComponents;
        this.setTimestamp(timestamp);
        this.setId(UUID.randomUUID().toString());

        // Each component's id is added once per selection, so a component selected 3 times appears
        // three times in the logged list; counts of zero or less add nothing.
        ArrayList<String> ids = new ArrayList<String>();
        for (IGoalComponent c : goalComponents) {
            if (c.getCountSelection() > 0) {
                for (int i = 0; i < c.getCountSelection(); i++)
                    ids.add(c.getID());
            }
        }

        Model.getInstance().updateGoal();
        // Relies on setTimestamp having replaced a null timestamp, so getTime() always has a date
        // to read here.
        Database.getInstance(Model.getInstance().getMainActivity()).setGoalData(this.id, this.timestamp.getTime());
        DbLogger.logGoal(Model.getInstance().getUserId(), this.id, this.timestamp, ids);

        // Sensor type 1 expects the service to be a StepListener and type 2 a
        // StepListenerAccelerometer; any exception, such as a failed cast or a missing service, is
        // swallowed so the goal is still created.
        if (Model.getInstance().getSensorType() == 1) {
            try {
                StepListener stepListener = (StepListener) Model.getInstance().getStepListenerService();
                stepListener.updateNotification();
            } catch (Exception e) {
            }
        } else if (Model.getInstance().getSensorType() == 2) {
            try {
                StepListenerAccelerometer stepListenerAccelerometer = (StepListenerAccelerometer) Model.getInstance().getStepListenerService();
                stepListenerAccelerometer.updateNotification();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Restoring path: the given id is kept as is, and nothing is written to Database or DbLogger.
     */
    public Goal(ArrayList<IGoalComponent> goalComponents, Date timestamp, String id) {
        this.goalComponents = goalComponents;
        this.setTimestamp(timestamp);
        this.id = id;
        Model.getInstance().updateGoal();
    }

    public void setGoalComponents(ArrayList<IGoalComponent> goalComponents) {
        this.goalComponents = goalComponents;
    }

    public ArrayList<IGoalComponent> getGoalComponents() {
        return goalComponents;
    }

    /**
     * A null timestamp is replaced by the current time, so the field is never null after
     * construction.
     */
    public void setTimestamp(Date timestamp) {
        if (timestamp != null)
            this.timestamp = timestamp;
        else
            this.timestamp = new Date();
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
