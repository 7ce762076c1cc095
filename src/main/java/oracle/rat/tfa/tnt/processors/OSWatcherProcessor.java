/*
 * Turns OSWatcher chunks of top and slabinfo output into named numeric statistics and, at report
 * time, into summary messages. processValidRecord walks each chunk's lines, processEachLine picks
 * a parser by line prefix, and each parser checks its token count and numbers before calling
 * addStatistic, logging a warning instead when a line doesn't fit. Statistics build up in one
 * shared list, which generateMessages hands to StatisticalTotals, sorts and turns into messages.
 * The -w option does two things: it keeps each statistic's source record, and it makes
 * generateMessages write each summary's data points, with the full chunk text, to a .lst file.
 */
package oracle.rat.tfa.tnt.processors;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import oracle.rat.tfa.tnt.Source;
import oracle.rat.tfa.tnt.Statistic;
import oracle.rat.tfa.tnt.StatisticalSummary;
import oracle.rat.tfa.tnt.StatisticalTotals;
import oracle.rat.tfa.tnt.records.OSWatcherRecord;
import oracle.rat.tfa.tnt.records.Record;
import oracle.rat.tfa.tnt.util.DefaultTextFileWriter;
import oracle.rat.tfa.tnt.util.StringUtils;
import oracle.rat.tfa.tnt.util.TextFileWriter;

/**
 * OSWatcher data comes in chunks, each containing a time stamp and a number of lines.  Statistics are collected from the
 * lines of each chunk and summarised when the messages are generated.
 */
public class OSWatcherProcessor extends TimedRecordProcessor implements CustomCounter {
  /**
   * Counts calls to processValidRecord, one per chunk, whether or not any statistic could be
   * parsed from it.
   */
  private int validRecordCount = 0;
  /**
   * Holds every Statistic from every chunk in arrival order; generateMessages totals the list but
   * does not clear it.
   */
  private ArrayList statistics = new ArrayList();
  /**
   * Receives the -w report; a writer passed to setTextFileWriter only takes effect if set before
   * generateMessages opens it.
   */
  private TextFileWriter writer = new DefaultTextFileWriter();

  public boolean printTypeMatches() {
    return false;
  }

  /**
   * Lines of one chunk are read in order; a chunk whose line list is null still counts as valid
   * but adds nothing.
   */
  public void processValidRecord(Date timestamp, String host, Record record, Source source) {
    validRecordCount++;

    OSWatcherRecord oswRecord = (OSWatcherRecord) record;
    ArrayList lines = oswRecord.getLines();
    // Once set, this stays set for the rest of the chunk, so every line after the slabinfo header,
    // and no line before it, is read as a slab row.
    boolean parsingSlabinfo = false;

    if (lines != null) {
      for (int i=0; i<lines.size(); i++) {
        // When we find the "slabinfo" header we'll start doing special processing
        String thisLine = (String) lines.get(i);
        // The header line itself produces no statistic; it only switches the mode.
        if (thisLine.startsWith("slabinfo")) {
          parsingSlabinfo = true;
        } else {
          processEachLine(timestamp, host, source, lines, i, oswRecord, parsingSlabinfo);
        }
      }
    }
  }

  private void processEachLine(Date timestamp, String host, Source source, ArrayList lines, int i, OSWatcherRecord oswRecord, boolean parsingSlabinfo) {
    String thisLine = (String) lines.get(i);
    // In slabinfo mode no other prefix is checked, so after the header even a line starting with
    // 'top - ' or 'Cpu' goes to the slab parser.
    if (parsingSlabinfo) {
      processSlabinfoLine(timestamp, host, source, thisLine, oswRecord);
    } else {
      // These are independent ifs, not else-ifs, so a line goes to every parser whose test it
      // passes; Mem: and Swap: share one parser that takes the group name from the prefix.
      if (thisLine.startsWith("top - ")) {
        processTopLine(timestamp, host, source, thisLine, oswRecord);
      }
      if (thisLine.startsWith("Cpu")) {
        processCpuLine(timestamp, host, source, thisLine, oswRecord);
      }
      if (thisLine.startsWith("Tasks:")) {
        processTasksLine(timestamp, host, source, thisLine, oswRecord);
      }
      if (thisLine.startsWith("Mem:")) {
        processMemSwapLine(timestamp, host, source, thisLine, oswRecord);
      }
      if (thisLine.startsWith("Swap:")) {
        processMemSwapLine(timestamp, host, source, thisLine, oswRecord);
      }
      // Trimming first lets trailing spaces still match, so any line whose last text is [kswapd0]
      // is taken as that process's row.
      if (thisLine.trim().endsWith("[kswapd0]")) {
        processKswapdLine(timestamp, host, source, thisLine, oswRecord);
      }
    }
  }

