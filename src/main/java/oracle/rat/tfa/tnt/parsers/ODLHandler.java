/*
 * SAX handler that turns ODL XML messages into BasicRecords for a MessageProcessor. Each MESSAGE
 * start clears the per-message fields and increments a counter. The text of each element collects
 * in one shared buffer, which every startElement clears. endElement copies that text into the
 * timestamp, thread or host field; on MSG_TEXT it builds a record from the fields captured so far
 * and sends it. A record therefore carries only values whose elements closed before MSG_TEXT in
 * that message. The processor, filename and entryname must be set before parsing.
 */
package oracle.rat.tfa.tnt.parsers;

import oracle.rat.tfa.tnt.Source;
import oracle.rat.tfa.tnt.processors.MessageProcessor;
import oracle.rat.tfa.tnt.records.BasicRecord;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ODLHandler extends DefaultHandler {
    /**
     * ODLParser places these around the raw stream so a run of MESSAGE elements parses as one
     * document under a single root.
     */
    public static final String XML_DECLARATION = "<?xml version=\"1.0\" ?>";
    public static final String XML_DOCOPEN = "<documentelement>";
    public static final String XML_DOCCLOSE = "</documentelement>";
    public static final String LOGTIME_ELEMENT = "TSTZ_ORIGINATING";
    public static final String TYPE_ELEMENT = "MSG_TYPE";
    public static final String THREAD_ELEMENT = "THREAD_ID";
    public static final String HOST_ELEMENT = "HOST_ID";
    public static final String TYPE_ATTRIBUTE = "TYPE";
    public static final String MSGTEXT_ELEMENT = "MSG_TEXT";
    public static final String MESSAGE_ELEMENT = "MESSAGE";
    private StringBuffer contentBuffer;
    private MessageProcessor messageProcessor;
    private String type;
    private String thread;
    private String timestamp;
    private String host;
    private String filename;
    private String entryname;
    /**
     * This is the 1-based number of the current message in the stream, used in the "Message: n"
     * source label. Reset it before each new stream.
     */
    private int messageCount;

    public ODLHandler() {
        contentBuffer = new StringBuffer();
    }

    public void setMessageProcessor(MessageProcessor processor) {
        messageProcessor = processor;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setEntryname(String entryname) {
        this.entryname = entryname;
    }

    public void resetMessageCount() {
        messageCount = 0;
    }

    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) {
        // Element names are compared by localName, which SAX fills in when the parser is
        // namespace-aware, as ODLParser configures it.
        if (MESSAGE_ELEMENT.equals(localName)) {
            // Message start, reset related fields
            host = null;
            type = null;
            thread = null;
            timestamp = null;
            messageCount++;
        }
        // Clear content buffer
        contentBuffer.setLength(0);
        // Read type attribute
        if (TYPE_ELEMENT.equals(localName)) {
            // The message type comes from the TYPE attribute of MSG_TYPE with no namespace, not
            // from the element's text.
            type = attributes.getValue("", TYPE_ATTRIBUTE);
        }
    }

    public void characters(char[] ch, int start, int length) {
        // SAX may split one element's text across several calls, so chunks are appended rather
        // than assigned.
        contentBuffer.append(ch, start, length);
    }

    public void endElement(String uri, String localName, String qName) {
        if (LOGTIME_ELEMENT.equals(localName)) {
            // Change timestamp
            timestamp = contentBuffer.toString().trim();
        }
        else if (THREAD_ELEMENT.equals(localName)) {
            thread = contentBuffer.toString().trim();
        }
        else if (MSGTEXT_ELEMENT.equals(localName)) {
            // Publish message text
            messageProcessor
                .process(new BasicRecord(stripTimezoneColon(timestamp), type,
                thread, host, contentBuffer.toString().trim()),
                new Source(filename, entryname, "Message: " + messageCount));
        }
        else if (HOST_ELEMENT.equals(localName)) {
            host = contentBuffer.toString().trim();
        }
    }

    /**
     * Index 26 is the offset colon when the milliseconds have three digits: the date spans 0-9,
     * 'T' is 10, the time 11-18, '.' is 19, the millis 20-22, the sign 23 and the offset hours
     * 24-25. A null or short value is returned unchanged.
     */
    private String stripTimezoneColon(String timestamp) {
        /*
         * Example: 2012-08-27T02:16:26.000+00:00, convert to
         * 2012-08-27T02:16:26.000+0000
         */
        if (timestamp != null && timestamp.length() > 26) {
            return timestamp.substring(0, 26) + timestamp.substring(27);
        }
        return timestamp;
    }
}
