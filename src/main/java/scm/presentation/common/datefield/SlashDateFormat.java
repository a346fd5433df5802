/*
 * Parses and formats numeric month/day/year dates separated by slashes. parse takes the first
 * three slash-separated tokens as month, day and year, and parseField turns any non-number into a
 * ParseException. It widens a two-digit year to the current century, checks the month and day
 * ranges, and builds a cleared Calendar. format writes the Calendar back as month/day/year without
 * leading zeros.
 */
package scm.presentation.common.datefield;

import java.text.ParseException;
import java.util.Calendar;
import java.util.StringTokenizer;

import scm.presentation.common.dates.CalendarUtil;
import scm.presentation.common.dates.DateComponent;

public class SlashDateFormat implements DateFormatter, DateComponent {
    public SlashDateFormat() {
    }

    public Calendar parse(String sDate) throws ParseException {
        //split the date string on slashes
        StringTokenizer st = new StringTokenizer(sDate, "/");

        //create three strings for month, day and year
        String sMonth, sDay, sYear;
        int month = -1, day = -1, year = -1;

        // StringTokenizer skips empty tokens, so "1//2020" has only two and is rejected, while
        // tokens after the third are ignored: "1/2/2020/9" parses as 1/2/2020.
        if (st.countTokens() < 3) {
            throw new ParseException("Insufficient fields, need at least 3 fields.", 0);
        }

        sMonth = st.nextToken();
        sDay = st.nextToken();
        sYear = st.nextToken();

        year = parseField(sYear);

        if (year < 0) {
            throw new ParseException("Year field can't be negative.", 0);
        } else if (year < 100) {
            year += (Calendar.getInstance().get(Calendar.YEAR) / 100) * 100;
        }

        //get the month value and substract one as JANUARY has value 0
        month = parseField(sMonth) - 1;

        if (month < 0 || month > 11) {
            throw new ParseException("Month field should be between 1 and 12.", 0);
        }

        day = parseField(sDay);

        // The upper limit comes from CalendarUtil.getDaysInMonth for the resolved year and month,
        // which is why those are parsed before the day.
        if (day < 1 || day > CalendarUtil.getDaysInMonth(year, month)) {
            throw new ParseException("Date field should be between 1 and " + CalendarUtil.getDaysInMonth(year, month) + ".", 0);
        }

        //create a calendar object
        Calendar calendar = Calendar.getInstance();

        //set the month, day and year to the calendar
        calendar.clear();
        // The preceding clear() removes the current time that getInstance filled in, so only year,
        // month and day are set.
        calendar.set(year, month, day);

        return calendar;
    }

    private static int parseField(String sField) throws ParseException {
        try {
            // Integer.parseInt accepts a leading sign, so "-5" gets here and is rejected by the
            // range checks, while " 5" with a space fails.
            return Integer.parseInt(sField);
        } catch (NumberFormatException e) {
            throw new ParseException("Field is not a valid number: " + sField, 0);
        }
    }

    public String format(Calendar calendar) {
        String sDate;

        //set the date in the format "month/day/year"
        sDate = calendar.get(Calendar.MONTH) + 1 + "";
        sDate = sDate + "/";
        sDate = sDate + calendar.get(Calendar.DATE);
        sDate = sDate + "/";
        sDate = sDate + calendar.get(Calendar.YEAR);

        return sDate;
    }
}
