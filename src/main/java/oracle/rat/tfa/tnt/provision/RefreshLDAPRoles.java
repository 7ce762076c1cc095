/*
 * Refreshes the stored role membership for one system code from LDAP groups and reports the
 * outcome by email. setProperties reads the settings and resolves the data source, and runTask
 * then loads the LDAP-sourced roles and marks a refresh as started. For each role it runs an LDAP
 * group task, checks that exactly one group came back, computes a delta and replaces the stored
 * members. Counts build up in instance fields and HTML rows build up in groupBodyBuf, and then
 * totals, status and the next refresh date are written through the DAO. Any exception aborts the
 * whole run, and the finally block emails whatever was built.
 */
package oracle.rat.tfa.tnt.provision;

import framework.Role;
import framework.Task;
import framework.ldap.LDAPGroup;
import framework.ldap.LDAPGroupTaskFactory;
import framework.ldap.iLDAPGroupTask;
import framework.ldap.iLDAPGroupTaskFactory;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

import oracle.rat.tfa.tnt.email.Emailer;
import oracle.rat.tfa.tnt.email.iEmailer;
import oracle.rat.tfa.tnt.util.DatabaseUtils;
import oracle.rat.tfa.tnt.util.MiscUtils;
import oracle.rat.tfa.tnt.util.StringUtils;

public class RefreshLDAPRoles extends Task
{
    /**
     * Kept whole because runGroupTask hands the full set to the group task factory for every role.
     */
    private Properties props;

    private iEmailer emailer = new Emailer();

    private String systemCode;          // system code to refresh
    private String dataSourceName;      // datasource name for connection
    private String ldapConnectionName;  // ldap connection name to use for queries

    private String ldapGroupPrefix, ldapGroupSuffix; // prefix and suffix of ldap group names

    private String mailhost;            // SMTP mail mailhost
    private String smtpport;            // SMTP port

    private String emailSender,
                   emailRecipients,
                   emailSubject;

    /**
     * Stays "not attempted" when no LDAP-sourced roles exist, so the email subject then ends with
     * that text; otherwise runTask sets "completed" or "aborted".
     */
    private String status = "not attempted";

    private String emailBody;
    private boolean emailDisabled = false;

    /**
     * emailBodyBuf holds HTML lines placed above the group table, and groupBodyBuf holds one table
     * row per processed group plus the totals row. runTask clears neither these buffers nor the
     * counters, so a second run on the same instance adds to the first run's figures.
     */
    private StringBuffer emailBodyBuf = new StringBuffer();
    private StringBuffer groupBodyBuf = new StringBuffer();

    private iApplicationsDao dao = new ApplicationsDao();                            // dao instance to be shared
    private Logger log = Logger.getLogger( "webtools.RefreshLDAPRoles" );

    private iLDAPGroupTaskFactory groupTaskFactory = new LDAPGroupTaskFactory();
    private iGroupDeltaFactory groupDeltaFactory = new GroupDeltaFactory();

    private iLDAPGroupTask groupTask;

    // counts
    private int groupCount = 0;
    /**
     * Counts groups whose delta is strictly greater than deltaThreshold, which is a fraction after
     * setProperties divides it by 100.
     */
    private int groupDeltaOverThresholdCount = 0;
    private double deltaThreshold;

    private int totGroupMembers = 0;
    private int totNewGroupMembers = 0;
    private int totDelGroupMembers = 0;

    private int nextRefreshIntervalDays = 7;    // days between refresh runs

    private double overallDelta;                                 // over all delta %
    /**
     * Groups thousands with no decimals, e.g. 1234567 renders as 1,234,567.
     */
    private DecimalFormat format = new DecimalFormat("###,###"); // nice number format
    /**
     * Multiplies by 100 for display, so a fraction such as 0.15 renders as 15% in an English
     * locale.
     */
    private NumberFormat percentFormat = NumberFormat.getPercentInstance(); // nice percentage fomat


    private DataSource dataSource;          // dataSource returned from datasource name

    /**
     * Package-private accessors let code in the same package replace collaborators and read the
     * run totals after runTask.
     */
    iEmailer getEmailer(){
        return emailer;
    }

    void setEmailer( iEmailer emailer ){
        this.emailer = emailer;
    }


    iLDAPGroupTaskFactory getLDAPGroupTaskFactory(){
        return groupTaskFactory;
    }

    iLDAPGroupTask getGroupTask(){
        return groupTask;
    }

    double getOverallDelta(){
        return overallDelta;
    }

