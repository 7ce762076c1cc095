/*
 * Static helpers for host name lookup through a replaceable HostNameProvider, typed reads from
 * Properties with fallbacks, merging property files into one lowercase-keyed set while recording
 * overrides as PlainText messages, date window checks, LDAP scope and attribute conversion,
 * message rendering and running a command on a remote host. Most methods stand alone; the shared
 * state is the hostNameProvider field, which setHostNameProvider replaces for every later call to
 * getHostName and getFullHostName.
 */
package oracle.rat.tfa.tnt.util;

import framework.remote.RemoteResult;
import framework.remote.RemoteService;
import framework.remote.iRemoteOSTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import oracle.rat.tfa.tnt.ConfigurationAware;
import oracle.rat.tfa.tnt.FatalMessage;
import oracle.rat.tfa.tnt.PlainText;
import oracle.rat.tfa.tnt.Renderable;

public class MiscUtils {
	/**
	 * Static, so a provider set through setHostNameProvider applies to every later lookup by any
	 * caller.
	 */
	private static HostNameProvider hostNameProvider = new DefaultHostNameProvider();
	
	
	public static void setHostNameProvider(HostNameProvider hostNameProvider) {
		MiscUtils.hostNameProvider = hostNameProvider;
	}

	
	
	/**
	 * Counts only FatalMessage entries; a null or empty list gives 0.
	 */
	public static int getFatalReadErrorCount(ArrayList msgList)
    {
    	int count = 0;
    	
    	if (msgList != null)
    	{
            for (int x=0;x<msgList.size();x++)
            {
            	if (msgList.get(x) instanceof FatalMessage)
            	{
            		count++;
            	}
            }
    	}
    	
		return count;
    }

    /**
     * The exception is swallowed when its message contains match anywhere, case-sensitively; with
     * match "exists", a message "table exists" returns normally, and a null message always
     * rethrows.
     */
    public static void swallowMatchingException(Exception se, String match) throws Exception {
        if (se.getMessage() != null && se.getMessage().indexOf(match) > -1) {
            // don't throw exception
        } else {
            throw se;
        }
    }

	/**
	 * Sorts the caller's list in place by natural order, so elements must be Comparable, then
	 * removes the smallest; an empty list throws IndexOutOfBoundsException.
	 */
	public static void deleteOldestRecord(ArrayList alSnapRecords)
    {
		Collections.sort(alSnapRecords);
		alSnapRecords.remove(0);
    }
	
    /**
     * Keeps only the text before the first dot, so alpha.beta becomes alpha; a failed lookup
     * returns null.
     */
    public static String getHostName()
    {
        try
        {
            String hn = hostNameProvider.getHostName();
            if (hn != null && hn.indexOf(".") > -1)
            {
                hn = hn.substring(0, hn.indexOf("."));
            }
            return hn;
        }
        catch (UnknownHostException ignored)
        {
            return null;
        }
    }
    
    public static String getFullHostName()
    {
        try
        {
            // Unlike getHostName, keeps the full name with any domain part.
            return hostNameProvider.getHostName();
        }
        catch (UnknownHostException ignored)
        {
            return null;
        }
    }
    
    public static boolean isThereDayBetweenDates(Date date1, Date date2)
    {
    	boolean ret = false;
    	
    	if ( (date1 != null) && (date2 != null) )
    	{
	    	// Integer division by a day in milliseconds truncates, so dates 36 hours apart give
	    	// delta 1 and true while 23 hours gives 0 and false; the order of the two dates does
	    	// not matter.
	    	long delta = (date1.getTime() - date2.getTime()) / (24 * 60 * 60 * 1000);
	    	
	    	if (delta < 0)
	    	{
	    		delta *= -1;
	    	}
	    	
	    	if (delta >= 1)
	    	{
	    		ret = true;
	    	}
    	}
    	
    	return ret;
    }
    
    public static void setConfigurationAwareProperties(Object o, Properties p, File f)
    {
    	// Objects that are not ConfigurationAware are left untouched.
    	if (o instanceof ConfigurationAware)
    	{
    		((ConfigurationAware)o).setConfigurationProperties(p);
    		((ConfigurationAware)o).setConfigurationFile(f);
    	}
    }
    
    /**
     * Reads f and merges its entries into ret under lowercased keys, so Foo from one file replaces
     * foo from another; an IOException from opening or loading propagates to the caller.
     */
    public static void loadConfigurationProperties(File f, ArrayList list, Properties ret, String overrideString) throws IOException
    {
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(f))
        {
            props.load(in);
        }
    	Enumeration enumer = props.propertyNames();

