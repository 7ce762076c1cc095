/*
 * Verifiable that checks for an email folder by name, configured by a pvmparams string of the form
 * "prefix" or "prefix,folder". confirmParameters lowercases the database prefix and keeps the
 * folder name exactly as written. getDescription shows pvmparams together with the DAO's SQL. The
 * DAO defaults to DefaultEmailFolderDao and can be replaced through a package-private setter.
 */
package oracle.rat.tfa.tnt.pvm;

import java.util.Properties;

import oracle.rat.tfa.tnt.util.StringUtils;

public class EmailFolderVerifier implements Verifiable {

	static final public String ERROR_NO_PVMPARAM = "Error, attribute-rule specified pvm " +
			"of oracle.rat.tfa.tnt.pvm.EmailFolderVerifier but did not supply value for pvmparams.  " +
			"The value for pvmparams is the prefix within the configuration properties for the " +
			"database connection and related folder.";
	
//	 alternate description
	static final public String DESCRIPTION = "Check email folder existence.";

	static final public String ERROR_INVALID_USERID = "Error, orclobjectid " +
		"attribute must have value (cannot be null) and value must be positive integer.";

	/**
	 * {0} is the folder, {1} is the user id and {2} is the number of rows returned.
	 */
	static final public String ERROR_FOLDER_MISSING = "Email folder \"{0}\" missing for " +
		"userid of \"{1}\", query returned {2} rows.";

	// configuration properties prefixes
	private String databasePropPrefix;
	
	/**
	 * Used when pvmparams has no second piece.
	 */
	private String rawFolder = "INBOX";
	private String cookedFolder;
	private long userId;


	private String fullFolder;
	private EmailFolderDao dao = new DefaultEmailFolderDao();

	private String pvmParams;
	private String pvmDesc;
	private Properties configProperties;

	public void setConfigurationProperties( Properties properties ) {
		this.configProperties = properties;
	}

	public void setPvmparams(String params) {
		this.pvmParams = params;
	}

	public String getPvmparams() {
		return this.pvmParams;
	}

	public void setPvmdesc(String desc) {
		this.pvmDesc = desc;
	}

	public String getPvmdesc() {
		return this.pvmDesc;
	}

	public Properties getConfigurationProperties() {
		return this.configProperties;
	}

	void setDefaultEmailFolderDao( EmailFolderDao dao ) {
		this.dao = dao;
	}	

	public String getDescription() {
		
		if ( !StringUtils.hasValue(this.pvmParams) ) {
			return DESCRIPTION;
		} else {
			// The SQL text comes from DefaultEmailFolderDao even when a different DAO is injected.
			return "Check email folder using pvmparams \"" + this.pvmParams + "\", " + DefaultEmailFolderDao.QUERY_FOLDER;
		}
		
	}

	String getFullFolderName() {
		return fullFolder;
	}

	/**
	 * "MailDB,Drafts" gives the prefix "maildb" and the folder "Drafts". "MailDB" keeps INBOX.
	 * Pieces after the second are ignored.
	 */
	private void confirmParameters( String params ) {

		if ( !StringUtils.hasValue(params) ) {
			throw new IllegalStateException( ERROR_NO_PVMPARAM );
		} else if ( params.indexOf(',') > 0 ) {
			String[] pieces = params.split(",");
			databasePropPrefix = pieces[0].toLowerCase();
			rawFolder = pieces[1];
		} else {
			databasePropPrefix = params.toLowerCase();
		}

	}

	long getUserID() {
		return userId;
	}
	
	String getFolder() {
		return cookedFolder;
	}
	
	String getDatabasePropertyPrefix() {
		return databasePropPrefix;
	}

}
