package Wolf.utils;

import java.time.LocalDate;

/**
 * Day arithmetic for registration codes: a date is turned into a day number so that dates can be
 * compared and subtracted. A new Dates holds today's date.
 */
public class Dates {

    private int day;
    private int month;
    private int year;

    /**
     * Creates a date holding today.
     */
    public Dates() {
        LocalDate now = LocalDate.now();
        day = now.getDayOfMonth();
        month = now.getMonthValue();
        year = now.getYear();
    }

    /**
     * Gets the day of the month, 1 to 31.
     */
    public int getDay() {
        return day;
    }

    /**
     * Gets the month, 1 to 12.
     */
    public int getMonth() {
        return month;
    }

    /**
     * Gets the year, for example 2001.
     */
    public int getYear() {
        return year;
    }

    /**
     * Gets the number of the day given, counted in days from 1 Jan 1970.
     * A day past the end of the month runs on into the following months.
     * @param day the day of the month, starting at 1
     * @param month the month, 1 to 12
     * @param year the year, for example 2001
     */
    public static int dayNumber(int day, int month, int year) {
        return (int) LocalDate.of(year, month, 1).plusDays(day - 1).toEpochDay();
    }

    /**
     * Gets the day number of today.
     * @see #dayNumber(int, int, int)
     */
    public static int today() {
        return (int) LocalDate.now().toEpochDay();
    }
}
