package oracle.rat.tfa.tnt.processors;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.regex.Pattern;

import oracle.rat.tfa.tnt.Renderable;
import oracle.rat.tfa.tnt.Source;
import oracle.rat.tfa.tnt.records.BasicRecord;
import oracle.rat.tfa.tnt.records.Record;

/**
 * This Message Processor outputs all elements of the log corresponding to the option provided
 * on the command line.
 */
public class ScraperMessageProcessor implements MessageProcessor {
  private PrintStream stdOut;
  private Pattern datePattern;
  private Pattern typePattern;
  private Pattern mesgPattern;
  private Pattern threadPattern;

  private boolean ovfOutput = false;
  /**
   * setCommandLine replaces this empty default with the caller's map itself.
   */
  private HashMap<String, String> commandLineMap = new HashMap<String, String>();

  /**
   * No message initialisation messages require printing
   */
  public Renderable[] init() {
    return new Renderable[0];
  }

  public ScraperMessageProcessor(PrintStream out) {
    stdOut = out;
  }

  public void setOVFOutput(boolean b) {
    ovfOutput = b;
  }
  
  public void setDateMatch(String s) {
    datePattern = Pattern.compile(s, Pattern.CASE_INSENSITIVE);
  }

  public void setTypeMatch(String s) {
    typePattern = Pattern.compile(s, Pattern.CASE_INSENSITIVE);
  }

  /**
   * Only the message pattern can be made case sensitive. The date, type and thread patterns always
   * ignore case.
   */
  public void setMessageMatch(String s, boolean ignoreCase) {
    if (ignoreCase)
      mesgPattern = Pattern.compile(s, Pattern.CASE_INSENSITIVE);
    else
      mesgPattern = Pattern.compile(s);
  }

  public void setThreadMatch(String s) {
    threadPattern = Pattern.compile(s, Pattern.CASE_INSENSITIVE);
  }


  /** Not used by this processor. */
  public void setDateFormat(String s) {
  }

  /** Not used by this processor. */
  public String getDateFormat() { return ""; }

  public void setDefaultHost (String s) { }

  public void process(Record record, Source source) {
    BasicRecord basicRecord = (BasicRecord) record;
    boolean timeMatch   = isItemMatched(datePattern, basicRecord.getTimestamp());
    boolean typeMatch   = isItemMatched(typePattern, basicRecord.getType());
    boolean messageMatch = isItemMatched(mesgPattern, basicRecord.getMessage());
    boolean threadMatch = isItemMatched(threadPattern, basicRecord.getThread());

    // A record is printed only when all four patterns match. An unset pattern matches every
    // record.
    if (timeMatch && typeMatch && threadMatch && messageMatch) {
      stdOut.println(basicRecord.getTimestamp() + " " + getOvf2ndItem(basicRecord.getType(), basicRecord.getThread()) + " " + basicRecord.getMessage());
    }
  }

  private boolean isItemMatched(Pattern pattern, String s) {
    boolean result = false;
    if (pattern == null) {
      // Pattern not set on command line, return true for matched.
      result = true;
    }
    else if (pattern.matcher(s).find())
      result = true;

    return result;
  }

  /**
   * If OVF is on, use the subcomponent extracted from the thread. Otherwise,
   * use the component field.
   * @param componentString the component of the record
   * @param threadString the thread of the record
   * @return the second item to print
   */
  private String getOvf2ndItem(String componentString, String threadString) {
    String result;

    if (ovfOutput) {
      // Threads shorter than 26 characters are printed whole. Longer ones are cut to the three
      // characters at positions 23 to 25.
      if (threadString.length() < 26)
        result = threadString;
      else
        result = threadString.substring(23, 26);
    } else {
      result = componentString;
    }

    return result;
  }

  /**
   * Set the command-line parameters.
   *
   * @param map a HashMap keyed by option, containing the parameters.
   */
  public void setCommandLine(HashMap<String, String> map) {
    commandLineMap = map;
  }

  /**
   * Get the command-line parameters.
   *
   * @return a HashMap keyed by option
   */
  public HashMap<String, String> getCommandLine() {
    return commandLineMap;
  }
}
