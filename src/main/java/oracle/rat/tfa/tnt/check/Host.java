/*
 * Holds one host's check configuration and turns it into submitted check tasks. Settings live in a
 * property map that falls back to the parent Service when a key has no local value. Command and
 * regex strings have their ${hostname} and ${port} placeholders filled from the qualified name and
 * the port being checked. checkHost submits a host command check, one port command check per port
 * and socket checks, recording each as a CheckerTask in the caller's list. compilePatterns caches
 * the compiled regexes that CheckerTask reads when judging results, so it must run before results
 * are judged.
 */
package oracle.rat.tfa.tnt.check;

import framework.CheckSocketTask;
import framework.OSTask;
import framework.Task;
import framework.TaskSubmitter;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import oracle.rat.tfa.tnt.util.StringUtils;

public class Host
{
  /**
   * Empty means the parent's default ports are used through getPortArray.
   */
  private int ports[] = new int[0];
  /**
   * Zero means the parent's default timeout is used through getTimeout.
   */
  private int timeout = 0;
  private String domain;
  private String name;
  private String description;
  private Service parent;
  /**
   * Local settings keyed by property name; keys absent here are looked up in the parent.
   */
  private HashMap properties = new HashMap();
  private Pattern hostStdOutFailPattern;
  private Pattern hostStdOutSuccessPattern;
  /**
   * The port patterns hold whichever port was last substituted: port 0 after compilePatterns, then
   * the last port judged.
   */
  private Pattern portStdOutFailPattern;
  private Pattern portStdOutSuccessPattern;
  private Pattern hostStdErrFailPattern;
  private Pattern hostStdErrSuccessPattern;
  private Pattern portStdErrFailPattern;
  private Pattern portStdErrSuccessPattern;
  private ArrayList sockets = new ArrayList();

  public Host()
  {
  }


  public ArrayList getSockets()
  {
    return sockets;
  }

  public void addSocket(Socket socket)
  {
    socket.setParent(this);
    sockets.add(socket);
  }

  /**
   * Stored under the Portcheck key, which getHostcheck reads, so this setter and that getter pair
   * through that key.
   */
  public void setHostcheck(String value)
  {
    setProperty("Portcheck", value);
  }

  /**
   * Stored under the Hostcheck key, which getPortcheck reads back.
   */
  public void setPortcheck(String value)
  {
    setProperty("Hostcheck", value);
  }

  public Pattern getHostcheckstdoutfailpattern()
  {
    return hostStdOutFailPattern;
  }

  public Pattern getHostcheckstdoutsuccesspattern()
  {
    return hostStdOutSuccessPattern;
  }

  public Pattern getPortcheckstdoutfailpattern()
  {
    return portStdOutFailPattern;
  }

  public Pattern getPortcheckstdoutfailpattern(int port)
  {
    // Rebuilds on each call with the given port substituted and overwrites the cached field, so
    // the no-argument getter afterwards returns this port's pattern.
    portStdOutFailPattern = compilePattern(replacePort(getPortcheckstdoutfailregex(), port));
    return portStdOutFailPattern;
  }

  public Pattern getPortcheckstdoutsuccesspattern()
  {
    return portStdOutSuccessPattern;
  }

  public Pattern getPortcheckstdoutsuccesspattern(int port)
  {
    portStdOutSuccessPattern = compilePattern(replacePort(getPortcheckstdoutsuccessregex(), port));
    return portStdOutSuccessPattern;
  }

  public Pattern getHostcheckstderrfailpattern()
  {
    return hostStdErrFailPattern;
  }

  public Pattern getHostcheckstderrsuccesspattern()
  {
    return hostStdErrSuccessPattern;
  }

  public Pattern getPortcheckstderrfailpattern()
  {
    return portStdErrFailPattern;
  }

  public Pattern getPortcheckstderrsuccesspattern()
  {
    return portStdErrSuccessPattern;
  }

  public Pattern getPortcheckstderrfailpattern(int port)
  {
    portStdErrFailPattern = compilePattern(replacePort(getPortcheckstderrfailregex(), port));
    return portStdErrFailPattern;
  }

  public Pattern getPortcheckstderrsuccesspattern(int port)
  {
    portStdErrSuccessPattern = compilePattern(replacePort(getPortcheckstderrsuccessregex(), port));
    return portStdErrSuccessPattern;
  }


