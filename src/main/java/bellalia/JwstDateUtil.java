package bellalia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.IllegalFieldValueException;
import org.joda.time.MutableDateTime;
import org.joda.time.ReadWritableInstant;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

public class JwstDateUtil {
  /**
   * Enum of all the currently supported format types for JwstDateUtil.
   * <br>
   * These types print in UTC by default.
   * If you need a format in a specific timezone please use:
   * <pre>
   * {@link #getFormatter(FORMATTER, org.joda.time.DateTimeZone)}
   * </pre>
   * This allows the formatter to print in a different timezone than UTC.
   * 
   * @see JwstDateUtil
   */
  public enum FORMATTER {
    /**
     * Format with a 'T' between the day and time, printed in UTC.
     */
    T(FORMATTER_TOKEN.T),
    /**
     * Format similar to {@link FORMATTER#T} but with a colon instead of a 'T' between the day and
     * time.
     */
    COLON(FORMATTER_TOKEN.COLON),
    /**
     * Format similar to {@link FORMATTER#T} but with a slash instead of a 'T' between the day and
     * time.
     */
    SLASH(FORMATTER_TOKEN.SLASH),
    /**
     * Format which only prints the day (year, short month text and day of month).
     */
    DATE_ONLY(FORMATTER_TOKEN.BUILD_AND_RETURN);
    
