/*
 * Contract for objects whose pvmparams and configuration properties a Preparer reads and may
 * rewrite, as PeopleSchemaChooser does through setPvmparams.
 */
package oracle.rat.tfa.tnt.pvm;

import java.util.Properties;

public interface Verifiable {

	public String getPvmparams();

	public void setPvmparams(String pvmparams);

	public String getPvmdesc();

	public void setPvmdesc(String pvmdesc);

	public Properties getConfigurationProperties();

	public void setConfigurationProperties(Properties configurationProperties);

	public String getDescription();

}
