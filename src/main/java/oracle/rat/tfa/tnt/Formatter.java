/*
 * Collects report settings through setters, then turns one AnalyzedMessages result into an ordered
 * list of Renderable lines: header labels, counts with optional date ranges, and ranked summary
 * tables. format builds that list and lets Recordable or CustomCounter implementations add their
 * own lines to it. renderAsText prints a finished list, lining labelled lines up on the widest
 * label and filtering InfoMessage lines by mode. Setters must run before format for their values
 * to appear, and the timestamp and type labels fall back to the analyzed messages on the first
 * call.
 */
package oracle.rat.tfa.tnt;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.rat.tfa.tnt.processors.CustomCounter;
import oracle.rat.tfa.tnt.recorders.Recordable;
import oracle.rat.tfa.tnt.util.FormatUtils;
import oracle.rat.tfa.tnt.util.StringUtils;

public class Formatter {

  /**
   * addSummary appends the column name (type or the type label) after these headings, and
   * HEADING_DASH gives the rule beneath them.
   */
  public static final String HEADING_TEXT = "   Occurrences percent  server name          ";
  public static final String HEADING_DASH = "   ----------- -------  -------------------- -----";
  public static final String FOOTER_DASH = "   ----------- -------";
  /**
   * Values for renderAsText's infoMode; any value other than MODE_INFO_ONLY or MODE_INFO_SUPPRESS
   * prints every line, the same as MODE_ALL.
   */
  public static final int MODE_ALL = 0;
  public static final int MODE_INFO_ONLY = 1;
  public static final int MODE_INFO_SUPPRESS = 2;
  public static final String PUBLISHED_DATE_FORMAT = "dd-MMM-yyyy hh:mm:ss aa zzz";

  /**
   * Used for the analysis start time and for both ends of every date range, so all published dates
   * share one pattern.
   */
  private SimpleDateFormat publishedDateFormat = new SimpleDateFormat(PUBLISHED_DATE_FORMAT);
  private String timestampLabel;
  private String typeLabel;
  private String dateRegex;
  private String configFilename;
  private String configGroup;
  private String genericParameter;
  private String configRuleset;
  private String title;
  private String description;
  private String note;
  private Date analysisStartDate;
  private Date reportStartDate;
  private Date reportEndDate;
  private Date matchingDateStartDate;
  private Date matchingDateEndDate;
  private Date matchingTypeStartDate;
  private Date matchingTypeEndDate;
  private long elapsedTime = 0l;
  /**
   * Both counts stay out of the report while zero; any other value adds an alert line.
   */
  private int fatalReadCount = 0;
  private int unparseableDateCount = 0;
  private boolean extendedOptionEnabled = false;

