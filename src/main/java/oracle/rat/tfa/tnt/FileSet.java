/*
 * Collects log files, either from an explicit list of paths or by scanning a directory, and runs
 * one selected parser over each file to build a flat array of Renderable results. A directory scan
 * matches entry names against a glob and, optionally, the full path against a regex. It descends
 * into subdirectories up to a recursion level and drops entries that FileUtils.isFileValid rejects
 * relative to a start time. setType and setNestedType turn a case-insensitive type name, or a
 * class name loaded by reflection, into a parser instance, and wire that parser with this set and
 * with the task and configuration held at that moment, so those values must be set first. parse
 * requires setMessageProcessor to have been called, and it emits a per-file info text followed by
 * that file's parsed messages.
 */
package oracle.rat.tfa.tnt;

import framework.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.rat.tfa.tnt.parsers.AccessLogParser;
import oracle.rat.tfa.tnt.parsers.AccessWlsLogParser;
import oracle.rat.tfa.tnt.parsers.CRSAlertLogParser;
import oracle.rat.tfa.tnt.parsers.ConfluenceLogParser;
import oracle.rat.tfa.tnt.parsers.DBAlertLogParser;
import oracle.rat.tfa.tnt.parsers.DBAuditLogParser;
import oracle.rat.tfa.tnt.parsers.DBTraceFileParser;
import oracle.rat.tfa.tnt.parsers.EMGCLogParser;
import oracle.rat.tfa.tnt.parsers.EmailLogParser;
import oracle.rat.tfa.tnt.parsers.EmctlLogParser;
import oracle.rat.tfa.tnt.parsers.ErrorLogParser;
import oracle.rat.tfa.tnt.parsers.JDKLogParser;
import oracle.rat.tfa.tnt.parsers.Log4jMosfmLogParser;
import oracle.rat.tfa.tnt.parsers.LogFileParser;
import oracle.rat.tfa.tnt.parsers.LogStreamParser;
import oracle.rat.tfa.tnt.parsers.OBICatCrawlParser;
import oracle.rat.tfa.tnt.parsers.ODLParser;
import oracle.rat.tfa.tnt.parsers.ODLTextParser;
import oracle.rat.tfa.tnt.parsers.OIDODLTextParser;
import oracle.rat.tfa.tnt.parsers.OPMNParser;
import oracle.rat.tfa.tnt.parsers.OSWatcherLogParser;
import oracle.rat.tfa.tnt.parsers.SSLEngineLogParser;
import oracle.rat.tfa.tnt.parsers.SSLRequestLogParser;
import oracle.rat.tfa.tnt.parsers.SSOLogParser;
import oracle.rat.tfa.tnt.parsers.UnixSystemLogParser;
import oracle.rat.tfa.tnt.parsers.WLSStdOutParser;
import oracle.rat.tfa.tnt.parsers.WebGateParser;
import oracle.rat.tfa.tnt.parsers.WebLogicParser;
import oracle.rat.tfa.tnt.parsers.XMLParser;
import oracle.rat.tfa.tnt.processors.MessageProcessor;
import oracle.rat.tfa.tnt.util.FileUtils;
import oracle.rat.tfa.tnt.util.MiscUtils;

/**
 * The configuration it stores through ConfigurationAware reaches the parsers only when setType or
 * setNestedType runs after that configuration was set.
 */
public class FileSet implements ConfigurationAware {
    /**
     * MessageFormat patterns in which {0} is replaced by the directory, e.g. a directory named
     * logs that is a plain file gives "Error, logs is not a directory!".
     */
    public static final String ERROR_NOT_DIR = "Error, {0} is not a directory!";
    public static final String ERROR_NOT_EXIST = "Error, {0} does not exist!";
    public static final String ERROR_NO_PROCESSOR = "Fatal programming error, "
        + "you must call the setMessageProcesor method before calling the parse method!";

    /**
     * {0} is the requested type or class name and {1} is the exception text from the failed
     * reflective load.
     */
    public static final String ERROR_TYPE_INVALID = "Error, type {0} is invalid, exception: {1}";

    public static final String ERROR_NESTED_TYPE_INVALID = "Error, nested type {0} is invalid, "
        + "exception: {1}";

    public static final String ANALYZING_FILE_PREFIX = "analyzing file: ";

