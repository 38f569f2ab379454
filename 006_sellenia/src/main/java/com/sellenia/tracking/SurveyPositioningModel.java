package com.sellenia.tracking;

/**
 * Joins ModelInput and RadioEnvironment into one type without adding members.
 */
public interface SurveyPositioningModel 
	extends ModelInput, RadioEnvironment 
	{

}
