package scm.presentation.common;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * A calendar panel which implements the <code>java.awt.Panel</code> class.
 * Basic usage of a <code>CalendarPanel</code>:
 * <pre>CalendarPanel panel = new CalendarPanel();
 * panel.addActionListener(someActionListener);
 * </pre>
 * 
 * <P>
 * 
 * This class allows a user to select a day from a monthly calendar, and year. 
 * Listening objects will be notified when a day has changed for this object
 * via the java.awt.event.ActionListener interface.
 *
 * @see java.awt.event.ActionListener
 */
public class CalendarPanel extends Panel implements ActionListener {

	/**
	 * Holds the month and year being shown. The selected day is kept separately in selectedDay, so
	 * it survives a move through a month that is too short for it.
	 */
	private Calendar calendar;
	private Label monthLabel, yearLabel;
	private Panel daysPanel;
	private Vector listeners;
	private Button selectedButton;
	private int selectedDay;
	/**
	 * Columns start on Sunday: column index = DAY_OF_WEEK - 1. The locale's first day of the week
	 * is not used.
	 */
	private static final String DAY_NAMES[] = { "S", "M", "T", "W", "T", "F",
			"S" };

	/**
	 * Constructs a <code>CalendarPanel</code> with the current day for
	 * selection.
	 */
	public CalendarPanel() {
		super(new BorderLayout());
		calendar = Calendar.getInstance();
		selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
		initLayout();
	}

	/**
	 * A constructor which will create a <code>CalendarPanel</code> with
	 * the provided <code>cal</code> to display.
	 * @param cal The <code>Calendar</code> to use for this 
	 * <code>CalendarPanel</code>.
	 */
	public CalendarPanel(Calendar cal) {
		super(new BorderLayout());
		// Cloned, so later changes to the caller's Calendar do not reach this panel.
		calendar = (cal != null) ? (Calendar) cal.clone() : Calendar
				.getInstance();
		selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
		initLayout();
	}

	/**
	 * Constructs a <code>CalendarPanel</code> with the provided date,
	 * selecting the day of that date.
	 * @param date The date to default for this <code>CalendarPanel</code>.
	 */
	public CalendarPanel(Date date) {
		super(new BorderLayout());
		// A null date leaves the panel on the current date.
		calendar = Calendar.getInstance();
		if (date != null)
			calendar.setTime(date);
		selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
		initLayout();
	}

	/**
	 * Returns the <code>Calendar</code> used in this <code>CalendarPanel
	 * </code>
	 * @return The <code>Calendar</code> used in this 
	 * <code>CalendarPanel</code>.
	 */
	public Calendar getCalendar() {
		// Returns the live instance, not a copy. Changes made through it are not shown until the
		// panel redraws.
		return calendar;
	}

	/**
	 * Sets the <code>Calendar</code> object to use for this 
	 * <code>CalendarPanel</code>. The selected day of month is left
	 * unchanged.
	 * @param calendar The new <code>Calendar</code> to use.
	 */
	public void setCalendar(Calendar calendar) {
		if (calendar != null) {
			// selectedDay is not reset here. It stays highlighted whenever it exists in the new
			// month.
			this.calendar = (Calendar) calendar.clone();
			refreshDays();
		}
	}

	/**
	 * Sets the date for this <code>CalendarPanel</code>.
	 * @param date The Date to use for this <code>CalendarPanel</code>.
	 */
	public void setDate(Date date) {
		if (date != null) {
			calendar.setTime(date);
			selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
			refreshDays();
		}
	}

	/**
	 * Returns the current year for this <code>Calendar</code>.
	 * @return The current year for this <code>Calendar</code>.
	 */
	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * Returns the day of month for this <code>Calendar</code>.
	 * @return The day of the month the user has selected.
	 */
	public int getDayOfMonth() {
		// Clamps and stores the selected day. Example: day 31 selected while February of a
		// non-leap year is shown returns 28, and 28 becomes the selection.
		int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (selectedDay > max)
			selectedDay = max;
		return selectedDay;
	}

	/**
	 * Retrieves the current month for this <code>Calendar</code>. This
	 * uses the JAVA integers for month (0-11). Refer to {@link 
	 * java.util.Calendar java.util.Calendar} for the numeric representations
	 * of the different months of the year.
	 * @return The month for this <code>Calendar</code> as an integer.
	 */
	public int getMonth() {
		return calendar.get(Calendar.MONTH);
	}

	/**
	 * Retrieves the date for this <code>CalendarPanel</code>.
	 * @return The date for this <code>CalendarPanel</code>.
	 */
	public Date getDate() {
		return calendar.getTime();
	}

	/**
	 * Retrieves the full name for the name of the month this 
	 * <code>CalendarPanel</code> is looking at.
	 * @return The month as a String for this 
	 * <code>CalendarPanel</code>.
	 */
	public String getMonthName() {
		// Calendar.MONTH is 0-based. Value 12 is Calendar.UNDECIMBER, used by some non-Gregorian
		// calendars.
		switch (calendar.get(Calendar.MONTH)) {
		case 0:
			return "January";
		case 1:
			return "February";
		case 2:
			return "March";
		case 3:
			return "April";
		case 4:
			return "May";
		case 5:
			return "June";
		case 6:
			return "July";
		case 7:
			return "August";
		case 8:
			return "September";
		case 9:
			return "October";
		case 10:
			return "November";
		case 11:
			return "December";
		case 12:
			return "Undecimber";
		default:
			return "Unknown";
		}
	}

