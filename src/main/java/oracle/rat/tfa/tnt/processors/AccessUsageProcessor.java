/*
 * Counts requests per user within each component, the component being found from the first
 * directory of the request path. processValidRecord normalises user and component names and
 * countUser tallies them into genericCounter, which here maps each component to a HashMap of user
 * name to Integer count. generateMessages renders the counts as a text report and record pushes
 * the same counts to a Recorder as statistics; both walk components alphabetically and users in
 * Summary's sort order.
 */
package oracle.rat.tfa.tnt.processors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.rat.tfa.tnt.PlainText;
import oracle.rat.tfa.tnt.Source;
import oracle.rat.tfa.tnt.Summary;
import oracle.rat.tfa.tnt.recorders.DefaultStatsRecorder;
import oracle.rat.tfa.tnt.recorders.Recordable;
import oracle.rat.tfa.tnt.recorders.Recorder;
import oracle.rat.tfa.tnt.records.AccessRecord;
import oracle.rat.tfa.tnt.records.Record;
import oracle.rat.tfa.tnt.records.StatsRecord;
import oracle.rat.tfa.tnt.util.FormatUtils;
import oracle.rat.tfa.tnt.util.MiscUtils;
import oracle.rat.tfa.tnt.util.StringUtils;

/**
 * AccessUsageProcessor parses out http requests and determines
 * the user-by-component usage.
 */
public class AccessUsageProcessor extends AccessMappedProcessor implements Recordable
{
    public static final String OTHER_TOKEN     = "unknown";
    public static final String USER_HEADER     = "Requests----- User--------------------";
    public static final String USER_REQ_METRIC = "usr_http_req";

    /**
     * Replaceable through setRecorder; record initialises it with the supplied properties before
     * use and finishes it afterwards.
     */
    private   Recorder         recorder        = new DefaultStatsRecorder();
    
    /**
     * Emits one StatsRecord per user per component, carrying component, user, request count and
     * the end of the period as its date; begin is not read. Service and host come from the group's
     * properties and are looked up again for every record.
     */
    public void record(ArrayList msgs, Date begin, Date end, String group, Properties recorderProperties)
    {
        recorder.init(recorderProperties);

        String[] components = createSortedArrayOfComponents();

        for (int i=0; i < components.length; i++)
        {
            Summary[] users = createSortedArrayOfUsers(components, i);

            for (int j=0; j < users.length; j++)
            {
                recorder.record(new StatsRecord(MiscUtils.getGroupProperty(recorderProperties, group, "service", "Error: Unable to determine {0} for statistics recording, you must specify a value for the \"{1}\" property in the configuration file."),
                                                components[i],
                                                null,
                                                USER_REQ_METRIC,
                                                MiscUtils.getGroupProperty(recorderProperties, group, "host", "Error: Unable to determine {0} for statistics recording, you must specify a value for the \"{1}\" property in the configuration file."),
                                                users[j].getName(),
                                                null,
                                                new java.sql.Date(end.getTime()),
                                                users[j].getTotalCount()));
            }
        }

        recorder.finish(msgs);
    }

    public void setRecorder(Recorder rec)
    {
        recorder = rec;
    }

    public Recorder getRecorder()
    {
        return recorder;
    }

    public void processValidRecord(Record rec, Source source)
    {
        AccessRecord record = (AccessRecord)rec;

        String user = record.getUser();

        // Null users are ignored, while empty and "-" users are counted as "anonymous".
        if (user != null)
        {
            if ("".equals(user) || "-".equals(user))
            {
                user = "anonymous";
            }

            String firstDir = StringUtils.get1stDirFromRequest(record.getRequest());

            // Requests without a first directory are skipped entirely.
            if (firstDir != null)
            {
                String component = (String)pathMap.get("/"+firstDir);

                if (component == null)
                {
                    component = OTHER_TOKEN;
                }

                // Normalising happens after the pathMap lookup, so map keys must match the
                // request's case; e.g. user "Bob@host " in component "Mail" is counted as "bob"
                // under "mail".
                user = trimLowerName(user);
                component = component.toLowerCase();

                countUser(user, component, record.getRequest());
            }
        }
    }

