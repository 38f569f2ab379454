/*
 * Turns per-map evidence gathered during one analysis cycle into map enter and exit events for a
 * tracked target. beginAnalysis resets the shared CandidateSet, and the analyzeMap* and
 * analyzeBornInMap calls add weighted evidence per map index. endAnalysis then scores every marked
 * map, ranks the maps in topScores and runs a four-state machine whose state lives in the target's
 * "TagMapState" attribute. Events are appended to the CandidateSet's entries. When a
 * PrintStreamPool is present, each cycle also writes tab-separated score series and state-machine
 * traces.
 */
package com.sellenia.tracking;

import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.util.ModelServiceInfo;
import com.sellenia.positioning.system.AbstractPositioningStateAnalyzer;
import com.sellenia.positioning.system.PositioningState;
import com.sellenia.util.text.PrintStreamPool;

import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class MapStateAnalyzer
extends AbstractPositioningStateAnalyzer
implements ResultProvider {

	private static Logger logger = Logger.getLogger("com.sellenia.positioning.derivative.event.map");
	
	private MapAnalysisConfig config;
	
	private static DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	
	private String outputPrefix;
	/**
	 * Per-cycle evidence and ranking shared by all analyze calls; it is created on the first
	 * beginAnalysis and reused afterwards.
	 */
	private CandidateSet mapAnalysis;
	private ModelServiceInfo modelServiceInfo;

	private ResultFactory analysisFactory;
	private PrintStreamPool printStreamPool;
	private int mapCount;
	private String debugSuffix;
	
	private static long minTime = Long.MAX_VALUE;
	
	// ================================ public methods ======================
	
	public MapStateAnalyzer(MapAnalysisConfig config) {
		// The logger is registered with the config only when debug logging is enabled at
		// construction.
		this.config = config;
		if (logger.isDebugEnabled())
			config.registerLogger(logger);
	}
	
	public void setFactoryService(ObjectFactoryService factoryService) {
	}
	
	@Override
	public ParticleMarker getResult() {
		// Each call returns a new CandidateSet bound to this analyzer, not the one held in
		// mapAnalysis.
		return new CandidateSet(this);
	}
	
	public long getAnalysisTimeWindow() {
		// Fixed divisor of 10000 applied to the stay and born sums.
		return 10000;
	}

	// ================================ algorithm methods ======================
	
	public void beginAnalysis(PositioningState state) {
		// Must run before any analyzeMap* call or endAnalysis; the set is created once through
		// analysisFactory and reset on every cycle.
		if (mapAnalysis == null)
			mapAnalysis = (CandidateSet)analysisFactory.createResult(this);
		mapAnalysis.reset();
	}
	
	public void endAnalysis(PositioningState positioningState) {
		// An empty cycle leaves the target's state untouched and writes no files.
		if (mapAnalysis.isEmpty())
			return;
		
		TargetState2 state = (TargetState2)positioningState;
		
		// The machine state is kept per target as an attribute and is created on that target's
		// first non-empty cycle.
		MapSavedState mapState = (MapSavedState)state.getAttribute("TagMapState");
		if (mapState == null) {
			mapState = new MapSavedState();
			state.setAttribute("TagMapState", mapState);
		}
		
		int prevIndex = mapState.getCurrentMapIndex();
		double currScore = 0;
		int savedMapIndex = -1;
		if (mapState.hasSavedMap())
			savedMapIndex = mapState.getSavedMapIndex();

		// Scores every marked candidate, feeds it into the ranking and picks out the scores of the
		// current map and the saved map; currScore stays 0 when the current map got no evidence
		// this cycle.
		for (int i = 0; i < mapAnalysis.getMarkedCount(); i++) {
			int candMapIndex = mapAnalysis.getMarked(i);
			double score = particleMapScore(candMapIndex);
			mapAnalysis.topScores.add(candMapIndex, score);
			if (candMapIndex == prevIndex)
				currScore = score;
			if (savedMapIndex >= 0 && savedMapIndex == candMapIndex)
				mapState.setSavedMapScore(score);
		}
		
		long timestamp = mapAnalysis.getMaxTime();
		
		// minTime is static, so it holds the earliest cycle time seen by any instance; the debug
		// series count seconds from it.
		minTime = Math.min(minTime, timestamp);
		
		// Only logs a warning when the ranking has no first item; evaluation still runs.
		if (mapAnalysis.topScores.getItem(0) == null)
			logger.warn("No map available, logic error");
		
		evaluateMapState(timestamp, mapState, currScore);
		
		if (printStreamPool != null) {
			// The prefix is fixed on first use from the hash of the target ID and reused for every
			// later cycle of this instance.
			if (outputPrefix == null)
				outputPrefix = Integer.valueOf(state.getTargetObjectID().hashCode()).toString();
			writeStateFiles(outputPrefix.replace(':', '_'), mapState);
		}
	}
	
	private void evaluateMapState(long timestamp, MapSavedState mapState, double currScore) {
		if (mapAnalysis.topScores.size() == 0)
			return;

		Integer topMapIndex = (Integer)mapAnalysis.topScores.getItem(0);
		double topScore = mapAnalysis.topScores.getScore(0);
		
		double secondMapScore = 0;
		// With a single candidate the runner-up scores 0, so the margin equals the top score.
		if (mapAnalysis.topScores.size() >= 2)
			secondMapScore = mapAnalysis.topScores.getScore(1);
		
		int prevIndex = mapState.getCurrentMapIndex();
		short state = mapState.getState();

		if (logger.isDebugEnabled())
			logDebug(timestamp, "eval start. prevIndex:" + prevIndex + " topIndex:" + topMapIndex + " topScore:" + topScore + " secondScore:" + secondMapScore + " currScore:" + currScore);
		
		if (state == 1) { // out
			if (logger.isDebugEnabled())
				logDebug(timestamp, "STATE OUT");
			
			double diff = topScore - secondMapScore;
			// Entering needs a clear lead: top 0.8, second 0.3 and enterThreshold 0.4 give a
			// margin of 0.5 and an in event.
			if (diff > config.enterThreshold) {
				recordMapEvent(createInEvent(timestamp, topMapIndex, topScore, secondMapScore, prevIndex));
				
				mapState.setCurrentMapIndex(topMapIndex);
				mapState.setStateTwo();
				if (logger.isDebugEnabled())
					logDebug(timestamp, "Next state in. diff:" + diff + " top:" + topScore + " sec:" + secondMapScore);
			}
			
			else if (topScore > config.maybeEnterScoreThreshold) {

				// Without that lead, a top score above maybeEnterScoreThreshold only saves the map
				// with the current time and emits no event.
				mapState.setCurrentMapIndex(topMapIndex);
				mapState.saveMap(topMapIndex, timestamp);
				if (logger.isDebugEnabled())
					logDebug(timestamp, "Next state maybe in. top:" + topScore);
			}
		}
		
		else if (state == 2) { // in
			if (logger.isDebugEnabled())
				logDebug(timestamp, "STATE IN");
			
			// The difference is measured against the current map's own score, so when the current
			// map is itself on top it is 0 and an exit needs another map to beat it by more than
			// exitThreshold.
			double diff = topScore - currScore;
			if (diff > config.exitThreshold) {
				// The out event is built before the index changes, so it names the map being left.
				MapEvent event = createOutEvent(timestamp, prevIndex, topScore, secondMapScore, topMapIndex);

				mapState.setCurrentMapIndex(topMapIndex);
				mapState.setStateOne();
				recordMapEvent(event);
				if (logger.isDebugEnabled())
					logDebug(timestamp, "Next state out. diff:" + diff + " top:" + topScore + " curr:" + currScore);

				// right after the exit, check whether the top map can be entered directly
				double diff2 = topScore - secondMapScore;
				// Same enter test as in the out state, applied in the same cycle so an exit can be
				// followed at once by entering the new leader.
				if (diff2 > config.enterThreshold) {
					recordMapEvent(createInEvent(timestamp, topMapIndex, topScore, secondMapScore, prevIndex));
					
					mapState.setCurrentMapIndex(topMapIndex);
					mapState.setStateTwo();
					if (logger.isDebugEnabled())
						logDebug(timestamp, "Next state in. diff:" + diff2 + " top:" + topScore + " sec:" + secondMapScore);
				}
				else if (topScore > config.maybeEnterScoreThreshold) {

					mapState.setCurrentMapIndex(topMapIndex);
					mapState.saveMap(topMapIndex, timestamp);
					if (logger.isDebugEnabled())
						logDebug(timestamp, "Next state maybe in. top:" + topScore);
				}
			}
			
			else if (currScore < config.maybeExitThreshold) {

				// A weak current map with no challenger is kept as a fallback, together with the
				// current time, and no event is emitted.
				mapState.saveMapAsFallback(prevIndex, timestamp);
				if (logger.isDebugEnabled())
					logDebug(timestamp, "Next state maybe out. curr:" + currScore);
			}
		}
		
		else if (state == 4) { // maybe out
			if (logger.isDebugEnabled())
				logDebug(timestamp, "STATE MAYBE OUT. " + mapState.describe());
			
			// Checks run in priority order: recovery of the current map, a clear lead by another
			// map, a weak other map, the step limit, and otherwise one more counted step.
			if (currScore > config.reenterCurrentThreshold) { // reenter current map
				mapState.setStateTwo();

				if (logger.isDebugEnabled())
					logDebug(timestamp, "Next state in. curr:" + currScore);
			}
			else if (topScore - secondMapScore > config.enterThreshold && mapState.getSavedMapIndex() != topMapIndex) { // just data for other map available, we must be elsewhere
				// The out event is back-dated to when the map was saved, while the in event
				// carries the current time.
				long savepoint = mapState.getSavedMapTimestamp();
				int savedMapIndex = mapState.getSavedMapIndex();
				recordMapEvent(createOutEvent(savepoint, savedMapIndex, topScore, secondMapScore, topMapIndex));
				recordMapEvent(createInEvent(timestamp, topMapIndex, topScore, secondMapScore, savedMapIndex));
				
				mapState.setCurrentMapIndex(topMapIndex);
				mapState.setStateTwo();
				if (logger.isDebugEnabled())
					logDebug(timestamp, "Next state in. we are elsewhere");
			}
			else if (topScore > config.lostEnterScoreThreshold) { // lost, some map data, may be weak

				long savepoint = mapState.getSavedMapTimestamp();
				int savedMapIndex = mapState.getSavedMapIndex();
				// Here -2 is passed as the top index and stored as the current index;
				// writeStateFiles prints any negative index as map -1.
				recordMapEvent(createOutEvent(savepoint, savedMapIndex, topScore, secondMapScore, -2));

				mapState.setCurrentMapIndex(-2);
				
				mapState.saveMap(topMapIndex, timestamp);
				if (logger.isDebugEnabled())
					logDebug(timestamp, "Next state maybe in. reason to believe that we are elsewhere");
			}
			else if (mapState.getStepCounter() > config.maxLostSteps) { // lost long
				// After more than maxLostSteps increments without a decision, the saved map is
				// closed with an out event dated at its save time.
				long savepoint = mapState.getSavedMapTimestamp();
				int savedMapIndex = mapState.getSavedMapIndex();
				recordMapEvent(createOutEvent(savepoint, savedMapIndex, topScore, secondMapScore, -2));

				mapState.setCurrentMapIndex(-2);
				mapState.setStateOne();

				if (logger.isDebugEnabled())
					logDebug(timestamp, "Next state out. too many steps in lost");
			}
			else { // lost short
				mapState.incrementStepCounter();
				if (logger.isDebugEnabled())
					logDebug(timestamp, "Inc maybe step counter");
			}
		}
		
		else if (state == 3) { // maybe in
			if (logger.isDebugEnabled())
				logDebug(timestamp, "STATE MAYBE IN. " + mapState.describe());
		
			// The saved map's score was refreshed in endAnalysis when that map was a candidate
			// this cycle.
			int savedMapIndex = mapState.getSavedMapIndex();
			double currentScoreForSaved = mapState.getSavedMapScore();
			
			// A top score under stayScoreThreshold abandons the tentative map without any event.
			if (topScore < config.stayScoreThreshold) { // lost at top, basically lost, extinguish
				mapState.setCurrentMapIndex(-2);

				mapState.setStateOne();
				if (logger.isDebugEnabled())
					logDebug(timestamp, "Next state out. topMapIndex:" + topMapIndex + " savedIndex:" + savedMapIndex + " currentScoreForSaved:" + currentScoreForSaved);
			}
			else {
				if (topMapIndex != savedMapIndex) {
					// A different leader replaces the saved map before the penalty is computed, so
					// the elapsed time below is read after this save.
					mapState.saveMap(topMapIndex, timestamp);
					if (logger.isDebugEnabled())
						logDebug(timestamp, "Next state out. topMapIndex:" + topMapIndex + " savedIndex:" + savedMapIndex + " currentScoreForSaved:" + currentScoreForSaved);
				}
				long recordedTime = timestamp - mapState.getSavedMapTimestamp();
				// Save age and step count shrink the required margin: a penalty of 0.5 with
				// enterThreshold 0.4 means a lead above 0.2 is enough.
				double penalty = combinedPenalty(mapState.getStepCounter(), recordedTime);
				if (logger.isDebugEnabled())
					logDebug(timestamp, "Next state out. topMapIndex:" + topMapIndex + " savedIndex:" + savedMapIndex + " currentScoreForSaved:" + currentScoreForSaved);
				
				double diff = topScore - secondMapScore;
				if (diff > config.enterThreshold * penalty) {
					long savepoint = mapState.getSavedMapTimestamp();
					// The in event is dated at the save time, not the current cycle, and carries
					// the previous current index.
					recordMapEvent(createInEvent(savepoint, topMapIndex, topScore, secondMapScore, prevIndex));
					
					mapState.setCurrentMapIndex(topMapIndex);
					mapState.setStateTwo();
					if (logger.isDebugEnabled())
						logDebug(timestamp, "Next state in. currentScoreForSaved:" + currentScoreForSaved + " secondMapScore:" + secondMapScore);
				}
			}
		}
		else {
			// A state code outside 1 to 4 only logs an error and leaves the state unchanged.
			logger.error("Unspecified state. exiting...");
		}
	}
	
	
	private void recordMapEvent(MapEvent event) {
		// Events are appended in creation order, so an out event recorded before an in event stays
		// ahead of it.
		mapAnalysis.entries.add(event);
		if (logger.isDebugEnabled())
			logDebug(event.getTime(), "New Map event:" + event.toString());
	}
	
	private MapEvent createInEvent(long savepoint, Integer mapIndex, double topScore, double secondMapScore, int prevIndex) {
		// A negative map ID yields no destination; otherwise the destination is a MapPoint for
		// that map at coordinates 0, 0.
		long mapId = toMapId(mapIndex);
		MapPoint destination = null;
		if (mapId >= 0) {
			if (prevIndex >= 0) {
				long prevMapId = toMapId(prevIndex);
				destination = new MapPoint(mapId, 0.0, 0.0);
			}
			else
				destination = new MapPoint(mapId, 0.0, 0.0);
		}
    	
		double score = computeScore(topScore, secondMapScore, false);
    	// Created with type 1 here and type 2 in createOutEvent; negative IDs are clamped by
    	// toValidMapId, and the raw top and runner-up scores are attached with setPosition.
    	MapEvent event = new MapEvent(1, savepoint, score, toValidMapId(mapId), destination);
    	event.setPosition(topScore, secondMapScore);
		
    	return event;
	}
	
	
	private long toValidMapId(long mapIndex) {
		// Folds every negative ID to -1, e.g. -5 becomes -1, while 0 and above pass through
		// unchanged.
		if (mapIndex < 0)
			return -1;
		else
			return mapIndex;
	}

	private MapEvent createOutEvent(long timestamp, Integer mapIndex, double topScore, double secondMapScore, int topMapIndex) {
		long mapId = toMapId(mapIndex);
		MapPoint destination = null;
		if (mapId >= 0) {
			if (topMapIndex >= 0)
				destination = new MapPoint(mapId, 0.0, 0.0);
			else
				destination = new MapPoint(mapId, 0.0, 0.0);
		}
		
		double score = computeScore(topScore, secondMapScore, true);
		// Unlike in events, out events get no setPosition call.
		MapEvent event = new MapEvent(2, timestamp, score, toValidMapId(mapId), destination);
		return event;
	}

	private double computeScore(double topScore, double secondMapScore, boolean stability) {
		// Only the top score counts: it is clamped to 0..1 and then scaled, so 0.73 gives 73, 1.4
		// gives 100 and -0.2 gives 0.
		double value = Math.max(Math.min(topScore, 1), 0);
		
		// final output is from 0 to 100
		value = 100 * value;
		
		return value;
	}
	
	private double particleMapScore(int mapIndex) {
		// Enter and born evidence add and exit evidence subtracts; the stay and born sums are
		// divided by the 10000 window.
		double scoreA = mapAnalysis.scoresA.lookupValue(mapIndex);
		double scoreB = mapAnalysis.scoresB.lookupValue(mapIndex);
		double scoreC = mapAnalysis.scoresC.lookupValue(mapIndex) / getAnalysisTimeWindow();
		double scoreD = mapAnalysis.scoresD.lookupValue(mapIndex) / getAnalysisTimeWindow();
		
		// A NaN component counts as 0, e.g. A 0.6, B 0.2, C 0.3 and no born value give 0.7.
		if (Double.isNaN(scoreA)) scoreA = 0;
		if (Double.isNaN(scoreB)) scoreB = 0;
		if (Double.isNaN(scoreC)) scoreC = 0;
		if (Double.isNaN(scoreD)) scoreD = 0;
		
		return scoreD + scoreA + scoreC - scoreB;
	}

	public void analyzeMapEnter(long mapIndex, long sampleTime, double confidence) {
		int mapId = toMapIndex(mapIndex);
		// The map ID is translated to its position in ModelServiceInfo; an unknown ID becomes -1
		// and is passed on unchanged.
		mapAnalysis.scoresA.updateValue(mapId, confidence);
		mapAnalysis.mark(mapId, sampleTime);
	}

	public void analyzeMapExit(long mapIndex, long sampleTime, double confidence) {
		int mapId = toMapIndex(mapIndex);
		// Exit evidence goes into scoresB, which particleMapScore subtracts.
		mapAnalysis.scoresB.updateValue(mapId, confidence);
		mapAnalysis.mark(mapId, sampleTime);
	}
	

	public void analyzeMapStay(long mapIndex, long timeFrom, long timeTo, double confidence) {
		// we need to scale  by time frame later
		double weight = confidence * (timeTo - timeFrom);
		
		// The weight is confidence times duration in ms, e.g. 0.5 over 4000 ms gives 2000, which
		// particleMapScore turns into 0.2 of the window.
		int mapId = toMapIndex(mapIndex);
		mapAnalysis.scoresC.updateValue(mapId, weight);
		mapAnalysis.mark(mapId, timeTo);
	}
	
	public void analyzeBornInMap(long mapIndex, long bornTime, double confidence) {
		// we need to scale  by time frame later
		double bornWeight = confidence * config.bornWeight;
		
		// The born weight is scaled by config.bornWeight here and by the window in
		// particleMapScore.
		int mapId = toMapIndex(mapIndex);
		mapAnalysis.scoresD.updateValue(mapId, bornWeight);
		mapAnalysis.mark(mapId, bornTime);
	}
	
	
	private int toMapIndex(long mapId) {
		// Linear search over the model's map list that returns the first match or -1.
		for (int i = 0; i < modelServiceInfo.getMapCount(); i++)
			if (modelServiceInfo.getNthMapId(i) == mapId)
				return i;
		return -1;
	}
	
	private long toMapId(int mapIndex) {
		// Inverse of toMapIndex, delegating straight to getNthMapId.
		return modelServiceInfo.getNthMapId(mapIndex);
	}
	
	public int getMapCount() {
		return mapCount;
	}
	
	// ================================ debug methods ======================
	
	private void writeStateFiles(String outPrefix, MapSavedState mapState) {
		if (this.printStreamPool == null)
			return;
		
		long timestamp = mapAnalysis.getMaxTime();
		String timeText = timeFormat.format(new Date(timestamp));
		// Seconds since the earliest timestamp seen by any instance, used as the x value in every
		// series.
		long seconds = (timestamp - minTime) / 1000;
		
		for (int i = 0; i < mapAnalysis.getMarkedCount(); i++) {
			int candMapIndex = mapAnalysis.getMarked(i);
			
			double score = particleMapScore(candMapIndex);
			
			long map = toMapId(candMapIndex);
			String mapName = "NA";
			if (modelServiceInfo != null && map >= 0)
				mapName = modelServiceInfo.getMapName(map);

			// Each candidate gets its own file per series, named by prefix, map ID and map name,
			// with one "seconds TAB value" line per cycle.
			PrintStream out = this.printStreamPool.getOutput("particle_map2_" + "bo+en+st-ex" + "_" + outPrefix + "_" + map + "_" + mapName);
			out.print(seconds);
			out.print("\t");
			out.println(score);
			
			{
				// The born series is written raw, without the window scaling used in the combined
				// score, while the stay series below is scaled.
				double born = mapAnalysis.scoresD.lookupValue(candMapIndex);
				if (Double.isNaN(born))
					born = 0;

				out = this.printStreamPool.getOutput("particle_map2_" + "born" + "_" + outPrefix + "_" + map + "_" + mapName);
				out.print(seconds);
				out.print("\t");
				out.println(born);
			}
			
			{
				double sum = mapAnalysis.scoresA.lookupValue(candMapIndex);
				if (Double.isNaN(sum))
					sum = 0;

				out = this.printStreamPool.getOutput("particle_map2_" + "enter" + "_" + outPrefix + "_" + map + "_" + mapName);
				out.print(seconds);
				out.print("\t");
				out.println(sum);
			}
			
			{
				double sum = mapAnalysis.scoresB.lookupValue(candMapIndex);
				if (Double.isNaN(sum))
					sum = 0;
				
				out = this.printStreamPool.getOutput("particle_map2_" + "exit" + "_" + outPrefix + "_" + map + "_" + mapName);
				out.print(seconds);
				out.print("\t");
				out.println(sum);
			}
			
			{
				double sum = mapAnalysis.scoresC.lookupValue(candMapIndex);
				sum = sum / getAnalysisTimeWindow();
				if (Double.isNaN(sum))
					sum = 0;
				
				out = this.printStreamPool.getOutput("particle_map2_" + "stay" + "_" + outPrefix + "_" + map + "_" + mapName);
				out.print(seconds);
				out.print("\t");
				out.println(sum);
			}
		}
		
		// One line per cycle lists the ranked maps with ID, name and score; the loop stops at the
		// first empty rank.
		PrintStream out = this.printStreamPool.getOutput("particle_map2_" + "top" + "_" + outPrefix);
		out.print(timeText);
		out.print("\t");
		out.print(seconds);
		out.print("\t");
		for (int i = 0; i < mapAnalysis.topScores.size(); i++) {
			Integer candMapIndex = (Integer)mapAnalysis.topScores.getItem(i);
			if (candMapIndex == null)
				break;

			long map = toMapId(candMapIndex);
			double score = mapAnalysis.topScores.getScore(i);

			String mapName = "NA";
			if (modelServiceInfo != null && map >= 0)
				mapName = modelServiceInfo.getMapName(map);

			out.print(map);
			out.print("\t");
			out.print(mapName);
			out.print("\t");
			out.print(score);
			out.print("\t");
		}
		out.println();
		
		
		out = this.printStreamPool.getOutput("particle_map2_" + "result" + "_" + outPrefix);
		out.print(seconds);
		out.print("\t");
		// State codes 1 to 4 are written as labels; any other code leaves the field empty.
		switch (mapState.getState()) {
		case 1: out.print("OUT"); break;
		case 2: out.print("IN"); break;
		case 3: out.print("MAYBE IN"); break;
		case 4: out.print("MAYBE OUT"); break;
		}
		out.print("\t");
		
		int currentIndex = mapState.getCurrentMapIndex();
		long currentMap = -1;
		// Negative indexes are shown as map -1 with name NA instead of being looked up.
		if (currentIndex >= 0)
			currentMap = toMapId(currentIndex);
		
		String currentMapName = "NA";
		if (modelServiceInfo != null && currentMap >= 0)
			currentMapName = modelServiceInfo.getMapName(currentMap);
		
		out.print(currentMap);
		out.print("\t");
		out.print(currentMapName);
		out.print("\t");

		int savedIndex = mapState.getSavedMapIndex();
		long savedMap = -1;
		if (savedIndex >= 0)
			savedMap = toMapId(savedIndex);
		
		String savedMapName = "NA";
		if (modelServiceInfo != null && savedMap >= 0)
			savedMapName = modelServiceInfo.getMapName(savedMap);
		
		out.print(savedMap);
		out.print("\t");
		out.print(savedMapName);
		out.print("\t");
		out.println(mapState.describe());
	}
	
	private void logDebug(long timestamp, String msg) {
		logger.debug(msg);
		if (this.printStreamPool != null) {
			// Besides log4j, traces go to one file per debugSuffix, each line holding the raw
			// timestamp, the clock time and the message.
			PrintStream out = this.printStreamPool.getOutput("debug_map_state_machine_" + debugSuffix);
			String timeText = timeFormat.format(new Date(timestamp));
			out.print(timestamp);
			out.print("\t");
			out.print(timeText);
			out.print("\t");
			out.print(msg);
			out.println();
		}
	}

	// ================== penalties ==================
	
	
	private double indexPenalty(int steps) {
		// -(index^2)/decay
		if (steps < 0)
			return 1;
		
		// Steps 2 with indexDecay 4 give exp(-1), about 0.37; 0 steps give 1, and negative steps
		// return 1 directly.
		double exp = -(Math.pow(steps, 2) / config.indexDecay);
		double factor = Math.exp(exp);
		return factor;
	}
	
	
	private double timePenalty(long timePassedMs) {
		// -(seconds^2)/decay
		if (timePassedMs < 0)
			return 1;
		
		// 3000 ms with timeDecay 9 gives exp(-(3^2)/9), about 0.37; negative ages return 1.
		double exp = -(Math.pow(timePassedMs / 1000.0, 2) / config.timeDecay);
		double factor = Math.exp(exp);
		return factor;
	}
	
	private double combinedPenalty(int index, long lastSampleAgeMs) {
		double indexPenalty = indexPenalty(index);
		double timePenalty = timePenalty(lastSampleAgeMs);
		// The stronger of the two penalties wins, so factors of 0.37 and 0.8 give 0.37.
		return Math.min(indexPenalty, timePenalty);
	}
}