  /**
   * Builds the report top to bottom, so list order is print order; totalResults caps the rows per
   * summary table, and patterns and explanations are only used for the unique-error table.
   */
  public ArrayList format(AnalyzedMessages msgs, int totalResults,
      Pattern[] patterns, String explanations[], Properties configProps) {

    // Filled only when unset, so labels taken from the first msgs stay in place for later calls on
    // this Formatter.
    if (this.timestampLabel == null)
      this.timestampLabel = msgs.getTimestampMatch();
    if (typeLabel == null)
      this.typeLabel = msgs.getTypeMatch().toLowerCase();

    ArrayList messages = new ArrayList();
    messages.add(new PlainText(""));

    if (this.title != null) {
      messages.add(new LabelledText("Report title", this.title));
    }
    if (this.description != null) {
      messages.add(new LabelledText("Report description", this.description));
    }
    if (this.note != null) {
      messages.add(new LabelledText("Report note", this.note));
    }

    messages.add(new LabelledText("Report date range", timestampLabel));
    // Reports the JVM default zone, which publishedDateFormat also uses unless its zone is
    // changed.
    TimeZone serverTimeZone = java.util.TimeZone.getDefault();

    messages.add(new LabelledText("Report (default) time zone", serverTimeZone
        .getDisplayName(false, TimeZone.SHORT)
        + " - " + serverTimeZone.getDisplayName()));
    if (dateRegex != null)
      messages.add(new LabelledText("Date regex", dateRegex));

    if (this.analysisStartDate != null) {
      messages.add(new LabelledText("Analysis started at", publishedDateFormat
          .format(this.analysisStartDate)));
    }

    messages.add(new LabelledText("Elapsed analysis time", StringUtils
        .getPrettyTime(this.elapsedTime)));

    if (this.configFilename != null) {
      messages.add(new LabelledText("Configuration file", this.configFilename));
    }
    if (this.configGroup != null) {
      messages
          .add(new LabelledText("Configuration group", this.configGroup));
    }
    if (this.configRuleset != null) {
      messages.add(new LabelledText("Configuration ruleset",
          this.configRuleset));
    }
    if (this.genericParameter != null) {
      messages.add(new LabelledText("Parameter", this.genericParameter));
    }

    if (this.fatalReadCount != 0) {
      messages.add(labelInt("FATAL TOASTER FILE READ ERRORS",
          this.fatalReadCount));
    }

    if (this.unparseableDateCount != 0) {
      messages.add(labelInt(
          "ALERT! UNPARSEABLE DATE COUNT, LOG PARSER ISSUE",
          this.unparseableDateCount));
    }

    // Always listed; the date suffix is added only when both report dates are set.
    messages.add(labelInt("Total " + msgs.getMessageLabel().toLowerCase()
        + " count", msgs.getTotalMessageCount(), this.getPrettyDateRange(
        reportStartDate, reportEndDate)));

    // With no messages counted, the report ends after the total line and the closing blank line.
    if (msgs.getTotalMessageCount() > 0) {
      messages.add(labelInt(msgs.getMessageLabel() + "s matching "
          + timestampLabel, msgs.getTimestampMessageCount(), this
          .getPrettyDateRange(matchingDateStartDate, matchingDateEndDate)));

      if (msgs.getUnparseableURLCount() > 0) {
        messages.add(labelInt("Unparseable referer URL count", msgs
            .getUnparseableURLCount()));
      }
      // Recordable results append their own lines into this same list, between the URL count and
      // the type lines.
      if (msgs instanceof Recordable) {
        ((Recordable) msgs).record(messages, matchingDateStartDate,
            matchingDateEndDate, this.configGroup, configProps);
      }

      // When type matches are not printed, msgs must be a CustomCounter, or the cast below throws
      // ClassCastException.
      if (msgs.printTypeMatches()) {

        messages.add(labelInt(timestampLabel + " " + typeLabel + " count",
            msgs.getTimestampErrorCount(), this.getPrettyDateRange(
                matchingTypeStartDate, matchingTypeEndDate)));
        messages.add(labelInt(timestampLabel + " ignored " + this.typeLabel
            + " count", msgs.getTimestampIgnoreErrorCount()));
        messages.add(labelInt(timestampLabel + " unique " + this.typeLabel
            + " count", msgs.getTimestampUniqueErrorCount()));

        messages.add(new PlainText(""));

        // The types table is built without patterns or explanations; only the second table looks
        // up explanations and honours the extended option.
        if (msgs.getTimestampMessageCount() > 0) {
          addSummary(messages, msgs.getTypes(), timestampLabel, "type",
              msgs.getMessageLabel() + " types", totalResults, null, null,
              false);

          addSummary(messages, msgs.getErrors(), timestampLabel, this.typeLabel,
              "Unique " + this.typeLabel + " " + msgs.getMessageLabel().toLowerCase() + "s",
              totalResults, patterns, explanations, this.extendedOptionEnabled);
        }
      } else {
        ((CustomCounter) msgs).generateMessages(messages);
      }
    }
    messages.add(new PlainText(""));

    return messages;
  }

  public void setExtendedOption(boolean extendedOptionEnabled) {
    this.extendedOptionEnabled = extendedOptionEnabled;
  }

