/*
 * Splits an audit log into records and sends each one to the inherited processor, with a Source
 * that names the file, the bundle and the header's line number. A record starts at a header line
 * that begins with a weekday, month, day, time and year. parse sets the processor's date format,
 * clears the state through reset, and then reads line by line. A header flushes the pending record
 * through finishMessage and opens a new one, and any other line joins its body. The last record is
 * flushed after the loop. The returned array is always empty, so results reach callers only
 * through the processor.
 */
package oracle.rat.tfa.tnt.parsers;

import framework.Task;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.regex.Pattern;

import oracle.rat.tfa.tnt.Renderable;
import oracle.rat.tfa.tnt.Source;
import oracle.rat.tfa.tnt.records.BasicRecord;
import oracle.rat.tfa.tnt.util.StringUtils;

public class DBAuditLogParser extends BaseFileParser {

    private Task task;

	/**
	 * The header "Mon Apr  8 09:36:29 2013 ..." gives characters 4 to 24, "Apr  8 09:36:29 2013".
	 * This dropped-weekday shape is the one getDateFormat expects.
	 */
	private int dateStartPosition = 4;
    private int dateFinishPosition = 24;
    private String date;
    private StringBuffer buf;
    private int lineCount;
    private int index;
    private boolean firstMessageLine;
    private String dateFormatString;
    private Pattern mesgPattern = Pattern.compile(getMessagePattern());
    private Properties props;
    private File configFile;

    @Override
    public void setTask(Task task) {
        this.task = task;
    }

    @Override
    public Task getTask() {
        return this.task;
    }

    public DBAuditLogParser() {
        dateFormatString = getDateFormat();
    }

    @Override
    public Renderable[] parse(InputStream is, String logFileName, String bundleName) throws IOException, InterruptedException {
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
                if (date != null) {
                    finishMessage(logFileName, bundleName);
                }
                index = lineCount;
                // The header contributes only its date, because the text after the timestamp on
                // that line is not put in the body. The body starts with the next line.
                date = line.substring(dateStartPosition, dateFinishPosition);

                buf = new StringBuffer(100);
                firstMessageLine = true;
            } else {
                // Lines before the first header have no buffer yet, so they are dropped.
                if (buf != null) {
                    if (firstMessageLine) { // then don't prepend new line
                        buf.append(line);
                    } else {
                        buf.append(StringUtils.NEW_LINE + line);
                    }

                    firstMessageLine = false;
                }
            }
        }

        // If no header was ever found, date is still null and finishMessage sends nothing.
        finishMessage(logFileName, bundleName);

        return new Renderable[0];
    }

    public void reset() {
        date = null;
        buf = null;
        firstMessageLine = false;
        lineCount = 0;
    }

    public void finishMessage(String logFileName, String bundleName) {
        if (date != null) {
            // Here buf is always set, since date and buf are assigned together. The type is always
            // "generic", and the body is empty when one header directly follows another.
            processor.process(new BasicRecord(date, "generic", null, null, buf.toString()), new Source(logFileName, bundleName, "Line: " + index));
        }
    }

    public String getMessagePattern() {
        return "^(Sun|Mon|Tue|Wed|Thu|Fri|Sat) (Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec)\\s+\\d{1,2} \\d{2}:\\d{2}:\\d{2} \\d{4}.*$";
    }

    public String getDateFormat() {
        return "MMM dd HH:mm:ss yyyy";
    }
}
