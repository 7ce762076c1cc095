/*
 * Runs a log-file analysis driven by command-line options. validateNonHelpOptions overrides a
 * base-class hook and reads each option into fields: it can load a configuration file, swap in
 * another message processor, and build a group's rule patterns and filesets. Once the base class's
 * parseCommandLineArguments accepts the arguments, start finishes the processor's setup. It then
 * parses the command-line fileset and each configured fileset through that processor and prints
 * info and summary messages. Warnings and parse results from every step collect in the shared
 * infoMessages list, so later steps see what earlier ones added.
 */
package oracle.rat.tfa.tnt;

import framework.Task;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import oracle.rat.tfa.tnt.processors.BaseMessageProcessor;
import oracle.rat.tfa.tnt.processors.PatternMatchingMessageProcessor;
import oracle.rat.tfa.tnt.processors.TypedMessageProcessor;
import oracle.rat.tfa.tnt.recorders.Recordable;
import oracle.rat.tfa.tnt.util.MiscUtils;
import oracle.rat.tfa.tnt.util.StringUtils;

/**
 * Holds the state of one analysis run. The option loaders fill its fields before start reads them,
 * so an instance serves a single run.
 */
public class Toaster extends Application {

    public static final String BANNER = "toaster - log file analyzer.";

    /**
     * Usage line handed to parseCommandLineArguments along with BANNER.
     */
    public static final String SYNTAX = "java [-DentityExpansionLimit=1000000] [-cp oracle.rat.tfa.tnt.jar] toaster";

    /**
     * Used when -n is absent or below one; an unparseable -n keeps whatever value is already set.
     */
    public static final int DEFAULT_SUMMARIZE_NUMBER = 20;

    /**
     * Message templates in MessageFormat syntax: each {n} is replaced by the n-th element of the
     * Object array passed to format.
     */
    public static final String ARGUMENT_NONEXISTENT_FILE = "Error: configuration filename argument specified by command line option -c refers to file that does not exist. Filename: {0}";

    public static final String ARGUMENT_INVALID_AGO = "Error: minutes ago value of {0} specified by command line option -a is not valid, you must specify a positive integer value greater than zero, for example -a 60";

    public static final String ARGUMENT_AGO_DATE_CLASH = "Error: you have specified a minutes ago value using the -a parameter as well as a date value using the -d parameter.  You cannot use -a along with -d.";

    public static final String ARGUMENT_AGO_RANGE_CLASH = "Error: you have specified a minutes ago value using the -a parameter as well as a date range using one or both of the -f and -t parameters.  You cannot use -a along with -t or -f.";

    public static final String ARGUMENT_DATE_RANGE_CLASH = "Error: you have specified a date value using the -d parameter as well as a date range using one or both of the -f and -t parameters.  You cannot use -d along with -t or -f.";

    public static final String ARGUMENT_ONLY_ONE_SIDE_OF_RANGE = "Error: you have specified a date range using only one of the two required parameters.  You must supply both -f and -t parameters, not just one of them.";

    public static final String ARGUMENT_RANGE_WRONG_SIZE = "Error: when you specify a date range using the -t or -f parameters, the size of the date must be exactly 11 characters, the format is DD/MON/YYYY (26/MAY/1958)";

    public static final String ARGUMENT_UNPARSEABLE_DATE = "Error: you have specified a value of {0} for the {1} parameter that is not recognizable as a date, the format required is DD/MON/YYYY (26/MAY/1958)";

    public static final String ARGUMENT_RANGE_FROM_AFTER_TO = "Error: you have specified an invalid date range, the from date value of {0} specified with the -f parameter is after the to date value of {1} specified with the -t parameter.  The from date must be before the to date in a date range.";

    public static final String PROCESSOR_PROPERTY_INVALID = "Error: The value of {0} specified for the \"processor\" property is not a valid processor, exception: {1}";

    public static final String ARGUMENT_NO_FILE_SPECIFIED = "Error: group {0} specified has no matching configuration filename, you must also specify configuration filename with -c command line option.";

    public static final String WARNING_INVALID_REGEX = "Warning, {0} rule not used, the regular expression {1} is not valid, see property {2} in file {3}, Error: {4}";

    public static final String WARNING_DUPLICATE_PROP = "Warning, property {0} duplicated in file {1}, value {2} replaced with {3}";

    public static final String WARNING_INVALID_FILESET = "Warning, fileset {0} in file {1} will be ignored, it could not be created, exception: {2}";

    /**
     * Values for infoLevel chosen by -i. TOP prints info messages in full before the summary. NONE
     * and BOTTOM print them with MODE_INFO_SUPPRESS at that point. BOTTOM also prints them with
     * MODE_INFO_ONLY after the summary. MESSAGE prints none of these blocks.
     */
    public static final int INFO_TOP = 0;
    public static final int INFO_NONE = 1;
    public static final int INFO_BOTTOM = 2;
    public static final int INFO_MESSAGE = 3;

    /**
     * Start of the -a window, computed as the current time minus the minutes; set only when -a is
     * valid.
     */
    private Date agoDate;

    /**
     * Replace and explain rules travel in pairs: replaceRules with replaceText and explainRules
     * with explainText. Each array holds entries numbered from 1 in the configuration file.
     */
    private Pattern[] ignoreRules = new Pattern[0];

