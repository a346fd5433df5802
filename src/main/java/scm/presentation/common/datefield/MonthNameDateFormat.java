package scm.presentation.common.datefield;

import java.text.ParseException;
import java.util.Calendar;
import java.util.StringTokenizer;

import scm.presentation.common.dates.CalendarUtil;
import scm.presentation.common.dates.DateComponent;

/**
 * Parses "month day, year" or "day month year" with a month name, and always formats as "month
 * day, year".
 */
public class MonthNameDateFormat implements DateFormatter, DateComponent {

    public MonthNameDateFormat() {
    }

    public Calendar parse(String sDate) throws ParseException {
        //replace the commas with space and make a string tokenizer out of it
        StringTokenizer st = new StringTokenizer(sDate.replace(',', ' '), " ");

        //create three strings for month, day and year
        String sMonth, sDay, sYear;
        int month = -1, day = -1, year = -1;

        // Commas count as spaces, so "Mar 4, 30" gives three tokens. Any tokens after the third
        // are ignored.
        if (st.countTokens() < 3) {
            throw new ParseException("Insufficient fields, need at least 3 fields.", 0);
        }

        sMonth = st.nextToken();
        sDay = st.nextToken();
        sYear = st.nextToken();

        //accept the day before the month name as well
        if(Character.isDigit(sMonth.charAt(0))) {
            // Tokens are never empty, so charAt(0) always exists; "4 Mar 30" swaps to month "Mar"
            // and day "4".
            String temp = sMonth;
            sMonth = sDay;
            sDay = temp;
        }

        year = Integer.parseInt(sYear);

        if (year < 0) {
            throw new ParseException("Year field can't be negative.", 0);
        } else if (year < 100) {
            // Two-digit years get the start of the current century added.
            year += (Calendar.getInstance().get(Calendar.YEAR) / 100) * 100;
        }

        // A minimum of three characters keeps short prefixes from matching the wrong month.
        if (sMonth.length() < 3) {
            throw new ParseException("Month field should be of atleast 3 characters.", 0);
        }

        sMonth = sMonth.toUpperCase();

        int i = 0;

        while (i < MONTH_NAMES.length) {
            // The first entry whose upper-cased name starts with the input wins. Its index is used
            // as the Calendar month, so MONTH_NAMES must follow calendar order.
            if (MONTH_NAMES[i].toUpperCase().startsWith(sMonth)) {
                break;
            }

            i++;
        }

        if (i >= MONTH_NAMES.length) {
            throw new ParseException("Month field doesn't start with 'Jan' - 'Dec'.", 0);
        } else {
            month = i;
        }

        day = Integer.parseInt(sDay);

        // The day limit depends on both year and month, e.g. February in leap years.
        if (day < 1 || day > CalendarUtil.getDaysInMonth(year, month)) {
            throw new ParseException("Date field should be between 1 and " + CalendarUtil.getDaysInMonth(year, month) + ".", 0);
        }

        //create a calendar object
        Calendar calendar = Calendar.getInstance();

        //set the month, day and year to the calendar
        calendar.clear();

        // The clear() above zeroes the time fields, so equal dates give equal calendars.
        calendar.set(year, month, day);

        return calendar;
    }

    public String format(Calendar calendar) {
        String sDate;

        //set the date in the format "month day, year"
        sDate = MONTH_NAMES[calendar.get(Calendar.MONTH)];
        sDate = sDate + " ";
        sDate = sDate + calendar.get(Calendar.DATE);
        sDate = sDate + ",";
        sDate = sDate + " ";
        sDate = sDate + calendar.get(Calendar.YEAR);

        return sDate;
    }
}