        while (enumer.hasMoreElements()) 
        {
            String name = (String)enumer.nextElement();
            String value = props.getProperty(name);

            // log that we are overriding a value
            String putRet = (String)ret.setProperty(name.toLowerCase(), value);
            // setProperty returns the earlier value, so a non-null result marks an override; the
            // message is formatted with lowercase name, file path, new value and old value as
            // arguments 0 to 3.
            if ( (putRet != null) && (list != null))
            {
            	MessageFormat override = new MessageFormat(overrideString);
            	PlainText pt = new PlainText(override.format(new Object[]{name.toLowerCase(), f.getAbsolutePath(), value, putRet}));
            	
            	list.add(pt);
            }
        }
    }
    
    public static boolean isDateInRange(Date curDate, Date workDate, int window)
    {
        // diff is how far workDate lies before curDate in milliseconds; a workDate equal to or
        // after curDate is always in range.
        long diff = curDate.getTime() - workDate.getTime();
        
        if (diff < 1)
        {
            return true;
        }
        else if ( (diff / 1000) > (window * 60))
        {
            // window is in minutes and diff is truncated to whole seconds: with window 5, a
            // workDate 301 seconds earlier is out of range while 300.9 seconds is still in.
            return false;                   
        }
        else
        {
            return true;
        }        
    }
    
    public static String getGroupProperty(Properties props, String group, String property, String requiredPropertyMessage)
    {
    	// The key is lowercased to match keys stored by loadConfigurationProperties; an absent key
    	// throws with the property as argument 0 and the full key as argument 1, and the text null
    	// in any case returns a Java null.
    	String key = group + "." + property;
    	String ret = props.getProperty(key.toLowerCase());
    	
    	if (ret ==null)
    	{
    		MessageFormat mf = new MessageFormat(requiredPropertyMessage);
    		throw new IllegalArgumentException(mf.format(new String[]{property, key}));
    	}
    	else if ("null".equalsIgnoreCase(ret))
    	{
    		return null;
    	}
    	else
    	{
    		return ret;
    	}
    }
    
    public static String getDN(SearchResult sr, String searchbase)
    {
        // Builds name,searchbase; a null or empty result name yields only the search base, and
        // with both missing the result is an empty string.
        StringBuffer sb = new StringBuffer();
        
        if (sr != null)
        {
            String name = sr.getName();
            
            if (StringUtils.hasValue(name))
            {
                sb.append(name);
                sb.append(",");
            }
        }
        
        if (searchbase != null)
        {
            sb.append(searchbase);
        }
        
        return sb.toString();
    }
    
    public static void renderMessages(PrintStream ps, ArrayList msgs)
    {                
        // The label width is computed over the whole list, though only Renderable entries are
        // printed.
        int width = StringUtils.getWidestLabel(msgs);

        for (int x = 0; x < msgs.size(); x++)
        {
        	if (msgs.get(x) instanceof Renderable)
        	{
        		ps.println(((Renderable)msgs.get(x)).render(width));
        	}
        }                
    }
    
    public static int getIntProperty(Properties props, String key, int def)
    {
        if (props != null && key != null)
        {
            try 
            { 
                // Uses get rather than getProperty, so defaults of the Properties object are not
                // consulted; a missing, non-String or unparsable value falls back to def through
                // the caught exception.
                return Integer.parseInt((String)props.get(key)); 
            } 
            catch (Exception ignored) { }
        }
        
        return def;
    }
    
    public static long getLongProperty(Properties props, String key, long def)
    {
        if (props != null && key != null)
        {
            try 
            { 
                // Same lookup and fallback rules as getIntProperty, parsed as a long.
                return Long.parseLong((String)props.get(key)); 
            } 
            catch (Exception ignored) { }
        }
        
        return def;
    }

    public static double getDoubleProperty(Properties props, String key, double def)
    {
        if (props != null && key != null)
        {
            try 
            { 
                // Same lookup and fallback rules as getIntProperty, parsed as a double.
                return Double.parseDouble((String)props.get(key)); 
            } 
            catch (Exception ignored) { }
        }
        
        return def;
    }
    
    public static boolean getBooleanProperty(Properties props, String key, boolean def)
    {        
        if (props != null && key != null)
        {
            String d = (String) props.get(key);
            
            if (d == null)
            {
                return def;
            }
            else
            {
                // Gives true only for the text true ignoring case, so values such as yes or 1 give
                // false rather than def.
                return (new Boolean(d)).booleanValue();
            }
        }
        
        return def;
    }
    
    public static String getStringProperty(Properties props, String key, String def)
    {
        // Also uses get, so Properties defaults are skipped; an empty string is returned as is,
        // not replaced by def.
        if (props != null && key != null && props.get(key) != null)
        {
            return (String)props.get(key);
        }
        
        return def;
    }
    
    public static String getScopeDescription(int scope)
    {                 
        switch (scope)
        {
            case SearchControls.OBJECT_SCOPE:
                return "obj";

            case SearchControls.SUBTREE_SCOPE:
                return "sub";

            case SearchControls.ONELEVEL_SCOPE:
                return "one";
                
            // Unknown scope values are described as one, the same as ONELEVEL_SCOPE.
            default:
                return "one";
        }
    }
    
    public static int getScopeInteger(String scope, int def)
    {   
        // Any non-empty text other than sub or obj, trimmed and ignoring case, maps to
        // ONELEVEL_SCOPE; def applies only when scope has no value.
        if (StringUtils.hasValue(scope))
        {
            if ("sub".equalsIgnoreCase(scope.trim()))
            {
                return SearchControls.SUBTREE_SCOPE;
            } 
            else if ("obj".equalsIgnoreCase(scope.trim()))
            {
                return SearchControls.OBJECT_SCOPE;
            }            
            else
            {
                return SearchControls.ONELEVEL_SCOPE;
            }
        }
        else
        {
            return def;
        }
    }
    

    
    /**
     * Places all the values of each attribute into a hash map, keyed by the lower-case attribute id,
     * except for the attributes that are specified in the excludedAttributes parameter.
     * 
     * @param attrs
     * @param excludedAttributes
     * @throws NamingException
     */
    public static HashMap convertAttributesToHashMap(Attributes attrs, String[] excludedAttributes) throws NamingException
    {
       HashMap ret = new HashMap();
       
       // enumerate over all the attributes 
       NamingEnumeration enumAttrs = attrs.getAll();
       
       // for each attribute
       while (enumAttrs.hasMore())
       {
           // take it
           Attribute indAttr = (Attribute)enumAttrs.next();
           // Lowercasing the id makes exclusion and map keys case-insensitive, so two ids
           // differing only in case share one key and the later one replaces the earlier.
           String attrID = indAttr.getID().toLowerCase();

           // excludedAttributes must not be null, since okToGetValues reads its length.
           if (okToGetValues(attrID, excludedAttributes))
           {                                    
               Vector currentValues = new Vector();
               NamingEnumeration enumAttrValues = indAttr.getAll();
               
               // enumerate over the different values
               while (enumAttrValues.hasMore())
               {                       
                   addAttributeValueToVectorAsString(indAttr, currentValues, enumAttrValues.next());
               }
               
               ret.put(attrID, currentValues);
           }           
       }
       
       return ret;
   }
    
    public static void addAttributeValueToVectorAsString(Attribute indAttr, Vector currentValues, Object curValue) throws NamingException
    {
        // Byte arrays are decoded as UTF-8 text; every other value uses toString, so curValue must
        // not be null.
        if (curValue instanceof byte[])
        {
            byte[] val = (byte[])curValue;
            try
            {    
                currentValues.add(new String(val, "UTF-8"));
            }
            catch (UnsupportedEncodingException ignored)
            {
                
            }
        }
        else
        {
            currentValues.add(curValue.toString());
        }                                    
    }
    
    /**
     * Returns false when uniqueID equals any entry ignoring that entry's case; uniqueID is
     * expected lowercase, as convertAttributesToHashMap passes it.
     */
    private static boolean okToGetValues(String uniqueID, String values[])
    {
        boolean ret = true;
        
        for (int x=0;x<values.length;x++)
        {
            if (values[x].toLowerCase().equals(uniqueID))
            {
                ret = false;
                
                break;
            }
        }
        
        return ret;
    }
    
    
    public static boolean isPropertyEqualTo(String key, String desiredValue, Properties props, boolean defValue)
    {        
        // Returns true when the trimmed value equals desiredValue ignoring case, or when both are
        // null; any other outcome, including a missing key, returns defValue rather than false.
        if (props != null && key != null)
        {
            String d = (String) props.get(key);
            
            if (bothParametersAreNull(d, desiredValue))
            {
                return true;
            }
            else if ( (d != null) && desiredValue.equalsIgnoreCase(d.trim()) )
            {
                return true;
            }
        }
        
        return defValue;
    }
    
    private static boolean bothParametersAreNull(Object a, Object b)
    {
        if ( (a == null) && (b == null) )
        {
            return true;
        }
        
        return false;
    }

    public static void logHeartbeatMessage(Logger logger, int idx, int numToSkip, String message)
    {
        // Logs on every numToSkip-th index starting at 0: with numToSkip 10, indexes 0, 10 and 20
        // log; numToSkip 0 throws ArithmeticException.
        if (idx % numToSkip == 0)
        {
            logger.info(message);
        }        
    }
    
    public static RemoteResult runRemoteCommand(RemoteService rs, String cmd, Logger logger, int timeout) throws InterruptedException, RemoteException
    {
        logger.info("Using " + rs.getRemoteHostname() + " to run: " + cmd);
        
        // The remote object must be an iRemoteOSTask or the cast throws ClassCastException;
        // runCommand gets the timeout, the command and null as its third argument.
        iRemoteOSTask remoteObj = (iRemoteOSTask) rs.getRemoteObject();
        return remoteObj.runCommand(timeout, cmd,null);
    }


}
