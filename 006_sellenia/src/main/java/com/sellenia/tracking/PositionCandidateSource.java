/*
 * Supplies LookupFunction arrays built from model and progress inputs.
 */
package com.sellenia.tracking;

public interface PositionCandidateSource {

	abstract public LookupFunction[] getFunctions(
			ModelInput modelInfo,
			ModelProgressInput progressInput);

}
