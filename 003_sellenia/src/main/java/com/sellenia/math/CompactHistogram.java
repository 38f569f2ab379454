package com.sellenia.math;

import com.sellenia.math.curve.Curve;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Compact histogram. Automatically keeps track of the range. To avoid
 * rounding errors we keep the sum of all bins and normalize at the end.
 */
public class CompactHistogram implements SampleBasedPDF {
    /**
     * bins[i] holds the weight of integer value first + i. null means nothing has been added yet.
     */
    double[] bins;

    int first;

    double sum; // Sum of all bins

    /**
     * Can exceed sum. getPercentage returns sum/total, the share of weight that lies in the bins.
     */
    double total; // Total including uncategorized ones

    /**
     * Cached value. NaN means not yet computed; every change of the bins sets it back to NaN.
     */
    transient double variance = Double.NaN;

    static final Logger fixLogger = Logger.getLogger("com.sellenia.fix");

    /** Create a new histogram */
    public CompactHistogram() {
        bins = null;
        first = 0;
        sum = 0;
        total = 0;
    }

    /** Create a new histogram with total weight defined */
    public CompactHistogram(double total) {
        this();
        this.total = total;
    }

    /** Create a new histogram with possible range */
    public CompactHistogram(int firstVal, int lastVal) {
        bins = new double[lastVal - firstVal + 1];
        first = firstVal;
        sum = 0;
        total = 0;
    }
    
    /** Create a new histogram from sample set */
    public CompactHistogram(int[] values) {        
        this();
        for(int i = 0; i < values.length; i++) {
            add(values[i],1);
        }
    }

    /** Create a new copy */
    public CompactHistogram(CompactHistogram hist) {
        if (hist.bins == null) {
            bins = null;
        } else {
        	int size = hist.bins.length;
            bins = new double[size];
            System.arraycopy(hist.bins, 0, bins, 0, size);
        }
        first = hist.first;
        sum = hist.sum;
        total = hist.total;
    }

    /** Create a new histogram approximating the given PDF */
    public CompactHistogram(PDF pdf) {
    	// The range covers the 1st to 99th percentile of pdf. Each bin v gets the probability of
    	// [v, v+1); the top bin stays zero because the loop stops before v2.
    	int v1 = (int) Math.floor(pdf.getPercentile(0.01));
    	int v2 = (int) Math.ceil(pdf.getPercentile(0.99));

    	bins = new double[v2-v1+1];
    	first = v1;
    	sum = 0;
    	total = 0;

        for (int v = v1; v < v2; v++) {
    		double p = pdf.getProbability(v,v+1);
    		add(v,p);
    	}
    }    
    
	@Override
	public void reset() {
        bins = null;
        sum = 0;
        total = 0;
        eqHist = null;
        variance = Double.NaN;
	}

	@Override
	public double getExpectedValue() {
		return getAverage();
	}

	@Override
	public double getStandardDeviation() {
		return Math.sqrt(getVariance());
	}

	public double getVariance() {
		if (isEmpty()) return 0;

		if (Double.isNaN(variance)) {
			double a = getAverage();
			double diffSum = 0;
			double wsum = 0;
			for (int b = 0; b < bins.length; b++) {
				double v = first + b;
				double w = bins[b];
				double d = v - a;
				diffSum += d * d * w;
				wsum += w;
			}
			if (wsum > 0) variance = diffSum / wsum;
		}

		return variance;
	}

	@Override
	public void addSample(double value, double weight) {
		assert !Double.isNaN(weight) && !Double.isNaN(value);
		addDouble(value, weight);
	}

	@Override
	public void addPDF(PDF pdf, double weight) {
		assert !Double.isNaN(weight) && pdf != null;

		// Only CompactHistogram can be merged. Any other PDF is reported on stderr and ignored.
		if (pdf instanceof CompactHistogram) {
			add((CompactHistogram) pdf, weight);
		}
		else {
			System.err.println("CompactHistogram.addPDF not supported with " + pdf.getClass().getName());
		}
	}

    
    /**
     * Zero this histogram - set all weights to zero.
     */
    public void zero() {
        sum = 0;
        total = 0;
        if (bins != null) Arrays.fill(bins, 0);
        eqHist = null;
        variance = Double.NaN;
    }
    
