/*
 * A requirement node: a numeric threshold on one quantity type, a flag choosing at-least or
 * at-most, and a mutable list of child constraints. toString maps type codes 0 to 4 to quantity
 * names and falls back to "NOT KNOWN" for any other code.
 */
package com.sellenia.engine;

import java.util.LinkedList;
import java.util.List;

/**
 * Constraints.
 */
public class Constraint {

    final boolean relationAtLeast;
    final int type;
    final double value;
    LinkedList children;
    final RequirementsEvaluator owner;

    protected Constraint(RequirementsEvaluator evaluator, boolean relation, int type, double value) {
        this.owner = evaluator;
        this.children = new LinkedList();
        this.relationAtLeast = relation;
        this.type = type;
        this.value = value;
    }

    protected void addChild(Constraint child) {
        children.add(child);
    }

    protected List getChildren() {
        // Returns the live list, so changes made by callers alter this constraint's children.
        return children;
    }

    /**
     * The hash depends only on type, so constraints of the same type share a bucket; equals is not
     * overridden, so identity still decides equality.
     */
    public int hashCode() {
        return type;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        String s = "NOT KNOWN";
        switch (type) {
            case 0:
                s = "SIGNAL_STRENGTH";
                break;
            case 1:
                s = "DATA_RATE";
                break;
            case 2:
                s = "INTERFERENCE";
                break;
            case 3:
                s = "NUMBER OF APS";
                break;
            case 4:
                s = "SIGNAL_TO_NOISE_RATIO";
                break;
            default:
                break;
        }

        String v = relationAtLeast ? "AT_LEAST" : "AT_MOST";

        buffer.append("Type=");
        buffer.append(s);
        buffer.append(", value=");
        buffer.append(value);
        buffer.append(", relation=");
        buffer.append(v);
        // Each rendering ends with a newline, so several constraints concatenate one per line.
        buffer.append("\n");

        return buffer.toString();
    }

}
