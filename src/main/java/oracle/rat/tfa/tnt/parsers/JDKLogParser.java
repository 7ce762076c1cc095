/*
 * Parses two-line log entries into records for the inherited processor. The first line holds the
 * date, time, class and method, and the second is a "LEVEL: message" line. A record start is
 * detected on the level line by looking back at the previous line, which is kept in next. At that
 * point the pending record is flushed and the new one is built from both lines. Other lines,
 * except bare date lines, are appended to the open record, finish flushes the last one, and parse
 * returns an empty array.
 */
package oracle.rat.tfa.tnt.parsers;

import framework.Task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.rat.tfa.tnt.Renderable;
import oracle.rat.tfa.tnt.Source;
import oracle.rat.tfa.tnt.records.BasicRecord;
import oracle.rat.tfa.tnt.util.StringUtils;

public class JDKLogParser extends BaseFileParser {

    public static String DEFAULT_DATE_FORMAT = "MMM dd, yyyy hh:mm:ss aa";

    private static Pattern datePattern = Pattern.compile("^(Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec) \\d{1,2}, \\d{4} \\d{1,2}:\\d{2}:\\d{2} (AM|PM)");
    private static Pattern typePattern = Pattern.compile("^[A-Z]+: ");

    private String date;
    private String type;
    private StringBuffer buffer;
    private int index;
    private int lineCount;
    private Task task;
    
    @Override
	public void setTask(Task task) {
		this.task = task;
	}
    
    @Override
	public Task getTask() {
		return this.task;
	}


    @Override
    public Renderable[] parse(InputStream is, String logFileName, String bundleName) throws IOException, InterruptedException {
        // Holds the previous line. It is null on the first line, so a level line there cannot
        // start a record.
        String next = null;
        Matcher dateMatcher = null;
        Matcher typeMatcher = null;
        processor.setDateFormat(DEFAULT_DATE_FORMAT);

        reset();
        BufferedReader in = new BufferedReader(new InputStreamReader(is));

        for (String line = in.readLine(); line != null; line = in.readLine()) {
        	if (task != null) {
        		if (task.getState() == Task.CANCELLED) {
        			throw new InterruptedException("Interrupted");
        		}
        	}

            lineCount++;
            typeMatcher = typePattern.matcher(line);
            if (typeMatcher.find()) {
                // Oct 14, 2010 3:56:41 PM oracle.jauth.sign.jdk13.JDKSigner$3 <init>
                if (next != null) {
                    dateMatcher = datePattern.matcher(next);
                    if (dateMatcher.find()) {
                        if (date != null) {
                            processor.process(new BasicRecord(date, type, null, null, buffer.toString()), new Source(logFileName, bundleName, "Line: " + index));
                        }
        
                        // The record is reported as starting at the date line, one line before the
                        // level line.
                        index = lineCount - 1;
                        // Example: "Oct 14, 2010 3:56:41 PM a.B run" followed by "WARNING: bad".
                        // The date match ends at 23, so date is "Oct 14, 2010 3:56:41 PM" and the
                        // buffer starts with "a.B run". Dropping ": " gives the type "WARNING",
                        // and the body gains the line "bad".
                        date = next.substring(0, dateMatcher.end());
                        buffer = new StringBuffer(next.substring(dateMatcher.end() + 1));
                        type = line.substring(0, typeMatcher.end() - 2);
                        buffer.append(StringUtils.NEW_LINE + line.substring(typeMatcher.end()));
                    } else if (date != null) {
                        buffer.append(StringUtils.NEW_LINE + line);
                    }
                }
            } else {
                // Lines before the first record are dropped.
                if (date != null) {
                    // A date line is not appended because it is taken up through next when the
                    // following line is a level line. If that following line is not a level line,
                    // the date line's text appears in no record.
                    if (datePattern.matcher(line).find()) { // just to skip dates, which are a waste for
                        // Log Analysis
                    } else {
                        buffer.append(StringUtils.NEW_LINE + line);
                    }
                }
            }
    
            next = line;
        }

        finish(logFileName, bundleName);
        return new Renderable[0];
    }

    public void reset() {
        date = null;
        type = null;
        buffer = null;
        lineCount = 0;
    }

    public void finish(String logFileName, String bundleName) {
        if (date != null) {
            processor.process(new BasicRecord(date, type, null, null, buffer.toString()), new Source(logFileName, bundleName, "Line: " + index));
        }
    }
}
