/*
 * Turns SAX events for msg elements holding txt children into BasicRecord objects handed to a
 * MessageProcessor. startElement captures each msg's attributes and bumps a per-stream counter,
 * characters gathers text, and endElement on a txt builds the record plus a Source naming the
 * file, entry and message number. The attributes, counter and text buffer are state shared across
 * callbacks, so the processor, filename and entry name must be set and the counter reset before
 * each parse.
 */
package oracle.rat.tfa.tnt.parsers;

import oracle.rat.tfa.tnt.Source;
import oracle.rat.tfa.tnt.processors.MessageProcessor;
import oracle.rat.tfa.tnt.records.BasicRecord;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XMLHandler is used by the XMLParser (indirectly by the
 * SAX parsing classes) to process each individual message.
 */
public class XMLHandler extends DefaultHandler
{
    /**
     * Wrapped around the raw stream so that a run of sibling msg elements forms one well-formed
     * document.
     */
    public static final String XML_DECLARATION = "<?xml version=\"1.0\" ?>";
    public static final String XML_DOCOPEN     = "<documentelement>";
    public static final String XML_DOCCLOSE    = "</documentelement>";

    public static final String LOGTIME_ATTRIBUTE  = "time";
    public static final String COMPONENT_ATTRIBUTE= "comp_id";
    public static final String HOST_ATTRIBUTE     = "host_id";
    public static final String TYPE_ATTRIBUTE     = "type";

    public static final String MSGTEXT_ELEMENT= "txt";
    public static final String MESSAGE_ELEMENT= "msg";

    /**
     * Holds the character data seen since the most recent start tag.
     */
    private StringBuffer contentBuffer = new StringBuffer();
    private MessageProcessor messageProcessor;

    /**
     * Used only for creating a Source object.
     */
    private String filename;
    private String entryname;
    /**
     * 1-based position of the current msg in the stream, used in the Source label, e.g. "Message:
     * 3" for the third msg.
     */
    private int messageCount;

    /**
     * Values from the most recent msg; a txt reuses them until the next msg replaces them.
     */
    private String type;
    private String component;
    private String timestamp;
    private String host;

    public void setMessageProcessor(MessageProcessor processor)
    {
        messageProcessor = processor;
    }

    //
    // These values are passed in to aid in Source creation
    public void setFilename(String filename)
    {
        this.filename = filename;
    }

    public void setEntryname(String entryname)
    {
        this.entryname = entryname;
    }

    //
    // Reset the message counter for Source creation
    public void resetMessageCount()
    {
        messageCount = 0;
    }

    public void startElement(String namespaceURI,
                             String localName,
                             String qName,
                             Attributes atts)
    {
        // Matches on localName because the parser is namespace aware; attributes are read with an
        // empty namespace URI, so a prefixed attribute would come back null.
        if (MESSAGE_ELEMENT.equals(localName))
        {
            host      = atts.getValue("", HOST_ATTRIBUTE);
            type      = atts.getValue("", TYPE_ATTRIBUTE);
            component = atts.getValue("", COMPONENT_ATTRIBUTE);
            timestamp = atts.getValue("", LOGTIME_ATTRIBUTE);

            messageCount++;
        }

        // Runs for every element, so a txt containing child elements keeps only the text after the
        // last child start tag.
        contentBuffer.setLength(0);
    }

    public void characters(char buf[], int offset, int len)
    {
        // SAX may deliver one text node in several chunks, so they are appended rather than
        // assigned.
        contentBuffer.append(buf, offset, len);
    }

    public void endElement(String namespaceURI,
                           String localName,
                           String qName)
    {
        if (MSGTEXT_ELEMENT.equals(localName))
        {
            // Throws NullPointerException if setMessageProcessor was never called; surrounding
            // whitespace is trimmed from the text.
            messageProcessor.process(new BasicRecord(stripTimezoneColon(timestamp),
                                                     type,
                                                     component,
                                                     host,
                                                     contentBuffer.toString().trim()),
                                     new Source(filename,
                                                entryname,
                                                "Message: "+messageCount));
        }
    }

    /**
     * Removes the character at position 26 (the colon inside the
     * timezone offset) so the timestamp can be parsed by
     * java.text.SimpleDateFormat.
     */
    private String stripTimezoneColon(String timestamp)
    {
        // Null and timestamps of 26 characters or fewer pass through unchanged.
        if (timestamp == null || timestamp.length() <= 26)
        {
            return timestamp;
        }

        // E.g. a 29-character value loses index 26 and comes back 28 characters long.
        return timestamp.substring(0, 26)+timestamp.substring(27);
    }
}
