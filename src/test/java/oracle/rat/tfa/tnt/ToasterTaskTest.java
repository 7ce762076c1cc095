/*
 * Runs ToasterTask searches through the framework's system task pool and checks the ended task's
 * state, output and search result. A helper submits the task, polls every 25 ms for up to 400
 * passes (about ten seconds), then returns the pool's view of the task. One case searches a
 * generated log and derives statistics. The other gives a missing configuration file and expects
 * the failed state with its reason.
 */
package oracle.rat.tfa.tnt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import framework.PoolAccess;
import framework.SystemTaskSubmitter;
import framework.Task;
import framework.TaskPool;

class ToasterTaskTest {

    @TempDir
    Path dir;

    Task runInPool(ToasterTask task) throws Exception {
        String id = Long.toString(new SystemTaskSubmitter().submit(task));
        PoolAccess pools = new PoolAccess();
        // Stops once the state reaches Task.CANCELLED or beyond, or after 400 tries. The task is
        // fetched again afterwards whether or not it ended.
        for (int i = 0; i < 400 && pools.getTask(TaskPool.getSystemTaskPool(), id).getState() < Task.CANCELLED; i++)
            Thread.sleep(25);
        return pools.getTask(TaskPool.getSystemTaskPool(), id);
    }

    @Test
    void searchRunsAsAFrameworkTaskAndItsStatisticsAreDerived() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        long now = System.currentTimeMillis();
        String log = "";
        // Each entry gives seconds before now and a message. Three fall within the last 60 minutes
        // (30, 120 and 60 seconds ago) and one is 7200 seconds back. Only two of the recent three
        // contain 'refused'.
        for (Object[] m : new Object[][] { { 30, "refused by db2" }, { 120, "refused by db1" }, { 60, "disk low" }, { 7200, "refused long ago" } })
            log += "[" + format.format(new Date(now - 1000L * (Integer) m[0])) + "-07:00] [srv] [ERROR:1] Connection " + m[1] + "\n";
        Files.writeString(dir.resolve("app.log"), log);
        Path conf = dir.resolve("search.properties");
        Files.writeString(conf, "g.1.fileset.dir=" + dir + "\ng.1.fileset.type=ODLTEXT\n");

        // 'REFUSED' finds the lowercase text, so this search ignores case. 60 is the minutes
        // window and 5 the match limit, in the same argument order the example host uses.
        Task ended = runInPool(new ToasterTask(ToasterAction.SEARCH_MODE, conf.toString(), "g", "g", "REFUSED", null, 60, 5));
        assertEquals("completed", ended.getStateDescription(), ended.getStdErr());
        assertEquals("Toaster search of group g completed successfully", ended.getStdOut());
        SearchResult result = ((ToasterTask) ended).getSearchResult();
        assertEquals(2, result.getLogMatchCount());
        // Matches come back oldest first: db1 was logged 120 seconds ago and db2 30 seconds ago.
        assertEquals("Connection refused by db1", result.getLogMatches()[0].getMessage());
        assertEquals("Connection refused by db2", result.getLogMatches()[1].getMessage());
        assertTrue(Arrays.stream(result.getHeadingMessages()).anyMatch(m -> m.render(0).contains("[Source: ")), "-e gives sources");

        SearchStatistics statistics = new SearchStatistics();
        SearchStatistics.deriveStatistics(statistics, result);
        assertEquals(1, statistics.getFileCount());
        // The message count covers the whole file (4), while the interval count below covers only
        // the last 60 minutes (3).
        assertEquals(4, statistics.getMessageCount());
        assertEquals(3, statistics.getIntervalCount());
        assertEquals(2, statistics.getMatchCount());
        assertEquals(1, statistics.getHostMatchCount());
    }

    @Test
    void aSearchThatCannotStartFailsWithTheReason() throws Exception {
        Task ended = runInPool(new ToasterTask(ToasterAction.SEARCH_MODE, dir.resolve("none.properties").toString(), "g", "g", "x", null, 60, 0));
        assertEquals("failed", ended.getStateDescription());
        assertEquals("Toaster search of group g failed", ended.getStdOut());
        // The missing file is reported in the task's error text, not thrown to the caller of
        // runInPool.
        assertTrue(ended.getStdErr().startsWith("Error: java.lang.IllegalArgumentException: Error: configuration filename argument"), ended.getStdErr());
    }
}