    /**
     * Codes stored in type and nestedType next to the matching parser instance; DYNAMIC_TYPE marks
     * a parser that was instantiated from a class name rather than chosen by a known type name.
     */
    public static final int ODL_TYPE = 0;
    public static final int JDK_TYPE = 1;
    public static final int EMAIL_TYPE = 2;
    public static final int TAR_TYPE = 3;
    public static final int EMGC_TYPE = 4;
    public static final int OSW_TYPE = 5;
    public static final int UNIX_TYPE = 6;
    public static final int ODLTEXT_TYPE = 7;
    public static final int OIDODLTEXT_TYPE = 8;
    public static final int DYNAMIC_TYPE = 9;
    public static final int WEBLOGIC_TYPE = 10;
    public static final int EMCTL_TYPE = 11;
    public static final int SSO_TYPE = 12;
    public static final int DBALERT_TYPE = 13;
    public static final int OPMN_TYPE = 14;
    public static final int OHS_ACCESS_TYPE = 15;
    public static final int OHS_ERROR_TYPE = 16;
    public static final int OHS_SSL_TYPE = 17;
    public static final int CRSALERT_TYPE = 18;
    public static final int OHS_SSLENGINE_TYPE = 19;
    public static final int LOG4JCONF_TYPE = 20;
    public static final int DBAUDIT_TYPE = 21;
    public static final int LOG4JMOSFM_TYPE = 22;
    public static final int WEBGATE_TYPE = 23;
    public static final int WLS_STDOUT_TYPE = 24;
    public static final int WLS_ACCESS_TYPE = 25;
    public static final int OBI_CAT_CRAWL_TYPE = 26;
    public static final int DB_TRACE_FILE_TYPE = 27;
    public static final int XML_FILE_TYPE = 28;

    /**
     * Must be non-null before parse; parse hands it to fileParser on each call.
     */
    private MessageProcessor processor;
    /**
     * Null for sets built from a path array, which makes getMatchingFiles return the explicit
     * files and suppresses the directory info messages.
     */
    private File directory;
    /**
     * Glob applied to entry names during the scan; an empty value makes getFilename fall back to
     * "*.log".
     */
    private String filename;
    private String hostname;
    private String timezone;
    /**
     * Filled only by the path-array constructor and returned as is by getMatchingFiles, with no
     * validity filtering.
     */
    private File[] files;

    private String nestedDirectory;
    /** the default filename filter of the nested directories */
    private String nestedFilename = "";
    /**
     * 0 scans only the top directory, -1 scans every level, and a positive n scans n levels of
     * subdirectories below it.
     */
    private int recursionLevel = 0;

    private int type;
    private LogFileParser fileParser;

    private int nestedType;
    private LogStreamParser nestedParser;

    private boolean ignoreOldFiles = false;
    /**
     * Starts true, and getMatchingFiles forces it to true whenever no compare start time is set;
     * that change persists for later calls.
     */
    private boolean ignoreFileTimestamps = true;
    private Date timestampCompareStartTime;

    private File configurationFile;
    private Properties configurationProperties;
    
    private String directoryPatternStr;
    /**
     * Compiled copy of directoryPatternStr, kept in step by setDirectoryPattern; null means no
     * path filter.
     */
    private Pattern directoryPattern;
    
    private Task task;
    
    /**
     * Builds a set from explicit paths; null and empty entries are skipped, so an input of
     * {"a.log", null, ""} yields a one-element files array.
     */
    public FileSet(String [] filepaths)
    {
        ArrayList list = new ArrayList();
        
        for (int I = 0; I < filepaths.length; I++)
        {
            if (filepaths[I] != null && !"".equals(filepaths[I]))
            {
                list.add(new File(filepaths[I]));
            }
        }

        files = new File[list.size()];

        for (int I = 0; I < files.length; I++)
        {
            files[I] = (File) list.get(I);
        }
        
        // Runs before any task or configuration can be set, so these default parsers get a null
        // task and no properties unless setType/setNestedType are called again later.
        setType("ODL");
        setNestedType("ODL");
        
    }

    /**
     * Only stores the task; it reaches parsers on the next setType call, so call this before
     * choosing the type.
     */
    public void setTask (Task task)
    {
        this.task = task;
    }
    
    public Task getTask()
    {
        return this.task;
    }
       