    int getGroupCount(){
        return groupCount;
    }

    int getGroupDeltaOverThresholdCount(){
        return groupDeltaOverThresholdCount;
    }

    int getTotGroupMembers(){
        return totGroupMembers;
    }

    int getTotNewGroupMembers(){
        return totNewGroupMembers;
    }

    int getTotDelGroupMembers(){
        return totDelGroupMembers;
    }

    void setLDAPGroupTaskFactory( iLDAPGroupTaskFactory groupTaskFactory ){
        this.groupTaskFactory = groupTaskFactory;
    }

    iGroupDeltaFactory getGroupDeltaFactory(){
        return groupDeltaFactory;
    }

    void setGroupDeltaFactory( iGroupDeltaFactory groupDeltaFactory ){
        this.groupDeltaFactory = groupDeltaFactory;
    }

    void setApplicationsDao( iApplicationsDao dao ){
        this.dao = dao;
    }

    iApplicationsDao getApplicationsDao(){
        return dao;
    }


    /**
     * Must be called before runTask, since it fills every setting runTask uses and resolves
     * dataSource. Missing string keys leave their fields null; the numeric and boolean keys fall
     * back to the defaults passed in.
     */
    public void setProperties( Properties props ) throws Exception {
        this.props = props;

        systemCode = (String)props.get( "timed.provisioning.system.code" );
        dataSourceName = (String)props.get( "timed.provisioning.datasource.name" );
        ldapConnectionName = (String)props.get( "timed.provisioning.ldap.connection.name" );
        ldapGroupPrefix = (String)props.get( "timed.provisioning.ldap.group.prefix" );
        ldapGroupSuffix = (String)props.get( "timed.provisioning.ldap.group.suffix" );

        emailSender = (String)props.get( "timed.provisioning.db.refresh.email.sender" );
        emailRecipients = (String)props.get( "timed.provisioning.db.refresh.email.recipients" );
        emailSubject = (String)props.get( "timed.provisioning.db.refresh.email.subject" );

        // out of the box value for threshold of 10%:
        deltaThreshold = MiscUtils.getDoubleProperty(props, "timed.provisioning.group.delta.threshold", 10D );
        nextRefreshIntervalDays = MiscUtils.getIntProperty( props, "timed.provisioning.refresh.interval.days", 7 );
        emailDisabled = MiscUtils.getBooleanProperty( props, "timed.provisioning.db.refresh.email.disable", false );

        mailhost = (String)this.props.get("mail.host");
        smtpport = (String)this.props.get("mail.smtp.port");

        // translate threshold from percent to decimal
        this.deltaThreshold /= 100D;

        dataSource = DatabaseUtils.getDataSource( this.props, dataSourceName );

        // start with blank line
        emailBodyBuf.append( "<br/>" );
    }

    public Properties getProperties(){
        return props;
    }

    public String getSystemCode(){
        return systemCode;
    }

    public String getDataSourceName(){
        return dataSourceName;
    }

    public DataSource getDataSource(){
        return dataSource;
    }

