package oracle.rat.tfa.tnt.reports.dq;

import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.rat.tfa.tnt.Worker;
import oracle.rat.tfa.tnt.util.DatabaseUtils;

import pdfdriver.PDFReportWriter;

/**
 * Summarises data quality test results in a PDF report.
 *
 * Report data is read through the data source configured under the <code>report</code> prefix.
 * 
 * See this class's constants for a detailed description of the configuration properties.
 * 
 * @see	Worker
 * @see	PDFReportWriter  Object used to write the PDF document.
 */
public class DataQuality implements Worker {
   /**
    * Default report's title.
    */
   public final static String DEFAULT_REPORT_TITLE						= "Weekly account data quality report ";


   /**
    * Default output filename.
    */
   public final static String DEFAULT_REPORT_OUTPUT_FILENAME			= "WeeklyDataQuality.pdf";
   
   
   /**
    * Default organization.
    */
   public final static String DEFAULT_REPORT_ORGANIZATION				= "Example Org";


   /**
    * Default first paragraph of summary.
    */
   public final static String DEFAULT_REPORT_1ST_SUMMARY					= "Report 1st summary paragraph not specified, please use \"report.summary\" property in the configuration file.";


   /**
    * Default second paragraph of summary.
    */
   public final static String DEFAULT_REPORT_2ND_SUMMARY					= "Report 2nd summary paragraph not specified, please use \"report.summary\" property in the configuration file.";


   /**
    * Default paragraph of detail.
    */
   public final static String DEFAULT_REPORT_DETAIL							= "Report detail paragraph not specified, please use \"report.detail\" property in the configuration file.";


   /**
    * Default paragraph of severe failures.
    */
   public final static String DEFAULT_REPORT_SEVERE							= "Report severe paragraph not specified, please use \"report.detail\" property in the configuration file.";


   /**
    * Default paragraph of errors.
    */
   public final static String DEFAULT_REPORT_ERROR							= "Report error paragraph not specified, please use \"report.detail\" property in the configuration file.";


   /**
    * Default paragraph of consistency errors.
    */
   public final static String DEFAULT_REPORT_CONSISTENCY					= "Report consistency paragraph not specified, please use \"report.detail\" property in the configuration file.";


   /**
    * Default paragraph of warnings.
    */
   public final static String DEFAULT_REPORT_WARNING						= "Report warning paragraph not specified, please use \"report.detail\" property in the configuration file.";


   /**
    * Default paragraph of notifications.
    */
   public final static String DEFAULT_REPORT_INFO							= "Report info paragraph not specified, please use \"report.detail\" property in the configuration file.";


   /**
    * Default type of data quality test executed.
    */
   public final static String DEFAULT_RUN_TYPE								= "weekly_active_employees";


   /**
    * Default description of the kind of data quality tests executed.
    */
   public final static String DEFAULT_RUN_TYPE_DESC						= "active employees";


   /**
    * Default color for severe failures.
    */
   public final static String DEFAULT_REPORT_SEVERE_COLOR				= "red";


   /**
    * Default color for errors.
    */
   public final static String DEFAULT_REPORT_ERROR_COLOR					= "magenta";


   /**
    * Default color for consistency errors.
    */
   public final static String DEFAULT_REPORT_CONSISTENCY_COLOR			= "orange";


   /**
    * Default color for warnings.
    */
   public final static String DEFAULT_REPORT_WARNING_COLOR				= "yellow";


   /**
    * Default color for notifications.
    */
   public final static String DEFAULT_REPORT_INFO_COLOR					= "blue";


   /**
    * Default color for ok results.
    */
   public final static String DEFAULT_REPORT_OK_COLOR						= "green";


   /**
    * Default option to hide warnings.
    */
   public final static String DEFAULT_REPORT_HIDE_WARNINGS				= "false";


   /**
    * Default base color for severe failures.
    */
   public final static String DEFAULT_REPORT_SEVERE_BASE_COLOR			= "darkred";


   /**
    * Default base color for errors.
    */
   public final static String DEFAULT_REPORT_ERROR_BASE_COLOR			= "darkmagenta";


   /**
    * Default base color for consistency errors.
    */
   public final static String DEFAULT_REPORT_CONSISTENCY_BASE_COLOR	= "darksalmon";