    /**
     * Trim leading and trailing zeros and create a new histogram.
     */
    public CompactHistogram trim() {        
        CompactHistogram trimmed = new CompactHistogram();        
        if (bins == null || sum == 0) {
            // return empty hist
            return trimmed; 
        } else {
            int firstNonZero = -1;
            // Stays at the end when no later bin is positive. The backward scan stops above
            // firstNonZero, so at least one bin is kept.
            int lastNonZero = bins.length-1;
            for(int i = 0; i < bins.length; i++) {
                if (bins[i] > 0) {
                    firstNonZero = i;
                    break;
                }
            }
            if (firstNonZero < 0) return trimmed;
            // Example: first=10, bins {0,0,2,0,3,0} give first=12, bins {2,0,3}. sum and total
            // carry over, since only zero bins are dropped.
            trimmed.first = first+firstNonZero;
            for(int i = bins.length-1; i > firstNonZero; i--) {
                if (bins[i] > 0) {
                    lastNonZero = i;
                    break;
                }
            }
            int count = lastNonZero-firstNonZero+1;
            trimmed.bins = new double[count];
            try {
                System.arraycopy(bins, firstNonZero, trimmed.bins, 0, count);
            } catch (ArrayIndexOutOfBoundsException e) {
                System.err.println("ARRAY INDEX OUT OF BOUNDS!");
                System.err.print("Histogram: ");
                print(System.err);
                System.err.println("First: "+first+" Bins: "+bins.length+" First>0: "+firstNonZero+" Last<0: "+lastNonZero+" Count: "+count);
            }
            trimmed.sum = sum;
            trimmed.total = total;

            return trimmed;            
        }
    }

    /**
     * Is the histogram emtpy? ie. its sum is zero.
     */
    public boolean isEmpty() {
        // A negative sum also counts as empty.
        return bins == null || sum <= 0;
    }

    public double getSum() {
        return sum;
    }

    @Override
    public double getTotal() {
        return total;
    }

    /** Get the number of bins */
    public int getBinNumber() {
        return bins != null ? bins.length : 0;
    }

    /** Get the value of n'th bin. Bins are counted from zero */
    public int getBinValue(int bin) {
        return first+bin;
    }

    /** Get the probability of n'th bin. Bins are counted from zero */
    public double getBinProb(int bin) {
        return bins[bin]/sum;
    }

    /** Get the height of n'th bin. Bins are counted from zero */
    public double getBinHeight(int bin) {
        return bins[bin];
    }

    /** Set the total. Note, that this overrides the sum of items added. */
    public void setTotal(double total) {
        this.total = total;
    }

    /** Copy contents from given histogram */
    public void copy(CompactHistogram hist) {
        variance = Double.NaN;
        eqHist = null;
        first = hist.first;
        // Expects hist.bins to be non-null. The current array is reused when the lengths match.
        if (bins == null || bins.length != hist.bins.length) {
            bins = new double[hist.bins.length];
        }
        System.arraycopy(hist.bins, 0, bins, 0, hist.bins.length);
        sum = hist.sum;
        total = hist.total;
    }

    /** Normalize histogram. Simply divides all entries with total */
    public void normalize() {
        // After this, total is 1 and sum equals the former percentage.
        if (total > 0 && total != 1) scale(1.0 / total);
    }

    /** Scale to desired total */
    public void scaleToTotal(double desiredTotal) {
        if (total > 0) scale(desiredTotal / total);
    }
    
    /** Scale bins with given weight */
    public void scale(double weight) {
        variance = Double.NaN;
        eqHist = null;
        total *= weight;
        sum *= weight;
        if (bins != null) for (int i = 0; i < bins.length; i++)
            bins[i] *= weight;
    }

    /** Shift the histogram by given value */
    public void shift(double d) {
        if (bins == null) return;

        // The integer part only moves first. The fractional part w splits each bin between itself
        // and the next one, so the array grows by one. Example: d=2.3 adds 2 to first, then each
        // bin keeps 0.7 of its weight and passes 0.3 to the next bin.
        int fullSteps = (int) Math.floor(d);
        first += fullSteps;
        variance = Double.NaN;
        eqHist = null;
        double w = d - fullSteps;
        // Fractions under 0.01 are dropped, so small shifts keep the bins as they are.
        if (w < 0.01) return;
        double[] newBins = new double[bins.length + 1];
        int i = 0;
        for (i = 0; i < bins.length; i++) {
            newBins[i] += (1 - w) * bins[i];
            newBins[i + 1] += w * bins[i];
        }
        bins = newBins;

        // Recompute new sum
        double sum = 0;
        for (i = 0; i < bins.length; i++)
            sum += bins[i];
        if (total < sum) total = sum;
    }

    /** Get the minimum value */
    public double getMinimum() {
        return sum > 0 ? first : Double.NaN;
    }

    /** Get the maximum value */
    public double getMaximum() {
        // One past the last bin, since bin v covers [v, v+1).
        return bins != null && sum > 0 ? first + bins.length : Double.NaN;
    }

    /** Get average of values */
    public double getAverage() {
        if (bins == null || sum == 0)
            return Double.NaN;
        double wsum = 0;
        for (int i = 0; i < bins.length; i++)
            wsum += (first + i) * bins[i];
        return wsum / sum;
    }

