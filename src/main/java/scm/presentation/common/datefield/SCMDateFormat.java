package scm.presentation.common.datefield;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import scm.presentation.common.dates.DateComponent;
import scm.utilities.SCMDateTime;

/**
 * Parsing and final formatting are both delegated to SCMDateTime.
 */
public class SCMDateFormat implements DateFormatter, DateComponent {

    public SCMDateFormat() {
    }

    public Calendar parse(String sDate) throws ParseException {
        // SCMDateTime reads the date before any +/- adjustment leniently and from its start, so
        // "2023/02/30" would give 2023/03/02 and "3/4/20x3" 0003/04/20: that date must be a real
        // year/month/day and all of its text.
        String date = sDate.split("[+-]", 2)[0].trim();
        SimpleDateFormat strict = new SimpleDateFormat("yyyy/MM/dd");
        strict.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        if (date.length() > 0 && (strict.parse(date, position) == null || position.getIndex() < date.length())) {
            throw new ParseException("Not a date: " + sDate, position.getIndex());
        }
        return SCMDateTime.parseCalendarDate(sDate);
    }

    public String format(Calendar calendar) {
        String sDate;

        // A null calendar gives null rather than text.
        if (calendar == null) {
            return null;
        }

        //build the date in the format "year/month/day"
        sDate = "" + calendar.get(Calendar.YEAR);
        sDate = sDate + "/";
        sDate = sDate + "" + (calendar.get(Calendar.MONTH) + 1);
        sDate = sDate + "/";
        sDate = sDate + calendar.get(Calendar.DATE);

        try {
            // Any failure here returns the plain year/month/day string built above.
            sDate = SCMDateTime.parseDateToString(sDate);
        }
        catch(Exception e) {
            //keep the unconverted date string
        }
        return sDate;
    }
}
