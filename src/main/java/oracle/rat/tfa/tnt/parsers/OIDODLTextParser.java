/*
 * Variant of the ODL text parser that accepts any text after the seconds, requires an alphanumeric
 * component, and cuts dates to whole seconds: columns 1-20 give "2009-06-16T10:15:56" for
 * yyyy-MM-dd'T'HH:mm:ss.
 */
package oracle.rat.tfa.tnt.parsers;

import java.util.regex.Pattern;

/* First lines will be ignored */
public class OIDODLTextParser extends ODLTextParser {
    public OIDODLTextParser() {
        super();
        this.dateStartPosition = 1;
        this.dateEndPosition = 20;
        mesgPattern = Pattern.compile(getMessagePattern());
        dateFormatString = getDateFormat();
    }

    public String getMessagePattern() {
        return "^\\[\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}.*] \\[[a-zA-Z0-9]+\\] \\[[A-Z]+:*[0-9]*\\] ";
    }

    public String getDateFormat() {
        return "yyyy-MM-dd'T'HH:mm:ss";
    }
}
