package framework;

import java.util.logging.Logger;

/**
 * Stand-in for the framework's GenericAuditor: writes audit entries to the log of their source.
 */
public class GenericAuditor implements iGenericAuditor {
	public void auditInfo(String source, String message) {
		Logger.getLogger(source).info("AUDIT: " + message);
	}

	public void auditWarning(String source, String message) {
		Logger.getLogger(source).warning("AUDIT: " + message);
	}
}
