/*
 * Checks that EpochUtil turns a day into a year-plus-fraction string with two decimals, from a
 * DateTime and from a day-of-year string, including both ends of a year.
 */
package bellalia;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

public class EpochUtilTest {
  private static DateTime day(final int iYear, final int iMonth, final int iDay) {
    // Noon UTC places each test day at mid-day.
    return new DateTime(iYear, iMonth, iDay, 12, 0, DateTimeZone.UTC);
  }

  @Test
  public void convertsDateTimeToEpoch() {
    assertEquals("2017.13", EpochUtil.convertDateTimeToEpoch(day(2017, 2, 20)));
  }

  @Test
  public void convertsDateStringToEpoch() {
    // Day 51 is 31 days of January plus 20, so February 20, the same day as the DateTime test, and
    // the expected string matches it.
    assertEquals("2017.13", EpochUtil.convertDateTimeToEpoch("2017-051"));
  }

  @Test
  public void firstDayIsZeroAndLastDayStaysInItsYear() {
    assertEquals("2017.00", EpochUtil.convertDateTimeToEpoch(day(2017, 1, 1)));
    // The last day of both a 365-day year and the leap year 2016 is expected to stay below the
    // next year.
    assertEquals("2017.99", EpochUtil.convertDateTimeToEpoch(day(2017, 12, 31)));
    assertEquals("2016.99", EpochUtil.convertDateTimeToEpoch(day(2016, 12, 31)));
  }
}
