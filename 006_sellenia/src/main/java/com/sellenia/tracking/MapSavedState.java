package com.sellenia.tracking;

/**
 * States 1 and 2 drop any saved map, 3 follows saveMap and 4 follows saveMapAsFallback.
 */
public class MapSavedState {
	// index of the map that current filter step started with
	private int currentMapIndex;
	// saved map index
	// -2 means no saved map available
	private int savedMapIndex;
	// current timestamp
	private long savedMapTimestamp;
	// saved map history entry score
	private double savedMapScore;
	// step counter
	// used for example for counting how many recovery steps have been done 
	// since a recovery mode check was done
	private int stepCounter;
	// state indicator, one of the values 1 to 4
	private short state; 
	
	/**
	 * Starts in state 1 with no saved map; hasSavedMap looks at the timestamp only.
	 */
	public MapSavedState(){
		state = 1;
		savedMapTimestamp = -1;
		stepCounter = 0;
	}
	
	public void setCurrentMapIndex(int currentMapIndex) {
		this.currentMapIndex = currentMapIndex;
	}
	
	public int getCurrentMapIndex() {
		return currentMapIndex;
	}
	
	protected boolean hasSavedMap(){
		// Any negative timestamp, such as the -1 set by reset, means nothing is saved.
		if(savedMapTimestamp < 0){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * savedMapScore is not touched here and keeps its last value.
	 */
	private void reset(){
		savedMapTimestamp = -1;
		savedMapIndex = -2;
		stepCounter = 0;
	}
	
	protected int getSavedMapIndex() {
		return savedMapIndex;
	}
	protected long getSavedMapTimestamp() {
		return savedMapTimestamp;
	}
	protected double getSavedMapScore() {
		return savedMapScore;
	}
	protected void setSavedMapScore(double s) {
		savedMapScore = s;
	}

	protected void incrementStepCounter() {
		stepCounter++;
	}
	
	protected int getStepCounter() {
		return stepCounter;
	}

	protected void setStateTwo(){
		state = 2;
		reset();
	}
	
	protected void setStateOne(){
		state = 1;
		reset();
	}
	
	/**
	 * Restarting the step counter makes it count steps since this save.
	 */
	protected void saveMap(int mapHistoryIdx, long mapTime){
		savedMapIndex = mapHistoryIdx;
		savedMapTimestamp = mapTime;
		state = 3;
		stepCounter = 0;
	}
	
	protected void saveMapAsFallback(int mapHistoryIdx, long mapTime){
		savedMapIndex = mapHistoryIdx;
		savedMapTimestamp = mapTime;
		state = 4;
		stepCounter = 0;
	}
	
	protected short getState(){
		return state;
	}
	
	protected String describe(){
		return "savedMapIndex:" + savedMapIndex  + " savedMapTimestamp:" +  savedMapTimestamp
		 + " savedMapScore:" + savedMapScore +" maybeStepCounter:" + stepCounter;
		
	}
}