  /**
   * Host patterns only need ${hostname} filled. Port patterns are also given port 0, so a compiled
   * pattern exists as a presence marker until a real port is substituted. Throws
   * IllegalStateException on the first regex that fails to compile.
   */
  public void compilePatterns()
  {
    hostStdOutFailPattern = compilePattern(getHostcheckstdoutfailregex());
    hostStdOutSuccessPattern = compilePattern(getHostcheckstdoutsuccessregex());
    hostStdErrFailPattern = compilePattern(getHostcheckstderrfailregex());
    hostStdErrSuccessPattern = compilePattern(getHostcheckstderrsuccessregex());

    portStdOutFailPattern = compilePattern(replacePort(getPortcheckstdoutfailregex(), 0));
    portStdOutSuccessPattern = compilePattern(replacePort(getPortcheckstdoutsuccessregex(), 0));
    portStdErrFailPattern = compilePattern(replacePort(getPortcheckstderrfailregex(), 0));
    portStdErrSuccessPattern = compilePattern(replacePort(getPortcheckstderrsuccessregex(), 0));
  }

  /**
   * A null regex gives a null pattern, which CheckerTask reads as not configured. A syntax error
   * becomes an IllegalStateException naming the host and the regex.
   */
  private Pattern compilePattern(String regex)
  {
    Pattern pattern = null;

    // Only compile a pattern for a USED regex.
    if (regex != null)
    {
      try
      {
        pattern = Pattern.compile(regex);
      }
      catch (PatternSyntaxException pse)
      {
        MessageFormat format = new MessageFormat("Error, host {0} is not configured correctly.  The regular expression \"{1}\" would not compile due to {2}");
        throw new IllegalStateException(format.format(new Object[] { getName(), regex, pse }));
      }
    }

    return pattern;
  }

  public void setSocketcheckdisabled(String value)
  {
    setProperty("Socketcheckdisabled", value);
  }

  /**
   * The host-disabled flag lives under Portcheckdisabled and the port-disabled flag under
   * Hostcheckdisabled; every setter, getter and is-method below uses the same pairing.
   */
  public void setHostcheckdisabled(String value)
  {
    setProperty("Portcheckdisabled", value);
  }

  public void setPortcheckdisabled(String value)
  {
    setProperty("Hostcheckdisabled", value);
  }

  public String getSocketcheckdisabled()
  {
    return getProperty("Socketcheckdisabled");
  }

  public String getHostcheckdisabled()
  {
    return getProperty("Portcheckdisabled");
  }

  public String getPortcheckdisabled()
  {
    return getProperty("Hostcheckdisabled");
  }


  /**
   * Each flag is read through getProperty, so a parent Service can disable a check for all its
   * hosts.
   */
  public boolean isSocketCheckDisabled()
  {
    return StringUtils.isDisabled(getProperty("Socketcheckdisabled"));
  }

  public boolean isPortCheckDisabled()
  {
    return StringUtils.isDisabled(getProperty("Hostcheckdisabled"));
  }

  public boolean isHostCheckDisabled()
  {
    return StringUtils.isDisabled(getProperty("Portcheckdisabled"));
  }

  public void setHostcheckstderrfailregex(String value)
  {
    setProperty("Hostcheckstderrfailregex", value);
  }

  public void setHostcheckstderrsuccessregex(String value)
  {
    setProperty("Hostcheckstderrsuccessregex", value);
  }

  public void setPortcheckstderrfailregex(String value)
  {
    setProperty("Portcheckstderrfailregex", value);
  }

  public void setPortcheckstderrsuccessregex(String value)
  {
    setProperty("Portcheckstderrsuccessregex", value);
  }

  /**
   * Regex getters fill ${hostname} but leave ${port} for the port-specific pattern getters.
   */
  public String getHostcheckstderrfailregex()
  {
    return replaceHostname(getProperty("Hostcheckstderrfailregex"));
  }

  public String getHostcheckstderrsuccessregex()
  {
    return replaceHostname(getProperty("Hostcheckstderrsuccessregex"));
  }

  public String getPortcheckstderrfailregex()
  {
    return replaceHostname(getProperty("Portcheckstderrfailregex"));
  }

  public String getPortcheckstderrsuccessregex()
  {
    return replaceHostname(getProperty("Portcheckstderrsuccessregex"));
  }

  public void setHostcheckstdoutfailregex(String value)
  {
    setProperty("Hostcheckstdoutfailregex", value);
  }

  public void setHostcheckstdoutsuccessregex(String value)
  {
    setProperty("Hostcheckstdoutsuccessregex", value);
  }

  public void setPortcheckstdoutfailregex(String value)
  {
    setProperty("Portcheckstdoutfailregex", value);
  }

  public void setPortcheckstdoutsuccessregex(String value)
  {
    setProperty("Portcheckstdoutsuccessregex", value);
  }

  public String getHostcheckstdoutfailregex()
  {
    return replaceHostname(getProperty("Hostcheckstdoutfailregex"));
  }

  public String getHostcheckstdoutsuccessregex()
  {
    return replaceHostname(getProperty("Hostcheckstdoutsuccessregex"));
  }

