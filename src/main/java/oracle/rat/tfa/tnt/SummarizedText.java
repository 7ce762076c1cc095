/*
 * Formats one message as two side-by-side columns: on the left, counts, percentages and host names
 * taken from the counters map; on the right, the message text lines, an optional explanation line
 * and, when extended info is on, first and last occurrence details. The constructor first builds
 * the sorted host list from the counter keys, because loadOccurrences and loadSummaries both read
 * it. It then fills the right column and finally the left one. render pairs the two arrays row by
 * row, so either column may be the longer.
 */
package oracle.rat.tfa.tnt;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import oracle.rat.tfa.tnt.util.StringUtils;

public class SummarizedText implements Renderable, Serializable {
	public static final String HOSTS_FOOTER = "   ----------- -------  --------------------";

	/**
	 * Groups digits with commas, e.g. 1234567 becomes "1,234,567".
	 */
	private NumberFormat commaSepInt = new DecimalFormat("#,###,###,##0");
	/**
	 * Multiplies by 100 and keeps one decimal, e.g. 0.256 becomes "25.6%".
	 */
	private NumberFormat percentFmt = new DecimalFormat("##0.0%");
	private boolean extendedInfo;

	private String[] messages;
	private String[] summaries;
	private String[] occurrences;

	private ArrayList hostNames;
	/**
	 * Keys are host names mapped to Integer counts, "TOTAL_TOKEN" mapped to the Integer total, and
	 * keys ending in _FIRST or _LAST mapped to Instance objects.
	 */
	private HashMap counters;
	private int totalOccurrences;
	private SimpleDateFormat publishedDateFormat;

	public SummarizedText(String messageText, HashMap counters, int totalOccurrences,
			String explanation, boolean extendedInfo) {
		this.publishedDateFormat = new SimpleDateFormat(
				"dd-MMM-yyyy hh:mm:ss aa zzz");
		this.extendedInfo = extendedInfo;
		this.counters = counters;
		this.totalOccurrences = totalOccurrences;
		this.hostNames = extractHostNames();
		// HashMap key order is not defined, so sorting gives the host rows a stable alphabetical
		// order.
		Collections.sort(hostNames);

		String[] lines = messageText.split(StringUtils.NEW_LINE);
		int nrLines = lines.length;

		// Reserves one slot right after the text lines for the explanation.
		if (explanation != null) {
			nrLines++;
		}
		loadOccurrences();

		// Layout is text lines, then the explanation if any, then occurrence lines; e.g. 2 text
		// lines, an explanation and 5 occurrences give 8 slots, with the explanation at index 2
		// and occurrences at 3 to 7.
		this.messages = new String[nrLines + occurrences.length];
		for (int i = 0; i < lines.length; i++) {
			this.messages[i] = lines[i];
		}
		if (explanation != null) {
			this.messages[nrLines - 1] = explanation;
		}

		int k = 0;

		for (int i = nrLines; i < nrLines + occurrences.length; i++) {
			this.messages[i] = occurrences[k];

			k++;
		}

		loadSummaries();
	}

	public String render(int wrapAtColumn) {
		int nrMessages = this.messages.length;
		int nrSummaries = this.summaries.length;

		// Output needs as many lines as the longer of the
		// messages and the summaries.
		int nrLines = nrMessages;
		if (nrSummaries > nrLines) {
			nrLines = nrSummaries;
		}

		StringBuffer rendering = new StringBuffer();

		for (int i = 0; i < nrLines; i++) {
			if (i > 0) {
				rendering.append(StringUtils.NEW_LINE);
			}

			String summaryString = "";
			String messageString = "";

			if (i < nrSummaries)
				summaryString = this.summaries[i];
			if (i < nrMessages) {
				messageString = this.messages[i];
			}

			// Rows past the end of the summaries get a 44-wide indent, the same width as a summary
			// cell (14+2+6+2+20 for the total row, 15+1+7+1+20 for host rows), so the message
			// column stays aligned.
			if ("".equals(summaryString)) {
				summaryString = StringUtils.indent(44, summaryString);
			}

			rendering.append(summaryString).append(" ").append(messageString);
		}
		if (nrLines > 1) {
			rendering.append(StringUtils.NEW_LINE).append(" ");
		}
		return rendering.toString();
	}

	public int getLabelWidth() {
		return 0;
	}

	/**
	 * There is one total row, plus one row per host only when there are several hosts. The label
	 * is "unspecified server" for no hosts, the host's own name for one, and "total" for several.
	 */
	private void loadSummaries() {
		if (this.hostNames.size() > 1)
			this.summaries = new String[this.hostNames.size() + 1];
		else
			this.summaries = new String[1];
		String summaryName = "unspecified server";

		if (this.hostNames.size() == 1)
			summaryName = (String) this.hostNames.get(0);
		else if (this.hostNames.size() > 1) {
			summaryName = "total";
		}
		// The cast needs TOTAL_TOKEN to hold an Integer; a missing entry fails on intValue.
		Integer totalErrors = (Integer) this.counters.get("TOTAL_TOKEN");

		String totalString = getFormattedJustifiedInt(totalErrors.intValue(),
				false);

		// The total row is a percentage of totalOccurrences, e.g. 40 of 200 gives "20.0%".
		totalString = totalString
				+ "  "
				+ getFormattedPercentage(totalErrors.intValue(),
						this.totalOccurrences, false);

		totalString = totalString + "  " + StringUtils.rightPad(20, summaryName);

		this.summaries[0] = totalString;
		if (this.hostNames.size() > 1)
			for (int i = 0; i < this.hostNames.size(); i++) {
				// Host rows are in parentheses and are a share of the TOTAL_TOKEN count, e.g. 10
				// of 40 gives "(25.0%)".
				Integer hostOccurrences = (Integer) this.counters
						.get(this.hostNames.get(i));

				String hostString = getFormattedJustifiedInt(hostOccurrences
						.intValue(), true);

				hostString = hostString
						+ " "
						+ getFormattedPercentage(hostOccurrences.intValue(),
								totalErrors.intValue(), true);
				hostString = hostString + " "
						+ StringUtils.rightPad(20, (String) this.hostNames.get(i));
				this.summaries[(i + 1)] = hostString;
			}
	}

