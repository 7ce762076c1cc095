package oracle.rat.tfa.tnt.processors;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.rat.tfa.tnt.AnalyzedMessages;
import oracle.rat.tfa.tnt.HashCounter;
import oracle.rat.tfa.tnt.Renderable;
import oracle.rat.tfa.tnt.parsers.EmailLogParser;
import oracle.rat.tfa.tnt.util.MiscUtils;

/*
 *   BaseMessageProcessor.java - simple implementation of MessageProcessor interface
 *
 *   DESCRIPTION
 *     Default implementation of a MessageProcessor instance. To create a new processor, just extend this class
 *     and implement the #process method.
 */
public abstract class BaseMessageProcessor implements MessageProcessor, AnalyzedMessages{

  public static final int DEFAULT_MAX_MESSAGE_LINES = 10;

  public static final String DEFAULT_COUNTER_HEADER = "Default counter header";
  public static final String DEFAULT_COUNTER_COLUMN = "Default counter column";

  protected Date timestampAsDate;            //Holds the timestamp of the current message after parsing for date filtering
  protected Date dateRangeStart;             //Starting point for timerange filtering based on date
  protected Date dateRangeEnd;               //Ending point for timerange filtering based on date

  protected Date reportStartDate;            //The start date that should be used when reporting for the processor
  protected Date matchingDateStartDate;      //The start date that should be used when reporting for the processor. Used if a matching date/type/pattern has been found
  protected Date reportEndDate;              //The end date that should be used when reporting for the processor
  protected Date matchingDateEndDate;        //The end date that should be used when reporting for the processor. Used if a matching date/type/pattern has been found
  protected Date matchingTypeStartDate;      //The start date that should be used when reporting for the processor. Used if a matching date/type/pattern has been found
  protected Date matchingTypeEndDate;        //The end date that should be used when reporting for the processor. Used if a matching date/type/pattern has been found

  protected Pattern timestampPattern;        //Regular Expression pattern that determines if the line has a timestamp

  protected String parameter;                //Option used by the processor. Used to send additional data over the command-line.
  protected String optionalParameter;        //Optional option used by the processor. Used to send additional data over the command-line.

  /**
   * By default only lines containing ERROR in any case count as errors.
   */
  protected Pattern typePattern = Pattern.compile("ERROR", Pattern.CASE_INSENSITIVE);     //Regex used to identify errors we want to count for the report

  protected int maximumMessageLines = DEFAULT_MAX_MESSAGE_LINES;     //maximum number of lines to include with a particular message

  protected int minutesAgo = 0;                     //Number of minutes in the past to filter out messages
  protected int totalMessageCount = 0;              //Track the number of rows scanned
  protected int dateMessageCount = 0;               //Track the number of messages with dates in compare range
  protected int unparseableDateCount = 0;           //Track the number of messages with unparseable dates
  protected boolean timestampParseSuccess = false;
  protected boolean dateRangeCompare = false;       //Do we need to compare using dates?
  protected boolean timestampRegexCompare = true;   //Do we need to compare values directly?
  protected Date agoBaseDate = null;                //Base date to use for calculating #minutesAgo
  protected String defaultHost = null;              //Default host override

  protected HashMap errorMessages = new HashMap();
  protected HashMap messageTypes = new HashMap();

  protected int dateErrorCount = 0;
  protected int dateIgnoreErrorCount = 0;
  protected int unparseableURLCount = 0;

  private boolean extendedOptionEnabled = false;

  private HashMap<String, String> commandLineMap = new HashMap<String, String>();

  //New generic counter
  protected HashCounter genericCounter = new HashCounter();

