/*
 * Splits a log whose records start with "yyyy-MM-dd HH:mm:ss,SSS [" into date, severity and body,
 * and sends each record to the inherited processor with a Source naming its opening line. reset
 * clears the state first. On each line, a header flushes the pending record and starts a new one,
 * other lines are appended, and finish flushes the last record; the returned array is empty. The
 * header's own text goes into the body. Terse mode, set directly or from configuration properties,
 * leaves out the bracketed group.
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

import oracle.rat.tfa.tnt.ConfigurationAware;
import oracle.rat.tfa.tnt.Renderable;
import oracle.rat.tfa.tnt.Source;
import oracle.rat.tfa.tnt.records.BasicRecord;
import oracle.rat.tfa.tnt.util.StringUtils;

public class EMGCLogParser extends BaseFileParser implements ConfigurationAware {

    public static String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss,SSS";
    public static String NEW_MESSAGE =  "^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2},\\d{3} \\[";

    /**
     * Compiled from NEW_MESSAGE once, when the class loads, so a later assignment to that public
     * field does not change matching.
     */
    private static Pattern mesgPattern = Pattern.compile(EMGCLogParser.NEW_MESSAGE);

    private String date;
    private String type;
    private StringBuffer buf;
    private int index;
    private int lineCount;
    private int dateStartPosition;
    private int dateEndPosition;

    private Properties configurationProperties;

    private File configurationFile;
    private boolean terseMode = false;
	private Task task;

    public EMGCLogParser() {
        dateStartPosition = 0;
        // The 23 characters cover "2013-04-08 09:36:29,123", which matches DEFAULT_DATE_FORMAT.
        dateEndPosition = 23;
    }

    @Override
	public void setTask(Task task) {
		this.task = task;
	}

    @Override
	public Task getTask() {
		return this.task;
	}

    public void setTerseMode(boolean terseMode) {
    	this.terseMode = terseMode;
    }

    public boolean getTerseMode() {
    	return this.terseMode;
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

                index = lineCount;
                date = line.substring(dateStartPosition, dateEndPosition);
                // Example "2013-04-08 09:36:29,123 [main] ERROR x.Y failed": the '[' is at 24 and
                // the ']' at 29, and with no "[[" the end stays at 29. severityStart is the space
                // at 30 and severityEnd the space at 36, which gives the type "ERROR".
                int separatorPosStart = line.indexOf("[");
                int separatorPosStart2 = line.indexOf("[["); // used to detect double brackets
                int separatorPosEnd = line.indexOf("]", separatorPosStart + 1);
                // When the first '[' opens "[[", as in "[[ACTIVE] t1]", the first ']' closes only
                // the inner group. The next ']' is therefore taken as the end of the outer one.
                if (separatorPosStart == separatorPosStart2) { // if the first bracket occurs in the [[, then find the second ]
                	separatorPosEnd = line.indexOf("]", separatorPosEnd + 1);
                }

                int severityStart = line.indexOf(" ", separatorPosEnd + 1); // step past the blank that follows the closing bracket ]
                int severityEnd = line.indexOf(" ", severityStart + 1);
                if (severityEnd == -1) { // the line ends with the severity: no message text follows
                	// With the added blank, the substring from severityEnd + 1 below yields an
                	// empty body instead of running past the end.
                	line += " ";
                	severityEnd = line.length() - 1;
                }

                type = line.substring(severityStart + 1, severityEnd);
                buf = new StringBuffer(100);

                // Terse mode keeps only the message, for example "x.Y failed". Otherwise the
                // bracketed group is kept in front, as in "[main] x.Y failed".
                if (terseMode) {
                	buf.append(line.substring(severityEnd + 1));
                } else {
                	buf.append(line.substring(separatorPosStart, separatorPosEnd + 1) + " " + line.substring(severityEnd + 1));
                }
            } else {
            	if (buf != null) {
            		// The header already put text in the buffer, so every continuation line is
            		// preceded by a line break. Lines before the first header are dropped.
            		buf.append(StringUtils.NEW_LINE + line);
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

	@Override
	public void setConfigurationProperties(Properties props) {
		this.configurationProperties = props;

		if (this.configurationProperties != null) {
			// The key is lowercased before lookup, so it must be stored in lowercase. Any value
			// other than "true", ignoring case and surrounding blanks, turns terse mode off. Null
			// properties leave the current mode unchanged.
			String terse = configurationProperties.getProperty("oracle.rat.tfa.tnt.parsers.EMGCLogParser.terse.mode".toLowerCase());
			if (terse != null && "true".equalsIgnoreCase(terse.trim())) {
				this.terseMode = true;
			} else {
				this.terseMode = false;
			}
		}
	}

	@Override
	public void setConfigurationFile(File configFile) {
		this.configurationFile = configFile;
	}

	@Override
	public Properties getConfigurationProperties() {
		return this.configurationProperties;
	}

	@Override
	public File getConfigurationFile() {
		return this.configurationFile;
	}
}