    public String getDirectoryPatternString()
    {
        return directoryPatternStr;
    }
    
    /**
     * The regex is compiled here, so an invalid pattern fails at this call rather than during the
     * scan; null clears the filter.
     */
    public void setDirectoryPattern(String directoryPatternStr)
    {
        this.directoryPatternStr = directoryPatternStr;
        if (this.directoryPatternStr != null)
        {
            this.directoryPattern = Pattern.compile(this.directoryPatternStr);
        }
        else
        {
            this.directoryPattern = null;
        }
    }
    
    public Pattern getDirectoryPattern()
    {
        return this.directoryPattern;
    }
    
    public Date getTimestampCompareStartTime()
    {
        return timestampCompareStartTime;
    }

    public void setTimestampCompareStartTime(Date timestampCompareStartTime)
    {
        this.timestampCompareStartTime = timestampCompareStartTime;
    }

    /**
     * Rejects a path that does not exist or is not a directory with an IllegalArgumentException
     * built from the messages above.
     */
    public FileSet(File directory, String filename, String hostname)
    {
        this.directory = directory;
        if (!this.directory.exists())
        {
            MessageFormat format = new MessageFormat(
                    FileSet.ERROR_NOT_EXIST);

            throw new IllegalArgumentException(format
                    .format(new Object[] { directory }));
        }

        if (!this.directory.isDirectory())
        {
            MessageFormat format = new MessageFormat(
                    FileSet.ERROR_NOT_DIR);

            throw new IllegalArgumentException(format
                    .format(new Object[] { directory }));
        }

        // A null filter is normalized to "" so that getFilename returns the "*.log" default.
        if (filename != null)
        {
            this.filename = filename;
        }
        else
        {
            this.filename = "";
        }

        // May stay null here; parse replaces a null hostname with the local host name before
        // processing.
        this.hostname = hostname;
        setType("ODL");
        setNestedType("ODL");
    }

    /**
     * sets the default filename filter of the nested archives
     * 
     * @param nestedFilename
     *            The nested filename filter to set, if null, means this is not
     *            set
     */
    public void setNestedFilename(String nestedFilename)
    {
        // Null is stored as "", which getNestedFilename reports as "*".
        if (nestedFilename == null)
        {
            this.nestedFilename = "";
        }
        else
        {
            this.nestedFilename = nestedFilename;
        }
    }

    public void setNestedDir(String directory)
    {
        /** the FileSet's optional nested dir */
        this.nestedDirectory = directory;
    }

    public String getNestedDir()
    {
        return nestedDirectory;
    }

    public void setTimezone(String timezone)
    {
        this.timezone = timezone;
    }

    public String getTimezone()
    {
        return timezone;
    }

    /**
     * Stored flag is read by getMatchingFiles, which may override it to true when no start time
     * exists.
     */
    public void ignoreFilestamps(boolean ignore)
    {
        ignoreFileTimestamps = ignore;
    }

    public boolean fileTimestampsIgnored()
    {
        return ignoreFileTimestamps;
    }

    public boolean oldFilesIgnored()
    {
        return ignoreOldFiles;
    }

    public void setOldFilesIgnored(String value)
    {
        // Resets first so that any value other than a case-insensitive "true", including null,
        // leaves the flag false.
        ignoreOldFiles = false;

        if ("true".equalsIgnoreCase(value))
        {
            ignoreOldFiles = true;
        }
    }

    public String getHostname()
    {
        return hostname;
    }

    public String getAbsoluteDir()
    {
        // Null for path-array sets, which also flows into FatalReadMessage in parse.
        return directory == null ? null : directory.getAbsolutePath();
    }

    public void setMessageProcessor(MessageProcessor processor)
    {
        this.processor = processor;
    }

    public FileSet(File directory)
    {
        this(directory, null, null);
    }

    /**
     * Returns the configured glob, or "*.log" when none was given.
     */
    public String getFilename()
    {
        if (!"".equals(filename))
        {
            return filename;
        }
        else
        {
            return "*.log";
        }
    }

    /**
     * Returns the nested filter, or "*" when none was given.
     */
    public String getNestedFilename()
    {
        if (!"".equals(nestedFilename))
        {
            return nestedFilename;
        }
        else
        {
            return "*";
        }
    }

    public int getRecursionLevel()
    {
        return recursionLevel;
    }

