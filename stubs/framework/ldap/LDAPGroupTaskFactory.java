package framework.ldap;

import java.util.Properties;

/**
 * Stand-in for the framework's LDAPGroupTaskFactory.
 */
public class LDAPGroupTaskFactory implements iLDAPGroupTaskFactory {
	public iLDAPGroupTask createInstance(Properties props, String group, String ldapConnectionName, String prefix, String suffix) {
		return new LDAPGroupTask(props, ldapConnectionName, (prefix == null ? "" : prefix) + group + (suffix == null ? "" : suffix));
	}
}
