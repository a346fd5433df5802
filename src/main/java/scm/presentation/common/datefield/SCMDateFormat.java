package scm.presentation.common.datefield;

import java.text.ParseException;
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