    private Pattern[] explainRules = new Pattern[0];

    private Pattern[] replaceRules = new Pattern[0];

    private String[] explainText = new String[0];

    private String[] replaceText = new String[0];

    /**
     * Collects warnings, configuration messages and parse results from every step; start renders
     * these and they are also counted for fatal read errors.
     */
    private ArrayList infoMessages = new ArrayList();

    /**
     * Stays null until start formats the summary.
     */
    private ArrayList headerMessages;

    private int summarizeNumber = DEFAULT_SUMMARIZE_NUMBER;

    /**
     * Lines per message handed to the processor; -m can change it, and values below one fall back
     * to 10 except under PatternMatchingMessageProcessor.
     */
    private int maximumMessageLines = 10;

    private Properties configProperties = new Properties();

    private Formatter formatter = new Formatter();

    /**
     * Filesets of the selected group; empty unless -g names one, since only loadOptionG assigns
     * it.
     */
    private FileSet[] filesets = new FileSet[0];

    private FileSet commandLineFileset;

    /**
     * Either the -d text or today's date as yyyy-MM-dd; start compiles it as a regular expression.
     */
    private String timestampMatch;

    private File configFile;

    private String timestampLabel;

    private String typeMatch;

    private String extraInfo;

    private int infoLevel;

    /**
     * Passed to each configured fileset when it is built, so it must be settled before loadOptionG
     * runs.
     */
    private boolean ignoreFileTimestamps = true;

    /**
     * Default processor; loadOptionC may replace it with a class named in the configuration or by
     * -o.
     */
    private BaseMessageProcessor messageProcessor = new TypedMessageProcessor();

    private iParameterGenerator paramGenerator = new ParameterGenerator();

    private String configFilename;

    private String rulesetName;

    private String groupName;

    private int minutesAgo;
    private String[] startArgs;

    private Task task;


    public Toaster() {
    }

    /**
     * Stores values that the getters expose. Within this class only task is used for work:
     * getFileSetDefinitions hands it to each fileset.
     */
    public Toaster(String configFilename, String rulesetName, String groupName, int minutesAgo, Task task) {
        this.configFilename = configFilename;
        this.rulesetName = rulesetName;
        this.groupName = groupName;
        this.minutesAgo = minutesAgo;
        this.task = task;
    }

    public Task getTask() {
        return task;
    }

    public String getConfigFilename() {
        return configFilename;
    }

    public String getRulesetName() {
        return rulesetName;
    }

    public String getGroupName() {
        return groupName;
    }

    public String[] getStartArguments(){
        return this.startArgs;
    }

    /**
     * Each call builds a new array from the current list contents.
     */
    public Renderable[] getInfoMessages(){
        return convertToRenderable(infoMessages);
    }

    /**
     * headerMessages is assigned only in start, so call this after start has formatted the
     * summary.
     */
    public Renderable[] getHeaderMessages(){
        return convertToRenderable(headerMessages);
    }

    /**
     * Copies the list into an array in the same order; an element that is not a Renderable raises
     * ClassCastException.
     */
    public static Renderable[] convertToRenderable(ArrayList list){
        Renderable[] renderables = new Renderable[list.size()];
        for(int i=0 ; i< list.size() ; i++){
            renderables[i] = (Renderable)list.get(i);
        }
        return  renderables;
    }

    public int getMinutesAgo() {
        return minutesAgo;
    }

    public void start(String[] startArgs, PrintStream out, PrintStream err) throws Exception {
        this.startArgs = startArgs;
        // When parsing reports false, nothing else runs and nothing is printed here.
        if (parseCommandLineArguments(startArgs, out, err, SYNTAX, BANNER)) {
            // Taken before processor setup and parsing, so the elapsed time passed to the
            // formatter covers all of them.
            long startTime = System.currentTimeMillis();
            // Must come before any fileset is handled, because each fileset is given this
            // processor and parses through it.
            setUpMessageProcessor();

            // set up and handle the general file set given on the command line
            String[] relativeFilenames = {""};
            // Built with one empty relative filename and handled before the group filesets.
            commandLineFileset = new FileSet(relativeFilenames);
            handleFileSet(commandLineFileset);

            // get and handle all the filesets defined in the properties file
            FileSet[] fileSets = getFileSets();
            for (int i = 0; i < fileSets.length; i++) {
                handleFileSet(fileSets[i]);
            }

            setUpFormatter(startTime);

            // display top (error) info if any
            int renderMode = Formatter.MODE_ALL;
            // Only TOP prints the info messages in full at this point; NONE and BOTTOM use the
            // suppressing mode.
            if (infoLevel != INFO_TOP) renderMode = Formatter.MODE_INFO_SUPPRESS;
            if (infoLevel != INFO_MESSAGE) {
                Formatter.renderAsText(infoMessages, out, renderMode);
            }

            // now we format the summary of messages
            headerMessages = formatter.format(messageProcessor, summarizeNumber, explainRules, explainText, configProperties);
            if (infoLevel != INFO_MESSAGE) {
                Formatter.renderAsText(headerMessages, out, Formatter.MODE_ALL);
            }
            // May throw after the summary is printed; in that case the bottom info block is never
            // printed.
            checkIfRecorderFailed(out);
            // display bottom (error) info if any
            if (infoLevel == INFO_BOTTOM) {
                Formatter.renderAsText(infoMessages, out, Formatter.MODE_INFO_ONLY);
            }
        }
    }

