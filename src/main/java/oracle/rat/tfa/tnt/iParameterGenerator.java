package oracle.rat.tfa.tnt;

import java.util.HashMap;
import java.util.Properties;

/**
 * Builds a single parameter string from search information and properties.
 */
public interface iParameterGenerator {
				
	/** 
	 * Generates service and parameter information
	 */
	public String generateParameter(HashMap<String,String> searchInfo, Properties props);
}
// eof iParameterGenerator