  private void processSlabinfoLine(Date timestamp, String host, Source source,
                                   String thisLine, OSWatcherRecord oswRecord) {
    // The column heading row starts with '# name' and is skipped without a warning.
    if (!thisLine.startsWith("# name")) {
      String[] tokens = thisLine.trim().split(" +");
      try {
        // Columns 1 and 3 become active objects and object size: for 'dentry 5000 6000 192 21 1'
        // this gives slabinfo.dentry.active_objs = 5000 and slabinfo.dentry.object_size = 192.
        checkArraySize(tokens, 6);
        // Both values are parsed before either is added, so a bad value in either column leaves
        // neither statistic behind.
        Double.parseDouble(tokens[1]);
        Double.parseDouble(tokens[3]);
        addStatistic("slabinfo." + tokens[0] + ".active_objs", timestamp, host, new BigDecimal(tokens[1]), source, oswRecord, "");
        addStatistic("slabinfo." + tokens[0] + ".object_size", timestamp, host, new BigDecimal(tokens[3]), source, oswRecord, "");
      }
      catch (NumberFormatException nfe) {
        createWarningMessage(thisLine, source, "slabinfo." + tokens[0] + ".xxx", "0 through 15");
      }
    }
  }

  private void processKswapdLine(Date timestamp, String host, Source source,
                                 String thisLine, OSWatcherRecord oswRecord) {
    String[] tokens = thisLine.trim().split(" +");
    try {
      // At least 12 columns are needed; index 8 becomes top.kswapd.cpu and index 9 becomes
      // top.kswapd.mem, both with units '%'.
      checkArraySize(tokens, 12);
      Double.parseDouble(tokens[8]);
      Double.parseDouble(tokens[9]);
      addStatistic("top.kswapd.cpu", timestamp, host, new BigDecimal(tokens[8]), source, oswRecord, "%");
      addStatistic("top.kswapd.mem", timestamp, host, new BigDecimal(tokens[9]), source, oswRecord, "%");
    }
    catch (NumberFormatException nfe) {
      createWarningMessage(thisLine, source, "top.kswapd.xxx statistics", "1 through 12");
    }
  }

  private void processTopLine(Date timestamp, String host, Source source, String thisLine, OSWatcherRecord oswRecord) {
    String[] tokens      = thisLine.trim().split(" +");
    // The uptime part of the header has a varying number of words, so the token count shifts where
    // the users and load figures sit. 'top - 10:00:01 up 3:02, 2 users, load average: 0.10, 0.20,
    // 0.30' splits into 12 tokens and keeps offset 0; 'up 5 days, 3:02,' adds two tokens, giving
    // 14 tokens and offset 2. Any count other than 13, 14 or 15 uses offset 0.
    int      timeOffset  = 0;
    if (tokens.length == 13) timeOffset = 1;
    if (tokens.length == 14) timeOffset = 2;
    if (tokens.length == 15) timeOffset = 3;
    createTopUsersStatistic(timestamp, host, source, thisLine, tokens, timeOffset, oswRecord);
    createTopLoadAverageStatistics(timestamp, host, source, thisLine, tokens, timeOffset, oswRecord);
  }

