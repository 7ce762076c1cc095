/*
 * Loads an in-memory repository from insert statements and checks how ApplicationsDao builds a
 * menu and a Security object for one system code. The checks cover which applications are kept,
 * their order, and how roles and members are joined.
 */
package oracle.rat.tfa.tnt.provision;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import framework.Menu;
import framework.MenuItem;
import framework.Module;
import framework.Role;
import framework.Security;
import oracle.rat.tfa.tnt.util.DatabaseUtils;

class ApplicationsDaoTest {

    @Test
    void activeMenuAndSecurityAreBuiltFromTheTables() throws Exception {
        String app = "insert into tnt_applications (system_code, application_code, application_id, application_type, menu_prompt, enabled, stand_alone, menu_order) values ";
        Properties props = TestDb.create("repository",
                app + "('DEMO', 'TOAST', 'toaster', 'tool', 'Toaster', 'Y', 'N', 2)",
                app + "('DEMO', 'CHECK', 'checker', 'page', 'Checker', 'Y', 'N', 1)",
                app + "('DEMO', 'OLD', 'old', 'tool', 'Old', 'N', 'N', 3)",
                app + "('DEMO', 'ALONE', 'alone', 'tool', 'Alone', 'Y', 'Y', 4)",
                app + "('OTHER', 'X', 'x', 'tool', 'X', 'Y', 'N', 0)",
                "insert into tnt_application_roles values ('DEMO', 'TOAST', 'viewers')",
                "insert into tnt_application_roles values ('DEMO', 'TOAST', 'admins')",
                "insert into tnt_application_roles values ('DEMO', 'CHECK', 'admins')",
                "insert into tnt_application_modules values ('DEMO', 'TOAST', 'toaster')",
                "insert into tnt_application_modules values ('DEMO', 'CHECK', 'checker')",
                "insert into tnt_roles (system_code, role_name, source, description) values ('DEMO', 'viewers', 'db', 'Read only')",
                "insert into tnt_roles (system_code, role_name, source, description) values ('DEMO', 'admins', 'ldap', 'Administrators')",
                "insert into tnt_role_users values ('DEMO', 'admins', 'bob@example.com', null)",
                "insert into tnt_role_users values ('DEMO', 'admins', 'ann@example.com', 'oncall')");
        ApplicationsDao dao = new ApplicationsDao();
        dao.setDataSource(DatabaseUtils.getDataSource(props, "repository"));

        // Only DEMO applications that are enabled and not stand-alone become items, ordered by
        // menu_order. So checker (1) precedes toaster (2), and OLD, ALONE and the other system's X
        // are dropped.
        Menu menu = dao.getActiveMenu("DEMO", "main", "Main menu");
        assertEquals("main Main menu", menu.getName() + " " + menu.getSummary());
        StringBuilder items = new StringBuilder();
        for (MenuItem item : menu.getItems())
            items.append(item.getId()).append(',').append(item.getPrompt()).append(',').append(item.getType()).append(',').append(item.getRoles()).append(';');
        // Roles are joined with ~ in name order: viewers was inserted before admins, yet admins
        // comes first.
        assertEquals("checker,Checker,page,admins;toaster,Toaster,tool,admins~viewers;", items.toString());

        Security security = dao.getSecurity("DEMO");
        StringBuilder modules = new StringBuilder();
        for (Module module : security.getModules())
            modules.append(module.getName()).append(',').append(module.getRoles()).append(';');
        // Modules come from tnt_application_modules and carry the same joined roles as the
        // matching application.
        assertEquals("checker,admins;toaster,admins~viewers;", modules.toString());
        StringBuilder roles = new StringBuilder();
        for (Role role : security.getRoles())
            roles.append(role.renderXML());
        // Members are listed in name order, although they were inserted the other way round, and
        // the sub_group column does not appear in the XML. viewers has no rows in tnt_role_users
        // and renders an empty members element.
        assertEquals("<role><name>admins</name><source>ldap</source><description>Administrators</description><members><member>ann@example.com</member>"
                + "<member>bob@example.com</member></members></role><role><name>viewers</name><source>db</source><description>Read only</description>"
                + "<members></members></role>", roles.toString());
    }
}