  public boolean isExtendedOptionEnabled() {
    return this.extendedOptionEnabled;
  }

  public void setReportStartDate(Date date) {
    this.reportStartDate = date;
  }

  public void setReportEndDate(Date date) {
    this.reportEndDate = date;
  }

  public void setMatchingDateStartDate(Date date) {
    this.matchingDateStartDate = date;
  }

  public void setMatchingDateEndDate(Date date) {
    this.matchingDateEndDate = date;
  }

  public void setMatchingTypeStartDate(Date date) {
    this.matchingTypeStartDate = date;
  }

  public void setMatchingTypeEndDate(Date date) {
    this.matchingTypeEndDate = date;
  }

  public void setFatalReadCount(int count) {
    this.fatalReadCount = count;
  }

  public void setUnparseableDateCount(int count) {
    this.unparseableDateCount = count;
  }

  public void setElapsedTime(long elapsedTime) {
    this.elapsedTime = elapsedTime;
  }

  public void setConfigGroup(String group) {
    this.configGroup = group;
  }

  public void setConfigRuleset(String ruleset) {
    this.configRuleset = ruleset;
  }

  public String getConfigRuleset() {
    return this.configRuleset;
  }

  public void setGenericParameter(String parameter) {
    this.genericParameter = parameter;
  }

  public void setConfigFilename(String filename) {
    this.configFilename = filename;
  }

  public void setDateRegex(String regex) {
    this.dateRegex = regex;
  }

  public void setTimestampLabel(String label) {
    this.timestampLabel = label;
  }

  public String getTimestampLabel() {
    return this.timestampLabel;
  }

  public void setTypeLabel(String label) {
    this.typeLabel = label.toLowerCase();
  }