    /**
     * Any parse failure, including a null argument, falls back to 0; the value is trimmed first,
     * so " 2 " gives 2.
     */
    public void setRecursionLevel(String level)
    {
        try
        {
            this.recursionLevel = Integer.parseInt(level.trim());
        }
        catch (Exception x)
        {
            recursionLevel = 0;
        }
    }

    /**
     * For a directory set, scans it and returns an array of the same length as the scan result in
     * which rejected entries are left as null slots; for a path-array set, returns the explicit
     * files unfiltered.
     */
    public File[] getMatchingFiles()
    {
        if (this.directory != null)
        {

            long startTime;
            // A missing start time means a compare time of 0 and timestamps ignored, so validity
            // then depends only on FileUtils.isFileValid's other checks.
            if (timestampCompareStartTime != null)
            {
                startTime = timestampCompareStartTime.getTime();
            }
            else
            {
                startTime = 0;
                ignoreFileTimestamps = true;
            }

            ArrayList tempList = new ArrayList();

            getDirFiles(tempList, this.directory, 0);

            // Indexes match tempList, so a rejected entry at position x leaves result[x] null;
            // parse skips these nulls.
            File[] result = new File[tempList.size()];

            for (int x = 0; x < tempList.size(); x++)
            {
                if (FileUtils.isFileValid((File)tempList.get(x), startTime, ignoreFileTimestamps))
                {
                    result[x] = (File) tempList.get(x);
                }
            }

            return result;
        }
        
        return files;
    }

    /**
     * Appends matches from d into list, then recurses into its subdirectories while the recursion
     * rule allows; currentLevel is 0 for the top directory.
     */
    private void getDirFiles(ArrayList list, File d, int currentLevel)
    {
        //add the files in current directory
        int count = 0;
        Path path = Paths.get(d.getAbsolutePath());
        
        // The glob is matched against entry names only, and DirectoryStream yields every matching
        // entry, directories included; the stream is closed by try-with-resources.
        try(DirectoryStream<Path> dirStream = Files.newDirectoryStream(path, this.getFilename()))
        {
            for (Path file: dirStream) 
            {
                if (this.directoryPattern != null)
                {
                    Matcher m = this.directoryPattern.matcher(file.toString());
                    if (m.matches())
                    {
                        list.add(file.toFile());
                    }
                }
                else
                {
                    list.add(file.toFile());
                }
            }
        }
        catch (IOException ex)
        {
            // A directory that cannot be opened contributes no files, but the subdirectory scan
            // below still runs.
            ex.printStackTrace();
        }

        //scan the subfolders down to the recursion level (-1 means all levels)
        if (this.recursionLevel == -1
                || this.recursionLevel > currentLevel)
        {
            // With recursionLevel 2, level 0 recurses into level 1, level 1 into level 2, and
            // level 2 stops because 2 > 2 is false; a value such as -2 never recurses. listFiles
            // may return null, which leaves count at 0.
            File[] dirFiles = d.listFiles();

            if (dirFiles != null)
            {
                count = dirFiles.length;
            }

            for (int x = 0; x < count; x++)
            {
                // Only directories are descended into; plain files here were already handled by
                // the glob stream.
                if (dirFiles[x].isDirectory())
                {
                    this.getDirFiles(list, dirFiles[x], currentLevel + 1);
                }
            }
        }
    }
    
