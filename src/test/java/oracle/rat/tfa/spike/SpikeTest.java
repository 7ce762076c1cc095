/*
 * Tests two spike programs by running their main methods against in-memory HSQLDB databases built
 * from sql/schema.sql, then checking what they print. A helper swaps System.out for a buffer
 * during each run. One test passes the program a temp properties file by path argument. The other
 * passes it through the PropertyManager.file system property and afterwards reads the table back.
 */
package oracle.rat.tfa.spike;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import oracle.rat.tfa.tnt.Hsql;

class SpikeTest {

    @TempDir
    Path dir;

    /**
     * Captures everything main prints. The finally block restores System.out even when main
     * throws, so output outside the run still reaches the console.
     */
    private String run(Executable main) throws Throwable {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            main.execute();
        } finally {
            System.setOut(stdout);
        }
        return out.toString();
    }

    @Test
    void cacheSizeLoadsTheCacheQuery() throws Throwable {
        String url = "jdbc:hsqldb:mem:spikecache;sql.syntax_ora=true";
        // Three rows in which group 'a' appears twice: the expected output is a row count of 3,
        // one duplicate and a cache of 2 distinct groups.
        Hsql.exec(url, true, "insert into beegroup_provisioning_events values ('a', 'ldap')",
                "insert into beegroup_provisioning_events values ('a', 'web')", "insert into beegroup_provisioning_events values ('b', 'ldap')");
        Path props = dir.resolve("spike.properties");
        Files.writeString(props, "events.url=" + url + "\nevents.username=SA\nevents.password=\n"
                + "groups.cachequery=select group_name, event_source from beegroup_provisioning_events\n");
        String out = run(() -> SpikeCacheSize.main(new String[] { "events", "groups", props.toString() }));
        assertTrue(out.contains(" row count: 3\n dup count: 1\ncache size: 2\n Free memory: "), out);
    }

    @Test
    void jdbcUpdateUpdatesTheEventSource() throws Throwable {
        String url = "jdbc:hsqldb:mem:spikeupdate;sql.syntax_ora=true";
        Hsql.exec(url, true, "insert into beegroup_provisioning_events values ('asample_org_ww', 'ldap')");
        Path props = dir.resolve("PropertyManager.properties");
        Files.writeString(props, "test.database.url=" + url + "\ntest.database.username=SA\ntest.database.password=\ntest.database.pool=false\n");
        System.setProperty("PropertyManager.file", props.toString());
        // The single seeded row is updated, so the program reports one modified row and the row's
        // second column becomes 'test again'.
        assertEquals("1 Rows modified\n", run(() -> SpikeJdbcUpdate.main(new String[0])));
        assertEquals(List.of("asample_org_ww|test again"), Hsql.rows(url, "select * from beegroup_provisioning_events"));
    }
}
