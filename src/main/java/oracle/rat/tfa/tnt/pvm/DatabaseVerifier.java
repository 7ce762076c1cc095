/*
 * Verifies an attribute value against a database query configured through a comma-separated
 * pvmparams string and configuration properties. confirmParameters derives the database and query
 * property prefixes, requires a "<queryPrefix>.query" property, and, when pvmparams ends in
 * ",cache", takes a preloaded map from the registered "batchcache" object. Failure modes select
 * which MessageFormat template, problem label and configured comment describe a failed check.
 * getDescription builds readable text from the querydesc and query properties. It reads
 * configProperties, so setConfigurationProperties and setPvmparams must be called first.
 */
package oracle.rat.tfa.tnt.pvm;

import framework.ObjectRegister;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import oracle.rat.tfa.tnt.LabelledText;
import oracle.rat.tfa.tnt.util.MiscUtils;
import oracle.rat.tfa.tnt.util.StringUtils;

public class DatabaseVerifier implements Verifiable {

	/**
	 * Thrown by confirmParameters when pvmParams is null or empty.
	 */
	static final public String ERROR_NO_PVMPARAM = "Error, attribute-rule specified pvm " +
			"of oracle.rat.tfa.tnt.pvm.DatabaseVerifier but did not supply value for pvmparams.  " +
			"The value for pvmparams is the prefix within the configuration properties for the " +
			"database connection and related query.";
	
	/**
	 * {0} receives the full property name, such as "orders.query", from
	 * assertThatPropertyIsDefined.
	 */
	static final public String ERROR_NO_QUERY = "Error, could not find required configuration " +
		"parameter: {0} which is used to specify the sql query for the " +
		"oracle.rat.tfa.tnt.pvm.DatabaseVerifier.";
	
	/**
	 * {0} is the property name, {1} is the raw pattern text, and {2} is the message from the regex
	 * parser.
	 */
	static final public String ERROR_INVALID_REGEX = "Error, configuration parameter: {0} value of \"{1}\" is not a valid regular expression. Error: {2}";
	
	// alternate description
	static final public String DESCRIPTION = "Check database value.";
	
	// mismatch message format naming the entry and attribute.
	static final public String NOMATCH_ERROR = "Entry: {0}, attribute: {1}, {7} value: \"{5}\" does not match database value: \"{6}\" in {3} for {2} (SQL: {4}). ";

	// generic mismatch message format.
	static final public String NOMATCH_GENERIC_ERROR = "{7} value: \"{5}\" does not match database value: \"{6}\" in {3} for {2} (SQL: {4}). ";

	// appended to the mismatch message when the values differ only by leading or trailing spaces
	static final public String TRAILING_ERROR = "These values are NOT THE same because of leading or trailing spaces. ";

	// no data message format naming the entry and attribute.
	static final public String NODATA_ERROR = "Entry: {0}, attribute: {1}, " +
		"no data found (0 rows returned) in {3} for {2} (SQL: {4}). ";

	// generic no data message format.
	static final public String NODATA_GENERIC_ERROR = "No data found (0 rows returned) in " +
		"{3} for {2} (SQL: {4}). ";

	// too many rows message format naming the entry and attribute.
	static final public String TOOMANY_ERROR = "Entry: {0}, attribute: {1}, " +
		"too many rows (>1 rows returned) in {3} for {2} (SQL: {4}). ";

	// generic too many rows message format.
	static final public String TOOMANY_GENERIC_ERROR = "Too many rows (>1 rows returned) in " +
		"{3} for {2} (SQL: {4}). ";

	// labels and values
	static final public String ENTRY_LABEL = "entry";
	/**
	 * Labels for LabelledText entries. PROBLEM_LABEL is paired with one of the PROBLEM_* texts by
	 * addProblemMessage.
	 */
	static final public String DN_LABEL = "dn";
	static final public String PROBLEM_LABEL = "problem";
	static final public String DBVALUE_LABEL = "database value";
	static final public String DATABASE_LABEL = "database";
	static final public String QUERY_LABEL = "SQL";
	static final public String COMMENT_LABEL = "comment";
	
