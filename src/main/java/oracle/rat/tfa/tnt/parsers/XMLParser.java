package oracle.rat.tfa.tnt.parsers;

import framework.Task;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oracle.rat.tfa.tnt.PlainText;
import oracle.rat.tfa.tnt.Renderable;
import oracle.rat.tfa.tnt.util.FileUtils;

/**
 * XMLParser recognizes XML formatted log files made of
 * msg elements containing txt elements.
 */
public class XMLParser extends BaseFileParser
{
    /**
     * This pattern expects the timezone offset without a colon, which XMLHandler removes before
     * the record is built.
     */
    public static String DEFAULT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSzzzzz";

    private SAXParserFactory spf;
    private SAXParser parser;
    private XMLHandler handler;
    private Task task;

    public XMLParser()
    {
        handler = new XMLHandler();

        spf = SAXParserFactory.newInstance();
        spf.setValidating(false);
        // Namespace awareness is required because XMLHandler compares localName, which is
        // otherwise not filled in.
        spf.setNamespaceAware(true);
    }

    public void setTask(Task task)
    {
        this.task = task;
    }

    public Task getTask()
    {
        return task;
    }

    public Renderable[] parse(InputStream is, String filename, String entryname)
                   throws IOException, InterruptedException
    {
        ArrayList summaries = new ArrayList();

        // The one handler carries per-file state (processor, names, count), so calls to parse must
        // not overlap. Resetting the count restarts message numbering for each file.
        processor.setDateFormat(DEFAULT_DATE_FORMAT);
        handler.setMessageProcessor(processor);

        handler.setFilename(filename);
        handler.setEntryname(entryname);
        handler.resetMessageCount();

        //
        // The XML files lack a single root element tag, so we need to
        // surround the stream with the necessary tags to process it as XML
        InputStream mungedIs = FileUtils.getCompositeInputStream(XMLHandler.XML_DECLARATION+XMLHandler.XML_DOCOPEN,
                                                                 is,
                                                                 XMLHandler.XML_DOCCLOSE);

        //
        // Before processing the parser, check to have Task stopped. If stopped
        // throw a InterruptedException so that parsing will be stopped.
        if (task != null && task.getState() == Task.CANCELLED)
        {
             throw new InterruptedException("Interrupted");
        }
        
        try
        { 
            // A new SAX parser is created for each file, while the configured factory is reused.
            parser = spf.newSAXParser();

            parser.parse(mungedIs, handler);
        }
        catch (Exception e)
        {
            // Any parse failure becomes a single summary line. Records already handed to the
            // processor before the failure stay counted. On success the returned array is empty.
            MessageFormat form = new MessageFormat(ERROR_PROCESSING_EXCEPTION);

            summaries.add(new PlainText(form.format(new Object[]{filename, e})));
        }

        Renderable[] results = new Renderable[summaries.size()];

        for (int i=0; i < results.length; i++)
        {
            results[i] = (Renderable)summaries.get(i);
        }

        return results;
    }
}
