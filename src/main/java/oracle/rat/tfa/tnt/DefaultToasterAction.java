/*
 * Implements ToasterAction by driving a Toaster as if it were run from the command line. runSearch
 * builds an argument array from the toaster's ruleset, group, config file and minutes-ago values
 * plus the search inputs. It runs the toaster with in-memory streams, then reads matches and a log
 * match count from its message processor. These are packed, together with the toaster's info and
 * header messages, into a SearchResult.
 */
package oracle.rat.tfa.tnt;

import framework.Task;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

import oracle.rat.tfa.tnt.processors.BaseMessageProcessor;
import oracle.rat.tfa.tnt.processors.PatternMatchingMessageProcessor;
import oracle.rat.tfa.tnt.records.BasicRecord;
import oracle.rat.tfa.tnt.util.StringUtils;

public class DefaultToasterAction implements ToasterAction {


    public DefaultToasterAction() {
        super();
    }

    public Toaster createToasterInstance(String configurationFilename, String ruleSetName, String groupName, int minutesAgo, Task task) {

        return new Toaster(configurationFilename, ruleSetName, groupName, minutesAgo, task);

    }

    public SearchResult runSearch(Toaster toaster, String searchPattern, String searchZone, int lineLimit) throws Exception {

        // The toaster writes to these in-memory streams instead of the console.
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(outBytes);

        ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
        PrintStream err = new PrintStream(errBytes);

        // The sixteen fixed slots hold nine flags, seven of them followed by a value. Each
        // optional pair, -z with a zone and -m with a limit, adds two slots, so a zone plus a
        // limit of 50 gives 20 elements.
        int numArgs = 16;
        if (StringUtils.hasValue(searchZone)) {
            numArgs++;
            numArgs++;
        }
        // Only a positive limit adds -m; zero or a negative value leaves the option out.
        if (lineLimit > 0) {
            numArgs++;
            numArgs++;
        }

        String [] args = new String[numArgs];

        args[0] = "-q";
        args[1] = "-i";
        args[2] = "message";
        args[3] = "-r";
        args[4] = toaster.getRulesetName();
        args[5] = "-g";
        args[6] = toaster.getGroupName();
        args[7] = "-c";
        args[8] = toaster.getConfigFilename();
        args[9] = "-p";
        args[10] = searchPattern;
        args[11] = "-o";
        args[12] = "oracle.rat.tfa.tnt.processors.PatternMatchingMessageProcessor";
        args[13] = "-a";
        args[14] = Integer.toString(toaster.getMinutesAgo());
        args[15] = "-e";
        // Tracks the last filled slot; each pre-increment writes the next free one, so the array
        // is filled exactly to the size computed above.
        int lastElementInUse = 15;

        if (StringUtils.hasValue(searchZone)) {
            args[++lastElementInUse] = "-z";
            args[++lastElementInUse] = searchZone;
        }

        if (lineLimit > 0) {
            args[++lastElementInUse] = "-m";
            args[++lastElementInUse] = Integer.toString(lineLimit);
        }

        toaster.start(args, out, err);

        BaseMessageProcessor processor = toaster.getMessageProcessor();

        // The cast relies on the -o argument above selecting PatternMatchingMessageProcessor; any
        // other processor type would throw ClassCastException.
        List matches = ((PatternMatchingMessageProcessor)processor).getMatches();

        return new SearchResult(true,  toaster.getInfoMessages(), toaster.getHeaderMessages(),
            convertList(matches), ((PatternMatchingMessageProcessor)processor).getLogMatchCount());

    }

    public AnalysisResult runAnalysis(Toaster toaster, String ruleset) {

        AnalysisResult ret = new AnalysisResult();

        throw new IllegalStateException("not implemented yet");

    }

    /**
     * Copies list elements in iteration order into an array of the same size; any element that is
     * not a BasicRecord makes the cast throw ClassCastException.
     */
    BasicRecord[] convertList(List list) {

        BasicRecord[] ret = new BasicRecord[list.size()];
        int i = 0;
        Iterator it= list.iterator();
        while (it.hasNext()) {
            ret[i++] = (BasicRecord)it.next();
        }
        return ret;

    }

}
