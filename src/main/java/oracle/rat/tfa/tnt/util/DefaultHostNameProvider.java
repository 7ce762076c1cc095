/*
 * Reports the local machine's host name as resolved by InetAddress and passes any
 * UnknownHostException on to the caller.
 */
package oracle.rat.tfa.tnt.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DefaultHostNameProvider implements HostNameProvider {

  @Override
  public String getHostName() throws UnknownHostException {
    return InetAddress.getLocalHost().getHostName();
  }
}
