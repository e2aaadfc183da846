package talvofen.movemyday;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This <code>Util</code> class provides some methods, which are used to transform time stamps
 */
public abstract class Util {

	/**
	 * Midnight at the start of the current day, in the default time zone.
	 */
	public static long getToday() {
		Calendar calender = Calendar.getInstance();
		calender.setTimeInMillis(System.currentTimeMillis());
		
		calender.set(Calendar.HOUR_OF_DAY,0);
		calender.set(Calendar.MINUTE,0);
		calender.set(Calendar.SECOND,0);
		calender.set(Calendar.MILLISECOND,0);
		
		return calender.getTimeInMillis();
	}
	
	public static long getYesterday(long date){
		Calendar calender = Calendar.getInstance();
		calender.setTimeInMillis(date);
		
		// Adding to DAY_OF_YEAR rolls over month and year boundaries and keeps the time of day.
		calender.add(Calendar.DAY_OF_YEAR, -1);
				
		return calender.getTimeInMillis();
	}
	
	public static long getEndOfDay(long date){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(date));
		// The last millisecond of the given date's day, 23:59:59.999 local time.
		calendar.set(Calendar.HOUR_OF_DAY,23);
		calendar.set(Calendar.MINUTE,59);
		calendar.set(Calendar.SECOND,59);
		calendar.set(Calendar.MILLISECOND,999);
		
		return calendar.getTimeInMillis();
	}
	/** 
	* Gets the week of the year for the date which the given time 
	* stamp represents 
	*/ 
	public static int getWeek(long date){
		Calendar calender = Calendar.getInstance();
		calender.setTimeInMillis(date);
		
		// Week numbering follows the default locale's rules for the first day of the week and
		// minimal days.
		int week = calender.get(Calendar.WEEK_OF_YEAR);
		
		return week;
	}
	
	/**
	 * Gets the the day of the week for the date which the given time stamp represents
	 * (monday = 1, sunday = 7)
	 * @param date
	 */
	public static int getDayOfWeek(long date){
		Calendar calender = Calendar.getInstance();
		calender.setTime(new Date(date));
		// Calendar counts Sunday as 1 through Saturday as 7. Subtracting 1 gives Monday 1 through
		// Saturday 6 and Sunday 0, which becomes 7.
		int dayOfWeek = calender.get(Calendar.DAY_OF_WEEK)-1;
		if (dayOfWeek == 0){
			dayOfWeek = 7;
		}
		return dayOfWeek;
	}
	
	/**
	 * Gets the first date of the week of given date.
	 * @param date
	 */
	public static long getFirstDayOfWeek(long date){
		Calendar calender = Calendar.getInstance();
		calender.setTimeInMillis(date);
		// Steps back to Monday and keeps the time of day, e.g. a Thursday (4) moves back 3 days.
		int value = -(getDayOfWeek(date)-1);
		
		calender.add(Calendar.DAY_OF_YEAR, value);
				
		return calender.getTimeInMillis();
	}
	
	/** 
	 * NumberFormat for the default locale
	 */
	public static final NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());

	/**
	 * Formats the given number with German thousands separators
	 */
	public static String formatInt(int number){
		Locale loc = Locale.GERMANY;
		NumberFormat nf = NumberFormat.getNumberInstance(loc);
		
		// German grouping uses dots, e.g. 12345 becomes "12.345". Each result is also printed to
		// standard output.
		String output = nf.format(number);
		System.out.println(output+" "+loc.toString());
		
		return output;
	}
}
