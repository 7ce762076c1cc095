/*
 * Each test writes a calendar activity log with three sign-ons and a toaster properties file that
 * names a processor and group 'cal'. It then runs the Toaster and examines the report, the
 * recorded rows or the thrown exception. The cases are: recording counters into a live HSQLDB
 * server, a report with recording skipped, a recorder failure that aborts the run, and a user
 * lookup from an in-memory database.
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

import oracle.rat.tfa.tnt.recorders.DefaultStatsRecorder;

/** The toaster with a Recordable processor over a calendar activity log, and its -u option. */
class ToasterRecordingTest {

    @TempDir
    Path dir;

    /**
     * A field rather than a local, so a test can read the partial report after the Toaster throws.
     * JUnit creates a new instance per test, so each test starts empty, but a second toast call in
     * one test appends to the first report.
     */
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    private String toast(String processor, String settings, String... options) throws Exception {
        Path logs = Files.createDirectories(dir.resolve("logs"));
        // Each entry is one sign-on; the two %s slots take the signed-on user and then the client
        // name.
        String signon = "----------\nDATE = Sun May 26 10:15:02 2024\nPID = 3161; TID = 1\nSIGNON: %s\nCLIENT: Name=\"%s\"\n";
        // Two sign-ons share one user and one uses the NA placeholder. That gives the expected
        // count of 2 for that user and 1 recorded as 'anonymous'.
        Files.writeString(logs.resolve("act.log"), String.format(signon, "jsmith (4711)", "Outlook")
                + String.format(signon, "jsmith (4711)", "Web") + String.format(signon, "NA,NA,NA (0,0)", "Web"));
        Path file = dir.resolve("toaster.properties");
        Files.writeString(file, "processor=oracle.rat.tfa.tnt.processors." + processor + "\ncal.1.fileset.dir=" + logs
                + "\ncal.fileset.filename=*.log\ncal.fileset.type=oracle.rat.tfa.tnt.parsers.CalendarActivityParser\n"
                + "cal.service=calendar\ncal.component=activity\ncal.subcomponent=null\ncal.metricname=signons\ncal.host=cal1\n" + settings);
        // The group named by -g is the 'cal' prefix used by every fileset and metric setting
        // above.
        List<String> args = new java.util.ArrayList<String>(List.of("-q", "-c", file.toString(), "-g", "cal", "-d", "2024"));
        args.addAll(List.of(options));
        new Toaster().start(args.toArray(new String[0]), new PrintStream(out, true), System.err);
        return out.toString();
    }

    @Test
    void recordsOneRowPerCounter() throws Exception {
        Server server = Hsql.server("stats");
        try {
            Hsql.exec(Hsql.url(server, "stats"), true);
            String report = toast("CalendarActivitySignonProcessor", Hsql.settings("stats.recorder", server, "stats"));
            assertTrue(report.contains("Statistics recorder database: " + Hsql.url(server, "stats")), report);
            assertEquals(List.of("calendar|activity|null|signons|cal1|1|anonymous|null", "calendar|activity|null|signons|cal1|2|jsmith (4711)|null"),
                    Hsql.rows(Hsql.url(server, "stats"), "select service, component, sub_component, metric_name, host, recorded_metric, "
                            + "recorded_text, recorded_reason from recorded_statistics order by recorded_text"));
        } finally {
            server.stop();
        }
    }

    @Test
    void withoutServernameTheReportEndsWithTheSkippedWarning() throws Exception {
        // Only the database name is set, with no server name, so recording is skipped and its
        // warning comes just before the client analysis.
        String report = toast("CalendarActivityClientProcessor", "stats.recorder.databasename=stats\n");
        assertTrue(report.contains(DefaultStatsRecorder.WARNING_STATS_SKIPPED_LABEL + ": " + DefaultStatsRecorder.WARNING_STATS_SKIPPED_TEXT
                + "\n\nActivity log client analysis"), report);
        // Two of the three sign-ons use the Web client: 2/3 is 66.7%, and the client name is
        // printed in lower case.
        assertTrue(report.contains("2   66.7%  web"), report);
    }

    @Test
    void recorderErrorsAbortTheToaster() throws Exception {
        Server server = Hsql.server("stats"); // no recorded_statistics table
        try {
            // Recording fails against the missing table. The report logs the error count before
            // the DatabaseException propagates.
            assertThrows(DatabaseException.class, () -> toast("CalendarActivitySignonProcessor", Hsql.settings("stats.recorder", server, "stats")));
            assertTrue(out.toString().contains("Database error (1 occurrences): java.sql.sqlsyntaxerrorexception"), out.toString());
        } finally {
            server.stop();
        }
    }

    @Test
    void userOptionLooksUpTheParameter() throws Exception {
        String url = "jdbc:hsqldb:mem:people;sql.syntax_ora=true";
        Hsql.exec(url, false, "create table people (username VARCHAR2(60), person_id VARCHAR2(20))",
                "insert into people values ('jsmith@example.com', '4711')");
        // The query's ? is bound to the -u value. The person id it returns appears in the report
        // beside the part of the user name before the @.
        String settings = "parameter.generator.query=select person_id from people where username = ?\nparameter.generator.database.url=" + url
                + "\nparameter.generator.database.username=SA\nparameter.generator.database.password=\n";
        String report = toast("CalendarActivitySignonProcessor", settings, "-u", "jsmith@example.com");
        assertTrue(report.contains("Parameter: (jsmith|4711)"), report);
        // An unknown user returns no rows, which ends the run with the generator's user query
        // error.
        Exception e = assertThrows(IllegalArgumentException.class,
                () -> toast("CalendarActivitySignonProcessor", settings, "-u", "nobody@example.com"));
        assertEquals(ParameterGenerator.USER_QUERY_ERROR + "No rows returned from database when querying: Lookup username", e.getMessage());
    }
}
