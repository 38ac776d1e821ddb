/*
 * Exercises JwstDateUtil's strict and lenient parsing, its longest-prefix formatter choice, UTC
 * and zoned formatting, round trips and error messages. Strings without an offset resolve in the
 * JVM default zone, so most checks compare instants through assertInstant instead of DateTime
 * equality. One test changes the global default zone and the fixed clock and restores both in a
 * finally block, so other tests in the same JVM see the system clock and the original zone.
 */
package bellalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.Test;

import bellalia.JwstDateUtil.FORMATTER;

public class JwstDateUtilTest {
  /**
   * A zone at -05:00 in February that also observes daylight saving, used for both offset printing
   * and the skipped-hour case.
   */
  private static final DateTimeZone NEW_YORK = DateTimeZone.forID("America/New_York");
  /**
   * A half-hour offset checks that minutes are read and printed in offsets, not only whole hours.
   */
  private static final DateTimeZone PLUS_0530 = DateTimeZone.forOffsetHoursMinutes(5, 30);
  /** 2017-02-20T12:34:56Z, given in New York time. */
  private static final DateTime FEB_20 = new DateTime(2017, 2, 20, 7, 34, 56, NEW_YORK);

  /** Strings without an offset are read in the default zone, so instants are compared. */
  private static void assertInstant(final DateTime iExpected, final DateTime iActual) {
    assertEquals(iExpected.getMillis(), iActual.getMillis());
  }

  @Test
  public void strictParseReadsEachDayShapeSeparatorTimeLengthAndOffset() {
    // Built in the default zone, matching how offset-less strings are read.
    final DateTime lMidnight = new DateTime(2017, 2, 20, 0, 0);
    assertInstant(lMidnight, JwstDateUtil.parse("2017-051"));
    assertInstant(lMidnight, JwstDateUtil.parse("2017-02-20"));
    assertInstant(lMidnight, JwstDateUtil.parse("2017-Feb-20"));
    assertInstant(new DateTime(2017, 2, 20, 12, 0), JwstDateUtil.parse("2017-051T12"));
    assertInstant(new DateTime(2017, 2, 20, 12, 34), JwstDateUtil.parse("2017-02-20:12:34"));
    assertInstant(FEB_20, JwstDateUtil.parse("2017-Feb-20/12:34:56Z"));
    // Day 366 exists only in a leap year, so this is December 31, 2016, with the offset taken from
    // the string.
    assertInstant(
        new DateTime(2016, 12, 31, 23, 59, PLUS_0530),
        JwstDateUtil.parse("2016-366/23:59+05:30"));
  }

  @Test
  public void lenientParseIgnoresTextAfterSupportedPrefix() {
    // Parsing stops after the Z; the trailing words would make strict mode throw.
    assertInstant(FEB_20, JwstDateUtil.parse("2017-Feb-20T12:34:56Z and more", false));
  }

  @Test
  public void bothModesParseDateOnlyStringToMidnightWhateverTheDefaultZoneAndClock() {
    final DateTimeZone lDefault = DateTimeZone.getDefault();
    // With the clock fixed at a time of day that March 12 skips in New York, the date-only result
    // must still be midnight in both modes.
    DateTimeZone.setDefault(NEW_YORK);
    // 02:30 in New York, a time of day that 2017-03-12 skips.
    DateTimeUtils.setCurrentMillisFixed(new DateTime(2017, 1, 1, 2, 30, NEW_YORK).getMillis());
    try {
      final DateTime lMidnight = new DateTime(2017, 3, 12, 0, 0, NEW_YORK);
      assertInstant(lMidnight, JwstDateUtil.parse("2017-03-12"));
      assertInstant(lMidnight, JwstDateUtil.parse("2017-03-12", false));
    }
    finally {
      // Both globals are restored even if an assertion fails.
      DateTimeUtils.setCurrentMillisSystem();
      DateTimeZone.setDefault(lDefault);
    }
  }

