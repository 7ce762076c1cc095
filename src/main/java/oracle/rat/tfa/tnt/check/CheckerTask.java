/*
 * Pairs each submitted check task's ID with its host, check kind and port, then judges and reports
 * the results once the pool has run them. A task passes only when it reached the COMPLETED state
 * and, for OS command tasks, when its stdout and stderr satisfy the host's fail and success
 * regexes for that check kind. outputSummary groups the checks by kind and counts failures through
 * a FailureAggregator. outputTaskResults prints per-task detail in two passes, successes first and
 * failures last. Tasks are looked up by ID through iPoolAccess, so the IDs must be the ones
 * returned at submission.
 */
package oracle.rat.tfa.tnt.check;

import framework.CheckSocketTask;
import framework.OSTask;
import framework.Task;
import framework.TaskPool;
import framework.iPoolAccess;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class CheckerTask
{
  /**
   * Kind codes double as indexes into the label array in outputSummary, so their values and order
   * must stay 0, 1, 2.
   */
  public final static int HOST_TASK = 0;
  public final static int PORT_TASK = 1;
  public final static int SOCKET_TASK = 2;

  private String taskID;
  private Host host;
  /**
   * One of the three kind codes; any value other than HOST_TASK selects the port patterns in
   * completedSuccessfully.
   */
  private int type;
  /**
   * Host checks are created with -1 here, which FailureAggregator leaves out of its port list.
   */
  private int port;

  public CheckerTask(String taskID, Host host, int type, int port)
  {
    this.taskID = taskID;
    this.host = host;
    this.type = type;
    this.port = port;
  }

  public int getPort()
  {
    return port;
  }

  public int getTaskType()
  {
    return type;
  }

  public String getTaskID()
  {
    return taskID;
  }

  public Host getHost()
  {
    return host;
  }

  /**
   * Any state other than COMPLETED fails at once. Only OSTask results are matched against
   * patterns; any other completed task passes on state alone. Fail patterns are tested before
   * success patterns, and a null pattern means that rule is not configured.
   */
  public boolean completedSuccessfully(Task task)
  {
    if (task.getState() != Task.COMPLETED)
      return false;

    if (task instanceof OSTask)
    {
      // Host patterns come from Host.compilePatterns, so that must have run first; otherwise every
      // host pattern reads as null and is skipped.
      if (type == HOST_TASK)
      {
        if (host.getHostcheckstdoutfailpattern() != null && regexMatchesOutputLines(host.getHostcheckstdoutfailpattern(), task.getStdOut()))
          return false;

        if (host.getHostcheckstderrfailpattern() != null && regexMatchesOutputLines(host.getHostcheckstderrfailpattern(), task.getStdErr()))
          return false;

        if (host.getHostcheckstdoutsuccesspattern() != null && !regexMatchesOutputLines(host.getHostcheckstdoutsuccesspattern(), task.getStdOut()))
          return false;

        if (host.getHostcheckstderrsuccesspattern() != null && !regexMatchesOutputLines(host.getHostcheckstderrsuccesspattern(), task.getStdErr()))
          return false;

      }
      else
      {
        // The no-argument getter returns the cached pattern and serves only as a presence test.
        // The port overload recompiles with ${port} replaced by this task's port and stores the
        // result back in the host's cache.
        if (host.getPortcheckstdoutfailpattern() != null && regexMatchesOutputLines(host.getPortcheckstdoutfailpattern(port), task.getStdOut()))
          return false;

        if (host.getPortcheckstderrfailpattern() != null && regexMatchesOutputLines(host.getPortcheckstderrfailpattern(port), task.getStdErr()))
          return false;

        if (host.getPortcheckstdoutsuccesspattern() != null && !regexMatchesOutputLines(host.getPortcheckstdoutsuccesspattern(port), task.getStdOut()))
          return false;

        if (host.getPortcheckstderrsuccesspattern() != null && !regexMatchesOutputLines(host.getPortcheckstderrsuccesspattern(port), task.getStdErr()))
          return false;

      }
    }

    // If we got here, everything looks good.
    return true;
  }

  /**
   * True when at least one line matches the whole pattern, because matches() needs the full line
   * rather than a substring. The split treats each character of the line separator as a delimiter
   * and drops empty pieces, so with "\r\n" both CR and LF end a line.
   */
  private static boolean regexMatchesOutputLines(Pattern pattern, String output)
  {
    String lines[] = StringUtils.split(output, System.getProperty("line.separator"));
    for (int i = 0; i < lines.length; i++)
    {
      if (pattern.matcher(lines[i]).matches())
        return true;
    }

    return false;
  }


  public static void outputSummary(PrintStream out, ArrayList hostCheckerTasks, iPoolAccess poolAccess, TaskPool taskPool)
  {
    // Label index equals the kind code, so type 0 counts host checks, 1 port checks and 2 socket
    // checks.
    String messages[] = new String[] { "    Hosts checked: ", "    Ports checked: ", "  Sockets checked: "};

    for (int type = 0; type < messages.length; type++)
    {
      int checkCount = 0;
      int errorCount = 0;
      // A fresh aggregator for each kind keeps failure lists from mixing across the three summary
      // lines.
      FailureAggregator failures = new FailureAggregator();
      for (int i = 0; i < hostCheckerTasks.size(); i++)
      {
        CheckerTask task = (CheckerTask)hostCheckerTasks.get(i);
        if (task.getTaskType() == type)
        {
          checkCount++;
          if (!task.completedSuccessfully(poolAccess.getTask(taskPool, task.getTaskID())))
          {
            errorCount++;
            failures.addFailure(task.getHost().getName(), task.getPort());
          }
        }
      }

      // MessageFormat groups digits by locale, so 1234 checks prints as 1,234 in an English
      // locale.
      out.println(new MessageFormat(messages[type] + "{0}, failures: {1}").format(new Object[] { new Integer(checkCount), new Integer(errorCount) }));
      // toString returns null when nothing failed, which suppresses the detail line.
      if (failures.toString() != null)
        out.println("                   " + failures.toString());
    }
  }

  /**
   * The first pass prints only successes and its count is discarded. The second prints failures
   * and its count is returned.
   */
  public static int outputTaskResults(PrintStream out, ArrayList hostCheckerTasks, iPoolAccess poolAccess, TaskPool taskPool, boolean displayWarningsAndErrors)
  {
    processResults(out, hostCheckerTasks, poolAccess, taskPool, displayWarningsAndErrors, false);

    // Failures are output after the successful tasks.
    return processResults(out, hostCheckerTasks, poolAccess, taskPool, displayWarningsAndErrors, true);
  }

  private static int processResults(PrintStream out, ArrayList hostCheckerTasks, iPoolAccess poolAccess, TaskPool taskPool, boolean displayWarningsAndErrors, boolean processFailures)
  {
    int errorCount = 0;
    for (int i = 0; i < hostCheckerTasks.size(); i++)
    {
      CheckerTask hostTask = (CheckerTask)hostCheckerTasks.get(i);
      Task task = poolAccess.getTask(taskPool, hostTask.getTaskID());
      // Both passes count every failure, so the returned count does not depend on processFailures.
      if (!hostTask.completedSuccessfully(task))
      {
        errorCount++;
        if (processFailures)
        {
          out.println("-----------------");
          out.println("**** FAILURE ****: " + task.getDescription());
          outputTaskStatus(out, task);
          outputTaskStdOutStdErr(out, task);
          outputTaskThrowable(out, task);
        }
      }
      else
      {
        // Output successful tasks?
        if (!displayWarningsAndErrors && !processFailures)
        {
          // Successes print only in the first pass and only when displayWarningsAndErrors is
          // false.
          out.println("-----------------");
          out.println("          Success: " + task.getDescription());
          out.println("           Status: " + task.getStateDescription());
          outputTaskStdOutStdErr(out, task);
        }
      }
    }

    return errorCount;
  }

  private static void outputTaskThrowable(PrintStream out, Task task)
  {
    if (task.getThrowable() != null)
      out.println("        Exception: " + task.getThrowable().getMessage());
  }

  private static void outputTaskStdOutStdErr(PrintStream out, Task task)
  {
    out.println("  Standard output: " + task.getStdOut());
    // Stderr is printed only when it has a value; stdout is always printed, even when empty.
    if (oracle.rat.tfa.tnt.util.StringUtils.hasValue(task.getStdErr()))
      out.println("   Standard error: " + task.getStdErr());
  }

  private static void outputTaskStatus(PrintStream out, Task task)
  {
    // Only timed-out tasks report the timeout length next to their state.
    if (task.getState() == Task.TIMED_OUT)
      out.println("           Status: " + task.getStateDescription() + " after " + getTimeoutDuration(task) + " seconds");
    else
      out.println("           Status: " + task.getStateDescription());
  }

  /**
   * Any task that is not an OSTask is cast to CheckSocketTask, so only those two task kinds may
   * reach here.
   */
  private static int getTimeoutDuration(Task task)
  {
    if (task instanceof OSTask)
      return ((OSTask)task).getSecondsTillTimeout();
    else
      return ((CheckSocketTask)task).getTimeout();
  }

}
