/*
 * Collects failed hosts with their failed ports and renders them as one sorted line. Hosts come in
 * string order, each followed by its ports in numeric order, for example (alpha (22,80),beta).
 * toString returns null when nothing was added.
 */
package oracle.rat.tfa.tnt.check;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

public class FailureAggregator
{
  /**
   * Maps host name to a Vector of Integer ports; an empty Vector marks a host failure with no
   * port.
   */
  private HashMap failures;

  public FailureAggregator()
  {
    failures = new HashMap();
  }

  public void addFailure(String host, int port)
  {
    Vector ports = (Vector)failures.get(host);
    if (ports == null)
    {
      ports = new Vector();
    }

    // Negative ports, such as the -1 of host checks, record the host without a port; a repeated
    // port is kept twice.
    if (port > -1)
      ports.add(new Integer(port));

    failures.put(host, ports);
  }

  public String toString()
  {
    if (failures.size() == 0)
      return null;

    // Copying into a TreeMap sorts the host names.
    TreeMap sortedFailures = new TreeMap(failures);
    Iterator it = sortedFailures.keySet().iterator();
    StringBuffer sb = new StringBuffer();
    addHostFailures(it, sb);
    return sb.toString();
  }

  private void addHostFailures(Iterator it, StringBuffer sb)
  {
    sb.append("(");
    int hostNumber = 0;
    while (it.hasNext())
    {
      String host = (String)it.next();
      if (hostNumber > 0)
        sb.append(",");
      sb.append(host);
      hostNumber++;
      addPortFailures(sb, host);
    }
    sb.append(")");
  }

  private void addPortFailures(StringBuffer sb, String host)
  {
    int portNumber = 0;
    Vector ports = (Vector)failures.get(host);

    // A host without ports gets no bracket group.
    if (ports.size() > 0)
    {
      Collections.sort(ports);
      for (int i = 0; i < ports.size(); i++)
      {
        if (portNumber == 0)
        {
          sb.append(" (");
        }
        else
        {
          sb.append(",");
        }

        sb.append(ports.get(i));
        portNumber++;
      }

      sb.append(")");
    }
  }
}
