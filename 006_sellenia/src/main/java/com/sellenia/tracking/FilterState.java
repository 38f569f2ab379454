/*
 * Holds the working buffers and running statistics for one filter pass, with every per-link array
 * allocated once in the constructor at a fixed capacity. Per-link arrays are addressed by a node's
 * type, while per-slot sums live on a 32-entry ring addressed by the node's mark. setSlotRange
 * picks the window of ring slots that resetValues later clears. Callers then record values, heat,
 * scores and sorted entries and read back totals, peaks, dominant marks and a confidence. The
 * active and next link lists are double-buffered through swapLinks, and createVisited must run
 * before clearAll.
 */
package com.sellenia.tracking;

import com.sellenia.math.util.IntLookup;
import com.sellenia.math.util.Marker;
import com.sellenia.util.collections.BlockStack.Browser;

import java.util.Arrays;

public class FilterState extends SeededRandomSource {

    int[] lastUpdate;
    int stamp = 0;
    /**
     * Per-link stamps compared against stamp; nextStamp wipes them to 0 on overflow.
     */
    int[] stamps;
    double[] weights;

    /**
     * Latest recorded value per link, indexed by the node's type, so every type must be below
     * capacity.
     */
    double[] valueByLink;

    double totalWeight = 0.0;
    /**
     * colorMarks and colorSums are indexed by a node's mark, so marks must lie in 0 to 31, the
     * same ring as slotSums and heat.
     */
    private Marker colorMarks = new Marker(32);
    private double[] colorSums = new double[32];
    int maxColor;
    int dominantColor;
    double maxColorSum;

    /**
     * Counter handed out by takeCursor; isFull compares it with capacity.
     */
    short cursor = 0;

    double[] slotSums = new double[32];

    /**
     * Window of consecutive ring slots set by setSlotRange; it wraps past 31 back to 0.
     */
    int startSlot;
    int endSlot;
    int slotCount;
    int pendingCount = 0;
    double pendingSum = 0.0;
    double[] seedValues;

    PooledNode[] linksA;
    PooledNode[] linksB;
    PooledNode[] linksC;

    PooledNode[] pendingLinks;
    PooledNode[] sortedLinks;
    PooledNode[] activeLinks;
    double[] distances;
    double[] offsets;
    double[] speeds;

    double[] heat = new double[32];
    double sumValues = 0.0;
    double sumSquares = 0.0;
    double smoothing = 0.35;
    double averageValue = 0.0;
    int valueCount = 0;
    double maxValue = 0.0;
    int markCount;
    public PooledNode[] exitLinks;
    double[] exitValues;
    int linkCursor = 0;
    int sampleCursor = 0;
    int activeCount = 0;
    double minValue = 0.0;
    double peakValue = 0.0;
    double topValue = 0.0;
    double topTotal = 0.0;
    int resultCount = 0;
    int removedCount =0;
    PooledNode[] resultLinks;
    PooledNode[] removedLinks;
    double[] linkValues;
    double[] linkScores;
    double[] linkRates;
    public double upperFactor = 1.5;
    public double lowerFactor = 0.5;
    PooledNode[] nextLinks;
    int nextCount = 0;
    public double lastValue;

    public double minimum = Double.NaN;

    public double maximum = Double.NaN;

    public double threshold = Double.NaN;

    private int capacity;

    public Object userData = null;
    double[] scratchA;
    double[] scratchB;
    double[] scratchC;

    private double scale;

    public Browser browser = new Browser();
    public NodePool zones[];
    public ScaledDistanceFunction decay = new ScaledDistanceFunction(5, .5);
    public ParticleSelector[] paths;
    public Marker visited;
    private double elapsed = 0.0;
    private IntLookup valueLookup;

    /**
     * Every per-link buffer gets length capacity, while the ring arrays keep 32 entries whatever
     * the capacity; visited stays null until createVisited.
     */
    public FilterState(int capacity, SimulationEnvironment rs, NodePool zones[]) {
        super(rs);
        this.zones = zones;
        this.capacity = capacity;
        weights = new double[capacity];
        seedValues = new double[capacity];
        linksA = new PooledNode[capacity];
        linksB = new PooledNode[capacity];
        pendingLinks = new PooledNode[capacity];
        nextLinks = new PooledNode[capacity];
        exitLinks = new PooledNode[capacity];
        linksC = new PooledNode[capacity];
        sortedLinks = new PooledNode[capacity];
        activeLinks = new PooledNode[capacity];
        stamps = new int[capacity];
        lastUpdate = new int[capacity];
        resultLinks = new PooledNode[capacity];
        removedLinks = new PooledNode[capacity];
        valueByLink = new double[capacity];
        exitValues = new double[capacity];
        distances = new double[capacity];
        offsets = new double[capacity];
        speeds = new double[capacity];
        linkValues = new double[capacity];
        linkScores = new double[capacity];
        linkRates = new double[capacity];
        valueLookup = new IntLookup(capacity);

    }