    /** Get specific percentage of values. Uses linear interpolation */
    @Override
    public double getPercentile(double p) {
        // Bin i is treated as spread evenly over [first+i, first+i+1). Example: first=5, bins
        // {1,3}, p=0.5 gives limit=2, reached in the second bin at pos (2-1)/(4-1), which returns
        // 6.333.
        if (bins == null || sum <= 0)
            return Double.NaN;
        if (p <= 0)
            return first;
        double limit = sum * p;
        double prevSum = 0;
        double currSum = 0;
        for (int i = 0; i < bins.length; i++) {
            currSum += bins[i];
            if (currSum >= limit) {
                double x1 = first + i;
                double x2 = first + i + 1;
                double pos = (limit - prevSum) / (currSum - prevSum);
                return x2 * pos + x1 * (1 - pos);
            }
            prevSum = currSum;
        }
        return first + bins.length; // Return maximum
    }   

    /**
     * Cached result of size 3. Every change of the bins drops it.
     */
    private EqualFrequencyHistogram eqHist = null;
    public EqualFrequencyHistogram getEqualFrequencyHistogram() {
        if (eqHist == null)
            eqHist = createEqualFrequencyHistogram(3);
        return eqHist;
    }

    /** Create equal-frequency histogram */
    public EqualFrequencyHistogram createEqualFrequencyHistogram(int size) {        
        // Returns an empty result when the bins hold less than 10% of total.
        if (bins == null || sum <= 0 || getPercentage()<0.1)
            return new EqualFrequencyHistogram();    

        // Boundaries run from the bin where the cumulative fraction first reaches 10% to the one
        // where it reaches 90%. Interior boundaries fall at the fractions step, 2*step and so on,
        // interpolated within the bin.
        double[] arr = new double[size + 1];
        double lowLimit = 0.1; // 5/50
        double highLimit = 0.9;
        int i = 1;
        double step = 1.0 / size;
        double limit = step;
        double s = 0;
        double p1 = 0, p2 = 0;
        int j;

        for (j = 0; j < bins.length; j++) {
            s += bins[j];
            p1 = s / sum;
            if (p1 >= lowLimit)
                break;
        }
        arr[0] = first + j;
        if (j < bins.length)
            s -= bins[j];
        p1 = s / sum;

        while (j < bins.length && i < size) {
            s += bins[j];
            p2 = s / sum;
            while (p2 >= limit && i < size) {
                double a = p2 > p1 ? (limit - p1) / (p2 - p1) : 0;
                arr[i++] = first + j + a;
                p1 = limit;
                limit += step;
            }
            p1 = p2;
            j++;
        }

        for (; j < bins.length; j++) {
            s += bins[j];
            p1 = s / sum;
            if (p1 >= highLimit)
                break;
        }
        arr[size] = first + j;

        double p = Math.min(0, Math.max(1, getPercentage()));
        EqualFrequencyHistogram eHist = new EqualFrequencyHistogram(arr,
                getPercentage());
        eHist.setMaximum(getLastValue());
        return eHist;
    }

    /** Get how many percentages of emitter's data is integrated into histogram.*/
    public double getPercentage() {
        return total > 0 ? sum / total : 0;
    }

    /** Set percentage. Returns false if problems */
    public boolean setPercentage(double prob) {
        // Example: sum=2 and prob=0.5 give total=4. A zero or negative prob fails when there is
        // data; with no data, total becomes 1.
        if (prob > 0) {
            total = sum / prob;
        } else if (sum > 0)
            return false;
        else
            total = 1;
        return true;
    }

    /** Get the raw probability */
    public double getBin(int val) {
        // Values outside the range read as 0 and do not grow the array, unlike getIndex.
        return (bins != null && val >= first && val < first + bins.length) ?
                bins[val - first] : 0;
    }

    /** Get the probability */
    public double getProb(int val) {
        // getProb divides by total, so uncategorized weight lowers it. getProb2 divides by sum.
        return (total != 0) ? getBin(val) / total : 0;
    }

    /** Get the probability ignoring the emitter probability */
    public double getProb2(int val) {
        return (sum > 0) ? getBin(val) / sum : 0;
    }

    /** Get probability of values below given upper limit */
    @Override
    public double getProbability(double upperLimit) {
        if (sum <= 0)
            return 0;
        if (upperLimit < first)
            return 0;
        if (upperLimit >= getLastValue()+1)
            return 1;

        // Counts whole bins below floor(upperLimit), plus the covered fraction of that bin.
        // Example: first=0, bins {2,2}, upperLimit 1.5 gives (2 + 0.5*2)/4 = 0.75.
        int val = (int) Math.floor(upperLimit);
        double binSum = 0;
        int last = val - first;
        for (int i = 0; i < last; i++)
            binSum += bins[i];
        binSum += (upperLimit - val) * bins[last];
        return binSum / sum;
    }

    /** Get probability of values less than given argument */
    public double getProbLess(int val) {
        if (sum <= 0)
            return 0;

        double binSum = 0;
        for (int i = first; i < val; i++)
            binSum += getBin(i);

        return binSum / sum;
    }

    /** Get probability that a value in this distribution is less than 
        a value in another dist. */
    public double getProbLess(CompactHistogram hist) {
        return 1-getProbGreater(hist);
    }