	/**
	 * FAIL_MODE_MISMATCH_FILTER has no text of its own and reuses PROBLEM_MISMATCH.
	 */
	static final public String PROBLEM_TOOMANY = "too many rows (>1 returned)";
	static final public String PROBLEM_NODATA = "No data found (0 rows returned)";
	static final public String PROBLEM_MISMATCH_TRIM = "does not match (check leading / trailing spaces)";
	static final public String PROBLEM_MISMATCH = "does not match";
	
	// configuration properties prefixes
	private String databasePropPrefix;
	/**
	 * Taken from a "dbdelimitchar=" piece of pvmparams; null when no such piece exists.
	 */
	private String dbDelimitChar;
	/**
	 * Set by confirmParameters to the second pvmparams piece, lowercased, or to the whole string
	 * when there is no comma. Every query-related property key starts with it.
	 */
	private String queryPropPrefix;

	/**
	 * Loaded from the required "<queryPrefix>.query" property.
	 */
	private String query;
	private String queryDesc = "unknown";
	private String nomatch = "";
	private String nomatchfilter = "";
	private String nodata = "";
	private String toomany = "";
	private String match = "$attrvalue";
	private String matchValue;
	private String matchLabel;
	
	private String nomatchPrefix;
	private String toomanyPrefix;
	private String nodataPrefix;
	private String dbValue;

	private String nomatchfilterPrefix;
	/**
	 * A value in the form "/regex/i" is compiled case-insensitively; any other value is compiled
	 * as it stands.
	 */
	private String nomatchfilterpattern;
	
	private int toomanyLevel;
	private int nomatchLevel;
	private int nodataLevel;
	private int nomatchfilterLevel;

	/**
	 * mode starts at DEFAULT_MODE.
	 */
	static final public int DEFAULT_MODE = 0;
	static final public int TERSE_MODE = 1;
	private int mode = DatabaseVerifier.DEFAULT_MODE;
	private boolean connectionMode = true;
	/**
	 * When true, getQueryForMessage returns "N/A" instead of the SQL.
	 */
	private boolean suppressMode = false;
	private boolean generic = false;
	
	private boolean usingCache = false;
	private HashMap cache;
	private Pattern pattern;
	private BindParameter[] bindParameters;
	private String[] bindValues;
	
	private Connection con;
	private PreparedStatement stmt;
	private ResultSet rset;

	/**
	 * Fail modes choose the message template, problem text and comment. NO_FAILURE matches no case
	 * in those helpers, so it adds no problem text and falls back to the nomatch defaults.
	 */
	static final public int FAIL_MODE_NO_FAILURE = 0;
	static final public int FAIL_MODE_NODATA = 1;
	static final public int FAIL_MODE_TOOMANY_ROWS = 2;
	static final public int FAIL_MODE_MISMATCH = 3;
	static final public int FAIL_MODE_MISMATCH_TRIM = 4;
	static final public int FAIL_MODE_MISMATCH_FILTER = 5;

	private String pvmParams;
	private String pvmDesc;
	private Properties configProperties;

	public void setPvmparams(String params) {
		this.pvmParams = params;
	}

	public void setPvmdesc(String desc) {
		this.pvmDesc = desc;
	}

	public String getPvmdesc() {
		return this.pvmDesc;
	}

	public void setConfigurationProperties( Properties properties ) {
		this.configProperties = properties;
	}

	public String getPvmparams() {
		return this.pvmParams;
	}

	public Properties getConfigurationProperties() {
		return this.configProperties;
	}

	/**
	 * Keeps the SQL out of messages when suppressMode is on.
	 */
	private String getQueryForMessage() {
		String result = "N/A";
		if (!suppressMode) {
			result = query;
		}
		return result;
	}
	