	/**
	 * This returns the current <code>Calendar</code> in a
	 * <code>String</code> format.
	 * Note that the <code>String</code> returned is dependent upon
	 * the implementation of the <code>Calendar</code> class used for
	 * this <code>CalendarPanel</code>. Refer to the {@link 
	 * java.util.Calendar java.util.Calendar} or {@link 
	 * java.util.GregorianCalendar java.util.GregorianCalendar} documentation
	 * respectively.
	 * @return The current <code>Calendar</code> in a 
	 * <code>String</code> format.
	 */
	public String toString() {
		return calendar.toString();
	}

	/**
	 * This initializes the current day panel.
	 */
	private void initLayout() {
		// Must run before refreshDays, which writes to monthLabel and yearLabel.
		add(createNavigationPanel(), BorderLayout.NORTH);
		daysPanel = new Panel(new GridBagLayout());
		refreshDays();
		add(daysPanel, BorderLayout.CENTER);
	}

	/**
	 * This creates a navigation panel for the toolbar.
	 * @return An initialized <code>Panel</code> ready for insertion into
	 * the current <code>CalendarPanel</code>.
	 */
	private Panel createNavigationPanel() {
		monthLabel = new Label(getMonthName(), Label.CENTER);
		yearLabel = new Label(Integer.toString(calendar.get(Calendar.YEAR)),
				Label.CENTER);

		GridBagConstraints gbc = new GridBagConstraints();
		Panel rootPanel = new Panel(new GridBagLayout());

		Panel monthPanel = new Panel(new GridBagLayout());

		Button goToTodayButton = new Button("Today");
		goToTodayButton.setActionCommand("go to today");
		goToTodayButton.addActionListener(this);

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(0, 5, 5, 0);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		rootPanel.add(goToTodayButton, gbc);

		Button previousMonthButton = new Button("-");
		previousMonthButton.setActionCommand("decrease month");
		previousMonthButton.addActionListener(this);

		gbc.insets = new Insets(0, 2, 5, 0);
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.EAST;
		monthPanel.add(previousMonthButton, gbc);
		gbc.anchor = GridBagConstraints.CENTER;
		monthPanel.add(monthLabel, gbc);

		Button nextMonthButton = new Button("+");
		nextMonthButton.setActionCommand("increase month");
		nextMonthButton.addActionListener(this);
		gbc.anchor = GridBagConstraints.WEST;
		monthPanel.add(nextMonthButton, gbc);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1.0;

		rootPanel.add(monthPanel, gbc);

		Panel yearPanel = new Panel(new GridBagLayout());

		Button previousYearButton = new Button("-");
		previousYearButton.setActionCommand("decrease year");
		previousYearButton.addActionListener(this);

		gbc.anchor = GridBagConstraints.EAST;
		gbc.weightx = 0.0;
		yearPanel.add(previousYearButton, gbc);

		gbc.anchor = GridBagConstraints.CENTER;
		yearPanel.add(yearLabel, gbc);

		Button nextYearButton = new Button("+");
		nextYearButton.setActionCommand("increase year");
		nextYearButton.addActionListener(this);

		gbc.anchor = GridBagConstraints.WEST;
		yearPanel.add(nextYearButton, gbc);

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		rootPanel.add(yearPanel, gbc);
		return rootPanel;
	}

	/**
	 * This redraws the day names and all the days for the current month
	 * and updates the month and year labels.
	 */
	private void refreshDays() {
		monthLabel.setText(getMonthName());
		yearLabel.setText(Integer.toString(getYear()));

		GridBagConstraints gbc = new GridBagConstraints();
		// Every refresh rebuilds all the buttons, so selectedButton is reassigned below.
		daysPanel.removeAll();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;

		for (int i = 0; i < DAY_NAMES.length; i++) {
			daysPanel.add(new Label(DAY_NAMES[i], Label.CENTER), gbc);
			gbc.gridx++;
		}

		gbc.gridx = 0;
		gbc.gridy++;

		Calendar currentCal = Calendar.getInstance();
		// Cloned from "now" so the time-of-day fields match currentCal. That lets equals() pick
		// out today's button.
		Calendar iteratorCal = (Calendar) currentCal.clone();

		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Falls back to the calendar's own day when selectedDay is past the end of this month.
		int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		// the day to highlight: the selected day if it exists in this month
		if (selectedDay <= max)
			day = selectedDay;

		iteratorCal.set(year, month, 1);
		// Leading blank cells. Example: a month starting on Wednesday (DAY_OF_WEEK 4) starts in
		// column 3.
		gbc.gridx = iteratorCal.get(Calendar.DAY_OF_WEEK) - 1;

		// Stops once adding a day rolls the iterator into the next month.
		while (iteratorCal.get(Calendar.MONTH) == month) {
			// Wraps to a new row after Saturday (column 6). Row 0 holds the day names.
			if (gbc.gridx > 6) {
				gbc.gridy++;
				gbc.gridx = 0;
			}

			int dayOfMonth = iteratorCal.get(Calendar.DAY_OF_MONTH);
			// The label also serves as the button's action command. actionPerformed parses that
			// command as the day number.
			Button temp = new Button(Integer.toString(dayOfMonth));
			temp.addActionListener(this);

			if (iteratorCal.equals(currentCal))
				temp.setForeground(Color.red);
			if (dayOfMonth == day) {
				selectedButton = temp;
				selectedButton.setBackground(Color.yellow);
			}

			daysPanel.add(temp, gbc);
			gbc.gridx++;
			iteratorCal.add(Calendar.DAY_OF_MONTH, 1);

		}
		validate();
	}

