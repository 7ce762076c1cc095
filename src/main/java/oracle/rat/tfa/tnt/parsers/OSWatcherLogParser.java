/*
 * Groups OSWatcher output into snapshots, each opened by a "zzz ***" header line that carries a
 * date. processLine handles each line: a header flushes the previous snapshot through finish and
 * starts a new line list, and any other line joins the current list. Lines before the first header
 * are dropped. Each snapshot becomes an OSWatcherRecord with its timestamp and raw lines, not
 * joined text. finish therefore emits both the intermediate snapshots and the last one.
 */
package oracle.rat.tfa.tnt.parsers;

import framework.Task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.rat.tfa.tnt.Renderable;
import oracle.rat.tfa.tnt.Source;
import oracle.rat.tfa.tnt.records.OSWatcherRecord;

public class OSWatcherLogParser extends BaseFileParser {
    public static String DEFAULT_DATE_FORMAT = "EEE MMM dd HH:mm:ss zzz yyyy";
    /**
     * \d{1,2} lets the day have one or two digits, so both padded and unpadded days match.
     */
    public static String NEW_MESSAGE = "^zzz \\*\\*\\*[A-Z]{1}[a-z]{2} [A-Z]{1}[a-z]{2} \\d{1,2} \\d{2}:\\d{2}:\\d{2} [A-Z]{3} \\d{4}";
    private static Pattern mesgPattern = Pattern.compile(NEW_MESSAGE);
    /**
     * 7 is the length of "zzz ***", so "zzz ***Mon Aug 27 02:16:26 UTC 2012" leaves "Mon Aug 27
     * 02:16:26 UTC 2012" for DEFAULT_DATE_FORMAT.
     */
    private int timestampStartPosition = 7;
    private String timestamp;
    private int lineCount;
    private int index;
    private ArrayList lines;
    private Task task;

    public void setTask(Task task) {
        this.task = task;
    }

    public Task getTask() {
        return task;
    }

    public Renderable[] parse(InputStream inStream, String filename, String entryname) throws IOException, InterruptedException {
        String line = null;
        processor.setDateFormat(DEFAULT_DATE_FORMAT);
        reset();
        // Read contents of input stream line by line using BufferredReader,
        // ignoring first lines until date pattern is found
        BufferedReader br = new BufferedReader(new InputStreamReader(inStream));
        line = br.readLine();
        while (line != null) {
            if(task != null && task.getState() == Task.CANCELLED){
                throw new InterruptedException("Interrupted");
            }
            processLine(filename, entryname, line);
            line = br.readLine();
        }
        // Process last message
        finish(filename, entryname);
        return new Renderable[0];
    }

    private void processLine(String filename, String entryname, String line) {
        lineCount++;
        Matcher matcher = mesgPattern.matcher(line);
        if (matcher.find()) {
            // At the first header nothing is emitted, because timestamp is still null after reset.
            finish(filename, entryname);
            // Matches pattern, so reset variables accordingly
            lines = new ArrayList();
            index = lineCount;
            timestamp = line.substring(timestampStartPosition).trim();
        }
        else {
            // If a message was started, append line to it
            if (lines != null) {
                lines.add(line);
            }
        }
    }

    public void reset() {
        timestamp = null;
        lines = null;
        lineCount = 0;
    }

    public void finish(String filename, String entryname) {
        if (timestamp != null) {
            processor.process(new OSWatcherRecord(null, timestamp, lines),
                              new Source(filename, entryname, "Line: " + index));
        }
    }
}
