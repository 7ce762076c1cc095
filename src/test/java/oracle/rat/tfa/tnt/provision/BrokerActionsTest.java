/*
 * Drives the role and system broker actions against a temporary repository, passing parameter maps
 * as a request would. It reads back both the XML the actions write and the table rows they change.
 * setUp stores the database settings and system code in a properties file and registers it with
 * ObjectRegister before any action runs. Each test therefore starts with the DEMO system row, its
 * admins role, and another system's audit role.
 */
package oracle.rat.tfa.tnt.provision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import framework.ObjectRegister;
import framework.broker.Status;
import framework.broker.iAction;

class BrokerActionsTest {
    private Properties db;
    private String output;

    @BeforeEach
    void setUp(@TempDir Path dir) throws Exception {
        // The row's counts 12, 1, 2, 3 and 1 and its fraction 0.25 reappear in the listing test,
        // the fraction as 25%.
        db = TestDb.create("repository",
                "insert into tnt_systems values ('DEMO', 'Demo system', timestamp '2030-01-02 03:04:00', null, null, 'completed', null, 12, 1, 2, 0.25, 3, 1)",
                "insert into tnt_roles (system_code, role_name, source, description) values ('DEMO', 'admins', 'ldap', 'Administrators')",
                "insert into tnt_roles (system_code, role_name, source, description) values ('OTHER', 'audit', 'db', null)");
        db.setProperty("timed.provisioning.system.code", "DEMO");
        Path file = dir.resolve("app.properties");
        try (FileOutputStream out = new FileOutputStream(file.toFile())) {
            db.store(out, null);
        }
        ObjectRegister.setApplicationPropertiesFilename(file.toString());
    }

    /**
     * Every request carries a remote user padded with spaces and in mixed case, followed by
     * name/value pairs given as alternating arguments. The XML the action writes is kept, trimmed,
     * in output.
     */
    private Status request(iAction action, String... params) throws Exception {
        HashMap map = new HashMap();
        map.put("framework.broker.remote_user", " Ops@Example.com ");
        for (int i = 0; i < params.length; i += 2)
            map.put(params[i], params[i + 1]);
        StringWriter out = new StringWriter();
        Status status = action.processRequest(map, new PrintWriter(out, true));
        output = out.toString().trim();
        return status;
    }

    @Test
    void maintainsAndListsRolesAndMembers() throws Exception {
        // The sub-action is matched regardless of case, and the role name is trimmed and
        // lowercased, so " Editors " is stored as editors.
        assertEquals("OK", request(new MaintainRole(), "sub", "Create", "role", " Editors ", "source", "DB", "description", "Can edit").getCode());
        assertEquals("<role><action>create</action><rows>1</rows></role>", output);
        // The member address is trimmed and lowercased too, and stored with a null sub_group.
        request(new MaintainRoleMembers(), "sub", "add", "role", "editors", "member", "Eve@Example.com ");
        assertEquals("<role><action>add</action><rows>1</rows></role>", output);
        request(new MaintainRole(), "sub", "amend", "role", "editors", "source", "ldap", "description", "Edits");
        assertEquals("<role><action>amend</action><rows>1</rows></role>", output);
        // TestDb.rows joins columns with commas and rows with semicolons, and returns an empty
        // string for no rows.
        assertEquals("DEMO,editors,ldap,Edits", TestDb.rows(db, "repository", "select system_code, role_name, source, description from tnt_roles where role_name = 'editors'"));
        assertEquals("DEMO,editors,eve@example.com,null", TestDb.rows(db, "repository", "select * from tnt_role_users"));

        assertEquals("OK", request(new ListRoles(), "sub", "one", "role", "editors").getCode());
        assertEquals("<role><name>editors</name><source>ldap</source><description>Edits</description><members></members></role>", output);
        // The list matches role names against "a" within DEMO only: admins qualifies, audit
        // belongs to OTHER and editors contains no a.
        request(new ListRoles(), "sub", "list", "role", "a");
        assertEquals("<role><name>admins</name><source>ldap</source><description>Administrators</description><members></members></role>", output);

        request(new MaintainRoleMembers(), "sub", "delete", "role", "editors", "member", "eve@example.com");
        assertEquals("<role><action>delete</action><rows>1</rows></role>", output);
        request(new MaintainRole(), "sub", "delete", "role", "editors", "source", "db");
        assertEquals("<role><action>delete</action><rows>1</rows></role>", output);
        // Removing the member and then the role leaves only the two roles from setUp.
        assertEquals("", TestDb.rows(db, "repository", "select * from tnt_role_users"));
        assertEquals("admins;audit", TestDb.rows(db, "repository", "select role_name from tnt_roles order by role_name"));
    }

