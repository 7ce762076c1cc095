/*
 * Runs shell commands through a RemoteService named beehive-console1 with a timeout of 10 and
 * expects the result to carry the command's output lines joined by a newline, with the trailing
 * newline gone, and to report false on a non-zero exit.
 */
package oracle.rat.tfa.tnt.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import framework.remote.RemoteResult;
import framework.remote.RemoteService;

class MiscUtilsTest {

    @Test
    void runRemoteCommandReturnsTheCommandsOutputAndResult() throws Exception {
        RemoteService service = new RemoteService("beehive-console1");
        Logger logger = Logger.getLogger("MiscUtilsTest");

        RemoteResult result = MiscUtils.runRemoteCommand(service, "echo workspace; echo done", logger, 10);
        assertTrue(result.getResult());
        assertEquals("workspace\ndone", result.getStdOut());

        // exit 3 is expected to make getResult false, even though the command printed output
        // first.
        assertFalse(MiscUtils.runRemoteCommand(service, "echo no such workspace; exit 3", logger, 10).getResult());
    }
}
