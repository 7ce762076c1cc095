package framework;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Stand-in for the framework's security Role: a named role and its members.
 */
public class Role {
	private String name;
	private String source;
	private String description;
	private Date lastRefreshedDate;
	private Vector members = new Vector();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getLastRefreshedDate() {
		return lastRefreshedDate;
	}

	public void setLastRefreshedDate(Date lastRefreshedDate) {
		this.lastRefreshedDate = lastRefreshedDate;
	}

	public void addMember(Member member) {
		members.add(member);
	}

	public Vector getMembers() {
		return members;
	}

	public String renderXML() {
		StringBuffer xml = new StringBuffer("<role>");
		xml.append("<name>").append(name).append("</name>");
		xml.append("<source>").append(source).append("</source>");
		xml.append("<description>").append(description == null ? "" : StringEscapeUtils.escapeXml10(description)).append("</description>");
		if (lastRefreshedDate != null)
			xml.append("<lastrefresheddate>").append(new SimpleDateFormat("dd-MMM-yy HH:mm").format(lastRefreshedDate)).append("</lastrefresheddate>");
		xml.append("<members>");
		for (int i = 0; i < members.size(); i++)
			xml.append("<member>").append(((Member) members.get(i)).getEmail()).append("</member>");
		xml.append("</members></role>");
		return xml.toString();
	}
}
