/*
 * Collects the settings and counters of a log search and can fill the counters from a
 * SearchResult. deriveStatistics walks the info messages, counting analysed files and files that
 * failed to read by the text each message renders. It then walks the heading messages that are
 * LabelledText and adds their counts by label. Counters only grow, so deriving from several
 * results in turn sums them.
 */
package oracle.rat.tfa.tnt;

import oracle.rat.tfa.tnt.util.StringUtils;

/**
 *  Search statistics have a username, service, component,
 *  host, interval, filter, elapsed_time, file_count,
 *  message_count, interval_count, match_count.
 */
public class SearchStatistics {
		
    private String username;
    private String service;
    private String component;
    private String host;
    private String interval;
    private String pattern;
    private String filter;
    /**
     * Has no initializer, so it stays 0 until setElapsedTime is called.
     */
    private long elapsedTime;
    
    private long fileCount = 0;
    private long fileBadCount = 0;
    private long exceptionCount = 0;
    private long messageCount = 0;
    private long intervalCount = 0;
    private long matchCount = 0;
    /**
     * Counts Match count headings whose value is above zero, not the matches themselves.
     */
    private long hostMatchCount = 0;
    
    public SearchStatistics() {}
    
    public String toString() {
        // Null fields appear as the text null, because string concatenation converts them that
        // way.
        StringBuffer buffer = new StringBuffer("SearchStatistics: ");
	buffer.append("username="+username); 
        buffer.append(",service="+service); 
	buffer.append(",component="+component); 
        buffer.append(",host="+host); 
	buffer.append(",interval="+interval);
	buffer.append(",pattern="+pattern);
	buffer.append(",filter="+filter);
        buffer.append(",elapsed_time="+elapsedTime);
        buffer.append(",file_count="+fileCount);
        buffer.append(",file_bad_count="+fileBadCount);
        buffer.append(",exception_count="+exceptionCount);
        buffer.append(",message_count="+messageCount);
        buffer.append(",interval_count="+intervalCount);
        buffer.append(",match_count="+matchCount);
        buffer.append(",host_match_count="+hostMatchCount);
        
        return buffer.toString();
    }
    
    public long getFileCount() {
        return fileCount;
    }
    
    public long getFileBadCount() {
        return fileBadCount;
    }
    
    public long getExceptionCount() {
        return exceptionCount;
    }

    public long getMessageCount() {
        return messageCount;
    }

    public long getIntervalCount() {
        return intervalCount;
    }

    public long getMatchCount() {
        return matchCount;
    }

    public long getHostMatchCount() {
        return hostMatchCount;
    }

    public String getUsername() {
        return username;
    }

    public String getService() {
        return service;
    }

    public String getComponent() {
        return component;
    }

    public String getHost() {
        return host;
    }

    public String getInterval() {
        return interval;
    }

    public String getPattern() {
        return pattern;
    }

    public String getFilter() {
        return filter;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }
    
    public void incrementHostMatchCount() {
        hostMatchCount++;
    }
    
    /**
     * The int overloads add the given amount as is; nothing checks its sign.
     */
    public void incrementExceptionCounter(int count) {
        exceptionCount += count;
    }
    
    public void incrementExceptionCounter() {
        exceptionCount++;
    }
    
    public void incrementFileCounter() {
        fileCount++;
    }
    
    public void incrementFileBadCounter() {
        fileBadCount++;
    }
    
    public void incrementMessageCounter(int count) {
        messageCount += count;
    }
    
    public void incrementMatchCounter(int count) {
        matchCount += count;
    }
    
    public void incrementIntervalCounter(int count) {
        intervalCount += count;
    }
    
    /**
     * Derive statistics for the search based on the messages in the result.
     *
     * @param statisticsOpt Statistics object to hold calculated values
     * @param resultOpt SearchResult object of results from search completion
     */
    public static void deriveStatistics(SearchStatistics statisticsOpt,SearchResult resultOpt) {
        // A null result leaves every counter unchanged.
        if (resultOpt!=null) {
                
            countInfoMessages(statisticsOpt,resultOpt.getInfoMessages());
            countHeadingMessages(statisticsOpt,resultOpt.getHeadingMessages());
        }
    }
    
    private static void countInfoMessages(SearchStatistics statisticsIn, Renderable[] messages) {
        if (messages!=null) {
           for (int i=0;i<messages.length;i++) {
               // Null entries in the array are skipped.
               if (messages[i]!=null) {
                   countSingleInfoMessage(statisticsIn,messages[i]);
               }
           }
        }
    }
    
    private static void countSingleInfoMessage(SearchStatistics statisticsIn, Renderable mesgIn) {
        // Classification goes by the prefix of the rendered text: an analyzing-file message adds
        // one to fileCount, a fatal read error adds one to fileBadCount, and any other text is
        // ignored.
        String messageText = mesgIn.render(0);
        if (messageText.startsWith("INFO: analyzing file: ")) {
            statisticsIn.incrementFileCounter();
        } else if (messageText.startsWith("FATAL READ ERROR: ")) {
            statisticsIn.incrementFileBadCounter();
        }
        return;
    }
    
    private static void countHeadingMessages(SearchStatistics statistics, Renderable[] messages) {
        if (messages!=null) {
           for (int i=0;i<messages.length;i++) {
               if (messages[i]!=null) {
                   // Only LabelledText headings carry the label and value pair read here; any
                   // other Renderable is ignored.
                   if (messages[i] instanceof LabelledText) {
                       countSingleHeadingMessage(statistics,(LabelledText) messages[i]);
                   }
               }
           }
        }
        return;
    }
    
    private static void countSingleHeadingMessage(SearchStatistics statistics, LabelledText text) {
        int matchCount = 0;
        
        String labelPart = text.getLabel();
        String textPart = text.getText();
        // Labels are matched exactly, except the interval one, which only needs its prefix, so
        // that label may carry further words.
        if ("Total message count".equals(labelPart)) {
            statistics.incrementMessageCounter(parseCount(textPart));
        } else if ("Match count".equals(labelPart)) {
            matchCount = parseCount(textPart);
            statistics.incrementMatchCounter(matchCount);
            // For example, a Match count heading with text "12" adds 12 to matchCount and 1 to
            // hostMatchCount, while text "0" adds nothing to either.
            if (matchCount>0) {
                statistics.incrementHostMatchCount();
            }
        } else if (labelPart.startsWith("Messages matching")) { // Messages matching field expressions on interval
            statistics.incrementIntervalCounter(parseCount(textPart));
        }
        return;
    }
    
    private static int parseCount(String textIn) {
        int returnVal = 0;
        // When hasValue is false the count stays 0.
        if (StringUtils.hasValue(textIn)) {
            // Only the part before " from " is read, with thousands commas removed: "1,234 from 5
            // files" yields "1234" and so 1234.
            String[] dataStr = textIn.split(" from ");
            String nbrStr = dataStr[0].replace(",","").trim();
            
            try {
                // Text that is not a plain int, or is too large for one, counts as 0 instead of
                // throwing.
                returnVal = Integer.parseInt(nbrStr);
            } catch (NumberFormatException e) {}
        }
        return returnVal;
    }

}