   /**
    * Default base color for warnings.
    */
   public final static String DEFAULT_REPORT_WARNING_BASE_COLOR		= "goldenrod";


   /**
    * Default base color for notifications.
    */
   public final static String DEFAULT_REPORT_INFO_BASE_COLOR			= "mediumblue";


   /**
    * Default base color for ok results.
    */
   public final static String DEFAULT_REPORT_OK_BASE_COLOR				= "darkgreen";


   /**
    * Default number of accounts with most failures.
    */
   public final static String DEFAULT_REPORT_TOP_LIST_SIZE				= "10";

   
   /**
    * Default worst accounts description prefix.
    */
   public final static String DEFAULT_REPORT_WORST_DESC_PREFIX			= "Top ten accounts with most ";

   
   /**
    * Default worst accounts description suffix.
    */
   public final static String DEFAULT_REPORT_WORST_DESC_SUFFIX			= " failures";

   
   /**
    * Default slowest accounts description prefix.
    */
   public final static String DEFAULT_REPORT_SLOWEST_DESC_PREFIX			= "Top ten accounts with ";

   
   /**
    * Default slowest accounts description suffix.
    */
   public final static String DEFAULT_REPORT_SLOWEST_DESC_SUFFIX			= " failures for the longest period of time";

   
   /**
    * Property name of the title of the report.
    * 
    * The value of this property is used in the title of the report. See
    * {@link DataQuality#DEFAULT_REPORT_TITLE} for more details.
    */
	public final static String PROPERTY_NAME_REPORT_TITLE					= "report.title";


   /**
    * Property name of the output file name for the report.
    * 
    * See {@link DataQuality#DEFAULT_REPORT_OUTPUT_FILENAME} for more details.
    */
	public final static String PROPERTY_NAME_REPORT_OUTPUT_FILENAME		= "report.output.filename";

	
   /**
    * Property name of the organization running the report.
    * 
    * See {@link DataQuality#DEFAULT_REPORT_ORGANIZATION} for more details.
    */
	public final static String PROPERTY_NAME_REPORT_ORGANIZATION			= "report.organization";

	
   /**
    * Property name for the first paragraph of the report's summary section.
    * 
    * The value of this property is used to state the purpose of the report. For example: "This
    * report identifies the most pressing failures identified by weekly quality test executions".
    * See {@link DataQuality#DEFAULT_REPORT_1ST_SUMMARY} for more details.
    */
	public final static String PROPERTY_NAME_REPORT_1ST_SUMMARY				= "report.1st.summary";


   /**
    * Property name for the second paragraph of the report's summary section.
    * 
    * The value of this property is used to describe the quality observed. For example:
    * "Despite that quality of data increases with time still serious discrepancies are observed and
    * need management intervention". See {@link DataQuality#DEFAULT_REPORT_2ND_SUMMARY} for more 
    * details.
    */
	public final static String PROPERTY_NAME_REPORT_2ND_SUMMARY				= "report.2nd.summary";


   /**
    * Property name for the detail section paragraph.
    * 
    * The value of this property further describes results shown immediately after the detail
    * section but before the severe failures. For example:
    * "Following list contains accounts with most serious failures". See
    * {@link DataQuality#DEFAULT_REPORT_DETAIL} for more details.
    */
	public final static String PROPERTY_NAME_REPORT_DETAIL						= "report.detail";


  /**
   * Property name for the severe failures section paragraph.
   * 
   * The value of this property further describes the severe failures section. For example, the
   * paragraph can be used to define the word severe in terms of risk posed to the organization
   * and the range of type of accounts being reported. See {@link DataQuality#DEFAULT_REPORT_SEVERE}
   * for more details.
   */
	public final static String PROPERTY_NAME_REPORT_SEVERE					= "report.severe";

  
  /**
   * Property name for the errors section paragraph.
   * 
   * The value of this property further describes the errors section. For example, the
   * paragraph can be used to define an error in the context of the run being reported. See
   * {@link DataQuality#DEFAULT_REPORT_ERROR} for more details.
   */
	public final static String PROPERTY_NAME_REPORT_ERROR						= "report.error";


  /**
   * Property name for the consistency errors section paragraph.
   * 
   * The value of this property further describes the consistency errors section. For example,
   * the paragraph can be used to define a consistency error in the context of the general quality
   * state and purpose of the report. See {@link DataQuality#DEFAULT_REPORT_CONSISTENCY} for 
   * more details
   */
	public final static String PROPERTY_NAME_REPORT_CONSISTENCY				= "report.consistency";


