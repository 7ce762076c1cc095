package oracle.rat.tfa.tnt.records;

import java.util.ArrayList;

/**
 * A wrapper for the collected lines from a homogeneous set of OSWatcher lines.
 */
public class OSWatcherRecord extends Record
{
  // Instance variables
  // A list of strings
  private ArrayList lines;
  
  public OSWatcherRecord(String cluster, String timestamp, ArrayList lines)
  {
    super(cluster, timestamp);

    // The caller's list is kept as is, so later changes to it show through getLines.
    this.lines = lines;
  }

  public ArrayList getLines()
  { return lines; }
}
