/*
 * Keeps a growable pool of SlotCache buckets, each paired with a Marker, and refills the first N
 * of them either from a ScoreSource or with null for a plain count. Each refill also clears the
 * list of pending AreaConnection slots, and setDouble forwards a scale to the Scalable model.
 */
package com.sellenia.tracking;

import com.sellenia.math.util.Marker;

import java.util.ArrayList;

class SampleBuckets implements NumericSink
{

    protected int capacity;
    private int width;
    int count = 0;
    /**
     * Number of buckets in use after the last setInt or loadFrom; the arrays may be longer than
     * this.
     */
    int currentCount;
    SlotCache[] buckets;
    Marker[] bucketMarks;
    Scalable model;
    ArrayList pending = new ArrayList();
    
    public SampleBuckets(int bucketSize, int size, int capacity, Scalable model)
    {
        this.width = bucketSize;
        this.capacity = capacity;
        this.model = model;
        buckets = new SlotCache[size];
        bucketMarks = new Marker[size];
        for (int i = 0; i < size; i++)
        {
            buckets[i] = new SlotCache(bucketSize, capacity);
            bucketMarks[i] = new Marker(capacity);

        }
    }

    public void setInt(int size)
    {
        currentCount = size;
        ensureCapacity(size);
        for(int i = 0; i < size; i++)
        {
            // Each used bucket is loaded with null and its marker cleared; buckets at index size
            // and beyond keep their old contents.
            buckets[i].load(null);
            bucketMarks[i].clear();
        }
        pending.clear();
    }

    public void loadFrom(ScoreSource measurements)
    {
        int size = measurements.size();
        currentCount = size;
        ensureCapacity(size);
        for(int i = 0; i < size; i++)
        {
            ScoreLookup measurement = measurements.getMeasurement(i);
            // Bucket i takes measurement i, so bucket order follows the source's order.
            buckets[i].load(measurement);
            bucketMarks[i].clear();
        }
        pending.clear();
    }

    /**
     * Existing buckets and markers are carried over so their allocations are reused; new ones use
     * the width and capacity given to the constructor.
     */
    private void ensureCapacity(int size)
    {
        if (size >= buckets.length)
        {
            SlotCache[] oldbuckets = buckets;
            Marker[] oldBucketMarks = bucketMarks;
            buckets = new SlotCache[size];
            bucketMarks = new Marker[size];
            for (int i = 0; i < size; i++)
            {
                buckets[i] = (i < oldbuckets.length) ? oldbuckets[i] :
                    new SlotCache(width, capacity);

                bucketMarks[i] = (i < oldBucketMarks.length) ?
                    oldBucketMarks[i] : new Marker(capacity);
            }
        }
    }

    public void setDouble(double scale)
    {
        model.setScale(scale);
    }

    public void addPending(AreaConnection slot)
    {
        pending.add(slot);
    }

    public ArrayList getPending()
    {
        // Returns the live list rather than a copy, so callers see later additions until the next
        // refill clears it.
        return pending;
    }
}
