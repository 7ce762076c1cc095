/*
 * Holds one parsed checker rule set: instance name, default domain, timeout, heartbeat, the list
 * of services, and a string map of optional settings such as stdout and stderr success and fail
 * regexes and disable flags. Checker builds it by parsing an XML rules file with Digester, then
 * calls compilePatterns and checkServices. Each service is linked back to this object through
 * setParent when added. checkServices walks the services in order, lets each submit its host
 * checks, and returns the summed host count together with the shared list of submitted tasks.
 */
package oracle.rat.tfa.tnt.check;

import framework.TaskSubmitter;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.rat.tfa.tnt.util.StringUtils;

public class Check
{

	/**
	 * Keys into the properties map; the matching getters and setters below read and write these
	 * entries.
	 */
	public static final String KEY_HOSTCHECKSTDOUTFAILREGEX = "Hostcheckstdoutfailregex";
	public static final String KEY_HOSTCHECKSTDOUTSUCCESSREGEX = "Hostcheckstdoutsuccessregex";
	public static final String KEY_PORTCHECKSTDOUTFAILREGEX = "Portcheckstdoutfailregex";
	public static final String KEY_PORTCHECKSTDOUTSUCCESSREGEX = "Portcheckstdoutsuccessregex";
	public static final String KEY_HOSTCHECKSTDERRFAILREGEX = "Hostcheckstderrfailregex";
	public static final String KEY_HOSTCHECKSTDERRSUCCESSREGEX = "Hostcheckstderrsuccessregex";
	public static final String KEY_PORTCHECKSTDERRFAILREGEX = "Portcheckstderrfailregex";
	public static final String KEY_PORTCHECKSTDERRSUCCESSREGEX = "Portcheckstderrsuccessregex";
	public static final String KEY_PORTCHECKDISABLED = "Hostcheckdisabled";
	public static final String KEY_HOSTCHECKDISABLED = "Portcheckdisabled";
	public static final String KEY_SOCKETCHECKDISABLED = "Socketcheckdisabled";
	public static final String KEY_PORTCHECK = "Hostcheck";
	public static final String KEY_HOSTCHECK = "Portcheck";
	private String revision;
	private String instance;
	private String domain;
	private int defaultTimeout;
	private int heartbeat;
	private ArrayList services;
	private HashMap properties;

	/**
	 * heartbeat starts at -1 so that getHeartbeat can tell it was never set and fall back to its
	 * default.
	 */
	public Check()
	{
		defaultTimeout = 0;
		heartbeat = -1;
		services = new ArrayList();
		properties = new HashMap();
	}

	public boolean isSocketCheckDisabled()
	{
		// An absent key yields null here, and StringUtils.isDisabled decides how null and other
		// strings are read.
		return StringUtils.isDisabled(getProperty(KEY_SOCKETCHECKDISABLED));
	}

	public boolean isPortCheckDisabled()
	{
		return StringUtils.isDisabled(getProperty(KEY_PORTCHECKDISABLED));
	}

	public boolean isHostCheckDisabled()
	{
		return StringUtils.isDisabled(getProperty(KEY_HOSTCHECKDISABLED));
	}

	public void setRevision(String revision)
	{
		this.revision = revision;
	}

	public void setSocketcheckdisabled(String value)
	{
		setProperty(KEY_SOCKETCHECKDISABLED, value);
	}

	public void setHostcheckdisabled(String value)
	{
		setProperty(KEY_HOSTCHECKDISABLED, value);
	}

	public void setPortcheckdisabled(String value)
	{
		setProperty(KEY_PORTCHECKDISABLED, value);
	}

	public void setHostcheckstdoutfailregex(String value)
	{
		setProperty(KEY_HOSTCHECKSTDOUTFAILREGEX, value);
	}

	public void setHostcheckstdoutsuccessregex(String value)
	{
		setProperty(KEY_HOSTCHECKSTDOUTSUCCESSREGEX, value);
	}

	public void setPortcheckstdoutfailregex(String value)
	{
		setProperty(KEY_PORTCHECKSTDOUTFAILREGEX, value);
	}

	public void setPortcheckstdoutsuccessregex(String value)
	{
		setProperty(KEY_PORTCHECKSTDOUTSUCCESSREGEX, value);
	}

	public void setHostcheckstderrfailregex(String value)
	{
		setProperty(KEY_HOSTCHECKSTDERRFAILREGEX, value);
	}

	public void setHostcheckstderrsuccessregex(String value)
	{
		setProperty(KEY_HOSTCHECKSTDERRSUCCESSREGEX, value);
	}

	public void setPortcheckstderrfailregex(String value)
	{
		setProperty(KEY_PORTCHECKSTDERRFAILREGEX, value);
	}

	public void setPortcheckstderrsuccessregex(String value)
	{
		setProperty(KEY_PORTCHECKSTDERRSUCCESSREGEX, value);
	}