	/**
    * Property name for the warnings section paragraph.
    * 
    * The value of this property describes the conditions considered as warnings. Examples of
    * warnings are employee status consistency over contracts. For example status on a contract can
    * be specified as inactive and on the remaining ones as active. This does not represent an 
    * error but an inconsistency. See {@link DataQuality#DEFAULT_REPORT_WARNING} for more details.
    */
	public final static String PROPERTY_NAME_REPORT_WARNING					= "report.warning";


  /**
   * Property name for the notifications section paragraph.
   * 
   * The value of this property describes the conditions considered as notifications. See
   * {@link DataQuality#DEFAULT_REPORT_INFO} for more details.
   */
	public final static String PROPERTY_NAME_REPORT_INFO						= "report.info";


  /**
   * Property name of the type of run being reported.
   * 
   * The value of this property is used to identify the type of run. Report sections are
   * listed in the following order of severity:
   *            
   *   <code>severe, error, consistency, warning, info</code>
   *
   * See {@link DataQuality#DEFAULT_RUN_TYPE} for more details.
   */
	public final static String PROPERTY_NAME_REPORT_RUN_TYPE					= "report.run.type";


  /**
   * Property name for the description of the run subjects.
   * 
   * The value of this property is used to describe the subjects of the run in a run description.
   * For example if the run is about determine quality on contracts set to <code>ACTIVE</code> in
   * an HR application then the description will be <code>"Report quality on active employees"</code>.
   * In this example the value defined for this configuration option could be <code>"active employees"</code>.
   * See {@link DataQuality#DEFAULT_RUN_TYPE_DESC} for more details.
   */
	public final static String PROPERTY_NAME_REPORT_RUN_TYPE_DESC			= "report.run.type.desc";


  /**
   * Name of the property to define the color to use when reporting severe errors.
   * 
   * See {@link DataQuality#DEFAULT_REPORT_SEVERE_COLOR} for further details.
   */
	public final static String PROPERTY_NAME_REPORT_SEVERE_COLOR				= "report.severe.color";


  /**
   * Property name to define the color to use when reporting errors.
   * 
   * See {@link DataQuality#DEFAULT_REPORT_ERROR_COLOR} for further details.
   */
	public final static String PROPERTY_NAME_REPORT_ERROR_COLOR				= "report.error.color";


  /**
   * Property name to define the color to use when reporting consistency errors.
   * 
   * See {@link DataQuality#DEFAULT_REPORT_CONSISTENCY_COLOR} for further details.
   */
	public final static String PROPERTY_NAME_REPORT_CONSISTENCY_COLOR		= "report.consistency.color";


  /**
   * Property name to define the color to use for the description when reporting warnings.
   * 
   * See {@link DataQuality#DEFAULT_REPORT_WARNING_COLOR} for further details.
   */
	public final static String PROPERTY_NAME_REPORT_WARNING_COLOR			= "report.warning.color";


  /**
   * Property name to define the color to use for the description when reporting notifications.
   * 
   * See {@link DataQuality#DEFAULT_REPORT_INFO_COLOR} for further details.
   */
	public final static String PROPERTY_NAME_REPORT_INFO_COLOR				= "report.info.color";


  /**
   * Property name to define the base color to use when reporting severe errors.
   * 
   * See {@link DataQuality#DEFAULT_REPORT_SEVERE_BASE_COLOR} for further details.
   */
	public final static String PROPERTY_NAME_REPORT_SEVERE_BASE_COLOR		= "report.severe.base.color";


  /**
   * Property name to define the base color to use when reporting errors.
   * 
   * See {@link DataQuality#DEFAULT_REPORT_ERROR_BASE_COLOR} for further details.
   */
	public final static String PROPERTY_NAME_REPORT_ERROR_BASE_COLOR			= "report.error.base.color";


  /**
   * Property name to define the base color to use when reporting consistency errors.
   * 
   * See {@link DataQuality#DEFAULT_REPORT_CONSISTENCY_BASE_COLOR} for further details.
   */
	public final static String PROPERTY_NAME_REPORT_CONSISTENCY_BASE_COLOR	= "report.consistency.base.color";


