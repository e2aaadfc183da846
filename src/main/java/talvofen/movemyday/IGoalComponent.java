/*
 * Contract shared by GoalRecommendation and GoalComponentWithoutStorage: accessors for id, name,
 * step value, description, two selection counters and a millisecond timestamp. Goal reads the id
 * and the selection count.
 */
package talvofen.movemyday;

public interface IGoalComponent {
    void setID(String id);

    String getID();

    void setName(String name);

    String getName();

    void setGoalCompSteps(int goalCompSteps);

    int getGoalCompSteps();

    void setDescription(String description);

    String getDescription();

    void setCountSelectionTmp(int countSelectionTmp);

    int getCountSelectionTmp();

    void setCountSelection(int countSelection);

    int getCountSelection();

    void setTimestamp(long timestamp);

    long getTimestamp();
}
