package oracle.rat.tfa.tnt;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Interface that enables reuse of "main" logic across collocated and
 * standalone servers.
 */
public interface Worker {
	/**
	 * Set up worker passing in arguments, so that work may be done. 
	 */
	public void init(PrintStream out, PrintStream err, String[] args,
			Properties props, ArrayList unusedArgs, boolean standalone) throws Exception;

	/**
	 * Do work.
	 * @throws Exception
	 */
	public void work() throws Exception;

	/**
	 * Clean up resources after work is done.
	 */
	public void finish() throws Exception;
}
// eof Worker
