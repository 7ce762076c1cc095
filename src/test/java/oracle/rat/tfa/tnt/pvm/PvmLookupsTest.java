/*
 * Tests the pvm lookups: the people schema chooser, the recent-date rule, the simple cache and the
 * folder and simple DAOs against fresh TestDb databases, and the parsing of bind parameter
 * settings. Each test builds its own properties, so none depends on another.
 */
package oracle.rat.tfa.tnt.pvm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import oracle.rat.tfa.tnt.provision.TestDb;
import oracle.rat.tfa.tnt.util.DatabaseUtils;

class PvmLookupsTest {

    @Test
    void peopleSchemaChooserPointsPvmparamsAtTheActiveTable() throws Exception {
        // The database under prefix "people" starts with one active name, PEOPLEB.
        Properties props = TestDb.create("people", "create table people_active (name varchar(10))", "insert into people_active values ('PEOPLEB')");
        // chooser.query reads the active name, and chooser.<name in lower case> gives the table it
        // stands for.
        props.setProperty("chooser.query", "select name from people_active");
        props.setProperty("chooser.peoplea", "usersa");
        props.setProperty("chooser.peopleb", "usersb");
        DeriveBaseProperties verifiable = new DeriveBaseProperties();
        verifiable.setConfigurationProperties(props);
        verifiable.setPvmparams("People,Chooser");
        new PeopleSchemaChooser().prepare(verifiable);
        // PEOPLEB becomes peopleb, whose mapping is usersb, so the second parameter is replaced
        // and the first comes back in lower case.
        assertEquals("people,usersb", verifiable.getPvmparams());

        // With a third parameter the test expects pvmparams to be left exactly as set.
        verifiable.setPvmparams("people,chooser,cache");
        new PeopleSchemaChooser().prepare(verifiable);
        assertEquals("people,chooser,cache", verifiable.getPvmparams());

        // PEOPLEC has no chooser.peoplec mapping, so prepare is expected to throw.
        TestDb.run(props, "people", "update people_active set name = 'PEOPLEC'");
        verifiable.setPvmparams("people,chooser");
        assertThrows(IllegalStateException.class, () -> new PeopleSchemaChooser().prepare(verifiable));
        // With PEOPLEA added beside PEOPLEC the table holds two rows, and prepare is still
        // expected to throw.
        TestDb.run(props, "people", "insert into people_active values ('PEOPLEA')");
        assertThrows(IllegalStateException.class, () -> new PeopleSchemaChooser().prepare(verifiable));
    }

    @Test
    void attributeRecentDateTakesItsNameDaysAndPatternFromPvmparams() {
        AttributeRecentDate rule = new AttributeRecentDate();
        // The three comma-separated fields are the attribute name, the number of days and the date
        // pattern, which may itself contain spaces.
        rule.setPvmparams("ModificationTime,7,yyyy.MM.dd HH:mm");
        assertEquals("ModificationTime 7 yyyy.MM.dd HH:mm", rule.getAttributeName() + " " + rule.getRecentDays() + " " + rule.getDatePattern());
        // Days that are not a number make setPvmparams throw instead of keeping a default.
        assertThrows(IllegalStateException.class, () -> rule.setPvmparams("ModificationTime,seven,yyyy"));
    }

