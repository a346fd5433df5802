package scm.presentation.common.datefield;

import java.text.ParseException;
import java.util.Calendar;

/**
 * Turns date text into a Calendar and back; each date field has one.
 */
public interface DateFormatter {

    Calendar parse(String sDate) throws ParseException;

    String format(Calendar calendar);
}
