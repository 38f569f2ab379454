package com.sellenia.util.collections;

/**
 * This is logically same class with TopScores. The only difference is that
 * TopScores stores Object items, while TopInts stores int values. These two
 * classes should be kept in sync!!
 */
public class TopInts {

    private int maxSize;

    /**
     * ints and scores are parallel arrays sorted by descending score. Only indices [0, size) hold
     * live entries.
     */
    private int[] ints; // top-K items
    private double[] scores; // scores

    private int size; // # of items stored

    /**
     * Accumulates every score passed to add, including rejected ones.
     */
    private double sum = 0.0;

    /**
     * NaN switches the relative limit off. Otherwise limit = max(best * relativeLimit,
     * absoluteLimit). For example, best 10, relative 0.5 and absolute 2 give limit 5.
     */
    private double relativeLimit = Double.NaN; // >0 = relative limit
    private double absoluteLimit = Double.NEGATIVE_INFINITY; // minimum absoulte
                                                             // value
    private double limit = Double.NEGATIVE_INFINITY; // current limit

    static final int BRUTE_FORCE_LIMIT = 5;
    static final int BINARY_SEARCH_BRUTE_FORCE_LIMIT = BRUTE_FORCE_LIMIT;

    static long belowLimit = 0;
    static long wasFirst = 0;
    static long wasLast = 0;
    static long wasOut = 0;
    static long wasBest = 0;
    static long wasMiddle = 0;
    static long bruteForce = 0;
    static long binarySearch = 0;
    static long bruteForceSteps = 0;
    static long binarySearchSteps = 0;
    static long binarySearchBruteSteps = 0;
    static long totalAdds = 0;

    /** Called to handle outsiders i.e. items below the list */
    public static interface OutsiderHandler {
        /**
         * A handler that discards outsiders, so outsiderHandler never needs a null check.
         */
        final public static OutsiderHandler NULL = new OutsiderHandler() {
            public void outsideTop(Object item, double score) {
            }
        };

        /**
         * Items are passed as Object, so int items arrive boxed as Integer.
         */
        public void outsideTop(Object item, double score);
    }

    OutsiderHandler outsiderHandler = OutsiderHandler.NULL;

    /** Create a top-K list. */
    public TopInts(int maxSize) {
        initialize(maxSize);
    }

    public TopInts(int maxSize, OutsiderHandler outsiderHandler) {
        this(maxSize);
        this.outsiderHandler = outsiderHandler;
    }

    /**
     * Clears the entries but keeps the limits and sum.
     */
    public void initialize(int maxSize) {
        this.maxSize = maxSize;
        this.ints = new int[maxSize];
        this.scores = new double[maxSize];
        this.size = 0;
    }

    public void setOutsiderHandler(OutsiderHandler outsiderHandler) {
        this.outsiderHandler = outsiderHandler;
    }

    /**
     * limit starts at the absolute value. The relative part applies only once a first or new best
     * item arrives.
     */
    public void reset(double absoluteLimit, double relativeLimit) {
        this.size = 0;
        sum = 0.0;
        this.limit = absoluteLimit;
        this.relativeLimit = relativeLimit;
        this.absoluteLimit = absoluteLimit;
    }

    public void reset() {
        this.size = 0;
        sum = 0.0;
        this.limit = Double.NEGATIVE_INFINITY;
        this.relativeLimit = Double.NaN;
        this.absoluteLimit = Double.NEGATIVE_INFINITY;
    }

    /** Set the absolute lower limit. */
    public void setAbsoluteLimit(double absoluteLimit) {
        // Overwrites limit, discarding any relative limit until the next new best recomputes it.
        this.absoluteLimit = absoluteLimit;
        this.limit = absoluteLimit;
    }

    public void setRelativeLimit(double relativeLimit) {
        this.relativeLimit = relativeLimit;
    }

