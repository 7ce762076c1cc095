/*
 * Reads and writes the provisioning tables for one system code at a time: applications and their
 * roles, modules, roles and role members, and the refresh bookkeeping columns of tnt_systems. Most
 * reads give SQL, bind values and a row mapper to a fresh JdbcQuery. The menu, module and security
 * builders chain these reads in loops, running one more query per application, module or role.
 * Each write method takes its own connection from the data source, runs its prepared statements,
 * commits and closes the statement and connection in a finally block. setDataSource must be called
 * first, because every method draws connections from that field.
 */
package oracle.rat.tfa.tnt.provision;

import framework.Member;
import framework.Menu;
import framework.MenuItem;
import framework.Module;
import framework.Role;
import framework.Security;
import framework.ldap.LDAPGroupMember;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.sql.DataSource;

import oracle.rat.tfa.tnt.util.JdbcQuery;
import oracle.rat.tfa.tnt.util.SimpleStringResultSetMapper;
import oracle.rat.tfa.tnt.util.StringResultSetMapper;
import oracle.rat.tfa.tnt.util.StringUtils;
import oracle.rat.tfa.tnt.util.iResultSetMapper;

import org.apache.commons.dbutils.DbUtils;

public class ApplicationsDao implements iApplicationsDao {
	/**
	 * ApplicationsResultSetMapper reads these five columns by position, so their order must stay
	 * code, id, type, prompt, note. The menu_order sort becomes the order of the menu items.
	 */
	public static String QUERY_APPLICATIONS = "select application_code, application_id, application_type, menu_prompt, note from tnt_applications "
			+ "where enabled = 'Y' and stand_alone = 'N' and system_code = ? order by menu_order";
	public static String QUERY_APPLICATION_ROLES = "select role_name from tnt_application_roles where system_code = ? and application_code = ? "
			+ "order by role_name";
	/**
	 * This query and the three below share one column list because RolesResultSetMapper reads the
	 * rows of all four.
	 */
	public static String QUERY_ROLES = "select role_name, source, description, ldap_refreshed_datetime "
			+ "from tnt_roles where system_code = ? order by role_name";
	public static String QUERY_ROLE_BY_NAME = "select role_name, source, description, ldap_refreshed_datetime "
			+ "from tnt_roles where system_code = ? and role_name = ?";
	/**
	 * getRoles(systemCode, prefix) appends "%", so the prefix "adm" matches "admin" and
	 * "administrators"; a % or _ inside the prefix also acts as a LIKE wildcard.
	 */
	public static String QUERY_ROLE_BY_WILDCARD = "select role_name, source, description, ldap_refreshed_datetime "
			+ "from tnt_roles where system_code = ? and role_name like ? order by role_name";
	public static String QUERY_LDAP_ROLES = "select role_name, source, description, ldap_refreshed_datetime "
			+ "from tnt_roles where system_code = ? and source = 'ldap' order by role_name";
	public static String QUERY_ROLE_MEMBERS = "select user_name from tnt_role_users where system_code = ? and role_name = ? "
			+ "order by user_name";
	public static String QUERY_MODULES = "select distinct module_name from tnt_application_modules "
			+ "where system_code = ? order by module_name";
	/**
	 * The join collects the roles of every application listed under the module name. There is no
	 * distinct, so a role attached to two such applications comes back once for each.
	 */
	public static String QUERY_MODULE_ROLES = "select role_name from tnt_application_roles roles, tnt_application_modules modules "
			+ "where roles.system_code = ? and modules.system_code = roles.system_code "
			+ "and modules.application_code = roles.application_code and modules.module_name = ? order by role_name";
	
	/**
	 * Stamps the refresh time on the role row; updateGroupMembers returns the affected row count,
	 * which is 0 when no tnt_roles row matches.
	 */
	public static String UPDATE_ROLE_REFRESH = "update tnt_roles set ldap_refreshed_datetime = sysdate "
			+ "where system_code = ? and role_name = ?";
	