    public boolean runTask () throws Exception {
        log.info( "Start refresh of tnt_roles / tnt_role_users tables from ldap groups using system code: " + systemCode );

        // The shared DAO gets the data source at the start of every run, before its first query.
        dao.setDataSource( dataSource );

        iGroupDelta delta = null;
        Role role;
        boolean dbRefreshStarted = false;

        try {
            // get all active ldap sourced roles for system
            List roles = dao.getLdapSourcedRoles( systemCode );

            if ( roles.size() > 0 ){
                // Reached only when at least one role exists. dbRefreshStarted lets the catch
                // block call finishDbRefresh only for a refresh that was actually started.
                dao.startDbRefresh(systemCode);
                dbRefreshStarted = true;

                // for each role, go out to ldap, get group and update roles tables:
                for ( int i = 0; i < roles.size(); i++ ) {
                    // Fail-fast loop: runGroupTask, validateReturnedGroup and persistGroupDelta
                    // throw IllegalStateException on a bad result, which ends the loop and jumps
                    // to the catch, leaving later roles unprocessed.
                    role = (Role)roles.get( i );

                    // run group task, instantiate groupTask instance
                    runGroupTask(role);

                    // validate that no more than one group was returned
                    ArrayList groups = validateReturnedGroup( role );

                    // persist change in group to tnt_roles/tnt_role_users tables, return calculated delta
                    delta = persistGroupDelta( role, groups );
                }

                status = "completed";

                // delta is the last group's object and cannot be null here because the list is
                // non-empty. It is used only to compute the ratio from the run-wide totals, not
                // from that group's counts.
                overallDelta = delta.getDelta( totNewGroupMembers, totDelGroupMembers, totGroupMembers );

                // used for email and logging:
                log.info( "Summary of tnt_roles / tnt_role_users table refresh from ldap groups. " +
                        format.format( totGroupMembers ) + " total members, " + format.format( totDelGroupMembers ) +
                        " deleted, " + format.format( totNewGroupMembers ) + " added. Percent change: " + percentFormat.format( overallDelta ) );

                // On success the error argument is null. The next line then moves the next refresh
                // date forward by nextRefreshIntervalDays, which is 7 unless configured.
                dao.finishDbRefresh( systemCode, status, null, totGroupMembers, totDelGroupMembers, totNewGroupMembers, overallDelta, groupCount, groupDeltaOverThresholdCount );

                // next refresh is in nextRefreshIntervalDays
                dao.updateNextDbRefreshDate( systemCode, nextRefreshIntervalDays );

                // The totals row is appended only on success, after all group rows, so it is the
                // last row of the table.
                generateSummaryBody();
            } else {
                log.warning( "No active ldap sourced roles found in tnt_roles table, nothing to refresh" );
            }

            log.info( "Completed refresh of tnt_roles / tnt_role_users tables from ldap groups" );
            // Returns true both after a full refresh and when no roles were found.
            return true;
        } catch ( Exception e ){
            // log it
            log.severe( "ABORTED Refresh of tnt_roles / tnt_role_users tables from ldap groups. Exception: " + e.getMessage() );
            log.severe( StringUtils.getStringStackTrace(e ) );

            // These lines follow the opening break in the email body. Group rows already added to
            // groupBodyBuf stay in the table, with no totals row.
            emailBodyBuf.append( "<br/>ABORTED Refresh of tnt_roles / tnt_role_users tables from ldap groups. Exception: " + e.getMessage() );
            emailBodyBuf.append( "<br/>Check application log file for details of exception stack trace" );
            emailBodyBuf.append( "<br/>" );

            status = "aborted";

            // The stored message is cut to its first 1999 characters, e.g. a 2500-character
            // message keeps characters 0 to 1998; a null message is stored as null.
            String message = e.getMessage();

            // only finish if started!
            if ( dbRefreshStarted )
                dao.finishDbRefresh( systemCode,
                        status,
                        message == null ? null : message.substring( 0, message.length() > 1999 ? 1999 : message.length() ), // shorten for db!
                        totGroupMembers,
                        totDelGroupMembers,
                        totNewGroupMembers,
                        overallDelta,
                        groupCount,
                        groupDeltaOverThresholdCount );

            return false;
        } finally {
            // Runs after success, after an abort and after the no-roles case, so every run sends
            // an email unless it is disabled; an exception from sendMessage propagates out of
            // runTask.
            if ( !emailDisabled ) {
                // email the result unless disabled:
                String subject = emailSubject + " " + status;
                // Built here, after status has its final value, because the body embeds status.
                generateCompletedEmailBody();
                emailer.sendMessage( mailhost, smtpport, subject, emailBody, "text/html; charset=utf-8",
                        emailSender, emailRecipients, null, null );
            }
        }
    }

    /**
     * Order of the body: system and status lines, then emailBodyBuf, then the table header row and
     * groupBodyBuf. When no roles were found the table holds only the header row.
     */
    private void generateCompletedEmailBody(){
        emailBody = "<br/>Refresh of database provisioning tables for system: " + systemCode;
        emailBody += "<br/>Process completed with status of: " + status;

        emailBody += emailBodyBuf.toString();

        // now add group rows into table
        emailBody += "<br/><table border=0>";
        emailBody += "<tr><th align=left>Group</th><th align=right>Total Members</th><th align=right>Deleted Members</th><th align=right>Added Members</th><th align=right>Percentage Change</th></tr>";

        emailBody += groupBodyBuf.toString();

        emailBody += "</table>";
    }

    private void generateSummaryBody(){
        groupBodyBuf.append( "<tr><td align=left>" );
        groupBodyBuf.append( "Overall Totals" );
        groupBodyBuf.append( "</td><td align=right>" );
        groupBodyBuf.append( format.format( totGroupMembers ) );
        groupBodyBuf.append( "</td><td align=right>" );
        groupBodyBuf.append( format.format( totDelGroupMembers ) );
        groupBodyBuf.append( "</td><td align=right>" );
        groupBodyBuf.append( format.format( totNewGroupMembers ) );
        groupBodyBuf.append( "</td><td align=right>" );
        groupBodyBuf.append( percentFormat.format( overallDelta ) );
        groupBodyBuf.append( "</td></tr>" );
    }

