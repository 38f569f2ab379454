package com.sellenia.positioning.estimate;

import com.sellenia.positioning.estimate.logic.ordered.AccurateOrderedPositionHypothesisSelectionLogic;
import com.sellenia.positioning.estimate.logic.ordered.PositionHypothesisSelectionLogicContext;
import com.sellenia.positioning.estimate.logic.ordered.RealTimeOrderedPositionHypothesisSelectionLogic;
import com.sellenia.positioning.estimate.logic.ordered.SupplementaryOrderedBestQualityPositionHypothesisSelectionLogic;

/**
 * Abstraction of the logic that determines what hypothesis should
 * be used as the position estimate from a set of possible 
 * hypotheses.
 */
public class PositionHypothesisSelector {

	public static enum SelectionLogicType {
		REALTIME, ACCURATE;
	}
	
	/**
	 * Used by the two-argument constructor, so callers get the accurate logic unless they choose
	 * otherwise.
	 */
	private static final SelectionLogicType DEFAULT_LOGIC = SelectionLogicType.ACCURATE;
	
	private final AccurateOrderedPositionHypothesisSelectionLogic mAccurateLogic;
	
	private final RealTimeOrderedPositionHypothesisSelectionLogic mRealTimeLogic;

	private final SupplementaryOrderedBestQualityPositionHypothesisSelectionLogic mSupplementaryScanLogic;

	/**
	 * pExpiredMillis goes to both the accurate and real-time logic; pFreshMillis is used only by
	 * the accurate logic.
	 */
	public PositionHypothesisSelector(long pExpiredMillis, long pFreshMillis) {
		this(DEFAULT_LOGIC, pExpiredMillis, pFreshMillis);
	}
	
	public PositionHypothesisSelector(
			SelectionLogicType pSelectionLogicType, long pExpiredMillis, long pFreshMillis) {

		// The same context instance is passed to every logic created below, including the
		// supplementary one.
		PositionHypothesisSelectionLogicContext ctx = new PositionHypothesisSelectionLogicContext();
		
		switch (pSelectionLogicType) {
			case REALTIME: {
				// The accurate logic stays null in REALTIME mode; select() uses that null to fall
				// back to the real-time logic.
				mAccurateLogic    = null;
				mRealTimeLogic    = new RealTimeOrderedPositionHypothesisSelectionLogic(ctx, pExpiredMillis);
				break;
			}
			case ACCURATE: {
				mAccurateLogic    = new AccurateOrderedPositionHypothesisSelectionLogic (ctx, pExpiredMillis, pFreshMillis);
				// The real-time logic is built in both modes because realTimeSelect() always uses
				// it.
				mRealTimeLogic    = new RealTimeOrderedPositionHypothesisSelectionLogic(ctx, pExpiredMillis);
				break;				
			}
			// Reached only if a constant is added to SelectionLogicType without a case here. A
			// null type throws NullPointerException at the switch instead.
			default: {
				throw new IllegalArgumentException("unknown logic type: " + pSelectionLogicType);
			}
		}
		
		// Built in either mode, so supplementarySelect() works whichever type was chosen.
		mSupplementaryScanLogic = new SupplementaryOrderedBestQualityPositionHypothesisSelectionLogic(ctx);
	}
	
	/**
	 * Selects a position hypothesis from the given set of
	 * hypotheses.
	 * @param pHypos Set of hypotheses to select from
	 * @return The selected hypothesis or <code>null</code> if
	 *  no hypotheses were provided
	 */
	public PositionHypothesis select(PositionHypothesis[] pHypos, long pTimeNow) {
		// Null arrays are rejected; an empty array is passed on to the logic unchanged.
		if (pHypos == null) {
			throw new IllegalArgumentException("pHypos == null");
		}
		// A null accurate logic means REALTIME mode.
		if (mAccurateLogic != null) {
			return mAccurateLogic.selectHypothesis(pHypos, pTimeNow);
		}
		return mRealTimeLogic.selectHypothesis(pHypos, pTimeNow);
	}

	/**
	 * Selects a position hypothesis from the given set of
	 * hypotheses for realtime position estimates
	 * 
	 * @param pHypos Set of hypothesis to select from
	 * @return The selected hypothesis or <code>null</code> if
	 *  no hypotheses were provided
	 */
	public PositionHypothesis realTimeSelect(PositionHypothesis[] pHypos, long pTimeNow) {
		if (pHypos == null) {
			throw new IllegalArgumentException("pHypos == null");
		}
		return mRealTimeLogic.selectHypothesis(pHypos, pTimeNow);
	}
	
	/**
	 * Selects a position hypothesis from the given set of
	 * hypotheses for supplementary position estimates
	 * 
	 * @param pHypos Set of hypothesis to select from
	 * @return The selected hypothesis or <code>null</code> if
	 *  no hypotheses were provided
	 */
	public PositionHypothesis supplementarySelect(PositionHypothesis[] pHypos, 
			long pTimeOfInterest, long pTimeNow, 
			boolean lastPacketOfSequence) {
		
		if (pHypos == null) {
			throw new IllegalArgumentException("pHypos == null");
		}
		// Set before each selection, since selectHypothesis itself takes no such argument.
		mSupplementaryScanLogic.setAdditionalInfo(lastPacketOfSequence);
		return mSupplementaryScanLogic.selectHypothesis(pHypos, pTimeNow);
	}

}