    public void createVisited(int linkCount) {
        visited = new Marker(linkCount);
    }

    public void setPaths(ParticleSelector[] paths) {
        this.paths = paths;
    }

    public int getCapacity() {
        return capacity;
    }

    public void resetPending() {
        pendingCount = 0;
        pendingSum = 0;
    }

    public void resetLinkCursor() {
        linkCursor = 0;

    }

    public void resetActive() {
        activeCount = 0;
    }

    public void addActive(PooledNode l) {
        // Only the array length bounds this, so callers must keep activeCount below capacity.
        activeLinks[activeCount++] = l;
    }

    public void removeActive(int index) {
        // Moves the last entry into the freed index, so removal is constant-time but order
        // changes: removing index 1 from a, b, c leaves a, c.
        activeCount--;
        activeLinks[index] = activeLinks[activeCount];
    }

    public void clearAll() {
        sampleCursor = 0;
        linkCursor = 0;

        cursor = 0;
        nextCount = 0;
        // visited is only created by createVisited, so that call must come first.
        visited.clear();
        valueLookup.clear();
    }

    public void setSlotRange(int slot, int sCount) {
        startSlot = slot;
        slotCount = sCount;
        // Example: slot 30 with 4 slots gives endSlot (30 + 3) % 32 = 1 and clears slots 30, 31, 0
        // and 1.
        endSlot = (slot + sCount - 1) % 32;
        for (int i = 0; i < sCount; i++) {
            int j = (slot + i) % 32;
            slotSums[j] = 0.0;
        }
    }

    public void resetValues() {
        resultCount = 0;
        // Clears heat only inside the current window, so setSlotRange must run first; slots
        // outside it keep their old heat.
        for (int i = 0; i < slotCount; i++) {
            int j = (startSlot + i) % 32;
            heat[j] = 0.0;
        }
        removedCount = 0;
        totalWeight = 0.0;
        lastValue = 0.0;
        maxValue = 0.0;
        sumValues = 0.0;
        sumSquares = 0.0;
        valueCount = 0;
        averageValue = 0.0;
        minValue = 0.0;
        topValue = 0.0;
        peakValue = 0.0;
        topTotal = 0.0;
    }

    public void recordValue(PooledNode l, double x) {
        // Appends in call order to the parallel result arrays and overwrites the per-type entry; a
        // NaN is stored but left out of slotSums and totalWeight.
        resultLinks[resultCount] = l;
        weights[resultCount] = x;
        valueByLink[l.getType()] = x;
        resultCount++;
        if (!Double.isNaN(x)) {
            slotSums[l.getMark()] += x;
            totalWeight += x;
        }
        // Nodes with a parent raise topValue, nodes without one raise peakValue; both start at 0,
        // so negative values never change them.
        if (l.getParent() != null) {
            if (x > topValue) {
                topValue = x;
            }
        } else if (x > peakValue) {
            peakValue = x;
        }
    }

    public double getValueOf(PooledNode l) {
        return valueByLink[l.getType()];
    }

    public void addRemoved(PooledNode l) {
        removedLinks[removedCount++] = l;
        // Zeroing the per-type entry makes getValueOf return 0 for this link until it is recorded
        // again.
        valueByLink[l.getType()] = 0;
    }

    public void addPending(PooledNode l) {
        // Fills pendingLinks at linkCursor, which resetLinkCursor and clearAll rewind to 0.
        pendingLinks[linkCursor++] = l;
    }

    // Advances the stamp counter, clearing all stamps before it would overflow
    public int nextStamp() {
        // Restarting at 1 rather than 0 keeps every cleared stamp of 0 from matching the current
        // stamp.
        if (++stamp == Integer.MAX_VALUE) {
            Arrays.fill(stamps, 0);
            stamp = 1;
        }
        return stamp;
    }
    
    public void addNext(PooledNode l) {
        nextLinks[nextCount++] = l;
    }


    public boolean isFull() {
        return cursor >= capacity;
    }

    public short takeCursor() {
        // Returns the value before incrementing, so the first call after clearAll gives 0.
        return cursor++;
    }