	public static String DELETE_ROLE_USERS = "delete tnt_role_users where system_code = ? and role_name = ?";
	/**
	 * Four parameters; processRoleUserDML binds sub_group to null, and updateGroupMembers binds
	 * the LDAP sub group.
	 */
	public static String INSERT_ROLE_USER = "insert into tnt_role_users (system_code, role_name, user_name, sub_group) values (?, ?, ?, ?)";
	
	public static String DELETE_ROLE_USER = "delete tnt_role_users where system_code = ? and role_name = ? and user_name = ?";
	public static String INSERT_ROLE  = "insert into tnt_roles (system_code, role_name, source, description) values (?, ?, ?, ?)";
	public static String UPDATE_ROLE  = "update tnt_roles set source = ?, description = ? where system_code = ? and role_name = ?";
	public static String DELETE_ROLE  = "delete tnt_roles where system_code = ? and role_name = ?";
	/**
	 * nvl treats a null next_dbrefresh_datetime as one day ago, so an unscheduled system counts as
	 * due. A row comes back only when the next refresh time has passed. Its value is the last
	 * finish time as text, which START_REFRESH sets to null.
	 */
	public static String REFRESH_READY = "select to_char(last_dbrefresh_finish_datetime) from tnt_systems where nvl(next_dbrefresh_datetime,(sysdate - 1)) < sysdate and system_code = ?";
	public static String REFRESH_STATUS = "select last_dbrefresh_status from tnt_systems where system_code = ?";
	public static String REFRESH_ERROR = "select last_dbrefresh_error from tnt_systems where system_code = ?";
	public static String QUERY_SYSTEM = "select system_code, description, next_dbrefresh_datetime, " +
					"last_dbrefresh_start_datetime, last_dbrefresh_finish_datetime, last_dbrefresh_status, " +
					"last_dbrefresh_error, last_dbrefresh_total_members, last_dbrefresh_deleted_members, " +
					"last_dbrefresh_added_members, last_dbrefresh_percent_change, last_dbrefresh_group_count, " +
					"last_dbrefresh_grp_over_thresh from tnt_systems where system_code = ?";
	/**
	 * Marks a run as processing and resets the finish time, error and every counter, which
	 * FINISH_REFRESH later fills in.
	 */
	public static String START_REFRESH   = "update tnt_systems set last_dbrefresh_start_datetime = sysdate, " +
					"last_dbrefresh_finish_datetime = null, last_dbrefresh_status = 'processing', last_dbrefresh_error = null, " +
					"last_dbrefresh_total_members = 0, last_dbrefresh_deleted_members = 0, last_dbrefresh_added_members = 0, " +
					"last_dbrefresh_percent_change = 0, last_dbrefresh_group_count = 0, last_dbrefresh_grp_over_thresh = 0 " +
					"where system_code = ?";
	/**
	 * Bind order is status, error, the six counters, and system code last; the setters in
	 * finishDbRefresh follow it.
	 */
	public static String FINISH_REFRESH  = "update tnt_systems set last_dbrefresh_finish_datetime = sysdate, " +
					"last_dbrefresh_status = ?, last_dbrefresh_error = ?, last_dbrefresh_total_members = ?, " +
					"last_dbrefresh_deleted_members = ?, last_dbrefresh_added_members = ?, " +
					"last_dbrefresh_percent_change = ?, last_dbrefresh_group_count = ?, " +
					"last_dbrefresh_grp_over_thresh = ? where system_code = ?";
	/**
	 * Oracle date arithmetic adds the number as days, so an interval of 7 schedules the next
	 * refresh one week after now.
	 */
	public static String UPDATE_NEXT_REFRESH = "update tnt_systems set next_dbrefresh_datetime = (sysdate + ?) where system_code = ?";
	
	/**
	 * Each read method puts a new JdbcQuery here before using it; runRolesQuery uses whatever its
	 * caller set.
	 */
	private JdbcQuery query;
	private DataSource ds;

	@Override
	public void setDataSource(DataSource ds) {
		this.ds = ds;
	}
	
