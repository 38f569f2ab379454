/*
 * Collects measurements per device and location, asks a subclass whether each one is atypical, and
 * notifies registered listeners once enough atypical readings for that pair have gathered. process
 * stores every reading under a ResultKey before calling isAtypical, so getDelta, which subclasses
 * work out from the stored readings, already sees the current one. The static helpers treat an int
 * array as a histogram whose index is the value and whose entry is how often that value occurred.
 */
package com.sellenia.util.typicality;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public abstract class AbstractTypicalityComparator<T extends TypicalityData> implements TypicalityComparator<T>
{

    /**
     * The default of 0 means every atypical reading is reported, because the list size after
     * adding is at least 1.
     */
    int minAppearances = 0;
    /**
     * Threshold in standard deviations that the subclasses compare against in isAtypical.
     */
    double minDelta = 2.0;

    /**
     * Every reading seen for each key, whether atypical or not.
     */
    protected Map<ResultKey, Collection<T>> data = Maps.newHashMap();
    /**
     * Only the readings judged atypical, counted against minAppearances.
     */
    protected Map<ResultKey, Collection<T>> aTypicals = Maps.newHashMap();
    protected Set<TypicalityResultListener> listeners = Sets.newHashSet();

    @Override
    public void registerListener(TypicalityResultListener trl)
    {
        listeners.add(trl);
    }

    @Override
    public void unRegisterListener(TypicalityResultListener trl)
    {
        listeners.remove(trl);
    }

    @Override
    public void process(long deviceID, int locationID, T data)
    {
        ResultKey key = new ResultKey(deviceID, locationID);

        // Add also atypical and requested data to all collected data
        Collection<T> tagData = this.data.get(key);
        if (tagData == null) {
            tagData = Lists.newArrayList();
            this.data.put(key, tagData);
        }
        tagData.add(data);

        // Calculate if result is atypical
        if (isAtypical(data))
        {
            // Store atypical data if several observations are required
            Collection<T> aTypicalTagData = aTypicals.get(key);

            if (aTypicalTagData == null)
            {
                aTypicalTagData = Lists.newArrayList();
                aTypicals.put(key, aTypicalTagData);
            }

            aTypicalTagData.add(data);

            // Check if atypical data is more than minAppearances:
            if (aTypicalTagData.size() >= minAppearances)
            {
                // Once the threshold is reached, each further atypical reading for the key reports
                // again, not just the first.
                reportAtypicality(deviceID, locationID, getDelta(deviceID, locationID));
            }
        }


    }

    public void reportAtypicality(long deviceID, int locationID, double delta)
    {
        for (TypicalityResultListener trl : listeners)
        {
            trl.handleResult(deviceID, locationID, delta);
        }
    }

    public abstract boolean isAtypical(T data);

    public abstract double getDelta(long deviceID, int locationID);

    @Override
    public void setMinAppearances(int minAppearances)
    {
        this.minAppearances = minAppearances;
    }

    @Override
    public int getMinAppearance()
    {
        return minAppearances;
    }

    @Override
    public void setMinDelta(double minDelta)
    {
        this.minDelta = minDelta;
    }

    @Override
    public double getMinDelta()
    {
        return minDelta;
    }

    /**
     * Helper class to use tagID and locationID as key.
     */
    protected static class ResultKey
    {

        long tagID;
        int locationID;
        /**
         * goodFastHash picks its seed per JVM run, so hash codes differ between runs but stay
         * consistent with equals within one run.
         */
        private static HashFunction hf = Hashing.goodFastHash(16);


        protected ResultKey(long tagID, int locationID)
        {
            this.tagID = tagID;
            this.locationID = locationID;
        }

        public long getTagID()
        {
            return tagID;
        }

        /**
         * Changing a field of a key that is already stored in a map changes its hash, so lookups
         * would no longer find it.
         */
        public void setTagID(long tagID)
        {
            this.tagID = tagID;
        }

        public int getLocationID()
        {
            return locationID;
        }

        public void setLocationID(int locationID)
        {
            this.locationID = locationID;
        }

        @Override
        public boolean equals(Object o)
        {
            if (o instanceof ResultKey)
            {
                ResultKey other = (ResultKey) o;

                return (getTagID() == other.getTagID() && getLocationID() == other.getLocationID());
            }
            return false;
        }

        @Override
        public int hashCode()
        {
            return hf.newHasher().putLong(getTagID()).putInt(getLocationID()).hash().asInt();
        }
    }

    /**
     * Sample standard deviation of a histogram: sum of squares minus squared sum over count,
     * divided by count minus one. For counts {0,2,2} (values 1,1,2,2) this gives sum 6, ssum 10,
     * freq 4, ssx 10-36/4 = 1, result sqrt(1/3) ≈ 0.577. With only one counted value the division
     * is 0/0 and yields NaN.
     */
    public static double getStdDev(int[] data, double avg)
    {
        if (data != null && data.length >= 2)
        {

            double sum = 0; // sum of data elements
            double ssum = 0; // sum of data elements squared
            double freq = 0; // sum of frequencies
            for (int i = 0; i < data.length; i++)
            {
                sum += i * data[i];
                ssum += Math.pow(i, 2) * data[i];
                freq += data[i];
            }

            double ssx = ssum - (Math.pow(sum, 2) / freq);

            return Math.sqrt(ssx/(freq-1.));
        }
        return Double.NaN;
    }

    /**
     * Mean of the values a histogram records, for example (1*2+2*2)/4 = 1.5 for counts {0,2,2}. An
     * all-zero array gives 0/0, which is NaN; a null or empty array returns NaN directly.
     */
    public static double getAverage(int[] data)
    {
        if (data != null && data.length >= 1)
        {

            double sum = 0; // sum of data elements
            double freq = 0; // sum of frequencies
            for (int i = 0; i < data.length; i++)
            {
                sum += i * data[i];
                freq += data[i];
            }
            return sum/freq;
        }
        return Double.NaN;
    }

}
