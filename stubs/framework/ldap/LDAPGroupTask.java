package framework.ldap;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import framework.Task;

/**
 * Stand-in for the framework's LDAP group task: reads a group (groupOfNames or
 * groupOfUniqueNames, found by cn) and its members' mail addresses over JNDI, following
 * nested groups. The connection is named by properties: {@code <connection>.url},
 * {@code <connection>.basedn}, and optionally {@code <connection>.binddn} and {@code <connection>.password}.
 */
public class LDAPGroupTask extends Task implements iLDAPGroupTask {
	private final Properties props;
	private final String connection;
	private final String groupName;
	private final ArrayList groups = new ArrayList();

	public LDAPGroupTask(Properties props, String connection, String groupName) {
		this.props = props;
		this.connection = connection;
		this.groupName = groupName;
	}

	public ArrayList getLDAPGroups() {
		return groups;
	}

	public boolean runTask() throws Exception {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, props.getProperty(connection + ".url"));
		if (props.getProperty(connection + ".binddn") != null) {
			env.put(Context.SECURITY_PRINCIPAL, props.getProperty(connection + ".binddn"));
			env.put(Context.SECURITY_CREDENTIALS, props.getProperty(connection + ".password", ""));
		}
		DirContext ctx = new InitialDirContext(env);
		try {
			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			NamingEnumeration<SearchResult> found = ctx.search(props.getProperty(connection + ".basedn", ""),
					"(&(cn={0})(|(objectClass=groupOfNames)(objectClass=groupOfUniqueNames)))", new Object[] { groupName }, controls);
			while (found.hasMore()) {
				LDAPGroup group = new LDAPGroup(groupName);
				addMembers(ctx, found.next().getAttributes(), null, group);
				groups.add(group);
			}
		} finally {
			ctx.close();
		}
		if (groups.isEmpty()) {
			stderr = "LDAP group not found: " + groupName;
			return false;
		}
		stdout = "Read LDAP group " + groupName;
		return true;
	}

	private void addMembers(DirContext ctx, Attributes groupAttributes, String nestedGroup, LDAPGroup group) throws Exception {
		for (String memberAttribute : new String[] { "member", "uniqueMember" }) {
			Attribute dns = groupAttributes.get(memberAttribute);
			for (int i = 0; dns != null && i < dns.size(); i++) {
				Attributes member = ctx.getAttributes((String) dns.get(i), new String[] { "objectClass", "cn", "mail", "member", "uniqueMember" });
				Attribute objectClass = member.get("objectClass");
				if (objectClass != null && (objectClass.contains("groupOfNames") || objectClass.contains("groupOfUniqueNames"))) {
					addMembers(ctx, member, nestedGroup != null ? nestedGroup : (String) member.get("cn").get(), group);
				} else if (member.get("mail") != null && !hasMember(group, (String) member.get("mail").get())) {
					group.getMembers().add(new LDAPGroupMember((String) member.get("mail").get(), nestedGroup));
				}
			}
		}
	}

	/** A member reached by several paths is listed once, with the sub-group of the first path. */
	private static boolean hasMember(LDAPGroup group, String email) {
		for (Object member : group.getMembers())
			if (((LDAPGroupMember) member).getEmail().equalsIgnoreCase(email))
				return true;
		return false;
	}
}