    /**
     * Selects the main parser by a case-insensitive name; any unrecognized name is treated as a
     * fully qualified class name of a LogFileParser.
     */
    public void setType(String type)
    {
        if ("JDK".equalsIgnoreCase(type))
        {
            this.type = FileSet.JDK_TYPE;
            this.fileParser = new JDKLogParser();
        }
        else if ("LOG4JCONF".equalsIgnoreCase(type))
        {
            this.type = FileSet.LOG4JCONF_TYPE;
            this.fileParser = new ConfluenceLogParser();
        }
        else if ("LOG4JMOSFM".equalsIgnoreCase(type))
        {
            this.type = FileSet.LOG4JMOSFM_TYPE;
            this.fileParser = new Log4jMosfmLogParser();
        }
        else if ("WEBGATE".equalsIgnoreCase(type))
        {
            this.type = FileSet.WEBGATE_TYPE;
            this.fileParser = new WebGateParser();
        }
        else if ("OHSACCESS".equalsIgnoreCase(type))
        {      
            this.type = FileSet.OHS_ACCESS_TYPE;
            this.fileParser = new AccessLogParser();
        }
        else if ("WLSACCESS".equalsIgnoreCase(type))
        {      
            this.type = FileSet.WLS_ACCESS_TYPE;
            this.fileParser = new AccessWlsLogParser();
        }        
        else if ("OBICATCRAWL".equalsIgnoreCase(type))
        {
            this.type = FileSet.OBI_CAT_CRAWL_TYPE;
            this.fileParser = new OBICatCrawlParser();
        }        
        else if ("DBTRACE".equalsIgnoreCase(type))
        {      
            this.type = FileSet.DB_TRACE_FILE_TYPE;
            this.fileParser = new DBTraceFileParser();
        }
        else if ("XML".equalsIgnoreCase(type))
        {      
            this.type = FileSet.XML_FILE_TYPE;
            this.fileParser = new XMLParser();
        }
        else if ("OHSERROR".equalsIgnoreCase(type))
        {
            this.type = FileSet.OHS_ERROR_TYPE;
            this.fileParser = new ErrorLogParser();
        }
        else if ("OHSSSL".equalsIgnoreCase(type))
        {     
            this.type = FileSet.OHS_SSL_TYPE;
            this.fileParser = new SSLRequestLogParser();
        }
        else if ("OHSSSLENGINE".equalsIgnoreCase(type))
        {
            this.type = FileSet.OHS_SSLENGINE_TYPE;
            this.fileParser = new SSLEngineLogParser();
        }
        else if ("CRSALERT".equalsIgnoreCase(type))
        {
            this.type = FileSet.CRSALERT_TYPE;
            this.fileParser = new CRSAlertLogParser();
        }
        else if ("OSW".equalsIgnoreCase(type))
        {
            this.type = FileSet.OSW_TYPE;
            this.fileParser = new OSWatcherLogParser();
        }
        else if ("OPMN".equalsIgnoreCase(type))
        {
            this.type = FileSet.OPMN_TYPE;
            this.fileParser = new OPMNParser();
        }
        else if ("EMGC".equalsIgnoreCase(type))
        {
            this.type = FileSet.EMGC_TYPE;
            this.fileParser = new EMGCLogParser();
        }
        else if ("EMAIL".equalsIgnoreCase(type))
        {
            this.type = FileSet.EMAIL_TYPE;
            this.fileParser = new EmailLogParser();
        }
        else if ("ODL".equalsIgnoreCase(type) || "".equalsIgnoreCase(type)
                || type == null)
        {
            // Null and empty names select ODL; null passes the earlier branches because
            // equalsIgnoreCase(null) is false.
            this.type = FileSet.ODL_TYPE;
            this.fileParser = new ODLParser();
        }
        else if ("ODLTEXT".equalsIgnoreCase(type))
        {
            this.type = FileSet.ODLTEXT_TYPE;
            this.fileParser = new ODLTextParser();
        }
        else if ("OIDODLTEXT".equalsIgnoreCase(type))
        {
            this.type = FileSet.OIDODLTEXT_TYPE;
            this.fileParser = new OIDODLTextParser();
        }
        else if ("UNIX".equalsIgnoreCase(type))
        {
            this.type = FileSet.UNIX_TYPE;
            this.fileParser = new UnixSystemLogParser();
        }
        else if ("WEBLOGIC".equalsIgnoreCase(type))
        {
            this.type = FileSet.WEBLOGIC_TYPE;
            this.fileParser = new WebLogicParser();
        }
        else if ("WLSSTDOUT".equalsIgnoreCase(type))
        {
            this.type = FileSet.WLS_STDOUT_TYPE;
            this.fileParser = new WLSStdOutParser();
        }
        else if ("SSO".equalsIgnoreCase(type))
        {
            this.type = FileSet.SSO_TYPE;
            this.fileParser = new SSOLogParser();
        }
        else if ("DBALERT".equalsIgnoreCase(type))
        {
            this.type = FileSet.DBALERT_TYPE;
            this.fileParser = new DBAlertLogParser();
        }
        else if ("DBAUDIT".equalsIgnoreCase(type))
        {
            this.type = FileSet.DBAUDIT_TYPE;
            this.fileParser = new DBAuditLogParser();
        }
        else if ("EMCTL".equalsIgnoreCase(type))
        {
            this.type = FileSet.EMCTL_TYPE;
            this.fileParser = new EmctlLogParser();
        }
        else
        {
            // The code is set before loading, so on failure type already reads DYNAMIC_TYPE while
            // fileParser keeps the previous parser.
            this.type = FileSet.DYNAMIC_TYPE;

            try
            {
                // Needs a public no-argument constructor; a missing class, failed instantiation or
                // a class that is not a LogFileParser all end in the IllegalArgumentException
                // below.
                this.fileParser = (LogFileParser) Class.forName(type)
                        .newInstance();
            }
            catch (Exception e)
            {
                MessageFormat format = new MessageFormat(
                        FileSet.ERROR_TYPE_INVALID);

                throw new IllegalArgumentException(format
                        .format(new Object[] { type, e.toString() }));
            }
        }

        // Parsers that implement FileSetAware get this set so they can read its settings such as
        // hostname, timezone or directory.
        if (this.fileParser instanceof FileSetAware)
        {
            ((FileSetAware) this.fileParser).setFileSet(this);
        }
        
        // The parser receives the task held now, which is null unless setTask ran earlier.
        this.fileParser.setTask(this.task);

        // The nested parser gets the task only here, since setNestedType does not pass it on; the
        // constructors call setType before setNestedType, so there it is skipped.
        if (nestedParser != null)
        {
            this.nestedParser.setTask(this.task);
        }
        
        // Applies the properties and file stored at this moment; configuration set afterwards does
        // not reach this parser.
        MiscUtils.setConfigurationAwareProperties(this.fileParser,
                this.configurationProperties, this.configurationFile);
    }

