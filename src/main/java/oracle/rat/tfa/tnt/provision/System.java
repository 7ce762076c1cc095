/*
 * Holds one system's settings and the figures of its last refresh, and renderXML turns them into a
 * flat XML element. SystemResultSetMapper fills instances from a query row, and the static
 * getFormattedDate formats the three date fields.
 */
package oracle.rat.tfa.tnt.provision;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Inside this package the simple name System means this class, so java.lang.System has to be
 * written out in full here.
 */
public class System
{
    private String systemCode;
    private String description;
    private Date nextDbRefreshTime;
    private Date lastDbRefreshStartTime;
    private Date lastDbRefreshFinishTime;
    private String lastDbRefreshStatus;
    private String lastDbRefreshError;
    private long lastDbRefreshTotalMembers;
    private long lastDbRefreshDeletedMembers;
    private long lastDbRefreshAddedMembers;
    /**
     * Stored as a fraction: renderXML prints it with a percent formatter, so 0.15 appears as 15%.
     */
    private double lastDbRefreshChangePercent;
    private long lastDbRefreshGroupCount;
    private long lastDbRefreshGroupOverThreshold;

    /**
     * Formats with grouping and no decimals, e.g. 1234567 becomes 1,234,567.
     */
    private DecimalFormat format = new DecimalFormat( "###,###,###" ); // nice number format
    private NumberFormat percentFormat = NumberFormat.getPercentInstance(); // nice percentage fomat

    public String getSystemCode(){
        return systemCode;
    }

    public void setSystemCode( String value ){
        systemCode = value;
    }

    public String getDescription(){
        return description;
    }

    public void setDescription( String value ){
        description = value;
    }

    public Date getNextDbRefreshTime(){
        return nextDbRefreshTime;
    }

    public void setNextDbRefreshTime( Date value ){
        nextDbRefreshTime = value;
    }

    public Date getLastDbRefreshStartTime(){
        return lastDbRefreshStartTime;
    }

    public void setLastDbRefreshStartTime( Date value ){
        lastDbRefreshStartTime = value;
    }

    public Date getLastDbRefreshFinishTime(){
        return lastDbRefreshFinishTime;
    }

    public void setLastDbRefreshFinishTime( Date value ){
        lastDbRefreshFinishTime = value;
    }

    public String getLastDbRefreshStatus(){
        return lastDbRefreshStatus;
    }

    public void setLastDbRefreshStatus( String value ){
        lastDbRefreshStatus = value;
    }

    public String getLastDbRefreshError(){
        return lastDbRefreshError;
    }

    public void setLastDbRefreshError( String value ){
        lastDbRefreshError = value;
    }

    public long getLastDbRefreshTotalMembers(){
        return lastDbRefreshTotalMembers;
    }

    public void setLastDbRefreshTotalMembers( long value ){
        lastDbRefreshTotalMembers = value;
    }

    public long getLastDbRefreshDeletedMembers(){
        return lastDbRefreshDeletedMembers;
    }

    public void setLastDbRefreshDeletedMembers( long value ){
        lastDbRefreshDeletedMembers = value;
    }

    public long getLastDbRefreshAddedMembers(){
        return lastDbRefreshAddedMembers;
    }

    public void setLastDbRefreshAddedMembers( long value ){
        lastDbRefreshAddedMembers = value;
    }

    public double getLastDbRefreshPercentChange(){
        return lastDbRefreshChangePercent;
    }

    public void setLastDbRefreshPercentChange( double value ){
        lastDbRefreshChangePercent = value;
    }

    public long getLastDbRefreshGroupCount(){
        return lastDbRefreshGroupCount;
    }

    public void setLastDbRefreshGroupCount( long value ){
        lastDbRefreshGroupCount = value;
    }

    public long getLastDbRefreshGroupsOverThreshold(){
        return lastDbRefreshGroupOverThreshold;
    }

    public void setLastDbRefreshGroupsOverThreshold( long value ){
        lastDbRefreshGroupOverThreshold = value;
    }

    /**
     * String fields go through escapeXml10 so that markup characters become entities.
     */
    public String renderXML(){
        StringBuffer xml = new StringBuffer();

        xml.append( "<system>" );
        // Unlike description, status and error, systemCode has no empty-string fallback when null.
        xml.append( "<systemcode>" ).append( StringEscapeUtils.escapeXml10( systemCode ) ).append( "</systemcode>" );
        xml.append( "<description>" ).append( description == null ? "" : StringEscapeUtils.escapeXml10( description ) ).append( "</description>" );
        // Each date element is left out when its value is null, while the string elements are
        // always written, empty when null.
        if ( nextDbRefreshTime != null )
            xml.append( "<nextdbrefreshtime>" ).append( getFormattedDate( nextDbRefreshTime ) ).append( "</nextdbrefreshtime>" );
        if ( lastDbRefreshStartTime != null )
            xml.append( "<lastdbrefreshstarttime>" ).append( getFormattedDate( lastDbRefreshStartTime ) ).append( "</lastdbrefreshstarttime>" );
        if ( lastDbRefreshFinishTime != null )
            xml.append( "<lastdbrefreshfinishtime>" ).append( getFormattedDate( lastDbRefreshFinishTime ) ).append( "</lastdbrefreshfinishtime>" );
        xml.append( "<lastdbrefreshstatus>" ).append( lastDbRefreshStatus == null ? "" : StringEscapeUtils.escapeXml10( lastDbRefreshStatus ) ).append( "</lastdbrefreshstatus>" );
        xml.append( "<lastdbrefresherror>" ).append( lastDbRefreshError == null ? "" : StringEscapeUtils.escapeXml10( lastDbRefreshError ) ).append( "</lastdbrefresherror>" );
        // The counts are written with grouping separators, so the XML text is locale-formatted
        // rather than a raw number.
        xml.append( "<lastdbrefreshtotalmembers>" ).append( format.format( lastDbRefreshTotalMembers ) ).append( "</lastdbrefreshtotalmembers>" );
        xml.append( "<lastdbrefreshdeletedmembers>" ).append( format.format( lastDbRefreshDeletedMembers ) ).append( "</lastdbrefreshdeletedmembers>" );
        xml.append( "<lastdbrefreshaddedmembers>" ).append( format.format( lastDbRefreshAddedMembers ) ).append( "</lastdbrefreshaddedmembers>" );
        xml.append( "<lastdbrefreshpercentchange>" ).append( percentFormat.format( lastDbRefreshChangePercent ) ).append( "</lastdbrefreshpercentchange>" );
        xml.append( "<lastdbrefreshgroupcount>" ).append( format.format( lastDbRefreshGroupCount ) ).append( "</lastdbrefreshgroupcount>" );
        xml.append( "<lastdbrefreshgroupsoverthreshold>" ).append( format.format( lastDbRefreshGroupOverThreshold ) ).append( "</lastdbrefreshgroupsoverthreshold>" );
        xml.append( "</system>" );

        return xml.toString();
    }

    /**
     * Returns null for null input. renderXML checks for null before calling, so it never receives
     * null back.
     */
    public static String getFormattedDate( Date date ){
        if ( date == null ){
            return null;
        }

        // A new formatter on each call means no SimpleDateFormat is shared between threads, since
        // that class keeps mutable state. The pattern gives a two-digit day, an abbreviated month
        // name, a two-digit year and 24-hour time.
        return new SimpleDateFormat("dd-MMM-yy HH:mm").format(date);
    }

}
