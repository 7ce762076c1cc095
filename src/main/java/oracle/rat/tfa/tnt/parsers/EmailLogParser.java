/*
 * Parses a log of parenthesised entries into records sent to the inherited processor. An entry's
 * first line starts with "((time" and holds a "(priority NAME N)" part and an "(mtext " section. A
 * line counts as a record start only when all three patterns match it; it then flushes the pending
 * record and sets date, type and message. Lines without the time prefix extend the message. finish
 * flushes the last record, getTrimmedMessage drops the closing "))" before each message is sent,
 * and parse returns an empty array.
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

public class EmailLogParser extends BaseFileParser {

    public static String DEFAULT_DATE_FORMAT = "MM/dd/yyyy HH:mm:ss.SSS zzz";
    
    private static Pattern datePattern = Pattern.compile("^\\(\\(time \\d{2}\\/\\d{2}\\/\\d{4} \\d{2}:\\d{2}:\\d{2}\\.\\d{3} [A-Z]{3}\\)");
    private static Pattern typePattern = Pattern.compile("\\(priority [a-z_]+ \\d+\\)");
    private static Pattern mesgPattern = Pattern.compile("\\(mtext ");

    private String date;
    private String type;
    private String message;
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
        Matcher dateMatcher = null;
        Matcher typeMatcher = null;
        Matcher mesgMatcher = null;
        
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
            dateMatcher = datePattern.matcher(line);
            // A time-prefixed line that lacks priority or mtext passes this test but fails the
            // inner one. Such a line is neither a record start nor a continuation, so it is
            // dropped.
            if (dateMatcher.find()) {
                typeMatcher = typePattern.matcher(line); mesgMatcher = mesgPattern.matcher(line);
                // if these two do not match, then we do not have a valid record
                if (typeMatcher.find() && mesgMatcher.find()) {
                    if (date != null) {
                        processor.process(new BasicRecord(date, type, null, null, getTrimmedMessage(message)), new Source(logFileName, bundleName, "Line: " + index));
                    }
        
                    index = lineCount;
                    // "((time " is seven characters long, and "04/08/2013 09:36:29.123 PDT" fills
                    // the next 27, ending at 34. This fits DEFAULT_DATE_FORMAT.
                    date = line.substring(7, 34);
        
                    // Skips the ten characters of "(priority ", so "(priority warning 3)" gives
                    // "warning 3)". The next line then cuts that at the blank to "warning".
                    type = line.substring(typeMatcher.start() + 10, typeMatcher.end());
                    type = type.substring(0, type.indexOf(" "));    // trim off the number and ending paren
                    
                    // Skips the seven characters of "(mtext " and keeps the rest of the line,
                    // including its closing parentheses.
                    message = line.substring(mesgMatcher.start() + 7);
                }
            } else {
                // Lines before the first record start have no message yet, so they are dropped.
                if (message != null) {
                    message = message + StringUtils.NEW_LINE + line;
                }
            }
        }

        finish(logFileName, bundleName);
        return new Renderable[0];
    }

    public void reset() {
        date = null;
        type = null;
        message = null;
        lineCount = 0;
    }

    public void finish(String logFileName, String bundleName) {
        if (date != null) {
            processor.process(new BasicRecord(date, type, null, null, getTrimmedMessage(message)), new Source(logFileName, bundleName, "Line: " + index));
        }
    }
    
    private static String getTrimmedMessage(String s) {
        // Only the end of the whole joined message is checked, so for a multi-line entry the "))"
        // comes off its last line. A message not ending in "))" is returned unchanged. The
        // argument is never null here, because message is set together with date.
        if (s.endsWith("))")) {
            return s.substring(0, s.length() - 2);
        } else {
            return s;
        }
    }
}
