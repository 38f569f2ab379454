package com.sellenia.knowledgebase.util;

import com.sellenia.knowledgebase.AssignmentChain;
import com.sellenia.knowledgebase.Fact;
import com.sellenia.knowledgebase.ValueDomain;
import com.sellenia.knowledgebase.ValueDomainVisitor;
import com.sellenia.knowledgebase.composite.FactArray;
import com.sellenia.knowledgebase.composite.LogicalOperatorFact;
import com.sellenia.knowledgebase.value.DiscreteValue;
import com.sellenia.knowledgebase.value.ValueRange;

import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;

/**
 * Fact related utility methods
 */

public class FactUtils {

    private static NumberFormat format;

    static {
        // Keeps one fractional digit, so a bound of 1.26 prints as 1.3.
        format = new DecimalFormat("0.0");
    }

    /**
     * Creates an AND assertion of given facts.
     */
    public static Fact createAnd(Fact[] facts) {
        // operator code 1 denotes AND
        return new LogicalOperatorFact((byte) 1, new FactArray(
                facts));
    }

    public static void printChains(Fact fact, PrintStream out) {
        int count = 0;
        // Chains are numbered from 0 in the order chainIterator() yields them.
        for (Iterator iter = fact.chainIterator(); iter.hasNext();) {
            out.println(count++ + ". " + (AssignmentChain) iter.next());
        }
    }

    /**
     * Returns a nice string representation of the domain.
     * Writes a range bipartite value domain's lower and upper boundaries by
     * separating them with double dots.
     * E.g. "[-0.5, 0.5]" will be "-0.5..0.5".
     * @return A domain as a string which format is "value1, value2, ... valueN".
     */
    public static String domainToPrettyString(ValueDomain domain) {
        final StringBuffer buffer = new StringBuffer();
        // An empty domain gives an empty string, since nothing is appended unless visited.
        domain.visit(new ValueDomainVisitor() {

            public boolean visit(DiscreteValue value) {
                // The separator goes before every item except the first, whether the items are
                // discrete values or ranges.
                if (buffer.length() > 0)
                    buffer.append(", ");
                buffer.append(value.toString());
                return true;
            }

            public boolean visit(ValueRange range) {
                if (buffer.length() > 0)
                    buffer.append(", ");
                double lowerValue = range.getLowerBound().getDoubleValue(0);
                double upperValue = range.getUpperBound().getDoubleValue(0);
                // The raw doubles are compared before formatting, so bounds 1.01 and 1.04 print as
                // "1.0..1.0". Equal or inverted bounds print only the lower value, e.g. "2.0".
                if (lowerValue < upperValue) {
                    buffer.append(format.format(lowerValue)).append("..").append(
                            format.format(upperValue));
                } else {
                    buffer.append((format.format(lowerValue)));
                }
                return true;
            }

        });
        return buffer.toString();
    }
}
