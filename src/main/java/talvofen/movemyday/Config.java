/*
 * Seeds the shared Model singleton with a fixed set of reference routes. Callers use loadConfig,
 * which adds every built-in route through createRefRoutes only when the Model's goal component
 * list is null or holds fewer than three entries.
 */
package talvofen.movemyday;

public class Config {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static  Config instance = new Config();

    public static Config getInstance() {
        return instance;
    }

    /**
     * The check looks only at the list size, not at which routes exist. A list with two entries
     * still gets all routes appended, while three or more entries of any kind skip seeding.
     */
    public void loadConfig() {

        // if current GoalComponent list not already filled with ref routes

        if( Model.getInstance().getGoalComponents() == null || Model.getInstance().getGoalComponents().size() < 3 )
            createRefRoutes();

    }

    /**
     * Adds twelve routes in a fixed order. Each has a display name, a numeric value, a German
     * description and an identifier string, grouped as landmarks, beach and island, straight-line
     * city distances and race lengths.
     */
    private void createRefRoutes()
    {


        Model.getInstance().addGoalComponent(new ReferenceRoute("Champs-Élysées", 3031, "Länge der Avenue des Champs-Élysées: 1,911km", "2391bb9a-aef6-49b0-9e56-07de8fdfbb9e"));
        Model.getInstance().addGoalComponent(new ReferenceRoute("Brenner", 55556, "Länge der Brennerautobahn: 35km", "f097d24d-9d16-49a4-b7ec-67966690c9cc"));
        Model.getInstance().addGoalComponent(new ReferenceRoute("Elbtunnel", 5278, "Länge des neuen Elbtunnels: 3,325km", "49c83e98-3ef6-406d-b821-0d0e76723063"));
        Model.getInstance().addGoalComponent(new ReferenceRoute("Hockenheimring", 7260, "Länge des Hockenheimrings: 4,574km", "19c83e98-3ef6-406d-b821-0d0e76723063"));
        Model.getInstance().addGoalComponent(new ReferenceRoute("Rennstrecke Bahrain", 9998, "Länge der Formel1-Strecke: 6,299km", "b9c83e98-3ef6-406d-b821-0d0e76723063"));

        Model.getInstance().addGoalComponent(new ReferenceRoute("Playa de Palma", 9524, "Länge des Strandes: ca. 6km", "09db3851-868a-4a1a-a74a-70246c2906be"));
        Model.getInstance().addGoalComponent(new ReferenceRoute("Sylt", 60317, "Länge der Insel Sylt: 38km", "f9db3851-868a-4a1a-a74a-70246c2906be"));

        Model.getInstance().addGoalComponent(new ReferenceRoute("Wiesbaden - Frankfurt", 49206, "Luftlinie von Wiesbaden nach Frankfurt a. M.: 31km", "85abb9eb-bb0f-488d-9880-cc716e6bdec9"));
        Model.getInstance().addGoalComponent(new ReferenceRoute("Duisburg - Dortmund", 77778, "Luftlinie von Duisburg nach Dortmund: 49km", "65d58b75-a09a-479c-adfe-23c6638e9601"));
        Model.getInstance().addGoalComponent(new ReferenceRoute("Köln - Bonn", 38095, "Luftlinie von Köln nach Bonn: 24km", "d90b1ee6-b94a-4102-853d-b90fe4ec4828"));

        Model.getInstance().addGoalComponent(new ReferenceRoute("Halbmarathon", 33488, "Streckenlänge eines Halbmarathons: 21,0975km", "fc773b25-1f93-4bf0-a1ac-53de7b495bbd"));
        Model.getInstance().addGoalComponent(new ReferenceRoute("Marathon", 66976, "Streckenlänge eines Marathons: 42,195km", "391de472-8472-4817-9095-569c58a27658"));

    }




}