  /**
   * Property name to define the base color to use when reporting warnings.
   * 
   * See {@link DataQuality#DEFAULT_REPORT_WARNING_BASE_COLOR} for further details.
   */
	public final static String PROPERTY_NAME_REPORT_WARNING_BASE_COLOR		= "report.warning.base.color";


  /**
   * Property name to define the base color to use when reporting notifications.
   * 
   * See {@link DataQuality#DEFAULT_REPORT_INFO_BASE_COLOR} for further details.
   */
	public final static String PROPERTY_NAME_REPORT_INFO_BASE_COLOR			= "report.info.base.color";


  /**
   * Property name to define the color to use when reporting ok results.
   * 
   * See {@link DataQuality#DEFAULT_REPORT_OK_COLOR} for further details.
   */
	public final static String PROPERTY_NAME_REPORT_OK_COLOR						= "report.ok.color";


  /**
   * Property name for hiding warnings.
   * 
   * See {@link DataQuality#DEFAULT_REPORT_HIDE_WARNINGS} for further details.
   */
	public final static String PROPERTY_NAME_REPORT_HIDE_WARNINGS			= "report.hide.warnings";


  /**
   * Property name for specifying the size of the list of accounts with most failures.
   * 
   * See {@link DataQuality#DEFAULT_REPORT_TOP_LIST_SIZE} for further details.
   */
	public final static String PROPERTY_NAME_REPORT_TOP_LIST_SIZE			= "report.top.list.size";

	
   /**
    * Property name of worst accounts description prefix.
    * 
    * The sentence used to describe this section begins with this prefix followed by the specific
    * types of failure the top failing accounts are selected. For example if it was to use 
    * "Top ten accounts with most severe failures" then the property value would be 
    * "Top ten accounts with most". See {@link DataQuality#DEFAULT_REPORT_WORST_DESC_PREFIX} for
    * more details.
    */
	public final static String PROPERTY_NAME_REPORT_WORST_DESC_PREFIX		= "report.worst.desc.prefix";
	
   /**
    * Property name of worst accounts description suffix.
    * 
    * The sentence used to describe this section ends with this suffix. For example if it was
    * to use "Top ten accounts with most severe failures" then the property value would be
    * " severe failures". See {@link DataQuality#DEFAULT_REPORT_WORST_DESC_SUFFIX} for more details.
    */
	public final static String PROPERTY_NAME_REPORT_WORST_DESC_SUFFIX		= "report.worst.desc.suffix";
	
   /**
    * Property name of slowest accounts description prefix.
    * 
    * The sentence used to describe this section begins with this prefix followed by the specific
    * types of failure the top failing accounts are selected. See
    * {@link DataQuality#DEFAULT_REPORT_SLOWEST_DESC_PREFIX} for more details.
    */
	public final static String PROPERTY_NAME_REPORT_SLOWEST_DESC_PREFIX	= "report.slowest.desc.prefix";
	
   /**
    * Property name of slowest accounts description suffix.
    * 
    * The sentence used to describe this section ends with this suffix. See
    * {@link DataQuality#DEFAULT_REPORT_SLOWEST_DESC_SUFFIX} for more details.
    */
	public final static String PROPERTY_NAME_REPORT_SLOWEST_DESC_SUFFIX	= "report.slowest.desc.suffix";
	
