package com.sellenia.util.collections;

import java.io.PrintStream;

/** 
 * Scores for the top-K placers. The top-K placers are stored in an internal list of size K.  
 */
public class TopScores 
{
    private int maxSize;

    /**
     * items and scores are parallel arrays sorted by descending score; only [0, size) is live.
     */
    private Object[] items; // top-K items
    private double[] scores; //scores

    private int size; // # of items stored   
    
    /**
     * Sums every score offered to add, accepted or not.
     */
    private double sum = 0.0;
    
	/**
	 * NaN disables the relative limit. Otherwise limit = max(best * relativeLimit, absoluteLimit);
	 * for example, best 8, relative 0.25 and absolute 1 give 2.
	 */
	private double relativeLimit = Double.NaN;        // >0 = relative limit 
    private double absoluteLimit = Double.NEGATIVE_INFINITY; // minimum absoulte value
    private double limit         = Double.NEGATIVE_INFINITY; // current limit 
    
    static final int BRUTE_FORCE_LIMIT = 5;
    static final int BINARY_SEARCH_BRUTE_FORCE_LIMIT = BRUTE_FORCE_LIMIT;
    
    static long belowLimit = 0;
    static long wasFirst  = 0;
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
    public static interface OutsiderHandler 
    {
    	/**
    	 * A no-op handler, so outsiderHandler never needs a null check.
    	 */
    	final public static OutsiderHandler NULL = new OutsiderHandler() {
    		@Override
    		public void outsideTop(Object item, double score) {};
    	};
        public void outsideTop(Object item, double score);
    }

    OutsiderHandler outsiderHandler = OutsiderHandler.NULL;

    /** Create a top-K list. */
    public TopScores(int maxSize) 
    {
        initialize(maxSize);
    }
    
    public TopScores(int maxSize, OutsiderHandler outsiderHandler) 
    {
       this(maxSize);
       this.outsiderHandler = outsiderHandler;
    }

    /**
     * Clears entries but leaves limits and sum as they were.
     */
    public void initialize(int maxSize) 
    {
        this.maxSize  = maxSize;
        this.items    = new Object[maxSize];
        this.scores   = new double[maxSize];
        this.size     = 0;
    }

    public void setOutsiderHandler(OutsiderHandler outsiderHandler) 
    {
    	this.outsiderHandler = outsiderHandler;
    }
    
    public void reset(double absoluteLimit, double relativeLimit) 
    {
        this.size = 0;
        this.sum = 0.0;
        this.limit         = absoluteLimit;
        this.relativeLimit = relativeLimit;
        this.absoluteLimit = absoluteLimit;
    }

    public void reset() 
    {
        this.size = 0;
        this.sum = 0.0;
        this.limit         = Double.NEGATIVE_INFINITY;
        this.relativeLimit = Double.NaN;
        this.absoluteLimit = Double.NEGATIVE_INFINITY;
    }

    /** Set the absolute lower limit. */
    public void setAbsoluteLimit(double absoluteLimit) 
    {
        this.absoluteLimit = absoluteLimit;
        // Replaces any relative limit already in effect until a new best item recomputes it.
        this.limit = absoluteLimit;
    }

    public void setRelativeLimit(double relativeLimit) 
    {
        this.relativeLimit = relativeLimit;
    }


    /** 
     * Add new item. 
     * @returns <CODE>true</CODE> if the item was added; <CODE>false</CODE> if the item was not added.
     */
    public boolean add(Object item, double score) 
    { 
		sum += score;
		
		if (items.length==0) {
			outsiderHandler.outsideTop(item,score);
			return false;                            // zero capacity
		}
        // Scores equal to limit pass.
        if ( score < limit ) {
    		outsiderHandler.outsideTop(item,score);
            return false;                          // below limit
        }

        if (size==0) {                           // empty list
            this.items[0] = item;
            this.scores[0]  = score;
            this.size=1;
            if (!Double.isNaN(this.relativeLimit)) this.limit = Math.max(score*this.relativeLimit, this.absoluteLimit);
        } else if (score<=scores[size-1]) {
            // Last item, or below the last item i.e. we're sure to be able to get to the last place.
            
            if (size>=maxSize) {
                // Ties with the last item lose when full, so earlier items keep their place.
                outsiderHandler.outsideTop(item,score);
                return false;              // full
            }
            this.scores[size] = score;            // append last
            this.items[size]  = item;
            this.size++;
        } else if (score > scores[0]) {
            // better than best
            shiftRight(0);
            this.items[0] = item;
            this.scores[0]  = score;
            
            // Items cut off by the raised limit are not passed to outsiderHandler.
            if (!Double.isNaN(this.relativeLimit)) {
                this.limit = Math.max(score*this.relativeLimit, this.absoluteLimit);
                
                // shrink size to drop out below relative limit
                while (this.scores[size-1]<this.limit) {
                    size--;
                }
            }            
        } else {
            // somewhere in the middle
            if (size<BRUTE_FORCE_LIMIT || scores[size-BRUTE_FORCE_LIMIT] > score) {
                // within last five 
                int i=size-1;
                // The insertion point is within the last five slots, since score < scores[size-5].
                // When full, the last item goes to the outsider handler and is overwritten.
                if (size<maxSize) {
                    scores[size]=scores[i];
                    items[size] =items[i];
                    size++;
                } else {
                    outsiderHandler.outsideTop(items[i],scores[i]);
                }
                    
                // Shifts entries down until one with score >= the new score, so the new item lands
                // after equal scores.
                while (i>0 && scores[i-1]<score) {
                    i--;
                    this.scores[i+1] = this.scores[i];
                    this.items[i+1] =this.items[i];
                }
                this.items[i] = item;
                this.scores[i]  = score;
            } else {
                // binary search
                int from = 0;
                // score is strictly between scores[size-1] and scores[0], so size-1 is a valid
                // upper bound for the insertion index.
                int to = size-1;
                
                // Find from such that score >= scores[from], to such as score < scores[to]
                while (from<to) {
                    if (to-from>=BINARY_SEARCH_BRUTE_FORCE_LIMIT) {
                        int middle = (from + to) >> 1;
                        // Moving right on equality keeps the new item after ties.
                        if (scores[middle]>=score) {
                            // in range [middle+1, to] score may be or not
                            from = middle+1; 
                        } else { 
                            // in range [from, middle] score may be
                            to = middle;
                       }
                    } else { // small range
                        int i=to;
                        while (i>from && scores[i-1]<score) {
                            i--;
                        }
                        from = i;
                        break;
                    }
                }

                shiftRight(from);
                this.items[from] =item;
                this.scores[from]  = score;
            }
        }
        return true;
    }
    
