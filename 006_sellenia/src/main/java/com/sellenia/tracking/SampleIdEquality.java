package com.sellenia.tracking;

/**
 * This class implements the ComparisonRule interface, and its matches method
 * checks whether the provided Comparables are equal to each other on the code
 * field of a PairKey object.
 * 
 */
public class SampleIdEquality implements ComparisonRule {

	/*
	 * @see com.sellenia.tracking.ComparisonRule#matches(java.lang.Comparable,
	 *      java.lang.Comparable)
	 */
	public boolean matches(Comparable a, Comparable b) {
		// Both arguments must be PairKey instances or the casts throw. Only their code fields are
		// compared.
		PairKey ka = (PairKey) a;
		PairKey kb = (PairKey) b;
		return ka.code == kb.code;
	}

}
