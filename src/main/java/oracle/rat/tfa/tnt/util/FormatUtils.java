/*
 * Formats numbers for text reports: locale-grouped numbers, percents and grouped integers
 * right-aligned to a width, and byte counts scaled to bytes, kb, mb, gb or tb using powers of
 * 1000.
 */
package oracle.rat.tfa.tnt.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FormatUtils
{
    /**
     * Multiplies by 100 and keeps one decimal, so 0.1234 becomes 12.3%.
     */
    public static final NumberFormat PERCENT_FORMAT  = new DecimalFormat("##0.0%");

    public static final NumberFormat INT_COMMA_FORMAT = new DecimalFormat("#,###,###,##0");
    
    public static String commify(Object n)
    {
        if (n == null)
        {
            return "";
        }

        try
        {
            // Non-Number values are parsed through BigDecimal, so the string 1234567.5 prints as
            // 1,234,567.5 in a US-style locale; text BigDecimal rejects comes back unchanged.
            return NumberFormat.getInstance().format(n instanceof Number ? n : new BigDecimal(n.toString()));
        }
        catch (NumberFormatException ignored)
        {
            return n.toString();
        }
    }

    public static String replaceIfNullOrEmpty(Object val, String replacement)
    {
        String d;
        
        if (val == null)
        {
            d = "";
        }
        else
        {
            d = val.toString();
        }
        
        // Null and the empty string both give the replacement; whitespace-only text is returned as
        // is.
        if ("".equals(d))
        {
            return replacement;
        }
        else
        {
            return d;
        }
    }
    
    public static String getIndentedPercent(float a, float b, int len)
    {
        String res = PERCENT_FORMAT.format(a / b);
        // The padding passed to StringUtils.indent is len minus the formatted length, so a result
        // wider than len gives a negative count.
        return StringUtils.indent(len - res.length(), res);
    }
    
    public static String getIndentedCommaInt(int a, int len)
    {
        String res = INT_COMMA_FORMAT.format(a);
        return StringUtils.indent(len - res.length(), res);
    }
    
    public static String getFormattedBytes(long bytes) {
	    NumberFormat nf = NumberFormat.getInstance();
	    nf.setParseIntegerOnly(true);
	    nf.setMaximumFractionDigits(0);
	    
	    // Each threshold sits 500 below the next unit so values that would round to 1000 move up a
	    // unit: 999,499 bytes prints 999 kb, while 999,500 prints 1 mb.
	    if (Math.abs(bytes) < 1000) {
	    	return nf.format(bytes) + " bytes";
	    } else if (Math.abs(bytes) < 999500) {
	    	// The 4 is the half-up rounding mode and the quotient keeps the dividend's scale of
	    	// zero, so the result is already whole: 1,500 bytes gives 2 kb.
	    	return nf.format(new BigDecimal(bytes).divide(new BigDecimal(1000
	    			), 4)) + " kb";
	    } else if (Math.abs(bytes) < 999500000) {
	    	return nf.format(new BigDecimal(bytes).divide(new BigDecimal(1000000
	    			), 4)) + " mb";
	    } else if (Math.abs(bytes) < 999500000000L) {
	    	return nf.format(new BigDecimal(bytes).divide(new BigDecimal(1000000000
	    			), 4)) + " gb";
	    } else {
	    	return nf.format(new BigDecimal(bytes).divide(new BigDecimal(1000000000000L
	    			), 4)) + " tb";
	    }
	  }
}
