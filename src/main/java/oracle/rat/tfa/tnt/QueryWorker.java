/*
 * Drives one read pass: init links the recorder into the reader and hands the reader the
 * configuration, work runs the read, and finish passes the shared message list to the reader.
 * Calls must run init, work, finish in that order, since finish uses the list that init saved.
 */
package oracle.rat.tfa.tnt;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Properties;

import oracle.rat.tfa.tnt.readers.DefaultStatsReader;
import oracle.rat.tfa.tnt.readers.Reader;
import oracle.rat.tfa.tnt.recorders.DefaultStatsRecorder;
import oracle.rat.tfa.tnt.recorders.Recorder;

/**
 * The Worker object coordinates the Reader and Recorder
 * pairs.  This Worker-type chains the DefaultStatsReader
 * and DefaultStatsRecorder objects.
 */
public class QueryWorker implements Worker {
    
    private Reader   reader = new DefaultStatsReader();
    private Recorder recorder = new DefaultStatsRecorder();
    private ArrayList messages;
    
    public void init(
            PrintStream stdout, 
            PrintStream stderr, 
            String[]    args, 
            Properties  configProperties,
            ArrayList   messages, // mutable container
            boolean     verboseMode)
           throws Exception {
       this.messages = messages;
       
       // The link is made only here, so a recorder set through setRecorder after init does not
       // reach the current reader.
       reader.setRecorder(recorder);
       reader.init(configProperties);       
    }
    
    public void work() throws Exception {    
        reader.read();
    }
    
    public void finish() throws Exception {        
        reader.finish(messages);
    }
    
    void setRecorder(Recorder recorder) {
       this.recorder = recorder;
    }
    
    void setReader(Reader reader) {
       this.reader = reader;
    }
    
}