    /**
     * Mirrors setType for the nested parser, which must be a LogStreamParser; unknown names are
     * loaded as class names in the same way.
     */
    public void setNestedType(String type)
    {
        if ("JDK".equalsIgnoreCase(type))
        {
            this.nestedType = FileSet.JDK_TYPE;
            this.nestedParser = new JDKLogParser();
        }
        else if ("LOG4JCONF".equalsIgnoreCase(type))
        {
            this.nestedType = FileSet.LOG4JCONF_TYPE;
            this.nestedParser = new ConfluenceLogParser();
        }
        else if ("LOG4JMOSFM".equalsIgnoreCase(type))
        {
            this.nestedType = FileSet.LOG4JMOSFM_TYPE;
            this.nestedParser = new Log4jMosfmLogParser();
        }
        else if ("WEBGATE".equalsIgnoreCase(type))
        {
            this.nestedType = FileSet.WEBGATE_TYPE;
            this.nestedParser = new WebGateParser();
        }
        else if ("OHSACCESS".equalsIgnoreCase(type))
        {      
            this.nestedType = FileSet.OHS_ACCESS_TYPE;
            this.nestedParser = new AccessLogParser();
        }
        else if ("WLSACCESS".equalsIgnoreCase(type))
        {      
            this.nestedType = FileSet.WLS_ACCESS_TYPE;
            this.nestedParser = new AccessWlsLogParser();
        }        
        else if ("OBICATCRAWL".equalsIgnoreCase(type))
        {
            this.nestedType = FileSet.OBI_CAT_CRAWL_TYPE;
            this.nestedParser = new OBICatCrawlParser();
        }        
        else if ("DBTRACE".equalsIgnoreCase(type))
        {      
            this.nestedType = FileSet.DB_TRACE_FILE_TYPE;
            this.nestedParser = new DBTraceFileParser();
        }
        else if ("XML".equalsIgnoreCase(type))
        {      
            this.nestedType = FileSet.XML_FILE_TYPE;
            this.nestedParser = new XMLParser();
        }        
        else if ("OHSERROR".equalsIgnoreCase(type))
        {
            this.nestedType = FileSet.OHS_ERROR_TYPE;
            this.nestedParser = new ErrorLogParser();
        }
        else if ("OHSSSL".equalsIgnoreCase(type))
        {      
            this.nestedType = FileSet.OHS_SSL_TYPE;
            this.nestedParser = new SSLRequestLogParser();
        }
        else if ("OHSSSLENGINE".equalsIgnoreCase(type))
        {
            this.nestedType = FileSet.OHS_SSLENGINE_TYPE;
            this.nestedParser = new SSLEngineLogParser();
        }
        else if ("CRSALERT".equalsIgnoreCase(type))
        {
            this.nestedType = FileSet.CRSALERT_TYPE;
            this.nestedParser = new CRSAlertLogParser();
        }
        else if ("EMAIL".equalsIgnoreCase(type))
        {
            this.nestedType = FileSet.EMAIL_TYPE;
            this.nestedParser = new EmailLogParser();
        }
        else if ("EMGC".equalsIgnoreCase(type))
        {
            this.nestedType = FileSet.EMGC_TYPE;
            this.nestedParser = new EMGCLogParser();
        }
        else if ("OSW".equalsIgnoreCase(type))
        {
            this.nestedType = FileSet.OSW_TYPE;
            this.nestedParser = new OSWatcherLogParser();
        }
        else if ("OPMN".equalsIgnoreCase(type))
        {
            this.nestedType = FileSet.OPMN_TYPE;
            this.nestedParser = new OPMNParser();
        }
        else if ("ODL".equalsIgnoreCase(type) || "".equalsIgnoreCase(type)
                || type == null)
        {
            this.nestedType = FileSet.ODL_TYPE;
            this.nestedParser = new ODLParser();
        }
        else if ("UNIX".equalsIgnoreCase(type))
        {
            this.nestedType = FileSet.UNIX_TYPE;
            this.nestedParser = new UnixSystemLogParser();
        }
        else if ("WEBLOGIC".equalsIgnoreCase(type))
        {
            this.nestedType = FileSet.WEBLOGIC_TYPE;
            this.nestedParser = new WebLogicParser();
        }
        else if ("WLSSTDOUT".equalsIgnoreCase(type))
        {
            this.nestedType = FileSet.WLS_STDOUT_TYPE;
            this.nestedParser = new WLSStdOutParser();
        }
        else if ("SSO".equalsIgnoreCase(type))
        {
            this.nestedType = FileSet.SSO_TYPE;
            this.nestedParser = new SSOLogParser();
        }
        else if ("DBALERT".equalsIgnoreCase(type))
        {
            this.nestedType = FileSet.DBALERT_TYPE;
            this.nestedParser = new DBAlertLogParser();
        }
        else if ("DBAUDIT".equalsIgnoreCase(type))
        {
            this.nestedType = FileSet.DBAUDIT_TYPE;
            this.nestedParser = new DBAuditLogParser();
        }
        else if ("EMCTL".equalsIgnoreCase(type))
        {
            this.nestedType = FileSet.EMCTL_TYPE;
            this.nestedParser = new EmctlLogParser();
        }
        else if ("ODLTEXT".equalsIgnoreCase(type))
        {
            this.nestedType = FileSet.ODLTEXT_TYPE;
            this.nestedParser = new ODLTextParser();
        }
        else if ("OIDODLTEXT".equalsIgnoreCase(type))
        {
            this.nestedType = FileSet.OIDODLTEXT_TYPE;
            this.nestedParser = new OIDODLTextParser();
        }
        else
        {
            // As in setType, nestedType is set before the load, so on failure it reads
            // DYNAMIC_TYPE while nestedParser keeps its previous value.
            this.nestedType = FileSet.DYNAMIC_TYPE;

            try
            {
                // Fails with ERROR_NESTED_TYPE_INVALID if the class is missing, cannot be
                // instantiated or is not a LogStreamParser.
                this.nestedParser = (LogStreamParser) Class.forName(type)
                        .newInstance();
            }
            catch (Exception e)
            {
                MessageFormat format = new MessageFormat(
                        FileSet.ERROR_NESTED_TYPE_INVALID);

                throw new IllegalArgumentException(format
                        .format(new Object[] { type, e.toString() }));
            }
        }

        // Same wiring as for the main parser except that no task is set here.
        if (this.nestedParser instanceof FileSetAware)
        {
            ((FileSetAware) this.nestedParser).setFileSet(this);
        }
        
        // Uses the configuration stored at this moment, so set configuration before selecting the
        // nested type.
        MiscUtils.setConfigurationAwareProperties(this.nestedParser,
            this.configurationProperties, this.configurationFile);        
    }