    /** Get probability that a value in this distribution is greater than
        a value in another dist. */
    public double getProbGreater(CompactHistogram hist) {

        // An empty histogram counts as certainly greater.
        if (sum == 0 || bins == null)
            return 1.0;

        double probSum = 0;
        int v;
        for (int b = 0; b < bins.length; b++) {
            v = first + b;
            double p1 = bins[b]/sum;
            double p2 = hist.getProbLess(v);
            if (p2 == 0)
                continue;
            probSum += p1*p2;
        }

        return probSum;
    }

    /** Get probability within given bounds */
    public double getProb(int lower, int upper) {
        if (sum <= 0)
            return 0;

        double binSum = 0;
        for (int i = lower; i < upper; i++)
            binSum += getBin(i);

        return binSum / sum;
    }

    /** Get probability within given bounds */
    @Override
    public double getProbability(double lower, double upper) {
        if (sum <= 0)
            return 0;

        double prob = 0;
        // Partial bins at both ends count by the fraction covered. Example: 1.5 to 3.25 takes half
        // of bin 1, all of bin 2 and a quarter of bin 3. This is normalized by sum, not total.
        int a = (int) Math.ceil(lower);
        int b = (int) Math.floor(upper);
        if (b < a)
            return getProb2(b) * (upper - lower);
        prob += getProb2(a-1)*(a-lower);
        prob += getProb2(b)*(upper-b);
        for (int i = a; i < b; i++)
            prob += getProb2(i);

        return prob;
    }

    /** Get the amount of integrated values. */
    public double getSum(int lower, int upper) {
        if (sum <= 0 || upper <= first || lower >= first + bins.length)
            return 0;

        double binSum = 0;
        for (int i = lower; i < upper; i++)
            binSum += getBin(i);

        return binSum;
    }

    /** Get the value of the first bin */
    public int getFirstValue() {
        return first;
    }

    /** Get the value of the last bin */
    public int getLastValue() {
        return (bins != null) ? first + bins.length - 1 : first;
    }

    /** Get the index of the given value */
    public synchronized int getIndex(int val) {
        variance = Double.NaN;
        eqHist = null;
        // The first value ever added fixes the starting point of the range.
        if (bins == null) {
            bins = new double[1];
            bins[0] = 0;
            first = val;
            return 0;
        }

        if (val < first) {
            // Add in front
            int more = first - val;
            double[] arr = new double[bins.length + more];
            for (int i = 0; i < more; i++)
                arr[i] = 0;
            for (int i = 0; i < bins.length; i++)
                arr[more + i] = bins[i];
            bins = arr;
            first = val;
            return 0;
        } else if (val >= first + bins.length) {
            // Add to end
            int more = val - (first + bins.length) + 1;
            double[] arr = new double[bins.length + more];
            for (int i = 0; i < more; i++)
                arr[bins.length + i] = 0;
            for (int i = 0; i < bins.length; i++)
                arr[i] = bins[i];
            bins = arr;
            return bins.length - 1;
        } else {
            return val - first;
        }
    }

    /** Add one value to histogram. If the histogram is not normalized to one
        you can give two values. One for entity's percentage of the total set
        total for the total set. */
    public void add(int val, double more, double max) {
    	// NaN weights are reported and dropped, leaving bins, sum and total untouched.
    	if (Double.isNaN(more) || Double.isNaN(max)) {
    		System.err.println("NaN weights detected!");
			Thread.dumpStack();
		}
    	else {
    		int index = getIndex(val);
    		// more goes to the bin and to sum, while max goes only to total. This is how total can
    		// exceed sum.
    		bins[index] += more;
    		sum += more;
    		total += max;
    	}
    }

    /** Add one value to the histogram. */
    public void addDouble(double val, double more, double max) {
        // Splits the weight linearly between floor and ceil. Example: val=3.25 puts 0.75 of more
        // and max on 3 and 0.25 on 4. For an integer val, low equals high and wLow is 0, so all
        // the weight lands in one bin.
        int low = (int) Math.floor(val);
        int high = (int) Math.ceil(val);
        double wLow = high - val;
        double wHigh = 1 - wLow;
        double moreLow = more * wLow;
        double totalLow = max * wLow;
        double moreHigh = more - moreLow;
        double totalHigh = max - totalLow;
        add(low, moreLow, totalLow);
        add(high, moreHigh, totalHigh);
    }    
    /**
     * Add one value to the histogram. Histograms values entire value to the
     * histogram (no interpolation).
     */
    public void add(int val, double more) {
        add(val, more, more);
    }

    /** Add one value to the histogram. */
    public void addDouble(double value, double more) {
        addDouble(value, more, more);
    }

    /** Add given range to histogram */
    public void addRange(double v1, double v2, double more) {
        if (v1 > v2) {
            double tmp = v1;
            v1 = v2;
            v2 = tmp;
        }

        // Spreads more evenly over [v1, v2]. Example: 1.5 to 3.5 with more=2 gives 0.5 to bin 1, 1
        // to bin 2 and 0.5 to bin 3.
        int a = (int) Math.ceil(v1);
        int b = (int) Math.floor(v2);
        double range = v2 - v1;

        if (b < a || range == 0) {
            // The values are between one bin
            add(b, more);
        } else {
            // Add the values to boundaries
            add(a - 1, more * (a - v1) / range);

            for (int i = a; i < b; i++) {
                // Add each bin...
                add(i, more / range);
            }
            add(b, more * (v2 - b) / range);
        }
    }
    
