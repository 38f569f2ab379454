/*
 * Declares a tracker that creates per-target state from TargetObjectInfo, exposes its settings,
 * and updates a ScoreSource using state and settings.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.target.TargetObjectInfo;

public abstract interface TargetTracker {
	public abstract LoggerConfigurable createState(TargetObjectInfo info);

	public abstract ModelTag getSettings();

	public abstract ScoreSource update(ScoreSource input, LoggerConfigurable targetState,
			ModelTag settings);
}
