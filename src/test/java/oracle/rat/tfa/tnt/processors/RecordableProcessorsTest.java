/*
 * Feeds small log texts through a FileSet, a parser named by class and a
 * TimeRangeMessageProcessor, then renders the processor's report as text and searches it with
 * regular expressions. The access-usage case maps URL prefixes to components through a mount file.
 * The calendar cases count signon users and client names per activity record.
 */
package oracle.rat.tfa.tnt.processors;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Properties;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.rat.tfa.tnt.FileSet;
import oracle.rat.tfa.tnt.Renderable;

/**
 * The reports of the Recordable processors, read from log files through the FileSet the toaster builds;
 * the recording itself (DefaultStatsRecorder) is left out.
 */
class RecordableProcessorsTest {

    @TempDir
    Path dir;

    /**
     * Writes the log as x.log and parses it with the named class from the parsers package. Each
     * generated message is then rendered with render(0), one per line.
     */
    String report(TimeRangeMessageProcessor processor, String parser, String logText) throws Exception {
        Files.writeString(dir.resolve("x.log"), logText);
        FileSet set = new FileSet(dir.toFile(), "x.log", "host1");
        set.setType("oracle.rat.tfa.tnt.parsers." + parser);
        set.setMessageProcessor(processor);
        set.parse();
        ArrayList<Renderable> messages = new ArrayList<>();
        processor.generateMessages(messages);
        StringBuilder text = new StringBuilder();
        for (Renderable message : messages)
            text.append(message.render(0)).append('\n');
        return text.toString();
    }

    static void assertFind(String text, String regex) {
        // find is used rather than matches, so the regex only has to occur somewhere in the
        // report.
        assertTrue(Pattern.compile(regex).matcher(text).find(), regex + " not in:\n" + text);
    }

    @Test
    void accessUsageCountsUsersPerMountPoint() throws Exception {
        Files.writeString(dir.resolve("map.conf"), "Oc4jMount /app/* app_home\nMap /shop/* OC4J:shop_store\n");
        Properties props = new Properties();
        props.setProperty("map.conf.filename", dir.resolve("map.conf").toString());
        AccessUsageProcessor processor = new AccessUsageProcessor();
        processor.setConfigurationProperties(props);
        processor.init();
        String out = report(processor, "ApacheAccessParser", String.join("\n",
            "10.0.0.1 - Alice@example.com [01/May/2024:10:00:00 +0000] \"GET /app/page HTTP/1.1\" 200 512",
            "10.0.0.1 - alice [01/May/2024:10:00:01 +0000] \"GET /app/x HTTP/1.1\" 200 512",
            "10.0.0.2 - bob [01/May/2024:10:00:05 +0000] \"GET /app/other HTTP/1.1\" 500 10",
            "10.0.0.3 - - [01/May/2024:10:00:09 +0000] \"POST /shop/cart HTTP/1.1\" 302 10",
            "10.0.0.4 - carol [01/May/2024:10:00:12 +0000] \"GET /other/x HTTP/1.1\" 200 10",
            "10.0.0.4 - carol [01/May/2024:10:00:13 +0000] \"GET /favicon.ico HTTP/1.1\" 200 10\n"));
        // app_home shows three requests from two users, because the user written once with a mail
        // domain and capital letter and once bare counts as one user. The dash user becomes
        // anonymous, and the favicon request is in no row.
        assertFind(out, " 3 +2 app_home\n +1 +1 shop_store\n +1 +1 unknown\n");
        assertFind(out, "Component: app_home\n\n.*\n +2 alice\n +1 bob\n");
        assertFind(out, "Component: shop_store\n\n.*\n +1 anonymous\n");
    }

    @Test
    void calendarActivityCountsSignonUsersAndClients() throws Exception {
        String log = String.join("\n", "----------", "DATE = Wed May 01 10:00:00 2024", "PID = 4242; TID = 1",
            "SIGNON: alice,Alice,A (1,2)", "CLIENT: Name = \"Outlook\"", " Version = \"16\"",
            "----------", "DATE = Wed May 01 10:05:00 2024", "PID = 4242; TID = 2", "SIGNON: NA,NA,NA (0,0)", "CLIENT: Name = \"Web\"",
            "----------", "DATE = Wed May 01 10:06:00 2024", "SIGNON: bob,Bob,B (3,4)",
            "----------", "DATE = Wed May 01 10:07:00 2024", "SHUTDOWN\n");
        String users = report(new CalendarActivitySignonProcessor(), "CalendarActivityParser", log);
        // Records are split on the dashed lines. The NA signon counts as anonymous, names are
        // lowercased and the shutdown record adds nothing, so each of three users gets one signon
        // at 33.3%. The {3} group allows any row order.
        assertFind(users, "Activity log user analysis\n.*signon user name and id\n.*\n"
            + "( +1 +33.3% +(anonymous|alice,alice,a \\(1,2\\)|bob,bob,b \\(3,4\\))\n){3} +-+ -+\n +3  100.0%\n");
        String clients = report(new CalendarActivityClientProcessor(), "CalendarActivityParser", log);
        // Only two records carry a CLIENT line, so each client gets 50%.
        assertFind(clients, "signon client\n.*\n( +1 +50.0% +(outlook|web)\n){2} +-+ -+\n +2  100.0%\n");
    }
}