  private void processCpuLine(Date timestamp, String host, Source source, String thisLine, OSWatcherRecord oswRecord) {
    // The replacements make each field a single value%label token. ':100' and ',100' get a space
    // so that a 100.0 glued to the previous separator splits off, and '% ' is closed up. For
    // example 'Cpu(s):  2.0% us,  1.0% sy' yields '2.0%us,' and '1.0%sy'.
    String[] tokens = thisLine.trim().replace(":100", ": 100").replace(",100", ", 100").replace("% ", "%").split(" +");
    try {
      checkArraySize(tokens, 8);
      // Token 0 is the Cpu label. Each later token has its comma stripped and is split at '%', so
      // '2.0%us' gives top.cpu.util.us = 2.0. Statistics are added one token at a time, so those
      // added before a failing token stay in the list.
      for (int j=1; j<tokens.length; j++) {
        String[] tmpTokens = StringUtils.strip(tokens[j], ",").split("%");
        if (tmpTokens.length >= 2) {
          Double.parseDouble(tmpTokens[0]);
          addStatistic("top.cpu.util." + tmpTokens[1], timestamp, host, new BigDecimal(tmpTokens[0]), source, oswRecord, "%");
        } else {
          throw new NumberFormatException();
        }
      }
    }
    catch (NumberFormatException nfe) {
      createWarningMessage(thisLine, source, "top.cpu.util.XX statistics", "1 through 8");
    }
  }

  private void processTasksLine(Date timestamp, String host, Source source, String thisLine, OSWatcherRecord oswRecord) {
    String[] tokens = thisLine.trim().split(" +");
    try {
      // Reads value and label pairs starting at index 1. 'Tasks: 200 total, 1 running, 199
      // sleeping, 0 stopped, 0 zombie' is 11 tokens and gives top.tasks.total = 200,
      // top.tasks.running = 1 and so on, each label with its comma stripped.
      checkArraySize(tokens, 11);
      for (int j=1; j<tokens.length; j+=2) {
        Integer.parseInt(tokens[j]);
        addStatistic("top.tasks." + StringUtils.strip(tokens[j+1], ","), timestamp, host, new BigDecimal(tokens[j]), source, oswRecord, "");
      }
    }
    catch (NumberFormatException nfe) {
      createWarningMessage(thisLine, source, "top.tasks.X statistics", "1 through 10");
    }
  }

  private void processMemSwapLine(Date timestamp, String host, Source source, String thisLine, OSWatcherRecord oswRecord) {
    String[] tokens = thisLine.trim().split(" +");
    // The text before ':' names the group in lower case, so 'Mem:' gives 'mem' and 'Swap:' gives
    // 'swap'.
    String memSwap  = tokens[0].substring(0, tokens[0].indexOf(':')).toLowerCase();
    try {
      checkArraySize(tokens, 9);
      // Pairs run from index 1 and each value has 'k' stripped, so 'Mem: 1000k total, 900k used,
      // 100k free, 10k buffers' gives top.mem.total = 1000 with units 'k'. Integer.parseInt is the
      // check, so a value beyond int range is logged as a warning rather than stored.
      for (int j=1; j<tokens.length; j+=2) {
        Integer.parseInt(StringUtils.strip(tokens[j],"k"));
        addStatistic("top." + memSwap + "." + StringUtils.strip(tokens[j+1], ","), timestamp, host, new BigDecimal(StringUtils.strip(tokens[j],"k")), source, oswRecord, "k");
      }
    }
    catch (NumberFormatException nfe) {
      createWarningMessage(thisLine, source, "top." + memSwap + ".X statistics", "1 through 8");
    }
  }

  /**
   * Short lines raise the same NumberFormatException as bad numbers, so each parser's single catch
   * handles both cases with one warning.
   */
  private void checkArraySize(String[] tokens, int minimumLength) {
    if (tokens.length < minimumLength) throw new NumberFormatException();
  }

  private void createTopLoadAverageStatistics(Date timestamp, String host, Source source, String thisLine, String[] tokens, int timeOffset, OSWatcherRecord oswRecord) {
    try {
      checkArraySize(tokens, 12);
      // The words 'load' and 'average:' must sit at positions 7 and 8 plus the offset, and the
      // three averages follow them. In the 14-token example above the averages are tokens 11, 12
      // and 13, and the first two need their trailing commas stripped.
      if ("load".equals(tokens[7 + timeOffset]) && "average:".equals(tokens[8 + timeOffset])) {
        Double.parseDouble(StringUtils.strip(tokens[9 + timeOffset], ","));
        Double.parseDouble(StringUtils.strip(tokens[10 + timeOffset], ","));
        // All three values are parsed before any is added, so a line yields either all three load
        // averages or none.
        Double.parseDouble(tokens[11 + timeOffset]);
        addStatistic("top.loadavg.last01min", timestamp, host, new BigDecimal(StringUtils.strip(tokens[9 + timeOffset], ",")), source, oswRecord, "");
        addStatistic("top.loadavg.last05min", timestamp, host, new BigDecimal(StringUtils.strip(tokens[10 + timeOffset], ",")), source, oswRecord, "");
        addStatistic("top.loadavg.last15min", timestamp, host, new BigDecimal(tokens[11 + timeOffset]), source, oswRecord, "");
      } else {
        throw new NumberFormatException();
      }
    }
    catch (NumberFormatException nfe) {
      createWarningMessage(thisLine, source, "top.loadavg.lastXmin statistics", "9 through 14");
    }
  }

