/*
 * Tests how DefaultStatsRecorder reports database failures. It finds its HSQLDB server from the
 * servername, port and databasename settings; finish fills a list of LabelledText, which the
 * helper turns into "label: text" lines. One test mixes a good row with one that overflows a
 * column, the other points at a port where nothing listens.
 */
package oracle.rat.tfa.tnt.recorders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.hsqldb.server.Server;
import org.junit.jupiter.api.Test;

import oracle.rat.tfa.tnt.Hsql;
import oracle.rat.tfa.tnt.LabelledText;
import oracle.rat.tfa.tnt.records.StatsRecord;

class DefaultStatsRecorderTest {

    private static StatsRecord record(String host) {
        // Only the host differs between records; the 7 is what lands in recorded_metric, as the
        // expected "web1|7" row shows.
        return new StatsRecord("sso", "login", null, "logins", host, "all", null, Date.valueOf("2024-05-26"), 7);
    }

    private static String finish(DefaultStatsRecorder recorder) {
        ArrayList log = new ArrayList();
        recorder.finish(log);
        StringBuilder text = new StringBuilder();
        for (Object o : log)
            text.append(((LabelledText) o).getLabel()).append(": ").append(((LabelledText) o).getText().trim()).append('\n');
        return text.toString();
    }

    private static Properties settings(int port) {
        Properties p = new Properties();
        p.setProperty("stats.recorder.servername", "localhost");
        p.setProperty("stats.recorder.port", Integer.toString(port));
        p.setProperty("stats.recorder.databasename", "stats");
        return p;
    }

    @Test
    void failedInsertIsCountedAsErroredAndTheRestIsCommitted() throws Exception {
        Server server = Hsql.server("stats");
        try {
            // No statements are run here; the call only prepares the stats database before the
            // recorder connects.
            Hsql.exec(Hsql.url(server, "stats"), true);
            DefaultStatsRecorder recorder = new DefaultStatsRecorder();
            recorder.init(settings(server.getPort()));
            recorder.record(record("web1"));
            // A 101-character host is expected to overflow the host column and fail with right
            // truncation, while web1's row is still committed.
            recorder.record(record("h".repeat(101)));
            String log = finish(recorder);
            assertEquals(1, recorder.getErroredRecordCount());
            // The exception appears in lower case in the log, with its count of occurrences.
            assertTrue(log.contains("Database error (1 occurrences): java.sql.sqldataexception: data exception: string data, right truncation"), log);
            assertTrue(log.contains("Errored statistics rows: 1"), log);
            assertEquals(List.of("web1|7"), Hsql.rows(Hsql.url(server, "stats"), "select host, recorded_metric from recorded_statistics"));
        } finally {
            // The server is stopped in finally so a failed assertion does not leave it running.
            server.stop();
        }
    }

    @Test
    void unreachableDatabaseSkipsEveryRecord() throws Exception {
        int port;
        // Binding port 0 takes a free port, and closing the socket at once leaves nothing
        // listening there.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        DefaultStatsRecorder recorder = new DefaultStatsRecorder();
        recorder.init(settings(port));
        recorder.record(record("web1"));
        recorder.record(record("web2"));
        String log = finish(recorder);
        // Both records hit the same connection error, so one distinct error is expected, with both
        // rows counted as skipped rather than errored.
        assertEquals(1, recorder.getErrorHashCounterSize());
        assertEquals(2, recorder.getSkippedRecordCount());
        assertTrue(log.startsWith("Database error (1 occurrences): java.sql.sqltransientconnectionexception"), log);
        assertTrue(log.contains("Skipped statistics rows: 2"), log);
    }
}