    private final DateTimeFormatter fFormatter;
    private FORMATTER(FORMATTER_TOKEN iToken) {
      final DateTimeFormatterBuilder lBuilder = new DateTimeFormatterBuilder();
      // BUILD_AND_RETURN stops addTokens, so DATE_ONLY gets only year, month text and day, while
      // the other constants also get time and offset.
      JwstDateUtil.addTokens(
          lBuilder,
          FORMATTER_TOKEN.YEAR_TEXTMONTH_DAY,
          iToken,
          FORMATTER_TOKEN.HOUR_MINUTE_SECOND,
          FORMATTER_TOKEN.TIME_ZONE);
      // The zone applies to printing only. With UTC, the TIME_ZONE token prints Z for every
      // instant. DATE_ONLY has no offset field.
      fFormatter = lBuilder.toFormatter().withZone(DateTimeZone.UTC);
    }
    /**
     * @return The DateTimeFormatter in UTC
     */
    public DateTimeFormatter getFormatter() {
      return fFormatter;
    }
    /**
     * @param iUseZone - DateTimeZone in which to print.
     * @return The DateTimeFormatter in the given DateTimeZone
     */
    public DateTimeFormatter getFormatter(DateTimeZone iUseZone) {
      // Joda formatters are immutable, so withZone returns a new formatter and the shared UTC one
      // stays unchanged.
      return fFormatter.withZone(iUseZone);
    }
  }
  /**
   * Private token list which is used to build up all accepted parsing and printing formats.
   * 
   */
  private enum FORMATTER_TOKEN {
    /**
     * This is the terminator. addTokens and makeFormattersRecursive stop at this token before
     * calling it, so this body runs only when called directly.
     */
    BUILD_AND_RETURN {
      @Override DateTimeFormatterBuilder addToken(final DateTimeFormatterBuilder iBuilder) {
        return iBuilder;
      }
    },
    DASH {
      @Override DateTimeFormatterBuilder addToken(final DateTimeFormatterBuilder iBuilder) {
        return iBuilder.appendLiteral('-');
      }
    },
    YEAR {
      @Override DateTimeFormatterBuilder addToken(final DateTimeFormatterBuilder iBuilder) {
        // Exactly four year digits when parsing and at least four when printing.
        return iBuilder.appendYear(4,4);
      }
    },
    TEXT_MONTH {
      @Override DateTimeFormatterBuilder addToken(final DateTimeFormatterBuilder iBuilder) {
        return iBuilder.appendMonthOfYearShortText();
      }
    },
    NUM_MONTH {
      @Override DateTimeFormatterBuilder addToken(final DateTimeFormatterBuilder iBuilder) {
        return iBuilder.appendMonthOfYear(2);
      }
    },
    DAY_OF_MONTH {
      @Override DateTimeFormatterBuilder addToken(final DateTimeFormatterBuilder iBuilder) {
        return iBuilder.appendDayOfMonth(2);
      }
    },
    DAY_OF_YEAR {
      @Override DateTimeFormatterBuilder addToken(final DateTimeFormatterBuilder iBuilder) {
        // Printed with at least three digits, e.g. day 5 as 005.
        return iBuilder.appendDayOfYear(3);
      }
    },
    HOUR {
      @Override DateTimeFormatterBuilder addToken(final DateTimeFormatterBuilder iBuilder) {
        return iBuilder.appendHourOfDay(2);
      }
    },
    MINUTE {
      @Override DateTimeFormatterBuilder addToken(final DateTimeFormatterBuilder iBuilder) {
        return iBuilder.appendMinuteOfHour(2);
      }
    },
    SECOND {
      @Override DateTimeFormatterBuilder addToken(final DateTimeFormatterBuilder iBuilder) {
        return iBuilder.appendSecondOfMinute(2);
      }
    },
    T {
      @Override DateTimeFormatterBuilder addToken(final DateTimeFormatterBuilder iBuilder) {
        return iBuilder.appendLiteral('T');
      }
    },
    SLASH {
      @Override DateTimeFormatterBuilder addToken(final DateTimeFormatterBuilder iBuilder) {
        return iBuilder.appendLiteral('/');
      }
    },
    COLON {
      @Override DateTimeFormatterBuilder addToken(final DateTimeFormatterBuilder iBuilder) {
        return iBuilder.appendLiteral(':');
      }
    },
    Z {
      @Override DateTimeFormatterBuilder addToken(final DateTimeFormatterBuilder iBuilder) {
        return iBuilder.appendLiteral('Z');
      }
    },
    PLUS_MINUS {
      @Override DateTimeFormatterBuilder addToken(final DateTimeFormatterBuilder iBuilder) {
        return iBuilder;
      }
    },
    YEAR_DAY {
      @Override DateTimeFormatterBuilder addToken(final DateTimeFormatterBuilder iBuilder) {
        return JwstDateUtil.addTokens(
            iBuilder,
            FORMATTER_TOKEN.YEAR,
            FORMATTER_TOKEN.DASH,
            FORMATTER_TOKEN.DAY_OF_YEAR);
      }
    },
    YEAR_TEXTMONTH_DAY {
      @Override DateTimeFormatterBuilder addToken(final DateTimeFormatterBuilder iBuilder) {
        return JwstDateUtil.addTokens(
            iBuilder,
            FORMATTER_TOKEN.YEAR,
            FORMATTER_TOKEN.DASH,
            FORMATTER_TOKEN.TEXT_MONTH,
            FORMATTER_TOKEN.DASH,
            FORMATTER_TOKEN.DAY_OF_MONTH);
      }
    },
    YEAR_NUMMONTH_DAY {
      @Override DateTimeFormatterBuilder addToken(final DateTimeFormatterBuilder iBuilder) {
        return JwstDateUtil.addTokens(
            iBuilder,
            FORMATTER_TOKEN.YEAR,
            FORMATTER_TOKEN.DASH,
            FORMATTER_TOKEN.NUM_MONTH,
            FORMATTER_TOKEN.DASH,
            FORMATTER_TOKEN.DAY_OF_MONTH);
      }
    },
    HOUR_MINUTE {
      @Override DateTimeFormatterBuilder addToken(DateTimeFormatterBuilder iBuilder) {
        return JwstDateUtil.addTokens(
            iBuilder,
            FORMATTER_TOKEN.HOUR,
            FORMATTER_TOKEN.COLON,
            FORMATTER_TOKEN.MINUTE);
      }
    },
    HOUR_MINUTE_SECOND {
      @Override DateTimeFormatterBuilder addToken(DateTimeFormatterBuilder iBuilder) {
        return JwstDateUtil.addTokens(
            iBuilder,
            FORMATTER_TOKEN.HOUR_MINUTE,
            FORMATTER_TOKEN.COLON,
            FORMATTER_TOKEN.SECOND);
      }
    },
    TIME_ZONE {
      @Override DateTimeFormatterBuilder addToken(DateTimeFormatterBuilder iBuilder) {
        return iBuilder.appendTimeZoneOffset(
            "Z", // Treat zero as "Z"
            true, // Print with colon
            2, // Print at least hours and minutes
            2); // Print at most hours and minutes
      }
    };
    
    
    abstract DateTimeFormatterBuilder addToken(final DateTimeFormatterBuilder iBuilder);
  }
  /**
   * Set of DAY tokens. These states make up the part of the formatter that defines what day it.
   * Allowed tokens should be modified to support future dates.
   */
  private static final Set<FORMATTER_TOKEN> DAY_TOKENS = EnumSet.of(
      FORMATTER_TOKEN.YEAR_DAY,
      FORMATTER_TOKEN.YEAR_NUMMONTH_DAY,
      FORMATTER_TOKEN.YEAR_TEXTMONTH_DAY);
  
