/*
 * A singly linked list of assignments, used mostly as a set. add, union, removeAll and remove
 * never change existing nodes: they build new nodes that share the untouched tail. setValue is the
 * exception and changes the chain in place. For MultiDimensional access, the dimensions of the
 * nodes are laid end to end. A dimension index is walked down the list, losing each passed node's
 * dimension count, until it falls inside a node.
 */
package com.sellenia.knowledgebase;

import com.sellenia.knowledgebase.composite.FactArray;
import com.sellenia.knowledgebase.composite.LogicalOperatorFact;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AssignmentChain implements MultiDimensional {

    private Assignment assignment;
    private AssignmentChain next;

    public AssignmentChain(Assignment assignment) {
        this.assignment = new Assignment(assignment);
        this.next = null;
    }

    /**
     * Deep copy: every node and every Assignment wrapper is new, though the Variable and Value
     * objects are still shared.
     */
    public AssignmentChain(AssignmentChain chain) {
        // Do clone
        this.assignment = new Assignment(chain.assignment);
        if (chain.next != null)
            this.next = new AssignmentChain(chain.next);
        else
            this.next = null;
    }


    /**
     * Builds the tail from the last element down to index 1, so order is kept: for [a,b,c], i=2
     * gives (c), i=1 gives (b,c), then the head a gives a,b,c. A null or empty array leaves a node
     * with no assignment.
     */
    public AssignmentChain(Assignment[] assignments) {
        if (assignments != null && assignments.length > 0) {
            AssignmentChain chain = null;
            for (int i = assignments.length - 1; i > 0; i--) {
                chain = new AssignmentChain(assignments[i], chain);
            }
            // The head keeps the array's own Assignment, while each tail node gets a copied
            // wrapper through the Assignment constructor.
            assignment = assignments[0];
            next = chain;
        } else {
            assignment = null;
            next = null;
        }
    }


    public AssignmentChain(Assignment assignment, AssignmentChain next) {
        this(assignment);
        this.next = next;
    }

    public AssignmentChain(Variable variable, Value value, AssignmentChain next) {
        this(new Assignment(variable, value), next);
    }

    public AssignmentChain(Variable variable, Value value) {
        this(variable, value, null);
    }

    public Assignment getAssignment() {
        return assignment;
    }

    public AssignmentChain getNext() {
        return next;
    }

    /**
     * Prepends each of chain's assignments in turn without checking for duplicates; with this = x
     * and chain = a,b the result is b,a,x, and the node x is shared, not copied.
     */
    public AssignmentChain add(AssignmentChain chain) {
        return (chain == null) ? this
                : new AssignmentChain(chain.getAssignment(),
                this).add(chain.getNext());
    }

    /**
     * Like add, but skips any assignment already in the growing result. That includes ones added
     * earlier from chain, so duplicates inside chain are dropped too.
     */
    public AssignmentChain union(AssignmentChain chain) {
        if (chain == null)
            return this;
        if (contains(chain.getAssignment()))
            return this.union(chain.getNext());
        else
            return new AssignmentChain(chain.getAssignment(),
                    this).union(chain.getNext());
    }

    /**
     * Recurses to the tail first, then rebuilds only the nodes whose assignment chain does not
     * contain. For x,y,z minus y the result is new x, new z, and null comes back when every
     * element is removed.
     */
    public AssignmentChain removeAll(AssignmentChain chain) {
        if (chain == null)
            return this;
        AssignmentChain prev = null;
        if (next != null) {
            prev = next.removeAll(chain);
        }
        if (chain.contains(assignment)) {
            return prev;
        }
        else {
            return new AssignmentChain(assignment, prev);
        }
    }

    /**
     * Drops only the first equal assignment; the nodes before it are rebuilt and the tail after it
     * is shared. If nothing matches, the nodes are still rebuilt, except that a single node
     * returns itself.
     */
    public AssignmentChain remove(Assignment removed) {
        if (assignment == null)
            return this;
        if (assignment.equals(removed))
            return next;
        return next!=null ? new AssignmentChain(assignment,next.remove(removed)) : this;
    }

    /**
     * Equality as sets: each chain must contain every assignment of the other, so order and repeat
     * counts are ignored.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof AssignmentChain))
            return false;
        AssignmentChain chain = (AssignmentChain) obj;
        return containsAll(chain) && chain.containsAll(this);
    }

    public boolean containsAll(AssignmentChain chain) {
        if (chain == null)
            return true;
        return (contains(chain.getAssignment()) && containsAll(chain.getNext()));
    }

    public boolean contains(Assignment searched) {
        if (assignment.equals(searched)) {
            return true;
        } else return next != null ? next.contains(searched) : false;
    }

    /**
     * Returns the first assignment, from the head, that is an instance of the given class.
     */
    public Assignment findFact(Class assignmentType) {
        if (assignmentType.isInstance(assignment)) {
            return assignment;
        } else return next != null ? next.findFact(assignmentType) : null;
    }

    /**
     * Returns the first match, so an earlier node hides later assignments to the same variable;
     * nodes with a null variable are passed over.
     */
    public Value findValue(Variable variable) {
        if (assignment.getVariable() != null 
                && assignment.getVariable().equals(variable)) {
            return assignment.getValue();
        } else return next != null ? next.findValue(variable) : null;
    }

    /**
     * Changes the chain in place. It replaces the first matching value and returns the old one, or
     * appends a new node at the end and returns null when the variable is absent.
     */
    public Value setValue(Variable variable, Value newValue){
        if (assignment.getVariable().equals(variable)) {
            return assignment.setValue(newValue);
        } else if (next==null){
            next=new AssignmentChain(variable,newValue);
            return null;
        }else return next.setValue(variable, newValue);
    }

    public int size() {
        return next != null ? next.size() + 1 : 1;
    }

    /**
     * With more than one node, the array is filled from its end, so a,b,c becomes [c,b,a] before
     * being wrapped in a LogicalOperatorFact with operator code 3.
     */
    public Fact asFact() {
        if (next == null) {
            return assignment;
        } else {
            int count = size();
            Fact[] arr = new Fact[count];
            int i = count;
            for (AssignmentChain c = this; c != null; c = c.getNext()) {
                arr[--i] = c.getAssignment();
            }
            return new LogicalOperatorFact((byte) 3,
                    new FactArray(arr));
        }
    }
    public List getAssignmentList(){
        LinkedList list=new LinkedList();
        for (AssignmentChain c=this;c!=null;c=c.getNext()){
            list.add(c.getAssignment());
        }
        return list;
    }

    public String toString() {
        return (next == null) ?
                assignment.toString() : assignment.toString() + "," + next.toString();
    }

    // Implements MultiDimensional interface


    public int getDimensions() {
        // The sum over all nodes; for example, nodes of 2 and 3 dimensions give 5.
        if (next == null) {
            return assignment.getDimensions();
        } else {
            return assignment.getDimensions() + next.getDimensions();
        }
    }

    /**
     * True when the index falls inside this node and false when it lies further on and a next node
     * exists. For sizes [2,3], index 3 gives false here, and the next node receives 1, which is
     * below 3.
     */
    public boolean dimensionInThisFact(int dimension) {
        if (dimension < 0) {
            throw new IllegalArgumentException();
        }
        if (dimension < assignment.getDimensions()) {
            return true;
        } else if (next != null) {
            return false;
        } else {
            // Thrown only at the last node, when the index is past the chain's total dimension
            // count.
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    public boolean valueAvailable(int dimension) {
        return (dimensionInThisFact(dimension)) ?
                assignment.valueAvailable(dimension)
                : next.valueAvailable(dimension - assignment.getDimensions());
    }

    /**
     * Casts other to AssignmentChain and walks it in step with this one, so both chains need the
     * same node layout.
     */
    public int compareTo(MultiDimensional other, int dimension) {
        return (dimensionInThisFact(dimension)) ?
                assignment.compareTo(((AssignmentChain) other).getAssignment(),
                        dimension)
                : next.compareTo(((AssignmentChain) other).getNext(),
                dimension - assignment.getDimensions());
    }

    public double getDoubleValue(int dimension) {
        return (dimensionInThisFact(dimension)) ?
                assignment.getDoubleValue(dimension)
                : next.getDoubleValue(dimension - assignment.getDimensions());
    }

    public void setDoubleValue(int dimension, double val) {
        if (dimensionInThisFact(dimension)) {
            assignment.setDoubleValue(dimension, val);
        } else {
            next.setDoubleValue(dimension - assignment.getDimensions(), val);
        }
    }

    public int getIntValue(int dimension) {
        return (dimensionInThisFact(dimension)) ?
                assignment.getIntValue(dimension)
                : next.getIntValue(dimension - assignment.getDimensions());
    }

    public void setIntValue(int dimension, int val) {
        if (dimensionInThisFact(dimension)) {
            assignment.setIntValue(dimension, val);
        } else {
            next.setIntValue(dimension - assignment.getDimensions(), val);
        }
    }

    public long getLongValue(int dimension) {
        return (dimensionInThisFact(dimension)) ?
                assignment.getLongValue(dimension)
                : next.getLongValue(dimension - assignment.getDimensions());
    }

    public void setLongValue(int dimension, long val) {
        if (dimensionInThisFact(dimension)) {
            assignment.setLongValue(dimension, val);
        } else {
            next.setLongValue(dimension - assignment.getDimensions(), val);
        }
    }

    public String getStringValue(int dimension) {
        return (dimensionInThisFact(dimension)) ?
                assignment.getStringValue(dimension)
                : next.getStringValue(dimension - assignment.getDimensions());
    }

    public void setStringValue(int dimension, String val) {
        if (dimensionInThisFact(dimension)) {
            assignment.setStringValue(dimension, val);
        } else {
            next.setStringValue(dimension - assignment.getDimensions(), val);
        }
    }

    /**
     * Each entry is prepended, so the chain lists entries in reverse iteration order; an empty map
     * gives null.
     */
    public static AssignmentChain fromMap(Map m) {
        AssignmentChain c = null;
        for (Iterator iter = m.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry e = (Map.Entry) iter.next();
            c = new AssignmentChain((Variable) e.getKey(),
                    (Value) e.getValue(), c);
        }
        return c;
    }
}
