package scm.presentation.common.datefield;

import java.text.ParseException;
import java.util.Calendar;

import scm.presentation.common.dates.DateComponent;

/**
 * Accepts what SlashDateFormat, MonthNameDateFormat or SCMDateFormat accept, tried in that order,
 * and formats as SCMDateFormat does (year/month/day).
 */
public class CompositeDateFormat implements DateFormatter, DateComponent {

    private final DateFormatter[] formats = {new SlashDateFormat(), new MonthNameDateFormat(), new SCMDateFormat()};

    public Calendar parse(String sDate) throws ParseException {
        for (DateFormatter format : formats) {
            try {
                return format.parse(sDate);
            } catch (ParseException e) {
                // not this format's text: try the next format
            } catch (RuntimeException e) {
                // a number that is no number, or a missing field: try the next format
            }
        }
        throw new ParseException("Not a date: " + sDate, 0);
    }

    public String format(Calendar calendar) {
        return formats[2].format(calendar);
    }
}
