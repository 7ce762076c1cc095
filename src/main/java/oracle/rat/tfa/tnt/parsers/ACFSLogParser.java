/*
 * Splits a syslog-style file of ACFS messages into records that each start at a line beginning
 * with a month, day and time, and hands every finished record to the inherited processor instead
 * of returning it. Each record's timestamp gets a year taken from the file's modification time,
 * one year less when that would put the record after the file's last change. Only lines carrying
 * an OKSK-, ADVMK- or ACFSK- tag add to a record's text. parse resets state, streams the lines and
 * calls finish to emit the last record.
 */
package oracle.rat.tfa.tnt.parsers;

import framework.Task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import oracle.rat.tfa.tnt.Renderable;
import oracle.rat.tfa.tnt.Source;
import oracle.rat.tfa.tnt.records.BasicRecord;
import oracle.rat.tfa.tnt.util.StringUtils;

public class ACFSLogParser extends BaseFileParser {

  public ACFSLogParser() {
    mesgPattern = Pattern.compile(getMessagePattern());
    dateFormatString = getDateFormat();
  }
  
  private Task task;

  public void setTask(Task task) {
    this.task = task;
  }

  public Task getTask() {
    return task;
  }
  
  private String date;
  private String type = "generic";
 
  private StringBuffer buf;
  private int lineCount;
  private int index;

  Pattern mesgPattern;
  String dateFormatString;
  private int dateStartPosition = 0;
  /**
   * Headers are read as fixed columns: characters 0 to 14 hold a stamp shaped like Mmm dd
   * HH:mm:ss, fifteen characters, which with the year appended matches getDateFormat.
   */
  private int dateEndPosition   = 15;

  public Renderable[] parse(InputStream is, String name, String id) throws IOException, InterruptedException {
	  
	 // Get the 'current' date of the file to attempt to work out if we should use the previous year or not
	 Date currentTimestamp = new Date(currentFile.lastModified());
	 Calendar currentCal = Calendar.getInstance();
	 currentCal.setTime(currentTimestamp);
	 int currentYear = currentCal.get(Calendar.YEAR);
	 SimpleDateFormat dateFormat = new SimpleDateFormat(getDateFormat()); 
	 Calendar messageCal = null;
	 
    processor.setDateFormat(dateFormatString);

    reset();
    BufferedReader br = new BufferedReader(new InputStreamReader(is));

    for (String line = br.readLine(); line != null; line = br.readLine()) {
      if (task !=null && task.getState() == Task.CANCELLED) {
        throw new InterruptedException("Interrupted");
      }
      
      lineCount++;


      // A header line closes the record in progress, so each record is emitted only once the next
      // one starts or finish runs.
      if (mesgPattern.matcher(line).find())
      {

        if (date != null) {
          processor.process(new BasicRecord(date, type, null, null, buf.toString()), new Source(name, id, "Line: " + index));
        }

        index = lineCount;
        date = line.substring(dateStartPosition, dateEndPosition) + " " + currentYear;
        
        // See if we should be using the previous year instead
    	  try {
    		Date messageTimestamp =  dateFormat.parse(date);
    		messageCal = Calendar.getInstance();
    		messageCal.setTime(messageTimestamp);
    		// A stamp later than the file's last change cannot be from this year: in a file last
    		// changed in January, a December line becomes December of the previous year. An
    		// unparseable stamp silently keeps the current year.
    		if (currentCal.before(messageCal)) {
    			date = line.substring(dateStartPosition, dateEndPosition) + " " + (currentYear -1);  			
    		}
    	  } catch (ParseException pE) {};
        buf = new StringBuffer(100);
        // For the initial message, record any text after the timestamp to retain the module etc
        if (isACFSMessage(line)) {
        	// Skips the stamp and the character after it, so the body starts at column 16; a
        	// header without a tag still opens a record, with empty text.
        	buf.append(line.substring(dateEndPosition+1));
        }
      }
      else if (buf != null) {
    	  // For successive lines, only add relevant ones
          if (isACFSMessage(line)) {;
              // Lines before the first header are dropped because buf is still null, and untagged
              // lines inside a record are dropped as well.
              buf.append(StringUtils.NEW_LINE + line);
          }
      }
    }

    finish(name, id);

    return new Renderable[0];
  }

  public void reset()
  {
	  
    date = null;
    buf = null;
    lineCount = 0;
  }

  /**
   * Emits the record still open at end of input; date is not cleared here, so a second call
   * without reset would emit it again.
   */
  public void finish(String file, String id)
  {
	  
    if (date != null) {
      processor.process(new BasicRecord(date, type, null, null, buf.toString()), new Source(file, id, "Line: " + index));
    }
    
  }

  public String getMessagePattern() {
    return "^(Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec)\\s+\\d{1,2} \\d{2}:\\d{2}:\\d{2}.*$";
  }

  public String getDateFormat() {
    return "MMM dd HH:mm:ss yyyy";
  }

  // Say whether a line carries an OKSK, ADVMK or ACFSK message
  private boolean isACFSMessage(String message) {
	  
	  if (message.matches(".*OKSK-.*") || message.matches(".*ADVMK-.*") || message.matches(".*ACFSK-.*"))
	  {
		  return true;
	  }
	  return false;
	  
  }
    
}
