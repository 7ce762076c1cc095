/*
 * Splits a trace file into records, each opened by a line made up only of "*** " and a millisecond
 * timestamp. Each record goes to the inherited processor with type "trace" and a Source that
 * points at its opening line. reset clears the shared fields, each header flushes the previous
 * record, other lines are joined into the body, and finish flushes the last record. parse returns
 * an empty array.
 */
package oracle.rat.tfa.tnt.parsers;

import framework.Task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import oracle.rat.tfa.tnt.Renderable;
import oracle.rat.tfa.tnt.Source;
import oracle.rat.tfa.tnt.records.BasicRecord;
import oracle.rat.tfa.tnt.util.StringUtils;

public class DBTraceFileParser extends BaseFileParser {

    private Task task;

    private String date;
    private String type;
    private StringBuffer buf;
    private int lineCount;
    private int index;

    Pattern mesgPattern = Pattern.compile(getMessagePattern());
    String dateFormatString = getDateFormat();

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
        // This is a local variable rather than a field, so every parse call starts fresh and each
        // header sets it again.
        boolean firstMessageLine = true;
        processor.setDateFormat(dateFormatString);

        reset();
        BufferedReader in = new BufferedReader(new InputStreamReader(is));

        for (String line = in.readLine(); line != null; line = in.readLine()) {
        	if (task != null) {
        		if (task.getState() == Task.CANCELLED) {
        			throw new InterruptedException("Interrupted");
        		}
        	}

            lineCount++;
  
            if (mesgPattern.matcher(line).find()) { // then new record encountered
                // type and date are always set together, so testing type here and testing date in
                // finish pick out the same case.
                if (type != null) {
                    processor.process(new BasicRecord(date, type, null, null, buf.toString()), new Source(logFileName, bundleName, "Line: " + index));
                }

                index = lineCount;
                firstMessageLine = true;
                type = "trace";
                // Dropping the first four characters of "*** 2013-04-08 09:36:29.123" leaves
                // "2013-04-08 09:36:29.123", the shape getDateFormat expects. The trailing $ in
                // the pattern ensures nothing follows it.
                date = line.substring(4);
                buf = new StringBuffer(100);
            } else {
        		// Text before the first header has no buffer, so it is dropped; the header line
        		// itself never enters the body.
        		if (buf != null) {
        			if (firstMessageLine) {
        				buf.append(line);
        				firstMessageLine = false;
        			} else {
                        buf.append(StringUtils.NEW_LINE + line);
        			}
        		}
            }
        }
        
        finish(logFileName, bundleName);
        return new Renderable[0];
    }

    public void reset() {
        date = null;
        type = null;
        buf = null;
        lineCount = 0;
    }

    public void finish(String logFileName, String bundleName) {
        if (date != null) {
            processor.process(new BasicRecord(date, type, null, null, buf.toString()), new Source(logFileName, bundleName, "Line: " + index));
        }
    }

    public String getMessagePattern() {
        return "^\\*\\*\\* [0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}\\.[0-9]{3}$";
    }

    public String getDateFormat() {
        return "yyyy-MM-dd HH:mm:ss.SSS";
    }
}
