/*
 * Static string helpers shared across the tool: padding, truncation and wrapping for fixed-width
 * text output, human-readable durations, time-of-day bound expansion, log and stack-trace pruning,
 * token substitution, integer-range parsing, and building per-host RMI keys from properties. None
 * of the methods keep state between calls. prune chains two steps: it removes blank lines, then
 * collapses stack-trace runs. getDistributedKeys builds host names through getAgentHostNames and
 * getIntRanges, pairs each name with a port, and fills both into a key template through
 * replaceToken. The only shared values are the precompiled stack-frame pattern and the string
 * constants.
 */
package oracle.rat.tfa.tnt.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.rat.tfa.tnt.Renderable;

public class StringUtils {

    /**
     * Marker appended by truncateString; its five characters come out of the allowed length, so
     * truncated results keep exactly the requested width.
     */
    public static final String TRUNCATE_ELLIPSES = "(...)";

    /**
     * Platform line separator; stripNewLines splits only on this exact sequence, so text using
     * another line-ending convention stays as one line.
     */
    public static final String NEW_LINE = System.getProperty("line.separator");

    /**
     * Matches one trimmed stack-frame line such as "at pkg.Cls.method(Cls.java:42)", or one ending
     * in (Native Method) or (Unknown Source); the anchors reject lines with any text before "at"
     * or after the closing parenthesis.
     */
    public static final String STACK_TRACE = "^at [a-zA-Z0-9._$<>]+\\((Native Method|Unknown Source|[a-zA-Z0-9_$]+\\.java:[0-9]+)\\)$";

    /**
     * Compiled once and reused by stripStackTrace; Pattern instances are immutable and can be
     * shared across threads.
     */
    private static final Pattern STACK_TRACE_PATTERN = Pattern.compile(STACK_TRACE);

    /**
     * Returns the longer of the two lengths, treating a null string as width zero; two nulls give
     * 0.
     */
    public static int getWidestWidth(String s1, String s2) {
        int result = 0;

        if (s1 == null && s2 == null) {
            return 0;
        } else if (s1 == null) {
            return s2.length();
        } else if (s2 == null) {
            return s1.length();
        } else {
            result = ((s1.length() > s2.length()) ? s1.length() : s2.length());
        }

        return result;
    }

    /**
     * Expands the first comma-separated part of an expression into a start time "HH:mm:ss:SSS",
     * filling missing fields with zeros. "9,17" gives "09:00:00:000", "9:30" gives "09:30:00:000"
     * and "9:30:15" gives "09:30:15:000". A blank expression gives midnight.
     */
    public static String deriveFromTimeFormat(String timeExpression) {
        String result = "";
        if (hasValue(timeExpression)) {
            String[] tokens = timeExpression.split(",");
            // indexOf > 0 treats a leading colon as if there were no colon, so ":30" takes the
            // hour-only branch.
            if (tokens[0].indexOf(":") > 0) {
                if (countMatches(tokens[0], ':') == 1) {
                    result = padTimePrefix(tokens[0]) + ":00:000";
                } else {
                    result = padTimePrefix(tokens[0]) + ":000";
                }
            } else {
                result = padTimePrefix(tokens[0]) + ":00:00:000";
            }

        } else {
            result = "00:00:00:000";
        }
        return result;

    }

    /**
     * Mirror of deriveFromTimeFormat for the end bound. It uses the part after the comma when
     * there is one, otherwise the first part, and fills missing fields with their maximums. "9,17"
     * gives "17:59:59:999" and "9:30" alone gives "09:30:59:999". A blank expression gives the
     * last millisecond of the day.
     */
    public static String deriveToTimeFormat(String timeExpression) {
        String result = "23:59:59:999";
        if (hasValue(timeExpression)) {
            String[] tokens = timeExpression.split(",");
            String piece = tokens[0];
            if (tokens.length > 1) {
                piece = tokens[1];
            }

            if (piece.indexOf(":") > 0) {
                if (countMatches(piece, ':') == 1) {
                    result = padTimePrefix(piece) + ":59:999";
                } else {
                    result = padTimePrefix(piece) + ":999";
                }
            } else {
                result = padTimePrefix(piece) + ":59:59:999";
            }
        }
        return result;

    }

    /**
     * Zero-pads each colon-separated field to two digits; only the first three fields are kept, so
     * "1:2:3:4" becomes "01:02:03".
     */
    private static String padTimePrefix(String expression) {
        String[] tokens = expression.split(":");
        if (tokens.length == 1) {
            return padTimePrefixPiece(tokens[0]);
        } else if (tokens.length == 2) {
            return padTimePrefixPiece(tokens[0]) + ":" + padTimePrefixPiece(tokens[1]);
        } else {
            return padTimePrefixPiece(tokens[0]) + ":" + padTimePrefixPiece(tokens[1]) + ":"
                    + padTimePrefixPiece(tokens[2]);
        }

    }

