/*
 * Serializable holder for the outcome of one log search: a completion flag, info and heading
 * message arrays, matched records and the match count, all set at construction. The arrays are
 * stored as given, and only taskState can change afterwards.
 */
package oracle.rat.tfa.tnt;

import java.io.Serializable;

import oracle.rat.tfa.tnt.records.BasicRecord;

// Class to hold the results from  log file searches
public class SearchResult 
       implements Serializable {
	   
    private boolean searchCompleted;
    private Renderable[] infoMessages;
    private Renderable[] headingMessages;
    private BasicRecord[] logMatches;   
    /**
     * Passed in separately from logMatches, so nothing ties it to that array's length.
     */
    private int logMatchCount;
    /**
     * Stays "unknown" until setTaskState is called.
     */
    private String taskState = "unknown";
    
    public SearchResult(boolean         searchCompleted, 
		        Renderable[]    infoMessages, 
			Renderable[]    headingMessages,
            BasicRecord[]   logMatches,
            int             logMatchCount) {
                
	this.searchCompleted  = searchCompleted;
	this.infoMessages     = infoMessages;
	this.headingMessages  = headingMessages;
	this.logMatches       = logMatches;
        this.logMatchCount    = logMatchCount;
    }
    
    /**
     * The value is stored as given, with no check, so null is accepted.
     */
    public void setTaskState(String taskState) {
        this.taskState = taskState;
    }
	
	public boolean isSearchCompleted() {
	    return searchCompleted;
	}
	   
	public Renderable[] getInfoMessages() {
	    return infoMessages;
	}

	public Renderable[] getHeadingMessages() {
	    return headingMessages;
	}

	public BasicRecord[] getLogMatches() {
	    return logMatches;
	}
	public int getLogMatchCount() {
	    return logMatchCount;
	}
        
    public String getTaskState() {
        return taskState;
    }

}
