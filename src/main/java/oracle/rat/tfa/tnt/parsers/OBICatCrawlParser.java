/*
 * Groups a catalog crawl log into records that each begin at a "Type: XXX" line, which may be
 * preceded by a byte-order mark. Later lines are appended to the open record, and a line starting
 * "Time: " supplies its date. A record is sent to processor when the next Type line appears, and
 * the last one through finish. Lines before the first Type line are dropped.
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

public class OBICatCrawlParser extends BaseFileParser {
    private String date;
    private String type;
    private StringBuffer buf;
    private int lineCount;
    private int index;
    Pattern mesgPattern = Pattern.compile(getMessagePattern());
    String dateFormatString = getDateFormat();
    private Task task;

    public void setTask(Task task) {
        this.task = task;
    }

    public Task getTask() {
        return task;
    }

    public Renderable[] parse(InputStream inStream, String filename, String entryname) throws IOException, InterruptedException {
        String line = null;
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
            Matcher matcher = mesgPattern.matcher(line);
            if (matcher.find()) {
                // type, not date, marks an open record here, because the date only arrives on a
                // later line.
                if (type != null) {
                    processor
                        .process(new BasicRecord(date, type, null, null, buf
                        .toString()), new Source(filename, entryname, "Line: "
                        + index));
                }
                // Matches pattern "^\\uFEFF?Type: [A-Z]+$", so reset variables
                // accordingly
                index = lineCount;
                type = line.substring(6).trim();
                buf = new StringBuffer(100);
                // Unlike the other parsers, the whole header line is kept in the body.
                buf.append(line);
            }
            else {
                // If previous match found, append to current buffered line,
                // otherwise next line
                if (buf != null) {
                    // The Time line is kept in the body as well as being read for the date.
                    buf.append(StringUtils.NEW_LINE + line);
                    // Time is found in a following line
                    if (line.startsWith("Time: ")) {
                        // substring(10) skips "Time: " plus four more characters, so "Time: Mon
                        // Aug 27 02:16:26 2012" yields "Aug 27 02:16:26 2012", which fits the MMM
                        // dd HH:mm:ss yyyy format.
                        date = line.substring(10);
                    }
                }
            }
            // Read next line
            line = br.readLine();
        }
        // Process last message
        finish(filename, entryname);
        return new Renderable[0];
    }

    /**
     * type is cleared too, since parse uses it as the open-record flag.
     */
    public void reset() {
        date = null;
        type = null;
        buf = null;
        lineCount = 0;
    }

    public void finish(String filename, String entryname) {
        // The final record is emitted only if a Time line has set a date.
        if (date != null) {
            processor.process(new BasicRecord(date, type, null, null, buf
                .toString()), new Source(filename, entryname, "Line: " + index));
        }
    }

    public String getMessagePattern() {
        return "^\\uFEFF?Type: [A-Z]+$";
    }

    public String getDateFormat() {
        return "MMM dd HH:mm:ss yyyy";
    }
}