	@Override
	public List getActiveApplications( String systemCode ) throws Exception {
		this.query = new JdbcQuery();
		return query.query(ds.getConnection(), QUERY_APPLICATIONS, new String[] {systemCode}, "Query provisioned applications", new ApplicationsResultSetMapper(), false);
	}
	
	@Override
	public List getApplicationRoles(String systemCode, String applicationCode ) throws Exception {
		this.query = new JdbcQuery();
		return query.query(ds.getConnection(), QUERY_APPLICATION_ROLES, new String[] {systemCode, applicationCode}, "Query provisioned application roles", new SimpleStringResultSetMapper(), false);
	}
	
	@Override
	public Menu getActiveMenu(String systemCode, String menuName, String menuSummary) throws Exception {
		Menu menu = new Menu();
		menu.setName(menuName);
		menu.setSummary(menuSummary);
		// One menu item per enabled, non-stand-alone application, in menu_order.
		menu.setItems(deriveMenuItems(systemCode, getActiveApplications(systemCode)));
		return menu;
	}
	
	/**
	 * Builds the items in list order, and each item costs one extra roles query through
	 * concatenateRoles.
	 */
	private MenuItem[] deriveMenuItems(String systemCode, List applications) throws Exception {
		MenuItem[] items = new MenuItem[applications.size()];
		Application application;
		for ( int i = 0; i < items.length; i++ ) {
			application = (Application)applications.get(i);
			//create a menu item from applications attributes and role
			items[i] = new MenuItem(application.getId(), application.getMenuPrompt(), application.getType(), concatenateRoles(systemCode, application.getCode()));
		}
		return items;
	}
	
	/**
	 * Joins roles with "~": [admin, viewer] gives "admin~viewer", one role gives "admin", and no
	 * roles give an empty string.
	 */
	private String concatenateRoles(String systemCode, String applicationCode) throws Exception {
		StringBuffer buffer = new StringBuffer();
		List applicationRoles = getApplicationRoles(systemCode, applicationCode);
		for ( int i = 0; i < applicationRoles.size(); i++ ) {
			if ( i != 0 ) buffer.append("~");
			buffer.append(applicationRoles.get(i));
		}
		return buffer.toString();
	}
	
	@Override
	public List getLdapSourcedRoles( String systemCode ) throws Exception {
		this.query = new JdbcQuery();
		// The query field must be set here because runRolesQuery reads it rather than making its
		// own.
		return runRolesQuery(systemCode, QUERY_LDAP_ROLES);
	}
	
	@Override
	public List getRoles( String systemCode ) throws Exception {
		this.query = new JdbcQuery();
		return runRolesQuery(systemCode, QUERY_ROLES);
	}
	
	/**
	 * Loads the roles, then runs one member query per role. getRoleMembers replaces the query
	 * field during the loop, which does not matter here because the role list is already fetched.
	 */
	private List runRolesQuery(String systemCode, String sql) throws Exception {
		List roles = query.query(ds.getConnection(), sql, new String[] {systemCode}, "Query security roles", new RolesResultSetMapper(), false);
		Member member;
		for ( Role role : (List<Role>)roles ) {
			// The stored user_name becomes the member's email; updateGroupMembers writes
			// lowercased LDAP emails into that column.
			for ( String email : (List<String>)getRoleMembers(systemCode, role.getName()) ) {
				member = new Member();
				member.setEmail(email);
				role.addMember(member);
			}
		}
		return roles;
	}
	
