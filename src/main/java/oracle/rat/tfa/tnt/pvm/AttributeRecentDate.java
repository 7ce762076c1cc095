/*
 * Holds the settings of an attribute rule that checks whether an attribute holds a recent date.
 * setPvmparams stores the raw parameter string and at once splits it into an attribute name, a day
 * count and a SimpleDateFormat pattern, which is also compiled. Any malformed part throws
 * IllegalStateException, with ERROR_NO_PVMPARAM followed by the specific reason. Package-private
 * getters expose the parsed values, and the remaining members only store or return the description
 * and configuration properties.
 */
package oracle.rat.tfa.tnt.pvm;

import java.text.SimpleDateFormat;
import java.util.Properties;

import oracle.rat.tfa.tnt.util.StringUtils;

/**
 *  Checks whether an attribute holds a recent date.
 */
public class AttributeRecentDate implements Verifiable 
{
	public  static final String ERROR_NO_PVMPARAM = "Error, attribute-rule specified pvm of " +
			"oracle.rat.tfa.tnt.pvm.AttributeRecentDate but did not supply valid value for " +
			"pvmparams.  The value for pvmparams is the attribute name, a comma, the number of " +
			"days (integer) since current time to count as recent, a comma, " +
			"followed by the java.text.SimpleDateFormat date pattern expected for the attribute. ";

	public static final String DESCRIPTION = "Check if attribute is recent date.";
	
	private String attributeName;
	private String datePattern;
	private int recentDays;
	
	private String pvmParams;
	private String pvmDesc;
    private Properties configProperties;
	private SimpleDateFormat dateFormat;

	@Override
	public void setPvmdesc(String desc) {
		this.pvmDesc = desc;
	}

	@Override
	public String getPvmdesc() {
		return pvmDesc;
	}

	@Override
	public void setPvmparams(String params) {
		this.pvmParams = params;
		// The raw string is stored before parsing, so a failed parse still leaves pvmParams set
		// and may leave earlier-parsed fields filled.
		parseParamsIntoNameDaysPattern(params);
	}
	
	@Override
	public void setConfigurationProperties(Properties props) {
		this.configProperties = props;
	}

	@Override
	public String getPvmparams() {
		return this.pvmParams;
	}
	
	@Override
	public Properties getConfigurationProperties() {
		return configProperties;
	}
	
    /**
     * pvmparams are given to us as:
     *    1.  name of the attribute value we will check.
     *    2.  number of days from current to consider recent.
     *    3.  java.text.SimpleDateFormat pattern to parse values with.
     *    they must be comma separated.
     *     
     * For example: ModificationTime,7,yyyy.MM.dd HH:mm:ss.SSSSSS zzz 
     */
    private void parseParamsIntoNameDaysPattern(final String params) {
       assertParamsHasAValue(params);
       
       // For "ModificationTime,7,yyyy.MM.dd" the commas fall at 16 and 18, giving name
       // "ModificationTime", days "7" and pattern "yyyy.MM.dd".
       final int firstComma = params.indexOf(',');
       final int secondComma = params.indexOf(',', firstComma+1);
       
       // Only the first two commas split the value, so later commas stay in the pattern because it
       // takes the rest of the string.
       assertParamsHasTwoCommas(firstComma, secondComma);
       
       // Parts are checked in order, so an empty name is reported before a bad day count.
       parseName(params, firstComma);
       
       parseDays(params, firstComma, secondComma);
       
       parsePattern(params, secondComma);
    }
    
	private void parseDays(final String params, final int firstComma, final int secondComma) {
		// The text is not trimmed, so " 7" fails to parse, while a negative count such as "-3" is
		// accepted.
		final String daysText = params.substring(firstComma+1, secondComma);
		try {
			recentDays = Integer.parseInt(daysText);
		} catch (NumberFormatException e) {
			throw new IllegalStateException(ERROR_NO_PVMPARAM + "pvmparams number of days " + daysText + " is not an integer.");
		}
	}

	private void parsePattern(final String params, final int secondComma) {
		datePattern = params.substring(secondComma+1);
        try {
        	// The SimpleDateFormat constructor throws IllegalArgumentException for an invalid
        	// pattern, which is rethrown here as IllegalStateException.
        	dateFormat = new SimpleDateFormat(datePattern);
        } catch (IllegalArgumentException e) {
        	throw new IllegalStateException(ERROR_NO_PVMPARAM + "pvmparams date pattern is invalid: " + e.getMessage() + ".");
        }
	}

	private void parseName(final String params, final int firstComma) {
		attributeName = params.substring(0, firstComma);
       if (!StringUtils.hasValue(attributeName)) {
       	   throw new IllegalStateException(ERROR_NO_PVMPARAM + "pvmparams attribute name is empty.");
       }
	}

	private void assertParamsHasTwoCommas(final int firstComma, final int secondComma) {
		// A value with one comma leaves secondComma at -1 and fails here.
		if ((firstComma == -1) ||
    		(secondComma == -1)) {
   	       throw new IllegalStateException(ERROR_NO_PVMPARAM + "pvmparams does not have three comma separated values.");
       }
	}

	private void assertParamsHasAValue(final String params) {
		if (!StringUtils.hasValue(params)) {
       	   throw new IllegalStateException(ERROR_NO_PVMPARAM + "pvmparams has no value.");
       }
	}
	
	String getAttributeName() {
		return attributeName;
	}

	int getRecentDays() {
		return recentDays;
	}

	String getDatePattern() {
		return datePattern;
	}

	/**
	 * Get a description of what this rule does.
	 * 
	 * @return - short description of the verifiable.
	 */
	@Override
	public String getDescription() {
		return DESCRIPTION;
	}
}