    public int slotDistance(PooledNode l) {
        int i = l.getMark();
        // Forward distance around the ring: with startSlot 30, mark 1 gives 1 + 32 - 30 = 3.
        if (i >= startSlot) {
            return i - startSlot;
        } else {
            return i + 32 - startSlot;
        }
    }

    public void resetMarks() {
        colorMarks.clear();
        markCount = 0;
        // -1 means no mark yet, so the first addSorted after this always sets dominantColor.
        maxColor = -1;
        dominantColor = -1;
        maxColorSum = 0;
    }

    public void addSorted(PooledNode l, double d, double offset, double speed) {
        sortedLinks[markCount] = l;
        distances[markCount] = d;
        offsets[markCount] = offset;
        speeds[markCount] = speed;
        markCount++;
        // A mark seen for the first time since resetMarks starts a fresh sum instead of adding to
        // a stale colorSums entry.
        int iii = l.getMark();
        double sum = d;

        if (colorMarks.hasMark(iii)) {
            sum += colorSums[iii];
        } else {
            colorMarks.setMark(iii);
        }

        colorSums[iii] = sum;
        // maxColor follows the mark with the largest running sum; the strict test keeps the
        // earlier mark on a tie.
        if (sum > maxColorSum) {
            maxColorSum = sum;
            maxColor = iii;
        }

        // Keeps the mark whose slotOf value is greatest, comparing the incoming mark against the
        // current one.
        if (dominantColor < 0 || slotOf(iii) > slotOf(dominantColor)) {
            dominantColor = iii;
        }

    }

    public void recordHeat(PooledNode l, double x, boolean b) {
        // The value is always stored per type; only when b is true does it feed the per-mark heat
        // and the maximum, sum, sum of squares and count that resetValues clears.
        linkValues[l.getType()] = x;

        if (b) {
            heat[l.getMark()] += x;
            if (x > maxValue) {
                maxValue = x;
            }
            sumValues += x;
            sumSquares += x * x;
            valueCount++;
        }
    }

    public void recordScore(PooledNode l, double x, boolean b) {
        linkScores[l.getType()] = x;
    }

    public double getLinkValue(PooledNode l) {
        return linkValues[l.getType()];
    }

    public double computeConfidence() {
        // topTotal 0 gives 0.5, 2 gives 0.75 and 4 gives 0.875; the result approaches 1 as
        // topTotal grows.
        double confidence = 0.5 + 0.5 * (1.0 - Math.pow(0.5, topTotal / 2.0));

        return confidence;
    }

    public int getSlotCount() {
        return slotCount;
    }

    public void ensureBuffers(int aCount, int slots) {
        // Grow-only: a buffer is replaced, losing its contents, only when it is missing or shorter
        // than asked; scratchA follows aCount, the other two follow slots.
        if (scratchA == null || scratchA.length < aCount) {
            scratchA = new double[aCount];
        }
        if (scratchB == null || scratchB.length < slots) {
            scratchB = new double[slots];
        }
        if (scratchC == null || scratchC.length < slots) {
            scratchC = new double[slots];
        }
    }

    public double[] getScratchB() {
        return scratchB;
    }
    
    public double[] getScratchC() {
        return scratchC;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public double getScale() {
        return scale;
    }

    public void swapLinks() {
        // The filled active array becomes the next list with its count, and the old next array is
        // reused as an empty active list.
        PooledNode[] temp = nextLinks;
        nextLinks = activeLinks;
        activeLinks = temp;
        nextCount = activeCount;
        activeCount = 0;
    }

    public double getDecay(int step) {
        return decay.apply(step);
    }

    public void trackPeak(PooledNode l, double x) {
        // Ignores the node and keeps the largest x since resetValues, which starts it at 0;
        // computeConfidence reads this maximum.
        topTotal = Math.max(topTotal, x);
        
    }

    public void setElapsed(double dt) {
        elapsed = dt;
    }
    
    public double getElapsed () {
        return elapsed;
    }

    public void storeValue(short link, int mask) {
        valueLookup.storeValue(link, mask);
    }
    
    public IntLookup getValueLookup() {
        return valueLookup;
    }

    public int getSlot() {
        // A single-slot window needs no random draw; otherwise the inherited nextBounded picks an
        // offset within the window's count.
        if (slotCount == 1) {
            return startSlot;
        } else {
            return slotOf(nextBounded(slotCount));
        }
    }

    public int slotOf(int offset) {
        // Wraps an offset from startSlot onto the ring: startSlot 30 with offset 3 gives 1.
        return (startSlot + offset) % 32;
    }

}
