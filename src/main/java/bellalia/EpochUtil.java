package bellalia;

import java.time.Year;

import org.joda.time.DateTime;

public class EpochUtil {
  /**
   * Converts DateTime to epoch.
   * e.g. 2/20/2017 -> 2017.13
   * This method rounds down to the nearest hundreth.
   * This is only meant to convert a properly set DateTime object.
   * 
   * @param iDateTime - Properly parsed DateTime object to be converted to epoch.
   * @return String containing epoch
   * @throws IllegalArgumentException - If the DateTime couldn't be converted to an epoch
   */
  public static String convertDateTimeToEpoch(DateTime iDateTime) { 
    // A null DateTime fails here with a NullPointerException. Year and day are read in the
    // DateTime's own zone, so one instant can fall on different days in different zones.
    final int lYear = iDateTime.getYear();
    final int lDayOfYear = iDateTime.getDayOfYear();
    // Convert day of year to what percentage of the year
    final double lFractionOfYear = 
        lDayOfYear / (Year.of(lYear).length() + 0.01);
    // Make sure a valid percentage
    if (lFractionOfYear < 1.0) {
      // Adding 0.01 to the year length keeps the last day below 1.0: 365/365.01 gives 0.99997,
      // printed 2017.99. Truncation: day 51 of 2017 gives 0.1397, printed 2017.13, and %02d prints
      // day 1 as .00.
      return String.format("%d.%02d", lYear, (int)(lFractionOfYear*100.0d));        
    }
    else {
      throw new IllegalArgumentException(
          String.format("Could not convert %s to a valid epoch", iDateTime));
    }
  }
  
  /**
   * Converts Date String to epoch.
   * e.g. 2/20/2017 -> 2017.13
   * This method rounds down to the nearest hundreth.
   * This method parses the String into a DateTime Object first
   * and then converts the DateTime.
   * 
   * @param iDateString - String to parse and convert to epoch
   * @return String containing epoch
   * @throws IllegalArgumentException - If the String couldn't be parsed or the DateTime object
   * couldn't be converted to an epoch
   */
  public static String convertDateTimeToEpoch(String iDateString) {
    // Lenient parse: a string matching only a prefix of a supported format is accepted, and fields
    // it lacks keep those of 1970-01-01T00:00 in the default zone.
    final DateTime lDateTime = JwstDateUtil.parse(iDateString, false);
    return EpochUtil.convertDateTimeToEpoch(lDateTime);
  }
}