	/**
	 * Adds a quoted value only when the value is non-null and the mode is not too-many-rows or
	 * no-data, because those modes have no single database value to show. For example, the value
	 * abc becomes "\"abc\"".
	 */
	private void addValueMessage( ArrayList list, String label, String value, int failMode ) {
		if ( value != null &&  failMode != DatabaseVerifier.FAIL_MODE_TOOMANY_ROWS 
				&& failMode != DatabaseVerifier.FAIL_MODE_NODATA) {
			list.add(new LabelledText( label, "\"" + value + "\""));
		}
	}

	/**
	 * Any mode without a case here, including NO_FAILURE, adds nothing to the list.
	 */
	private void addProblemMessage( ArrayList list, int failMode ) {
		switch( failMode ) {
		case FAIL_MODE_NODATA:
			list.add(new LabelledText( PROBLEM_LABEL, PROBLEM_NODATA));
			break;
		case FAIL_MODE_MISMATCH:
			list.add(new LabelledText( PROBLEM_LABEL, PROBLEM_MISMATCH));
			break;
		case FAIL_MODE_MISMATCH_TRIM:
			list.add(new LabelledText( PROBLEM_LABEL, PROBLEM_MISMATCH_TRIM));
			break;
		case FAIL_MODE_TOOMANY_ROWS:
			list.add(new LabelledText( PROBLEM_LABEL, PROBLEM_TOOMANY));
			break;	
		case FAIL_MODE_MISMATCH_FILTER:
			list.add(new LabelledText( PROBLEM_LABEL, PROBLEM_MISMATCH));
			break;	
		
		}
	}

	/**
	 * MISMATCH, MISMATCH_TRIM and any unlisted mode fall through to the nomatch comment.
	 */
	private String getFailureComment( int failMode ) {
		String result = nomatch;
		switch( failMode ) {
		case FAIL_MODE_NODATA:
			result = nodata;
			break;
		case FAIL_MODE_TOOMANY_ROWS:
			result = toomany;
			break;
		case FAIL_MODE_MISMATCH_FILTER:
			result = nomatchfilter;
			break;
		}
		return result;
	}

	/**
	 * MISMATCH_TRIM appends TRAILING_ERROR to the mismatch template. MISMATCH_FILTER and other
	 * unlisted modes use the plain NOMATCH_ERROR.
	 */
	private String getBaseMessageFormat( int failMode ) {
		String result = NOMATCH_ERROR;
		switch( failMode ) {
		case FAIL_MODE_NODATA:
			result = NODATA_ERROR;
			break;
		case FAIL_MODE_TOOMANY_ROWS:
			result = TOOMANY_ERROR;
			break;
		case FAIL_MODE_MISMATCH_TRIM:
			result = NOMATCH_ERROR + TRAILING_ERROR;
			break;
		}
		return result;
	}

	/**
	 * Same selection as getBaseMessageFormat, but the templates leave out the entry and attribute
	 * placeholders.
	 */
	private String getGenericMessageFormat( int failMode ) {
		String result = NOMATCH_GENERIC_ERROR;
		switch( failMode ) {
		case FAIL_MODE_NODATA:
			result = NODATA_GENERIC_ERROR;
			break;
		case FAIL_MODE_TOOMANY_ROWS:
			result = TOOMANY_GENERIC_ERROR;
			break;
		case FAIL_MODE_MISMATCH_TRIM:
			result = NOMATCH_GENERIC_ERROR + TRAILING_ERROR;
			break;
		}
		return result;
	}

	private void closeQuietly  ()  {
	}
	