  /**
   * Set of SEPARATOR tokens. These states make up the part of the formatter that defines how the
   * day is separated with the time.
   * Allowed tokens should be modified to support future dates.
   */
  private static final Set<FORMATTER_TOKEN> SEPARATOR_TOKENS = EnumSet.of(
      FORMATTER_TOKEN.T,
      FORMATTER_TOKEN.COLON,
      FORMATTER_TOKEN.SLASH,
      FORMATTER_TOKEN.BUILD_AND_RETURN);
  
  /**
   * Set of TIME tokens. These states make up the part of the formatter that defines the time.
   * Allowed tokens should be modified to support future dates.
   */
  private static final Set<FORMATTER_TOKEN> TIME_TOKENS = EnumSet.of(
      FORMATTER_TOKEN.HOUR,
      FORMATTER_TOKEN.HOUR_MINUTE,
      FORMATTER_TOKEN.HOUR_MINUTE_SECOND);
  
  /**
   * Set of TIME_ZONE tokens. These states make up the part of the formatter that defines the timezone. 
   * Allowed tokens should be modified to support future dates.
   */
  private static final Set<FORMATTER_TOKEN> TIME_ZONE_TOKENS = EnumSet.of(
      FORMATTER_TOKEN.BUILD_AND_RETURN,
      FORMATTER_TOKEN.TIME_ZONE);
  
  /**
   * List of supported parsing formatters, one for each combination of the token sets.
   */
  private static final List<DateTimeFormatter> FORMATTERS = Collections.unmodifiableList(
      makeFormatters());
  
  private static DateTimeFormatterBuilder addTokens(
      final DateTimeFormatterBuilder iBuilder,
      final FORMATTER_TOKEN... iTokens) {
    return addTokens(iBuilder, Arrays.asList(iTokens));
  }
  private static DateTimeFormatterBuilder addTokens(
      final DateTimeFormatterBuilder iBuilder,
      final Collection<FORMATTER_TOKEN> iTokens) {
    // Tokens after the first BUILD_AND_RETURN are ignored. An empty collection returns the builder
    // unchanged.
    for (final FORMATTER_TOKEN lToken : iTokens) {
      if (FORMATTER_TOKEN.BUILD_AND_RETURN == lToken) {
        return iBuilder;
      }
      lToken.addToken(iBuilder);
    }
    return iBuilder;
  }
  
