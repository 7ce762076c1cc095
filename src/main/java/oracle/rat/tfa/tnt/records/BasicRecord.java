/*
 * Holds one parsed message with its type, thread and optional source, with the cluster and
 * timestamp kept by the Record superclass. toString renders the host, type and time as "name:
 * value" lines, then the source and the message, each on its own line.
 */
package oracle.rat.tfa.tnt.records;

import java.io.Serializable;

import oracle.rat.tfa.tnt.Source;

/**
 * A record holding a message with its type, thread and source.
 */
public class BasicRecord extends Record implements Serializable
{
  private String type;
  private String thread;
  private String message;
  private Source source;
  
  public BasicRecord(String timestamp, String type, String thread, String cluster, String message)
  {
    // The cluster and timestamp go to Record; getHost in toString reads from the superclass.
    super(cluster, timestamp);

    this.type = type;
    this.thread = thread;
    this.message = message;
  }
  
  public String getType()
  { return type; }

  public String getThread()
  { return thread; }

  public String getMessage()
  { return message; }

  public Source getSource()
  { return source; }

  /**
   * The constructor does not set the source, so it stays null until this is called.
   */
  public void setSource(Source source)
  { this.source = source; }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    appendString(getHost(), "host", sb);
    appendString(type, "type", sb);
    appendString(getTimestamp(), "time", sb);
    // Null values are left out of the text, so a record with only a message renders just that
    // message line.
    if(source != null)
      sb.append(source.toString() + System.getProperty("line.separator"));
    if(message != null)
      sb.append(message + System.getProperty("line.separator"));

    return sb.toString();
  }

  private void appendString(String value, String name, StringBuffer sb)
  {
    if(value != null)
      sb.append(name + ": " + value + System.getProperty("line.separator"));
  }

}
