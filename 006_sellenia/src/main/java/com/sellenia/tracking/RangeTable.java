package com.sellenia.tracking;

// Written from its callers (SlotContext, SlotEntry).

/**
 * For one quantity, one RangeIndex per value bucket: the rail part ranges (start set) and the zone
 * column ranges (end set) where the quantity's values fall into that bucket.
 */
public class RangeTable
{
    private RangeIndex[] buckets;

    public RangeTable(int bucketCount)
    {
        buckets = new RangeIndex[bucketCount];
        for (int i = 0; i < bucketCount; i++)
        {
            buckets[i] = new RangeIndex();
        }
    }

    /**
     * Parts start..end of the rail.
     */
    public void addRange(int bucket, short rail, int start, int end)
    {
        buckets[bucket].addRange(rail, start, end);
    }

    /**
     * Columns minX..maxX and rows minY..maxY of the zone.
     */
    public void addRange(int bucket, short zone, int minX, int minY, int maxX, int maxY)
    {
        buckets[bucket].addRanges(zone, minX, minY, maxX, maxY);
    }

    /**
     * Must run after all ranges are added.
     */
    public void build()
    {
        for (int i = 0; i < buckets.length; i++)
        {
            buckets[i].build();
        }
    }

    public PairwiseConstraintChecker getStartSet(int bucket)
    {
        return buckets[bucket].getXIndex();
    }

    public PairwiseConstraintChecker getEndSet(int bucket)
    {
        return buckets[bucket].getYIndex();
    }
}
