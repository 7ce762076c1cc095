/*
 * Splits a web server error log into records whose header looks like "[Mon Apr  8 09:36:29 2013]
 * [notice] text". From each header it takes the date, the bracketed level as the type, and the
 * rest as the first body line. parse resets the state and flushes the pending record to the
 * inherited processor whenever a header arrives. Other lines are appended with a line break,
 * finish sends the last record, and an empty array is returned.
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

public class ErrorLogParser extends BaseFileParser {

	private Task task;

	// fixed positions in lines such as:
	//
	// [Mon Apr  8 09:36:29 2013] [notice] PHP Warning:  ...
	private int dateStartPosition = 5;
	/**
	 * Characters 5 to 25 of the example above are "Apr  8 09:36:29 2013", which matches
	 * getDateFormat.
	 */
	private int dateFinishPosition = 25;
	private String date;
	private String type;
	private StringBuffer buf;
	/**
	 * Index 27 is the '[' that opens the level, coming after the "] " at 25 and 26.
	 */
	private int typeStartPosition = 27;
	private int typeFinishPosition;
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
					processor.process(new BasicRecord(date, type, null, null, buf.toString()), new Source(logFileName, bundleName, "Line: " + index));
				}

				// In the example, typeString is "[notice] PHP Warning: ..." and its ']' is at 7,
				// so type becomes "notice". The body starts at 27 + 7 + 2 = 36, just past "] ".
				// The pattern requires "] " after the level, so that index never passes the line's
				// end.
				String typeString = line.substring(typeStartPosition);
				index = lineCount;
				typeFinishPosition = typeString.indexOf("]");
				date = line.substring(dateStartPosition, dateFinishPosition);
				type = typeString.substring(1, typeFinishPosition);
				buf = new StringBuffer(100);
				buf.append(line.substring(typeStartPosition + typeFinishPosition + 2));
			} else {
				// Lines before the first header have no buffer, so they are dropped.
				if (buf != null) {
					buf.append(StringUtils.NEW_LINE + line);
				}
			}
		}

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
		return "^\\[(Sun|Mon|Tue|Wed|Thu|Fri|Sat) (Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec)\\s+\\d{1,2} \\d{2}:\\d{2}:\\d{2} \\d{4}\\] \\[[a-z]*\\] .*";
	}

	public String getDateFormat() {
		return "MMM dd HH:mm:ss yyyy";
	}
}
