package oracle.rat.tfa.tnt.processors;

import java.util.ArrayList;
import java.util.Arrays;

import oracle.rat.tfa.tnt.PlainText;
import oracle.rat.tfa.tnt.Source;
import oracle.rat.tfa.tnt.Summary;
import oracle.rat.tfa.tnt.records.Record;
import oracle.rat.tfa.tnt.util.FormatUtils;
import oracle.rat.tfa.tnt.util.StringUtils;

/**
 * Abstract Base class used to create Message processors for filtering and counting time ranges.
 */
public abstract class TimeRangeMessageProcessor extends BaseMessageProcessor implements CustomCounter {
  public static final String COUNTER_HEADING_TEXT = "      Requests percent  ";
  public static final String COUNTER_HEADING_DASH = "   ----------- -------  --------------------";

  protected String reportDescription;
  protected String columnDescription;

  public boolean printTypeMatches() {
    return false;
  }

  public String getMessageLabel() {
    return "Request";
  }

  /**
   * Parse the log line, and if it is in the range for which this message processor instance wishes
   * to compute statistics, processes the request.
   *
   * @param record a decoded log record
   * @param source information about the record source
   */
  public void process(Record record, Source source) {
    // Records without a timestamp are dropped before counting, so they appear in no total or date
    // range.
    if ((record == null) || !StringUtils.hasValue(record.getTimestamp())) return;

    // Increment the count of all records that are processed by this message processor
    totalMessageCount++;

    // Calculate report date range including all lines processed by this message processor, and not just those included in statistics
    parseTimestamp(record.getTimestamp());
    reportStartDate = calcStartDate(reportStartDate);
    reportEndDate   = calcEndDate(reportEndDate);

    // If the record falls in a range compatible with that specified on the command-line ...
    if (checkIfTimestampMatches(record.getTimestamp())) {
      // This counts only records that pass the timestamp check. totalMessageCount above counts
      // every timestamped record.
      dateMessageCount++;

      // Calculate the date range represented by the lines that are included in these particular statistics
      matchingDateStartDate = calcStartDate(matchingDateStartDate);
      matchingDateEndDate   = calcEndDate(matchingDateEndDate);

      // Do the custom processing desired by the sub-class.
      processValidRecord(record, source);
    }
  }

  public String getCounterReportDescription() {
    return reportDescription;
  }

  public String getCounterColumnDescription() {
    return columnDescription;
  }

  public abstract void processValidRecord(Record record, Source source);

  public void generateMessages(ArrayList messages) {
    messages.add(new PlainText(""));
    messages.add(new PlainText(reportDescription));
    messages.add(new PlainText(COUNTER_HEADING_TEXT + columnDescription));
    messages.add(new PlainText(COUNTER_HEADING_DASH));
    Summary[] values = Summary.convertMapToArray(genericCounter, true);
    Arrays.sort(values);
    // Percentages are computed against this counter total.
    int totalCount = genericCounter.getTotal();
    for (int i = 0; i < values.length; i++) {
      // The widths 14 and 7 plus the separating space give 22 characters. These are the offsets at
      // which "Requests" and "percent" end in COUNTER_HEADING_TEXT.
      String countAndPercent = FormatUtils.getIndentedCommaInt(values[i].getTotalCount(), 14) + " " +
        FormatUtils.getIndentedPercent(values[i].getTotalCount(), totalCount, 7);
      messages.add(new PlainText(countAndPercent + "  " + values[i].getName()));
    }
    messages.add(new PlainText("   ----------- -------"));
    // The total line always shows "100.0%" and is not computed from the counts.
    messages.add(new PlainText(FormatUtils.getIndentedCommaInt(totalCount, 14) + "  100.0%"));
    messages.add(new PlainText(""));
  }
}
