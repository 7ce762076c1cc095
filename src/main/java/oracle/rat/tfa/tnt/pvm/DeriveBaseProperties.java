/*
 * Verifiable that only stores its pvmparams, description and configuration properties, returning
 * them unchanged, and reports the fixed DESCRIPTION text for getDescription.
 */
package oracle.rat.tfa.tnt.pvm;

import java.util.Properties;

public class DeriveBaseProperties implements Verifiable {

	public static final String DESCRIPTION = 
		"Derive base entry properties.";

	private String params;
	private String desc;
	private Properties props;

	public String getPvmparams() {
		return params;
	}

	public String getPvmdesc() {
		return desc;
	}

	public void setPvmparams( String params ) {
		this.params = params;
	}
	
	public void setPvmdesc( String desc ) {
		this.desc = desc;
	}
	
	public Properties getConfigurationProperties() {
		return this.props;
	}
	
	public void setConfigurationProperties(  Properties props ) {
		this.props = props;
	}
	
	public String getDescription() {
		return DESCRIPTION;
	}
}