	@Override
	public List getModules( String systemCode ) throws Exception {
		this.query = new JdbcQuery();
		// Each row comes back as an ArrayList whose first entry is module_name.
		List list = query.query(ds.getConnection(), QUERY_MODULES, new String[] {systemCode}, "Query modules", new StringResultSetMapper(), false);
		ArrayList modules = new ArrayList(); ArrayList al; Module module; Iterator items;
		items = list.iterator();
		while ( items.hasNext() ) {
			module = new Module();
			al = (ArrayList)items.next();
			module.setName((String)al.get(0));
			// One QUERY_MODULE_ROLES call per module, producing a "~"-joined role string.
			module.setRoles(getModuleRoles(systemCode, module.getName()));
			modules.add(module);
		}
		return modules;
	}

	
	@Override
	public String getModuleRoles( String systemCode, String moduleName ) throws Exception {
		StringBuffer buffer = new StringBuffer();
		this.query = new JdbcQuery();
		// Rows are lists as in getModules; i counts the names appended so that "~" goes only
		// between them.
		List list = query.query(ds.getConnection(), QUERY_MODULE_ROLES, new String[] {systemCode, moduleName}, "Query module roles", new StringResultSetMapper(), false);
		ArrayList al; Iterator items; int i = 0;
		items = list.iterator();
		while ( items.hasNext() ) {
			if ( i > 0 ) buffer.append("~");
			al = (ArrayList)items.next();
			buffer.append((String)al.get(0));
			i++;
		}
		return buffer.toString();
	}
	
	@Override
	public Security getSecurity( String systemCode ) throws Exception {
		Security security = new Security();
		// Costs one modules query plus one per module, then one roles query plus one per role for
		// members.
		for ( Module module : (List<Module>)getModules(systemCode) ) {
			security.addModule(module);
		}
		for ( Role role : (List<Role>)getRoles(systemCode) ) {
			security.addRole(role);
		}
		return security;
	}
	
	@Override
	public List getRoleMembers( String systemCode, String roleName ) throws Exception {
		this.query = new JdbcQuery();
		return query.query(ds.getConnection(), QUERY_ROLE_MEMBERS, new String[] {systemCode, roleName}, "Query role members", new SimpleStringResultSetMapper(), false);
	}
	
	/**
	 * Replaces a role's membership: stamps the refresh time, deletes all current members, inserts
	 * each LDAP member, and commits once at the end. When the connection is not in auto-commit
	 * mode, all three steps are committed together. Returns {updated, deleted, inserted}; for
	 * example, a role with 5 old members refreshed with 3 members gives {1, 5, 3}.
	 */
	@Override
	public int[] updateGroupMembers(String systemCode, String roleName, Vector members) throws Exception {
		int[] counts = new int[3]; int updated = -1; int deleted = -1; int inserted = 0;
		PreparedStatement ps = null; Connection conn = null; String userName; String subgroup;
		try {
			conn = ds.getConnection();
			ps = conn.prepareStatement(UPDATE_ROLE_REFRESH);
			ps.setString(1, systemCode);
			ps.setString(2, roleName);
			updated = ps.executeUpdate();
			DbUtils.closeQuietly(ps);
			ps = conn.prepareStatement(DELETE_ROLE_USERS);
			ps.setString(1, systemCode);
			ps.setString(2, roleName);
			deleted = ps.executeUpdate();
			for ( int i = 0; i < members.size(); i++ ) {
				final LDAPGroupMember lgm = (LDAPGroupMember)members.get(i);
				// Lowercasing keeps stored user names in one case for the exact-match queries and
				// deletes.
				userName = lgm.getEmail().toLowerCase();
				subgroup = lgm.getGroup();
				// The sub group is lowercased only when StringUtils.hasValue accepts it; any other
				// value is bound unchanged.
				if ( StringUtils.hasValue(subgroup) ) {
					subgroup = subgroup.toLowerCase();
				}
				// Closes the previous statement before preparing the next: the delete on the first
				// pass, then the prior insert.
				DbUtils.closeQuietly(ps);
				ps = conn.prepareStatement(INSERT_ROLE_USER);
				ps.setString(1, systemCode);
				ps.setString(2, roleName);
				ps.setString(3, userName);
				ps.setString(4, subgroup);
				 inserted += ps.executeUpdate();
			}
			conn.commit();
		} finally {
			// Runs even when a statement throws, and the commit is then skipped.
			DbUtils.closeQuietly(ps);
			DbUtils.closeQuietly(conn);
		}
		counts[0] = updated; counts[1] = deleted; counts[2] = inserted;
		return counts;
	}
	