  @Test
  public void bestFormatterParsesLongestPrefix() {
    final DateTime lLocal = new DateTime(2016, 12, 31, 23, 59, PLUS_0530);
    // print uses lLocal's own zone, so the +05:30 offset and 23:59 come back unchanged.
    assertEquals(
        "2016-366/23:59+05:30",
        JwstDateUtil.getBestFormatter("2016-366/23:59+05:30").print(lLocal));
    // "2017-02-20:12" parses too, with hours only; the longer hours:minutes match wins.
    assertEquals(
        "2016-12-31:23:59",
        JwstDateUtil.getBestFormatter("2017-02-20:12:34xyz", false).print(lLocal));
  }

  @Test
  public void formatPrintsEachConstantInUtc() {
    // New York 07:34:56 at -05:00 prints as 12:34:56Z in UTC.
    assertEquals("2017-Feb-20T12:34:56Z", JwstDateUtil.format(FEB_20, FORMATTER.T));
    assertEquals("2017-Feb-20:12:34:56Z", JwstDateUtil.format(FEB_20, FORMATTER.COLON));
    assertEquals("2017-Feb-20/12:34:56Z", JwstDateUtil.format(FEB_20, FORMATTER.SLASH));
    assertEquals("2017-Feb-20", JwstDateUtil.format(FEB_20, FORMATTER.DATE_ONLY));
  }

  @Test
  public void formatInZonePrintsLocalTimeAndOffsetAndLeavesUtcFormatter() {
    assertEquals(
        "2017-Feb-20T07:34:56-05:00",
        JwstDateUtil.format(FEB_20, FORMATTER.T, NEW_YORK));
    // The plain formatter still prints UTC after the zoned call.
    assertEquals("2017-Feb-20T12:34:56Z", JwstDateUtil.getFormatter(FORMATTER.T).print(FEB_20));
  }

  @Test
  public void parseReadsBackWhatFormatPrints() {
    // DATE_ONLY is left out because it drops the time and could not give back the same instant.
    for (final FORMATTER lFormatter : new FORMATTER[] {FORMATTER.T, FORMATTER.COLON, FORMATTER.SLASH}) {
      assertInstant(FEB_20, JwstDateUtil.parse(JwstDateUtil.format(FEB_20, lFormatter)));
      // The +05:30 output carries its offset, so it parses back to the same instant.
      assertInstant(FEB_20, JwstDateUtil.parse(JwstDateUtil.format(FEB_20, lFormatter, PLUS_0530)));
    }
    // The date-only text is the UTC day, and it is read back in the default zone, so only local
    // dates are compared.
    assertEquals(
        FEB_20.withZone(DateTimeZone.UTC).toLocalDate(),
        JwstDateUtil.parse(JwstDateUtil.format(FEB_20, FORMATTER.DATE_ONLY)).toLocalDate());
  }

  @Test
  public void strictModeRejectsPartlyParsedStringNamingTheIndex() {
    final String lMessage = assertThrows(
        IllegalArgumentException.class, () -> JwstDateUtil.parse("2017-051xyz")).getMessage();
    // "2017-051" is 8 characters, so the first unparsed character, x, is at index 8.
    assertTrue(lMessage, lMessage.endsWith("couldn't parse index 8"));
    assertThrows(
        IllegalArgumentException.class, () -> JwstDateUtil.getBestFormatter("2017-051T12:"));
  }

  @Test
  public void bothModesRejectEmptyUnparsableAndImpossibleStrings() {
    // Empty, unparsable and impossible dates fail in lenient mode too; leniency only skips
    // trailing text.
    for (final String lBad : new String[] {"", "xyz", "2017-Feb-30"}) {
      for (final boolean lStrict : new boolean[] {true, false}) {
        assertThrows(lBad, IllegalArgumentException.class, () -> JwstDateUtil.parse(lBad, lStrict));
      }
    }
  }
}
