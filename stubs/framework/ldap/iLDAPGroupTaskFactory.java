package framework.ldap;

import java.util.Properties;

/**
 * Stand-in for the framework's factory of LDAP group tasks.
 */
public interface iLDAPGroupTaskFactory {
	iLDAPGroupTask createInstance(Properties props, String group, String ldapConnectionName, String prefix, String suffix);
}
