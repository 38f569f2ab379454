/*
 * Orders antenna types by name through a Collator for the default locale, so names sort by that
 * language's rules rather than by raw character codes.
 */
package com.sellenia.sitesurvey.service.accesspoint;

import com.sellenia.sitesurvey.model.antenna.AntennaType;

import java.text.Collator;
import java.util.Comparator;

public class AntennaTypeNameComparator implements Comparator<AntennaType> {

	private final Collator collator = Collator.getInstance();

	@Override
	public int compare(AntennaType o1, AntennaType o2) {
		return this.collator.compare(o1.getName(), o2.getName());
	}

}