    LogFileParser getParser()
    {
        return this.fileParser;
    }

    public LogStreamParser getNestedParser()
    {
        return this.nestedParser;
    }

    int getType()
    {
        return this.type;
    }

    int getNestedType()
    {
        return this.nestedType;
    }

    /**
     * Builds the result list in order: directory and host info texts first, then for each non-null
     * matching file an "analyzing file:" text followed by that file's parsed messages.
     */
    public Renderable[] parse() throws IOException, InterruptedException
    {
        // Fails fast, because the processor is needed both for the default host and by the file
        // parser.
        if (this.processor == null)
        {
            throw new IllegalStateException(
                    FileSet.ERROR_NO_PROCESSOR);
        }
        
        // Resolves the host once and keeps it in the field, so later calls reuse it.
        if (hostname == null) hostname = MiscUtils.getHostName();

        this.processor.setDefaultHost(hostname);

        // Wired on every call, so changing the processor between calls takes effect on the next
        // parse.
        this.fileParser.setMessageProcessor(processor);

        ArrayList messages = new ArrayList();

        Logger logger = Logger.getLogger("oracle.rat.tfa.tnt.FileSet");

        //add an information message to Renderable[] presenting the useful 
        //info about the files/directories to be parsed or analyzed, 
        //so user can see the related info from analyzer output
        createAnalyzingMessages(messages, logger);

        // May contain null slots for entries rejected by the validity check; these are skipped
        // below.
        File[] matchingFiles = this.getMatchingFiles();

        for (int I = 0; I < matchingFiles.length; I++)
        {
            if (matchingFiles[I] != null)
            {
                String infoMsg = FileSet.ANALYZING_FILE_PREFIX 
                    + matchingFiles[I].getAbsolutePath();

                //i.e. analyzing file: <absolute path of the file>
                messages.add(new PlainInfoText(infoMsg));
                logger.finer(infoMsg);
                
                Renderable[] renderMsgs = null;

                try
                {
                    renderMsgs = this.fileParser.parse(matchingFiles[I]);
                }
                catch (IOException x)
                {
                    // A read failure on one file becomes a FatalReadMessage and processing
                    // continues with the next file; the directory argument is null for path-array
                    // sets.
                    messages.add(new FatalReadMessage(getAbsoluteDir(), 
                            matchingFiles[I].getName(), null, x.toString()));

                    // An empty result keeps the copy loop below uniform for failed files.
                    renderMsgs = new Renderable[0];
                }

                for (int X = 0; X < renderMsgs.length; X++)
                {
                    messages.add(renderMsgs[X]);
                }
            }
        }

        // Copies the raw list into a typed array; the list holds only Renderable instances added
        // above.
        Renderable[] retval = new Renderable[messages.size()];

        for (int I = 0; I < messages.size(); I++)
        {
            retval[I] = (Renderable) messages.get(I);
        }

        return retval;
    }

