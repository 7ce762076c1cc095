package oracle.rat.tfa.tnt;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class HelpTest {

    @Test
    void helpListsTheApplications() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new Help().start(new String[0], new PrintStream(out, true), System.err);
        String text = out.toString();
        assertTrue(text.startsWith(Help.BANNER), text);
        for (String application : new String[] { "scraper which", "toaster which", "tester which", "checker which" })
            assertTrue(text.contains(application), application);
    }
}
