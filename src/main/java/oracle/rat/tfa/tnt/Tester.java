package oracle.rat.tfa.tnt;

import java.io.PrintStream;

/**
 *  Class to Test a regular expression rule to check if matches contents of file
 */
public class Tester extends Application {
	public static final String BANNER = "tester, test regular expression to see if it matches content in a text file.";
	public static final String SYNTAX = "java [-cp oracle.rat.tfa.tnt.jar] "
			+ "tester file regex";
	
	public void start(String[] args, PrintStream stdout, PrintStream stderr) throws Exception {
		
		super.parseCommandLineArguments(args,
				stdout, 
				stderr, 
				SYNTAX, 
				BANNER);
		
		validateNonHelpOptions();
	}

	protected void validateNonHelpOptions() {
		
	}

}
