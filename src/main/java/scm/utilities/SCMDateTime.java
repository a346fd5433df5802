/*
 * Formats the current date and time through shared static SimpleDateFormat instances, each used
 * only while holding a lock on that instance. parseDate reads an absolute yyyy/MM/dd date,
 * optionally followed by signed offsets such as "+1M-2D", or offsets alone applied to the current
 * time. It cuts the text at each sign and passes every piece to applyAdjustment, which adds the
 * amount to one running calendar. parseDateToString and parseCalendarDate only wrap parseDate,
 * while graphDateToScmDate turns period strings into a start and end date.
 */
package scm.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

public class SCMDateTime
{
	/**
	 * These formatters keep mutable state while formatting, so any caller outside this class
	 * should lock the instance the same way the getters here do.
	 */
	public static SimpleDateFormat yyyyMMdd_HHmmss = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	public static SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy/MM/dd");
	public static SimpleDateFormat yyyyMMdd_noslash = new SimpleDateFormat("yyyyMMdd");
	public static SimpleDateFormat HHmmss = new SimpleDateFormat("HH:mm:ss");
	public static SimpleDateFormat HHmmssSSS = new SimpleDateFormat("HH:mm:ss.SSS");
	public static SimpleDateFormat wd_HHmmss = new SimpleDateFormat("EE HH:mm:ss");
	
	public static String getDateTime() {
		synchronized (yyyyMMdd_HHmmss) {
			return yyyyMMdd_HHmmss.format(new java.util.Date());
		}
	}
	
	public static String getWeekDayTime() {
		synchronized (wd_HHmmss) {
			return wd_HHmmss.format(new java.util.Date());
		}
	}
	
	public static String getDate() {
		synchronized (yyyyMMdd) {
			return yyyyMMdd.format(new java.util.Date());
		}
	}
	
	public static String getLogDate() {
		synchronized (yyyyMMdd_noslash) {
			return yyyyMMdd_noslash.format(new java.util.Date());
		}
	}
	
	public static String getTime() {
		synchronized (HHmmss) {
			return HHmmss.format(new java.util.Date());
		}
	}
	
	/**
	 * Milliseconds since the epoch, read from the current time.
	 */
	public static long getLongTime() {
		return new Date().getTime();
	}
	
	/**
	 * This method allows for the input of YYYY/MM/DD and variations such as:
     *   +1D  - 1 day in the future
     *   -1Y  - 1 year ago
     *   +10M - 10 months in the future
     * 
     * @param dateString - the date string
	 * @return A parsed date "YYYY/MM/DD" as a string
	 */
	public static String parseDateToString(String dateString) throws ParseException
	{
		Date date = parseDate(dateString);
		synchronized (yyyyMMdd) {
			return yyyyMMdd.format(date);
		}
	}
	
	/**
	 * Parses the date string and returns a calendar.
	 * 
	 * @param dateString - the date
	 * @return A calendar representing this date.
	 */
	public static Calendar parseCalendarDate(String dateString) throws ParseException
	{
		Calendar calendar = null;
		Date date = parseDate(dateString);
		calendar = new GregorianCalendar();
		calendar.setTime(date);
		return calendar;
	}

