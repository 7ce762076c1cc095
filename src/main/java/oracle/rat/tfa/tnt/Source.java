package oracle.rat.tfa.tnt;

import java.io.Serializable;

/**
 * Source class holds information about message source(s) and
 * is embedded in messages.
 */
public class Source
       implements Serializable {
		
    private String absoluteFilename;
    private String entryName;
    private String index;
        
    public Source(String absoluteFilename,
		  String entryName,
		  String index) {
	this.absoluteFilename = absoluteFilename;
	this.entryName = entryName;
	this.index = index;
    }

    public String getAbsoluteFilename() {
	return absoluteFilename;
    }

    public String getEntryName() {
	return entryName;
    }

    public String getIndex() {
	return index;
    }

    /**
     * For example, "/a/b.log", null and "3" give "[Source: /a/b.log, 3]"; null parts are left out
     * along with their separator.
     */
    public String toString() {
	String result = "[Source";
	result = result +addDetail(':',absoluteFilename);
	result = result +addDetail(',',entryName); 
	result = result +addDetail(',',index);
	result = result +"]";
	return result;
    }
   
    private String addDetail(char seperator,
			     String value) {
	// A null value contributes nothing, not even its separator.
	if (value!=null) {
	    return seperator+" "+value;
	}
	return "";
    }
    
    /**
     * Provide details of source converted to XML format.
     *
     * @return Source in XML format.
     */
    public String renderXML() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<source");
        buffer.append("/>");
        return buffer.toString();
    }

}