    /**
     * Add more to total sum
     */
    public void addTotal(double more) {
        total += more;
    }

    public boolean isOK() {
        return !Double.isNaN(sum) && !Double.isNaN(total);
    }
   
    /** Add all given values to histogram scaling them with wievn weight */
    public void add(CompactHistogram hist, double weight) {
        // NaN, zero or negative weights and histograms with NaN sum or total are skipped entirely.
        if (Double.isNaN(weight) || weight <= 0 || !hist.isOK()) {
            if (fixLogger.isDebugEnabled())
                fixLogger.debug("Avoiding invalid histogram: sum="+hist.getSum()+" total="+hist.getTotal()+" weight="+weight);
            return;
        }        
        if (hist.bins != null) {
            for (int i = 0; i < hist.bins.length; i++) {
                int val = hist.first + i;
                double more = hist.bins[i] * weight;
                int index = getIndex(val);
                bins[index] += more;
                sum += more;
            }
        }
        // total scales by the same weight as the bins.
        total += hist.total * weight;
    }

    /** Add all values to histogram */
    public void add(CompactHistogram hist) {
        add(hist, 1);
    }
    
    /** Add all probs to histogram scaling them with weight */
    public void addProbs(CompactHistogram hist, double weight) {
        if (hist.bins != null && hist.sum > 0) {
            for (int i = 0; i < hist.bins.length; i++) {
                int val = hist.first + i;
                double prob = hist.bins[i]/hist.sum;
                add(val, prob * weight);
            }
        }
    }

    /** Subract all given values from histogram scaling them with wievn weight */
    public void sub(CompactHistogram hist, double weight) {
        if (hist.bins != null) {
            for (int i = 0; i < hist.bins.length; i++) {
                int val = hist.first + i;
                double more = hist.bins[i] * weight;
                int index = getIndex(val);
                // Clamped so no bin goes negative; total is not clamped.
                if (more > bins[index])
                    more = bins[index];
                bins[index] -= more;
                sum -= more;
            }
        }
        total -= hist.total * weight;
    }

    /** Sub all values to histogram */
    public void sub(CompactHistogram hist) {
        sub(hist, 1);
    }

    /** Make histogram smoother. */
    public void makeSmoother(int steps) {
        if (bins == null || sum == 0)
            return;

        // Each pass widens the support by one bin on both sides, so steps zero bins are padded at
        // each end and first moves down to keep values aligned.
        double[] arr = new double[bins.length + 2*steps];
        int i;
        for (i = 0; i < bins.length; i++)
            arr[i+steps] = bins[i];
        
        bins = arr;
        first -= steps;
        variance = Double.NaN;
        eqHist = null;

        double prevSum = sum;
        double[] next = new double[bins.length];
        
        for(int s = 0; s < steps; s++) {
	        double nextSum = 0;
	        for (i = 0; i < bins.length; i++) {
	            // Three-point moving average. Edge bins average only the neighbours that exist, so
	            // the total weight can change.
	            int count = 1;
	            double binSum = bins[i];
	            if (i - 1 >= 0) {
	                binSum += bins[i - 1];
	                count++;
	            }
	            if (i + 1 < bins.length) {
	                binSum += bins[i + 1];
	                count++;
	            }
	            next[i] = binSum / count;
	            nextSum += next[i];
	        }
	        
	        // Swaps the arrays so next is reused as the buffer for the following pass.
	        double[] tmp = bins;
	        bins = next;
	        next = tmp;
	        sum = nextSum;
        }

        // total is scaled by the change in mass but is never let below the new sum.
        if (sum != prevSum)
            total = Math.max(sum / prevSum * total, sum);
    }

    /** Convert the histogram according to given mapping. For example
        values can be converted to probabilities this way */
    public CompactHistogram convert(Curve conversion) {
        CompactHistogram converted = new CompactHistogram(0);
        // Each bin's edges are mapped through the curve and its weight is spread over the mapped
        // interval. total is kept.
        if (bins != null) for (int i = 0; i < bins.length; i++) {
            double v1 = conversion.getValue(first + i);
            double v2 = conversion.getValue(first + i + 1);
            double w = bins[i];
            converted.addRange(v1, v2, w);
        }
        converted.setTotal(total);
        return converted;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("[" + first + "/" + getAverage() + "/" + sum + "/" + total
                + ":");
        if (bins == null)
            buf.append("null");
        else
            for (int i = 0; i < bins.length; i++) {
                // Bins are shown times 1000, truncated to int.
                buf.append(" " + (int) (1000 * bins[i]));
            }
        buf.append("]");
        return buf.toString();
    }

