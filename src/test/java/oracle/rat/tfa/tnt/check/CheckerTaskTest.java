/*
 * Runs real shell commands through OSTask and asks CheckerTask whether each finished command
 * counts as a passing host or port check. A pass needs exit code zero, a whole stdout line that
 * matches the success pattern, and no stderr line that matches the failure pattern, with
 * ${hostname} and ${port} filled in first.
 */
package oracle.rat.tfa.tnt.check;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import framework.OSTask;

import org.junit.jupiter.api.Test;

class CheckerTaskTest {

    /**
     * Patterns are recompiled on every call because the tests change regexes between calls, and a
     * stale compiled pattern would otherwise be checked.
     */
    private static boolean passes(Host host, int type, int port, String command) {
        host.compilePatterns();
        OSTask task = new OSTask(2, command);
        task.run();
        return new CheckerTask("1", host, type, port).completedSuccessfully(task);
    }

    @Test
    void hostCheckNeedsExitZeroTheSuccessLineAndNoFailLine() {
        Host host = new Host();
        host.setName("localhost");
        host.setHostcheckstdoutsuccessregex("up ${hostname}");
        assertTrue(passes(host, CheckerTask.HOST_TASK, -1, "echo first; echo up localhost"));
        // The success pattern must match a whole line, though any line will do: the second line of
        // the first command passes, while "up localhost now" fails.
        assertFalse(passes(host, CheckerTask.HOST_TASK, -1, "echo up localhost now"));
        assertFalse(passes(host, CheckerTask.HOST_TASK, -1, "echo up localhost; exit 3"));
        host.setHostcheckstderrfailregex(".*refused.*");
        assertFalse(passes(host, CheckerTask.HOST_TASK, -1, "echo up localhost; echo connection refused >&2"));
        host.setHostcheckstdoutsuccessregex("up (");
        assertThrows(IllegalStateException.class, host::compilePatterns);
    }

    @Test
    void portCheckRegexesTakeTheCheckedPort() {
        Service service = new Service();
        service.setPortcheckstdoutsuccessregex("open ${port}");
        Host host = new Host();
        service.addHost(host);
        host.setName("localhost");
        host.setPortcheckstderrfailregex("error on ${port}");
        // On port 80 the stderr pattern becomes "error on 80", so the line "error on 81" does not
        // fail the check; the service's stdout pattern still applies to the host.
        assertTrue(passes(host, CheckerTask.PORT_TASK, 80, "echo open 80; echo error on 81 >&2"));
        assertFalse(passes(host, CheckerTask.PORT_TASK, 81, "echo open 80"));
        assertFalse(passes(host, CheckerTask.PORT_TASK, 81, "echo open 81; echo error on 81 >&2"));
    }
}