    /**
     * The delta is computed first, so the totals and the email row already include this group even
     * if a later check throws. The dbCounts indexes are 0 for role rows updated (must be exactly
     * 1), 1 for old members deleted (-1 aborts) and 2 for members inserted (must equal the delta's
     * member count). e.g. 120 expected and 118 inserted throws with both numbers.
     */
    private iGroupDelta persistGroupDelta( Role role, ArrayList groups ) throws Exception {
        iGroupDelta delta = logDeltaBetweenDBRoleAndLDAPGroup(role, groups );

        // persist change in group to tnt_roles/tnt_role_users tables
        int dbCounts[] = dao.updateGroupMembers( systemCode, role.getName(), ((LDAPGroup)groups.get(0)).getMembers() );

        if ( dbCounts[0] != 1 ){
            throw new IllegalStateException( "Group task update of tnt_roles members was not able to update the refresh date for group: " + role.getName() );
        }

        if ( dbCounts[1] == -1 ){
            throw new IllegalStateException( "Group task delete of old tnt_role_users was not able to delete previous members for group: " + role.getName() );
        }

        if ( dbCounts[2] != delta.getMemberCount() ){
            throw new IllegalStateException( "Group task update of tnt_role_users was not able to refresh group " + role.getName() + " successfully, expected insert count: " + format.format( delta.getMemberCount() ) + ", actual insert count: " + format.format( dbCounts[2] ) );
        }

        return delta;
    }


    /**
     * Reads the groupTask field set by runGroupTask, so it must follow runGroupTask for the same
     * role. Only a list of exactly one group passes; an empty list and a list of two or more both
     * abort the run.
     */
    private ArrayList validateReturnedGroup( Role role ){
        ArrayList groups = groupTask.getLDAPGroups();

        // safety checks
        if ( groups.size() > 1 ){
            // shouldn't be more than 1 returned from group
            throw new IllegalStateException( "Group task returned more than one group for: " + role.getName() );
        }
        if ( groups.isEmpty() ){
            throw new IllegalStateException( "Group task returned no group for: " + role.getName() );
        }

        return groups;
    }

    /**
     * Replaces the shared groupTask field on every call, and run() finishes before the state is
     * read. Any state other than COMPLETED aborts the run.
     */
    private void runGroupTask( Role role ){
        groupTask = groupTaskFactory.createInstance( props, role.getName(), ldapConnectionName,
                ldapGroupPrefix, ldapGroupSuffix );
        groupTask.run();

        // expect complete status (state 4):
        if ( ((Task)groupTask).getState() != Task.COMPLETED ){
            throw new IllegalStateException( "Group task unable to refresh tnt_roles, failed on role: " + role.getName() + " with task state of: " + ((Task)groupTask).getStateDescription() );
        }
    }

    /**
     * Adds this group's counts to the run totals, then appends one HTML row per group. A delta
     * equal to the threshold does not count as over it, e.g. 0.10 against 0.10.
     */
    private iGroupDelta logDeltaBetweenDBRoleAndLDAPGroup( Role role, ArrayList groups ){
        iGroupDelta delta = groupDeltaFactory.createInstance( role, (LDAPGroup)groups.get( 0 ) );

        // add to overall counts
        totGroupMembers += delta.getMemberCount();
        totNewGroupMembers += delta.getNewMemberCount();
        totDelGroupMembers += delta.getDeletedMemberCount();

        if ( delta.getDelta() > deltaThreshold ){
            groupDeltaOverThresholdCount++;
        }

        groupCount++;


        // add group row to groupBodyBuf:
        groupBodyBuf.append( "<tr><td align=left>" );
        groupBodyBuf.append( role.getName() );
        groupBodyBuf.append( "</td><td align=right>" );
        groupBodyBuf.append( format.format( delta.getMemberCount() ) );
        groupBodyBuf.append( "</td><td align=right>" );
        groupBodyBuf.append( format.format( delta.getDeletedMemberCount() ) );
        groupBodyBuf.append( "</td><td align=right>" );
        groupBodyBuf.append( format.format( delta.getNewMemberCount() ) );
        groupBodyBuf.append( "</td><td align=right>" );
        groupBodyBuf.append( percentFormat.format( delta.getDelta() ) );
        groupBodyBuf.append( "</td></tr>" );

        return delta;
    }
}