   /**
    * Used as the prefix of the document title, with the run date appended directly after it. Any
    * spacing between the two must come from this value.
    */
   private String title												= DEFAULT_REPORT_TITLE;
   private String outputFilename									= DEFAULT_REPORT_OUTPUT_FILENAME;
   private String organization											= DEFAULT_REPORT_ORGANIZATION;
   private String runType												= DEFAULT_RUN_TYPE;
   private String runTypeDesc											= DEFAULT_RUN_TYPE_DESC;
   private String severeColor											= DEFAULT_REPORT_SEVERE_COLOR;
   private String errorColor											= DEFAULT_REPORT_ERROR_COLOR;
   private String consistencyColor									= DEFAULT_REPORT_CONSISTENCY_COLOR;
   private String warningColor											= DEFAULT_REPORT_WARNING_COLOR;
   private String infoColor											= DEFAULT_REPORT_INFO_COLOR;
   private String okColor												= DEFAULT_REPORT_OK_COLOR;
   private String severeBaseColor									= DEFAULT_REPORT_SEVERE_BASE_COLOR;
   private String errorBaseColor										= DEFAULT_REPORT_ERROR_BASE_COLOR;
   private String consistencyBaseColor								= DEFAULT_REPORT_CONSISTENCY_BASE_COLOR;
   private String warningBaseColor									= DEFAULT_REPORT_WARNING_BASE_COLOR;
   private String infoBaseColor										= DEFAULT_REPORT_INFO_BASE_COLOR;
   private String summary1Paragraph									= DEFAULT_REPORT_1ST_SUMMARY;
   private String summary2Paragraph									= DEFAULT_REPORT_2ND_SUMMARY;
   private String detailParagraph									= DEFAULT_REPORT_DETAIL;
   private String severeParagraph									= DEFAULT_REPORT_SEVERE;
   private String	errorParagraph										= DEFAULT_REPORT_ERROR;
   private String	consistencyParagraph								= DEFAULT_REPORT_CONSISTENCY;
   private String warningParagraph									= DEFAULT_REPORT_WARNING;
   private String infoParagraph										= DEFAULT_REPORT_INFO;
   /**
    * Kept as text and never parsed in this class. Its default of "10" and the "Top ten" wording of
    * the worst and slowest description prefixes are separate values. Changing the list size alone
    * leaves the section sentences saying ten.
    */
   private String topListSize											= DEFAULT_REPORT_TOP_LIST_SIZE;
   private String worstDescPrefix									= DEFAULT_REPORT_WORST_DESC_PREFIX;
   private String worstDescSuffix									= DEFAULT_REPORT_WORST_DESC_SUFFIX;
   private String slowestDescPrefix									= DEFAULT_REPORT_SLOWEST_DESC_PREFIX;
   private String slowestDescSuffix									= DEFAULT_REPORT_SLOWEST_DESC_SUFFIX;
   /**
    * Set from the literal false, not from the DEFAULT_REPORT_HIDE_WARNINGS string. The two only
    * agree because both say false, so changing one does not change the other.
    */
   private boolean hideWarnings										= false;
   /**
    * Stays null until init or setDataSource assigns it. getDataSource returns null before either
    * has run.
    */
   private DataSource dataSource											= null;
   private List recentRuns												= null;
   
   
	/**
	 * Only the properties argument is used. The data source is taken from the "report" prefix, and
	 * then the property reader runs. That reader assigns nothing, so every other field keeps its
	 * DEFAULT_* value whatever report.* properties are given, and only the setters below can
	 * change them.
	 */
	public void init(PrintStream system, PrintStream error, String params[], Properties properties, ArrayList configurationTables, boolean executing) throws Exception {
		dataSource = DatabaseUtils.getDataSource(properties, "report");
        initInstanceVariablesFromConfigurationProperties(properties);
	}
	
   
    /**
     * Hook for placing configuration property values into instance variables; currently reads none.
     */
    private void initInstanceVariablesFromConfigurationProperties(Properties properties) {

    }
    
    
	public void work() throws Exception {
	}
	

