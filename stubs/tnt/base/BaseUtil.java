package tnt.base;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for tnt.base.BaseUtil, which decodes the stored passwords: they are Base64.
 */
public class BaseUtil {
	public static String fromBase(String encoded) {
		if (encoded == null)
			return null;
		return new String(Base64.getDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
	}
}