  public String getPortcheckstdoutfailregex()
  {
    return replaceHostname(getProperty("Portcheckstdoutfailregex"));
  }

  public String getPortcheckstdoutsuccessregex()
  {
    return replaceHostname(getProperty("Portcheckstdoutsuccessregex"));
  }

  /**
   * Returns the local value when StringUtils.hasValue accepts it, otherwise asks the parent, and
   * returns null when there is no parent.
   */
  public String getProperty(String propertyName)
  {
    String propertyValue = (String)properties.get(propertyName);

    if (StringUtils.hasValue(propertyValue))
      return propertyValue;

    if (parent != null)
      return parent.getProperty(propertyName);

    return null;
  }

  /**
   * A value without content removes the key, so the parent's value shows through instead of an
   * empty local override.
   */
  private void setProperty(String propertyName, String value)
  {
    if (StringUtils.hasValue(value))
      properties.put(propertyName, value);
    else
      properties.remove(propertyName);
  }

  public void setPort(String ports)
  {
    // The port text is parsed into individual ports by StringUtils.getIntRanges.
    this.ports = StringUtils.getIntRanges(ports);
  }

  public void setTimeout(int timeout)
  {
    this.timeout = timeout;
  }

  public void setDomain(String domain)
  {
    // Trimmed so stray spaces do not end up in the qualified name.
    this.domain = org.apache.commons.lang3.StringUtils.trim(domain);
  }

