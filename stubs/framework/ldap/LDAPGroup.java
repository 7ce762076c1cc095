package framework.ldap;

import java.util.Vector;

/**
 * Stand-in for the framework's LDAPGroup: a directory group and its members.
 */
public class LDAPGroup {
	private final String name;
	private final Vector members = new Vector();

	public LDAPGroup(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Vector getMembers() {
		return members;
	}
}
