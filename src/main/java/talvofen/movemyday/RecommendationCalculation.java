package talvofen.movemyday;

import android.content.Context;

import java.util.Calendar;
import java.util.logging.Logger;

public class RecommendationCalculation {

    private static RecommendationCalculation instance = new RecommendationCalculation();
    /**
     * Captured from Model when the singleton is created, so it is null if the main activity was
     * not yet set; setContext() replaces it.
     */
    Context context = Model.getInstance().getMainActivity();
    public Logger logger = Logger.getLogger(this.getClass().getName());

    private RecommendationCalculation() {
    }

    public static RecommendationCalculation getInstance() {
        return instance;
    }

    /**
     * Returns a weekly step recommendation, always a daily figure times 7. Example: avg 5000 and
     * max 8000 fall in neither outlier branch, giving (5000 + 8000) / 2 * 7 = 45500, inside the
     * adult range 21000 to 140000.
     */
    public int calculate() {
        Database db = Database.getInstance(context);
        Calendar calendar = Calendar.getInstance();
        int yearAct = calendar.get(Calendar.YEAR);
        int recommendation;

        // wenn Daten für mehr/gleich zwei Tage vorhanden
        int maxStepsPerDay = 0, avgStepsPerDay = 0, yearOfBirth = -1, recommendedSteps = 0;

        // With at most one day of data every value stays 0 and yearOfBirth stays -1. The
        // recommendation is then 0, and the adult default of 50000 applies.
        if (db.getDays() > 1) { // wenn mehr als Daten für einen Tag vorliegen (Vergleich erst damit möglich)
            maxStepsPerDay = db.getMaxStepsPerDay();
            // Today is excluded from the total, so it is also excluded from the day count.
            avgStepsPerDay = db.getTotalStepsWithoutToday() / (db.getDays() - 1);
            yearOfBirth = db.getYearOfBirth();
        }

        // zurzeit 4000 - könnte zu wenig sein zw. Spitzenwert und Schnitt
        if (maxStepsPerDay > avgStepsPerDay + 4000) {  // wenn der Spitzenwert evtl. nicht repräsentativ ist, wird Schnitt / Tag +2000 * 7
            recommendation = (avgStepsPerDay + 2000) * 7;
        } else {
            // wenn der Spitzenwert < 1.2 * Schnitt, dann wird der Schnitt * 7 empfohlen
            if (maxStepsPerDay < 1.2 * avgStepsPerDay) {
                recommendation = avgStepsPerDay * 7;
            } else {  // sonst Mittel aus Schnitt und Spitzenwert * 7
                recommendation = ((avgStepsPerDay + maxStepsPerDay) / 2) * 7;
            }
        }

        // A birth year after the current year minus 18 counts as under 18.
        if (yearOfBirth > 0 && yearOfBirth > (yearAct - 18)) { // zu Personen unter 18 Jahren
            // Zero means no usable data, so a fixed default is used instead of the lower bound.
            if (recommendation == 0) {
                recommendedSteps = 100000;
            } else {
                if (recommendation < 63000) {
                    recommendedSteps = 63000;
                } else if (recommendation > 300000) {
                    recommendedSteps = 300000;
                } else {
                    recommendedSteps = recommendation;
                }
            }
        } else { // zu Erwachsenen bzw. unbekanntem Geburtsjahr
            if (recommendation == 0) {
                recommendedSteps = 50000;
            }
            else {
                if (recommendation < 21000) {
                    recommendedSteps = 21000;
                } else if (recommendation > 140000) {
                    recommendedSteps = 140000;
                } else {
                    recommendedSteps = recommendation;
                }
            }
        }

        return recommendedSteps;
    }

    /**
     * Dient dem Setzen des Context, um DB-Spezifische Informationen abzufragen
     * @param context Der aktuelle Context
     */
    public void setContext(Context context) {
        this.context = context;
    }

}
