/*
 * Runs the Checker command line end to end against a generated ruleset and reads its printed
 * report. One port is held open and another was opened and closed again, so the port and socket
 * checks see one of each. A second host's sleeping check runs past its timeout. The assertions
 * read each check's result and the summary counts. A second test covers help output and a missing
 * ruleset file.
 */
package oracle.rat.tfa.tnt.check;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import framework.ObjectRegister;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CheckerTest {

    @TempDir
    Path dir;

    /**
     * ObjectRegister keeps the properties file name in static state, so it is cleared after each
     * test to stop it carrying into later tests.
     */
    @AfterEach
    void resetRegister() {
        ObjectRegister.setApplicationPropertiesFilename(null);
    }

    /**
     * The test's own options come before the fixed configuration options. Everything Checker
     * prints to standard output is returned, while its error stream stays System.err.
     */
    private String run(String... options) throws Exception {
        String[] conf = { "-d", "conf/checker-digester-rules.xml", "-f", "conf/checker-framework.properties", "-a", "conf/checker-context.xml" };
        String[] args = new String[options.length + conf.length];
        System.arraycopy(options, 0, args, 0, options.length);
        System.arraycopy(conf, 0, args, options.length, conf.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new Checker().start(args, new PrintStream(out, true), System.err);
        return out.toString();
    }

    @Test
    void checkerChecksHostsPortsAndSockets() throws Exception {
        // This port comes from a socket that is closed at once, so nothing should be listening on
        // it when the checks run.
        int closed;
        try (ServerSocket gone = new ServerSocket(0)) {
            closed = gone.getLocalPort();
        }
        try (ServerSocket open = new ServerSocket(0)) {
            String ports = open.getLocalPort() + "," + closed;
            // Both port lists hold the open port and then the closed one. The port check echoes
            // "port N", and its stdout failure pattern matches only the closed port's line, so
            // that command completes but the check fails.
            Path ruleset = Files.writeString(dir.resolve("ruleset.xml"), "<check instance='test' defaulttimeout='2' heartbeat='100'"
                    + " hostcheck='echo up ${hostname}' hostcheckstdoutsuccessregex='up ${hostname}'"
                    + " portcheck='echo port ${port}' portcheckstdoutfailregex='port " + closed + "'>"
                    + "<service description='svc' defaultport='" + ports + "'>"
                    + "<host name='localhost'><socket port='" + ports + "'/></host>"
                    + "<host name='slow' hostcheck='sleep 5' timeout='1' portcheckdisabled='yes' socketcheckdisabled='yes'/>"
                    + "</service></check>");
            String text = run("-q", "-e", "-c", ruleset.toString());

            // There are six checks: one host check, two port checks and two socket checks for
            // localhost, plus the slow host's check, whose port and socket checks are disabled.
            assertTrue(text.contains(" Checks submitted: 6"), text);
            assertTrue(text.contains("      Progress...: "), text);
            assertTrue(text.contains("          Success: Checking host is accessible,  svc, localhost (timeout 2)\n"
                    + "           Status: completed\n  Standard output: up localhost"), text);
            assertTrue(text.contains("Success: Checking tcp/ip port is open, svc, localhost, port " + open.getLocalPort()), text);
            assertTrue(text.contains("Success: Checking socket port is open, svc, localhost, port " + open.getLocalPort()), text);
            assertTrue(text.contains("**** FAILURE ****: Checking tcp/ip port is open, svc, localhost, port " + closed + " (timeout 2)\n"
                    + "           Status: completed"), text);
            // For the closed port, the socket check reports the status failed, whereas the tcp/ip
            // port check reported completed.
            assertTrue(text.contains("**** FAILURE ****: Checking socket port is open, svc, localhost, port " + closed + " (timeout 2)\n"
                    + "           Status: failed"), text);
            // "sleep 5" outlives the host's own timeout of 1, which replaces the ruleset default
            // of 2.
            assertTrue(text.contains("**** FAILURE ****: Checking host is accessible,  svc, slow (timeout 1)\n"
                    + "           Status: timed out after 1 seconds"), text);
            // Each summary count is followed by the failing host, or the host with its port.
            assertTrue(text.contains("    Hosts checked: 2, failures: 1\n                   (slow)\n"
                    + "    Ports checked: 2, failures: 1\n                   (localhost (" + closed + "))\n"
                    + "  Sockets checked: 2, failures: 1\n                   (localhost (" + closed + "))\n"), text);
        }
    }

    @Test
    void helpChecksNothingAndAMissingFileIsNamed() throws Exception {
        assertTrue(run("-h").startsWith("Help -  Syntax:java [-cp oracle.rat.tfa.tnt.jar] checker"));
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> run("-c", dir.resolve("none.xml").toString()));
        assertTrue(e.getMessage().contains("none.xml\" specified by command line option -c does not exist"), e.getMessage());
    }
}