	@Override
	public String isDbRefreshReadyToRun( String systemCode ) throws Exception {
		this.query = new JdbcQuery();
		// The result comes from REFRESH_READY, so it is the last finish time as text when the
		// system is due.
		return query.querySingleValue(ds.getConnection(), REFRESH_READY, new String[] {systemCode}, "Query db refresh date");
	}
	
	@Override
	public String getLastDbRefreshStatus( String systemCode ) throws Exception {
		this.query = new JdbcQuery();
		return query.querySingleValue(ds.getConnection(), REFRESH_STATUS, new String[] {systemCode}, "Query db refresh status");		
	}
	
	@Override
	public String getLastDbRefreshError( String systemCode ) throws Exception {
		this.query = new JdbcQuery();
		return query.querySingleValue(ds.getConnection(), REFRESH_ERROR, new String[] {systemCode}, "Query db refresh error");		
	}
	
	@Override
	public int startDbRefresh( String systemCode ) throws Exception {
		// Returns the row count: 1 for an existing system row and 0 for an unknown code.
		PreparedStatement ps = null; Connection conn = null; int x = -1;
		try {
			conn = ds.getConnection();
			ps = conn.prepareStatement(START_REFRESH);
			ps.setString(1, systemCode);
			x = ps.executeUpdate();
			conn.commit();
		} finally {
			DbUtils.closeQuietly(ps);
			DbUtils.closeQuietly(conn);
		}
		return x;
	}
	
	@Override
	public int finishDbRefresh( String systemCode, String status, String error,
			long totalMembers, long deletedMembers, long addedMembers, double percentChange,
			long groupCount, long groupsOverThreshold ) throws Exception {
		PreparedStatement ps = null; Connection conn = null; int x = -1;
		try {
			conn = ds.getConnection();
			ps = conn.prepareStatement(FINISH_REFRESH);
			ps.setString(1, status);
			ps.setString(2, error);
			ps.setLong(3, totalMembers);
			ps.setLong(4, deletedMembers);
			ps.setLong(5, addedMembers);
			ps.setDouble(6, percentChange);
			ps.setLong(7, groupCount);
			ps.setLong(8, groupsOverThreshold);
			ps.setString(9, systemCode);
			// Returns 1 when the system row exists and 0 otherwise.
			x = ps.executeUpdate();
			conn.commit();
		} finally {
			DbUtils.closeQuietly(ps);
			DbUtils.closeQuietly(conn);
		}
		return x;
	}
	
	@Override
	public List getSystem(String systemCode) throws Exception {
		this.query = new JdbcQuery();
		return query.query(ds.getConnection(), QUERY_SYSTEM, new String[] {systemCode}, "Query System", new SystemResultSetMapper(), false);
	}
	
	@Override
	public int updateNextDbRefreshDate( String systemCode, int interval ) throws Exception {
		PreparedStatement ps = null; Connection conn = null; int x = -1;
		try {
			conn = ds.getConnection();
			ps = conn.prepareStatement(UPDATE_NEXT_REFRESH);
			// The interval is a whole number of days added to sysdate.
			ps.setInt(1, interval);
			ps.setString(2, systemCode);
			x = ps.executeUpdate();
			conn.commit();
		} finally {
			DbUtils.closeQuietly(ps);
			DbUtils.closeQuietly(conn);
		}
		return x;		
	}
	
	@Override
	public List getRole( String systemCode, String roleName ) throws Exception {
		return getRolesWithNamedQuery(systemCode, roleName, QUERY_ROLE_BY_NAME);
	}
	
