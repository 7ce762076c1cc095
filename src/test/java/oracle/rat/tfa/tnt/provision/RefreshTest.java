/*
 * Runs the database role refresh end to end. DbRefreshController reads the tnt_systems row to
 * decide whether a refresh may run, then submits it to the system task pool. The task replaces the
 * members of ldap-sourced roles with those of the matching directory groups, records totals on the
 * system row and mails a summary. The directory and mail servers are shared by all tests, while
 * each test builds its own repository.
 */
package oracle.rat.tfa.tnt.provision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import framework.PoolAccess;
import framework.SystemTaskSubmitter;
import framework.Task;
import framework.TaskPool;

class RefreshTest {
    private static InMemoryDirectoryServer directory;
    /**
     * Mail is shared across tests, so earlier messages stay on the server, and tests read the last
     * one received.
     */
    private static GreenMail mail;
    /**
     * JUnit creates a new instance for each test, so -1 here means that this test submitted
     * nothing.
     */
    private long taskId = -1;

    @BeforeAll
    static void startServers() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        directory = new InMemoryDirectoryServer(config);
        directory.importFromLDIF(true, "conf/provisioning.ldif");
        directory.startListening();
        mail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
        mail.start();
    }

    @AfterAll
    static void stopServers() {
        mail.stop();
        directory.shutDown(true);
    }

    /**
     * Adds the refresh settings to a fresh repository: system code, data source and directory
     * names, the tnt- group prefix, and the mail sender, recipient, subject and server.
     */
    private Properties settings(String... statements) throws Exception {
        Properties props = TestDb.create("repository", statements);
        props.setProperty("timed.provisioning.system.code", "DEMO");
        props.setProperty("timed.provisioning.datasource.name", "repository");
        props.setProperty("timed.provisioning.ldap.connection.name", "directory");
        props.setProperty("timed.provisioning.ldap.group.prefix", "tnt-");
        props.setProperty("directory.url", "ldap://localhost:" + directory.getListenPort());
        props.setProperty("directory.basedn", "dc=example,dc=com");
        props.setProperty("timed.provisioning.db.refresh.email.sender", "tnt@example.com");
        props.setProperty("timed.provisioning.db.refresh.email.recipients", "ops@example.com");
        props.setProperty("timed.provisioning.db.refresh.email.subject", "Role refresh");
        props.setProperty("mail.host", "127.0.0.1");
        props.setProperty("mail.smtp.port", Integer.toString(mail.getSmtp().getPort()));
        return props;
    }

    private DbRefreshController controller(Properties props) throws Exception {
        DbRefreshController controller = new DbRefreshController();
        // The submitter is wrapped so the test can capture the id that SystemTaskSubmitter
        // returns.
        controller.setTaskSubmitter(task -> taskId = new SystemTaskSubmitter().submit(task));
        controller.setProperties(props);
        return controller;
    }

    private Task waitForTask() throws Exception {
        Task task = new PoolAccess().getTask(TaskPool.getSystemTaskPool(), Long.toString(taskId));
        // Polls every 50 ms for at most 200 rounds, about ten seconds, then returns the task in
        // whatever state it is in.
        for (int i = 0; i < 200 && (task.getState() == Task.SUBMITTED || task.getState() == Task.RUNNING); i++)
            Thread.sleep(50);
        return task;
    }

    private static final String SYSTEM = "insert into tnt_systems (system_code, last_dbrefresh_status, last_dbrefresh_finish_datetime, next_dbrefresh_datetime) values ('DEMO', ";

    @Test
    void refreshReplacesLdapRoleMembersRecordsTheRunAndMailsTheSummary() throws Exception {
        // With status reset and no next refresh time, the controller submits straight away.
        Properties props = settings(SYSTEM + "'reset', sysdate, null)",
                "insert into tnt_roles (system_code, role_name, source) values ('DEMO', 'admins', 'ldap')",
                "insert into tnt_roles (system_code, role_name, source) values ('DEMO', 'viewers', 'db')",
                "insert into tnt_role_users values ('DEMO', 'admins', 'old.admin@example.com', null)",
                "insert into tnt_role_users values ('DEMO', 'admins', 'bob.kay@example.com', null)",
                "insert into tnt_role_users values ('DEMO', 'viewers', 'dan.ray@example.com', null)");
        DbRefreshController controller = controller(props);
        assertTrue(controller.runRefresher());
        assertEquals("Db refresh is ready to run and has been submitted to the System Task pool with the task id of " + taskId, controller.getReason());
        assertEquals(Task.COMPLETED, waitForTask().getState());

        // admins now holds exactly the directory group's members: the old member is gone, one
        // member stays and two are added, one of them with sub_group tnt-oncall. The db role
        // viewers is untouched.
        assertEquals("admins,ann.lee@example.com,null;admins,bob.kay@example.com,null;admins,cat.orr@example.com,tnt-oncall;viewers,dan.ray@example.com,null",
                TestDb.rows(props, "repository", "select role_name, user_name, sub_group from tnt_role_users order by role_name, user_name"));
        // One deletion and two additions over three members are recorded. The change is stored as
        // 1.0 and mailed as 100%, the next refresh time is set after the finish, and only the ldap
        // role counts as a group.
        assertEquals("completed,null,3,1,2,1.0E0,1,1,TRUE,TRUE", TestDb.rows(props, "repository",
                "select last_dbrefresh_status, last_dbrefresh_error, last_dbrefresh_total_members, last_dbrefresh_deleted_members, "
                + "last_dbrefresh_added_members, last_dbrefresh_percent_change, last_dbrefresh_group_count, last_dbrefresh_grp_over_thresh, "
                + "next_dbrefresh_datetime > last_dbrefresh_finish_datetime, last_dbrefresh_finish_datetime is not null from tnt_systems"));
        assertEquals("admins,TRUE;viewers,FALSE", TestDb.rows(props, "repository", "select role_name, ldap_refreshed_datetime is not null from tnt_roles order by role_name"));

        MimeMessage message = mail.getReceivedMessages()[mail.getReceivedMessages().length - 1];
        // The subject is the configured subject followed by the final status.
        assertEquals("Role refresh completed", message.getSubject());
        String body = GreenMailUtil.getBody(message);
        assertTrue(body.contains("<tr><td align=left>admins</td><td align=right>3</td><td align=right>1</td><td align=right>2</td><td align=right>100%</td></tr>"), body);
        assertTrue(body.contains("Overall Totals"), body);
    }

    @Test
    void refreshOfAMissingGroupAbortsAndRecordsItsError() throws Exception {
        // ghosts has no directory group, so its group task fails, the run is recorded as aborted,
        // and the existing member stays.
        Properties props = settings(SYSTEM + "'completed', sysdate, null)",
                "insert into tnt_roles (system_code, role_name, source) values ('DEMO', 'ghosts', 'ldap')",
                "insert into tnt_role_users values ('DEMO', 'ghosts', 'kept@example.com', null)");
        DbRefreshController controller = controller(props);
        assertTrue(controller.runRefresher());
        assertEquals(Task.FAILED, waitForTask().getState());

        String error = "Group task unable to refresh tnt_roles, failed on role: ghosts with task state of: failed";
        assertEquals("aborted," + error, TestDb.rows(props, "repository", "select last_dbrefresh_status, last_dbrefresh_error from tnt_systems"));
        assertEquals("kept@example.com", TestDb.rows(props, "repository", "select user_name from tnt_role_users"));
        MimeMessage message = mail.getReceivedMessages()[mail.getReceivedMessages().length - 1];
        assertEquals("Role refresh aborted", message.getSubject());
        assertTrue(GreenMailUtil.getBody(message).contains("ABORTED Refresh"));

        // After an aborted run the controller will not submit again, and its reason quotes the
        // stored error.
        assertFalse(controller.runRefresher());
        assertEquals("Db refresh is did not complete successfully last time. Error: " + error, controller.getReason());
    }

    @Test
    void refreshIsNotSubmittedBeforeItsDateOrWhileInProgress() throws Exception {
        // A next refresh time later than sysdate blocks submission.
        DbRefreshController controller = controller(settings(SYSTEM + "'completed', sysdate, sysdate + 3600)"));
        assertFalse(controller.runRefresher());
        assertEquals("Current database sysdate is not up to the next db refresh date", controller.getReason());

        // A processing status blocks submission even with no dates set.
        controller = controller(settings(SYSTEM + "'processing', null, null)"));
        assertFalse(controller.runRefresher());
        assertEquals("Db refresh is already in progress or did not complete successfully last time", controller.getReason());
        assertEquals(-1, taskId);
    }
}