	/**
	 * Implementation of the <code>ActionListener</code> interface. Handles the
	 * navigation and day buttons of this <code>CalendarPanel</code> and then
	 * notifies the registered listeners.
	 */
	public void actionPerformed(ActionEvent event) {

		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);

		Calendar tempCal = new GregorianCalendar();
		// Month and year arithmetic starts from day 1, so getActualMaximum in applyMonthChange
		// reflects the target month.
		tempCal.set(year, month, 1);

		String currentK = event.getActionCommand();
		if (currentK.equals("increase month")) {
			tempCal.add(Calendar.MONTH, 1);
			applyMonthChange(tempCal);
			refreshDays();
		} else if (currentK.equals("decrease month")) {
			tempCal.add(Calendar.MONTH, -1);
			applyMonthChange(tempCal);
			refreshDays();
		} else if (currentK.equals("increase year")) {
			tempCal.add(Calendar.YEAR, 1);
			applyMonthChange(tempCal);
			refreshDays();
		} else if (currentK.equals("decrease year")) {
			tempCal.add(Calendar.YEAR, -1);
			applyMonthChange(tempCal);
			refreshDays();
		} else if (currentK.equals("go to today")) {
			// Replaces any Calendar given through a constructor or setCalendar with a fresh
			// GregorianCalendar.
			calendar = new GregorianCalendar();
			selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
			refreshDays();
		} else {
			// Any command not matched above is taken as a day number. A non-numeric command throws
			// NumberFormatException.
			selectedDay = Integer.valueOf(event.getActionCommand()).intValue();
			calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
			if (selectedButton == null) {
				selectedButton = (Button) event.getSource();
				selectedButton.setBackground(Color.yellow);
			} else {
				Button temp = (Button) event.getSource();
				// The old button takes the new button's current background before the new one is
				// highlighted.
				selectedButton.setBackground(temp.getBackground());
				selectedButton = temp;
				selectedButton.setBackground(Color.yellow);
			}
		}
		// Listeners hear navigation clicks as well as day clicks. The event source is the inner
		// Button, not this panel.
		fireActionPerformed(event);
	}

	/**
	 * This applies the month and year of <code>newCal</code> to this
	 * <code>CalendarPanel</code>, clamping the day to the length of the
	 * new month.
	 */
	private void applyMonthChange(Calendar newCal) {
		int currentDay = selectedDay;
		int month = newCal.get(Calendar.MONTH);
		int year = newCal.get(Calendar.YEAR);
		int maxDays = newCal.getActualMaximum(Calendar.DAY_OF_MONTH);

		// Example: on Jan 31, "+" month gives maxDays 28 (non-leap year), so the calendar moves to
		// Feb 28.
		if (selectedDay > maxDays || currentDay > maxDays)
			currentDay = maxDays;
		calendar.set(year, month, currentDay);
	}

	/**
	 * Allows another <code>ActionListener</code> to be notified when a day is
	 * selected for this <code>CalendarPanel</code>.
	 * @param listener The <code>ActionListener</code> to register.
	 */
	public void addActionListener(ActionListener listener) {
		// Null is ignored and the list is created lazily. Duplicates are allowed, and each copy is
		// notified.
		if (listener != null) {
			if (listeners == null)
				listeners = new Vector();
			listeners.addElement(listener);
		}
	}

	/**
	 * Removes the action listener specified from the listeners list.  If the
	 * <code>listener</code> specified does not exist, no action is taken.
	 * @param listener The <code>ActionListener</code> to remove.
	 */
	public void removeActionListener(ActionListener listener) {
		if (listeners != null && listener != null) {
			// removeElement drops only the first matching entry.
			listeners.removeElement(listener);
		}
	}

	/**
	 * This fires an <code>ActionEvent</code> to all the listeners registered
	 * with this <code>CalendarPanel</code>.
	 * @param event The <code>ActionEvent</code> to distribute.
	 */
	private void fireActionPerformed(ActionEvent event) {
		if (listeners != null && !listeners.isEmpty()) {
			Enumeration enumerate = listeners.elements();
			ActionListener listener;
			while (enumerate.hasMoreElements()) {
				listener = (ActionListener) enumerate.nextElement();
				listener.actionPerformed(event);
			}
		}
	}
}
