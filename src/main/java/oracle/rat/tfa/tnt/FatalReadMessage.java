package oracle.rat.tfa.tnt;

import java.io.Serializable;

import org.apache.commons.lang3.StringEscapeUtils;

import oracle.rat.tfa.tnt.util.StringUtils;

/**
 * A fatal read error that renders as plain text or XML, optionally with the directory, file and
 * entry where the read failed.
 */
public class FatalReadMessage implements Renderable, FatalMessage, Serializable {

    public static final String FATAL_READ_PREFIX = "FATAL READ ERROR: ";

    private String errorText;
    private String dirName;
    private String fileName;
    private String entryName;

    /* constructor for when a complete message is available */
    public FatalReadMessage(String errorText) {
        this.errorText = errorText;
    }

    /* constructor for when remnants of file information are available, but not the full message */
    public FatalReadMessage(String dirName, String fileName, String entryName, String errorText) {
        this.dirName = dirName;
        this.fileName = fileName;
        this.entryName = entryName;
        this.errorText = errorText;
    }

    /**
     * The width argument is ignored. Each non-null location part goes on its own line after the
     * prefixed error text, in directory, filename, entry order; e.g. only a filename gives two
     * lines. A null error text renders as the word null.
     */
    public String render(int dummy) {

        StringBuffer sb = new StringBuffer();

        sb.append(FATAL_READ_PREFIX + errorText);

        if (dirName != null) {
            sb.append(StringUtils.NEW_LINE);
            sb.append("       Directory: ");
            sb.append(dirName);
        }

        if (fileName != null) {
            sb.append(StringUtils.NEW_LINE);
            sb.append("        Filename: ");
            sb.append(fileName);
        }

        if (entryName != null) {
            sb.append(StringUtils.NEW_LINE);
            sb.append("           Entry: ");
            sb.append(entryName);
        }

        return sb.toString();
    }

    /**
     * Always zero; render does not use a label width.
     */
    public int getLabelWidth() {
        return 0;
    }

    public String getError() {
        return this.errorText;
    }

    public String getDirectoryName() {
        return this.dirName;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getEntryName() {
        return this.entryName;
    }


    /**
     * The label joins the present location parts with a comma and space, e.g. Directory: d, Entry:
     * e; with none present the label element is empty. Label and text are both XML-escaped.
     */
    public String renderXML() {

        StringBuffer ret = new StringBuffer();

        ret.append("<message>");

        StringBuffer sb = new StringBuffer();

        boolean addComma = false;

        if (dirName != null) {
            addComma = appendToLabel("Directory:", dirName, sb);
        }

        if (this.fileName != null) {
            appendCommaIfNeeded(sb, addComma);
            addComma = appendToLabel("Filename:", this.fileName, sb);
        }

        if (this.entryName != null) {
            appendCommaIfNeeded(sb, addComma);
            addComma = appendToLabel("Entry:", this.entryName, sb);
        }

        ret.append("<label>").append(StringEscapeUtils.escapeXml10(sb.toString())).append("</label>");
        ret.append("<text>").append(StringEscapeUtils.escapeXml10(FATAL_READ_PREFIX + errorText)).append("</text>");
        ret.append("</message>");

        return ret.toString();


    }

    /**
     * Always returns true, so the next present part knows to add a leading comma.
     */
    private boolean appendToLabel(String label, String value, StringBuffer sb) {
        sb.append(label + " " + value);
        return true;
    }

    private void appendCommaIfNeeded(StringBuffer sb, boolean addComma) {
        if (addComma) {
            sb.append(", ");
        }
    }
}