    Date getAgoDate() {
        return agoDate;
    }

    HashMap getCommandLine() {
        return commandLineMap;
    }

    /**
     * Injects the configuration properties into the set, attaches the shared processor, then
     * appends whatever the parse returns to infoMessages.
     */
    private void handleFileSet(FileSet set) throws IOException, InterruptedException {
        // we now inject the configuration properties
        MiscUtils.setConfigurationAwareProperties(set, configProperties, configFile);
        // pass the message processor
        set.setMessageProcessor(messageProcessor);
        // parse the fileset and store the messages that are returned
        saveMessages(set.parse());
    }

    /**
     * If we are recording and the recorder reported errors, the stream is flushed
     * and the run is aborted with a database exception.
     * @param stream the output stream to flush
     */
    void checkIfRecorderFailed(PrintStream stream) {
        // Only processors that implement Recordable are checked; any recorded error count above
        // zero aborts.
        if ((messageProcessor instanceof Recordable) && ((Recordable)messageProcessor).getRecorder().getErrorHashCounterSize() > 0) {
            // Flushes first so the output printed so far is written before the exception unwinds.
            stream.flush();
            throw new DatabaseException("Check output for details of database errors.");
        }
    }

    void setConfigurationProperties(Properties p) {
        configProperties = p;
    }

    /**
     * Copies run details into the formatter just before rendering: the raw -d, -c, -g and -r
     * texts, elapsed time, and the number of fatal read errors found in infoMessages. It also
     * copies the date bounds the processor gathered while parsing.
     */
    private void setUpFormatter(long startTime) {
        formatter.setTimestampLabel(timestampLabel);
        formatter.setDateRegex(commandLineMap.get("-d"));
        formatter.setConfigFilename(commandLineMap.get("-c"));
        formatter.setConfigGroup(commandLineMap.get("-g"));
        formatter.setConfigRuleset(commandLineMap.get("-r"));
        formatter.setElapsedTime(System.currentTimeMillis() - startTime);
        formatter.setFatalReadCount(MiscUtils.getFatalReadErrorCount(infoMessages));
        formatter.setUnparseableDateCount(messageProcessor.getUnparseableDateCount());

        formatter.setAnalysisStartDate(new Date(startTime));
        formatter.setReportStartDate(messageProcessor.getReportStartDate());
        formatter.setReportEndDate(messageProcessor.getReportEndDate());
        formatter.setMatchingDateStartDate(messageProcessor.getMatchingDateStartDate());
        formatter.setMatchingDateEndDate(messageProcessor.getMatchingDateEndDate());
        formatter.setMatchingTypeStartDate(messageProcessor.getMatchingTypeStartDate());
        formatter.setMatchingTypeEndDate(messageProcessor.getMatchingTypeEndDate());

        formatter.setGenericParameter(messageProcessor.getParameter());

    }

    /**
     * Configuration properties go in first. The parameter built from the command line and
     * configuration comes next, then init, whose messages are kept. After that the pattern, rules
     * and limits chosen by the option loaders are applied.
     */
    private void setUpMessageProcessor() {
        MiscUtils.setConfigurationAwareProperties(messageProcessor, configProperties, configFile);
        messageProcessor.setParameter(paramGenerator.generateParameter(commandLineMap, configProperties));
        messageProcessor.setOptionalParameter(commandLineMap.get("-z"));
        saveMessages(messageProcessor.init());
        // Compiles the -d text or today's date, so an invalid regular expression in -d throws
        // PatternSyntaxException here.
        messageProcessor.setTimestampMatch(Pattern.compile(timestampMatch));
        messageProcessor.setIgnoreRules(ignoreRules);
        messageProcessor.setReplaceRules(replaceRules);
        messageProcessor.setReplaceText(replaceText);
        messageProcessor.setTypeMatch(typeMatch);
        messageProcessor.setMaximumMessageLines(maximumMessageLines);
        messageProcessor.setCommandLine(commandLineMap);

    }

    private void saveMessages(Renderable[] messages) {
        for (int i = 0; i < messages.length; i++) {
            infoMessages.add(messages[i]);
        }
    }

    String getExtraInfo() {
        return extraInfo;
    }

    @Override
    protected void validateNonHelpOptions() throws IOException {
    	// load and validate the command line options
        establishTimestampIgnoreBoolean();

        // The timestamp flag is set first because fileset construction in loadOptionG reads it.
        loadOptionX();     loadOptionN();
        loadOptionD();     loadOptionC();
        loadOptionG();     loadOptionY();
        loadOptionM();     loadOptionA();
        loadOptionL();     loadOptionI();
        loadOptionR();     loadOptionTF();
        loadOptionE();
    }

    /**
     * By default file timestamps are ignored. The -f or -a parameter turns
     * the ignoring off, and the -s parameter turns it back on.
     */