    /**
     * Creates the component's user map on first use, then adds one to the user's count, e.g. a
     * second request from "bob" moves his entry from 1 to 2.
     */
    void countUser(String user, String component, String request)
    {
        HashMap map = (HashMap)genericCounter.get(component);

        if (map == null)
        {
            map = new HashMap();

            genericCounter.put(component, map);
        }

        Logger logger = Logger.getLogger("oracle.rat.tfa.tnt.processors.AccessUsageProcessor");

        logger.finer("First dir: "+component+" for user: "+user+" from "+request);

        if (map.containsKey(user))
        {
            int count = ((Integer)map.get(user)).intValue();

            count++;

            map.put(user, new Integer(count));
        }
        else
        {
            map.put(user, new Integer(1));
        }
    }

    /**
     * Prints the per-component summary table first, then a section listing every user of each
     * component.
     */
    public void generateMessages(ArrayList output)
    {
        String[] components = createSortedArrayOfComponents();

        output.add(new PlainText(""));
        output.add(new PlainText("Request summary (all requests included regardless of http status)"));
        output.add(new PlainText(""));
        output.add(new PlainText("      Requests     User Count Component"));
        output.add(new PlainText("-------------- -------------- -------------"));

        showRequestCountByComponent(components, output);
        showComponentsByUser(components, output);
    }

    private void showRequestCountByComponent(String[] components, ArrayList output)
    {
        for (int i=0; i < components.length; i++)
        {
            HashMap userMap = (HashMap)genericCounter.get(components[i]);

            Summary[] users = Summary.convertMapToArray(userMap, true);

            // The request total is the sum of the users' counts and the user count is the number
            // of distinct users; both are right-aligned to 14 columns to sit under the dashed
            // header.
            int totalCount = 0;

            for (int j=0; j < users.length; j++)
            {
               totalCount += users[j].getTotalCount();
            }

            String reqCount  = FormatUtils.getIndentedCommaInt(totalCount, 14);
            String userCount = FormatUtils.getIndentedCommaInt(userMap.size(), 14);

            output.add(new PlainText(reqCount+" "+userCount+" "+components[i]));
        }
    }

    private void showComponentsByUser(String[] components, ArrayList output)
    {
        for (int i=0; i < components.length; i++)
        {
            addComponentHeading(output, components, i);

            Summary[] users = createSortedArrayOfUsers(components, i);

            for (int j=0; j < users.length; j++)
            {
               String count = FormatUtils.getIndentedCommaInt(users[j].getTotalCount(), 14);

               output.add(new PlainText(count+" "+users[j].getName()));
            }
        }
    }

    private Summary[] createSortedArrayOfUsers(String[] components, int componentNbr)
    {
        HashMap userMap = (HashMap)genericCounter.get(components[componentNbr]);

        Summary[] users = Summary.convertMapToArray(userMap, true);

        Arrays.sort(users);

        return users;
    }

    private void addComponentHeading(ArrayList output, String[] components, int componentNbr)
    {
        output.add(new PlainText(""));
        output.add(new PlainText("Component: "+components[componentNbr]));
        output.add(new PlainText(""));
        output.add(new PlainText(USER_HEADER));
    }

    private String[] createSortedArrayOfComponents()
    {
        // Sized from the map so each key fills one slot; sorting gives the alphabetical order
        // shared by the report and record.
        String[] components = new String[genericCounter.size()];

        int offset = 0;

        Iterator keysIter = genericCounter.keySet().iterator();

        while (keysIter.hasNext())
        {
            components[offset] = (String)keysIter.next();

            offset++;
        }

        Arrays.sort(components);

        return components;
    }

    /**
     * Drops any domain suffix starting at "@" and returns the
     * trimmed, lower-cased user name.
     */
    private String trimLowerName(String user)
    {
        int offset = user.indexOf("@");

        // E.g. "Bob@host " gives "bob", and " Ann " without a suffix gives "ann".
        if (offset > -1)
        {
            return user.substring(0, user.indexOf("@")).trim().toLowerCase();
        }

        return user.trim().toLowerCase();
    }
}