	/**
	 * Example: pvmparams "DB1,Q1" with q1.querydesc="Mail lookup" and q1.query="select x" gives:
	 * Check database value using pvmparams "DB1,Q1", Mail lookup, select x. Keys use the
	 * lowercased prefix, while the quoted pvmparams keeps its case.
	 */
	public String getDescription() {

		String result;

		if( configProperties == null ) {
			result = DESCRIPTION;
		}
		else {
			if( StringUtils.hasValue( pvmParams ) ) {
				StringBuffer buffer = new StringBuffer();
				buffer.append( "Check database value using pvmparams \"" );
				buffer.append( pvmParams );
				buffer.append("\"");
				buffer.append( getPropertyValueBasedOnQueryPrefix("querydesc") );
				deriveQueryDetails( buffer );
				result = buffer.toString();
			}
			else {
				result = DESCRIPTION;
			}
		}
		return result;
	}

	/**
	 * Only the exact text "true", in any case, in "<queryPrefix>.querysuppress" hides the SQL.
	 */
	private void deriveQueryDetails( StringBuffer buffer ) {
		// if .querysuppress is set to true then the query itself is not shown.
		String suppress = configProperties.getProperty( derivePrefixFromParams(pvmParams, 1) + ".querysuppress" );
		if( "true".equalsIgnoreCase( suppress ) ) {
			buffer.append( ", n/a" );
		}
		else {
			buffer.append( getPropertyValueBasedOnQueryPrefix( "query" ) );
		}
	}

	/**
	 * Returns ", value" or "", so a missing or empty property adds nothing to the description.
	 */
	private String getPropertyValueBasedOnQueryPrefix( String name ) {
		String value = configProperties.getProperty( derivePrefixFromParams(pvmParams, 1) + "." + name );
		String result = "";
		if( StringUtils.hasValue( value ) ) {
			result = ", " + value;
		}
		return result;
	}

	public int getMode() {
		return mode;
	}
	
	/**
	 * For "/abc/i", substring(1, length-2) removes the leading slash and the trailing "/i", and
	 * compiles "abc" with CASE_INSENSITIVE. A syntax error becomes an IllegalStateException. The
	 * message names queryPropPrefix, so confirmParameters must run first.
	 */
	private void compileNomatchFilterPatternIfThere() {
		if( StringUtils.hasValue( nomatchfilterpattern ) ) {
			
			try {
				if( nomatchfilterpattern.startsWith("/")  && 
						nomatchfilterpattern.endsWith("/i") ) {

					pattern = Pattern.compile(
							nomatchfilterpattern.substring(1, nomatchfilterpattern.length()-2), 
							Pattern.CASE_INSENSITIVE  );

				}
				else {
					pattern = Pattern.compile(nomatchfilterpattern);
				}
				
			}
			catch ( PatternSyntaxException expected ) {
				MessageFormat mf = new MessageFormat(ERROR_INVALID_REGEX);
				throw new IllegalStateException( 
							mf.format(
									new Object[] { 
											queryPropPrefix + ".nomatchfilterpattern", 
											nomatchfilterpattern, 
											expected.getMessage() }));
			}
		}
	}

	/**
	 * Reads "<queryPrefix>.<name>" and needs queryPropPrefix to be set by confirmParameters
	 * beforehand.
	 */
	private String loadProperty( String name, Properties properties, String defaultValue ) {
		return MiscUtils.getStringProperty(properties, queryPropPrefix + "." + name, defaultValue );
	}

	/**
	 * The order matters: both prefixes are set before the query lookup and the cache check,
	 * because those steps build their keys from queryPropPrefix.
	 */
	private void confirmParameters( ) {

		if (!StringUtils.hasValue(pvmParams)) {
			throw new IllegalStateException( ERROR_NO_PVMPARAM );
		}
		
		databasePropPrefix = derivePrefixFromParams(pvmParams, 0);
		queryPropPrefix = derivePrefixFromParams(pvmParams, 1);
		
		query = assertThatPropertyIsDefined(queryPropPrefix, "query", configProperties, 
				ERROR_NO_QUERY );

		dbDelimitChar = deriveDbDelimitChar(pvmParams);

		assertThatCacheIsLoaded();

	}

