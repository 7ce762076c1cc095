/*
 * Tests the Scraper on XML-style log messages written to a temp file, comparing its printed output
 * with carriage returns stripped. One case filters by message type and by message text, with and
 * without -i. The other checks the error raised for a file that does not exist.
 */
package oracle.rat.tfa.tnt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScraperTest {

    @TempDir
    Path dir;

    private String scrape(String... args) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new Scraper().start(args, new PrintStream(out, true), System.err);
        return out.toString().replace("\r", "");
    }

    /**
     * Builds one message element with host h1. The timestamp's offset is printed back without its
     * colon, as the expected lines show.
     */
    private static String message(String time, String type, String thread, String text) {
        return "<MESSAGE><HEADER><TSTZ_ORIGINATING>" + time + "</TSTZ_ORIGINATING><MSG_TYPE TYPE=\"" + type
            + "\"></MSG_TYPE><HOST_ID>h1</HOST_ID><THREAD_ID>" + thread + "</THREAD_ID></HEADER>"
            + "<PAYLOAD><MSG_TEXT>" + text + "</MSG_TEXT></PAYLOAD></MESSAGE>\n";
    }

    @Test
    void scraperPrintsTheMessagesOfTheFileThatMatch() throws Exception {
        Path log = dir.resolve("app.log");
        Files.writeString(log, message("2024-03-01T10:15:00.000+00:00", "ERROR", "12", "Connection refused")
            + message("2024-03-02T11:00:00.000+00:00", "NOTIFICATION", "7", "Server started"));
        String file = log.toString();
        assertEquals("2024-03-01T10:15:00.000+0000 ERROR Connection refused\n", scrape("-q", "-t", "ERROR", file));
        // -i is followed by the file name: the file is still the last argument
        assertEquals("2024-03-02T11:00:00.000+0000 NOTIFICATION Server started\n", scrape("-q", "-m", "STARTED", "-i", file));
        assertEquals("", scrape("-q", "-m", "STARTED", file));
    }

    @Test
    void aMissingFileEndsInTheNotExistError() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
            () -> scrape("-q", dir.resolve("none.log").toString()));
        assertEquals("Error, " + dir.resolve("none.log") + " does not exist!", e.getMessage());
    }
}