    /**
     * Only a single-character field gets a leading zero; empty and longer fields pass through
     * unchanged.
     */
    private static String padTimePrefixPiece(String piece) {
        String result = piece;
        if (piece.length() == 1) {
            result = "0" + piece;
        }

        return result;
    }

    public static void appendIfNotNull(StringBuffer sb, String value) {
        if (value != null) {
            sb.append(value);
        }
    }

    /**
     * Joins a directory and a file name with the platform file separator. The separator is added
     * only when both are non-blank and the directory does not already end with it, so "/tmp" and
     * "a.log" give "/tmp/a.log" where the separator is "/". A blank part counts as empty, so a
     * lone non-blank part is returned as is.
     */
    public static String concatDirectoryNameAndFileName(String directory, String filename) {
        String dir;
        String fn;
        if (!hasValue(directory)) {
            dir = "";
        } else {
            dir = directory;
        }
        if (!hasValue(filename)) {
            fn = "";
        } else {
            fn = filename;
        }

        if (!"".equals(dir) && !"".equals(fn)) {
            if (!directory.endsWith(System.getProperty("file.separator"))) {
                return directory + System.getProperty("file.separator") + fn;
            }
        }
        return dir + fn;

    }

    /**
     * Lower-cases the input, keeps only the text before the first "@" and turns dots into hyphens,
     * so "First.Last@host" gives "first-last"; blank input gives the empty string.
     */
    public static String normalizeString(String s) {
        String result = "";
        if (hasValue(s)) {
            result = s.toLowerCase();
            // Get the string up to the @ character e.g. user@mail.example -> user
            if (result.indexOf("@") > -1) {
                result = result.substring(0, result.indexOf("@"));
            }

            return result.replace('.', '-');
        }

        return result;
    }

    /**
     * Longest toString length among the elements; an empty or null collection gives 0.
     */
    public static int getWidestWidth(Collection c) {
        int result = 0;
        if (c == null) {
            return 0;
        }
        for (Object anC : c) {
            int len = anC.toString().length();
            if (len > result) {
                result = len;
            }
        }
        return result;
    }

    /**
     * Drops sub-second milliseconds, then splits the rest into hours, minutes and seconds, leaving
     * out zero parts: 3605000 gives "1 hour(s), 5 second(s).". Anything under one second yields "0
     * second(s).". Hours are not rolled into days, and the text always ends with a period.
     */
    public static String getPrettyTime(long timeInMilliSeconds) {
        long rem = timeInMilliSeconds / 1000;
        long hour = rem / 3600;
        rem -= hour * 3600;
        long mins = rem / 60;
        rem -= mins * 60;
        long secs = rem;
        String result = null;
        if (hour != 0) {
            result = hour + " hour(s)";
        }
        if (mins != 0) {
            if (result == null) {
                result = mins + " minute(s)";
            } else {
                result += (", " + mins + " minute(s)");
            }
        }
        if (secs != 0) {
            if (result == null) {
                result = secs + " second(s)";
            } else {
                result += (", " + secs + " second(s)");
            }
        }
        if (result == null) {
            result = "0 second(s).";
        } else {
            result += ".";
        }
        return result;
    }

    /**
     * Splits a minute count into days, hours and minutes, with zero parts left out: 1500 gives "1
     * day(s), 1 hour(s)" and 0 gives "0 minute(s)". Unlike getPrettyTime, no period is appended.
     */
    public static String getPrettyMinutes(long timeInMinutes) {
        long rem = timeInMinutes;
        long days = rem / 1440;
        rem -= days * 1440;
        long hour = rem / 60;
        rem -= hour * 60;
        long mins = rem;
        String result = null;
        if (days != 0) {
            result = days + " day(s)";
        }
        if (hour != 0) {
            if (result == null) {
                result = hour + " hour(s)";
            } else {
                result += (", " + hour + " hour(s)");
            }
        }
        if (mins != 0) {
            if (result == null) {
                result = mins + " minute(s)";
            } else {
                result += (", " + mins + " minute(s)");
            }
        }
        if (result == null) {
            result = "0 minute(s)";
        }
        return result;
    }

    /**
     * The delimiter is a regular expression for String.split, so characters such as "|" or "."
     * need escaping, and trailing empty pieces are dropped. Null input gives an empty vector, and
     * a null delimiter wraps the whole input as one element.
     */
    public static Vector getDelimitedStringAsVector(String input, String delimiter) {
        Vector result = new Vector();
        if (input != null) {
            if (delimiter == null) {
                result.add(input);
            } else {
                String[] pieces = input.split(delimiter);
                for (int x = 0; x < pieces.length; x++) {
                    result.add(pieces[x]);
                }
            }
        }
        return result;
    }