	/**
	 * This method allows for the input of YYYY/MM/DD and variations such as:
     *   +1D  - 1 day in the future
     *   -1Y  - 1 year ago
     *   +1M  - 1 month in the future
     * 
     * @param dateString - the date string
     * 
     * @return A date per string parsing.
	 */
	public static Date parseDate(String dateString) throws ParseException
	{
		String buffer;
		int location1 = -1;
		int location2 = -1;
		int location3 = -1;
		Calendar calendar;
		SimpleDateFormat formatter;
		Date date;

		// A new local formatter needs no lock; being lenient, "2024/13/01" rolls over to January
		// of the next year instead of failing.
		formatter = new SimpleDateFormat("yyyy/MM/dd");
		formatter.setLenient(true);
		calendar = new GregorianCalendar();
		buffer = dateString;

		// A leading sign means the whole string is offsets from now, e.g. "-1Y" is one year before
		// the current moment.
		if (buffer.startsWith("+") == true || buffer.startsWith("-") == true)
		{
			date = new Date();
		}
		else
		{
			location1 = buffer.indexOf('+');
			location2 = buffer.indexOf('-');

			// Text with no sign anywhere is a plain date and bypasses the adjustment loop.
			if (location1 == -1 && location2 == -1)
			{
				return formatter.parse(dateString);
			}

			// Figure out which comes first
			location3 = location1;
			if (location1 == -1)
			{
				location3 = location2;
			} else if (location2 != -1)
			{
				if (location1 < location2)
				{
					location3 = location1;
				} else
				{
					location3 = location2;
				}
			}


			// For "2024/01/31+1M" the first sign is at index 10, so "2024/01/31" is parsed and
			// buffer becomes "+1M".
			date = formatter.parse(buffer.substring(0, location3));
			buffer = buffer.substring(location3);
		}

		calendar.setTime(date);

		// Signs are searched from index 1 so the sign opening the current piece is skipped. For
		// "+1M-2D" the first pass applies "+1M" and leaves "-2D", which the next pass applies
		// before returning. From 2024/01/31 that gives 2024/02/29, then 2024/02/27.
		while (buffer != null && buffer.length() > 0)
		{
			location1 = buffer.indexOf('+', 1);
			location2 = buffer.indexOf('-', 1);

			if (location1 == -1 && location2 == -1)
			{
				calendar = applyAdjustment(calendar, buffer);
				return calendar.getTime();
			}

			// Figure out which comes first
			location3 = location1;
			if (location1 == -1)
			{
				location3 = location2;
			} else if (location2 != -1)
			{
				if (location1 < location2)
				{
					location3 = location1;
				} else
				{
					location3 = location2;
				}
			}

			calendar = applyAdjustment(calendar, buffer.substring(0, location3));
			buffer = buffer.substring(location3);

		}

		return calendar.getTime();
	}
	
	// Based on the last character in the string, the
	// calendar will be modified by the integer quantity
	// specified prior to the "D", "M" or "Y"
	private static Calendar applyAdjustment(Calendar calendar, String adjustment) throws ParseException
	{
		int delta = 0;
		// The last character is the unit and the characters before it are the signed amount.
		// "+10M" yields delta 10 from "10", and "-1Y" yields -1 from "-1".
		String charUnit = adjustment.substring(adjustment.length() - 1);
		try
		{
			if (adjustment.charAt(0) == '+')
			{
				delta = Integer.parseInt(adjustment.substring(1, adjustment.length() - 1));
			} else
			{
				delta = Integer.parseInt(adjustment.substring(0, adjustment.length() - 1));
			}
		} catch (NumberFormatException nfe)
		{
			// A piece with no digits, such as "+D", fails here and is reported at offset 0.
			throw new ParseException(nfe.getMessage(), 0);
		}

		// Units are case-sensitive, so "d" reaches the default branch.
		switch (charUnit.charAt(0))
		{
			case 'D':
				calendar.add(Calendar.DAY_OF_MONTH, delta);
				break;

			case 'M':
				calendar.add(Calendar.MONTH, delta);
				break;

			case 'Y':
				calendar.add(Calendar.YEAR, delta);
				break;

			default:
				throw new ParseException("Invalid adjustment character, should be D,M or Y", 0);
		}

		return calendar;
	}

