package scm.presentation.common.dates;

/**
 * Implemented by the date fields and date formats; holds the month names they read and write.
 */
public interface DateComponent {

    /** Month names in Calendar.MONTH order (January is 0). */
    String[] MONTH_NAMES = {"January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December"};
}
