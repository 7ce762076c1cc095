/*
 * Collects log records whose message matches a required regular expression and, if an optional
 * second regex is given, does not match that one, then lists them in the report. init must run
 * first: it compiles both patterns from the parameters and takes case sensitivity from a '/.../c'
 * or '/.../i' wrapper. The inherited process method passes each record in the time range to
 * processValidRecord, which adds matches to a list that can be capped. generateMessages prints the
 * patterns, case flags and match count, then the sorted matches.
 */
package oracle.rat.tfa.tnt.processors;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import oracle.rat.tfa.tnt.LabelledText;
import oracle.rat.tfa.tnt.PlainText;
import oracle.rat.tfa.tnt.Renderable;
import oracle.rat.tfa.tnt.Source;
import oracle.rat.tfa.tnt.records.BasicRecord;
import oracle.rat.tfa.tnt.records.Record;
import oracle.rat.tfa.tnt.util.FormatUtils;
import oracle.rat.tfa.tnt.util.MiscUtils;
import oracle.rat.tfa.tnt.util.StringUtils;

/**
 * Pattern matching message processor class which processes log messages that matches the pattern requested.
 */
public class PatternMatchingMessageProcessor extends TimeRangeMessageProcessor {
  /**
   * Formatted with MessageFormat: {0} is the regex text as given and {1} is the
   * PatternSyntaxException message.
   */
  public static final String INVALID_REGEX = "Regular expression \"{0}\" is not valid, Error: {1}";
  public static final String MISSING_REGEX = "Regular expression is missing! Null or empty string is not allowed, " +
    "use -p option to set the regular expression parameter.";

  private Pattern pattern;
  private Pattern filterPattern;

  private ArrayList matches = new ArrayList();
  private boolean caseSensitive = false;
  private boolean filterCaseSensitive = false;
  private int logMatchCount = 0;

  /**
   * Setup the message processor with the provided pattern.
   *
   */
  public Renderable[] init() {
    // The main regex is mandatory; a missing value stops setup with MISSING_REGEX.
    String regex = getParameter();
    if (!StringUtils.hasValue(regex)) {
      // Didn't get the mandatory regex parameter
      throw new IllegalArgumentException(MISSING_REGEX);
    }

    // True while the main regex has not yet been compiled
    boolean compilingMainRegex = true;
    try {
      caseSensitive = deriveParameterCaseSensitivity(regex);
      pattern       = compilePattern(regex);
      compilingMainRegex = false;

      // The optional parameter reuses the same variable; when it is absent no filter pattern
      // exists and every main match is kept.
      regex = getOptionalParameter();
      if (StringUtils.hasValue(regex)) {
        filterCaseSensitive = deriveParameterCaseSensitivity(regex);
        filterPattern       = compilePattern(regex);
      }
    }
    catch (PatternSyntaxException pse) {
      MessageFormat messageFormat = new MessageFormat(INVALID_REGEX);
      // Both compiles share one catch, so this flag picks which raw parameter the error message
      // quotes.
      if (compilingMainRegex)
        throw new IllegalArgumentException(messageFormat.format(new Object[]{getParameter(), pse.getMessage()}));
      else
        throw new IllegalArgumentException(messageFormat.format(new Object[]{getOptionalParameter(), pse.getMessage()}));
    }
    return new Renderable[0];
  }

  private boolean isParameterCaseSensitive(String regex) {
    boolean result = false;
    // '/.../c' marks a case-sensitive regex and '/.../i' a case-insensitive one; any other text is
    // used as the regex itself.
    if (regex.startsWith("/") && regex.endsWith("/c"))
      result = true;
    return result;
  }

  private boolean isParameterCaseInsensitive(String regex) {
    boolean result = false;
    if (regex.startsWith("/") && regex.endsWith("/i"))
      result = true;
    return result;
  }

  /**
   * Returns true only for the '/.../c' form; plain regexes report false, which agrees with
   * compilePattern compiling them ignoring case.
   */
  private boolean deriveParameterCaseSensitivity(String regex) {
    boolean result = false;
    if (isParameterCaseSensitive(regex)) {
      result = true;
    } else if (isParameterCaseInsensitive(regex)) {
      result = false;
    }
    return result;
  }

