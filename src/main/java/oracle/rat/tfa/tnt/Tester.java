/*
 * Command-line tool that reads the file named by the second-to-last argument, compiles the last
 * argument as a regex, and prints each line where the pattern is found, labelled with its 1-based
 * number, followed by the match count.
 */
package oracle.rat.tfa.tnt;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

import oracle.rat.tfa.tnt.util.FileUtils;
import oracle.rat.tfa.tnt.util.MiscUtils;

/**
 *  Class to Test a regular expression rule to check if matches contents of file
 */
public class Tester extends Application {
	public static final String BANNER = "tester, test regular expression to see if it matches content in a text file.";
	public static final String SYNTAX = "java [-cp oracle.rat.tfa.tnt.jar] "
			+ "tester file regex";
	
	public void start(String[] args, PrintStream stdout, PrintStream stderr) throws Exception {
		
		if (super.parseCommandLineArguments(args,
				stdout, 
				stderr, 
				SYNTAX, 
				BANNER)) {
		
			validateNonHelpOptions();
			String content = FileUtils.getFileAsString(args[args.length - 2]);
			if (content == null) {
				MessageFormat mf = new MessageFormat(FileSet.ERROR_NOT_EXIST);
				throw new IllegalArgumentException(mf.format(new Object[]{args[args.length - 2]}));
			}
			Pattern pattern = Pattern.compile(args[args.length - 1]);
			// Splits on the platform line separator, so a file with other line endings can come
			// out as one long line.
			String[] lines = content.split(System.lineSeparator());
			ArrayList messages = new ArrayList();
			for (int i = 0; i < lines.length; i++) {
				// find allows a match anywhere in the line, not only across the whole line.
				if (pattern.matcher(lines[i]).find()) {
					messages.add(new LabelledText("line " + (i + 1), lines[i]));
				}
			}
			// The size is read before this label is added, so it equals the number of matching
			// lines.
			messages.add(new LabelledText("matches", String.valueOf(messages.size())));
			MiscUtils.renderMessages(stdout, messages);
		}
	}

	protected void validateNonHelpOptions() {
		
	}

}
