/*
 * Robolectric shadow that replaces Util.getToday with the static today, which tests set through
 * setToday.
 */
package talvofen.movemyday;

import java.util.Calendar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Lets a test choose the day that the app takes as today. */
@Implements(Util.class)
public class ShadowUtil {

    static long today;

    static void setToday(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time of day, so today becomes local midnight of the given date;
        // month is zero-based.
        calendar.clear();
        calendar.set(year, month, day);
        today = calendar.getTimeInMillis();
    }

    @Implementation
    protected static long getToday() {
        return today;
    }
}
