package scm.presentation.common.dates;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Calendar arithmetic shared by the date formats.
 */
public class CalendarUtil {

    /**
     * @param month zero-based, as Calendar.MONTH
     * @return the number of days of that month in that year, e.g. 29 for February 2024
     */
    public static int getDaysInMonth(int year, int month) {
        return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