    /**
     * Trims each line and joins the lines with single spaces, keeping at most maxlines lines: "a
     * \n b" with maxlines 1 gives "a" where the separator is "\n". A maxlines of 0 gives "", a
     * negative value keeps every line, and null input gives "".
     */
    public static String stripNewLines(String input, int maxlines) {
        if (input == null) {
            return "";
        }
        String[] tokens = input.split(NEW_LINE);
        StringBuffer result = new StringBuffer();
        for (int x = 0; x < tokens.length; x++) {
            if (x == maxlines) {
                return result.toString();
            }
            if (x > 0) {
                result.append(" ");
            }
            result.append(tokens[x].trim());
        }

        return result.toString();
    }

    /**
     * Prefixes text with amount spaces; zero or a negative amount adds none.
     */
    public static String indent(int amount, String text) {
        StringBuffer sb = new StringBuffer();
        for (int x = 0; x < amount; x++) {
            sb.append(" ");
        }
        sb.append(text);
        return sb.toString();
    }

    public static String rightPad(int value, String phrase) {
        return rightPad(value, phrase, ' ');
    }

    /**
     * Forces phrase to exactly value characters: input that is as long or longer is cut, and
     * shorter input is padded on the right with paddingChar one character at a time.
     */
    public static String rightPad(int value, String phrase, char paddingChar) {

        if (phrase.length() >= value) {
            return phrase.substring(0, value);
        }
        while (phrase.length() < value) {
            phrase = phrase + paddingChar;
        }

        return phrase;
    }

    /**
     * True for a non-null string holding at least one non-whitespace character; many methods here
     * use it to treat blank input like null.
     */
    public static boolean hasValue(String string) {
        return string != null && !string.trim().equals("");
    }

    /**
     * Removes empty and literal "null" lines, keeps only the first frame of each run of
     * consecutive stack-frame lines, then applies the maxRows cap. Single-line input is returned
     * untouched, even when it is empty or "null".
     */
    public static String prune(String input, int maxRows) {
        String[] tokens = input.split("\\n");
        String result = input;
        if (tokens.length > 1) {
            result = stripNullAndEmptyLines(tokens);
            result = stripStackTrace(result, maxRows);
        }

        return result;
    }

    /**
     * Needs more than two lines to change anything. Within a run of adjacent lines matching
     * STACK_TRACE_PATTERN, every line after the first is nulled, so "Error", "at a.B.c(B.java:1)",
     * "at d.E.f(E.java:2)" reduces to the first two lines.
     */
    private static String stripStackTrace(String input, int maxRows) {
        String[] tokens = input.split("\\n");
        String result = input;
        if (tokens.length > 2) {
            // loop backwards and see where the end of a stack trace occurs.
            int i = tokens.length - 1;
            // Walking from the end matters: the line before i is tested while it still holds text,
            // whereas a forward walk would already have nulled it and handed null to the matcher.
            while (i > 0) {
                Matcher test = STACK_TRACE_PATTERN.matcher(tokens[i - 1].trim());
                Matcher test2 = STACK_TRACE_PATTERN.matcher(tokens[i].trim());
                if (test.find() && test2.find()) {
                    tokens[i] = null;
                }
                i--;
            }

            // maxRows here counts array positions, nulled lines included, so fewer than maxRows
            // lines may come back.
            result = getStringFromArrayWithNulls(tokens, maxRows);
        }

        return result;
    }

    /**
     * Only exact "" and "null" entries are dropped; whitespace-only lines stay. The passed array
     * is changed in place before it is joined without a row limit.
     */
    private static String stripNullAndEmptyLines(String[] tokens) {
        String result;

        for (int x = 0; x < tokens.length; x++) {
            if ("".equals(tokens[x]) || "null".equals(tokens[x])) {
                tokens[x] = null;
            }
        }
        result = getStringFromArrayWithNulls(tokens, -1);
        return result;
    }

    /**
     * Joins the non-null entries with "\n". A maxRows of zero or less means no limit; otherwise
     * only indexes below maxRows are examined.
     */
    private static String getStringFromArrayWithNulls(String[] tokens, int maxRows) {
        StringBuffer result = new StringBuffer();
        for (int x = 0; (x < tokens.length) && ((maxRows <= 0) || (x != maxRows)); x++) {
            if (tokens[x] != null) {
                if (result.length() > 0) {
                    result.append("\n");
                }
                result.append(tokens[x]);
            }
        }
        return result.toString();
    }

    /**
     * Returns the text between the first "<p>" and the last "</p>" on the same line, with the
     * greedy .* spanning any inner tags; the offsets 3 and 4 are the tag lengths. Input without
     * such a pair comes back unchanged.
     */
    public static String trimSRNoise(String input) {
        String result = input;
        Pattern p = Pattern.compile("<p>.*</p>");
        Matcher m = p.matcher(input);

        if (m.find()) {
            result = input.substring(m.start() + 3, m.end() - 4);
        }

        return result;
    }

    /**
     * Parses the text after the first "=" as an int, or the whole input when there is no "=":
     * "sr=123" gives 123, and a non-numeric tail gives -1.
     */
    public static int extractSRNumber(String input) {
        int result = -1;
        try {

            String v = input.substring(input.indexOf("=") + 1);
            result = Integer.parseInt(v);

        } catch (NumberFormatException e) {

        }

        return result;
    }

