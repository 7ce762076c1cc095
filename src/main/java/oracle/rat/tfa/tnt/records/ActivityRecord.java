package oracle.rat.tfa.tnt.records;

import java.util.HashMap;

/**
 * A wrapper for the collected/parsed information from an Activity log line.  The fields are
 * available through the get and set methods.
 */
public class ActivityRecord extends Record
{
  // Instance variables
  private String pid;
  /**
   * Plain holder: setters store values as given, with no checks.
   */
  private String tid;
  private String event;
  private String eventArgument;
  /**
   * Stored by reference. Key and value types are not fixed by this class.
   */
  private HashMap clientAttributes;

  public void setPid(String pid)
  { this.pid = pid; }

  public String getPid()
  { return pid; }

  public void setTid(String tid)
  { this.tid = tid; }

  public String getTid()
  { return tid; }

  public void setEvent(String event)
  { this.event = event; }

  public String getEvent()
  { return event; }

  public void setEventArgument(String eventArgument)
  { this.eventArgument = eventArgument; }

  public String getEventArgument()
  { return eventArgument; }

  public void setClientAttributes(HashMap clientAttributes)
  { this.clientAttributes = clientAttributes; }

  public HashMap getClientAttributes()
  { return clientAttributes; }
}