  protected String dateFormatString = EmailLogParser.DEFAULT_DATE_FORMAT;
  protected SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatString);

  protected Pattern[] ignoreRules = new Pattern[0];
  protected Pattern[] replaceRules = new Pattern[0];
  protected String[] replaceText = new String[0];

  public HashCounter getCounters() {
    return genericCounter;
  }

  public int getUnparseableURLCount() {
    return unparseableURLCount;
  }

  public int getTimestampErrorCount() {
    return dateErrorCount;
  }

  public int getTimestampIgnoreErrorCount() {
    return dateIgnoreErrorCount;
  }

  public int getTimestampUniqueErrorCount() {
    // Counts distinct keys, not occurrences.
    return errorMessages.size();
  }

  public void setParameter(String value) {
    this.parameter = value;
  }

  public String getParameter() {
    return parameter;
  }

  public void setOptionalParameter(String value) {
    this.optionalParameter = value;
  }

  public String getOptionalParameter() {
    return optionalParameter;
  }

  public HashMap getErrors() {
    return errorMessages;
  }

  /**
   * By default a processor contributes nothing to the rendered output.
   */
  public Renderable[] init() {
    return new Renderable[0];
  }

  public HashMap getTypes() {
    return this.messageTypes;
  }

  /**
   * On a failed parse only the flag is cleared and timestampAsDate keeps the previous line's
   * value, so callers must check timestampParseSuccess before using it.
   */
  protected void parseTimestamp(String timestampText) {
    try {
      timestampAsDate = dateFormat.parse(timestampText);
      timestampParseSuccess = true;
    }
    catch(ParseException pe) {
      Logger.getLogger(BaseMessageProcessor.class.getName()).warning("Unable to parse timestamp using pattern: "+ dateFormat.toPattern() +" Exception: " + pe.getMessage());
      timestampParseSuccess = false;
    }
  }

  /**
   * Decides whether a line passes the time filter. Regex mode needs only a pattern match. Date
   * mode compares the parsed timestamp. A line whose timestamp could not be parsed is kept, not
   * dropped.
   */
  protected boolean checkIfTimestampMatches(String entry) {

    //Timestamp must be compared w/ regex
    if(timestampRegexCompare) {
      //Default implementation just checks for timestamp pattern match
      Matcher timestampMatcher = null;

      //Build matchers if appropriate
      if (timestampPattern != null) {
        // With no timestamp pattern set, every line passes in regex mode.
        timestampMatcher = timestampPattern.matcher(entry);
      }

      //Test for timestamp
      if(timestampPattern != null && !timestampMatcher.find()) {
        return false;
      }
      else {
        return true;
      }
    }
    //Timestamp can be directly compared
    else {

      //Check if we are comparing by date or minutesAgo
      if(!dateRangeCompare) {
        //Make sure there was a successful parse
        if(timestampParseSuccess) {
          //Compare message to minutes ago
          return MiscUtils.isDateInRange(agoBaseDate, timestampAsDate, minutesAgo);
        }
        else {
          //Increment the number of lines with unparseable dates
          unparseableDateCount++;
          return true;
        }
      }
      else {
        //Make sure there was a successful parse
        if(timestampParseSuccess) {
          //Determine if the timestamp is within the date range
          return (!(timestampAsDate.before(dateRangeStart) || timestampAsDate.after(dateRangeEnd)));
        }
        else {
          //Increment the number of lines with unparseable dates
          unparseableDateCount++;
          return true;
        }
      }
    }

  }

  /**
   *  Calculates the start date for the report. Extracts report start range date.
   */
  protected Date calcStartDate(Date reportDate) {
    if(timestampParseSuccess) {
      if(reportDate == null) {
        reportDate = timestampAsDate;
      }
      else if(timestampAsDate.before(reportDate)) {
        reportDate = timestampAsDate;
      }
      return reportDate;
    }
    else {
      return reportDate;
    }
  }

  /**
   *  Calculates the end date for the report. Extracts the report end range date.
   */
  protected Date calcEndDate(Date reportDate) {
    if(timestampParseSuccess) {

      if(reportDate == null) {
        reportDate = timestampAsDate;
      }
      else if(timestampAsDate.after(reportDate)) {
        reportDate = timestampAsDate;
      }
      return reportDate;
    }
    else {
      return reportDate;
    }
  }

  public void setDefaultHost(String host) {
    this.defaultHost = host;
  }

  public String getTypeMatch() {
    // Null means type matching has been switched off through setTypeMatch(null).
    return typePattern == null ? null : typePattern.pattern();
  }

  public void setTypeMatch(String typeStringRegex) {

    if(typeStringRegex != null) {
      // Matching is always case-insensitive. An invalid regex throws PatternSyntaxException and
      // leaves the old pattern in place.
      this.typePattern = Pattern.compile(typeStringRegex, Pattern.CASE_INSENSITIVE);
    }
    else {
      this.typePattern = null;
    }
  }

  public void setIgnoreRules(Pattern[] ignoreRegExs) {
    this.ignoreRules = ignoreRegExs;
  }

  public void setReplaceRules(Pattern[] replaceRegExs) {
    this.replaceRules = replaceRegExs;
  }

  public void setReplaceText(String[] replacementStrings) {
    this.replaceText = replacementStrings;
  }

  public void setMaximumMessageLines(int numberOfLines) {
    this.maximumMessageLines = numberOfLines;
  }

  public int getMaximumMessageLines() {
    return this.maximumMessageLines;
  }

  public void setDateFormat(String stringDateFormat) {
    // The string and the formatter are replaced together so getDateFormat always describes the
    // formatter in use.
    this.dateFormatString = stringDateFormat;
    this.dateFormat = new SimpleDateFormat(this.dateFormatString);
  }

  public String getDateFormat() {
    return dateFormatString;
  }

  public String getTimestampMatch() {
    // Requires setTimestampMatch to have been given a pattern first.
    return timestampPattern.pattern();
  }

  public void setTimestampMatch(Pattern timestampPattern) {
    this.timestampPattern = timestampPattern;
  }

  public int getTimestampMessageCount() {
    return dateMessageCount;
  }

  public int getUnparseableDateCount() {
    return unparseableDateCount;
  }

  public int getTotalMessageCount() {
    return totalMessageCount;
  }

  public boolean compareTimestampUsingRegex() {
    return timestampRegexCompare;
  }

  public Date getAgoBaseDate() {
    return agoBaseDate;
  }

  public void setAgoBaseDate(Date agoBaseDate) {
    // Switches to minutes-ago mode. The mode setters overwrite each other's flags, so whichever is
    // called last decides the filtering mode.
    this.agoBaseDate = agoBaseDate;
    timestampRegexCompare = false;
    dateRangeCompare = false;
  }

  public void setMinutesAgo(int minutes) {
    // Also leaves date-range mode, so call it before setDateRangeStart/End if both are configured.
    this.minutesAgo = minutes;
    timestampRegexCompare = false;
    dateRangeCompare = false;
  }

  public int getMinutesAgo() {
    return minutesAgo;
  }

  public void setDateRangeStart(Date rangeStart) {
    // Enters date-range mode. setDateRangeEnd must also be called, since the comparison uses both
    // ends.
    this.dateRangeStart = rangeStart;
    timestampRegexCompare = false;
    dateRangeCompare = true;
  }

  public void setDateRangeEnd(Date rangeEnd) {
    this.dateRangeEnd = rangeEnd;
    timestampRegexCompare = false;
    dateRangeCompare = true;
  }

  public Date getDateRangeStart() {
    return dateRangeStart;
  }

  public Date getDateRangeEnd() {
    return dateRangeEnd;
  }

  public Date getReportStartDate() {
    return reportStartDate;
  }

  public Date getReportEndDate() {
    return reportEndDate;
  }

  public Date getMatchingDateStartDate() {
    return matchingDateStartDate;
  }

  public Date getMatchingDateEndDate() {
    return matchingDateEndDate;
  }

  public Date getMatchingTypeEndDate() {
    return matchingTypeEndDate;
  }

  public Date getMatchingTypeStartDate() {
    return matchingTypeStartDate;
  }

  public String getCounterReportDescription() {
    return DEFAULT_COUNTER_HEADER;
  }

  public String getCounterColumnDescription() {
    return DEFAULT_COUNTER_COLUMN;
  }

  public boolean isExtendedOptionEnabled() {
    return extendedOptionEnabled;
  }

  public void setExtendedOption(boolean extendedOption) {
    this.extendedOptionEnabled = extendedOption;
  }

  public void setCommandLine(HashMap<String, String> optionsMap) {
    this.commandLineMap = optionsMap;
  }

  public HashMap<String, String> getCommandLine() {
    return this.commandLineMap;
  }

}
