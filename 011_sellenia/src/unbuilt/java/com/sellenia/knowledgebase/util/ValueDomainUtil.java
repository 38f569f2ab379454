package com.sellenia.knowledgebase.util;

import com.sellenia.knowledgebase.Value;
import com.sellenia.knowledgebase.ValueDomain;
import com.sellenia.knowledgebase.ValueOperation;
import com.sellenia.knowledgebase.value.DiscreteValueDomain;
import com.sellenia.knowledgebase.value.DoubleValue;
import com.sellenia.knowledgebase.value.IntValue;
import com.sellenia.knowledgebase.value.OrderedValueDomain;

public class ValueDomainUtil {

    /**
     * A handy utility that can be used to convert a human generated
     * textual value to a value that is part of the given value domain.
     * 
     * @param text The source text of value.
     * @param domain The value domain that the converted value should belong to.
     * 
     * @return The target value, or null if no discrete value matches or the
     * domain is not supported.
     * @throws NumberFormatException if the text of an ordered value is not a
     * number.
     */
    public static Value parseValue(final String text, ValueDomain domain) {
        if (domain instanceof DiscreteValueDomain) {
            DiscreteValueDomain dd = (DiscreteValueDomain) domain;
            // A one-element array lets the anonymous operation hand back its result, since
            // captured locals must be final.
            final Value[] valueHolder = { null };
            dd.forEachValue(new ValueOperation() {

                public boolean perform(Value value) {
                    // Exact, case-sensitive match against getStringValue(0); the first match is
                    // kept and ends the loop.
                    if (value.getStringValue(0).equals(text)) {
                        valueHolder[0] = value;
                        return false;
                    }
                    return true;
                }
            });
            return valueHolder[0];
        } else if (domain instanceof OrderedValueDomain) {
            OrderedValueDomain od = (OrderedValueDomain) domain;
            // The type of whichever bound exists decides the parsing, e.g. an IntValue bound turns
            // "42" into IntValue 42 and makes "4.2" throw NumberFormatException. The parsed number
            // is not checked against the bounds.
            Value v = od.getLowerBound();
            if (v == null)
                v = od.getUpperBound();
            if (v == null)
                return null;
            if (v instanceof DoubleValue)
                return new DoubleValue(Double.parseDouble(text));
            else if (v instanceof IntValue)
                return new IntValue(Integer.parseInt(text));
            else
                // Unsupported ordered value type.
                return null;
        }
        // Unsupported value domain.
        return null;
    }

}
