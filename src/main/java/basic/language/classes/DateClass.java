/*
 * Defines the BASIC class DATE, whose objects hold a moment fixed at creation, and twelve
 * functions that read parts of it. The constructor creates each function with this class as owner
 * and an upper-case BASIC name, without keeping the instances. Each eval casts the receiver to
 * DateObject, reads its Calendar and leaves the result in the inherited iVal or sVal. It then sets
 * baseType and validValues to match: t_integer for numeric fields, t_string for formatted text.
 */
package basic.language.classes;

import basic.language.BASICObject;
import basic.language.Environment;
import basic.language.ExternalClass;
import basic.language.ExternalFunction;
import basic.language.ExternalObject;
import basic.language.Type;

import java.text.DateFormat;
import java.util.Calendar;

public class DateClass extends ExternalClass {
  public DateClass(ExternalClass parent) {
    super(parent);
    new DateClass_getDay(this, this);
    new DateClass_getDayOfWeek(this, this);
    new DateClass_getDayOfYear(this, this);
    new DateClass_getHour(this, this);
    new DateClass_getLongDate(this, this);
    new DateClass_getLongTime(this, this);
    new DateClass_getMinute(this, this);
    new DateClass_getMonth(this, this);
    new DateClass_getSecond(this, this);
    new DateClass_getShortDate(this, this);
    new DateClass_getShortTime(this, this);
    new DateClass_getYear(this, this);
  }
  public String getName() {
    return "DATE";
  }
  /**
   * The new object captures the current time once, so its getters keep reporting that moment
   * rather than the live clock.
   */
  public BASICObject instantiate() {
    return new DateObject(this);
  }
  private static class DateClass_getDay extends ExternalFunction {
    final DateClass dateClass;
    public DateClass_getDay(DateClass dc, DateClass owner) {
      super(owner, "GETDAY");
      dateClass = dc;
    }
    public void eval(ExternalObject thisObject, Environment e) {
      // DAY_OF_MONTH is 1-based, so the fifth gives 5; a receiver that is not a DateObject makes
      // the cast throw ClassCastException.
      iVal = ((DateObject)thisObject).getCalendar().get(Calendar.DAY_OF_MONTH);
      baseType = Type.t_integer;
      validValues = Type.t_integer;
    }
  }
  private static class DateClass_getDayOfWeek extends ExternalFunction {
    final DateClass dateClass;
    public DateClass_getDayOfWeek(DateClass dc, DateClass owner) {
      super(owner, "GETDAYOFWEEK");
      dateClass = dc;
    }
    public void eval(ExternalObject thisObject, Environment e) {
      // Calendar numbers days from SUNDAY = 1 to SATURDAY = 7, so a Monday gives 2.
      iVal = ((DateObject)thisObject).getCalendar().get(Calendar.DAY_OF_WEEK);
      baseType = Type.t_integer;
      validValues = Type.t_integer;
    }
  }
  private static class DateClass_getDayOfYear extends ExternalFunction {
    final DateClass dateClass;
    public DateClass_getDayOfYear(DateClass dc, DateClass owner) {
      super(owner, "GETDAYOFYEAR");
      dateClass = dc;
    }
    public void eval(ExternalObject thisObject, Environment e) {
      // Counts from 1 at the start of the year, so the first of February gives 32.
      iVal = ((DateObject)thisObject).getCalendar().get(Calendar.DAY_OF_YEAR);
      baseType = Type.t_integer;
      validValues = Type.t_integer;
    }
  }
  private static class DateClass_getLongDate extends ExternalFunction {
    final DateClass dateClass;
    public DateClass_getLongDate(DateClass dc, DateClass owner) {
      super(owner, "GETLONGDATE");
      dateClass = dc;
    }
    public void eval(ExternalObject thisObject, Environment e) {
      // Long style for the default locale; format uses the formatter's own default time zone, not
      // the Calendar's.
      DateFormat format = DateFormat.getDateInstance(DateFormat.LONG);
      sVal = format.format(((DateObject)thisObject).getCalendar().getTime());
      baseType = Type.t_string;
      validValues = Type.t_string;
    }
  }
  private static class DateClass_getLongTime extends ExternalFunction {
    final DateClass dateClass;
    public DateClass_getLongTime(DateClass dc, DateClass owner) {
      super(owner, "GETLONGTIME");
      dateClass = dc;
    }
    public void eval(ExternalObject thisObject, Environment e) {
      DateFormat format = DateFormat.getTimeInstance(DateFormat.LONG);
      sVal = format.format(((DateObject)thisObject).getCalendar().getTime());
      baseType = Type.t_string;
      validValues = Type.t_string;
    }
  }
  private static class DateClass_getMinute extends ExternalFunction {
    final DateClass dateClass;
    public DateClass_getMinute(DateClass dc, DateClass owner) {
      super(owner, "GETMINUTE");
      dateClass = dc;
    }
    public void eval(ExternalObject thisObject, Environment e) {
      // Ranges from 0 to 59.
      iVal = ((DateObject)thisObject).getCalendar().get(Calendar.MINUTE);
      baseType = Type.t_integer;
      validValues = Type.t_integer;
    }
  }
  private static class DateClass_getHour extends ExternalFunction {
    final DateClass dateClass;
    public DateClass_getHour(DateClass dc, DateClass owner) {
      super(owner, "GETHOUR");
      dateClass = dc;
    }
    public void eval(ExternalObject thisObject, Environment e) {
      // HOUR_OF_DAY is the 24-hour clock, so 3 p.m. gives 15 where Calendar.HOUR would give 3.
      iVal = ((DateObject)thisObject).getCalendar().get(Calendar.HOUR_OF_DAY);
      baseType = Type.t_integer;
      validValues = Type.t_integer;
    }
  }
  private static class DateClass_getMonth extends ExternalFunction {
    final DateClass dateClass;
    public DateClass_getMonth(DateClass dc, DateClass owner) {
      super(owner, "GETMONTH");
      dateClass = dc;
    }
    public void eval(ExternalObject thisObject, Environment e) {
      // Calendar.MONTH is zero-based: January gives 0 and December 11, one less than the usual
      // month number.
      iVal = ((DateObject)thisObject).getCalendar().get(Calendar.MONTH);
      baseType = Type.t_integer;
      validValues = Type.t_integer;
    }
  }
  private static class DateClass_getSecond extends ExternalFunction {
    final DateClass dateClass;
    public DateClass_getSecond(DateClass dc, DateClass owner) {
      super(owner, "GETSECOND");
      dateClass = dc;
    }
    public void eval(ExternalObject thisObject, Environment e) {
      // Ranges from 0 to 59; milliseconds are not reported.
      iVal = ((DateObject)thisObject).getCalendar().get(Calendar.SECOND);
      baseType = Type.t_integer;
      validValues = Type.t_integer;
    }
  }
  private static class DateClass_getShortDate extends ExternalFunction {
    final DateClass dateClass;
    public DateClass_getShortDate(DateClass dc, DateClass owner) {
      super(owner, "GETSHORTDATE");
      dateClass = dc;
    }
    public void eval(ExternalObject thisObject, Environment e) {
      // Short style gives the compact date form for the default locale.
      DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
      sVal = format.format(((DateObject)thisObject).getCalendar().getTime());
      baseType = Type.t_string;
      validValues = Type.t_string;
    }
  }
  private static class DateClass_getShortTime extends ExternalFunction {
    final DateClass dateClass;
    public DateClass_getShortTime(DateClass dc, DateClass owner) {
      super(owner, "GETSHORTTIME");
      dateClass = dc;
    }
    public void eval(ExternalObject thisObject, Environment e) {
      // Short style gives hours and minutes in the default locale's form.
      DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
      sVal = format.format(((DateObject)thisObject).getCalendar().getTime());
      baseType = Type.t_string;
      validValues = Type.t_string;
    }
  }
  private static class DateClass_getYear extends ExternalFunction {
    final DateClass dateClass;
    public DateClass_getYear(DateClass dc, DateClass owner) {
      super(owner, "GETYEAR");
      dateClass = dc;
    }
    public void eval(ExternalObject thisObject, Environment e) {
      // Gives the full year number, not a two-digit form.
      iVal = ((DateObject)thisObject).getCalendar().get(Calendar.YEAR);
      baseType = Type.t_integer;
      validValues = Type.t_integer;
    }
  }
}
