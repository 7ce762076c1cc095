/*
 * Data access contract for applications, menus, roles and members, module security and refresh
 * bookkeeping per system code. RefreshLDAPRoles calls setDataSource first, then
 * getLdapSourcedRoles, startDbRefresh, updateGroupMembers for each role, finishDbRefresh and
 * updateNextDbRefreshDate. It requires updateGroupMembers to return three counts: exactly 1
 * update, a delete count other than -1, and an insert count equal to the member count.
 */
package oracle.rat.tfa.tnt.provision;

import framework.Menu;
import framework.Security;

import java.util.List;
import java.util.Vector;

import javax.sql.DataSource;

public interface iApplicationsDao
{
	/**
	 * RefreshLDAPRoles sets this before any other call on the DAO.
	 */
	public void setDataSource( DataSource dataSource );

    // application methods
    public List getActiveApplications( String systemCode ) throws Exception;

    public List getApplicationRoles( String systemCode, String application ) throws Exception;

    public Menu getActiveMenu( String systemCode, String menuName, String menuSummary ) throws Exception;

    public List getRoles( String systemCode ) throws Exception;

    /**
     * RefreshLDAPRoles casts each element to Role and skips the refresh entirely when the list is
     * empty.
     */
    public List getLdapSourcedRoles( String systemCode ) throws Exception;

    public List getRoleMembers( String systemCode, String roleName ) throws Exception;

    public List getRole( String systemCode, String roleName ) throws Exception;

    public List getRoles( String systemCode, String roleNamePrefix ) throws Exception;

    public int addRole( String systemCode, String roleName, String source, String description ) throws Exception;

    public int updateRole( String systemCode, String roleName, String source, String description ) throws Exception;

    public int deleteRole( String systemCode, String roleName ) throws Exception;

    public List getModules( String systemCode ) throws Exception;

	public String getModuleRoles( String systemCode, String moduleName ) throws Exception;

    public Security getSecurity( String systemCode ) throws Exception;

	// replaces the members of a group, returns update / delete / insert counts
    public int[] updateGroupMembers( String systemCode, String roleName, Vector users ) throws Exception;

    public String isDbRefreshReadyToRun( String systemCode ) throws Exception;
    public String getLastDbRefreshStatus( String systemCode ) throws Exception;
    public String getLastDbRefreshError( String systemCode ) throws Exception;

    public int addRoleMember( String systemCode, String roleName, String userName ) throws Exception ;

    public int deleteRoleMember( String systemCode, String roleName, String userName ) throws Exception;

    /**
     * RefreshLDAPRoles calls finishDbRefresh only after this call has succeeded. It passes a null
     * error on success, or an error of at most 1999 characters on abort.
     */
    public int startDbRefresh( String systemCode ) throws Exception;

    // record completion status, error and counts of a refresh
    public int finishDbRefresh( String systemCode, String status, String error,
                                long lastDbRefreshTotalMembers, long lastDbRefreshDeletedMembers,
                                long lastDbRefreshAddedMembers, double lastDbRefreshPercentChange,
                                long lastDbRefreshGroupCount, long lastDbRefreshGroupOverThreshold )
        throws Exception;

    /**
     * daysIncrement comes from the refresh interval property, which defaults to 7.
     */
    public int updateNextDbRefreshDate( String systemCode, int daysIncrement ) throws Exception;

	public List getSystem( String systemCode ) throws Exception;   // gets matching system
}
