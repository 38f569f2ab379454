/*
 * Closure that tells each listener passed to execute that the logic instance fixed at construction
 * has changed, by calling logicChanged with it. Objects are cast without a null check.
 */
package com.sellenia.engine;

import com.sellenia.positioning.estimate.logic.AdjustablePositionHypothesisSelectionLogicListener;
import com.sellenia.positioning.estimate.logic.imp.AbstractAdjustablePositionHypothesisSelectionLogic;

import org.apache.commons.collections.Closure;

public class LogicChangedClosure implements Closure {

	final AbstractAdjustablePositionHypothesisSelectionLogic logic;

    public LogicChangedClosure(
	    AbstractAdjustablePositionHypothesisSelectionLogic logic) {
    	this.logic = logic;
	}

	public void execute(Object object) {
        AdjustablePositionHypothesisSelectionLogicListener listener =
        	(AdjustablePositionHypothesisSelectionLogicListener)object;
        listener.logicChanged(logic);
	}

}
