package oracle.rat.tfa.tnt.pvm;

import java.util.Properties;

/**
 * iCheckPrivilegedSenders is an interface for implementing a privileged sender check.
 * Implementations are given configuration properties and report their results.
 */
public interface iCheckPrivilegedSenders {

	/**
	 * Configuration for the check, read back through getProperties.
	 */
	public void setProperties(Properties properties);
	public Properties getProperties();
	public CheckPrivilegedSendersResult[] getResults();
}