    /**
     * add an information message to Renderable[] presenting the useful
     * info about the files/directories to be parsed or analyzed,
     * so user can see the related info from analyzer output
     *
     * @param messages the list the info messages are added to
     * @param logger the logger the info is also written to
     */
    private void createAnalyzingMessages(ArrayList messages, Logger logger)
    {

        // Only directory-based sets report the glob and directory; path-array sets add nothing
        // here.
        if (this.directory != null)
        {
            //i.e. analyzing *.log in dir: <absolute path of the directory>
            String msg = "analyzing " + this.getFilename() + " in dir: "
                + this.getAbsoluteDir();
            messages.add(new PlainInfoText(msg));
            logger.finer(msg);

            //i.e. analyzing host: <hostname>
            if (this.hostname != null)
            {
                // The host line is added to the results but, unlike the directory line, not
                // written to the logger.
                messages.add(new PlainInfoText("analyzing host: " + this.hostname));
            }
        }
    }

    /**
     * Stored only; parsers pick these up when setType or setNestedType next runs.
     */
    @Override
    public void setConfigurationProperties(Properties props)
    {
        this.configurationProperties = props;
    }

    @Override
    public void setConfigurationFile(File configurationFile)
    {
        this.configurationFile = configurationFile;
    }

    @Override
    public Properties getConfigurationProperties()
    {
        return this.configurationProperties;
    }

    @Override
    public File getConfigurationFile()
    {
        return this.configurationFile;
    }    
}