  private Pattern compilePattern(String regex) {
    Pattern pattern;

    if (isParameterCaseSensitive(regex)) {
      // Drops the leading '/' and the two-character suffix: '/Error/c' compiles 'Error'
      // case-sensitive and '/warn/i' compiles 'warn' ignoring case, while 'ORA-' is compiled as it
      // stands, also ignoring case.
      pattern = Pattern.compile(regex.substring(1, regex.length() - 2));
    } else if (isParameterCaseInsensitive(regex)) {
      pattern = Pattern.compile(regex.substring(1, regex.length() - 2), Pattern.CASE_INSENSITIVE);
    } else {
      pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
    }

    return pattern;
  }

  public String getMessageLabel() {
    return "Message";
  }

  public int getLogMatchCount() {
    return logMatchCount;
  }

  /**
   * Processes log lines whose timestamp falls within the period for which this particular
   * message processor instance will compute statistics.
   *
   * @param record a basic log record
   * @param source information about the record source
   */
  public void processValidRecord(Record record, Source source) {
    // Records that are not BasicRecord are ignored. pattern stays null until init has run, so init
    // must come first.
    if ((record == null) || !(record instanceof BasicRecord)) return;

    String thisLine = ((BasicRecord) record).getMessage();
    if (thisLine != null) {
      Matcher      matcher   = pattern.matcher(thisLine);
      if (matcher.find()) {
        // The filter excludes: with main regex 'error' and filter 'timeout', 'error: disk full' is
        // kept and 'error: timeout' is dropped.
        if (filterPattern != null) {
          matcher = filterPattern.matcher(thisLine);
          if (!matcher.find()) {
            addRecordToMatches(record, source);
          }
        } else {
          addRecordToMatches(record, source);
        }
      }
    }
  }

  /**
   * Stores the source on the record so that generateMessages can print it later under the extended
   * option.
   */
  private void addRecordToMatches(Record record, Source source) {
    ((BasicRecord) record).setSource(source);
    // The record is given the inherited timestampAsDate only when the inherited
    // timestampParseSuccess flag is set.
    if (timestampParseSuccess) record.setTimestampAsDate(timestampAsDate);
    logMatchCount++;
    matches.add(record);
    // logMatchCount counts every match, but with a positive limit the list is trimmed by
    // MiscUtils.deleteOldestRecord whenever it grows past that limit, so Match count can exceed
    // the number of lines printed. A limit of zero or less keeps all matches.
    if (getMaximumMessageLines() > 0 && matches.size() > getMaximumMessageLines()) {
      MiscUtils.deleteOldestRecord(matches);
    }
  }

  public boolean isCaseSensitive() {
    return caseSensitive;
  }

  public boolean isFilterCaseSensitive() {
    return filterCaseSensitive;
  }

  public List getMatches() {
    return matches;
  }

  void setMatches(ArrayList matches) {
    this.matches = matches;
  }

  Pattern getPattern() {
    return pattern;
  }

  Pattern getFilterPattern() {
    return filterPattern;
  }

  void setLogMatchCount(int logMatchCount) {
    this.logMatchCount = logMatchCount;
  }

  public void generateMessages(ArrayList messages) {
    // pattern() shows the regex as compiled, without any '/.../c' or '/.../i' wrapper.
    messages.add(new LabelledText("Matching regex", pattern.pattern()));
    messages.add(new LabelledText("Case sensitive", Boolean.toString(caseSensitive)));
    if (filterPattern != null) {
      messages.add(new LabelledText("Filter regex", filterPattern.pattern()));
      messages.add(new LabelledText("Filter case sensitive", Boolean.toString(filterCaseSensitive)));
    }
    messages.add(new LabelledText("Match count", FormatUtils.getIndentedCommaInt(getLogMatchCount(), 0)));
    // Sorts the stored list in place by the records' natural order.
    Collections.sort(matches);
    for (int i = 0; i < matches.size(); i++) {
      BasicRecord basicRecord = (BasicRecord) matches.get(i);
      messages.add(new PlainText(generateSource(basicRecord) + basicRecord.getTimestamp() + " - " + basicRecord.getType() + " - " + basicRecord.getMessage()));
    }
  }

  private String generateSource(BasicRecord basicRecord) {
    String source = "";
    // The source and a trailing space are added only with the extended option and a stored source;
    // otherwise each line starts with the timestamp.
    if (isExtendedOptionEnabled() && basicRecord.getSource() != null) {
      source = basicRecord.getSource().toString() + " ";
    }
    return source;
  }
}
