package framework.ldap;

import java.util.ArrayList;

/**
 * Stand-in for the framework's LDAP group task: once run, it holds the groups it read.
 */
public interface iLDAPGroupTask {
	void run();

	ArrayList getLDAPGroups();
}
