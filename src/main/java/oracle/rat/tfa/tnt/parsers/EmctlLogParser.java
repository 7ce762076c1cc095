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

public class EmctlLogParser extends BaseFileParser {

	private Task task;

	public static String DEFAULT_DATE_FORMAT = "MMM dd, yyyy hh:mm:ss aa";

	private int dateStartPosition;
	private int dateEndPosition;
	private String date;
	private String type = "generic";
	private StringBuffer buf;
	private int lineCount;
	private int index;

	Pattern mesgPattern;

	@Override
	public void setTask(Task task) {
		this.task = task;
	}

	@Override
	public Task getTask() {
		return this.task;
	}

	public EmctlLogParser() {
		// 14 is the length of "HealthMonitor " including its blank.
		dateStartPosition = 14;
		mesgPattern = Pattern.compile(getMessagePattern());
	}

	@Override
	public Renderable[] parse(InputStream is, String logFileName, String bundleName) throws IOException, InterruptedException {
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

			if (mesgPattern.matcher(line).find()) { // then new record encountered
				if (date != null) {
					processor.process(new BasicRecord(date, type, null, null, buf.toString()), new Source(logFileName, bundleName, "Line: " + index));
				}

				// we need to handle the variations in time format:
				//
				// HealthMonitor Mar 7, 2013 1:23:45 PM on failure
				// HealthMonitor Mar 22, 2013 10:23:45 AM on failure

				if (line.charAt(dateStartPosition + 22) == ' ') { // single digit day and single digit hours
					dateEndPosition = dateStartPosition + 22;
				} else if (line.charAt(dateStartPosition + 22) == 'M') { // one of day or hours has two digits, followed by an M (AM or PM)
					dateEndPosition = dateStartPosition + 23;
				} else { // both day and hours have two digits
					dateEndPosition = dateStartPosition + 24;
				}
				// index is the 1-based line number of the header.
				index = lineCount;
				date = line.substring(dateStartPosition, dateEndPosition);
				buf = new StringBuffer(100);
				// The +1 skips the blank after AM/PM. The rest of the header, such as "on
				// failure", opens the text.
				buf.append(line.substring(dateEndPosition + 1)); // strip off the date string portion
			} else {
				// Lines before the first header are dropped.
				if (buf != null) {
					buf.append(StringUtils.NEW_LINE + line);
				}
			}
		}

		// Flushes the last record.
		finish(logFileName, bundleName);
		return new Renderable[0];
	}

	public void reset() {
		date = null;
		buf = null;
		lineCount = 0;
	}

	public void finish(String logFileName, String bundleName) {
		if (date != null) {
			processor.process(new BasicRecord(date, type, null, null, buf.toString()), new Source(logFileName, bundleName, "Line: " + index));
		}
	}

	public String getMessagePattern() {
		return "^HealthMonitor (Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec)\\s+\\d{1,2}, \\d{4} \\d{1,2}:\\d{2}:\\d{2} (AM|PM) .*$";
	}
}
