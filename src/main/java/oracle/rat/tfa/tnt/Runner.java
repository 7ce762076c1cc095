package oracle.rat.tfa.tnt;

import java.io.File;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Properties;

import oracle.rat.tfa.tnt.util.MiscUtils;

/**
 * Utility to chain a Reader and Recorder. The default is
 * to query statistics, however any worker can be specified.
 * The worker must implement the Worker interface:
 *
 *   init(
 *         PrintStream stdout, 
 *         PrintStream stderr, 
 *         String[]    args, 
 *         Properties  configProperties,
 *         ArrayList   messages, 
 *         boolean     verboseMode) throws Exception;
 *   work() throws Exception;
 *   finish() throws Exception; 
 */
public class Runner extends Application {
		
           public static final String BANNER = "runner, run a query or worker defined in a configuration file";
           public static final String SYNTAX = "java [-cp oracle.rat.tfa.tnt.jar] runner";
      
    public static final String ERROR_WORKER_INVALID = 
     "Error, worker {0} is invalid, exception: {1}";
    
    public static final String ERROR_CONFIG_REQUIRED =
	"Error! You must specify the configuration file using the -c option."; 
  
    private String desc;
    private Properties configProperties = new Properties();
    private Worker worker = new QueryWorker(); // default
    private ArrayList messages = new ArrayList(); // can be empty
    private boolean verbose = false;
        
    /**
     * @param args Command line arguments
     */
    public void start(String[] args,
                      PrintStream stdout, 
                      PrintStream stderr) throws Exception { 
      // Nothing runs unless argument parsing returns true.
      if (parseCommandLineArguments(args, stdout, stderr, SYNTAX, BANNER)) {
	try {
	    // Loads the configuration and may replace the default worker, so it must come before
	    // worker.init().
	    init(commandLineMap.get("-c"));
	    
	    if (desc != null) {
		stdout.println("Running "+desc);
            }
            
            // Pass control to the Worker
            worker.init(stdout, stderr, args, configProperties, messages, verbose);
            
            // Messages from init() are shown and cleared here so the finally block prints only the
            // work and finish messages, without repeats.
            MiscUtils.renderMessages(stdout, messages); // display any messages from init() then clear
            messages.clear(); 
            worker.work();
            worker.finish();
	}
	finally { 
	    // Runs even when work() or finish() throws; the exception still propagates after the
	    // messages are printed.
	    MiscUtils.renderMessages(stdout, messages); // display finish() messages
	}
      }
    }

    void init(String fn) throws Exception {
	// The configuration must be loaded first, because both the description and the worker class
	// name come from it.
	MiscUtils.loadConfigurationProperties(new File(fn), 
					      null, 
					      configProperties,
					      null);
	                    
	desc = (String) configProperties.get("runner.desc");
        
        loadWorker();
               
        // Verbose is set on every call so a later init() without -v clears an earlier setting.
        if (commandLineMap.containsKey("-v")) {
	   verbose = true; // verbose	      
	}
	else { 
	   verbose = false;
	}
    }
    
    private void loadWorker() {
        String className =  (String) configProperties.get("worker");
        
        if (className != null) { // user defined worker implementation
            try {
                // The class needs an accessible no-argument constructor. Any failure, including a
                // class that is not a Worker, is rethrown as IllegalArgumentException naming the
                // class.
                worker = (Worker) Class.forName(className).newInstance();
            }
            catch (Exception ex) {
               MessageFormat form  = new MessageFormat(ERROR_WORKER_INVALID);			
               throw new IllegalArgumentException(form.format(new Object[]{className,ex.toString()}));
            }
        }
        // Records which worker runs, default or configured; start() prints it after worker.init().
        messages.add(new LabelledText("worker",worker.getClass().getName()));      
    }
    
    /**
     * Validates the commandLineMap option using
     * non-application specific criteria 
     * defined by subclasses.
     */
    protected void validateNonHelpOptions() {		
	// -c is mandatory because init() builds a File from its value.
	if (!commandLineMap.containsKey("-c")) {
	    throw new IllegalArgumentException(ERROR_CONFIG_REQUIRED);
	}
    }
    
    Worker getWorker() {   
       return worker;
    }
    
    boolean getVerboseMode() {
       return verbose;
    }

}