  /**
   * FORMATTERS is built during static initialization, in textual order. The four token sets must
   * stay declared above it, or they are still null here.
   */
  private static List<DateTimeFormatter> makeFormatters() {
    final List<Collection<FORMATTER_TOKEN>> lTokenSets = 
        Collections.synchronizedList(new ArrayList<Collection<FORMATTER_TOKEN>>());
    lTokenSets.add(DAY_TOKENS);
    lTokenSets.add(SEPARATOR_TOKENS);
    lTokenSets.add(TIME_TOKENS);
    lTokenSets.add(TIME_ZONE_TOKENS);
    // This last set holds only BUILD_AND_RETURN, so every path ends with a terminator. Without it
    // the recursion would read past the end of lTokenSets.
    lTokenSets.add(EnumSet.of(FORMATTER_TOKEN.BUILD_AND_RETURN));
    // This yields 57 formatters. Each day token gets one date-only formatter plus 3 separators × 3
    // times × 2 zone options, which is 19, and there are 3 day tokens. List order follows EnumSet
    // ordinal order, so BUILD_AND_RETURN comes first in each set.
    return makeFormattersRecursive(
        new ArrayList<FORMATTER_TOKEN>(), 
        lTokenSets, 
        0, 
        new ArrayList<DateTimeFormatter>());
  }
  
  private static List<DateTimeFormatter> makeFormattersRecursive(
      final List<FORMATTER_TOKEN> iTokensInNextFormatter,
      final List<Collection<FORMATTER_TOKEN>> iTokens,
      final int iDepth,
      final List<DateTimeFormatter> oFormatters) {
    // A path ends as soon as it holds the terminator, e.g. [YEAR_DAY, BUILD_AND_RETURN] gives a
    // date-only formatter. Unlike FORMATTER, these parsing formatters have no zone set.
    if (iTokensInNextFormatter.contains(FORMATTER_TOKEN.BUILD_AND_RETURN)) {
      final DateTimeFormatterBuilder lBuilder = new DateTimeFormatterBuilder();
      oFormatters.add(
          addTokens(
              lBuilder,
              iTokensInNextFormatter).toFormatter());
      return oFormatters;
    }
    // This is backtracking. The shared list is extended, recursed on and restored, so after the
    // loop it matches what the caller passed in.
    for (final FORMATTER_TOKEN lCurrentToken : iTokens.get(iDepth)) {
      // Add to next formatter list
      iTokensInNextFormatter.add(lCurrentToken);
      // Recurse
      makeFormattersRecursive(
          iTokensInNextFormatter,
          iTokens,
          iDepth + 1,
          oFormatters);
      // Remove from next formatter list
      iTokensInNextFormatter.remove(lCurrentToken);
      // remove(Object) drops the first equal element. If the token is still present, it occurred
      // twice and the restored list would not match the caller's, so building fails.
      if (iTokensInNextFormatter.contains(lCurrentToken)) {
        throw new IllegalArgumentException(
            "The same token was in the Formatter twice and we removed the first. We should"
            + " actually remove the last.");
      }
    }
    return oFormatters;
  }
  
