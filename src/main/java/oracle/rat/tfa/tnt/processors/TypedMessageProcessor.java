package oracle.rat.tfa.tnt.processors;

import java.util.HashMap;
import java.util.regex.Matcher;

import oracle.rat.tfa.tnt.Instance;
import oracle.rat.tfa.tnt.Source;
import oracle.rat.tfa.tnt.records.BasicRecord;
import oracle.rat.tfa.tnt.records.Record;
import oracle.rat.tfa.tnt.util.StringUtils;

public class TypedMessageProcessor extends BaseMessageProcessor {

    public static final String HOST_TOTAL_TOKEN = "TOTAL_TOKEN";
    public static final String HOST_FIRST_TOKEN = "_FIRST";
    public static final String HOST_LAST_TOKEN = "_LAST";

    public String getMessageLabel() {
        return "Message";
    }

    public void process(Record rec, Source source) {
        BasicRecord msgRec = (BasicRecord) rec;
        String host = msgRec.getHost();

        // Records with no message text are skipped entirely and are not even added to
        // totalMessageCount.
        if (StringUtils.hasValue(msgRec.getMessage())) {

            totalMessageCount    ++;

            parseTimestamp(msgRec.getTimestamp());

            Matcher m = null;

            reportStartDate = calcStartDate(reportStartDate); 
            reportEndDate = calcEndDate(reportEndDate);

            /*
             * check for date match, if no match, don't count
             */
            if (checkIfTimestampMatches(msgRec.getTimestamp())) {

                dateMessageCount++;
                matchingDateStartDate = calcStartDate(matchingDateStartDate); 
                matchingDateEndDate = calcEndDate(matchingDateEndDate);


                /* messages are counted per host; records without a host fall back
                 * to the default host when one is configured.
                 */
                if (host == null && defaultHost != null) {
                    host = defaultHost;
                }


                // Types are tallied for every date-matched message, before the type filter below
                // is applied.
                countUniqueOccurrences (messageTypes, msgRec.getType(), host, source);

                // check for type pattern match, if no match, dont count
                if (typePattern != null && msgRec.getType() != null) {
                    m = typePattern.matcher(msgRec.getType());
                }

                // The order of these checks matters: m stays null unless both type and pattern
                // exist, and short-circuiting keeps m.find() from being reached in that case.
                if (msgRec.getType() == null || typePattern == null || m.find()) {
                    /*
                     * valid message(matches date & type), update date counts
                     */
                    matchingTypeStartDate = calcStartDate(matchingTypeStartDate); 
                    matchingTypeEndDate = calcEndDate(matchingTypeEndDate);

                    // Pruning and replacement happen before the ignore check, so ignore patterns
                    // must match the edited text, not the raw message.
                    String message = StringUtils.prune(msgRec.getMessage(), maximumMessageLines);
                    // We edit the message body here using pre-configured replace rules (Text 
                    // that vary in otherwise similar messages like IP address or Dates...)
                    message = replaceMessage (message);

                    /*
                     * check that if message doesn't match one of the ignore patterns,
                     * and if it doesnt it is an error.
                     */
                    if (ignoreMessage(message)) {
                        dateIgnoreErrorCount++;
                    } else {
                        // Only messages matched by no ignore rule add to error counts and error
                        // details.
                        dateErrorCount++;
                        countUniqueOccurrences (errorMessages, message, host, source);
                    }
                } //valid message
            } //timestamp matches filter
        } // has message check of type
    } // process

    @Override
    public boolean printTypeMatches() {
        return true;
    }