	/**
	 * Both named queries take the system code, then a role name or pattern. Members are not
	 * loaded, unlike in runRolesQuery. The result is an empty list when nothing matches. The
	 * connection is taken before the try, so a failure there throws before anything needs closing.
	 */
	private List getRolesWithNamedQuery(String systemCode, String roleNamePrefix, String namedQuery) throws SQLException {
		PreparedStatement ps = null; Connection conn = ds.getConnection(); ResultSet rs = null;
		ArrayList rtnList = new ArrayList();
		iResultSetMapper mapper = new RolesResultSetMapper();
		try {
			ps = conn.prepareStatement(namedQuery);
			ps.setString(1, systemCode);
			ps.setString(2, roleNamePrefix);
			rs = ps.executeQuery();
			int rowNum = 0;
			while ( rs.next() ) {
				rtnList.add(mapper.mapRow(rs, rowNum++));
			}
		} finally {
			DbUtils.closeQuietly(rs);
			DbUtils.closeQuietly(ps);
			DbUtils.closeQuietly(conn);
		}
		return rtnList;
	}
	
	@Override
	public List getRoles( String systemCode, String roleNamePrefix ) throws Exception {
		// "adm" becomes the pattern "adm%".
		return getRolesWithNamedQuery(systemCode, roleNamePrefix + "%", QUERY_ROLE_BY_WILDCARD);
	}
	
	@Override
	public int addRole(String systemCode, String roleName, String source, String description) throws Exception {
		// Returns 1 when the row is inserted.
		int x = -1; PreparedStatement ps = null; Connection conn = ds.getConnection();
		try {
			ps = conn.prepareStatement(INSERT_ROLE);
			ps.setString(1, systemCode);
			ps.setString(2, roleName);
			ps.setString(3, source);
			ps.setString(4, description);
			x = ps.executeUpdate();
			conn.commit();
		} finally {
			DbUtils.closeQuietly(ps);
			DbUtils.closeQuietly(conn);
		}
		return x;
	}
	
	@Override
	public int updateRole(String systemCode, String roleName, String source, String description) throws Exception {
		// Returns 0 when no role with that name exists for the system.
		int x = -1; PreparedStatement ps = null; Connection conn = ds.getConnection();
		try {
			ps = conn.prepareStatement(UPDATE_ROLE);
			ps.setString(1, source);
			ps.setString(2, description);
			ps.setString(3, systemCode);
			ps.setString(4, roleName);
			x = ps.executeUpdate();
			conn.commit();
		} finally {
			DbUtils.closeQuietly(ps);
			DbUtils.closeQuietly(conn);
		}
		return x;		
	}
	
	@Override
	public int deleteRole(String systemCode, String roleName) throws Exception {
		int x = -1; PreparedStatement ps = null; Connection conn = ds.getConnection();
		try {
			ps = conn.prepareStatement(DELETE_ROLE);
			ps.setString(1, systemCode);
			ps.setString(2, roleName);
			x = ps.executeUpdate();
			conn.commit();
		} finally {
			DbUtils.closeQuietly(ps);
			DbUtils.closeQuietly(conn);
		}
		return x;
	}
	
	@Override
	public int addRoleMember(String systemCode, String roleName, String userName) throws Exception {
		return processRoleUserDML(systemCode, roleName, userName, true, INSERT_ROLE_USER);
	}
	
	@Override
	public int deleteRoleMember(String systemCode, String roleName, String userName) throws Exception {
		return processRoleUserDML(systemCode, roleName, userName, false, DELETE_ROLE_USER);
	}
	
	/**
	 * doNull is true only for INSERT_ROLE_USER, whose fourth parameter, sub_group, is bound to
	 * null. DELETE_ROLE_USER has three parameters and must not get a fourth.
	 */
	private int processRoleUserDML(String systemCode, String roleName,
			String userName, boolean doNull, String sql) throws SQLException {
		int x = -1; PreparedStatement ps = null; Connection conn = ds.getConnection();
		try {
			ps = conn.prepareStatement(sql);
			ps.setString(1, systemCode);
			ps.setString(2, roleName);
			ps.setString(3, userName);
			//the insert statement also takes an empty sub group
			if ( doNull ) ps.setString(4, null);
			x = ps.executeUpdate();
			conn.commit();
		} finally {
			DbUtils.closeQuietly(ps);
			DbUtils.closeQuietly(conn);
		}
		return x;
	}
	
}
