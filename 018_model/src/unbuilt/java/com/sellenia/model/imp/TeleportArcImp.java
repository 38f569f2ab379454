/*
 * Links a plan point on one model node to a plan point on another, letting a route jump between
 * nodes. Ends are paired, p1 with the first node and p2 with the second. Each target lookup
 * compares its source by identity against one end and returns the opposite end, or null if the
 * source matches neither.
 */
package com.sellenia.model.imp;

import com.sellenia.io.ProxyTools;
import com.sellenia.model.ModelElementVisitor;
import com.sellenia.model.ModelNode;
import com.sellenia.model.PlanPoint;
import com.sellenia.model.TeleportArc;

/**
 * An implementation of {@link TeleportArc} interface.
 * 
 */
public class TeleportArcImp extends ArcImp implements TeleportArc {
    private ModelNode n1;
    private ModelNode n2;
    
    public TeleportArcImp(PlanPoint p1, PlanPoint p2, ModelNode n1, ModelNode n2) {
        super(p1, p2);
        this.n1 = n1;
        this.n2 = n2;
    }

    /**
     * Leaves both points and both nodes null until the setters fill them, so a null source will
     * then match the first end.
     */
    public TeleportArcImp() {
        this(null, null, null, null);
    }

    public ModelNode getModelNode1() {
        return (ModelNode) ProxyTools.getRealObject(n1);
    }

    public void setModelNode1(ModelNode n) {
        n1 = n;
    }

    public ModelNode getModelNode2() {
        return (ModelNode) ProxyTools.getRealObject(n2);
    }

    public void setModelNode2(ModelNode n) {
        n2 = n;
    }

    public boolean isLink() {
        return true;
    }

    public void accept(ModelElementVisitor v) {
        v.visit(this);
    }

    public ModelNode getTargetModelNode(ModelNode source) {
        // The first end is tested first, so if both nodes are the same object the second node is
        // returned.
        if (getModelNode1() == source) {
            return getModelNode2();
        }
        if (getModelNode2() == source) {
            return getModelNode1();
        }
        return null;
    }

    public ModelNode getTargetModelNode(PlanPoint source) {
        if (getP1() == source) {
            return getModelNode2();
        }
        if (getP2() == source) {
            return getModelNode1();
        }
        return null;
    }

    /**
     * Maps a node to the point on the opposite end: the first node yields p2 and the second yields
     * p1.
     */
    public PlanPoint getTargetPlanPoint(ModelNode source) {
        if (getModelNode1() == source) {
            return getP2();
        }
        if (getModelNode2() == source) {
            return getP1();
        }
        return null;
    }

    public PlanPoint getTargetPlanPoint(PlanPoint source) {
        if (getP1() == source) {
            return getP2();
        }
        if (getP2() == source) {
            return getP1();
        }
        return null;
    }

}
