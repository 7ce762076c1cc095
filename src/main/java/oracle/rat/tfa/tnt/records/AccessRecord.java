/*
 * Carries the parsed fields of one access-log line as strings, on top of the host and timestamp
 * kept by Record. Every field is stored as text exactly as set, with no parsing or checks. This
 * includes numeric-looking ones such as status, bytes and elapsed time. Each field stays null
 * until its setter is called.
 */
package oracle.rat.tfa.tnt.records;

/**
 * A wrapper for the fields of an access log line.  The fields are
 * available through the get and set methods.
 */
public class AccessRecord extends Record
{
  // Instance variables
  private String logName;
  private String user;
  private String request;
  private String status;
  private String bytes;
  private String referer;
  private String userAgent;
  /**
   * No unit is fixed here; callers that need a number must parse the text themselves.
   */
  private String elapsedTime;

  public void setLogName(String logName)
  { this.logName = logName; }

  public String getLogName()
  { return logName; }

  public void setUser(String user)
  { this.user = user; }

  public String getUser()
  { return user; }

  public void setRequest(String request)
  { this.request = request; }

  public String getRequest()
  { return request; }

  public void setStatus(String status)
  { this.status = status; }

  public String getStatus()
  { return status; }

  public void setBytes(String bytes)
  { this.bytes = bytes; }

  public String getBytes()
  { return bytes; }

  public void setReferer(String referer)
  { this.referer = referer; }

  public String getReferer()
  { return referer; }

  public void setUserAgent(String userAgent)
  { this.userAgent = userAgent; }

  public String getUserAgent()
  { return userAgent; }

  public void setElapsedTime(String elapsedTime)
  { this.elapsedTime = elapsedTime; }

  public String getElapsedTime()
  { return elapsedTime; }
}
