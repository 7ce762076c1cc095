/*
 * Tests the Tester, which takes a file and a regular expression and prints each matching line with
 * its number, followed by a match count. The cases cover two matches, no match and a missing file.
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

class TesterTest {

    @TempDir
    Path dir;

    private String test(String... args) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new Tester().start(args, new PrintStream(out, true), System.err);
        return out.toString().replace("\r", "");
    }

    @Test
    void testerPrintsTheMatchingLinesAndTheirCount() throws Exception {
        Path log = dir.resolve("app.log");
        Files.write(log, java.util.List.of("connect to db01 refused", "started", "", "connect to db02 refused"));
        assertEquals(" line 1: connect to db01 refused\n line 4: connect to db02 refused\nmatches: 2\n",
            test("-q", log.toString(), "db0\\d refused"));
        // 'Refused' finds nothing, so the pattern is matched case-sensitively.
        assertEquals("matches: 0\n", test("-q", log.toString(), "Refused"));
    }

    @Test
    void aMissingFileEndsInTheNotExistError() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
            () -> test("-q", "/nonexistent/app.log", "x"));
        assertEquals("Error, /nonexistent/app.log does not exist!", e.getMessage());
    }
}