	/**
	 * Matches each piece case-insensitively, but takes the value from the original piece, so its
	 * case is kept. "db,q,DbDelimitChar=|" gives "|". The first match wins, and a bare
	 * "dbdelimitchar=" does not match because ".+" needs at least one character.
	 */
	static String deriveDbDelimitChar( String pvmParams ) {
		String result = null;
		String[] pieces = splitPieces( pvmParams );
		for( int i=0; i < pieces.length; i++ ) {
			if( pieces[i].toLowerCase().matches("dbdelimitchar=.+") ) {
				result = pieces[i].substring( "dbdelimitchar=".length() );
				break;
			}
		}
		return result;
	}
	/**
	 * Splits only when a comma appears after the first character. "MyDb" yields "mydb" for both
	 * index 0 and index 1, and ",q" is returned whole as ",q".
	 */
	static String derivePrefixFromParams(String pvmParams, int index) {

		if ( pvmParams.indexOf(',') > 0 ) {
			return splitPieces( pvmParams )[index].toLowerCase();
		}
		else {
			return pvmParams.toLowerCase();
		}
	}

	private static String[] splitPieces( String pvmParams ) {
		return pvmParams.split(",");
	}
	
	/**
	 * Uses Properties.get, so values from a defaults table are not seen. A missing or empty value
	 * throws IllegalStateException with {0} set to the full key.
	 */
	static String assertThatPropertyIsDefined(String prefix, String name, 
			Properties properties, String msg ) {
		
		String fullName = prefix + "." + name;
		String result = (String)properties.get( fullName );
		if (!StringUtils.hasValue(result)) {
			MessageFormat mf = new MessageFormat( msg );
			throw new IllegalStateException( mf.format( new String[] { fullName } ));
		}
		return result;
	}

	/**
	 * For "db,orders,cache", the cache map is fetched under the key "orders". The registered
	 * "batchcache" object must be a SimpleCache, and a null map for that key throws.
	 */
	private void assertThatCacheIsLoaded() {
		if( doesPvmparamEndInCache(pvmParams) ) {

			usingCache = true;

			SimpleCache cacheContainer = (SimpleCache)ObjectRegister.getObject("batchcache");
			cache = cacheContainer.getCache( queryPropPrefix );
			
			if( cache == null ) {
				throw new IllegalStateException( "Query cache for " + queryPropPrefix + 
						" has not been loaded." );
			}
		}
		else {
			usingCache = false;
		}
	}

	/**
	 * The check is case-insensitive and needs the leading comma, so "db,q,CACHE" qualifies but
	 * "cache" alone does not.
	 */
	static boolean doesPvmparamEndInCache( String pvmParams ) {
		return pvmParams.toLowerCase().endsWith(",cache");
	}

	/**
	 * Package-private accessors expose the derived configuration state.
	 */
	boolean isGeneric() {
		return generic;
	}


	String getDbDelimitChar() {
		return dbDelimitChar;
	}

	boolean isSuppressMode() {
		return suppressMode;
	}

	boolean usingCache() {
		return this.usingCache;
	}
	
	String getMatch() {
		return this.match;
	}

	String getQueryDescription() {
		return this.queryDesc;
	}

	String getNomatch() {
		return nomatch;
	}

	String getNomatchFilter() {
		return nomatchfilter;
	}

	String getNomatchFilterPattern() {
		return nomatchfilterpattern;
	}

	String getNodata() {
		return nodata;
	}

	String getToomany() {
		return toomany;
	}

	String getQuery() {
		return query;
	}

	int getNomatchLevel() {
		return nomatchLevel;
	}

	int getNomatchFilterLevel() {
		return nomatchfilterLevel;
	}

	int getNodataLevel() {
		return nodataLevel;
	}

	int getToomanyLevel() {
		return toomanyLevel;
	}

	String getDatabasePropertyPrefix() {
		return databasePropPrefix;
	}

	String getQueryPropertyPrefix() {
		return queryPropPrefix;
	}

}