    /** Print data to a file */
    public void print(PrintStream out) {
        print(out, 1, false);
    }

    /** Print data to a file */
    public void print(PrintStream out, double binSize, boolean printCounts) {
        if (bins == null || sum==0)
            {
            return;
                    }

        if (printCounts) {
            // Points sit at bin centres, with zero points half a bin outside each end.
            out.println((first - 0.5) * binSize + "\t" + 0 + "\t" + 0);
            for (int i = 0; i < bins.length; i++) {
                out.println((first + i + 0.5) * binSize + "\t" + bins[i]/sum+ "\t" + bins[i]);
            }
            out.println((first + bins.length + 0.5) * binSize + "\t" + 0 + "\t" + 0);
        } else {
            out.println((first - 0.5) * binSize + "\t" + 0);
            for (int i = 0; i < bins.length; i++) {
                out.println((first + i + 0.5) * binSize + "\t" + bins[i]/sum);
            }
            out.println((first + bins.length + 0.5) * binSize + "\t" + 0);
        }
    }

    /** Print data to a file */
    public void print3D(PrintStream out, double y, boolean printCounts) {
        if (bins == null || sum==0)
            return;
        
        if (printCounts) {
            out.println((first - 0.5)+ "\t" + y + "\t" + 0);
            for (int i = 0; i < bins.length; i++) {
                out.println((first + i + 0.5)+ "\t" + y + "\t" +bins[i]);
            }
            out.println((first + bins.length + 0.5) + "\t" + y + "\t" + 0);
        } else {
            out.println((first - 0.5)+ "\t" + y + "\t" + 0);
            for (int i = 0; i < bins.length; i++) {
                out.println((first + i + 0.5)+ "\t" + y + "\t" +bins[i]/sum);
            }
            out.println((first + bins.length + 0.5) + "\t" + y + "\t" + 0);
        }
        out.println();
        out.println();
    }

    /** Print counts */
    public void printCounts(PrintStream out) {
        if (bins == null || sum==0)
            return;
        out.println((first - 1) + "\t" + 0);
        for (int i = 0; i < bins.length; i++)
            out.println((first + i) + "\t" + bins[i]);
        out.println((first + bins.length) + "\t" + 0);
    }

    public void printCounts(PrintStream out, int step) {
      if (bins == null || sum==0)
          return;
      out.println((first - 1) + "\t" + 0);
      // This sum is the group's own total and hides the field.
      double start, end, sum;
      for (int i = 0; i < bins.length;) {
          // Combine step bins together...
          sum = 0;
          start = i;
          for (int j = 0; j < step && i < (bins.length); j++)
              sum += bins[i++];
          end = i;
          // Each group of step bins is plotted at the midpoint of its index range.
          out.println((first + ((start+end)/2.0)) + "\t" + sum);
      }
      out.println((first + bins.length) + "\t" + 0);
    }
    
    /** Print rows */
    public void printRow(PrintStream out) {

        out.print(sum + "/" + total + "\t");
        if (bins == null)
            out.print("NULL");
        else {
            out.print(first + "-" + (first + bins.length) + ":");
            for (int i = 0; i < bins.length; i++) {
                out.print(" " + (int) (1000 * bins[i] / total));
            }
        }
    }

    /** Print info about histogram */
    public void printInfo(PrintStream out) {
        out.println("f=" + first + " b=" + ((bins == null) ? 0 : bins.length)
                + " s=" + (int) (1000 * sum) + " t=" + (int) (1000 * total)
                + " p=" + (int) (1000 * getPercentage()));
    }

    /** Print cumulative distribution */
    public void printCumulative(String filename) {
        // Any I/O error is silently ignored.
        try {
            PrintStream out = new PrintStream(new FileOutputStream(filename));
            printCumulative(out);
            out.close();
        }catch(Exception e) {}
    }

    /**
     * Print Cumulative Distribution.
     *             
     * <em>Warning:</em> Initial value of 0.0 are printed to the histogram.
     * This affects the shape. The first value is the real minimum value
     * of the histogram.
     */
    public void printCumulative(PrintStream out) {
        printCumulative(out, 1, false);
    }

    /**
     * Print Cumulative Distribution.
     *             
     * <em>Warning:</em> Initial value of 0.0 are printed to the histogram.
     * This affects the shape. The first value is the real minimum value
     * of the histogram.
     */
    public void printCumulative(PrintStream out, double binSize, boolean printCounts) {
        if (sum == 0) return;
        
        double cum = 0;
        // Points sit at the upper bin edges, starting from 0 at first.
        out.println((first * binSize) + "\t" + 0+(printCounts?"\t"+0:""));
        for (int i = 0; i < bins.length; i++) {
            cum += bins[i];
            out.println((first + i + 1)*binSize + "\t" + cum / sum+(printCounts?"\t"+cum:""));
        }
    }

    /** Print data to a file */
    public void print(String filename) {
        try {
            PrintStream out = new PrintStream(new FileOutputStream(filename));
            print(out);
            out.close();
        }catch(Exception e) {}
    }

