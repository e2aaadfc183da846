/*
 * Tests RecommendationCalculation.calculate, the weekly recommendation built from the steps stored
 * for the last two days and the year of birth. Adults get the mean of average and best day times
 * 7, a best day far above the average gives the average plus 2000 per day, and lower and upper
 * limits differ for adults and minors. Without stored days the default is 50000.
 */
package talvofen.movemyday;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class RecommendationCalculationTest extends AppTestBase {

    /**
     * Stores the user and the step counts of yesterday and the day before, the two days calculate
     * reads.
     */
    private int recommend(int yearOfBirth, int yesterday, int dayBefore) {
        Database db = Database.getInstance(app);
        db.setUserData("user-1", -1, -1, yearOfBirth, 1000L, 4, 2);
        long today = Util.getToday();
        db.getWritableDatabase().execSQL("INSERT INTO steps (date, steps) VALUES (?, ?), (?, ?)",
                new Object[] {Util.getYesterday(today), yesterday, Util.getYesterday(Util.getYesterday(today)), dayBefore});
        return RecommendationCalculation.getInstance().calculate();
    }

    private static int yearsAgo(int years) {
        return Calendar.getInstance().get(Calendar.YEAR) - years;
    }

    @Test
    public void withoutStoredDaysTheDefaultIsRecommendedToAnyone() {
        Database.getInstance(app).setUserData("user-1", -1, -1, yearsAgo(10), 1000L, 4, 2);
        assertEquals(50000, RecommendationCalculation.getInstance().calculate());
    }

    @Test
    public void adultsGetTheMeanOfAverageAndBestDay() {
        // Average 5000 and best 8000 give 6500 × 7 = 45500.
        assertEquals((5000 + 8000) / 2 * 7, recommend(yearsAgo(40), 8000, 2000));
    }

    @Test
    public void anOutlyingBestDayCountsAsTheAveragePlus2000() {
        // Average 7000 with best 12000 yields 7000 + 2000 = 9000 per day, so 63000.
        assertEquals((7000 + 2000) * 7, recommend(yearsAgo(40), 12000, 2000));
    }

    @Test
    public void aSteadyAverageIsRecommendedAsItIs() {
        // A year of birth of -1 still passes; equal days give 6000 × 7 = 42000.
        assertEquals(6000 * 7, recommend(-1, 6000, 6000));
    }

    @Test
    public void adultsGetAtLeast21000() {
        // 1000 × 7 = 7000 is raised to the adult minimum of 21000.
        assertEquals(21000, recommend(yearsAgo(40), 1000, 1000));
    }

    @Test
    public void adultsAreCappedAt140000() {
        assertEquals(140000, recommend(yearsAgo(40), 30000, 30000));
    }

    @Test
    public void minorsGetAtLeast63000() {
        // Minors get 1000 × 7 = 7000 raised to 63000.
        assertEquals(63000, recommend(yearsAgo(10), 1000, 1000));
    }

    @Test
    public void minorsAreCappedAt300000() {
        assertEquals(300000, recommend(yearsAgo(10), 50000, 50000));
    }
}
