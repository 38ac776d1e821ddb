/*
 * For each command-line argument, prints the strict parse result or its error message, then a
 * lenient parse, the text printed by the formatter getBestFormatter picks for that argument, every
 * FORMATTER constant in UTC and in New York time, and the epoch form computed both from the string
 * and from the parsed DateTime. The strict and lenient blocks catch separately, so a strict
 * failure still lets the lenient output appear.
 */
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import bellalia.EpochUtil;
import bellalia.JwstDateUtil;
import bellalia.JwstDateUtil.FORMATTER;

/**
 * Example use of the library: parses, prints and converts each date string given as an argument.
 */
public class JwstDateExample {
  public static void main(final String[] iArgs) {
    // Fixed zone for the second formatted column, so each constant is shown next to a local-time
    // version with its offset.
    final DateTimeZone lZone = DateTimeZone.forID("America/New_York");
    for (final String lArg : iArgs) {
      System.out.println("\"" + lArg + "\"");
      try {
        System.out.println("  strict:  " + JwstDateUtil.parse(lArg));
      }
      catch (final IllegalArgumentException e) {
        System.out.println("  strict:  " + e.getMessage());
      }
      try {
        final DateTime lDateTime = JwstDateUtil.parse(lArg, false);
        System.out.println("  lenient: " + lDateTime);
        System.out.println("  best:    " + JwstDateUtil.getBestFormatter(lArg, false).print(lDateTime));
        for (final FORMATTER lFormatter : FORMATTER.values()) {
          System.out.println("  " + lFormatter + ": " + JwstDateUtil.format(lDateTime, lFormatter)
              + "  " + JwstDateUtil.format(lDateTime, lFormatter, lZone));
        }
        System.out.println("  epoch:   " + EpochUtil.convertDateTimeToEpoch(lArg)
            + " (string), " + EpochUtil.convertDateTimeToEpoch(lDateTime) + " (DateTime)");
      }
      catch (final IllegalArgumentException e) {
        System.out.println("  lenient: " + e.getMessage());
      }
    }
  }
}