  private void createTopUsersStatistic(Date timestamp, String host, Source source, String thisLine, String[] tokens, int timeOffset, OSWatcherRecord oswRecord) {
    try {
      // The user count is the token just before 'users,' or 'user,', so a header reporting a
      // single user is read too.
      if ((tokens.length >= 9) && ("users,".equals(tokens[6 + timeOffset]) || "user,".equals(tokens[6 + timeOffset]))) {
        Integer.parseInt(tokens[5 + timeOffset]);
        addStatistic("top.users", timestamp, host, new BigDecimal(tokens[5 + timeOffset]), source, oswRecord, "");
      } else {
        throw new NumberFormatException();
      }
    }
    catch (NumberFormatException nfe) {
      createWarningMessage(thisLine, source, "top.users statistic", "8 through 10");
    }
  }

  private void createWarningMessage(String thisLine, Source source, String extractedFrom, String fieldPositions) {
    // Logs the statistic group, the whole line, the positions text passed by the caller and the
    // source; parsing then goes on with the next line.
    getLogger().warning("Unable to derive " + extractedFrom + " from line: " + thisLine + ". Positions " + fieldPositions + " were not the expected values. " + source);
  }

  private Logger getLogger() {
    return Logger.getLogger("oracle.rat.tfa.tnt.processors.OSWatcherProcessor");
  }

  public String getMessageLabel() {
    return "OSW rec";
  }

  /**
   * Return the number of records that have a valid time stamp
   */
  public int getValidRecordCount() {
    return validRecordCount;
  }

  public void generateMessages(ArrayList messages) {
    // The order is fixed: open the -w file, total and sort all statistics, emit messages while
    // writing each summary to the file, then close the file, which is closed only if it was opened
    // here.
    boolean fileOpened = false;
    HashMap commandMap = getCommandLine();
    fileOpened = openFileIfRequested(fileOpened, commandMap);
    // The values of the totals map are the StatisticalSummary objects iterated below, sorted by
    // their natural order.
    StatisticalTotals statisticalTotals = new StatisticalTotals(statistics);

    ArrayList valuesAsList = new ArrayList(statisticalTotals.getTotals().values());
    Collections.sort(valuesAsList);
    addSummaryMessageToList(messages, valuesAsList.iterator(), fileOpened, commandMap);
    closeFileIfRequested(fileOpened);
  }

  private void closeFileIfRequested(boolean fileOpened) {
    if (fileOpened) {
      try {
        // Only reached when the open succeeded; a close failure is logged and does not stop the
        // report.
        writer.close();
      } catch (IOException e) {
        getLogger().warning("Unable to close output file due to error: " + e.getMessage());
      }
    }
  }

  private boolean openFileIfRequested(boolean fileOpened, HashMap commandMap) {
    if (commandMap != null) {
      if (commandMap.containsKey("-w")) {
        String fileName = (String) commandMap.get("-w");
        // The suffix check ignores case, so 'out' becomes 'out.lst' while 'OUT.LST' is kept as
        // given.
        if (!fileName.toLowerCase().endsWith(".lst")) {
          fileName = fileName + ".lst";
        }
        try {
          writer.open(fileName);
          fileOpened = true;
        } catch (IOException e) {
          getLogger().warning("Unable to open output file: " + fileName + " due to error: " + e.getMessage());
        }
      }
    }
    return fileOpened;
  }

  /**
   * Package-level hook for replacing the writer before generateMessages uses it.
   */
  void setTextFileWriter(TextFileWriter writer) {
    this.writer = writer;
  }

  TextFileWriter getTextFileWriter() {
    return writer;
  }