  public void setName(String name)
  {
    this.name = org.apache.commons.lang3.StringUtils.trim(name);
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public void setParent(Service parent)
  {
    this.parent = parent;
  }

  // Falls back to the parent's default ports if no host specific ports are set.
  public int[] getPortArray()
  {
    if (ports.length == 0 && parent != null)
      return parent.getDefaultPortArray();
    else
      return ports;
  }

  public int getTimeout()
  {
    if (timeout == 0 && parent != null)
      return parent.getDefaulttimeout();
    else
      return timeout;
  }

  /**
   * Null takes the parent's default domain; with no parent it becomes an empty string.
   */
  public String getDomain()
  {
    if (domain == null && parent != null)
      return parent.getDefaultdomain();
    else
      return domain == null ? "" : domain;
  }

  public String getDescription()
  {
    return description;
  }

  public String getName()
  {
    return name == null ? "" : name;
  }

  public Service getParent()
  {
    return parent;
  }

  /**
   * Throws when there is no qualified name, or when no command is configured and the host check is
   * enabled. With the check disabled and no command, returns null.
   */
  public String getHostcheck()
  {
    if (!StringUtils.hasValue(getQualifiedName()))
      throw new IllegalStateException("Unable to generate host check command, host qualified name has no value!");

    String rc = getProperty("Portcheck");
    if (!StringUtils.hasValue(rc) && !isHostCheckDisabled())
      throw new IllegalStateException("Unable to generate host check command, no applicable value for \"hostcheck\" configured!");

    return replaceHostname(rc);
  }

  /**
   * Fills ${port} after getPortcheck has filled ${hostname}, for example turning a trailing
   * "${port}" into 1521 for port 1521.
   */
  public String getPortcheck(int port)
  {
    return replacePort(getPortcheck(), port);
  }

  public String getPortcheck()
  {
    if (!StringUtils.hasValue(getQualifiedName()))
      throw new IllegalStateException("Unable to generate host port check command, host qualified name has no value!");

    String rc = getProperty("Hostcheck");
    if (!StringUtils.hasValue(rc) && !isPortCheckDisabled())
      throw new IllegalStateException("Unable to generate host port check command, no applicable value for \"portcheck\" configured!");

    return replaceHostname(rc);
  }

  private String replaceHostname(String s)
  {
    if (s == null)
      return null;

    // Matches ${hostname} in any letter case and replaces every occurrence with the qualified
    // name, such as db1.lab for name db1 and domain lab.
    Matcher hostnameRegexMatcher = Pattern.compile("\\$\\{hostname\\}", Pattern.CASE_INSENSITIVE).matcher(s);
    return hostnameRegexMatcher.replaceAll(getQualifiedName());
  }

  private String replacePort(String s, int port)
  {
    if (s == null)
      return null;

    Matcher portNumberRegexMatcher = Pattern.compile("\\$\\{port\\}", Pattern.CASE_INSENSITIVE).matcher(s);
    return portNumberRegexMatcher.replaceAll(Integer.toString(port));
  }

  public String getQualifiedName()
  {
    // The domain is appended only when getDomain, possibly inherited from the parent, has a value.
    if (name == null)
      return "";
    else if (StringUtils.hasValue(getDomain()))
      return name + "." + getDomain();
    else
      return name;
  }

  /**
   * Produces text like "Parent desc, db1.lab (Primary)", leaving out the parent part and the
   * trimmed description when either is absent.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    if (parent != null && parent.getDescription() != null)
      sb.append(parent.getDescription() + ", ");

    sb.append(getQualifiedName());
    if (StringUtils.hasValue(description))
      sb.append(" (" + description.trim() + ")");

    return sb.toString();
  }

  private void checkPorts(PrintStream out, String defaultCheckMessageSuffix, ArrayList taskList, TaskSubmitter taskSubmitter) throws InterruptedException
  {
    // Each port gets its own OS command task with the timeout from getTimeout, recorded as
    // PORT_TASK.
    if (!isPortCheckDisabled())
    {
      int[] portArray = getPortArray();
      for (int i = 0; i < portArray.length; i++)
      {
        String message = "Checking tcp/ip port is open, " + toString() + ", port " + portArray[i] + defaultCheckMessageSuffix;
        printSubmittingCheckMessage(out, message);
        createAndSubmitTask(message, getPortcheck(portArray[i]), taskList, taskSubmitter, CheckerTask.PORT_TASK, portArray[i]);
      }
    }
  }

  private void checkSockets(PrintStream out, ArrayList taskList, TaskSubmitter taskSubmitter) throws InterruptedException
  {
    if (!isSocketCheckDisabled())
    {
      // Without Socket children, the host's own ports and timeout are socket-checked, but only
      // when port command checks are disabled, so one kind replaces the other.
      if (sockets.size() == 0)
      {
        // Use the host level configuration.
        if (isPortCheckDisabled())
        {
          int [] portArray = getPortArray();
          for (int portIndex = 0; portIndex < portArray.length; portIndex++)
            submitSocketTask(out, taskList, taskSubmitter, getTimeout(), portArray, portIndex);
        }
      }
      else
      {
        // Each Socket child uses its own ports and timeout.
        for (int socketIndex = 0; socketIndex < sockets.size(); socketIndex++)
        {
          Socket socket = (Socket)sockets.get(socketIndex);
          int [] portArray = socket.getPortArray();
          for (int portIndex = 0; portIndex < portArray.length; portIndex++)
            submitSocketTask(out, taskList, taskSubmitter, socket.getTimeout(), portArray, portIndex);
        }
      }
    }
  }

  private void submitSocketTask(PrintStream out, ArrayList taskList, TaskSubmitter taskSubmitter, int timeout, int[] portArray, int portIndex) throws InterruptedException
  {
    String message = "Checking socket port is open, " + toString() + ", port " + portArray[portIndex] + " (timeout " + timeout + ")";
    printSubmittingCheckMessage(out, message);
    // The timeout is given in seconds and multiplied by 1000 for the task, so 5 becomes 5000.
    CheckSocketTask task = new CheckSocketTask(getQualifiedName(), portArray[portIndex], timeout * 1000);
    submitTask(message, taskList, taskSubmitter, CheckerTask.SOCKET_TASK, portArray[portIndex], task);
  }


  /**
   * Submits in a fixed order: the host check with port -1, then port checks, then socket checks,
   * each appended to taskList. Always returns 1. Throws IllegalStateException through getHostcheck
   * or getPortcheck when an enabled check has no command.
   */
  public int checkHost(PrintStream out, ArrayList taskList, TaskSubmitter taskSubmitter) throws InterruptedException
  {
    String defaultCheckMessageSuffix = " (timeout " + getTimeout() + ")";

    if (!isHostCheckDisabled())
    {
      String message = "Checking host is accessible,  " + toString() + defaultCheckMessageSuffix;
      printSubmittingCheckMessage(out, message);
      createAndSubmitTask(message, getHostcheck(), taskList, taskSubmitter, CheckerTask.HOST_TASK, -1);
    }

    checkPorts(out, defaultCheckMessageSuffix, taskList, taskSubmitter);
    checkSockets(out, taskList, taskSubmitter);

    return 1;
  }

  private void createAndSubmitTask(String description, String cmdLine, ArrayList taskList, TaskSubmitter taskSubmitter, int taskType, int port) throws InterruptedException
  {
    Task task = new OSTask(getTimeout(), cmdLine);
    submitTask(description, taskList, taskSubmitter, taskType, port, task);
  }

  private void submitTask(String description, ArrayList taskList, TaskSubmitter taskSubmitter, int taskType, int port, Task task) throws InterruptedException
  {
    task.setDescription(description);
    // The submitter's numeric ID is stored as a string, which CheckerTask later passes as the key
    // to iPoolAccess.getTask.
    long taskID = taskSubmitter.submit(task);
    taskList.add(new CheckerTask(Long.toString(taskID), this, taskType, port));
  }

  private void printSubmittingCheckMessage(PrintStream out, String message)
  {
    out.println("       Submitting: " + message);
  }
}