	public String getHostcheckstdoutfailregex()
	{
		return getProperty(KEY_HOSTCHECKSTDOUTFAILREGEX);
	}

	public String getHostcheckstdoutsuccessregex()
	{
		return getProperty(KEY_HOSTCHECKSTDOUTSUCCESSREGEX);
	}

	public String getPortcheckstdoutfailregex()
	{
		return getProperty(KEY_PORTCHECKSTDOUTFAILREGEX);
	}

	public String getPortcheckstdoutsuccessregex()
	{
		return getProperty(KEY_PORTCHECKSTDOUTSUCCESSREGEX);
	}

	public String getHostcheckstderrfailregex()
	{
		return getProperty(KEY_HOSTCHECKSTDERRFAILREGEX);
	}

	public String getHostcheckstderrsuccessregex()
	{
		return getProperty(KEY_HOSTCHECKSTDERRSUCCESSREGEX);
	}

	public String getPortcheckstderrfailregex()
	{
		return getProperty(KEY_PORTCHECKSTDERRFAILREGEX);
	}

	public String getPortcheckstderrsuccessregex()
	{
		return getProperty(KEY_PORTCHECKSTDERRSUCCESSREGEX);
	}

	public String getSocketcheckdisabled()
	{
		return getProperty(KEY_SOCKETCHECKDISABLED);
	}

	public String getHostcheckdisabled()
	{
		return getProperty(KEY_HOSTCHECKDISABLED);
	}

	public String getPortcheckdisabled()
	{
		return getProperty(KEY_PORTCHECKDISABLED);
	}

	/**
	 * Values rejected by StringUtils.hasValue remove the key instead of being stored, so a getter
	 * returns null both for a setting never given and for one given blank.
	 */
	private void setProperty(String key, String value)
	{
		if (StringUtils.hasValue(value))
		{
			properties.put(key, value);
		}
		else
		{
			properties.remove(key);
		}
	}

	/**
	 * Returns null for any key not present in the map.
	 */
	public String getProperty(String key)
	{
		return (String) properties.get(key);
	}

	public void setInstance(String value)
	{
		instance = value;
	}

	public void setDefaultdomain(String domain)
	{
		// Leading and trailing whitespace is trimmed; commons-lang trim returns null for null,
		// which getDefaultdomain then turns into an empty string.
		this.domain = org.apache.commons.lang3.StringUtils.trim(domain);
	}

	public void setHostcheck(String value)
	{
		setProperty(KEY_HOSTCHECK, value);
	}

	public void setPortcheck(String value)
	{
		setProperty(KEY_PORTCHECK, value);
	}

	public void setDefaulttimeout(int timeout)
	{
		defaultTimeout = timeout;
	}

	public void setHeartbeat(int value)
	{
		heartbeat = value;
	}

	public int getHeartbeat()
	{
		// Any negative value, including the -1 default, gives 1000, while 0 is returned as is;
		// Checker sleeps this many milliseconds between progress lines.
		return heartbeat >= 0 ? heartbeat : 1000;
	}

	public String getRevision()
	{
		return revision;
	}

	public String getInstance()
	{
		// Null becomes an empty string so the instance can be printed directly.
		return instance != null ? instance : "";
	}

	public String getDefaultdomain()
	{
		return domain != null ? domain : "";
	}

	public String getHostcheck()
	{
		return getProperty(KEY_HOSTCHECK);
	}

	public String getPortcheck()
	{
		return getProperty(KEY_PORTCHECK);
	}

	public int getDefaulttimeout()
	{
		return defaultTimeout;
	}

	public ArrayList getServices()
	{
		// Returns the live list rather than a copy, so changes made through it are seen by
		// checkServices and compilePatterns.
		return services;
	}

	public void addService(Service checkService)
	{
		// The back-reference is set before the service is stored, so every service in the list has
		// this check as its parent.
		checkService.setParent(this);
		services.add(checkService);
	}

	/**
	 * Services are processed in list order; each appends its submitted tasks to submittedTasks and
	 * returns the number of hosts it covered, and these counts are summed into the result.
	 */
	public CheckResult checkServices(PrintStream drain, TaskSubmitter taskSubmitter) throws InterruptedException
	{
		int index = 0;
		int hostCount = 0;
		ArrayList submittedTasks = new ArrayList();
		drain.println("Checking instance: " + getInstance());
		ArrayList services = getServices();

		for (index = 0; index < services.size(); index++)
		{
			Service service = (Service) services.get(index);
			drain.println(" Checking service: " + service.getDescription());
			hostCount += service.checkHosts(drain, service, submittedTasks, taskSubmitter);
		}

		return new CheckResult(hostCount, submittedTasks);
	}

	/**
	 * Checker calls this once after parsing and before checkServices; it delegates to each service
	 * in list order.
	 */
	public void compilePatterns()
	{
		for (int index = 0; index < services.size(); index++)
		{
			Service service = (Service) services.get(index);
			service.compilePatterns();
		}
	}
}
