/*
 * Holds the settings for one service inside a Check and the Host entries beneath it, and lets each
 * unset setting fall through to that parent Check. String options live in one property map keyed
 * by name, and the typed setters and getters only wrap setProperty and getProperty. Domain and
 * timeout use null and zero as their unset markers for the same fallback, while the port array has
 * none. Hosts join through addHost, which links them back here, and checkHosts sums the results of
 * their checks.
 */
package oracle.rat.tfa.tnt.check;

import framework.TaskSubmitter;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.rat.tfa.tnt.util.StringUtils;

public class Service {


  private int[] ports = new int[0];
  private String domain;
  private int timeout=0;
  /**
   * Hosts in the order they were added; filled through addHost so each one is linked to this
   * service.
   */
  private ArrayList hosts = new ArrayList();
  /**
   * Local overrides keyed by option name; a key is absent rather than empty, as setProperty
   * enforces.
   */
  private HashMap properties = new HashMap();;
  private String description;

  private Check parent;  

  /**
   * Reaches only hosts already in the list, so hosts added after this call are not covered by it.
   */
  public void compilePatterns() {
    for(int i=0; i < hosts.size(); i++) {
      ((Host)hosts.get(i)).compilePatterns();
    }
  }
  
 
  
  public boolean isSocketCheckDisabled() {
    return StringUtils.isDisabled(getProperty("Socketcheckdisabled"));
  }

  public boolean isPortCheckDisabled() {
    return StringUtils.isDisabled(getProperty("Hostcheckdisabled"));
  }

  public boolean isHostCheckDisabled() {
    return StringUtils.isDisabled(getProperty("Portcheckdisabled"));
  }
  
  
  //setters
  
  public void setSocketcheckdisabled(String  value) {
    setProperty("Socketcheckdisabled", value);
  }

  public void setHostcheckdisabled(String  value) {
    setProperty("Portcheckdisabled", value);
  }

  public void setPortcheckdisabled(String  value) {
    setProperty("Hostcheckdisabled", value);
  }
  
  public void setHostcheckstdoutfailregex(String  value) {
    setProperty("Hostcheckstdoutfailregex", value);
  }
  
  public void setHostcheckstdoutsuccessregex(String  value) {
    setProperty("Hostcheckstdoutsuccessregex", value);
  }
  
  
  public void setPortcheckstdoutfailregex(String  value) {
    setProperty("Portcheckstdoutfailregex", value);
  }
  
  public void setPortcheckstdoutsuccessregex(String  value) {
    setProperty("Portcheckstdoutsuccessregex", value);
  }
  
  public void setHostcheckstderrfailregex(String  value) {
    setProperty("Hostcheckstderrfailregex", value);
  }
  
  public void setHostcheckstderrsuccessregex(String  value) {
    setProperty("Hostcheckstderrsuccessregex", value);
  }
    
  
  public void setPortcheckstderrfailregex(String  value) {
    setProperty("Portcheckstderrfailregex", value);
  }
  
  
  public void setPortcheckstderrsuccessregex(String  value) {
    setProperty("Portcheckstderrsuccessregex", value);
  }
  
  //public getters
  public String getHostcheckstdoutfailregex() {
    return getProperty("Hostcheckstdoutfailregex");
  }

  public String getHostcheckstdoutsuccessregex() {
    return getProperty("Hostcheckstdoutsuccessregex");
  }

  public String getPortcheckstdoutfailregex() {
    return getProperty("Portcheckstdoutfailregex");
  }
  
  public String getPortcheckstdoutsuccessregex() {
    return getProperty("Portcheckstdoutsuccessregex");
  }
  
  public String getSocketcheckdisabled() {
    return getProperty("Socketcheckdisabled");
  }

  public String getHostcheckdisabled() {
    return getProperty("Portcheckdisabled");
  }

  public String getPortcheckdisabled() {
    return getProperty("Hostcheckdisabled");
  }

  
  public String getHostcheckstderrfailregex() {
    return getProperty("Hostcheckstderrfailregex");
  }