    /**
     * From a request line such as "GET /reports/list HTTP/1.1", returns the first path segment,
     * "reports". It returns null when there is no second space-separated field, no segment, or a
     * segment containing a dot, as in "/index.html".
     */
    public static String get1stDirFromRequest(String request) {
        String result = null;
        if (request != null) {
            String[] chunks = request.split(" ");
            if (chunks.length > 1) {
                String[] branches = chunks[1].split("/");
                if (branches.length > 1 && branches[1].indexOf(".") == -1) {
                    result = branches[1];
                }
            }
        }

        return result;
    }

    /**
     * Lays out a label and text as rows of size characters. The first row is the label plus a
     * chunk of (size minus label length) characters, and later rows indent the following chunks by
     * the label length in spaces. Label "ab: ", text "0123456789", size 8 and maxLines 3 give "ab:
     * 0123", "    4567" and "    89". maxLines only takes part in deciding whether to wrap; the
     * loop adds as many rows as the text needs.
     */
    public static ArrayList wrap(String line, String toWrap, int size, int maxLines) {
        ArrayList result = new ArrayList();

        String left = line;
        String right = toWrap;

        if (line == null) {
            left = "";
        }

        if (toWrap == null) {
            right = "";
        }

        int internalWidth = size - left.length();

        int rem = right.length();

        // Wraps only when label and text together reach size and the label leaves room; otherwise
        // the single row of label plus text is returned, even if it exceeds size.
        if ((left.length() + right.length() >= size) && (left.length() < size)
                && ((internalWidth > maxLines) || (rem / internalWidth <= maxLines && ((rem / internalWidth != maxLines) || rem
                        % internalWidth == 0)))) {
            boolean cont = true;
            int pos = 0;
            int ctr = 0;
            while (cont) {
                String spc = "";
                String chunk = right.substring(pos);
                if (chunk.length() > internalWidth) {
                    chunk = chunk.substring(0, internalWidth);
                }
                if (ctr == 0) {
                    result.add(left + chunk);
                } else {
                    if (left.length() > 0) {
                        spc = right(" ", left.length());
                        result.add(spc + chunk);
                    } else {
                        result.add(chunk);
                    }
                }
                ctr++;
                // Chunk starts are multiples of the row width, so the last chunk may be shorter.
                pos = (ctr * internalWidth);
                if (pos >= right.length()) {
                    cont = false;
                }
            }
        } else {
            result.add(left + right);
        }

        return result;
    }

    /**
     * Right-justifies s in width characters by prepending spaces; wrap calls it with a single
     * space to build an indent as long as the label. Strings already at least width long are
     * returned unchanged.
     */
    public static String right(String s, int width) {

        if (s.length() >= width) {
            return s;
        } else {

            StringBuffer sb = new StringBuffer(width);

            for (int i = width - s.length(); --i >= 0;) {

                sb.append(' ');

            }
            sb.append(s);

            return sb.toString();

        }

    }

    /**
     * True when the trimmed value equals yes, y, t or true, ignoring case; null, blank and
     * anything else give false.
     */
    public static boolean isDisabled(String value) {
        boolean result = false;
        if (hasValue(value)
                && (value.trim().toLowerCase().equals("yes") || value.trim().toLowerCase().equals("y")
                        || value.trim().toLowerCase().equals("t") || value.trim().toLowerCase().equals("true"))) {
            result = true;
        }
        return result;
    }

    /**
     * Shortens an over-long line to exactly totalLength characters, the last five being "(...)":
     * totalLength 10 and "abcdefghijkl" give "abcde(...)". Lines within the limit, or shorter than
     * the marker, are returned unchanged.
     */
    public static String truncateString(int totalLength, String line) {

        if (line.length() > totalLength && line.length() >= TRUNCATE_ELLIPSES.length()) {
            return line.substring(0, totalLength - TRUNCATE_ELLIPSES.length()) + TRUNCATE_ELLIPSES;
        }

        return line;

    }

    /**
     * Sorts the give collection in alphabetical order and places a comma
     * between each element. For example if you passed in the below
     * collection.
     * 
     * Collection[] { "crsd" , "preproc" , "imon" , "ctss" , "diskmon" , "asm" , "evmd" }
     * 
     * then the result would be
     * 
     * asm,crsd,ctss,diskmon,evmd,imon,preproc
     * 
     * @param c
     *            collection containing elements of interest.
     * @return string with elements concatenated
     */
    public static String getConcatenatedSortedElements(Collection c) {
        StringBuffer result = new StringBuffer();
        int ctr = 0;
        // Sorting a copy leaves the caller's collection order intact; the elements must be
        // mutually comparable for Collections.sort.
        ArrayList alist = new ArrayList(c);
        Collections.sort(alist);
        for (Object anAlist : alist) {
            if (ctr > 0) {
                result.append(",");
            }
            result.append(anAlist.toString());
            ctr++;
        }
        return result.toString();
    }