    /**
     * Map layout: token maps to a detail map holding HOST_TOTAL_TOKEN with the overall count,
     * TOTAL_TOKEN_FIRST and TOTAL_TOKEN_LAST with the earliest and latest Instance, and per
     * lowercased host a count plus host_FIRST and host_LAST. For example, host "DB01" gives keys
     * "db01", "db01_FIRST" and "db01_LAST". First and last entries exist only if some counted
     * record had a parsed timestamp.
     */
    private void countUniqueOccurrences (HashMap map, String token, String host, Source source) {
        HashMap hostDetail = null;
        String lowercaseHost    = null;
        String hostFirstToken   = null;
        String hostLastToken    = null;
        Instance first = null;
        Instance last = null;

        /*
         * If there is no valid input token, do nothing, exit out.
         */ 
        if (!StringUtils.hasValue(token)) {
            return;
        }

        // A null or empty host adds to the totals only, with no per-host entry.
        if (StringUtils.hasValue(host)) {
            // Lowercase the host so "foo" and "FOO" are rolled up.
            lowercaseHost    = host.toLowerCase();
            hostFirstToken   = lowercaseHost + HOST_FIRST_TOKEN;
            hostLastToken    = lowercaseHost + HOST_LAST_TOKEN;
        }

        /*
         * add the occurrence of the token to the total and to the host,
         * keeping the first and last timestamps seen for each.
         */
        if (map.containsKey(token)) {
            hostDetail = (HashMap) map.get(token);
            // The total key is always written when the token entry is created, so this value is
            // present.
            int hostTotal = ((Integer) hostDetail.get(HOST_TOTAL_TOKEN)).intValue();
            hostTotal++;
            hostDetail.put(HOST_TOTAL_TOKEN, new Integer(hostTotal));

            // update first and last tokens per each message counted
            if (timestampParseSuccess) {
                if (hostDetail.containsKey(HOST_TOTAL_TOKEN + HOST_FIRST_TOKEN)) {
                    first = (Instance) hostDetail.get(HOST_TOTAL_TOKEN + HOST_FIRST_TOKEN);
                    // A strict comparison means that on equal timestamps the first source seen is
                    // kept; the same holds for the last check below.
                    if (timestampAsDate.before(first.getTimestamp())) {
                        hostDetail.put(HOST_TOTAL_TOKEN + HOST_FIRST_TOKEN, new Instance (timestampAsDate, source));
                    }
                } else {
                    hostDetail.put(HOST_TOTAL_TOKEN + HOST_FIRST_TOKEN, new Instance (timestampAsDate, source));
                }

                if (hostDetail.containsKey(HOST_TOTAL_TOKEN + HOST_LAST_TOKEN)) {
                    last = (Instance) hostDetail.get(HOST_TOTAL_TOKEN + HOST_LAST_TOKEN);
                    if (timestampAsDate.after(last.getTimestamp())) {
                        hostDetail.put(HOST_TOTAL_TOKEN + HOST_LAST_TOKEN, new Instance (timestampAsDate, source));
                    }
                } else {
                    hostDetail.put(HOST_TOTAL_TOKEN + HOST_LAST_TOKEN, new Instance (timestampAsDate, source));
                }
            }

                /*
                 * count the host-specific occurrence of the token
                 */
            if (lowercaseHost != null) { //conditional host occurrence
                if (hostDetail.containsKey(lowercaseHost)) { 
                    int currHostTotal = ((Integer) hostDetail.get(lowercaseHost)).intValue();
                    currHostTotal++;
                    hostDetail.put(lowercaseHost, new Integer(currHostTotal));

                    // update first and last tokens per each message counted
                    if (timestampParseSuccess) {
                        if (hostDetail.containsKey(hostFirstToken)) {
                            first = (Instance) hostDetail.get(hostFirstToken);
                            if (timestampAsDate.before(first.getTimestamp())) {
                                hostDetail.put(hostFirstToken, new Instance (timestampAsDate, source));
                            }
                        } else {
                            hostDetail.put(hostFirstToken, new Instance (timestampAsDate, source));
                        }

                        if (hostDetail.containsKey(hostLastToken)) {
                            last = (Instance) hostDetail.get(hostLastToken);
                            if (timestampAsDate.after(last.getTimestamp())) {
                                hostDetail.put(hostLastToken, new Instance (timestampAsDate, source));
                            }
                        } else {
                            hostDetail.put(hostLastToken, new Instance (timestampAsDate, source));
                        }
                    }
                } else { // if this is the first time this host has had the token-specific message
                    hostDetail.put(lowercaseHost, new Integer(1));
                    if (timestampParseSuccess) {
                        hostDetail.put(hostFirstToken, new Instance (timestampAsDate, source));
                        hostDetail.put(hostLastToken, new Instance (timestampAsDate, source));
                    }
                    map.put(token, hostDetail);
                }  
            } //conditional host occurrence
        }  else {
            hostDetail = new HashMap();
            hostDetail.put(HOST_TOTAL_TOKEN, new Integer(1));

            // update first and last tokens per each message counted
            if (timestampParseSuccess) {
                hostDetail.put(HOST_TOTAL_TOKEN + HOST_FIRST_TOKEN, new Instance (timestampAsDate, source));
                hostDetail.put(HOST_TOTAL_TOKEN + HOST_LAST_TOKEN, new Instance (timestampAsDate, source));
            }

            if (lowercaseHost != null) {
                hostDetail.put(lowercaseHost, new Integer(1)) ;
                if (timestampParseSuccess) {
                    hostDetail.put(hostFirstToken, new Instance (timestampAsDate, source));
                    hostDetail.put(hostLastToken, new Instance (timestampAsDate, source));
                }
            }
            map.put(token, hostDetail);
        }
    }

    private boolean ignoreMessage(String message) {
        // Patterns may match anywhere in the message; the first match wins, and null slots are
        // skipped.
        for (int i = 0; i < ignoreRules.length; i++) {
            if (ignoreRules[i] != null) {
                Matcher m = ignoreRules[i].matcher(message);
                if (m.find()) {
                    return true;
                }
            }
        }
        return false;
    }

    private String replaceMessage(String message) {
        String editedMessage = message;
        // Rules pair with texts by index and run in order, each on the previous result; texts
        // without a matching rule, and null entries, are skipped.
        for (int i = 0; i < replaceText.length; i++) {
            if (replaceText[i] != null && i < replaceRules.length) {
                if (replaceRules[i] != null) {
                    Matcher m = replaceRules[i].matcher(editedMessage);
                    editedMessage = m.replaceAll(replaceText[i]);
                }
            }

        }
        return editedMessage; 
    }
}
