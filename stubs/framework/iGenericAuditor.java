package framework;

/**
 * Stand-in for the framework's auditor interface.
 */
public interface iGenericAuditor {
	void auditInfo(String source, String message);

	void auditWarning(String source, String message);
}
