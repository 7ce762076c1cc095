/*
 * Command-line tool that streams one ODL XML log file through a SAX parser and prints the messages
 * that pass its filters. start reads the filter options into fields, checks that the last argument
 * names an existing file, then parses it, and each parsed message goes from the ODL handler to a
 * processor built from those fields. The parser reads an XML declaration and a document opening
 * before the file's contents and a document close after them.
 */
package oracle.rat.tfa.tnt;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.MessageFormat;

import javax.xml.parsers.SAXParserFactory;

import oracle.rat.tfa.tnt.parsers.ODLHandler;
import oracle.rat.tfa.tnt.processors.MessageProcessor;
import oracle.rat.tfa.tnt.processors.ScraperMessageProcessor;
import oracle.rat.tfa.tnt.util.FileUtils;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Application that scrapes data from an Oracle
 * Diagnostic Logging (ODL) XML log file.
 */
public class Scraper extends Application {
		
    public static final String BANNER = "scraper, extract messages from Oracle Diagnostic Logging (ODL) XML log file.";
    public static final String SYNTAX = "java [-cp oracle.rat.tfa.tnt.jar] scraper file";
    
    private String dateMatch;
    private String typeMatch;
    private String mesgMatch;
    private String threadMatch;
        
    /**
     * @param args Command line arguments
     */
    public void start(String[] args,
		      PrintStream stdout, 
		      PrintStream stderr) throws Exception { 
      if (parseCommandLineArguments(args, stdout, stderr, SYNTAX, BANNER)) {
	  // Must run before getODLHandler, which reads the fields filled here.
	  validateNonHelpOptions();
	  // The log file path is always taken from the last argument.
	  File file = new File(args[args.length - 1]);
	  if (!file.exists()) {
	      MessageFormat mf = new MessageFormat(FileSet.ERROR_NOT_EXIST);
	      throw new IllegalArgumentException(mf.format(new Object[]{file}));
	  }
	  SAXParserFactory spf = SAXParserFactory.newInstance();
	  spf.setNamespaceAware(true);
	  // The try-with-resources block closes the file stream even if parsing throws.
	  try (InputStream ins = new FileInputStream(file)) {
	      spf.newSAXParser().parse(FileUtils.getCompositeInputStream(ODLHandler.XML_DECLARATION + ODLHandler.XML_DOCOPEN,
									 ins, ODLHandler.XML_DOCCLOSE), getODLHandler(stdout));
	  }
      }
    }
        
    /**
     * Validates the commandLineMap option using
     * non-application specific criteria 
     * defined by subclasses.
     */
    protected void validateNonHelpOptions() {	
        dateMatch   = commandLineMap.get("-d");
	typeMatch   = commandLineMap.get("-t");
	mesgMatch   = commandLineMap.get("-m");
	threadMatch = commandLineMap.get("-e");
    }

    private String getOptionValue(String key) {
	if (commandLineMap.containsKey(key)) {
           return commandLineMap.get(key);
        }
	return null;

    }

    private DefaultHandler getODLHandler(PrintStream stdout) {
	ODLHandler handler = new ODLHandler();
	handler.setMessageProcessor(getMessageProcessor(stdout));
	return handler;
    }

    /**
     * Only options given on the command line set anything on the processor, and absent ones leave
     * its defaults. For example, with only -t and -o, just the type match and OVF output are set.
     */
    private MessageProcessor getMessageProcessor(PrintStream stdout) {
        ScraperMessageProcessor processor = new ScraperMessageProcessor(stdout);
	if (dateMatch!=null) {
	    processor.setDateMatch(dateMatch);
	}
	if (typeMatch!=null) {
	    processor.setTypeMatch(typeMatch);
	}
	if (threadMatch!=null) {
	    processor.setThreadMatch(threadMatch);
	}
	if (mesgMatch!=null) {
	    // -i supplies no value of its own; its presence alone chooses the second argument.
	    if (commandLineMap.containsKey("-i")) {
		processor.setMessageMatch(mesgMatch,true);
	    }
	    else {
		processor.setMessageMatch(mesgMatch,false);
	    }
	}
	if (commandLineMap.containsKey("-o")) {
	    processor.setOVFOutput(true);
	}
	return processor;
    }
}