  public String getTypeLabel() {
    return this.typeLabel;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getTitle() {
    return this.title;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public String getNote() {
    return this.note;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getDescription() {
    return this.description;
  }

  public void setAnalysisStartDate(Date analysisStartDate) {
    this.analysisStartDate = analysisStartDate;
  }

  public Date getAnalysisStartDate() {
    return this.analysisStartDate;
  }

  /**
   * width comes from all messages before any filtering, so the label column is the same in every
   * mode.
   */
  public static void renderAsText(ArrayList messages, PrintStream out,
      int infoMode) {
    int width = StringUtils.getWidestLabel(messages);
    for (int i = 0; i < messages.size(); i++) {
      Renderable message = (Renderable) messages.get(i);
      switch (infoMode) {
      case Formatter.MODE_INFO_ONLY:
        if (message instanceof InfoMessage)
          out.println(message.render(width));
        break;
      case Formatter.MODE_INFO_SUPPRESS:
        if (!(message instanceof InfoMessage))
          out.println(message.render(width));
        break;
      default: // do both
        out.println(message.render(width));
        break;
      }
    }
  }

  /**
   * Returns an empty string unless both dates are set, so callers can always append the result to
   * a count.
   */
  public String getPrettyDateRange(Date start, Date end) {
    String prettyRange = "";
    if (start != null && end != null) {
      prettyRange = ", from " + publishedDateFormat.format(start) + " to "
          + publishedDateFormat.format(end);
    }
    return prettyRange;
  }

  /**
   * Adds a titled table: heading rows, one SummarizedText per key up to totalResults, a single
   * folded line for the rest, then a total footer.
   */
  private void addSummary(ArrayList messages, HashMap errors, String label,
      String type, String errorLabel, int totalResults, Pattern[] patterns,
      String[] explanations, boolean extendedOptionEnabled) {
    messages.add(new PlainText(errorLabel + " for " + label));
    messages.add(new PlainText(HEADING_TEXT + type));
    messages.add(new PlainText(HEADING_DASH));

    // Keys are ordered by Summary's natural order; only that order decides which keys get their
    // own rows.
    Summary[] keys = Summary.convertMapToArray(errors, false);
    Arrays.sort(keys);
    // Percentages on every row use the total over all keys, including folded ones.
    int totalOccurrences = calcTotalOccurrences(errors);
    int otherKeysCount = 0;
    int otherKeysTotalCount = 0;
    int otherKeysMinCount = 0;
    int otherKeysMaxCount = 0;
    for (int i = 0; i < keys.length; i++) {
      // With totalResults 3 and five keys, indexes 0 to 2 get rows and indexes 3 and 4 are folded;
      // totalResults of 0 or less folds every key.
      if (i > totalResults - 1) {
        // keys beyond the requested number of results are folded into one summary line
        otherKeysCount++;
        // The maximum is taken from the first folded key and the minimum is overwritten by each
        // later one, so it ends as the last folded key's count.
        if (otherKeysMaxCount == 0)
          otherKeysMaxCount = keys[i].getTotalCount();
        otherKeysMinCount = keys[i].getTotalCount();
        otherKeysTotalCount += keys[i].getTotalCount();
      } else {
        String choppedExplanation = getExplanation(messages,
            keys[i].getName(), patterns, explanations);
        messages.add(new SummarizedText(keys[i].getName(),
            (HashMap) errors.get(keys[i].getName()), totalOccurrences,
            choppedExplanation, extendedOptionEnabled));
      }
    }
    if (otherKeysCount > 0) {
      messages
          .add(new PlainText(
              FormatUtils.getIndentedCommaInt(otherKeysTotalCount, 14)
                  + " "
                  + FormatUtils.getIndentedPercent(otherKeysTotalCount,
                      totalOccurrences, 7)
                  + "                       "
                  + FormatUtils.INT_COMMA_FORMAT.format(otherKeysCount)
                  + " other "
                  + errorLabel.toLowerCase()
                  + " occurring a maximum of "
                  + FormatUtils.INT_COMMA_FORMAT.format(otherKeysMaxCount)
                  + " times down to a minimum of "
                  + FormatUtils.INT_COMMA_FORMAT.format(otherKeysMinCount)
                  + " times"));
    }
    messages.add(new PlainText(FOOTER_DASH));
    // The footer is fixed at 100.0% because every row's percentage is measured against
    // totalOccurrences.
    messages.add(new PlainText(
        FormatUtils.getIndentedCommaInt(totalOccurrences, 14) + "  100.0%"));
    messages.add(new PlainText(""));
  }

  /**
   * Sums the TOTAL_TOKEN count held in each key's inner map; an inner map without that entry ends
   * in a NullPointerException.
   */
  private static int calcTotalOccurrences(HashMap errors) {
    int total = 0;
    Set serverSet = errors.keySet();
    java.util.Iterator serverIter = serverSet.iterator();
    while (serverIter.hasNext()) {
      HashMap tokenHash = (HashMap) errors.get(serverIter.next());
      Integer count = (Integer) tokenHash.get("TOTAL_TOKEN");
      total += count.intValue();
    }
    return total;
  }

  /**
   * Tries patterns in array order and returns the explanation at the index of the first pattern
   * found in sampleLine; a match without an explanation at that index is skipped, and null comes
   * back when either array is null or nothing fits.
   */
  String getExplanation(ArrayList messages, String sampleLine,
      Pattern[] patterns, String[] explanations) {

    if (patterns != null && explanations != null) {
      for (int j = 0; j < patterns.length; j++) {
        if (patterns[j] != null) {
          Matcher matcher = patterns[j].matcher(sampleLine);
          if (matcher.find()) {
            if (j < explanations.length && explanations[j] != null) {
              return explanations[j];
            }
          }
        }
      }
    }

    return null;
  }

  private LabelledText labelInt(String label, int i) {
    return labelInt(label, i, "");
  }

  /**
   * Passes a width of 14, the same value used for the summary counts and totals, so the numbers
   * share one column.
   */
  private LabelledText labelInt(String label, int i, String suffix) {
    return new LabelledText(label, FormatUtils.getIndentedCommaInt(i, 14)
        + suffix);
  }

}
