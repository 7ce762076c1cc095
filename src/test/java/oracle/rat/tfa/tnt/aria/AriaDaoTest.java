/*
 * Checks AriaDao's manager walk against a test database with two schemas of people; the chooser
 * query picks the active one. The employee is matched on lower-cased email, and each step follows
 * the manager id until an M6 is reached. A cycle and an unknown user each raise a RuntimeException
 * with a fixed message.
 */
package oracle.rat.tfa.tnt.aria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import oracle.rat.tfa.tnt.provision.TestDb;
import oracle.rat.tfa.tnt.util.DatabaseUtils;

class AriaDaoTest {

    @Test
    void managerChainIsWalkedInTheActiveSchemaUpToTheFirstM6() throws Exception {
        // peoplea holds a different chain for the same first person, ending at a different M6. The
        // expected result therefore proves that the active schema, peopleb, is used.
        Properties props = TestDb.create("aria", "create table aria_active (active_schema varchar(30))", "insert into aria_active values ('peopleb')",
                "create schema peoplea", "create schema peopleb",
                "create table peoplea.people (person_id number, email varchar(100), career_level varchar(10), manager_person_id number)",
                "create table peopleb.people (person_id number, email varchar(100), career_level varchar(10), manager_person_id number)",
                "insert into peoplea.people values (1, 'ann@example.com', 'IC4', 4)",
                "insert into peoplea.people values (4, 'old.vp@example.com', 'M6', null)",
                "insert into peopleb.people values (1, 'ann@example.com', 'IC4', 2)",
                "insert into peopleb.people values (2, 'bob@example.com', 'M4', 3)",
                "insert into peopleb.people values (3, 'cat@example.com', 'M5', 4)",
                "insert into peopleb.people values (4, 'dan@example.com', 'M6', 9)",
                "insert into peopleb.people values (5, 'eve@example.com', 'IC2', 6)",
                "insert into peopleb.people values (6, 'fay@example.com', 'M3', 7)",
                "insert into peopleb.people values (7, 'gus@example.com', 'M2', 6)");
        props.setProperty("aria.schema.chooser.query", "select active_schema from aria_active");
        // The two queries spell the placeholder ${schema} and ${SCHEMA}, and the test expects both
        // to be replaced by the chosen schema.
        props.setProperty("aria.employee.query", "select email, career_level, manager_person_id from ${schema}.people where lower(email) = ?");
        props.setProperty("aria.manager.query", "select email, career_level, manager_person_id from ${SCHEMA}.people where person_id = ?");
        AriaDao dao = new AriaDao();
        dao.setDataSource(DatabaseUtils.getDataSource(props, "aria"));
        dao.setProperties(props);

        // In peopleb, person 1 reports to 2 (M4), then 3 (M5), then 4 (M6). The walk stops at the
        // M6, so its manager id 9, which has no row, is never looked up.
        AriaUser user = dao.getManagerToVp("Ann@Example.com");
        assertEquals("ann@example.com IC4 bob@example.com dan@example.com", user.getEmail() + " " + user.getCareerLevel() + " " + user.getManagerEmail() + " " + user.getVPEmail());

        // Person 5 reports to 6, and 6 and 7 name each other as manager without reaching an M6,
        // which the walk reports as a loop.
        assertEquals("Querying aria for user eve@example.com failed, recursive loop encountered",
                assertThrows(RuntimeException.class, () -> dao.getManagerToVp("eve@example.com")).getMessage());
        assertEquals("Querying aria for user nobody@example.com failed, 0 rows returned instead of the expected 1.",
                assertThrows(RuntimeException.class, () -> dao.getManagerToVp("nobody@example.com")).getMessage());
    }
}