  /**
   * See {@link #getBestFormatter(String, boolean)}. Uses true for strict.
   * @param iParseThis - String to use for determining the best formatter. 
   * @return Best guess at the correct formatter given this String.
   * @throws IllegalArgumentException
   * @see {@link #getBestFormatter(String, boolean)}
   */
  public static DateTimeFormatter getBestFormatter(
      final String iParseThis) {
    return getBestFormatter(iParseThis, true);
  }
  /**
   * Finds the best formatter for the given string. Note the best formatter is NOT retrieved by 
   * just comparing an equals() method call. Instead, (as in
   * {@link DateTimeFormatter#parseDateTime(String)}) the best formatter is the one which parsed the
   * most characters before failing. If the iBeStrict flag is True, then this method will throw
   * an IllegalArgumentException if not all the characters in the given string could be parsed.
   * 
   * @param iParseThis - String to use for determining the best formatter. 
   * @param iBeStrict - True if you only want formatters which successfully parsed all the
   * characters given.
   * @return Best guess at the correct formatter given this String and given the strictness.
   * @throws IllegalArgumentException If the input string couldn't be parsed or if the strict mode
   * is on and the string couldn't be parsed completely.
   */
  public static DateTimeFormatter getBestFormatter(
      final String iParseThis, 
      final boolean iBeStrict) 
      throws IllegalArgumentException {
    DateTimeFormatter lBest = null;
    // One instant is reused across formatters. Fields written by earlier attempts are not reset,
    // and only the returned position is used. It starts at midnight, as parseDateTime does, not at
    // the clock's time of day, which the parsed date may skip.
    ReadWritableInstant lInstant = new MutableDateTime(1970, 1, 1, 0, 0, 0, 0);
    int lBestDistance = Integer.MIN_VALUE;
    for (final DateTimeFormatter lFormatter : FORMATTERS) {
      // -1 equals a failure at index 0. It is also kept when a parsed field value is out of range.
      int lParseDistance = -1;
      try {
        // parseInto returns the end position on success and the complement (~) of the failure
        // position otherwise, so every success outranks every failure.
        lParseDistance = lFormatter.parseInto(lInstant, iParseThis, 0);
      } 
      catch (final IllegalFieldValueException e){};
      // If the parsed distance for this formatter is farther than we've seen for other
      // formatters then this is our new best.
      if (lParseDistance > lBestDistance) {
        // Strict > keeps the earlier formatter on ties, so list order decides between matches of
        // equal length.
        lBestDistance = lParseDistance;
        lBest = lFormatter;
      }
    }
    // A negative value means no formatter parsed successfully.
    if (lBestDistance < 0) {
      throw new IllegalArgumentException(
          iParseThis
          + " could not be correctly parsed by any of the supported formats.");      
    }
    // Strict mode needs the whole string consumed. Lenient mode accepts a successful match of any
    // prefix.
    if (iBeStrict && lBestDistance != iParseThis.length()) {
      throw new IllegalArgumentException(
          "Found a formatter which successfully parsed part of "
          + iParseThis
          + " but couldn't parse index "
          + lBestDistance);
    }
    return lBest;
  }
  
  /**
   * See {@link #parse(String, boolean)}. Uses true for strict.
   * @param iParseThis - String to parse
   * @return DateTime parsed
   */
  public static DateTime parse(final String iParseThis) {
    return JwstDateUtil.parse(iParseThis, true);
  }
  /**
   * Parse the given string into a DateTime using the best matching formatter.
   * @param iParseThis - String to parse
   * @param iBeStrict - Whether or not to parse in strict
   * @return DateTime parsed or an exception.
   */
  public static DateTime parse(final String iParseThis, final boolean iBeStrict) {
    final DateTimeFormatter lBestFormatter = 
        getBestFormatter(iParseThis, iBeStrict);
    if (iBeStrict) {
      // parseDateTime parses again and throws IllegalArgumentException unless the whole string
      // matches.
      return lBestFormatter.parseDateTime(iParseThis);      
    }
    // Lenient parsing fills only the fields that could be parsed, starting from 1970-01-01T00:00 in
    // the default zone, as strict parsing does
    final MutableDateTime lInstant = new MutableDateTime(1970, 1, 1, 0, 0, 0, 0);
    // The returned position is ignored here. getBestFormatter has already rejected input that no
    // formatter could parse.
    lBestFormatter.parseInto(lInstant, iParseThis, 0);
    return  lInstant.toDateTime();
  }
  
  public static DateTimeFormatter getFormatter(final FORMATTER iSep) {
    return iSep.getFormatter();
  }
  
  public static DateTimeFormatter getFormatter(final FORMATTER iSep, final DateTimeZone iPrintInZone) {
    return iSep.getFormatter(iPrintInZone);
  }
  
  public static String format(final DateTime iFormatThis, final FORMATTER iSep) {
    // This prints in UTC. Use the zone overload to print elsewhere.
    return getFormatter(iSep).print(iFormatThis);
  }
  
  public static String format(
      final DateTime iFormatThis, 
      final FORMATTER iSep, 
      final DateTimeZone iPrintInZone) {
    return getFormatter(iSep, iPrintInZone).print(iFormatThis);
  }
  
  public static void main(final String[] args) {
    getBestFormatter("2006-124z", true);
  }
}
