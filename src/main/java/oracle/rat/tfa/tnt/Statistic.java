/*
 * Holds one polled numeric sample: its time, host, name, value, source and the OSWatcher record it
 * came from, plus an optional display suffix, with no setters. toString formats the value with as
 * many decimals as the value's own scale, left-pads it to ten characters and appends the suffix.
 */
package oracle.rat.tfa.tnt;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;

import oracle.rat.tfa.tnt.records.OSWatcherRecord;
import oracle.rat.tfa.tnt.util.StringUtils;

/**
 * Statistic class represents gas gauge (polled) statistics from
 * sources such as vmstat.
 *
 */
public class Statistic {
		
    private Date timestamp;
    private String host;
    private String name;
    private BigDecimal value;
    private Source source;
    /**
     * Empty by default, so toString appends nothing when the six-argument constructor is used.
     */
    private String suffix = "";
    private OSWatcherRecord rec ;

    public Statistic(Date timestamp,
                     String host, 
		     String name,
                     BigDecimal value,
                     Source source,
			   OSWatcherRecord rec) {
	this.timestamp = timestamp;
	this.host = host;
	this.name = name;
	this.value = value;
	this.source = source;
        this.rec = rec;
    }
	public OSWatcherRecord getRecord() {
		return rec;
	}
    public Statistic(Date timestamp,
                     String host, 
		     String name,
		     BigDecimal value,
		     Source source,
			   OSWatcherRecord rec,
                     String suffix) {
        this(timestamp, host, name, value, source,  rec);
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }

    public Date getTimestamp() {
	return timestamp;
    }

    public String getHost() {
	return host;
    }

    public String getName() {
	    return name;
	}

    public Source getSource() {
	    return source;
	}

    public BigDecimal getValue() {
	return value;
    }

    public String toString() {
		String mask = "0";
		// For example, scale 2 gives the mask #####0.00 plus a trailing space, so 3.5 prints as
		// "3.50 ", padded left to ten characters. A scale of 0 or less gives ########0 and no
		// decimals.
		if (value.scale() > 0) {
			// add trailing zeros where the decimal point is set
			mask = StringUtils.rightPad("0.",value.scale()+2,"0");
		}
		mask = StringUtils.leftPad(mask,9,"#") +" "; 

		DecimalFormat formatter = new DecimalFormat(mask);

		String formatted = formatter.format(value.doubleValue());
		String padded = StringUtils.leftPad(formatted,10);
        return padded + suffix;
    }

}