    private void establishTimestampIgnoreBoolean() {
        // -s wins over -f and -a because it is checked last; -t alone does not change the flag.
        ignoreFileTimestamps = true;
        if (commandLineMap.containsKey("-f") || commandLineMap.containsKey("-a")) {
            ignoreFileTimestamps = false;
        }
        if (commandLineMap.containsKey("-s")) {
            ignoreFileTimestamps = true;
        }
    }

    /**
     * -f and -t must come together. They clash with -d, and each must be exactly 11 characters.
     * From is parsed with a start-of-day time and to with an end-of-day time, both derived from
     * extraInfo. Equal dates pass because the check uses after.
     */
    private void loadOptionTF() {
        if (commandLineMap.containsKey("-f") && !commandLineMap.containsKey("-t")) {
            throw new IllegalArgumentException(ARGUMENT_ONLY_ONE_SIDE_OF_RANGE);
        }
        if (commandLineMap.containsKey("-t") && !commandLineMap.containsKey("-f")) {
            throw new IllegalArgumentException(ARGUMENT_ONLY_ONE_SIDE_OF_RANGE);
        }
        if (commandLineMap.containsKey("-t") && commandLineMap.containsKey("-f")) {
            if (commandLineMap.containsKey("-d")) throw new IllegalArgumentException(ARGUMENT_DATE_RANGE_CLASH);
            String fromDateText = commandLineMap.get("-f");
            String toDateText = commandLineMap.get("-t");
            if ((fromDateText.length() != 11) || (toDateText.length() != 11)) {
                throw new IllegalArgumentException(ARGUMENT_RANGE_WRONG_SIZE);
            }
            Date fromDate = parseDateWithTime(fromDateText, StringUtils.deriveFromTimeFormat(this.extraInfo), "-f");
            Date toDate = parseDateWithTime(toDateText, StringUtils.deriveToTimeFormat(this.extraInfo), "-t");
            if (fromDate.after(toDate)) {
                MessageFormat mf = new MessageFormat(ARGUMENT_RANGE_FROM_AFTER_TO);
                throw new IllegalArgumentException(mf.format(new Object[]{fromDateText, toDateText}));
            }
            messageProcessor.setDateRangeStart(fromDate);
            messageProcessor.setDateRangeEnd(toDate);
            // Overwrites any label set by loadOptionL, including one given with -l.
            timestampLabel = fromDateText + " to " + toDateText;
            // set the start time that the file timestamps are compared against
            for (int i = 0; i < filesets.length; i++) {
                filesets[i].setTimestampCompareStartTime(fromDate);
            }
        }
    }

