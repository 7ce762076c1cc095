package oracle.rat.tfa.tnt.pvm;

import java.util.Properties;

import oracle.rat.tfa.tnt.util.StringUtils;

/**
 * Describes where one query bind value comes from and how it is adjusted: the source name, forced
 * case and trim.
 */
public class BindParameter {
	public final static int CASE_UNCHANGED = 0;
	public final static int CASE_FORCE_UPPER = 1;
	public final static int CASE_FORCE_LOWER = 2;

    public final static String PROP_SUFFIX_SOURCE = ".bindsource";
    public final static String PROP_SUFFIX_CASE = ".bindcase";
    public final static String PROP_SUFFIX_TRIM = ".bindtrim";

	
    /**
     * This is the source used when no bindsource property is configured.
     */
    private String source = "$token";
	private int srcCase = CASE_UNCHANGED;
    private String trim;

	public BindParameter() {
		super();
	}

	public String getSource() {
		return source;
	}

	public int getCase() {
		return srcCase;
	}

	public String getTrim() {
		return trim;
	}
	
	public void setSource(final String source) {
		this.source = source;
	}

	public void setCase(final String caseName) {
		// Resetting first means null or unknown names give CASE_UNCHANGED. equalsIgnoreCase
		// returns false for null, and "Upper" counts as "upper".
		srcCase = CASE_UNCHANGED;
		if ("lower".equalsIgnoreCase(caseName)) {
			srcCase = CASE_FORCE_LOWER;
		}
		if ("upper".equalsIgnoreCase(caseName)) {
			srcCase = CASE_FORCE_UPPER;
		}
	}
	
	private String adjustReturnValue(final String value) {
		// srcCase holds one value, so at most one of the upper and lower flags is true.
		return StringUtils.trim(value, srcCase == CASE_FORCE_UPPER, srcCase == CASE_FORCE_LOWER, trim);
	}

	public void setTrim(final String trim) {
		this.trim = trim;
	}

	/**
	 * Create one or many BindParameters that can be used to override query
	 * parameters for a query.  One parameter is created for each comma
	 * separated item of the prefix.bindsource property; the item at the
	 * same position in prefix.bindcase (upper|lower) and prefix.bindtrim is
	 * applied to it.
	 * 
	 * Example.  Given the prefix passed in is 'ResendAll' and the properties
	 *           contain the following:
	 *           
	 *           ...
	 *           ResendAll.bindsource=id,value
	 *           ResendAll.bindcase=upper,lower
	 *           ...
	 *           
	 *           then two parameters are returned.
	 *           
	 * If there are no properties, no prefix or no bindsource, a single
	 * element array with the default source $token is returned.
	 * 
	 * @param prefix - the property name prefix.
	 * @param properties - the configuration properties.
	 * @return - the bind parameters.
	 */
    public static BindParameter[] createQueryBindParameters(final String prefix,
                                                            final Properties properties) {
        // With an empty prefix the lookups below use a key like "null.bindcase". That key is not
        // null, so it is still looked up.
        if ((properties == null) || (!StringUtils.hasValue(prefix))) {
            return createDefaultParameterList(prefix, properties);
        }
        
        String bindSource = (String)properties.get(prefix + PROP_SUFFIX_SOURCE);
        if (!StringUtils.hasValue(bindSource)) {
            return createDefaultParameterList(prefix, properties);
        }

        return createParameters(bindSource, prefix, properties);
    }
    
    private static BindParameter[] createDefaultParameterList(final String prefix,
                                                              final Properties properties) {
        BindParameter[] result = new BindParameter[1];
        result[0] = new BindParameter();
        // Even without bindsource, the first bindcase and bindtrim items still apply to the
        // default $token parameter.
        result[0].setCase(findCorrespondingValue(0, prefix + PROP_SUFFIX_CASE, properties));
        result[0].setTrim(findCorrespondingValue(0, prefix + PROP_SUFFIX_TRIM, properties));
        return result;
    }
    
    private static BindParameter[] createParameters(final String bindSource,
                                                    final String prefix,
                                                    final Properties properties) {
        // split keeps inner empty items but drops trailing ones, and it does not trim. "id,,value"
        // gives three sources, "id,value," gives two, and "id, value" gives " value".
        String[] bindSources = bindSource.split(",");
        BindParameter[] result = new BindParameter[bindSources.length];
        for (int i = 0; i < bindSources.length; i++) {
            result[i] = new BindParameter();
            result[i].setSource(bindSources[i]);
            result[i].setCase(findCorrespondingValue(i, prefix + PROP_SUFFIX_CASE, properties));
            result[i].setTrim(findCorrespondingValue(i, prefix + PROP_SUFFIX_TRIM, properties));
        }
        return result;
    }

    private static String findCorrespondingValue(final int index,
                                                 final String propName,
                                                 final Properties properties) {
        if ((properties != null) && (propName != null)) {
            String propValue = (String)properties.get(propName);
            if (StringUtils.hasValue(propValue)) {
                // A blank item returns "", which setCase treats as unchanged. For example,
                // "upper,,lower" leaves the second parameter unchanged.
                String[] items = propValue.split(",");
                // If there are fewer items than sources, later parameters get null. For example,
                // bindsource=id,value with bindcase=upper leaves value unchanged and with no trim.
                if (index < items.length) {
                    return items[index];
                }
            }
        }
        return null;
    }
}
