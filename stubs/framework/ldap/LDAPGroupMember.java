package framework.ldap;

/**
 * Stand-in for the framework's LDAPGroupMember: a member's e-mail address, and the nested
 * group it came through (null when it is a direct member).
 */
public class LDAPGroupMember {
	private final String email;
	private final String group;

	public LDAPGroupMember(String email, String group) {
		this.email = email;
		this.group = group;
	}

	public String getEmail() {
		return email;
	}

	public String getGroup() {
		return group;
	}
}