    /**
     * Appends the time text to the date and parses the whole with a non-lenient pattern.
     * Out-of-range days or months and unknown month names fail instead of rolling over. Any
     * ParseException becomes an IllegalArgumentException naming the original date text and the
     * option.
     */
    private Date parseDateWithTime(String dateText, String timeText, String paramName) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss:SSS");
        format.setLenient(false);
        Date date = null;
        try {
            date = format.parse(dateText + " " + timeText);
        } catch (ParseException exception) {
            MessageFormat mf = new MessageFormat(ARGUMENT_UNPARSEABLE_DATE);
            throw new IllegalArgumentException(mf.format(new Object[]{dateText, paramName}));
        }
        return date;
    }

    private void loadOptionE() {
        if (commandLineMap.containsKey("-e")) {
            formatter.setExtendedOption(true);
            messageProcessor.setExtendedOption(true);
        }

    }

    private void loadOptionX() {
        if (commandLineMap.containsKey("-x")) {
            extraInfo = commandLineMap.get("-x");
        }
    }

    /**
     * Unparseable text is ignored without a message and keeps the current value; zero or a
     * negative value resets it to 20.
     */
    private void loadOptionN() {
        if (commandLineMap.containsKey("-n")) {
            try {
                summarizeNumber = Integer.parseInt(commandLineMap.get("-n"));
                if (summarizeNumber < 1) {
                    summarizeNumber = DEFAULT_SUMMARIZE_NUMBER;
                }
            } catch (NumberFormatException ne) {
            }
        }
    }

    /**
     * -a clashes with -d, -f and -t. The text must parse to an int of at least one; zero,
     * negatives, non-numbers and values beyond int range all give the same error. For example, -a
     * 90 sets agoDate 5,400,000 ms before now.
     */
    private void loadOptionA() {
        if (commandLineMap.containsKey("-a")) {
            if (commandLineMap.containsKey("-d")) {
                throw new IllegalArgumentException(ARGUMENT_AGO_DATE_CLASH);
            }
            if (commandLineMap.containsKey("-f") || commandLineMap.containsKey("-t")) {
                throw new IllegalArgumentException(ARGUMENT_AGO_RANGE_CLASH);
            }
            String minutes = commandLineMap.get("-a");
            try {
                int minutesAgo = Integer.parseInt(minutes);
                // The helper throws IllegalArgumentException, which the NumberFormatException
                // handler below does not catch, so it propagates.
                if (minutesAgo < 1) throwErrorForInvalidMinutesAgo(minutes);
                long now = System.currentTimeMillis();
                Date nowDate = new Date(now);
                // Multiplies by a long literal so the milliseconds are computed in long
                // arithmetic.
                this.agoDate = new Date(now - (minutesAgo * 60000L));
                // The processor receives the base time and the minutes, not agoDate itself.
                messageProcessor.setAgoBaseDate(nowDate);
                messageProcessor.setMinutesAgo(minutesAgo);
                // set the start time that the file timestamps are compared against
                for (int i = 0; i < filesets.length; i++) {
                    filesets[i].setTimestampCompareStartTime(agoDate);
                }
            } catch (NumberFormatException ne) {
                throwErrorForInvalidMinutesAgo(minutes);
            }
        }
    }

    private void throwErrorForInvalidMinutesAgo(String minutes) {
        MessageFormat mf = new MessageFormat(ARGUMENT_INVALID_AGO);
        throw new IllegalArgumentException(mf.format(new Object[]{minutes}));
    }

    /**
     * A missing -d, or -d with an empty value, falls back to today's date, so by default only
     * today's timestamps are matched.
     */
    private void loadOptionD() {
        if (commandLineMap.containsKey("-d")) {
            timestampMatch = commandLineMap.get("-d");
            if ("".equals(timestampMatch)) {
                timestampMatch = getTodaysDate();
            }
        }
        else {
            timestampMatch = getTodaysDate();
        }
    }

    /**
     * Checks that the file exists and loads it into configProperties, recording duplicate-key
     * warnings in infoMessages. A processor named by the processor property, or by a non-empty -o,
     * is then created by reflection. Default title, description and note go to the formatter.
     */
    private void loadOptionC() throws IOException {
        if (commandLineMap.containsKey("-c")) {
            configFile = new File(commandLineMap.get("-c"));
            if (!configFile.exists()) {
                MessageFormat mf = new MessageFormat(ARGUMENT_NONEXISTENT_FILE);
                throw new IllegalArgumentException(mf.format(new Object[]{commandLineMap.get("-c")}));
            }
            MiscUtils.loadConfigurationProperties(configFile, infoMessages, configProperties, WARNING_DUPLICATE_PROP);

            // Every lookup in this class uses a lower-cased key.
            String processorName = configProperties.getProperty("processor".toLowerCase());
            String processorNameOverride = commandLineMap.get("-o");
            if(StringUtils.hasValue(processorNameOverride)){
                // there was a command line override so we use it
                processorName = processorNameOverride;
            }
            if (processorName != null) {
                try {
                    // OVERRIDE THE DEFAULT MESSAGE PROCESSOR
                    messageProcessor = (BaseMessageProcessor) Class.forName(processorName).newInstance();
                } catch (Exception pe) {
                    MessageFormat mf = new MessageFormat(PROCESSOR_PROPERTY_INVALID);
                    // Any failure to load, instantiate or cast the named class is reported with
                    // the class name and the exception text.
                    throw new IllegalArgumentException(mf.format(new Object[]{processorName, pe.toString()}));
                }
            }

            // format the default options from a configuration file
            String defaultTitle = configProperties.getProperty("default.title".toLowerCase());
            if (defaultTitle != null) {
                formatter.setTitle(defaultTitle);
            }
            String defaultDescription = configProperties.getProperty("default.description".toLowerCase());
            if (defaultDescription != null) {
                formatter.setDescription(defaultDescription);
            }
            String note = configProperties.getProperty("default.note".toLowerCase());
            if (note != null) {
                formatter.setNote(note);
            }
        }
    }

    private void loadOptionM() {
        if (commandLineMap.containsKey("-m")) {
            try {
                maximumMessageLines = Integer.parseInt(commandLineMap.get("-m"));
                // values below one fall back to the default, except for the pattern matching processor
                if ((maximumMessageLines < 1) && !(messageProcessor instanceof PatternMatchingMessageProcessor)) {
                    maximumMessageLines = 10;
                }
            } catch (NumberFormatException ne) {
            }
        }
    }

    /**
     * -g without -c is rejected. The group's ignore, replace and explain rules and its filesets
     * are read from the configuration. Group-level title, description and note override the
     * defaults set by loadOptionC.
     */
    private void loadOptionG() {
        if (commandLineMap.containsKey("-g")) {
            String commandLineGroup = commandLineMap.get("-g");
            if (configFile == null) {
                MessageFormat mf = new MessageFormat(ARGUMENT_NO_FILE_SPECIFIED);
                throw new IllegalArgumentException(mf.format(new Object[]{commandLineGroup}));
            }
            ignoreRules = getRulePatterns("ignore", commandLineMap.get("-g"));
            replaceRules = getRulePatterns("replace", commandLineMap.get("-g"));
            explainRules = getRulePatterns("explain", commandLineMap.get("-g"));
            replaceText = getRuleText("replace", commandLineMap.get("-g"));
            explainText = getRuleText("explain", commandLineMap.get("-g"));
            filesets = getFileSetDefinitions(commandLineMap.get("-g"));
            // group specific title, description and note override the defaults
            String title = commandLineGroup + ".title";
            String titleProperty = configProperties.getProperty(title.toLowerCase());
            if (titleProperty != null) {
                formatter.setTitle(titleProperty);
            }
            String description = commandLineGroup + ".description";
            String descriptionProperty = configProperties.getProperty(description.toLowerCase());
            if (descriptionProperty != null) {
                formatter.setDescription(descriptionProperty);
            }
            String note = commandLineGroup + ".note";
            String noteProperty = configProperties.getProperty(note.toLowerCase());
            if (noteProperty != null) {
                formatter.setNote(noteProperty);
            }
        }


    }

    /**
     * Without -c this option is ignored without any message. Otherwise it replaces all rules read
     * for -g, but not the filesets or the formatter texts.
     */
    private void loadOptionR() {
        if (commandLineMap.containsKey("-r")) {
            if (configFile != null) {
                ignoreRules = getRulePatterns("ignore", commandLineMap.get("-r"));
                replaceRules = getRulePatterns("replace", commandLineMap.get("-r"));
                explainRules = getRulePatterns("explain", commandLineMap.get("-r"));
                replaceText = getRuleText("replace", commandLineMap.get("-r"));
                explainText = getRuleText("explain", commandLineMap.get("-r"));
            }
        }

    }

    /**
     * -l wins; otherwise -a gives a label such as "last ~" plus the pretty minutes from the
     * processor. Without either the label is null, though loadOptionTF may still set one later.
     */
    private void loadOptionL() {
        if (commandLineMap.containsKey("-l")) {
            timestampLabel = commandLineMap.get("-l");
        } else {
            if (commandLineMap.containsKey("-a")) {
                timestampLabel = "last " + "~" + StringUtils.getPrettyMinutes(messageProcessor.getMinutesAgo());
            } else timestampLabel = null;

        }
    }

    private void loadOptionY() {
        if (commandLineMap.containsKey("-y")) {
            typeMatch = commandLineMap.get("-y");
        } else {
            typeMatch = "ERROR";
        }
    }

    /**
     * Matching ignores case and surrounding spaces; an absent or unrecognised value selects TOP.
     */
    private void loadOptionI() {
        if (commandLineMap.containsKey("-i")) {
            String info = commandLineMap.get("-i");
            if ("top".equalsIgnoreCase(info.trim())) {
                infoLevel = INFO_TOP;
            } else if ("none".equalsIgnoreCase(info.trim())) {
                infoLevel = INFO_NONE;
            } else if ("bottom".equalsIgnoreCase(info.trim())) {
                infoLevel = INFO_BOTTOM;
            } else if("message".equalsIgnoreCase(info.trim())){
                infoLevel = INFO_MESSAGE;
            } else {
                infoLevel = INFO_TOP;
            }
        } else {
            infoLevel = INFO_TOP;
        }
    }

    private String getTodaysDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date());
    }

    /**
     * Reads the numbered rule patterns of a group from the configuration file.
     * Invalid regular expressions are skipped with a warning.
     *
     * @param ruleLabel the rule kind, for example ignore, replace or explain
     * @param groupConfig the group or ruleset name
     * @return the compiled patterns
     */
    private Pattern[] getRulePatterns(String ruleLabel, String groupConfig) {
        ArrayList rules = new ArrayList();
        String configurationIdentifier;
        int digit = 1;
        while (true) {
            configurationIdentifier = groupConfig.toLowerCase() +
                    "." +
                    digit +
                    "." +
                    ruleLabel.toLowerCase() +
                    "pattern";
            String rule = configProperties.getProperty(configurationIdentifier.toLowerCase());
            if (rule == null) break;
            try {
                Pattern pattern = Pattern.compile(rule);
                rules.add(pattern);
            } catch (PatternSyntaxException pe) {
               MessageFormat mf = new MessageFormat(WARNING_INVALID_REGEX);
               // configFile is used here without a check; the callers run only when a
               // configuration file is loaded.
               infoMessages.add(new PlainText(mf.format(new Object[]{
                        ruleLabel, rule, configurationIdentifier, configFile.getAbsolutePath(), pe})));
            }
            digit++;
        }
        Pattern[] patterns = new Pattern[rules.size()];
        for (int i = 0; i < rules.size(); i++) {
            patterns[i] = (Pattern) rules.get(i);
        }
        return patterns;
    }

    /**
     * Reads the numbered rule texts of a group from the configuration file.
     *
     * @param ruleLabel the rule kind, for example replace or explain
     * @param groupConfig the group or ruleset name
     * @return the rule texts
     */
    private String[] getRuleText(String ruleLabel, String groupConfig) {
        ArrayList patterns = new ArrayList();
        String configurationIdentifier;
        int digit = 1;
        while (true) {
            configurationIdentifier = groupConfig + "." + digit + "." + ruleLabel + "text";
            String rule = configProperties.getProperty(configurationIdentifier.toLowerCase());
            if (rule == null) break;
            patterns.add(rule);
            digit++;
        }
        String[] patternStrings = new String[patterns.size()];
        for (int i = 0; i < patterns.size(); i++) {
            patternStrings[i] = (String) patterns.get(i);
        }
        return patternStrings;
    }

    /**
     * Group-wide defaults come from keys group.fileset.name, for example group.fileset.type.
     * Numbered filesets use group.N.fileset.dir, from N = 1, and stop at the first N with no dir.
     * Any other numbered setting that is absent takes its group default. A fileset whose
     * construction or setup throws IllegalArgumentException is skipped with a warning, and later
     * numbers are still read.
     */
    FileSet[] getFileSetDefinitions(String group) {
        String filenameConfigurationIdentifier;
        String filename;
        String hostnameConfigurationIdentifier;
        String hostname;
        String typeConfigurationIdentifier;
        String type;
        String subdirLevelConfigurationIdentifier;
        String recursionLevel;
        String nestedFilenameConfigurationIdentifier;
        String nestedFilename;
        String nestedDirConfigurationIdentifier;
        String nestedDir;
        String nestedTypeConfigurationIdentifier;
        String nestedType;
        String timezoneConfigurationIdentifier;
        String timezone;
        String ignoreOldFilesConfigurationIdentifier;
        String ignoreOldFiles;
        String directoryPatternConfigurationIdentifier;
        String directoryPattern;

        String dirConfigurationIdentifier;
        String dir;
        String indexedFileNamePatternIdentifier;
        String indexedHostNamePatternIdentifier;
        String indexedTypeIdentifier;
        String indexedSubdirLevelIdentifier;
        String indexedNestedFilenameIdentifier;
        String indexedNestedDirIdentifier;
        String indexedNestedTypeIdentifier;
        String indexedTimezoneConfigurationIdentifier;
        String indexedIgnoreOldFilesConfigurationIdentifier;
        String indexedDirPatternConfigurationIdentifier;

        String fileTypePattern;
        String fileHostnamePattern;
        String fileType;
        String fileSubdirLevel;
        String fileNestedFilename;
        String fileNestedDir;
        String fileNestedType;
        String fileTimezone;
        String fileIgnoreOldFiles;
        String fileDirPattern;

        FileSet fileset = null;

        //Get the property values, if no value then no default exists set to null
        filenameConfigurationIdentifier = group + ".fileset.filename";
        filename = configProperties.getProperty(filenameConfigurationIdentifier.toLowerCase());

        hostnameConfigurationIdentifier = group + ".fileset.hostname";
        hostname = configProperties.getProperty(hostnameConfigurationIdentifier.toLowerCase());

        typeConfigurationIdentifier = group + ".fileset.type";
        type = configProperties.getProperty(typeConfigurationIdentifier.toLowerCase());

        subdirLevelConfigurationIdentifier = group + ".fileset.subdirlevel";
        recursionLevel = configProperties.getProperty(subdirLevelConfigurationIdentifier.toLowerCase());

        nestedFilenameConfigurationIdentifier = group + ".fileset.nestedfilename";
        nestedFilename = configProperties.getProperty(nestedFilenameConfigurationIdentifier.toLowerCase());

        nestedDirConfigurationIdentifier = group + ".fileset.nesteddir";
        nestedDir = configProperties.getProperty(nestedDirConfigurationIdentifier.toLowerCase());

        nestedTypeConfigurationIdentifier = group + ".fileset.nestedtype";
        nestedType = configProperties.getProperty(nestedTypeConfigurationIdentifier.toLowerCase());

        timezoneConfigurationIdentifier = group + ".fileset.timezone";
        timezone = configProperties.getProperty(timezoneConfigurationIdentifier.toLowerCase());

        ignoreOldFilesConfigurationIdentifier = group + ".fileset.ignoreoldfiles";
        ignoreOldFiles = configProperties.getProperty(ignoreOldFilesConfigurationIdentifier.toLowerCase());

        directoryPatternConfigurationIdentifier = group + ".fileset.dirpattern";
        directoryPattern = configProperties.getProperty(directoryPatternConfigurationIdentifier.toLowerCase());

        // Collection for all filesets defined in the configuration file
        ArrayList fileSets = new ArrayList();

        // for each fileset that is defined in the configuration file
        int digit = 1;
        // Every per-fileset variable is cleared at the top of each pass, so no value carries over
        // from the previous number.
        while (true) {
            // Reset the variables used
            dir = null;
            fileTypePattern = null;
            fileHostnamePattern = null;
            fileType = null;
            fileSubdirLevel = null;
            fileNestedFilename = null;
            fileNestedDir = null;
            fileNestedType = null;
            fileTimezone = null;
            fileIgnoreOldFiles = null;
            fileDirPattern = null;
            // object to hold fileset created
            fileset = null;

            // Check if an entry exists for the next instance of the fileset definition
            dirConfigurationIdentifier = group + "." + digit + ".fileset.dir";
            dir = configProperties.getProperty(dirConfigurationIdentifier.toLowerCase());

            if (dir == null) {
                break;
            }

            indexedFileNamePatternIdentifier = group + "." + digit + ".fileset.filename";
            fileTypePattern = configProperties.getProperty(indexedFileNamePatternIdentifier.toLowerCase());

            indexedHostNamePatternIdentifier = group + "." + digit + ".fileset.hostname";
            fileHostnamePattern = configProperties.getProperty(indexedHostNamePatternIdentifier.toLowerCase());

            indexedTypeIdentifier = group + "." + digit + ".fileset.type";
            fileType = configProperties.getProperty(indexedTypeIdentifier.toLowerCase());

            indexedSubdirLevelIdentifier = group + "." + digit + ".fileset.subdirlevel";
            fileSubdirLevel = configProperties.getProperty(indexedSubdirLevelIdentifier.toLowerCase());

            indexedNestedFilenameIdentifier = group + "." + digit + ".fileset.nestedfilename";
            fileNestedFilename = configProperties.getProperty(indexedNestedFilenameIdentifier.toLowerCase());

            indexedNestedDirIdentifier = group + "." + digit + ".fileset.nesteddir";
            fileNestedDir = configProperties.getProperty(indexedNestedDirIdentifier.toLowerCase());

            indexedNestedTypeIdentifier = group + "." + digit + ".fileset.nestedtype";
            fileNestedType = configProperties.getProperty(indexedNestedTypeIdentifier.toLowerCase());

            indexedTimezoneConfigurationIdentifier = group + "." + digit + ".fileset.timezone";
            fileTimezone = configProperties.getProperty(indexedTimezoneConfigurationIdentifier.toLowerCase());

            indexedIgnoreOldFilesConfigurationIdentifier = group + "." + digit + ".fileset.ignoreoldfiles";
            fileIgnoreOldFiles = configProperties.getProperty(indexedIgnoreOldFilesConfigurationIdentifier.toLowerCase());

            indexedDirPatternConfigurationIdentifier = group + "." + digit + ".fileset.dirpattern";
            fileDirPattern = configProperties.getProperty(indexedDirPatternConfigurationIdentifier.toLowerCase());

            // values missing for this fileset fall back to the group wide values
            fileTypePattern = getDefaultIfNull(fileTypePattern, filename);

            fileHostnamePattern = getDefaultIfNull(fileHostnamePattern, hostname);

            fileType = getDefaultIfNull(fileType, type);

            fileSubdirLevel = getDefaultIfNull(fileSubdirLevel, recursionLevel);

            fileNestedFilename = getDefaultIfNull(fileNestedFilename, nestedFilename);

            fileNestedDir = getDefaultIfNull(fileNestedDir, nestedDir);

            fileNestedType = getDefaultIfNull(fileNestedType, nestedType);

            fileTimezone = getDefaultIfNull(fileTimezone, timezone);

            fileIgnoreOldFiles = getDefaultIfNull(fileIgnoreOldFiles, ignoreOldFiles);

            fileDirPattern = getDefaultIfNull(fileDirPattern, directoryPattern);


            try {
                fileset = new FileSet(new File(dir), fileTypePattern, fileHostnamePattern);
                fileset.setTask(task);
                MiscUtils.setConfigurationAwareProperties(fileset, configProperties, configFile);
                fileset.setType(fileType);
                fileset.setRecursionLevel(fileSubdirLevel);
                fileset.setNestedFilename(fileNestedFilename);
                fileset.setNestedDir(fileNestedDir);
                fileset.setTimezone(fileTimezone);
                fileset.setOldFilesIgnored(fileIgnoreOldFiles);
                fileset.setDirectoryPattern(fileDirPattern);
                // Unlike the other settings, nested type is applied only when present, so a
                // missing value leaves whatever the fileset already holds.
                if (fileNestedType != null) {
                    fileset.setNestedType(fileNestedType);
                }
                // Uses the flag that establishTimestampIgnoreBoolean computed before this method
                // runs.
                fileset.ignoreFilestamps(ignoreFileTimestamps);
                fileSets.add(fileset);
            } catch (IllegalArgumentException iae) {
                MessageFormat mf = new MessageFormat(WARNING_INVALID_FILESET);
                infoMessages.add(new PlainText(mf.format(new Object[]{
                        group + "." + digit + ".fileset", configFile.getAbsolutePath(), iae})));
            }

            digit++;
        }
        FileSet[] filesets = new FileSet[fileSets.size()];
        for (int i = 0; i < fileSets.size(); i++) {
          filesets[i] = (FileSet) fileSets.get(i);
        }
        return filesets;

    }

    /**
     * Returns value unless it is null; when both are null the result is null.
     */
    private String getDefaultIfNull(String value, String defaultValue) {
        String returnValue;
        if(value!=null) returnValue = value;
        else returnValue = defaultValue;
        return returnValue;
    }


    /**
     * Returns the same object as getMessageProcessor.
     */
    BaseMessageProcessor getToasterMessageProcessor() {
        return messageProcessor;
    }

    Formatter getFormatter() {
        return formatter;
    }

    int getSummarizeNumber() {
        return summarizeNumber;
    }

    BaseMessageProcessor getMessageProcessor() {
        return messageProcessor;
    }

    String getTimestampMatch() {
        return timestampMatch;
    }

    Properties getConfigurationProperties() {
        return configProperties;
    }

    Pattern[] getIgnoreRules() {
        return ignoreRules;
    }

    Pattern[] getReplaceRules() {
        return replaceRules;
    }

    Pattern[] getExplainRules() {
        return explainRules;
    }

    String[] getReplaceText() {
        return replaceText;
    }

    String[] getExplainText() {
        return explainText;

    }

    /**
     * Returns the live list, not a copy, so changes made through it reach the rendered output.
     */
    ArrayList getMessages() {
        return infoMessages;
    }

    FileSet[] getFileSets() {
        return filesets;
    }

    File getConfigurationFile() {
        return configFile;
    }

    FileSet getCommandLineFileSet() {
        return commandLineFileset;
    }
}