	/**
	 * Every key except TOTAL_TOKEN and those ending in _FIRST or _LAST counts as a host name.
	 */
	private ArrayList extractHostNames() {
		Set keys = this.counters.keySet();
		ArrayList usefulKeys = new ArrayList();
		Iterator i = keys.iterator();
		String key;
		while (i.hasNext()) {
			key = (String) i.next();
			if (!key.equals("TOTAL_TOKEN")) {
				if (!key.endsWith("_FIRST"))
					if (!key.endsWith("_LAST"))
						usefulKeys.add(key);
			}
		}
		return usefulKeys;
	}

	/**
	 * Float division, so a zero total does not throw ArithmeticException. The result is
	 * left-padded by 6 minus its length, or 7 when it is wrapped in parentheses; e.g. 1 of 3 gives
	 * "33.3%", indented by 1.
	 */
	private String getFormattedPercentage(float value, float totalValue,
			boolean indentIt) {
		int adjustedSpaces = 6;
		String valueText = this.percentFmt.format(value / totalValue);
		if (indentIt) {
			valueText = "(" + valueText + ")";
			adjustedSpaces++;
		}
		valueText = StringUtils.indent((adjustedSpaces - valueText.length()),
				valueText);
		return valueText;
	}

	/**
	 * Pads to width 14, or 15 with parentheses; e.g. "1,234,567" is 9 characters and gets an
	 * indent of 5.
	 */
	private String getFormattedJustifiedInt(int value, boolean indentIt) {
		int adjustedSpaces = 14;
		String valueText = this.commaSepInt.format(value);
		if (indentIt) {
			valueText = "(" + valueText + ")";
			adjustedSpaces++;
		}

		valueText = StringUtils.indent((adjustedSpaces - valueText.length()),
				valueText);
		return valueText;
	}

	/**
	 * Stays empty when extended info is off. When it is on, it holds blank-separated first and
	 * last blocks for the overall total, then the same under a header per host, but only when
	 * there are several hosts.
	 */
	private void loadOccurrences() {
		ArrayList occurList = new ArrayList();

		if (this.extendedInfo) {
			occurList.add(" ");
			recordOccurrenceDetails(occurList, "TOTAL_TOKEN_FIRST", " First");
			occurList.add(" ");
			recordOccurrenceDetails(occurList, "TOTAL_TOKEN_LAST", "  Last");

			if (this.hostNames.size() > 1) {
				for (int i = 0; i < this.hostNames.size(); i++) {
					occurList.add(" ");
					occurList.add("  Host: " + this.hostNames.get(i));
					occurList.add("-----------------------------------");
					recordOccurrenceDetails(occurList, this.hostNames.get(i)
							+ "_FIRST", " First");
					occurList.add(" ");
					recordOccurrenceDetails(occurList, this.hostNames.get(i)
							+ "_LAST", "  Last");
				}
			}

		}

		this.occurrences = new String[occurList.size()];
		for (int i = 0; i < this.occurrences.length; i++)
			this.occurrences[i] = ((String) occurList.get(i));
	}

	/**
	 * Adds nothing for an absent key. It always adds a timestamp line, adds a source line only if
	 * a filename exists, and adds an index line when either the index or the entry name is set;
	 * e.g. only entry E gives " Index: : E".
	 */
	void recordOccurrenceDetails(ArrayList occurDetails, String key,
			String firstOrLast) {
		Instance occurrence = (Instance) this.counters.get(key);
		if (occurrence != null) {
			occurDetails.add(firstOrLast + ": "
					+ this.publishedDateFormat.format(occurrence.getTimestamp()));

			Source theSource = occurrence.getSource();
			if (theSource != null) {
				if (theSource.getAbsoluteFilename() != null) {
					occurDetails.add("Source: " + theSource.getAbsoluteFilename());
				}
				String logEntryName;
				if (theSource.getEntryName() != null)
					logEntryName = ": " + theSource.getEntryName();
				else {
					logEntryName = "";
				}
				String occurrenceIndex;
				if (theSource.getIndex() != null)
					occurrenceIndex = theSource.getIndex();
				else {
					occurrenceIndex = "";
				}

				if (!"".equals(logEntryName) || !"".equals(occurrenceIndex))
					occurDetails
							.add(" Index: " + occurrenceIndex + logEntryName);
			}
		}
	}

	public String renderXML() {
		StringBuffer rendering = new StringBuffer();

		rendering.append("<message>");

		rendering.append("</message>");
		return rendering.toString();
	}
}
// eof SummarizedText
