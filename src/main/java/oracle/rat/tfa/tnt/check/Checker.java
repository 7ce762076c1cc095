/*
 * Command-line entry point that loads a checker rule set and runs its network checks. start parses
 * arguments, validates the required file options and registers the framework context and
 * properties files with ObjectRegister. It then builds a Check from the rules file using the
 * Digester rules file, compiles patterns and submits the checks. It polls the checker task pool
 * until every task has completed, printing progress on each heartbeat, and finally prints per-task
 * results and a summary with the elapsed time measured from setUp.
 */
package oracle.rat.tfa.tnt.check;

import framework.CheckerTaskSubmitter;
import framework.ObjectRegister;
import framework.PoolAccess;
import framework.TaskPool;
import framework.TaskSubmitter;
import framework.iPoolAccess;

import java.io.File;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;

import oracle.rat.tfa.tnt.Application;
import oracle.rat.tfa.tnt.util.StringUtils;

import org.apache.commons.digester.xmlrules.DigesterLoader;

public class Checker extends Application
{

	public static final String BANNER = "checker, checks services, ensures network access is configured, host is accessible, services available, etc.";
	public static final String SYNTAX = "java [-cp oracle.rat.tfa.tnt.jar] checker";
	public static final String ARGUMENT_INVALID_FILENAME = "Error: Filename \"{0}\" specified by command line option -{1} does not exist or is not readable.";
	private String digesterFilename;
	private String checkerRulesFilename;
	private String frameworkPropertiesFilename;
	private String applicationContextFilename;
	/**
	 * Both collaborators can be replaced through package-private setters, so submission and pool
	 * polling can be swapped out.
	 */
	private TaskSubmitter submitter = new CheckerTaskSubmitter();
	private iPoolAccess poolAccess = new PoolAccess();
	private CheckResult result;
	private boolean extraMode;
	private TaskPool pool;
	private long startTime;

	public Checker()
	{
		extraMode = false;
	}

	public void start(String arguments[], PrintStream drain, PrintStream errorDrain) throws Exception
	{
		// setUp returns false when parseCommandLineArguments does, and in that case nothing is
		// loaded or submitted.
		if (!setUp(arguments, drain, errorDrain))
			return;
		Check check = (Check) DigesterLoader.createDigester(new File(digesterFilename).toURI().toURL()).parse(new File(checkerRulesFilename));
		check.compilePatterns();
		result = check.checkServices(drain, submitter);
		outputSubmittedDetails(drain);
		outputProgress(drain, check);
		pool = TaskPool.getCheckerTaskPool();
		// The last argument is true unless -e was given; what it changes is decided inside
		// CheckerTask.outputTaskResults.
		CheckerTask.outputTaskResults(drain, result.getSubmittedTasks(), poolAccess, pool, !extraMode);
		outputSummary(drain, result.getSubmittedTasks(), poolAccess, pool);
	}

	iPoolAccess getPoolAccess()
	{
		return poolAccess;
	}

	void setPoolAccess(iPoolAccess poolAccess)
	{
		this.poolAccess = poolAccess;
	}

	/**
	 * Both counts are read again after every sleep, so a change in the total is picked up; for
	 * example 1 of 3 prints, sleeps, then reads 3 of 3, breaks and prints the closing line. With
	 * no tasks only a single 0 out of 0 line appears.
	 */
	private void outputProgress(PrintStream drain, Check check) throws InterruptedException
	{
		TaskPool pool = TaskPool.getCheckerTaskPool();
		int total = poolAccess.getTaskCount(pool);
		int completed = poolAccess.getCompletedCount(pool);
		do
		{
			if (completed >= total)
			{
				break;
			}

			printProgressMessage(drain, completed, total);
			Thread.sleep(check.getHeartbeat());
			total = poolAccess.getTaskCount(pool);
			completed = poolAccess.getCompletedCount(pool);
		}
		while (true);

		printProgressMessage(drain, completed, total);
	}

	private void printProgressMessage(PrintStream drain, int completed, int total)
	{
		drain.println(new MessageFormat("      Progress...: {0} out of {1} checks completed").format(new Object[] { new Integer(completed),
				new Integer(total) }));
	}

	private boolean setUp(String arguments[], PrintStream drain, PrintStream errorDrain) throws Exception
	{
		// The start time is taken before parsing, so the elapsed time in the summary includes
		// setup and rule loading.
		startTime = System.currentTimeMillis();
		if (!parseCommandLineArguments(arguments, drain, errorDrain, "java [-cp oracle.rat.tfa.tnt.jar] checker",
				"checker, checks services, ensures network access is configured, host is accessible, services available, etc."))
			return false;
		validateNonHelpOptions();
		setObjectRegisterProperties();
		drain.println("  Checker ruleset: " + checkerRulesFilename);
		return true;
	}

	private void outputSummary(PrintStream drain, ArrayList tasks, iPoolAccess poolAccess, TaskPool pool)
	{
		drain.println("");
		drain.println("          Summary:");
		CheckerTask.outputSummary(drain, tasks, poolAccess, pool);
		drain.println("     Elapsed time: " + StringUtils.getPrettyTime(System.currentTimeMillis() - startTime));
	}

	private void outputSubmittedDetails(PrintStream drain)
	{
		drain.println(new MessageFormat(" Checks submitted: {0}").format(new Object[] { new Integer(result.getSubmittedTasks().size()) }));
	}

	private void setObjectRegisterProperties()
	{
		// ObjectRegister keeps these filenames in static state, so a second Checker run in the
		// same JVM fails here instead of overwriting the first run's settings.
		if (ObjectRegister.getApplicationPropertiesFilename() == null)
		{
			ObjectRegister.setContextFilename(applicationContextFilename);
			ObjectRegister.setApplicationPropertiesFilename(frameworkPropertiesFilename);
		}
		else
		{
			throw new IllegalStateException("ObjectRegister.setApplicationPropertiesFilename method has already been called.");
		}

	}

	TaskSubmitter getCheckerTaskSubmitter()
	{
		return submitter;
	}

	void setCheckerTaskSubmitter(TaskSubmitter submitter)
	{
		this.submitter = submitter;
	}

	@Override
	protected void validateNonHelpOptions()
	{
		// Each of -d, -c, -f and -a must name an existing file, while -e is a flag whose presence
		// alone turns on extra mode.
		digesterFilename = getValidatedFilename("d");
		checkerRulesFilename = getValidatedFilename("c");
		frameworkPropertiesFilename = getValidatedFilename("f");
		applicationContextFilename = getValidatedFilename("a");
		extraMode = commandLineMap.containsKey("-e");
	}

	private String getValidatedFilename(String commandLineOption)
	{
		// If the option was not given, filename is null and new File(null) throws a
		// NullPointerException before the existence check; otherwise the error message names both
		// the file and the option letter.
		String filename = commandLineMap.get("-" + commandLineOption);
		if (!(new File(filename)).exists())
		{
			MessageFormat formatter = new MessageFormat(ARGUMENT_INVALID_FILENAME);
			throw new IllegalArgumentException(formatter.format(new Object[] { filename, commandLineOption }));
		}
		return filename;
	}
}