  public String getHostcheckstderrsuccessregex() {
    return getProperty("Hostcheckstderrsuccessregex");
  }
  
  public String getPortcheckstderrfailregex() {
    return getProperty("Portcheckstderrfailregex");
  }
  
  public String getPortcheckstderrsuccessregex() {
    return getProperty("Portcheckstderrsuccessregex");
  }
  
  
  /**
   * Uses the local value when StringUtils.hasValue accepts it; otherwise the same name is asked of
   * the parent Check, and null comes back when there is no parent.
   */
  public String getProperty(String  name) {
   String retval = (String)properties.get(name); 
   if (StringUtils.hasValue(retval)) return retval;

   if (parent!=null) {
     return parent.getProperty(name);
   } else {
     return null;
   }
  }
  
  /**
   * Stores a value only when StringUtils.hasValue accepts it and otherwise deletes the key, so
   * passing an empty value restores inheritance from the parent instead of masking it.
   */
  private void setProperty(String  key, String  value) {
    if (StringUtils.hasValue(value)) {
     properties.put(key,value);
    } else {
     properties.remove(key);
    }
  }
  
  
  /**
   * Works on the hosts of the service passed in, not on this object's own list, and adds up what
   * each Host.checkHost returns. Hosts whose name fails StringUtils.hasValue are skipped and add
   * nothing; an InterruptedException from one host propagates and leaves the remaining hosts
   * unchecked.
   */
  public int checkHosts(PrintStream ps, Service service, ArrayList taskList, TaskSubmitter executor) throws InterruptedException {
    int hostCount = 0;
    ArrayList hosts = service.getHosts();

    for(int i = 0; i < hosts.size(); i++) {
      Host host = (Host)hosts.get(i);
      if (StringUtils.hasValue(host.getName())) hostCount += host.checkHost(ps,taskList, executor);
    }
    return hostCount;
  }
  
 
  
  public void setHostcheck(String  value) {
   setProperty("Portcheck", value);
  }
   
  public void setPortcheck(String  value) {
    setProperty("Hostcheck", value);
  }
  
  public String getHostcheck() {
    return getProperty("Portcheck");
  }
   
  public String getPortcheck() {
     return getProperty("Hostcheck");
  }
  
  /**
   * The text is turned into an int array by StringUtils.getIntRanges; getDefaultPortArray returns
   * that array as stored, with no fallback to the parent.
   */
  public void setDefaultport(String  value) {
    this.ports =  StringUtils.getIntRanges(value);
  }
    
  public void setDefaulttimeout(int  value) {
    this.timeout =  value;
  }
    
  /**
   * The commons-lang3 trim leaves null as null, which keeps the parent fallback in
   * getDefaultdomain working; whitespace-only input becomes an empty string.
   */
  public void setDefaultdomain(String  value) {
    this.domain = org.apache.commons.lang3.StringUtils.trim(value);
  }
  
  public void setDescription(String  value) {
    this.description = value;
  }
  
  public int[] getDefaultPortArray() {
    return ports;
  }
  
  public String getDefaultdomain() {
    // Only a null domain defers to the parent; an empty string set locally is returned as it is.
    return (domain==null && parent!=null) ? parent.getDefaultdomain() : domain;
  }
  
  public String getDescription() {
    return description;
  }
  
  public int getDefaulttimeout() {
    // Zero means unset here: a zero timeout asks the parent Check, so an explicit zero cannot be
    // kept at this level while a parent exists.
    return (this.timeout==0 && parent!=null) ? parent.getDefaulttimeout() : timeout;
  }
  
  public ArrayList  getHosts() {
    return hosts;
  }
  
  public void setParent(Check  parent) {
    this.parent = parent;
  }
  
  public Check  getParent() {
    return parent;
  }
  
  /**
   * The back-link is set before the host enters the list, so it is already tied to this service
   * when the list is walked.
   */
  public void addHost(Host  host) {
    host.setParent(this);
    hosts.add(host);
  }
}