    /**
     * Increase the score of an item= if it is in the list (+some minor extra efficiency).
     * <p> If the item is not in the list, add it (and manage outsiders in the normal way).
     * </p>
     * <p>NOTE: this operation is linear on the top-list size (not logarithmic)</p>
     * @returns <CODE>true</CODE> if the score was changed; <CODE>false</CODE> otherwise 
     */
    public boolean upgrade(Object item, double newScore) // linear complexisity
    {
        // Too small score
        if (newScore < this.limit) return false;

        // Find the item in the list
        for (int i=0;i<size ;i++ ) {
            // Items are matched with equals, not identity.
            if (items[i].equals(item)) {
                // Priority cannot be made worse
                if (this.scores[i] >= newScore) return false;
                
                // Move from place i to place k (score > k)
				if (i==0) {
					// Already first, so only the score changes. The relative limit is not
					// recomputed here.
					scores[i] = newScore;
				} else {
	                int k = i;
	                // Moves the item up past strictly lower scores; it stays behind equal ones.
	                while (k>0 && scores[k-1]<newScore) {
	                    this.scores[k] = this.scores[k-1];
	                    this.items[k] =this.items[k-1];
	                    k--;
	                }
	                this.items[k] = item;
	                this.scores[k]  = newScore;
                }
                
                return true;
            }
        }
        
        // Check whether the item is allowed into the list at all
        if (size>=items.length && !(newScore > scores[size-1])) return false;
        
        // Not present, better than worst, add to the list
        add(item,newScore);
        // The limit and capacity checks above leave add no ground for rejection, so true matches
        // its result.
        return true;
    }
    
    /** Make room for one new item by moving all items toward end. */
    private void shiftRight(int fromIndex) 
    {
        // When full, the last entry is reported as an outsider before being overwritten.
        if (size<maxSize) {
            size++;
        } else {
            outsiderHandler.outsideTop(items[size-1],scores[size-1]);
        }
        for (int i=size-1; i>fromIndex; i--) {
            this.scores[i] = this.scores[i-1];
            this.items [i] = this.items [i-1];
        }
        
    }

    /** Scale every score by given factor. */
    public void scale(double w) 
    {
        // limit is not scaled. The list is sorted, so the first score that falls below limit cuts
        // off the rest, without reporting them as outsiders. For example, limit 2, scores 10,4,3
        // and w 0.5 give 5,2,1.5 and size 2.
        for (int i=0; i<size;i++) {
            scores[i]*= w;
            if (scores[i]<limit) {
                size=i;
                break;
            }
        }
        this.sum *= w;
    }
    
    /** 
     * Return true if the score is good enough to get to the top list.
     * If the list already has <CODE>maxSize</CODE> items, returns true if score
     * is greater (not equal) than that of the last item, false otherwise.
     */
    public boolean goodEnough(double score)
    {
        return size < maxSize || score > scores[size-1];
    }
    
    public int size() 
    {
        return size;
    }

    public int maxSize() 
    {
        return maxSize;
    }

    public Object getItem(int index)
        throws ArrayIndexOutOfBoundsException 
    {
        if (index<0 || index >=size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return items[index];
    }
    public double getScore(int index)
        throws ArrayIndexOutOfBoundsException 
    {
        if (index<0 || index >=size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return scores[index];
    }
    
    public double getSum() {
        return this.sum;
    }
    public static void printPerformanceStatistics() 
    {
        System.err.println("FIRST         : " + wasFirst);
        System.err.println("BEST          : " + wasBest);
        System.err.println("LAST          : " + wasLast);
        System.err.println("OUT           : " + wasOut);
        System.err.println("BELOW_LIMIT   : " + belowLimit);
        System.err.println("BRUTE FORCE   : " + bruteForce + " " + bruteForceSteps + " (" + (1.0D*bruteForceSteps/bruteForce) + ")");
        System.err.println("BINARY SEARCH : " + binarySearch + " " + binarySearchSteps + "+" + binarySearchBruteSteps + " (" + (1.0D*(binarySearchSteps+binarySearchBruteSteps)/binarySearch) + ")");
        long steps = bruteForceSteps + binarySearchSteps + binarySearchBruteSteps;
        System.err.println("TOTAL STEPS   : " + (bruteForceSteps + binarySearchSteps + binarySearchBruteSteps));
        System.err.println("TOTAL ADDS    : " + totalAdds);
        System.err.println("STEPS/ADDS    : " + (1.0D*steps/totalAdds));
    }
    
    public void print(PrintStream out) {
        // Prints 1-based ranks with items and scores on a single line.
        for (int i=0; i<this.size; i++) {
            out.print((i+1) +". " + this.items[i] + " " + this.scores[i] + " ");
        }
        out.println();
    }

}