  private void addSummaryMessageToList(ArrayList messages, Iterator iterator, boolean fileOpened, HashMap commandMap) {
    // The heading comes from the first summary and is added once, before any filtering. It
    // therefore appears whenever at least one summary exists, even if no line passes the filters;
    // with no summaries nothing at all is added.
    boolean addedHeading = false;
    while (iterator.hasNext()) {
      StatisticalSummary statisticalSummary = (StatisticalSummary) iterator.next();
      // With a file open, every summary is written, including zero ones that the message list
      // leaves out.
      if (fileOpened) writeSummaryToFile(statisticalSummary);
      if (!addedHeading) {
        messages.add(statisticalSummary.getLabelledHeading());
        addedHeading = true;
      }
      addToListIfNotZeroOrExtendedOption(messages, commandMap, statisticalSummary);
    }
  }

  private void addToListIfNotZeroOrExtendedOption(ArrayList messages, HashMap commandMap, StatisticalSummary statisticalSummary) {
    // A summary is listed when it is non-zero, or for any summary when -e or a non-empty parameter
    // is given; if a parameter is set, only names containing it then pass. With parameter
    // 'kswapd', top.kswapd.cpu is listed even when zero, while top.users is not.
    if (!statisticalSummary.isZero() || hasExtendedOptionOrParameter(commandMap)) {
      if ((parameter == null) || (statisticalSummary.getName().indexOf(parameter) > -1)) {
        messages.add(statisticalSummary.getLabelledText());
      }
    }
  }

  /**
   * Work out if the -p or -e option should be honoured.
   * @return true if -e was given or if a parameter (-p) was given.  If both -e and -p are not true, returns false.
   */
  private boolean hasExtendedOptionOrParameter(HashMap commandMap) {
    boolean hasExtendedOption = false;

    if (commandMap != null && commandMap.containsKey("-e")) {
        hasExtendedOption = true;
    }
    else if (parameter != null && !parameter.isEmpty()) {
        hasExtendedOption = true;
    }
    return hasExtendedOption;
  }

  private void writeSummaryToFile(StatisticalSummary summary) {
    String statisticName = summary.getName();
    try {
      // Each summary gets four data points, earliest, highest, lowest and latest, each written
      // with the full chunk it came from.
      writer.writeln("Statistic: " + statisticName);
      writeStatisticDetails(summary.getEarliest(), "first." + statisticName);
      writeStatisticDetails(summary.getHighest(), "highest." + statisticName);
      writeStatisticDetails(summary.getLowest(), "lowest." + statisticName);
      writeStatisticDetails(summary.getLatest(), "last." + statisticName);
    } catch (IOException e) {
      getLogger().warning("Unable to write to output file due to error: " + e.getMessage());
    }
  }

  private void writeStatisticDetails(Statistic statistic, String statisticVariant) throws IOException {
    Source source = statistic.getSource();
    // The record is present here because addStatistic stores it only when -w is given, the same
    // option that opens the file leading to this method; without -w it would be null.
    OSWatcherRecord record = statistic.getRecord();
    writer.writeln("");
    writer.writeln("Data point: " + statisticVariant + ": " + statistic.toString());
    writer.writeln("" + source);
    writer.writeln("");
    writer.writeln("zzz ***" + record.getTimestamp());
    writer.writeln("");
    ArrayList lines = record.getLines();
    for (int i=0; i<lines.size(); i++) {
      writer.writeln((String) lines.get(i));
    }
    writer.writeln("");
  }

  ArrayList getStatistics() {
    return statistics;
  }

  /**
   * Add a statistic to the value array.  Only add a reference to the record if the -w option is given.
   * @param statName
   * @param timestamp
   * @param host
   * @param value
   * @param source
   * @param oswRecord
   * @param unitsText
   */
  private void addStatistic(String statName, Date timestamp, String host, BigDecimal value, Source source, OSWatcherRecord oswRecord, String unitsText) {
    // The command line is read for each statistic; with -w the Statistic keeps the whole
    // OSWatcherRecord so that writeStatisticDetails can print the chunk, otherwise it holds null.
    HashMap commandMap = getCommandLine();
    if (commandMap != null && commandMap.containsKey("-w")) {
      statistics.add(new Statistic(timestamp, host, statName, value, source, oswRecord, unitsText));
    } else {
      statistics.add(new Statistic(timestamp, host, statName, value, source, null, unitsText));
    }
  }
}
