/*
 * Splits ODL text logs into records, where each message starts with "[timestamp] [component]
 * [TYPE:level] ". A matching line opens a new record, later lines are appended to it, and lines
 * before the first match are dropped. A record is emitted when the next one opens, and the last
 * one by finish. The constructor sets the pattern, date columns and format from overridable
 * getters, so a subclass can change all of them together.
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

public class ODLTextParser extends BaseFileParser {
    Pattern mesgPattern;
    String dateFormatString;
    private String date;
    private String type;
    private StringBuffer buf;
    private int index;
    private int lineCount;
    /**
     * Columns 1 to 24 skip the '[' and take 23 characters: "[2009-06-16T10:15:56.1234-06:00]"
     * yields "2009-06-16T10:15:56.123". This drops the offset and any fourth millisecond digit,
     * which fits the format without a zone.
     */
    int dateStartPosition = 1;
    int dateEndPosition = 24;
    private Task task;

    public ODLTextParser() {
        mesgPattern = Pattern.compile(getMessagePattern());
        dateFormatString = getDateFormat();
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public Task getTask() {
        return task;
    }

    /*
     * Dates with the following formats are being parsed:
     * 2009-06-16T10:15:56.123-06:00 2009-06-16T10:15:56.1234-06:00
     */
    /* First lines will be ignored */
    public Renderable[] parse(InputStream inStream, String filename, String entryname) throws IOException, InterruptedException {
        String line = null;
        Matcher matcher = null;
        processor.setDateFormat(dateFormatString);
        reset();
        // Read contents of input stream line by line using BufferredReader,
        // ignoring first lines until date pattern is found
        BufferedReader br = new BufferedReader(new InputStreamReader(inStream));
        line = br.readLine();
        while (line != null) {
            if(task != null && task.getState() == Task.CANCELLED){
                throw new InterruptedException("Interrupted");
            }
            lineCount++;
            matcher = mesgPattern.matcher(line);
            if (matcher.find()) {
                if (date != null) {
                    processor.process(new BasicRecord(date, type, null, null, buf.toString()), new Source(filename, entryname, "Line: " + index));
                }
                // Matches pattern, so published date accordingly
                index = lineCount;
                date = line.substring(dateStartPosition, dateEndPosition);
                // The third '[' opens the type field; the component pattern allows no brackets, so
                // the count is reliable.
                int typeStart = line.indexOf("[");
                typeStart = line.indexOf("[", typeStart + 1);
                typeStart = line.indexOf("[", typeStart + 1);
                int typeEnd = line.indexOf("]", typeStart);
                // For "[ts] [OID] [ERROR:1] text", the type is "ERROR:1", including any level
                // after the colon.
                type = line.substring(typeStart + 1, typeEnd);
                buf = new StringBuffer(100);
                // The body starts after the whole matched prefix, including its trailing space.
                buf.append(line.substring(matcher.end()));
            } else {
                // If previous match found, append to current buffered line,
                // otherwise next line
                if (buf != null) {
                    buf.append(StringUtils.NEW_LINE + line);
                }
            }
            // Read next line
            line = br.readLine();
        }
        // Process last message
        finish(filename, entryname);
        return new Renderable[0];
    }

    public void reset() {
        date = null;
        type = null;
        buf = null;
        lineCount = 0;
    }

    public void finish(String filename, String entryname) {
        if (date != null) {
            processor.process(new BasicRecord(date, type, null, null, buf.toString()), new Source(filename, entryname, "Line: " + index));
        }
    }

    public String getMessagePattern() {
        return "^\\[\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\.\\d{3,4}(-|\\+)\\d{2}:\\d{2}\\] \\[[a-zA-Z0-9_\\-]+\\] \\[[A-Z]+:*[0-9]*\\] ";
    }

    public String getDateFormat() {
        return "yyyy-MM-dd'T'HH:mm:ss.SSS";
    }
}