    @Test
    void listProvisioningSystemWritesTheSystemAsXml() throws Exception {
        assertEquals("OK", request(new ListProvisioningSystem()).getCode());
        // The refresh time is shown as day-month-year hour:minute, the fraction 0.25 as 25%, and
        // the null error as an empty element.
        assertEquals("<system><systemcode>DEMO</systemcode><description>Demo system</description>"
                + "<nextdbrefreshtime>02-Jan-30 03:04</nextdbrefreshtime><lastdbrefreshstatus>completed</lastdbrefreshstatus>"
                + "<lastdbrefresherror></lastdbrefresherror><lastdbrefreshtotalmembers>12</lastdbrefreshtotalmembers>"
                + "<lastdbrefreshdeletedmembers>1</lastdbrefreshdeletedmembers><lastdbrefreshaddedmembers>2</lastdbrefreshaddedmembers>"
                + "<lastdbrefreshpercentchange>25%</lastdbrefreshpercentchange><lastdbrefreshgroupcount>3</lastdbrefreshgroupcount>"
                + "<lastdbrefreshgroupsoverthreshold>1</lastdbrefreshgroupsoverthreshold></system>", output);

        TestDb.run(db, "repository", "update tnt_systems set last_dbrefresh_error = 'role <ops> & more'");
        request(new ListProvisioningSystem());
        // Database text is XML-escaped before it is written.
        assertTrue(output.contains("<lastdbrefresherror>role &lt;ops&gt; &amp; more</lastdbrefresherror>"), output);

        TestDb.run(db, "repository", "delete from tnt_systems");
        // With no system row the action returns ERROR and writes nothing, and the message says 0
        // values came back where exactly 1 was expected.
        Status status = request(new ListProvisioningSystem());
        assertEquals("ERROR", status.getCode());
        assertTrue(status.getMessage().endsWith("returned 0 values.  Exactly 1 value was expected."), status.getMessage());
        assertEquals("", output);
    }

    @Test
    void missingOrWrongParametersGiveTheErrorStatus() throws Exception {
        // Each case pairs an action and its parameters with the exact error message. A blank role
        // counts as missing, and an unknown sub or source value is reported together with the
        // accepted values.
        Object[][] cases = {
            { new ListRoles(), new String[] { "sub", "one" }, "Required parameter \"role\" has no value!" },
            { new ListRoles(), new String[] { "sub", "all", "role", "a" }, "Required parameter \"sub\" must be \"one\" or \"list\"!" },
            { new MaintainRole(), new String[] { "sub", "create", "role", "x", "source", "file" }, "Required parameter \"source\" must be \"ldap\" or \"db\"!" },
            { new MaintainRole(), new String[] { "sub", "create", "role", " ", "source", "db" }, "Required parameter \"role\" has no value!" },
            { new MaintainRole(), new String[] { "sub", "drop", "role", "x", "source", "db" }, "Required parameter \"sub\" must be \"create\", \"amend\" or \"delete\"!" },
            { new MaintainRoleMembers(), new String[] { "sub", "add", "role", "x" }, "Required parameter \"member\" has no value!" },
            { new MaintainRoleMembers(), new String[] { "sub", "remove", "role", "x", "member", "m" }, "Required parameter \"sub\" must be \"add\" or \"delete\"!" },
        };
        for (Object[] c : cases) {
            Status status = request((iAction) c[0], (String[]) c[1]);
            assertEquals("ERROR", status.getCode());
            assertEquals(c[2], status.getMessage());
            assertEquals("", output);
        }
        // None of the rejected requests changed tnt_roles.
        assertEquals("admins;audit", TestDb.rows(db, "repository", "select role_name from tnt_roles order by role_name"));
    }
}
