/*
 * Holds the parts of one positioning workspace, namely a state factory, primary and secondary
 * selection states, a quality tracker, an estimator and an analyzer, each set by a setter and read
 * back by a getter. Quality indicator snapshots are delegated to the tracker and skipped when none
 * is set.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.system.PositioningWorkspace;
import com.sellenia.positioning.system.QualityIndicatorSnapshot;

import java.util.Random;

public class PositioningContext2 implements PositioningWorkspace {
	private PositioningProblemProvider stateFactory;
	private SelectionListener primaryState;
	private SelectionListener secondaryState;
	private PositioningSnapshotHolder qualityTracker;
	private ModelTag estimator;
	private RadioMapAccess analyzer;
	/**
	 * Created without a seed, so the sequences handed out by getRandom differ from run to run.
	 */
	private Random random = new Random();
	SortedEntryList fileOutput=new SortedEntryList();
	
	public void setStateFactory(PositioningProblemProvider stateFactory) {
		this.stateFactory=stateFactory;
	}	
	
	public void setQualityTracker(PositioningSnapshotHolder qualityTracker) {
		this.qualityTracker=qualityTracker;
	}	
	
	public void setPrimaryState(SelectionListener primaryState) {
		this.primaryState=primaryState;
	}

	public void setSecondaryState(SelectionListener secondaryState) {
		this.secondaryState=secondaryState;
	}

	public void setAnalyzer(RadioMapAccess analyzer) {
		this.analyzer=analyzer;
	}

	public PositioningProblemProvider getStateFactory() {
		return stateFactory;
	}
	
	public SelectionListener getPrimaryState() {
		return primaryState;
	}
	
	public SelectionListener getSecondaryState() {
		return secondaryState;
	}
	
	public PositioningSnapshotHolder getQualityTracker() {
		return qualityTracker;
	}
	
	public void reset() {
		// Selects index 0 on the primary state, so a primary state has to be set first or this
		// throws NullPointerException.
		primaryState.selectIndex(0);
	}
	
	public void setEstimator(ModelTag estimator) {
		this.estimator=estimator;
	}
	
	public ModelTag getEstimator() {
		return estimator;
	}
	
	public RadioMapAccess getAnalyzer() {
		return analyzer;
	}
	
	public Random getRandom() {
		return random;
	}
	
	public QualityIndicatorSnapshot createQualityIndicatorSnapshot() {
		// Yields null when no quality tracker is set.
		return qualityTracker!=null?qualityTracker.getSnapshot():null;
	}

	public void initQualityIndicatorSnapshot(QualityIndicatorSnapshot snapshot) {
		if (qualityTracker!=null) {
			// Without a tracker the given snapshot is ignored.
			qualityTracker.setSnapshot(snapshot);
		}
	}	
}
