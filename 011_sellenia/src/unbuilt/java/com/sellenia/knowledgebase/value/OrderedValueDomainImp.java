/*
 * Represents a set of ordered values as a linked chain of ranges, each marked included or
 * excluded, with the newest include or exclude prepended at the head. Membership and range tests
 * go through the chain's own includes. optimize, union and intersection each collect every finite
 * range boundary into a sorted TreeSet and call makeRanges. makeRanges tests each gap between
 * consecutive boundaries against a predicate (this domain, some domain or every domain) and
 * rebuilds a chain holding only included ranges. A null bound stands for an unbounded end.
 */
package com.sellenia.knowledgebase.value;

import com.sellenia.knowledgebase.Value;
import com.sellenia.knowledgebase.ValueDomain;
import com.sellenia.knowledgebase.ValueDomainVisitor;

import java.util.Iterator;
import java.util.TreeSet;

public class OrderedValueDomainImp implements OrderedValueDomain {
    /**
     * Head of the chain; null means the empty domain.
     */
    private RangeEntry ranges;

    public OrderedValueDomainImp() {
        this.ranges = null;
    }

    public OrderedValueDomainImp(RangeEntry ranges) {
        this.ranges = ranges;
    }

    public ValueDomain createCopy() {
        // Copies through RangeEntry's copy constructor, and an empty domain copies to another
        // empty one.
        RangeEntry rangesCopy = (ranges != null) ? new RangeEntry(ranges) : null;
        return new OrderedValueDomainImp(rangesCopy);
    }

    /**
     * Null bounds are skipped, so an open-ended range adds only its finite end; excluded entries
     * contribute their boundaries too.
     */
    public TreeSet getBoundaries() {
        TreeSet boundaries = new TreeSet();
        for (RangeEntry e = ranges; e != null; e = e.next) {
            ValueRange range = e.range;
            if (range.getLowerBound() != null) {
                boundaries.add(range.getLowerBound());
            }
            if (range.getUpperBound() != null) {
                boundaries.add(range.getUpperBound());
            }
        }
        return boundaries;
    }

    /**
     * TreeSet.first throws NoSuchElementException when there is no finite boundary, as in an empty
     * domain; getUpperBound's call to last does the same.
     */
    public Value getLowerBound() {
        return (Value) getBoundaries().first();
    }

    public Value getUpperBound() {
        return (Value) getBoundaries().last();
    }

    /**
     * Skipped for zero or one entry. InDomain(this) reads the old chain throughout makeRanges,
     * because ranges is replaced only after it returns, so the rebuilt chain covers the gaps the
     * old chain included and keeps no excluded entries.
     */
    public void optimize() {
        if (ranges == null) {
            return;
        }
        if (ranges.next == null) {
            return;
        }
        ranges = makeRanges(getBoundaries(), new InDomain(this));
    }

    public void setRangeEntry(RangeEntry rangeEntry) {
        ranges = rangeEntry;
    }

    RangeEntry getRangeEntries() {
        return ranges;
    }

    /**
     * Requires the argument to be an OrderedValueDomainImp; the result is true only when each of
     * its entries' ranges, including those of excluded entries, is covered here, and it is true
     * for an empty argument.
     */
    public boolean includes(ValueDomain domain) {
        OrderedValueDomainImp other = (OrderedValueDomainImp) domain;
        for (RangeEntry e = other.getRangeEntries(); e != null; e = e.next) {
            if (!includes(e.range)) {
                return false;
            }
        }
        return true;
    }

    public boolean includes(ValueRange range) {
        if (ranges == null) {
            return false;
        }
        return ranges.includes(range);
    }

    /**
     * The value must be an OrderedValue; an empty domain contains nothing.
     */
    public boolean includes(Value value) {
        boolean result = false;
        if (ranges != null) {
            result = ranges.includes((OrderedValue) value);
        }
        return result;
    }

    /**
     * Prepending puts the new range ahead of every older entry; with doOptimize false the chain
     * keeps growing until optimize is called.
     */
    public void include(ValueRange range, boolean doOptimize) {
        ranges = new RangeEntry(range, true, ranges);
        if (doOptimize) {
            optimize();
        }
    }

    public void exclude(ValueRange range, boolean doOptimize) {
        ranges = new RangeEntry(range, false, ranges);
        if (doOptimize) {
            optimize();
        }
    }

    /**
     * The one-argument forms optimize after every change.
     */
    public void include(ValueRange range) {
        include(range, true);
    }

    public void exclude(ValueRange range) {
        exclude(range, true);
    }

    public void include(ValueDomain otherDomain) {
        if (otherDomain instanceof OrderedValueDomainImp) {
            throw new UnsupportedOperationException("Not yet implemented");
        } else {
            throw new IllegalArgumentException("Only ordered value domains may be included");
        }
    }

    public void exclude(ValueDomain otherDomain) {
        if (otherDomain instanceof OrderedValueDomainImp) {
            throw new UnsupportedOperationException("Not yet implemented");
        } else {
            throw new IllegalArgumentException("Only ordered value domains may be excluded");
        }
    }

    public void clear() {
        ranges = null;
    }

