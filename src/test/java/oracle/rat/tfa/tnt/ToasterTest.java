package oracle.rat.tfa.tnt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ToasterTest {

    static final String PROCESSORS = "oracle.rat.tfa.tnt.processors.";

    /**
     * Set 1 names its own file name, type, host and directory pattern; set 2 takes the group-wide
     * g.fileset values: *.txt, ODLTEXT, one subdirectory level, only directories matching keep,
     * host node9. Group rs holds a second ignore rule used through -r.
     */
    static final String ERRORS = String.join("\n",
        "g.1.fileset.dir=DIR/odl", "g.1.fileset.filename=*.log", "g.1.fileset.type=ODL",
        "g.1.fileset.hostname=hosta", "g.1.fileset.dirpattern=.*",
        "g.2.fileset.dir=DIR/tree", "g.fileset.filename=*.txt", "g.fileset.type=ODLTEXT",
        "g.fileset.subdirlevel=1", "g.fileset.dirpattern=.*keep.*", "g.fileset.hostname=node9",
        "g.1.ignorepattern=Harmless", "g.1.replacepattern=[0-9]+([.][0-9]+){3}", "g.1.replacetext=<ip>",
        "g.1.explainpattern=refused", "g.1.explaintext=The backend is down", "rs.1.ignorepattern=refused");

    @TempDir
    Path dir;

    static String odl(String time, String type, String text) {
        return "<MESSAGE><HEADER><TSTZ_ORIGINATING>2024-05-01T" + time + ".000+00:00</TSTZ_ORIGINATING><MSG_TYPE TYPE=\""
            + type + "\"></MSG_TYPE></HEADER><PAYLOAD><MSG_TEXT>" + text + "</MSG_TEXT></PAYLOAD></MESSAGE>\n";
    }

    /**
     * Every line carries the -07:00 offset and the ERROR:1 type.
     */
    static String odlText(String timestamp, String text) {
        return "[" + timestamp + "-07:00] [srv1] [ERROR:1] " + text + "\n";
    }

    void write(String name, String text) throws Exception {
        Path file = dir.resolve(name);
        Files.createDirectories(file.getParent());
        // DIR in a text stands for the temporary directory.
        Files.writeString(file, text.replace("DIR", dir.toString()));
    }

    String run(String props, String... args) throws Exception {
        List<String> all = new ArrayList<>(List.of(args));
        if (props != null) {
            write("t.properties", props);
            // -c and -g g go before the test's own arguments; with null props only the given
            // arguments are passed.
            all.addAll(0, List.of("-c", dir.resolve("t.properties").toString(), "-g", "g"));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new Toaster().start(all.toArray(new String[0]), new PrintStream(out, true), System.err);
        return out.toString();
    }

    static void assertFind(String text, String regex) {
        assertTrue(Pattern.compile(regex).matcher(text).find(), regex + " not in:\n" + text);
    }

    void writeErrorLogs() throws Exception {
        // The messages are out of time order; the first differs from the other refused ones by its
        // trailing "by proxy".
        write("odl/app.log", odl("10:04:00", "ERROR", "Connection refused to 10.0.0.3 by proxy")
            + odl("10:00:00", "ERROR", "Connection refused to 10.0.0.1") + odl("10:01:00", "ERROR", "Connection refused to 10.0.0.2")
            + odl("10:02:00", "WARNING", "Disk low") + odl("10:03:00", "ERROR", "Harmless noise"));
        // keep/a.txt is read; skip fails the directory pattern and keep/sub/c.txt lies two levels
        // down, beyond subdirlevel 1.
        write("tree/keep/a.txt", odlText("2024-05-01T10:00:00.123", "Kept failure\nsecond line\nthird line"));
        write("tree/skip/b.txt", odlText("2024-05-01T10:00:00.123", "Skipped failure"));
        write("tree/keep/sub/c.txt", odlText("2024-05-01T10:00:00.123", "Deep failure"));
    }

    @Test
    void errorAnalysisReportsTypesAndUniqueErrorsWithTheGroupRules() throws Exception {
        writeErrorLogs();
        String out = run(ERRORS, "-d", "2024-05-01");
        // Three refused errors from hosta plus Kept failure from node9 make 4; Harmless noise is
        // the one ignored error.
        assertFind(out, "2024-05-01 error count: +4,");
        assertFind(out, "ignored error count: +1\n");
        // The type count per host still includes the ignored message, so hosta shows 4 ERROR.
        assertFind(out, " 4 +\\S+ +hosta +ERROR\n");
        assertFind(out, " 1 +\\S+ +hosta +WARNING\n");
        // After the IP replacement two refused messages are equal and counted as one, followed by
        // their explanation; the proxy one stays separate.
        assertFind(out, " 2 +\\S+ +hosta +Connection refused to <ip>\n +The backend is down\n");
        // Continuation lines stay part of the message.
        assertFind(out, " 1 +\\S+ +node9 +Kept failure\n +second line\n +third line\n");
        for (String absent : new String[] { "Skipped", "Deep", "Harmless", "10.0.0" })
            assertFalse(out.contains(absent), absent);
    }

    @ParameterizedTest
    @CsvSource(delimiter = '~', value = {
        "ODL~<MESSAGE><HEADER><TSTZ_ORIGINATING>2024-05-01T10:00:00.000+00:00</TSTZ_ORIGINATING></HEADER><PAYLOAD><MSG_TEXT>boom</MSG_TEXT></PAYLOAD></MESSAGE>",
        "XML~<msg time=\"2024-05-01T10:00:00.000+00:00\" type=\"ERROR\" host_id=\"h1\"><txt>boom</txt></msg>",
        "ODLTEXT~[2024-05-01T10:00:00.123-07:00] [srv1] [ERROR:1] boom",
        "OIDODLTEXT~[2024-05-01T10:00:00-07:00] [oid] [ERROR:1] boom",
        "JDK~May 1, 2024 10:00:00 AM com.example.Foo bar\\nSEVERE: boom",
        "LOG4JCONF~ERROR 2024-05-01 10:00:00,123 [main] boom",
        "LOG4JMOSFM~2024-05-01 10:00:00,123 | ERROR | boom",
        "WEBGATE~2024/05/01@10:00:00.12345 ERROR boom",
        "WEBGATE~2024/05/01@10:00:00.12345 ERROR first\\nthen an ERROR happened: boom",
        "OHSACCESS~10.0.0.1 - - [01/May/2024:10:00:00 +0000] \"GET /boom HTTP/1.1\" 200 12",
        "WLSACCESS~2024-05-01 10:00:00 GET /boom 200",
        "OBICATCRAWL~Type: ERROR\\nTime: Wed May 01 10:00:00 2024\\nboom",
        "DBTRACE~*** 2024-05-01 10:00:00.123\\nboom",
        "OHSERROR~[Wed May 01 10:00:00 2024] [error] boom",
        "OHSSSL~[01/May/2024:10:00:00 -0000] 10.0.0.1 TLSv1.2 boom",
        "OHSSSL~[01/May/2024:10:00:00 +0200] 10.0.0.1 TLSv1.2 boom",
        "OHSSSLENGINE~[01/May/2024 10:00:00 12345] [error] boom",
        "CRSALERT~2024-05-01 10:00:00.123 [crsd(1)]CRS-1012: boom",
        "OSW~zzz ***Wed May 01 10:00:00 UTC 2024\\ntop - 10:00:00 up 2:03, 3 users, load average: 0.50, 0.40, 0.30",
        "OPMN~24/05/01 10:00:00 boom",
        "EMGC~2024-05-01 10:00:00,123 [Thread-1] ERROR app: boom",
        "EMGC~2024-05-01 10:00:00,123 [Thread-1] ERROR\\nboom",
        "EMAIL~((time 05/01/2024 10:00:00.123 UTC)(priority error 1)(mtext boom))",
        "UNIX~May  1 10:00:00 host1 sshd[12]: boom",
        "WEBLOGIC~####<May 1, 2024 10:00:00 AM UTC> <Error> <Deployer> boom",
        "WLSSTDOUT~<May 1, 2024 10:00:00 AM UTC> <Error> <Deployer> <BEA-1> boom",
        "SSO~Wed May 01 10:00:00 UTC 2024 [ERROR] boom",
        "SSO~Wed May 01 10:00:00 CEST 2024 [ERROR] boom",
        "DBALERT~Wed May 01 10:00:00 2024\\nORA-00600: boom",
        "DBAUDIT~Wed May 01 10:00:00 2024 +00:00\\nACTION: boom",
        "EMCTL~HealthMonitor May 1, 2024 10:00:00 AM boom",
        "oracle.rat.tfa.tnt.parsers.ApacheAccessParser~10.0.0.1 - - [01/May/2024:10:00:00 +0000] \"GET / HTTP/1.1\" 200 12",
        "oracle.rat.tfa.tnt.parsers.ApacheAccessParser~10.0.0.1 - - [01/May/2024:10:00:00 +0000] \"GET /x HTTP/1.1\"",
        "oracle.rat.tfa.tnt.parsers.CalendarActivityParser~----------\\nDATE = Wed May 01 10:00:00 2024\\nSIGNON: alice",
        "oracle.rat.tfa.tnt.parsers.ACFSLogParser~May  1 10:00:00 node1 kernel: ACFSK-0001: boom" })
    void everyFileSetTypeYieldsARecordFromALineOfItsFormat(String type, String line) throws Exception {
        // "\n" in a CSV value stands for a line break, so one value can hold a message of several
        // lines.
        write("types/x.log", line.replace("\\n", "\n") + "\n");
        String out = run("g.1.fileset.dir=DIR/types\ng.1.fileset.type=" + type,
            "-d", ".", "-o", PROCESSORS + "PatternMatchingMessageProcessor", "-p", "boom");
        assertFind(out, "Total message count: +1, from 01-May-20");
        // Only lines containing "boom" must match; each line must still give exactly one message.
        assertFind(out, "Match count: " + (line.contains("boom") ? 1 : 0));
        // No record may be printed with an empty message type before its text.
        assertFalse(out.contains(" -  - boom") || out.contains(" -  - ORA"), "a blank message type in:\n" + out);
    }

    @Test
    void messagesWithAnEmptyHostAreCounted() throws Exception {
        // The host is empty, yet both messages must be counted.
        String msg = "<msg time=\"2024-05-01T10:00:00.000+00:00\" type=\"ERROR\" host_id=\"\"><txt>boom</txt></msg>\n";
        write("xml/a.log", msg + msg);
        assertFind(run("g.1.fileset.dir=DIR/xml\ng.1.fileset.type=XML", "-d", "2024-05-01"), "2024-05-01 error count: +2,");
    }

    @Test
    void aListedFileThatCannotBeReadIsReportedWithItsName() throws Exception {
        // The set is given a directory as a file; reading it fails and the second message of the
        // result names it.
        FileSet set = new FileSet(new String[] { dir.toString() });
        set.setMessageProcessor(new oracle.rat.tfa.tnt.processors.TypedMessageProcessor());
        FatalReadMessage message = (FatalReadMessage) set.parse()[1];
        assertEquals(dir.getFileName().toString(), message.getFileName());
        assertFind(message.renderXML(), "^<message><label>Filename: [^<]+</label><text>FATAL READ ERROR: java.io.FileNotFoundException: .+</text></message>$");
    }

    @Test
    void timeSelectionByRangeAndByMinutesAgo() throws Exception {
        String range = "";
        for (int minute = 0; minute < 5; minute++)
            range += odlText("2024-05-01T10:0" + minute + ":00.000", "minute " + minute);
        write("range/a.log", range);
        // -x bounds are inclusive: minutes 1, 2 and 3 give 3 messages.
        String out = run("g.1.fileset.dir=DIR/range\ng.1.fileset.type=ODLTEXT", "-f", "01/May/2024", "-t", "01/May/2024", "-x", "10:01,10:03");
        assertFind(out, "Messages matching 01/May/2024 to 01/May/2024: +3, from 01-May-2024 10:01:00 AM .* to 01-May-2024 10:03:00 AM");

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        long now = System.currentTimeMillis();
        // One message 1 minute old and one 2 hours old.
        write("recent/a.log", odlText(format.format(new Date(now - 60_000)), "new") + odlText(format.format(new Date(now - 7_200_000)), "old"));
        String props = "g.1.fileset.dir=DIR/recent\ng.1.fileset.type=ODLTEXT";
        assertFind(run(props, "-a", "60"), "Total message count: +2,.*\n.*Messages matching last ~1 hour\\(s\\): +1,");
        // Once the file is dated 3 hours back, -a 60 skips it, and -s reads it anyway.
        Files.setLastModifiedTime(dir.resolve("recent/a.log"), FileTime.fromMillis(now - 10_800_000));
        assertFind(run(props, "-a", "60"), "Total message count: +0\n");
        assertFind(run(props, "-a", "60", "-s"), "Total message count: +2,");
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "-q -d 2024-05-01 -y WARNING|2024-05-01 warning count: +1,|toaster - log file analyzer",
        "-d 2024-05-01 -n 1|^toaster - log file analyzer(?s).*2 other unique error messages occurring a maximum of 1 times|",
        "-d 2024-05-01 -l MayDay|Report date range: MayDay\\n|",
        "-d 2024-05-01 -m 2|Kept failure\\n +second line\\n|third line",
        "-d 2024-05-01 -e|First: 01-May-2024 10:00:00 AM|",
        "-d 2024-05-01 -r rs|ignored error count: +3\\n|Connection refused",
        "-d 2024-05-01 -i bottom|(?s)Unique error.*INFO: analyzing file|",
        "-d 2024-05-01 -i none|Unique error|INFO:",
        "-q -d 2024-05-01 -i message|\\A\\z|",
        "-h|Help -  Syntax|Total" })
    void outputOptionsShapeTheReport(String args, String present, String absent) throws Exception {
        // Each row passes its options with the ERRORS group and checks one text present and one
        // absent, e.g. -r rs also ignores the three refused messages, and -q with -i message
        // prints nothing.
        writeErrorLogs();
        String out = run(ERRORS, args.split(" "));
        assertFind(out, present);
        if (absent != null)
            assertFalse(out.contains(absent), absent + " in:\n" + out);
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "-a 5 -d 2024|You cannot use -a along with -d.",
        "-a 5 -f 01/May/2024 -t 02/May/2024|You cannot use -a along with -t or -f.",
        "-d 2024 -f 01/May/2024 -t 02/May/2024|You cannot use -d along with -t or -f.",
        "-t 02/May/2024|You must supply both -f and -t parameters",
        "-f 1/May/2024 -t 02/May/2024|the size of the date must be exactly 11 characters",
        "-f 41/May/2024 -t 02/May/2024|value of 41/May/2024 for the -f parameter that is not recognizable as a date",
        "-f 03/May/2024 -t 02/May/2024|the from date value of 03/May/2024 specified with the -f parameter is after the to date",
        "-a 0|minutes ago value of 0 specified by command line option -a is not valid",
        "-o no.Such|The value of no.Such specified for the \"processor\" property is not a valid processor",
        "-o oracle.rat.tfa.tnt.processors.PatternMatchingMessageProcessor|Regular expression is missing!",
        "-c none.properties -g g|refers to file that does not exist. Filename: none.properties",
        "-g g|group g specified has no matching configuration filename" })
    void clashingOrMalformedOptionsAreRefused(String args, String message) throws Exception {
        writeErrorLogs();
        // Rows starting with -c or -g give their own settings; every other row runs on the ERRORS
        // settings.
        String props = args.startsWith("-c") || args.startsWith("-g") ? null : ERRORS;
        Exception e = assertThrows(IllegalArgumentException.class, () -> run(props, args.split(" ")));
        assertTrue(e.getMessage().contains(message), e.getMessage());
    }

    @Test
    void searchKeepsTheNewestMatchesInTimeOrder() throws Exception {
        writeErrorLogs();
        // /c matches case-sensitively; all 3 matches are counted, but -m 2 keeps only the two
        // newest, printed oldest first.
        String out = run(ERRORS, "-d", "2024-05-01", "-o", PROCESSORS + "PatternMatchingMessageProcessor", "-p", "/refused/c", "-m", "2");
        assertFind(out, "Case sensitive: true\n +Match count: 3\n2024-05-01T10:01:00.000\\+0000 - ERROR - Connection refused to 10.0.0.2\n"
            + "2024-05-01T10:04:00.000\\+0000 - ERROR - Connection refused to 10.0.0.3 by proxy\n\n");
        // The processor comes from the properties instead of -o; /i ignores case and -z drops the
        // proxy message, which leaves 2.
        out = run(ERRORS + "\nprocessor=" + PROCESSORS + "PatternMatchingMessageProcessor", "-d", "2024-05-01", "-p", "/REFUSED/i", "-z", "proxy");
        assertFind(out, "Filter regex: proxy\n.*\n +Match count: 2\n.*10.0.0.1\n.*10.0.0.2\n\n");
        assertFind(run(ERRORS, "-d", "2024-05-01", "-o", PROCESSORS + "PatternMatchingMessageProcessor", "-p", "/REFUSED/c"), "Match count: 0\n\n");

        // Times of 9 AM, 10 AM and 1 PM: as text "9:00" would sort last, so keeping 10 AM and 1 PM
        // shows matches are ordered by parsed time.
        write("jdk/a.log", "May 1, 2024 9:00:00 AM a.B c\nSEVERE: refused 9\nMay 1, 2024 10:00:00 AM a.B c\nSEVERE: refused 10\n"
            + "May 1, 2024 1:00:00 PM a.B c\nSEVERE: refused 13\n");
        out = run("g.1.fileset.dir=DIR/jdk\ng.1.fileset.type=JDK", "-d", ".", "-o", PROCESSORS + "PatternMatchingMessageProcessor", "-p", "refused", "-m", "2");
        assertFind(out, "Match count: 3\n.*10:00:00 AM - SEVERE - a.B c\nrefused 10\n.*1:00:00 PM - SEVERE - a.B c\nrefused 13\n\n");
    }

    @Test
    void calendarTimesAreOnTheTwentyFourHourClock() throws Exception {
        // 12:15 must fall in 12:00 to 12:59, not in 00:00 to 00:59, so hour 12 is read as noon.
        write("cal/a.log", "----------\nDATE = Wed May 01 12:15:00 2024\nSIGNON: alice\n");
        String props = "g.1.fileset.dir=DIR/cal\ng.1.fileset.type=oracle.rat.tfa.tnt.parsers.CalendarActivityParser\n"
            + "processor=" + PROCESSORS + "PatternMatchingMessageProcessor";
        assertFind(run(props, "-p", "alice", "-f", "01/May/2024", "-t", "01/May/2024", "-x", "12:00,12:59"), "Messages matching 01/May/2024 to 01/May/2024: +1,");
        assertFind(run(props, "-p", "alice", "-f", "01/May/2024", "-t", "01/May/2024", "-x", "00:00,00:59"), "Messages matching 01/May/2024 to 01/May/2024: +0\n");
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "AccessRefererProcessor|( +1 +50.0% +[a-z]+.example.com\\n){2}",
        "AccessUserAgentProcessor| 2 +66.7% +mozilla/5.0\\n +1 +33.3% +curl/8.0\\n",
        "AccessHttp5xxProcessor|http status code analysis \\(starts with: 5\\)\\n.*\\n.*\\n( +1 +33.3% +[a-z_]+\\n){3}" })
    void accessStatisticsPerProcessor(String processor, String rows) throws Exception {
        // Four requests: two referers, two Mozilla agents with one curl and one line without
        // either, and three 5xx statuses. With 3 rows each status and each of the two mapped names
        // shows 33.3%.
        write("access/access_log", String.join("\n",
            "10.0.0.1 - alice@example.com [01/May/2024:10:00:00 +0000] \"GET /app/page HTTP/1.1\" 200 512 \"http://portal.example.com/home\" \"Mozilla/5.0\" 12",
            "10.0.0.2 - bob [01/May/2024:10:00:05 +0000] \"GET /app/other HTTP/1.1\" 500 10 \"-\" \"curl/8.0\" 30",
            "10.0.0.3 - - [01/May/2024:10:00:09 +0000] \"POST /shop/cart HTTP/1.1\" 503 10 \"https://shop.example.com/x\" \"Mozilla/5.0\" 40",
            "10.0.0.4 - carol [01/May/2024:10:00:12 +0000] \"GET /other/x HTTP/1.1\" 502 10\n"));
        // Maps URL prefixes to names, with or without the OC4J: prefix.
        write("map.conf", "Oc4jMount /app/* app_home\nOc4jMount /shop/* OC4J:shop_store\n");
        String out = run("map.conf.filename=DIR/map.conf\ng.1.fileset.dir=DIR/access\ng.1.fileset.filename=access_log\n"
            + "g.1.fileset.type=oracle.rat.tfa.tnt.parsers.ApacheAccessParser", "-d", "01/May/2024", "-o", PROCESSORS + processor);
        assertFind(out, "Total request count: +4,");
        assertFind(out, rows);
    }

    @Test
    void osWatcherStatisticsAndDetailFile() throws Exception {
        // Two snapshots, the first complete and the second with the top line only; each statistic
        // shows a first and a last value, e.g. users 3 then 5.
        write("osw/host1_top.dat", String.join("\n",
            "zzz ***Wed May 01 10:00:00 UTC 2024",
            "top - 10:00:00 up 10 days, 2:03, 3 users, load average: 0.50, 0.40, 0.30",
            "Tasks: 200 total, 1 running, 199 sleeping, 0 stopped, 0 zombie",
            "Cpu(s): 5.0%us, 2.0%sy, 0.0%ni, 92.0%id, 1.0%wa, 0.0%hi, 0.0%si, 0.0%st",
            "Mem: 16000000k total, 8000000k used, 8000000k free, 100000k buffers",
            "zzz ***Wed May 01 10:00:30 UTC 2024",
            "top - 10:00:30 up 10 days, 2:03, 5 users, load average: 1.50, 0.60, 0.35\n"));
        Path detail = dir.resolve("detail");
        String out = run("g.1.fileset.dir=DIR/osw\ng.1.fileset.filename=*.dat\ng.1.fileset.type=OSW",
            "-d", "2024", "-o", PROCESSORS + "OSWatcherProcessor", "-w", detail.toString(), "-e");
        assertFind(out, "Total osw rec count: +2,");
        assertFind(out, "top.users: +3 +5 @");
        assertFind(out, "top.loadavg.last01min: +0.50 +1.50 @");
        assertFind(out, "top.cpu.util.us: % +5.0 +5.0 @");
        assertFind(out, "top.tasks.running: +1 +1 @");
        // -w detail writes the file detail.lst.
        String file = Files.readString(dir.resolve("detail.lst"));
        assertFind(file, "Statistic: top.users\n\nData point: first.top.users: +3 \n\\[Source: .*host1_top.dat, Line: 1\\]\n\nzzz \\*\\*\\*Wed May 01 10:00:00 UTC 2024\n");
        assertEquals(4, file.split("Data point: \\w+\\.top\\.users:").length - 1);
    }

    @Test
    void osWatcherReadsTheBlankPaddedOutputOfTop() throws Exception {
        String blocks = "";
        // Uptimes in days with hours, in minutes and in blank-padded hours, with double spaces as
        // top pads its fields.
        String[] uptimes = { "10 days,  2:03", "45 min", " 2:03" };
        for (int i = 0; i < 3; i++)
            blocks += "zzz ***Wed May 01 10:00:0" + i + " UTC 2024\ntop - 10:00:0" + i + " up " + uptimes[i] + ",  " + (3 + i)
                + " users,  load average: 0.50, 0.40, 0.30\nTasks: 200 total,   1 running, 199 sleeping,   0 stopped,   0 zombie\n"
                + "Cpu(s):  5.0%us,  2.0%sy,  0.0%ni, 92.0%id,  1.0%wa,  0.0%hi,  0.0%si,  0.0%st\n"
                + "Mem:  16000000k total,  8000000k used,  8000000k free,   100000k buffers\n";
        write("osw/host1_top.dat", blocks);
        String out = run("g.1.fileset.dir=DIR/osw\ng.1.fileset.filename=*.dat\ng.1.fileset.type=OSW",
            "-d", "2024", "-o", PROCESSORS + "OSWatcherProcessor", "-e");
        for (String statistic : new String[] { "top.users: +3 +5 @", "top.loadavg.last15min: +0.30 +0.30 @", "top.tasks.sleeping: +199 ",
            "top.cpu.util.id: % +92.0 ", "top.mem.used: k +8000000 " })
            assertFind(out, statistic);
    }
}
