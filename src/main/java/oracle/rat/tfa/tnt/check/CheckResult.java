/*
 * Carries what Check.checkServices produced: the total number of hosts covered and the list of
 * tasks submitted for them, which Checker later reports on.
 */
package oracle.rat.tfa.tnt.check;

import java.util.ArrayList;

public class CheckResult
{

	private int hostCount;
	private ArrayList submittedTasks;

	public CheckResult(int hostCount, ArrayList submittedTasks)
	{
		this.hostCount = hostCount;
		this.submittedTasks = submittedTasks;
	}

	public int getHostCount()
	{
		return hostCount;
	}

	public ArrayList getSubmittedTasks()
	{
		return submittedTasks;
	}
}
