/*
 * Describes one socket entry under a Host: a description, a port list parsed from text and an
 * optional timeout. A timeout of zero means unset, and getTimeout then returns the parent Host's
 * timeout instead.
 */
package oracle.rat.tfa.tnt.check;

import oracle.rat.tfa.tnt.util.StringUtils;

public class Socket {
  private String desc;
  private int[]  ports = new int[0];

  private Host parent;

  private int timeout = 0;
  
  public void setDescription(String desc) {
    this.desc = desc;
  }
  
  public String getDescription() {
    return desc;
  } 
  
  public int[]  getPortArray() {
    return ports;
  }
  
  public void setPort(String port) {
    this.ports =  StringUtils.getIntRanges(port);
  }
  
  public Host getParent() {
    return parent;
  }
  
  public void setParent(Host parent) {
    this.parent=parent;
  }
  
  public int getTimeout() {
    return (timeout==0 && parent != null) ? parent.getTimeout() : timeout;
  }
  
  public void setTimeout(int timeout) {
    this.timeout=timeout;
  }
  
}
