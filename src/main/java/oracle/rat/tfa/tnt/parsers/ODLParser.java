/*
 * Parses an ODL XML log by wrapping the stream in an XML declaration and a root element, then
 * running a SAX parser with an ODLHandler that sends each message to processor. Parse failures do
 * not propagate: they become a single PlainText entry in the returned array, so an empty array
 * means the stream parsed fully. The factory and handler are created once and reused on every
 * call, so one instance should parse one stream at a time.
 */
package oracle.rat.tfa.tnt.parsers;

import framework.Task;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oracle.rat.tfa.tnt.PlainText;
import oracle.rat.tfa.tnt.Renderable;
import oracle.rat.tfa.tnt.util.FileUtils;

public class ODLParser extends BaseFileParser {
    /**
     * The handler removes the colon from the offset before records reach the processor, so
     * timestamps arrive as e.g. "2012-08-27T02:16:26.000+0000".
     */
    public static String DEFAULT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSzzzzz";
    private SAXParserFactory spf;
    private SAXParser parser;
    private ODLHandler handler;
    private Task task;

    public ODLParser() {
        handler = new ODLHandler();
        spf = SAXParserFactory.newInstance();
        spf.setValidating(false);
        spf.setNamespaceAware(true);
        try {
            // These turn off resolution of external entities referenced from the log; a factory
            // that rejects either feature throws, and the catch below keeps its defaults.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            // Features not supported by this parser, keep its defaults
        }
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public Task getTask() {
        return task;
    }

    public Renderable[] parse(InputStream ins, String inputStreamName,
                              String entryName) throws IOException, InterruptedException {
        ArrayList<Renderable> renderables = new ArrayList<>();
        processor.setDateFormat(DEFAULT_DATE_FORMAT);
        handler.setMessageProcessor(processor);
        handler.setFilename(inputStreamName);
        handler.setEntryname(entryName);
        handler.resetMessageCount();
        InputStream myins =
            FileUtils.getCompositeInputStream(ODLHandler.XML_DECLARATION +
                                              ODLHandler.XML_DOCOPEN, ins,
                                              ODLHandler.XML_DOCCLOSE);
        // Cancellation is checked only once, before parsing starts; a SAX parse already running is
        // not interrupted.
        if(task != null && task.getState() == Task.CANCELLED){
            throw new InterruptedException("Interrupted");
        }
        try {
            parser = spf.newSAXParser();
            parser.parse(myins, handler);
        }
        catch (Exception e) {
            MessageFormat mf = new MessageFormat(ERROR_PROCESSING_EXCEPTION);
            renderables.add(new PlainText(mf.format(new Object[] {
                                                    inputStreamName, e } )));
        }
        Renderable[] result = new Renderable[renderables.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = renderables.get(i);
        }
        return result;
    }

    public Renderable[] parse(File file) throws IOException, InterruptedException {
        // Plain files have no archive entry, so the entry name is null.
        return parse(getInputStream(file), file.getAbsolutePath(), null);
    }
}