    @Test
    void simpleCacheLoadsEachQueryOfItsDatabases() throws Exception {
        // bob has two rows with different statuses and one row has a null name, to test duplicates
        // and nulls.
        Properties props = TestDb.create("cachedb", "create table accts (name varchar(20), status varchar(10), days number)",
                "insert into accts values ('ann', 'ok', 1)", "insert into accts values ('bob', 'ok', 1)",
                "insert into accts values ('bob', 'locked', 9)", "insert into accts values (null, 'ok', 1)");
        // Database names and query names pair up by position, so both queries here run against
        // cachedb.
        props.setProperty(SimpleCache.PROPERTY_NAME_DATABASES, "cachedb,cachedb");
        props.setProperty(SimpleCache.PROPERTY_NAME_QUERIES, "accounts,failurecache");
        props.setProperty("accounts.cachequery", "select name, status from accts");
        // The expected {bob=locked} shows the 5 given to loadDBCache completing "days >": only
        // bob's locked row has days above 5 (9 > 5).
        props.setProperty("failurecache.cachequery", "select name, status from accts where days >");
        SimpleCache cache = new SimpleCache();
        cache.loadDBCache(props, 5);

        assertEquals(2, cache.getNumberOfNestedCaches());
        HashMap accounts = cache.getCache("accounts");
        // ann keeps her status, bob, found twice, maps to Boolean.TRUE, and the null-named row is
        // absent; a TreeMap sorts the keys so the string is stable.
        assertEquals("{ann=ok, bob=true}", new java.util.TreeMap(accounts).toString());
        assertEquals(Boolean.TRUE, accounts.get("bob"));
        assertEquals("{bob=locked}", cache.getCache("failurecache").toString());
        // A query name that was never configured gives null, not an empty map.
        assertNull(cache.getCache("nothing"));

        SimpleCache unset = new SimpleCache();
        // Without the databases and queries settings nothing is loaded.
        unset.loadDBCache(new Properties(), 5);
        assertEquals(0, unset.getNumberOfNestedCaches());
    }

    @Test
    void simpleAndEmailFolderDaosRunTheirQueries() throws Exception {
        // The rows are (folder id, folder name, user id); INBOX occurs for users 7 and 8.
        Properties props = TestDb.create("pvm", "insert into es_folder values (11, 'INBOX', 7)",
                "insert into es_folder values (12, 'Sent', 7)", "insert into es_folder values (13, 'INBOX', 8)");
        DefaultEmailFolderDao folders = new DefaultEmailFolderDao();
        folders.setDataSource(DatabaseUtils.getDataSource(props, "pvm"));
        // Only folder 11 has both the name INBOX and user 7, so folder 13 of user 8 is left out.
        List found = folders.getFolderByUserId("INBOX", 7);
        assertEquals(1, found.size());
        assertEquals(11, ((EmailFolder) found.get(0)).getID());
        // No match gives an empty list rather than null.
        assertEquals(0, folders.getFolderByUserId("Drafts", 7).size());

        DefaultSimpleDao simple = new DefaultSimpleDao();
        simple.setDataSource(DatabaseUtils.getDataSource(props, "pvm"));
        // The order by makes folder 11 (INBOX) come before folder 12 (Sent).
        List values = simple.getResults("select folder_name from es_folder where userid = 7 order by folder_id", new SimpleMapper());
        assertEquals("INBOX", ((Simple) values.get(0)).getValue());
        assertEquals("Sent", ((Simple) values.get(1)).getValue());
    }

    @Test
    void bindParametersFollowBindsourceWithCaseAndTrimAtTheSamePosition() {
        Properties props = new Properties();
        // Each bindsource entry becomes one parameter, and bindcase and bindtrim entries apply at
        // the same position.
        props.setProperty("resend.bindsource", "id,value");
        props.setProperty("resend.bindcase", "upper,lower");
        props.setProperty("resend.bindtrim", "@");
        BindParameter[] params = BindParameter.createQueryBindParameters("resend", props);
        assertEquals(2, params.length);
        // upper is expected as case 1 and lower as 2; bindtrim has one entry, so the second
        // parameter's trim is null.
        assertEquals("id 1 @", params[0].getSource() + " " + params[0].getCase() + " " + params[0].getTrim());
        assertEquals("value 2 null", params[1].getSource() + " " + params[1].getCase() + " " + params[1].getTrim());

        props.remove("resend.bindsource");
        // Without bindsource one parameter with source $token is expected, still taking the first
        // case and trim.
        params = BindParameter.createQueryBindParameters("resend", props);
        assertEquals("1 $token 1 @", params.length + " " + params[0].getSource() + " " + params[0].getCase() + " " + params[0].getTrim());
        // With no prefix and no properties the single $token parameter has case 0 and no trim.
        params = BindParameter.createQueryBindParameters(null, null);
        assertEquals("1 $token 0 null", params.length + " " + params[0].getSource() + " " + params[0].getCase() + " " + params[0].getTrim());
    }
}
