/*
 * Holds one GregorianCalendar set to the moment of construction; DateClass's functions read each
 * value from it through getCalendar.
 */
package basic.language.classes;

import basic.language.ExternalObject;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateObject extends ExternalObject {
  private Calendar calendar;
  
  public DateObject(DateClass thisClass) {
    super(thisClass, null);  
    calendar = new GregorianCalendar();
    calendar.setTime(new Date());
  }
  public Calendar getCalendar() {
    return calendar;
  }
}
