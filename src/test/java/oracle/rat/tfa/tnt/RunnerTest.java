/*
 * Tests the Runner against a local HSQLDB server. One case copies rows from a source database into
 * recorded statistics and checks both the printed report and the stored rows. The other checks the
 * message for a worker class that cannot be loaded. A helper writes the given properties to a temp
 * file, runs the Runner with -q and -c pointing at it, and returns what it printed.
 */
package oracle.rat.tfa.tnt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.hsqldb.server.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RunnerTest {

    @TempDir
    Path dir;

    private String run(String properties) throws Exception {
        Path file = dir.resolve("runner.properties");
        Files.writeString(file, properties);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new Runner().start(new String[] { "-q", "-c", file.toString() }, new PrintStream(out, true), System.err);
        return out.toString();
    }

    @Test
    void queryWorkerCopiesRowsIntoRecordedStatistics() throws Exception {
        // One server hosts both databases. Only stats gets the schema; src gets just the logins
        // table the query reads.
        Server server = Hsql.server("src", "stats");
        try {
            Hsql.exec(Hsql.url(server, "src"), false, "create table logins (day DATE, app VARCHAR2(30), n NUMBER(10))",
                    "insert into logins values (DATE '2024-05-26', 'mail', 120)", "insert into logins values (DATE '2024-05-27', 'cal', 45)");
            Hsql.exec(Hsql.url(server, "stats"), true);
            // The query's nine columns are, in order: service, component, sub-component, metric
            // name, host, text, reason, date and value. The assertion below reads them back in
            // that mapping from recorded_statistics.
            String out = run("runner.desc=daily logins\n" + Hsql.settings("stats.reader", server, "src") + Hsql.settings("stats.recorder", server, "stats")
                    + "stats.reader.query=select 'sso', app, null, 'logins', 'web1', 'all', 'daily', to_char(day, 'DD-MON-YYYY'), n from logins\n");
            assertTrue(out.startsWith("Running daily logins"), out);
            assertTrue(out.contains("worker: oracle.rat.tfa.tnt.QueryWorker"), out);
            assertTrue(out.contains("Statistics reader database: " + Hsql.url(server, "src")), out);
            assertTrue(out.contains("Rows read: 2"), out);
            assertTrue(out.contains("Statistics recorder database: " + Hsql.url(server, "stats")), out);
            // Ordering by component puts the 'cal' row, the 45-login day, before 'mail'.
            assertEquals(List.of("sso|cal|null|logins|web1|45|2024-05-27|all|daily", "sso|mail|null|logins|web1|120|2024-05-26|all|daily"),
                    Hsql.rows(Hsql.url(server, "stats"), "select service, component, sub_component, metric_name, host, recorded_metric, "
                            + "to_char(recorded_dateonly, 'YYYY-MM-DD'), recorded_text, recorded_reason from recorded_statistics order by 2"));
        } finally {
            server.stop();
        }
    }

    @Test
    void badWorkerGivesItsErrorMessage() {
        // The expected message embeds the ClassNotFoundException's own text, so it changes with
        // the class name given.
        Exception e = assertThrows(IllegalArgumentException.class, () -> run("worker=no.such.Worker\n"));
        assertEquals("Error, worker no.such.Worker is invalid, exception: java.lang.ClassNotFoundException: no.such.Worker", e.getMessage());
    }
}