    /**
     * A single shared instance with total 1; changing it affects every user.
     */
    public final static CompactHistogram EMPTY_HISTOGRAM = new CompactHistogram(1.0D);

    /** Combine all the given histograms using determined weight with each. */
    public static CompactHistogram combine(CompactHistogram[] histograms, double[] weights) {
        return combine(histograms, weights, histograms.length);
    }

    /**
     * Combine the given histograms using determined weight with each.
     * <p>
     * If the size of weigths and histograms is not equal the number of
     * distributions used is given value num. The algorithm merges the
     * distributions by searching all the range extremes of determined
     * histograms and combining them update sumulative frequency.
     */
    public static CompactHistogram combine(CompactHistogram[] histograms, double[] weights, int num) {
        // Combines by averaging the cumulative curves horizontally: for each cumulative level, the
        // result's position is the weighted mean of the positions where each non-empty input
        // reaches that level. Only the first num entries of histograms and weights are read.
        int[] histIndex = new int[num];
        int[] nextVal = new int[num];
        double[] prevSum = new double[num];
        double[] nextSum = new double[num];
        double firstPos = 0, lastPos = 0, wsum = 0;

        int i, k = 0;
        for (i = 0; i < num; i++) {
            if (histograms[i] != null && !histograms[i].isEmpty()) {
                histIndex[k] = i;
                nextVal[k] = histograms[i].getFirstValue();
                prevSum[k] = 0;
                nextSum[k] = histograms[i].getProb2(nextVal[k]);
                double w = weights[i];
                wsum += w;
                // The output range runs from the weighted mean of the inputs' lower bin edges
                // (first - 0.5) to the weighted mean of their upper edges (last + 0.5).
                firstPos += w * (histograms[i].getFirstValue()-0.5);
                lastPos += w * (histograms[i].getLastValue()+0.5);
                k++;
            }
        }

        // With no non-empty inputs the result is an empty histogram with total 1.
        if (k == 0) {
        	return new CompactHistogram(1.0);
        }

        CompactHistogram hist = null;
        boolean problems = false;
        
        // A single non-empty input is copied as is, so its bins come through unchanged.
        if (k == 1) {
        	hist = new CompactHistogram(histograms[histIndex[0]]);
        }
        else {        
	        firstPos /= wsum;
	        lastPos /= wsum;
	        int firstVal = (int) firstPos;
	        int lastVal = (int) lastPos;

	        // Ensures at least one interior step, so combined has length 2 or more.
	        if (lastVal <= firstVal)
	            lastVal = firstVal+1;
	        double prevPos = firstPos;
	        double[] combined = new double[lastVal-firstVal+1];
	        combined[0] = 0;
	        combined[combined.length-1] = 1;
	        double lastSum = 0;
	        
	        for (int v = firstVal+1; v < lastVal; v++) {
	            boolean done = false;
	            double limit = v+0.5;
	            
	            // If there are problems then go on!
	            boolean trace = false;
	            
	            // Each pass advances the input whose next cumulative value is lowest, so the level
	            // sum never decreases between passes.
	            do {
	                int h = 0, j;
	                for(j = 1; j < k; j++) {
	                    if (nextSum[j] < nextSum[h]) h = j;
	                }
	                
	                // Seek positon 
	                double sum = nextSum[h];
	                double pos = 0;
	                for(j = 0; j < k; j++) {
	                    double x1 = nextVal[j]-0.5;
	                    double x2 = nextVal[j]+0.5;
	                    double y1 = prevSum[j];
	                    double y2 = nextSum[j];
	                    double a = 1;
	                    double x0;
	                    // A flat step (no weight in the bin) puts that input at the bin's upper
	                    // edge.
	                    if (y2 > y1) {
	                        a = (sum - y1) / (y2-y1);
	                        x0 = x1+(x2-x1)*a;
	                    } else {
	                        x0 = x2;
	                    }
	                    pos += weights[histIndex[j]]*x0;
	                }
	                pos /= wsum;
	                
	                double more = (pos-prevPos)*(sum-combined[v-1-firstVal])/2;
	                if (pos <= prevPos)
	                {
		                problems = true;
	                }
	               	               		                
	                // Once the averaged position passes v + 0.5, the cumulative value at that
	                // boundary is found by linear interpolation between prevPos and pos.
	                if (pos >= limit) {
	                    double a = (limit-prevPos)/(pos-prevPos);
	                    double s = lastSum + (sum-lastSum)*a;
	                    combined[v-firstVal] = s;
	                    lastSum = s;
	                    prevPos = limit;
	                    done = true;
	                }
	
	    	        prevSum[h] = nextSum[h];
	    	        nextVal[h]++;
	    	        
	    	        // Ends the search for this boundary the second time a stepped value exceeds
	    	        // 100, so the loop always terminates.
	    	        if (nextVal[h] > 100) {
	    	        	problems = true;
	    	            if (trace) {
	    	                done = true;
	    	                trace = false;
	    	            }
	    	            else
	    	                trace = true;
	    	        }
	
	    	        nextSum[h] += histograms[histIndex[h]].getProb2(nextVal[h]);
	            } while (!done);
	        }
	        // Finally convert the combined cumulative values to discrete
	        // histogram - store values to histogram
	        
	        hist = new CompactHistogram(firstVal, lastVal);
	        // The adds below hold first differences of the cumulative curve; steps that do not
	        // increase are skipped.
	        hist.add(firstVal,0);
	        for (i = 1; i < combined.length; i++) {
	            if (combined[i] > combined[i-1])
	                hist.add(firstVal+i, combined[i]-combined[i-1]);
	        }
        }
        
        // Combine percentages...
        double prob = 0;
        wsum = 0;
        // The percentage is the weighted mean over all non-null inputs, empty ones included. A
        // mean of zero or less gives an empty histogram.
        for (i = 0; i < num; i++) {
        	if (histograms[i] != null) {
        		double p = histograms[i].getPercentage();
                prob += p*weights[i];
                wsum += weights[i];
        	}
        }
        if (wsum > 0)
            prob /= wsum;
        problems = false;
        if (prob <= 0)
            hist = new CompactHistogram();
        else if (!hist.setPercentage(prob))
            problems = true;
                
        return hist;
    }    