	// Converts a graph period ("-d", "-w", "-m" or "-y" prefix) into
	// a start date and an end date in yyyy/M/d form
	public static Vector graphDateToScmDate(String gDate) {
		int year;
		int month;
		int day;
		int index;
		String scmStartDate="";
		String scmEndDate="";
		String buffer;
		
		// After "-d" the text is month/day/year, e.g. "-d3/15/2024" gives "2024/3/15" as both
		// start and end.
		if(gDate.startsWith("-d")) {
			String dayText;
			String yearText;
			
			gDate=gDate.substring(2); 
			buffer=gDate.substring(0, gDate.indexOf("/"));
			gDate=gDate.substring(buffer.length()+1); 
			index=gDate.indexOf("/");
			dayText=gDate.substring(0,index);
			yearText=gDate.substring(index+1);
			scmStartDate=yearText+"/"+buffer+"/"+dayText;
			scmEndDate=scmStartDate;
		}
		else if(gDate.startsWith("-w")) {
			int day2;
			int month2;
			
			// After the first six characters, the text is read as a week number, " -", then
			// month/year.
			gDate=gDate.substring(6).trim();
			buffer=gDate.substring(0,gDate.indexOf(" -"));
			day=Integer.parseInt(buffer);
			gDate=gDate.substring(gDate.indexOf("-")+1).trim();
			index=gDate.indexOf("/");
			month=Integer.parseInt(gDate.substring(0, index)) -1;
			year=Integer.parseInt(gDate.substring(index+1));
			// With the US locale a week runs Sunday (DAY_OF_WEEK 1) to Saturday (7). Week 1 starts
			// on the 1st, and later weeks start on their Sunday.
			GregorianCalendar cal=new GregorianCalendar(java.util.Locale.US);
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH,month);
			cal.set(Calendar.WEEK_OF_MONTH,day);
			if(day==1) {
				day2=1;
				month2=month+1;
				scmStartDate = year+"/"+month2+"/"+day2;
			}
			else {
				cal.set(Calendar.DAY_OF_WEEK, 1);
				day2=cal.get(Calendar.DAY_OF_MONTH);
				month2=month+1;
				scmStartDate = year+"/"+month2+"/"+day2;
			}
			cal.set(Calendar.DAY_OF_WEEK, 7);
			month2=cal.get(Calendar.MONTH);
			day2=cal.get(Calendar.DAY_OF_MONTH);
			// If that Saturday lands in another month, the end is clamped to the last day of the
			// requested month.
			if(month2!=month) {
				month2=month;
				cal.set(Calendar.MONTH,month2);
				day2=cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			}
			else {
				month2=cal.get(Calendar.MONTH);
				year=cal.get(Calendar.YEAR);
			}
			scmEndDate=year+"/"+(month2+1)+"/"+day2;
		}
		else if(gDate.startsWith("-m")) {
			gDate=gDate.substring(2);
			buffer=gDate.substring(0, gDate.indexOf("/"));
			month=Integer.parseInt(buffer)-1;
			year=Integer.parseInt(gDate.substring(gDate.indexOf("/")+1));
			GregorianCalendar cal=new GregorianCalendar();
			// The day is set to 1 so that a current day such as the 31st cannot roll a shorter
			// month into the next one. "-m2/2024" gives 2024/2/1 to 2024/2/29.
			cal.set(Calendar.DAY_OF_MONTH,1);
			cal.set(Calendar.YEAR,year);
			cal.set(Calendar.MONTH,month);
			day=cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			scmEndDate=year+"/"+(month+1)+"/"+day;
			scmStartDate=year+"/"+(month+1)+"/"+1;
		}
		else if(gDate.startsWith("-y")) {
			// "-y2024" gives 2024/1/1 to 2024/12/31.
			gDate=gDate.substring(2);
			scmEndDate=gDate+"/12/31";
			scmStartDate=gDate+"/1/1";
		}
		
		// Index 0 holds the start and index 1 the end; an unrecognised prefix leaves both empty.
		Vector results=new Vector();
		results.add(scmStartDate);
		results.add(scmEndDate);
		return results;
	}
	

	public static void main(String args[])
	{
		System.out.println(SCMDateTime.getDateTime());
		System.out.println(SCMDateTime.getDate());
		System.out.println(SCMDateTime.getTime());

		// With no argument only the current date and time are printed; otherwise the first
		// argument is parsed and any failure goes to standard error.
		if (args.length == 0)
		{
			return;
		}

		try
		{
			System.out.println(SCMDateTime.parseDate(args[0]));
		} catch (ParseException ex)
		{
			System.err.println("Error: could not parse [" + args[0] + "], exception: " + ex.getMessage());
		}
	}
}