    /**
     * Add new item.
     * 
     * @returns <CODE>true</CODE> if the item was added;
     *          <CODE>false</CODE> if the item was not added.
     */
    public boolean add(int item, double score) {
        // Added before any rejection, so getSum covers all offered scores.
        sum += score;

        if (ints.length == 0) {
            outsiderHandler.outsideTop(item, score);
            return false; // zero capacity
        }
        // A score equal to limit is accepted.
        if (score < limit) {
            outsiderHandler.outsideTop(item, score);
            return false; // below limit
        }

        if (size == 0) { // empty list
            this.ints[0] = item;
            this.scores[0] = score;
            this.size = 1;
            if (!Double.isNaN(this.relativeLimit)) {
                this.limit = Math.max(score * this.relativeLimit,
                        this.absoluteLimit);
            }
        } else if (score <= scores[size - 1]) {
            // Last item, or below the last item i.e. we're sure to be able to
            // get to the last place.

            if (size >= maxSize) {
                // A score equal to the last one is rejected when full, so earlier items win ties.
                outsiderHandler.outsideTop(item, score);
                return false; // full
            }
            this.scores[size] = score; // append last
            this.ints[size] = item;
            this.size++;
        } else if (score > scores[0]) {
            // better than best
            shiftRight(0);
            this.ints[0] = item;
            this.scores[0] = score;

            // Raising the limit trims the tail. Trimmed items are not reported to outsiderHandler.
            if (!Double.isNaN(this.relativeLimit)) {
                this.limit = Math.max(score * this.relativeLimit,
                        this.absoluteLimit);

                // shrink size to drop out below relative limit
                while (this.scores[size - 1] < this.limit) {
                    size--;
                }
            }
        } else {
            // somewhere in the middle
            if (size < BRUTE_FORCE_LIMIT || scores[size - BRUTE_FORCE_LIMIT] > score) {
                // within last five
                int i = size - 1;
                // Reaching here means score is below scores[size-5], so the slot lies among the
                // last five and a linear scan is at most five steps. When full, the last item is
                // reported as an outsider and then overwritten.
                if (size < maxSize) {
                    scores[size] = scores[i];
                    ints[size] = ints[i];
                    size++;
                } else {
                    outsiderHandler.outsideTop(ints[i], scores[i]);
                }

                // Stops at the first entry with score >= the new score, so the new item goes after
                // equal scores.
                while (i > 0 && scores[i - 1] < score) {
                    this.scores[i] = this.scores[i - 1];
                    this.ints[i] = this.ints[i - 1];
                    i--;
                }
                this.ints[i] = item;
                this.scores[i] = score;
            } else {
                // binary search
                int from = 0;
                // score lies strictly between scores[size-1] and scores[0], so index size-1 is
                // always a valid upper bound. For example, scores 9,8,7,6,5,4,3,2 with score 6.5
                // give index 3.
                int to = size - 1;

                // Find from such that score >= scores[from], to such as score <
                // scores[to]
                while (from < to) {
                    if (to - from >= BINARY_SEARCH_BRUTE_FORCE_LIMIT) {
                        int middle = (from + to) >> 1;
                        // Equal scores move the search right, keeping the new item after ties.
                        if (scores[middle] >= score) {
                            // in range [middle+1, to] score may be or not
                            from = middle + 1;
                        } else {
                            // in range [from, middle] score may be
                            to = middle;
                        }
                    } else { // small range
                        // Once fewer than five slots remain, it scans back linearly from to.
                        int i = to;
                        while (i > from && scores[i - 1] < score) {
                            i--;
                        }
                        from = i;
                        break;
                    }
                }

                shiftRight(from);
                ints[from] = item;
                scores[from] = score;
            }
        }
        return true;
    }

    /** Make room for one new item by moving all items toward end. */
    private void shiftRight(int fromIndex) {
        // When full, the last entry is pushed out to the outsider handler and overwritten by the
        // shift.
        if (size < maxSize) {
            size++;
        } else {
            outsiderHandler.outsideTop(ints[size - 1], scores[size - 1]);
        }
        for (int i = size - 1; i > fromIndex; i--) {
            this.scores[i] = this.scores[i - 1];
            this.ints[i] = this.ints[i - 1];
        }

    }

    /** Remove the first (=best) item from the list, and return it. */
    public int removeFirst() {
        // Expects a non-empty list; size is decremented unconditionally.
        int ret = ints[0];
        for (int i = 1; i < size; i++) {
            ints[i - 1] = ints[i];
            scores[i - 1] = scores[i];
        }
        size--;
        return ret;
    }

    /**
     * Return true if the score is good enough to get to the top list. If the
     * list already has <CODE>maxSize</CODE> items, returns true if score is
     * greater (not equal) than that of the last item, false otherwise.
     */
    public boolean goodEnough(double score) {
        return size < maxSize || score > scores[size - 1];
    }

    public int size() {
        return size;
    }

    public int maxSize() {
        return maxSize;
    }

    public int getInt(int index) throws ArrayIndexOutOfBoundsException {
        // Bounds are checked against size, not capacity, so stale slots beyond size are never
        // returned.
        if (index < 0 || index >= size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return ints[index];
    }

    public double getScore(int index) throws ArrayIndexOutOfBoundsException {
        if (index < 0 || index >= size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return scores[index];
    }

    public double getSum() {
        return sum;
    }

    public static void printPerformanceStatistics() {
        System.err.println("FIRST         : " + wasFirst);
        System.err.println("BEST          : " + wasBest);
        System.err.println("LAST          : " + wasLast);
        System.err.println("OUT           : " + wasOut);
        System.err.println("BELOW_LIMIT   : " + belowLimit);
        // With zero counts the double division prints NaN rather than throwing.
        System.err.println("BRUTE FORCE   : " + bruteForce + " "
                + bruteForceSteps + " ("
                + (1.0D * bruteForceSteps / bruteForce) + ")");
        System.err.println("BINARY SEARCH : " + binarySearch + " "
                + binarySearchSteps
                + "+" + binarySearchBruteSteps + " ("
                + (1.0D * (binarySearchSteps + binarySearchBruteSteps) / binarySearch) + ")");
        long steps = bruteForceSteps + binarySearchSteps + binarySearchBruteSteps;
        System.err.println("TOTAL STEPS   : "
                + (bruteForceSteps + binarySearchSteps + binarySearchBruteSteps));
        System.err.println("TOTAL ADDS    : " + totalAdds);
        System.err.println("STEPS/ADDS    : " + 1.0D * steps / totalAdds);
    }

}
