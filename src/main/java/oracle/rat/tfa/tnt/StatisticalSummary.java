/*
 * Summarises a series of samples for one statistic as they arrive. addStatistic updates the
 * lowest, highest and earliest samples, the three most recent by timestamp, the running total, the
 * count, the non-zero count and the largest decimal scale seen. The formatting methods render one
 * fixed-width row whose columns line up with getLabelledHeading, and the trend compares the latest
 * value with the earliest. getLabelledText needs at least one added sample, since it reads
 * earliest, highest, lowest and latest.
 */
package oracle.rat.tfa.tnt;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.rat.tfa.tnt.util.MiscUtils;
import oracle.rat.tfa.tnt.util.StringUtils;

/**
 * Statistics collection object that summarises details 
 * for a set of related statistics such as cpu load or
 * memory usage.
 *
 * The summary has the following fields:
 * - name of the statistic
 * - lowest value for the specified period of time
 * - highest value for the specified period of time
 * - total value for the specified period of time
 * - earliest statistic value
 * - most recent statistic value
 */
public class StatisticalSummary 
       implements Comparable {

    private static BigDecimal valueZero = new BigDecimal("0");
    
    private String name;
    private Statistic lowest;
    private Statistic highest;
    private Statistic earliest;
    private Statistic latest;
    private Statistic secondLatest;
    private Statistic thirdLatest;
    /**
     * Starts at -1 so the first value's scale always replaces it; it sets the decimal places of
     * every formatted value and of the average.
     */
    private int scale = -1;
    private BigDecimal total = new BigDecimal(0);
    private int count = 0;
    private int nonZeroCount = 0;
    private String suffix;

    public void addStatistic(Statistic statistic) {
		count++;
        
		lowest = deriveLowestStatistic(statistic);
		highest = deriveHighestStatistic(statistic);
        earliest = deriveEarliestStatistic(statistic);
        deriveLatestStatistic(statistic);

        suffix = statistic.getSuffix();
        
        BigDecimal value = statistic.getValue();
        // Uses compareTo rather than equals, so 0 and 0.00 both count as zero.
        if (value.compareTo(valueZero) != 0) {
            nonZeroCount ++;
        }
		// The finest scale seen is kept: adding 1.5 and then 2.25 leaves scale 2.
		if (value.scale() > scale) {
	        scale = value.scale();
		}
		total = total.add(value);
	}
    
    public boolean isZero() {
        if (nonZeroCount == 0) {
	    return true;
        }
	// A trend that truncates to 0 percent also counts as zero, so a series whose last value
	// differs from its first by under about one percent is treated as flat. When no trend can be
	// computed, the sortable value is Integer.MIN_VALUE, which is not zero.
	if (getSortableTrendPercent() == 0) {
            return true;
        }
        return false;
    }

    public int compareTo(Object object) {
	StatisticalSummary other = (StatisticalSummary) object;
	// Two slabinfo summaries sort by trend, highest first; every other pair sorts by name.
	if (this.getName().startsWith("slabinfo") &&  other.getName().startsWith("slabinfo")){ 
        	Integer trendInt1 = new Integer(getSortableTrendPercent());
        	Integer trendInt2 = new Integer(other.getSortableTrendPercent());
        	return trendInt2.compareTo(trendInt1); // most at the top
	}else {
			String s2 = other.getName(); 
			String s1 = this.getName().toString();
			return s1.compareTo(s2);
	}
    }
    
    public String getSuffix() {
        return (suffix == null ? "" : suffix);
    }
    
    public int getSortableTrendPercent() {
        try {
            return getTrendPercent();
        } catch (ArithmeticException e) {
	    // An uncomputable trend sorts below every real trend.
	    return Integer.MIN_VALUE;
	}
    }

    public int getTrendPercent() {
		if (latest!=null && earliest!=null) {
            // compareTo below 1 means zero or negative, where a percentage change would divide by
            // zero or have no meaning.
            if (earliest.getValue().compareTo(new BigDecimal(0)) < 1) {
                throw new ArithmeticException("earliest value is zero or less than zero");
            }
			// For example, earliest 50 and latest 60 give (60 - 50) / 50 = 0.2000 at four decimal
			// places; times 100 that is 20.0000, and intValue truncates it to 20.
			return latest.getValue().
                            subtract(earliest.getValue()).
                            divide(earliest.getValue(),4,BigDecimal.ROUND_HALF_EVEN).
                            multiply(new BigDecimal(100)).intValue();
        } else {
			// With no samples added, the trend is 0.
			return 0;
		}
	}

    private Statistic deriveLowestStatistic(Statistic statistic) {
	// The strict comparisons here and in the two methods below mean ties keep the sample already
	// held, so the first one added wins.
	if ((lowest == null) || (statistic.getValue().compareTo(lowest.getValue()) < 0)) {
	    return statistic;
	}
	return lowest;
    }

    private Statistic deriveHighestStatistic(Statistic statistic) {
	if ((highest == null) || (statistic.getValue().compareTo(highest.getValue()) > 0)) {
	    return statistic;
	}
	return highest;
    }

    private Statistic deriveEarliestStatistic(Statistic statistic) {
	if ((earliest == null) || (statistic.getTimestamp().compareTo(earliest.getTimestamp()) < 0)) {
	    return statistic;
	}
	return earliest;
    }

    /**
     * Keeps latest, secondLatest and thirdLatest in descending timestamp order, shifting older
     * ones down when a newer sample arrives; once all three are filled, a sample older than all of
     * them is dropped. For example, times 10, 30, 20 end as latest 30, secondLatest 20 and
     * thirdLatest 10.
     */
    private void deriveLatestStatistic(Statistic latestIn) {
        if (latest == null) {
		    latest = latestIn;
            
        } else if (secondLatest == null) {
            if (isTimestampMoreRecentThanLatest(latestIn)) {
                secondLatest = latest;
                latest = latestIn;
            } else {
		secondLatest = latestIn;
	    }
            
        } else {
            if (isTimestampMoreRecentThanLatest(latestIn)) {
                thirdLatest = secondLatest;
                secondLatest = latest;
                latest = latestIn;
            } else if (latestIn.getTimestamp().compareTo(secondLatest.getTimestamp()) > 0) {
                thirdLatest = secondLatest;
                secondLatest = latestIn;
            } else {
                if (thirdLatest == null || latestIn.getTimestamp().compareTo(thirdLatest.getTimestamp()) > 0) {
		    thirdLatest = latestIn;
		}
	    }
        }
    }
     
    private boolean isTimestampMoreRecentThanLatest(Statistic latestIn) {
        return (latestIn.getTimestamp().compareTo(latest.getTimestamp()) > 0);
    }
    
    public LabelledText getLabelledHeading() {
        if (earliest != null && latest != null && MiscUtils.isThereDayBetweenDates(earliest.getTimestamp(), latest.getTimestamp())) {
		// Column widths here must match getFormattedValues; the wider time columns fit the day and
		// month that getFormattedDate adds.
		return new LabelledText("statistic","t     first   highest         (time)   lowest         (time)  average  non zero  3rd last  2nd last      last  trend");
        } else {
		return new LabelledText("statistic","t     first   highest   (time)   lowest   (time)  average  non zero  3rd last  2nd last      last  trend");            
	}
    }

    public LabelledText getLabelledText() {
		return new LabelledText(name,getFormattedValues());
    }

    public int getNonZeroCount() {
        return nonZeroCount;
    }
    
    private String getFormattedValues() {
        StringBuffer buffer = new StringBuffer();
        
        // Each value column is ten characters, nine padded plus a space, and the ten-space fillers
        // below keep that width when fewer than three samples exist.
        buffer.append(StringUtils.rightPad(getSuffix(), 2, " "));
        buffer.append(getFormattedValue(earliest.getValue())); //% earliest
        buffer.append(getFormattedValue(highest.getValue())); //% highest
        buffer.append(getFormattedDate(highest.getTimestamp())); //% highest timestamp
        buffer.append(getFormattedValue(lowest.getValue())); //% lowest
        buffer.append(getFormattedDate(lowest.getTimestamp())); //% lowest timestamp
        buffer.append(getFormattedValue(getAverage())); //% average
        buffer.append(getFormattedValue(nonZeroCount)); //% nonzero
        if (thirdLatest != null) {
            buffer.append(getFormattedValue(thirdLatest.getValue())); //% 3 last
        } else {
	    buffer.append("          ");
        }
        if (secondLatest != null) {
            buffer.append(getFormattedValue(secondLatest.getValue())); //% 2 last
        } else {
	    buffer.append("          ");
        }
        buffer.append(getFormattedValue(latest.getValue())); //% last
        buffer.append(getFormattedTrendPercent());
        
        return buffer.toString();
    }
    
    private String getFormattedTrendPercent() {
        int trendPercent;
        try {
            trendPercent = getTrendPercent();
        } catch (ArithmeticException e) {
            // Six characters, the same width as a padded trend such as "   20%".
            return "   n/a";
        }
        
        String stringOut = new DecimalFormat("#####").format(trendPercent);
        
        return StringUtils.leftPad(stringOut + "%",6);
    }
    
    private String getFormattedValue(int value) {
        NumberFormat formatter = new DecimalFormat("#,###,###");
        return StringUtils.leftPad(formatter.format(value),9) + " ";
    }
    
    private String getFormattedValue(BigDecimal value) {
        String sign = "0";
        if (scale > 0) {
            sign = StringUtils.rightPad("0.",scale + 2,"0");
        }
        // Uses the same mask rule as Statistic.toString, but driven by the summary's largest
        // scale, so every column shows the same decimal places.
        sign = StringUtils.leftPad(sign,9,"#") + " ";
        
        DecimalFormat formatter = new DecimalFormat(sign);
                
        return StringUtils.leftPad(formatter.format(value.doubleValue()),10);
    }
    
    private String getFormattedDate(Date date) {
        // Uses a 12-hour clock with AM/PM; the day and month are added only when MiscUtils reports
        // a day between the earliest and latest timestamps.
        String timeFormat = "@hh:mma";
        
        if (earliest != null && latest != null && MiscUtils.isThereDayBetweenDates(earliest.getTimestamp(),latest.getTimestamp())) {
                                            timeFormat = "@ddMMM hh:mma";
        }
        return new SimpleDateFormat(timeFormat).format(date);
    }
    
    public StatisticalSummary(String name) {
		this.name = name;
	}

    public String getName() {
		return name;
	}

	public Statistic getLowest() {
		return lowest;
	}

	public Statistic getHighest() {
		return highest;
	}

	public Statistic getEarliest() {
		return earliest;
	}

	public Statistic getLatest() {
		return latest;
	}

	public Statistic getThirdLatest() {
		return thirdLatest;
	}

	public Statistic getSecondLatest() {
		return secondLatest;
	}

        public BigDecimal getAverage() {
	    // With no samples the total is still zero, so it is returned as is. Otherwise the average
	    // is rounded half-even to the summary's scale; for example, a total of 6.75 over 3 samples
	    // gives 2.25.
	    if (count == 0) { // avoid division by zero
		return total;
	    } else {
		return total.divide(new BigDecimal(count),scale,BigDecimal.ROUND_HALF_EVEN);
	    }
        }

        public int getScale() {
            return scale;
        }

}
