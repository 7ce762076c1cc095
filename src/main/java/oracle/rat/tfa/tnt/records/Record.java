package oracle.rat.tfa.tnt.records;

import java.io.Serializable;
import java.util.Date;

/**
 * The base of every record a parser produces: the host it came from and its timestamp.
 * Records sort oldest first: by their parsed time where a processor has set it, else by the text
 * of their timestamps.
 */
public class Record implements Serializable, Comparable
{
  private String host;
  private String timestamp;
  /**
   * Null until a processor sets it; only then does compareTo sort by real time.
   */
  private Date timestampAsDate;

  public Record()
  {
  }

  public Record(String host, String timestamp)
  {
    this.host = host;
    this.timestamp = timestamp;
  }

  public String getHost()
  { return host; }

  public void setHost(String host)
  { this.host = host; }

  public String getTimestamp()
  { return timestamp; }

  public void setTimestamp(String timestamp)
  { this.timestamp = timestamp; }

  public void setTimestampAsDate(Date timestampAsDate)
  { this.timestampAsDate = timestampAsDate; }

  /**
   * Dates are used only when both records have one; otherwise the timestamp text is compared,
   * which orders correctly only where that text sorts as time does.
   */
  public int compareTo(Object other)
  {
    Date otherDate = ((Record) other).timestampAsDate;
    if (timestampAsDate != null && otherDate != null)
      return timestampAsDate.compareTo(otherDate);
    String otherTimestamp = ((Record) other).getTimestamp();
    if (timestamp == null || otherTimestamp == null)
      return (timestamp == null ? 0 : 1) - (otherTimestamp == null ? 0 : 1);
    return timestamp.compareTo(otherTimestamp);
  }
}