    /**
     * Largest getLabelWidth among Renderable entries; other entries are ignored, and a null or
     * empty list gives 0.
     */
    public static int getWidestLabel(ArrayList list) {
        int result = 0;

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof Renderable) {
                    Renderable r = (Renderable) list.get(i);
                    if (r.getLabelWidth() > result) {
                        result = r.getLabelWidth();
                    }
                }
            }
        }

        return result;
    }

    /**
     * returns a string version of the exception stack trace.
     * 
     * @param t
     *            the throwable to print
     * @return String version of stack trace, may return an empty string i.e.
     *         not null but will never return null.
     */
    public static String getStringStackTrace(Throwable t) {

        String result = null;
        if (t != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            result = sw.toString();
        }

        if (result == null) {
            result = "";
        }

        return result;
    }

    /**
     * Upper-cases, then lower-cases, then cuts at trailingBreak, in that order, so with both flags
     * set the result is lower case: ("Abc;x", true, true, ";") gives "abc".
     */
    public static String trim(String value, boolean force, boolean lower, String trailingBreak) {
        return removeTrailingString(trailingBreak, forceToLower(lower, forceToUpper(force, value)));
    }

    /**
     * Cuts at the first occurrence of trailingBreak anywhere in the value, dropping it and
     * everything after; a null or empty trailingBreak leaves the value as is.
     */
    private static String removeTrailingString(String trailingBreak, String value) {
        String result = value;
        if (trailingBreak != null && !"".equals(trailingBreak) && result != null
                && result.indexOf(trailingBreak) > -1) {
            result = result.substring(0, result.indexOf(trailingBreak));
        }
        return result;
    }

    private static String forceToLower(boolean lower, String result) {
        if (result != null && lower) {
            result = result.toLowerCase();
        }
        return result;
    }

    private static String forceToUpper(boolean force, String result) {
        if (result != null && force) {
            result = result.toUpperCase();
        }
        return result;
    }

    public static String arrayToString(String[] values) {
        return arrayToString(values, false);
    }

    /**
     * Null or empty arrays give null, and a single element is returned bare. Two or more become
     * "(a,b,c)"; with removeParen set, the elements run together as "abc", since commas are
     * skipped along with the parentheses.
     */
    public static String arrayToString(String[] values, boolean removeParen) {
        if (isArrayNullOrEmpty(values)) {
            return null;
        } else if (values.length == 1) {
            return values[0];
        } else {
            return createStringWithCommaBetweenEachElement(values, removeParen);
        }
    }

    private static String createStringWithCommaBetweenEachElement(String[] values, boolean removeParen) {
        StringBuffer result = new StringBuffer();
        if (!removeParen) {
            result.append("(");
        }
        for (int i = 0; i < values.length; i++) {
            result.append(values[i]);
            if (i < (values.length - 1)) {
                if (!removeParen) {
                    result.append(",");
                }
            }
        }
        if (!removeParen) {
            result.append(")");
        }
        return result.toString();
    }

    private static boolean isArrayNullOrEmpty(String[] values) {
        if (values == null || values.length == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Replaces every "$token" or "${token}", matched case-insensitively, with value.
     */
    public static String replaceToken(String input, String value) {
        return replaceToken(input, value, "(\\$token|\\$\\{token\\})", Pattern.CASE_INSENSITIVE);
    }

    /**
     * Returns null for null input and treats a null value as empty. quoteReplacement keeps "$" and
     * "\" in the value literal rather than reading them as group references. Input with no match
     * is returned as is, and the pattern is compiled on each call.
     */
    public static String replaceToken(String input, String value, String pattern, int regexSettings) {
        String result = input;

        if (result == null) {
            return null;
        }
        String toUse = value;
        if (toUse == null) {
            toUse = "";
        }

        Pattern p = Pattern.compile(pattern, regexSettings);
        Matcher m = p.matcher(result);
        if (m.find()) {
            result = m.replaceAll(Matcher.quoteReplacement(toUse));
        }
        return result;
    }

    /**
     * Can be used against a property value to get a list of integers from it.
     * For example if the property value was 2,3,9-14 then an array containing
     * values of (2,3,9,10,11,12,13,14) would be returned.
     * 
     * @param value
     *            the value containing the integer range
     * @return int[] containing the resolved integer ranges.
     */
    public static int[] getIntRanges(String value) {
        if (value == null) {
            return new int[0];
        }
        // Blank pieces are skipped, so "2,,3" gives {2,3}; a malformed piece raises
        // IllegalArgumentException naming that piece.
        String[] chunks = value.split(",");
        Vector result = new Vector();

        for (int i = 0; i < chunks.length; i++) {
            if (hasValue(chunks[i])) {
                processIntPiece(chunks, result, i);
            }
        }

        // Unboxes the collected Integers in insertion order; duplicates and input order are kept,
        // so "5,1-2,1" gives {5,1,2,1}.
        int[] ranges = new int[result.size()];
        for (int i = 0; i < result.size(); i++) {
            ranges[i] = (Integer) result.get(i);
        }

        return ranges;
    }

    /**
     * Any piece containing '-' is read as a range, so a negative number like "-3" splits into ""
     * and "3" and is rejected; "5-" and "1-2-3" also fail the two-endpoint check.
     */
    private static void processIntPiece(String[] chunks, Vector result, int i) {
        try {
            if (chunks[i].indexOf('-') > -1) {
                String[] endPoints = chunks[i].split("-");
                if (endPoints.length == 2) {
                    processIntRange(chunks, result, i, endPoints);
                } else {
                    throwBadRangeException(chunks[i]);
                }
            } else {
                result.add(new Integer(chunks[i].trim()));
            }
        } catch (NumberFormatException nfe) {
            // Turns a parse failure into the same IllegalArgumentException as a malformed range;
            // that exception is not a NumberFormatException, so throws from inside the try pass
            // straight out.
            throwBadRangeException(chunks[i]);
        }
    }

    /**
     * Inclusive at both ends: "9-14" adds 9 through 14 and "4-4" adds just 4, while a reversed
     * range such as "14-9" is rejected.
     */
    private static void processIntRange(String[] chunks, Vector result, int i, String[] endPoints) {
        int start = Integer.parseInt(endPoints[0].trim());
        int end = Integer.parseInt(endPoints[1].trim());

        if (start > end) {
            throwBadRangeException(chunks[i]);
        }

        for (int x = start; x < (end + 1); x++) {
            result.add(new Integer(x));
        }
    }

    private static void throwBadRangeException(String value) {
        throw new IllegalArgumentException("range " + value + " is not a valid integer range");
    }

    /**
     * Builds host names from four "~"-separated property lists under propertyPrefix, matched by
     * position: name prefixes, number ranges, suffixes and number formats. A list shorter than the
     * prefix list reuses its last entry. With prefix "srv", numbers "1-2", format "000" and suffix
     * ".lab", the result is "srv001.lab" and "srv002.lab". A null Properties gives an empty array.
     */
    public static String[] getAgentHostNames(Properties p, String propertyPrefix) {
        String[] result;
        if (p == null) {
            result = new String[0];
        } else {
            // Each "~" group is its own comma list of ranges for getIntRanges, so "1-2~5" gives
            // ranges for two prefixes.
            String[] hostnumbers = p.getProperty(propertyPrefix + ".host.numbers", "").split("~");
            Object[] hnums = new Object[hostnumbers.length];

            for (int i = 0; i < hostnumbers.length; i++) {
                hnums[i] = getIntRanges(hostnumbers[i]);

            }

            String[] prefixes = p.getProperty(propertyPrefix + ".host.name.prefix", "").split("~");
            String[] suffix = p.getProperty(propertyPrefix + ".host.name.suffix", ".company.com").split("~");
            String[] format = p.getProperty(propertyPrefix + ".host.number.format", "000").split("~");

            ArrayList dynamicResult = new ArrayList();

            for (int x = 0; x < prefixes.length; x++) {
                int numidx = deriveArrayPosition(hnums, x);

                int sidx = deriveArrayPosition(suffix, x);

                int fidx = deriveArrayPosition(format, x);
                int[] intRange = null;

                if (numidx > -1) {
                    intRange = (int[]) hnums[numidx];
                    // With no numbers for this prefix, the single entry -1 makes getAgentHostName
                    // emit one name with no number part.
                    if (intRange.length == 0) {
                        intRange = new int[] { -1 };
                    }
                } else {
                    intRange = new int[] { -1 };
                }

                for (int i = 0; i < intRange.length; i++) {
                    dynamicResult.add(getAgentHostName(p, intRange[i], propertyPrefix, prefixes[x], suffix[sidx],
                            format[fidx]));
                }
            }

            result = (String[]) dynamicResult.toArray(new String[dynamicResult.size()]);
        }

        return result;
    }

    /**
     * Clamps x to the last index so short lists repeat their final entry; an empty array gives -1,
     * which the caller checks for the number ranges.
     */
    private static int deriveArrayPosition(Object[] array, int x) {
        int fidx = x;
        if (fidx >= array.length) {
            fidx = array.length - 1;
        }
        return fidx;
    }

    /**
     * Gets an array containing agent host names. Thus if there there are 2
     * agent host names the resulting array will be {nda-srv001.company.com,
     * nda-srv002.company.com}.
     * 
     * 
     * @return an array containing the host names [nda-srv001.company.com,
     *         nda-srv002.company.com]
     */
    public static String[] getAgentHostNames(Properties p) {
        return getAgentHostNames(p, "oracle.rat.tfa.tnt.rmi.agent");
    }

    private static String getAgentHostName(Properties p, int number, String propertyPrefix, String prefix,
            String suffix, String format) {
        StringBuffer result = new StringBuffer();
        result.append(prefix.trim());
        if (number > -1) {
            DecimalFormat df = new DecimalFormat(format.trim());
            result.append(df.format(number));
        }

        if (!suffix.trim().equalsIgnoreCase("<none>")) {
            result.append(suffix.trim());
        }
        return result.toString();
    }

    public static String[] getDistributedToasterKeys(Properties props, String prefix) {
        return getDistributedKeys(props, "oracle.rat.tfa.tnt.rmi.RemoteToaster.key", prefix);
    }

    /**
     * Variants without a prefix read host settings under "tnt.rmi.agent", while
     * getAgentHostNames(Properties) uses the longer "oracle.rat.tfa.tnt.rmi.agent" prefix.
     */
    public static String[] getDistributedToasterKeys(Properties props) {
        return getDistributedKeys(props, "oracle.rat.tfa.tnt.rmi.RemoteToaster.key", "tnt.rmi.agent");
    }

    public static String[] getDistributedOSTaskKeys(Properties props) {
        return getDistributedKeys(props, "oracle.rat.tfa.tnt.rmi.RemoteOSTask.key", "tnt.rmi.agent");
    }

    public static String[] getDistributedHeartbeatKeys(Properties props) {
        return getDistributedKeys(props, "oracle.rat.tfa.tnt.rmi.RemoteHeartbeat.key", "tnt.rmi.agent");
    }

    public static String[] getDistributedOSTaskKeys(Properties props, String prefix) {
        return getDistributedKeys(props, "oracle.rat.tfa.tnt.rmi.RemoteOSTask.key", prefix);
    }

    /**
     * Gets a list of distributed keys for the supplied property, port, and host
     * prefix.
     * 
     * @param props
     *            system properties containing RMI keys, port numbers, and host
     *            names
     * @param keyName
     *            base key suitable for substitution for example; toaster.key
     * @param prefix
     *            property name prefix e.g. mserv or tnt.rmi.agent.
     * @return String array containing keys in which each key is derived from
     *         the keyName mapped to a specific host name.
     */
    public static String[] getDistributedKeys(Properties props, String keyName, String prefix) {

        final String logger_name = "webtools.StringUtils";
        String key;
        String[] result;
        String[] c_hostnames;

        Logger log = Logger.getLogger(logger_name);

        if (props == null) {
            result = new String[0];
            log.warning("Empty distributed key array returned.  Properties object is null, key: " + keyName
                    + " prefix: " + prefix);

        } else {
            // The property value is a template; each ${host} and ${port} in it, matched
            // case-insensitively, is filled per host.
            key = props.getProperty(keyName);
            if (!hasValue(key)) {
                result = new String[0];
                log.warning("Empty distributed key array returned.  Key is null, prefix: " + prefix);
            } else {
                // Host names come out grouped by name prefix, in the order the prefixes are
                // listed.
                c_hostnames = getAgentHostNames(props, prefix);

                if (c_hostnames.length == 0) {
                    result = new String[0];
                    log.warning("Empty distributed key array returned.  Key: " + key + ", prefix is empty");
                } else {

                    // Ports are "~"-separated and aligned with the name prefixes; the list
                    // defaults to 9500, and a short list reuses its last port.
                    String[] rmi_ports = props.getProperty(prefix + ".rmi.port", "9500").split("~");
                    String[] host_prefixes = props.getProperty(prefix + ".host.name.prefix", "").split("~");

                    Object[] rmi_mappings = deriveRmiPortMappings(rmi_ports, host_prefixes);

                    result = new String[c_hostnames.length];

                    // rmiport and current_prefix carry over between hosts; current_prefix lets
                    // mapToRmiPort detect when matching moves on to a new prefix entry.
                    String rmiport = null;
                    String current_prefix = null;
                    for (int i = 0; i < c_hostnames.length; i++) {
                        boolean mapped = false;
                        int mapidx = 0;
                        // Picks the first still-active mapping whose prefix starts this host name;
                        // entries stay active until mapToRmiPort retires them.
                        while (!mapped) {
                            String[] rmi_mapping = (String[]) rmi_mappings[mapidx];
                            if (c_hostnames[i].startsWith(rmi_mapping[0]) && rmi_mapping[2].equals("true")) {
                                rmiport = mapToRmiPort(rmi_mappings, current_prefix, mapidx, rmi_mapping);
                                current_prefix = rmi_mapping[0];
                                mapped = true;
                            }
                            mapidx++;
                        }

                        // With key "//${host}:${port}/Svc", host "srv001.lab" and port "9500", the
                        // result is "//srv001.lab:9500/Svc".
                        result[i] = replaceToken(key, c_hostnames[i], "\\$\\{host\\}", Pattern.CASE_INSENSITIVE);
                        result[i] = replaceToken(result[i], rmiport, "\\$\\{port\\}", Pattern.CASE_INSENSITIVE);
                        log.fine("Distributed key generated: " + result[i] + " from key of " + key + " using prefix: "
                                + prefix);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the mapping's port. When the match is past the first entry and its prefix differs
     * from the previous host's, it also marks the entry just before it inactive, so later hosts in
     * this call skip that entry.
     */
    private static String mapToRmiPort(Object[] rmi_mappings, String current_prefix, int mapidx, String[] rmi_mapping) {
        String rmiport = rmi_mapping[1];
        if (mapidx != 0 && !rmi_mapping[0].equals(current_prefix)) {
            String[] mapping = ((String[]) rmi_mappings[mapidx - 1]);
            mapping[2] = "false";
        }
        return rmiport;
    }

    /**
     * Builds one {prefix, trimmed port, "true"} triple per host name prefix; the third slot is the
     * active flag that mapToRmiPort may set to "false".
     */
    private static Object[] deriveRmiPortMappings(String[] rmi_ports, String[] host_prefixes) {
        Object[] rmi_mappings = new Object[host_prefixes.length];

        for (int i = 0; i < rmi_mappings.length; i++) {
            String[] mapping = new String[3];

            mapping[0] = host_prefixes[i];
            if (i < rmi_ports.length) {
                mapping[1] = rmi_ports[i];
            } else {
                mapping[1] = rmi_ports[rmi_ports.length - 1];
            }
            mapping[1] = mapping[1].trim();
            mapping[2] = "true";

            rmi_mappings[i] = mapping;

        }

        return rmi_mappings;
    }

    /**
     * Keeps only code points in the ranges XML 1.0 permits: tab, line feed, carriage return and
     * the listed Unicode blocks. Stepping by Character.charCount keeps surrogate pairs whole,
     * while a lone surrogate falls outside every range and is dropped.
     */
    public static String stripNonValidXMLCharacters(String in) {
        StringBuffer result = new StringBuffer();
        if (in == null || "".equals(in))
            return "";
        for (int i = 0; i < in.length(); i += Character.charCount(in.codePointAt(i))) {
            int current = in.codePointAt(i);

            if ((current == 0x9) || (current == 0xA) || (current == 0xD) || ((current >= 0x20) && (current <= 0xD7FF))
                    || ((current >= 0xE000) && (current <= 0xFFFD)) || ((current >= 0x10000) && (current <= 0x10FFFF)))
                result.appendCodePoint(current);
        }
        return result.toString();
    }

    /**
     * Trims whitespace, then removes at most one delim from the start and one from the end: (" 'a'
     * ", "'") gives "a".
     */
    public static String strip(String strip, String delim) {
        int strip_size = delim.length();
        String result = strip.trim();
        if (result.startsWith(delim)) {
            result = result.substring(strip_size);
        }
        if (result.endsWith(delim)) {
            result = result.substring(0, result.length() - strip_size);
        }
        return result;
    }

    /**
     * This functions supports O(n) complexity. It is not using a regular
     * expression to obtain the padding values hence runs very quickly.
     * 
     * @param orig
     *            the input that needs left padded.
     * @param length
     *            the total length of the resulting string.
     * @param pad
     *            the string used to pad the original value.
     * @return the new padded string.
     */
    public static String leftPad(String orig, int length, String pad) {
        if (orig.length() >= length) {
            return orig;
        }

        StringBuilder stb = new StringBuilder();
        // Whole copies of pad are added until the padding reaches length minus the input length,
        // so a longer pad can overshoot: ("a", 4, "xy") gives "xyxya".
        while (stb.length() < length - orig.length()) {
            stb.append(pad);
        }

        stb.append(orig);
        return stb.toString();
    }

    /**
     * This functions supports O(n) complexity. It is not using a regular
     * expression to obtain the padding values hence runs very quickly.
     * 
     * @param orig
     *            the input that needs right padded.
     * @param length
     *            the total length of the resulting string.
     * @param pad
     *            the string used to pad the original value.
     * @return the new padded string.
     */
    public static String rightPad(String orig, int length, String pad) {
        if (orig.length() >= length) {
            return orig;
        }

        StringBuilder stb = new StringBuilder();
        stb.append(orig);
        // Appends whole copies of pad only while another copy still fits, so the result never
        // exceeds length but may fall short: ("ab", 5, "xx") gives "abxx".
        while (stb.length() <= length - pad.length()) {
            stb.append(pad);
        }

        return stb.toString();
    }

    /**
     * Space-only form of leftPad; the result is exactly length characters whenever the input is
     * shorter.
     */
    public static String leftPad(String orig, int length) {
        if (orig.length() >= length) {
            return orig;
        }

        StringBuilder stb = new StringBuilder();
        while (stb.length() < length - orig.length()) {
            stb.append(" ");
        }

        stb.append(orig);
        return stb.toString();
    }

    /**
     * Counts occurrences of one character; the time-format helpers use it to tell "H:mm" from
     * "H:mm:ss".
     */
    public static int countMatches(String str, char target) {
        int result = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == target) {
                result++;
            }
        }
        return result;
    }
}
