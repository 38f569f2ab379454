package com.sellenia.tracking;

/**
 * Joins ModelInput and ModelContext into one type without adding members.
 */
public interface SurveyPositioningModel 
	extends ModelInput, ModelContext 
	{

}