	/**
	 * Produces the report after work: a title from getInitialReport, then a SUMMARY heading, then
	 * createPDFFile. The paragraphs, colors, top list size and description prefixes held by this
	 * class are not read here. Any exception from building the writer or the file propagates, and
	 * the caller receives it.
	 */
	public void finish() throws Exception {
		PDFReportWriter report = getInitialReport();
		report.addH3("SUMMARY", true);
		// creating new document
		report.createPDFFile();
	}
	
	
   /**
    * Builds the writer for the document, titled with the configured title followed by the current
    * date. The title and output filename are read at this point, so changes through the setters
    * must happen before finish is called.
    */
   private PDFReportWriter getInitialReport() throws Exception {
   	// The date comes from the system clock when the report is built, not from the test runs
   	// themselves. It is formatted in the JVM's default time zone.
   	Date runDate = new Date(System.currentTimeMillis());
   	// dd-MMM-yy gives a two-digit day, an abbreviated month name and a two-digit year, joined by
   	// hyphens. The month name follows the JVM's default locale, so its text changes with the
   	// locale the report runs under.
   	DateFormat df = new SimpleDateFormat("dd-MMM-yy");
   	String dateText = df.format(runDate);
      // The title and date are joined with no separator. The default title ends in a space, which
      // keeps the date apart from its last word. A replacement title needs its own trailing space,
      // or the date runs straight into the final word.
      return new PDFReportWriter(2, 1, false, (this.title + dateText), "", this.outputFilename);
   }
   
   
   public String getTitle() {
      return this.title;
   }
   
   
   public String getOrganization() {
      return this.organization;
   }
   
   
   /**
    * Always returns false here, because no code in this class assigns the field after its
    * initializer and there is no setter for it.
    */
   public boolean hideWarnings() {
   	return this.hideWarnings;
   }
   
   
   public String getSummary1stParagraph() {
   	return this.summary1Paragraph;
   }
   
   
   public String getSummary2ndParagraph() {
   	return this.summary2Paragraph;
   }
   
   
   public String getDetailParagraph() {
   	return this.detailParagraph;
   }
   
   
   public String getSevereParagraph() {
   	return this.severeParagraph;
   }
   
   
	public String getErrorParagraph() {
		return this.errorParagraph;
	}
	
   
	public String getConsistencyParagraph() {
		return this.consistencyParagraph;
	}
	
   
   public String getWarningParagraph() {
   	return this.warningParagraph;
   }
   
   
   public String getInfoParagraph() {
   	return this.infoParagraph;
   }
   
   
   public String getRunType() {
   	return this.runType;
   }
   
   
   public String getRunTypeDescription() {
   	return this.runTypeDesc;
   }
   
   
   public String getSevereColor() {
   	return this.severeColor;
   }
   
   
   public String getErrorColor() {
   	return this.errorColor;
   }
   
   
	public String getConsistencyColor() {
		return this.consistencyColor;
	}
	
   
   public String getWarningColor() {
   	return this.warningColor;
   }
   
   
   public String getInfoColor() {
   	return this.infoColor;
   }
   
   
	public String getOkColor() {
		return this.okColor;
	}
	
   
   public String getSevereBaseColor() {
   	return this.severeBaseColor;
   }
   
   
   public String getErrorBaseColor() {
   	return this.errorBaseColor;
   }
   
   
	public String getConsistencyBaseColor() {
		return this.consistencyBaseColor;
	}
	
   
   public String getWarningBaseColor() {
   	return this.warningBaseColor;
   }
   
   
   public String getInfoBaseColor() {
   	return this.infoBaseColor;
   }
   
   
   public DataSource getDataSource() {
   	return this.dataSource;
   }
   
   
	/**
	 * Stored as given, with no parsing, range check or null check. A non-numeric or null value is
	 * only noticed by whatever later reads it as a number.
	 */
	public void setTopListSize(String topListSize) {
		this.topListSize = topListSize;
	}


   public String getTopListSize() {
   	return this.topListSize;
   }
   
   
   public String getWorstDescPrefix() {
   	return this.worstDescPrefix;
   }
   
   
   public String getWorstDescSuffix() {
      return this.worstDescSuffix;
   }
   

   public String getSlowestDescPrefix() {
   	return this.slowestDescPrefix;
   }
   
   
   public String getSlowestDescSuffix() {
      return this.slowestDescSuffix;
   }
   
   
	public void setWorstDescPrefix(String worstDescPrefix) {
		this.worstDescPrefix = worstDescPrefix;
	}


	public void setWorstDescSuffix(String worstDescSuffix) {
		this.worstDescSuffix = worstDescSuffix;
	}


	public void setSlowestDescPrefix(String slowestDescPrefix) {
		this.slowestDescPrefix = slowestDescPrefix;
	}


	public void setSlowestDescSuffix(String slowestDescSuffix) {
		this.slowestDescSuffix = slowestDescSuffix;
	}
	
	
	/**
	 * Package-private, so only classes in the same package can replace the data source. It must be
	 * called after init, because init assigns the field from the properties and would overwrite an
	 * earlier value.
	 */
	void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
	
   
   
   /**
    * Read by getInitialReport when finish runs, so a new name only takes effect if it is set
    * before finish.
    */
   public void setOutputFilename(String outputFilename) {
   	this.outputFilename = outputFilename;
   }
   
   public String getOutputFilename() {
   	return this.outputFilename;
   }
   
   
   List getRecentRuns() {
   	return this.recentRuns;
   }
}