    /**
     * Multiply this histogram with given PDF
     */
    public CompactHistogram multiply(CompactHistogram h) {
        int first = Math.max(getFirstValue(), h.getFirstValue());
        int last = Math.min(getLastValue(), h.getLastValue());
        // Returns null unless the overlap spans at least two values.
        if (first >= last) return null;
        CompactHistogram result = new CompactHistogram(first,last);
        for (int v = first; v <= last; v++) {
            double p1 = getProb2(v);
            double p2 = h.getProb2(v);
            // Bins are products of the normalized probabilities and are not renormalized. The
            // percentage is the product of both percentages.
            result.add(v,p1*p2);
        }
        result.setPercentage(getPercentage()*h.getPercentage());
        return result;
    }

    /** Get the mode, ie. the value with highest frequency.
     If there are no values, returns NaN */
    public double getMode() {
        if (bins == null || sum == 0)
            return Double.NaN;
        // Ties go to the lowest value.
        int mode = 0;
        double hiscore = bins[0];
        for (int b = 1; b < bins.length; b++) {
            if (bins[b] > hiscore) {
                mode = b;
                hiscore = bins[b];
            }
        }
        return first + mode;
    }

    /** Set a lower limit to histogram. All values with less than given lower limit
        is excluded */
    public CompactHistogram setLowerLimit(double lowerLimit){
        int limit = (int)Math.floor(lowerLimit);
        // Returned unchanged when empty or already starting at or above the limit. Otherwise bins
        // from floor(lowerLimit) keep their weights and total is kept.
        if (isEmpty() || first >= lowerLimit) return this;
        int last = getLastValue();
        double p = getPercentile(lowerLimit);
        if (p == 1 || last < limit) return new CompactHistogram();
        if (p == 0) return this;
        CompactHistogram h = new CompactHistogram(limit,last);
        
        for (int v = limit; v <= last; v++) {
            h.add(v,getBin(v));
        }
        h.setTotal(total);
        return h;
    }

    /** Get the value with highest frequency. */
    public int getMostProbableValue() {
        // Returns 0 when empty. Only bins with positive weight can win; ties go to the lowest
        // value.
        if (bins == null || sum == 0)
            return 0;
        double hiscore = 0;
        int best = 0;
        for (int b = 0; b < bins.length; b++) {
            if (bins[b] > hiscore) {
                best = b;
                hiscore = bins[b];
            }
        }
        return first + best;
    }

    /** Get maximum value of the bins. In other words, get the height of the
     highest bisn. Returns 0 if histogram is empty. */
    public double getMaxBinHeight() {
        if (bins == null) return 0;
        double hiscore = 0;
        for (int b = 0; b < bins.length; b++) {
            hiscore = Math.max(hiscore,bins[b]);
        }
        return hiscore;
    }
    
    /**
     * @return value corresponding to the given cumulative 
     * frequency value. The value is rounded down. 
     */
    public int getCumulative(double percentile) {
        // Expects non-null bins and sum > 0.
        double cum = 0;
        for (int b = 0; b < bins.length; b++) {
            cum += bins[b];
            // cound the bin even if the bin doesn't completely fit over the
            // cumulative percentile level
            if ((cum / sum) >= percentile)
                return first + b;
        }
        return getLastValue();
    }
    
    public void raiseToPower(double power) {
        if (bins == null) return;
        variance = Double.NaN;
        eqHist = null;
        
        // total is recomputed from this so that sum/total stays as before.
        double perc = getPercentage();

        double newSum = 0;
        for (int b = 0; b < bins.length; b++) {
            bins[b] = Math.pow(bins[b],power);
            newSum += bins[b];
        }
        sum = newSum;

        total = sum / perc;
    }
}