    public boolean visit(ValueDomainVisitor visitor) {
        for (RangeEntry e = ranges; e != null; e = e.next) {
            if (!visitor.visit(e.range)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A gap between the two domains' combined boundaries is kept when either domain includes it;
     * the other domain must be an OrderedValueDomainImp.
     */
    public ValueDomain union(ValueDomain otherDomain) {
        OrderedValueDomainImp other = (OrderedValueDomainImp) otherDomain;
        TreeSet boundaries = this.getBoundaries();
        boundaries.addAll(other.getBoundaries());
        RangeEntry union = makeRanges(boundaries,
                new InSomeDomain(new OrderedValueDomain[]{ this, other }));
        return new OrderedValueDomainImp(union);
    }

    /**
     * Works like union, but a gap is kept only when both domains include it.
     */
    public ValueDomain intersection(ValueDomain otherDomain) {
        OrderedValueDomainImp other = (OrderedValueDomainImp) otherDomain;
        TreeSet boundaries = this.getBoundaries();
        boundaries.addAll(other.getBoundaries());
        RangeEntry union = makeRanges(boundaries,
                new InEachDomain(new OrderedValueDomain[]{ this, other }));
        return new OrderedValueDomainImp(union);
    }

    /**
     * Lists entries head first and prefixes excluded ones with !.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("{");
        boolean first = true;
        for (RangeEntry e = ranges; e != null; e = e.next) {
            if (!first) {
                buf.append(",");
            } else {
                first = false;
            }
            if (!e.included) {
                buf.append("!");
            }
            buf.append("[" + e.range.toString() + "]");
        }
        buf.append("}");
        return buf.toString();
    }

    /**
     * Keeps ranges that the single wrapped domain includes; optimize uses it.
     */
    static class InDomain implements RangePredicate {
        OrderedValueDomain domain;

        InDomain(OrderedValueDomain domain) {
            this.domain = domain;
        }

        public boolean evaluate(ValueRange range) {
            return domain.includes(range);
        }
    }

    /**
     * Logical AND over the domains, used by intersection.
     */
    static class InEachDomain implements RangePredicate {
        OrderedValueDomain[] domains;

        InEachDomain(OrderedValueDomain[] domains) {
            this.domains = domains;
        }

        public boolean evaluate(ValueRange range) {
            for (int i = 0; i < domains.length; i++) {
                if (!domains[i].includes(range)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Logical OR over the domains, used by union.
     */
    static class InSomeDomain implements RangePredicate {
        OrderedValueDomain[] domains;

        InSomeDomain(OrderedValueDomain[] domains) {
            this.domains = domains;
        }

        public boolean evaluate(ValueRange range) {
            for (int i = 0; i < domains.length; i++) {
                if (domains[i].includes(range)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Example with boundaries {1,5,10} and a predicate true only for [1,5]: (null,1) fails, so
     * lower becomes 1; (1,5) passes; (5,10) fails, which emits [1,5] and moves lower to 10;
     * (10,null) fails with nothing pending. The result is the single included range [1,5]. Each
     * emitted range is prepended, so the chain comes out highest first.
     */
    public static RangeEntry makeRanges(TreeSet boundaries, RangePredicate predicate) {
        RangeEntry optimized = null;
        OrderedValue lower = null;
        OrderedValue prev = null;
        // One range object is reset for every test, and new ValueRange objects are built only when
        // a range is emitted.
        ValueRange range = new ValueRange(null, null);
        // True while every gap since lower has passed, meaning a range is pending.
        boolean included = false;
        for (Iterator iter = boundaries.iterator(); iter.hasNext();) {
            OrderedValue curr = (OrderedValue) iter.next();
            range.set(prev, curr);
            if (predicate.evaluate(range)) {
                included = true;
            } else {
                if (included) {
                    optimized = new RangeEntry(new ValueRange(lower, prev), true, optimized);
                }
                included = false;
                lower = curr;
            }
            prev = curr;
        }
        // The last test covers everything above the top boundary. If it passes, the open range
        // starts at lower when the gaps below were passing, or else at the top boundary itself.
        // With no boundaries the only test is on (null, null), which yields the unbounded range or
        // nothing.
        range.set(prev, null);
        if (predicate.evaluate(range)) {
            if (included) {
                optimized = new RangeEntry(new ValueRange(lower, null), true, optimized);
            } else {
                optimized = new RangeEntry(new ValueRange(prev, null), true, optimized);
            }
        } else {
            if (included) {
                range = new ValueRange(lower, prev);
                optimized = new RangeEntry(range, true, optimized);
            }
        }
        return optimized;
    }

    /**
     * Demo that builds two domains from layered includes and excludes, then prints them with their
     * union and intersection to standard error.
     */
    public static final void main(String[] args) {
        OrderedValueDomainImp domain1 = new OrderedValueDomainImp();
        domain1.include(new ValueRange(new DoubleValue(1.5), new DoubleValue(8.9)));
        domain1.exclude(new ValueRange(new DoubleValue(2.5), new DoubleValue(7.9)));
        domain1.include(new ValueRange(new DoubleValue(3.5), new DoubleValue(6.0)));
        domain1.exclude(new ValueRange(new DoubleValue(5.5), new DoubleValue(8.1)));
        System.err.println("Domain 1     : " + domain1);
        OrderedValueDomainImp domain2 = new OrderedValueDomainImp();
        domain2.include(new ValueRange(new DoubleValue(8.5), new DoubleValue(99.9)));
        domain2.exclude(new ValueRange(new DoubleValue(11.1), new DoubleValue(22.2)));
        System.err.println("Domain 2     : " + domain2);
        ValueDomain union = domain1.union(domain2);
        System.err.println("Union        : " + union);
        ValueDomain intersection = domain1.intersection(domain2);
        System.err.println("Intersection : " + intersection);
    }
}
