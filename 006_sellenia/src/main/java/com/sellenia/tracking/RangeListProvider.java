package com.sellenia.tracking;

import java.util.List;

/**
 * Supplies lists of ranges chosen by two int arguments.
 */
public interface RangeListProvider {
	/**
	 * @return a list of ranges
	 */
	public List getRange(int question,int quantifier);
}
