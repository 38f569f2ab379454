package com.sellenia.math.series;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A sequence of vectors, ordered by a value in a given dimension.
 *
 */
public class VectorSequence {

    /** The entries in this sequence; cannot be null. */
    final LinkedList<double[]> sequence = new LinkedList<double[]>();

    /** The index of the dimension that we sort by. */
    final int sortBy;

    /** The optional interpolation specification.
     * Parallels how the elements are to be interpolated when deriving an intermediate vector.
     * If null, all elements are interpolated by default.
     */
    private boolean[] interpolated;

    /** Creates this sequence, based on the given vector dimension.
     */
    public VectorSequence(final int sortBy) {
        this.sortBy = sortBy;
    }

    /** Creates this sequence.
     *
     * @param sortBy as in {@link #VectorSequence(int)}
     * @param interpolated e.g. { true, false }
     */
    public VectorSequence(final int sortBy, final boolean[] interpolated) {
        this.sortBy = sortBy;
        this.interpolated = interpolated;
    }

    /** Specifies after the fact, how the elements are to be interpolated.
     */
    public void setInterpolation(final boolean[] interpolated) {
        this.interpolated = interpolated;
    }

    /** Appends the given vector to this sequence, watching for proper insertion order.
     *
     * @param vec cannot be null.
     */
    public void add(final double[] vec) {
        // Walks back from the tail to the last vector whose key is at or below the new one and
        // inserts after it. Equal keys keep their arrival order, and in-order appends stop after
        // one step. If no key is that low, the iterator ends at the head and the vector goes
        // first.
        if (!sequence.isEmpty()) {
            /* Traverse backwards the list and do a "linear search" to see
             * where to add.
             */
            final ListIterator<double[]> iter = sequence.listIterator(sequence.size());
            while (iter.hasPrevious()) {
                final double[] vec2 = iter.previous();
                if (vec2[this.sortBy] <= vec[this.sortBy]) {
                    // Steps forward past the matched vector so the insert lands after it.
                    iter.next();
                    break;
                }
            }
            iter.add(vec);
        }
        else {
            sequence.addFirst(vec);
        }
    }

    /** Derives a new vector that fits the given value, with respect to the sort-by dimension.
     * Essentially interpolates the two neighboring vectors.  If the value is outside us, then
     * just return the nearest end value (first or last).
     */
    public double[] get(final double val)  {
        if (sequence.isEmpty()) {
            return null;
        }

        final Iterator<double[]> iter = sequence.iterator();

        double[] vec1 = iter.next();
        // Returns the stored array itself, not a copy; the same holds for the last-end return
        // below.
        if (vec1[this.sortBy] >= val) {
            // Don't extrapolate before the ends.
            return vec1;
        }

        while (iter.hasNext()) {
            final double[] vec2 = iter.next();
            if (vec2[this.sortBy] >= val) {
                // Here vec1's key is below val and vec2's key is at or above it, so the divisor is
                // positive. Keys 10 and 20 with val 14 give w2 0.4 and w1 0.6.
                final double w2 = (val - vec1[this.sortBy]) / (vec2[this.sortBy] - vec1[this.sortBy]);
                final double w1 = 1.0 - w2;

                final double[] vec = new double[vec1.length];
                for (int i = 0; i < vec.length; i++) {
                    // A non-null spec must have at least as many entries as the vectors.
                    if (this.interpolated == null || this.interpolated[i]) {
                        vec[i] = vec1[i] * w1 + vec2[i] * w2;
                    }
                    else { // Keep nearest (w2 is 1.0 at most)
                        // At the exact midpoint w1 equals w2 and vec2 wins.
                        vec[i] = (w1 > w2) ? vec1[i] : vec2[i];
                    }
                }
                return vec;
            }

            vec1 = vec2;
        }
        /* Don't extrapolate beyond the ends.
         */
        return vec1;
    }

    public double getFirstValue() {
        return sequence.isEmpty() ? Double.NaN : sequence.getFirst()[sortBy];
    }

    public double getLastValue() {
        return sequence.isEmpty() ? Double.NaN : sequence.getLast()[sortBy];
    }

    public double getLength() {
        return sequence.isEmpty() ? Double.NaN : getLastValue() - getFirstValue();
    }

    public int size() {
        return sequence.size();
    }
}
