/*
 * Task that runs one Toaster search or analysis through a replaceable ToasterAction, which
 * defaults to DefaultToasterAction. runTask creates the toaster, then keeps the SearchResult in
 * search mode or runs the analysis otherwise and ignores its result, and sets the inherited stdout
 * and stderr fields to report the outcome.
 */
package oracle.rat.tfa.tnt;

import framework.Task;

public class ToasterTask extends Task {
	private String rulesetName;
	private String configFilename;
	private String groupName;
	/**
	 * Passed as the search pattern in search mode and as the property name in analysis mode.
	 */
	private String modeArgument;
	/**
	 * Passed to runSearch as its searchZone.
	 */
	private String filter;
	/**
	 * Only SEARCH_MODE gives a search; any other value runs analysis.
	 */
	private int mode;
	private int searchMinutesAgo;
	private int maxMessages;
	private Toaster toaster;
	private SearchResult searchResult;
	private ToasterAction action;

	public ToasterTask(int mode, String configFilename, String rulesetName,
			String groupName, String modeArgument, String filter,
			int searchMinutesAgo, int maxMessages) {
		this.action = new DefaultToasterAction();
		this.mode = mode;
		this.rulesetName = rulesetName;
		this.configFilename = configFilename;
		this.groupName = groupName;
		this.modeArgument = modeArgument;
		this.filter = filter;
		this.searchMinutesAgo = searchMinutesAgo;
		this.maxMessages = maxMessages;
	}

	ToasterAction getToasterAction() {
		return this.action;
	}

	/**
	 * Takes effect only if called before runTask, which reads the action.
	 */
	void setToasterAction(ToasterAction action) {
		this.action = action;
	}

	public int getSearchMinutesAgo() {
		return this.searchMinutesAgo;
	}

	public int getMode() {
		return this.mode;
	}

	public String getFilter() {
		return this.filter;
	}

	public int getMaxMessages() {
		return this.maxMessages;
	}

	public String getModeArgument() {
		return this.modeArgument;
	}

	public String getRulesetName() {
		return this.rulesetName;
	}

	public String getConfigFilename() {
		return this.configFilename;
	}

	public String getGroupName() {
		return this.groupName;
	}

	public Toaster getToaster() {
		return this.toaster;
	}

	public SearchResult getSearchResult() {
		return this.searchResult;
	}

	public boolean runTask() throws Exception {
		// This call is outside the try, so its exceptions leave runTask instead of being reported
		// as "failed".
		this.toaster = action.createToasterInstance(this.configFilename,
				this.rulesetName, this.groupName, this.searchMinutesAgo, this);

		try {
			if (this.mode == ToasterAction.SEARCH_MODE) {
				this.searchResult = action.runSearch(this.toaster,
						this.modeArgument, this.filter, this.maxMessages);
			} else {
				action.runAnalysis(this.toaster, this.modeArgument);
			}
			generateStdoutMessage("completed successfully");
			return true;
		} catch (Exception e) {
			generateStdoutMessage("failed");
			this.stderr = "Error: " + e.toString();
		}
		return false;
	}

	private void generateStdoutMessage(String successOrFailure) {
		if (this.mode == ToasterAction.SEARCH_MODE)
			this.stdout = ("Toaster search of group " + this.groupName + " "
					+ successOrFailure);
		else
			this.stdout = ("Toaster analysis of group " + this.groupName + " "
					+ successOrFailure);
	}
}
// eof ToasterTask
