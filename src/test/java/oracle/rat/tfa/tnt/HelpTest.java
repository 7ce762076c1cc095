/*
 * Checks that Help prints its banner first, then a description for each of the four applications,
 * then each application's syntax string in the listed order.
 */
package oracle.rat.tfa.tnt;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import oracle.rat.tfa.tnt.check.Checker;

class HelpTest {

    @Test
    void helpListsTheApplications() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new Help().start(new String[0], new PrintStream(out, true), System.err);
        String text = out.toString();
        assertTrue(text.startsWith(Help.BANNER), text);
        for (String application : new String[] { "scraper which", "toaster which", "tester which", "checker which" })
            assertTrue(text.contains(application), application);
        int at = text.indexOf("help for most");
        for (String syntax : new String[] { Scraper.SYNTAX, Toaster.SYNTAX, Tester.SYNTAX, Checker.SYNTAX }) {
            // Each search starts just past the previous hit, so the syntax blocks must appear in
            // this order after the 'help for most' text.
            at = text.indexOf("Help -  Syntax:" + syntax, at + 1);
            assertTrue(at > 0, syntax);
        }
    }
}
