package oracle.rat.tfa.tnt.processors;

import java.util.HashMap;

import oracle.rat.tfa.tnt.Renderable;
import oracle.rat.tfa.tnt.Source;
import oracle.rat.tfa.tnt.records.Record;

/*
 *   MessageProcessor.java - simple interface for separation of log processing into reportable units
 *
 *   DESCRIPTION
 *     Provides a simple processing interface to allow clients to define their own functions when examining
 *     alerts and other file types.
 */
public interface MessageProcessor {


  /**
   * Called once per record together with the source it came from.
   */
  public void process(Record record, Source source);

  public void setDefaultHost(String defaultHost);

  public void setDateFormat(String stringDateFormat);

  public String getDateFormat();

  public void setCommandLine(HashMap<String, String> optionsMap);

  /**
   * Raw return type; implementations here return HashMap<String, String>.
   */
  public HashMap getCommandLine();

  /**
   * Called before processing; BaseMessageProcessor returns an empty array.
   */
  public Renderable[] init();

}
