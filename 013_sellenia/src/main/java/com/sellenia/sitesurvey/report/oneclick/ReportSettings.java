/*
 * Holds one report's settings, all fixed at construction: page type, maps, reportable elements,
 * frequency bands, cover image bytes and title. Every getter hands back the stored reference, and
 * getFreqBandsOrdered also gives the bands as a list sorted by frequency.
 */
package com.sellenia.sitesurvey.report.oneclick;

import com.sellenia.sitesurvey.report.oneclick.reportable.Reportable;
import com.sellenia.sitesurvey.ui.project.PageType;
import com.sellenia.survey.model.map.Map;
import com.sellenia.wifi.FrequencyBand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ReportSettings {
	private final PageType pageType;
	private final List<Map> maps;
	private final List<Reportable> elements;
	private final Set<FrequencyBand> freqBands;
	/**
	 * The array is kept and returned as the same reference, so a change a caller makes to its
	 * contents shows through here.
	 */
	private final byte[] coverImageFile;
	private final String title;

	public ReportSettings(PageType pageType, List<Map> maps,
	                      List<Reportable> elements,
	                      Set<FrequencyBand> freqBands, byte[] coverImageFile, String title) {
		this.pageType = pageType;
		this.maps = maps;
		this.elements = elements;
		this.freqBands = freqBands;
		this.coverImageFile = coverImageFile;
		this.title = title;
	}

	public PageType getPageType() {
		return pageType;
	}

	public List<Map> getMaps() {
		return maps;
	}

	public List<Reportable> getElements() {
		return elements;
	}

	public Set<FrequencyBand> getFreqBands() {
		return freqBands;
	}

	/**
	 * Copies the band set into a new list on each call, so sorting never touches freqBands. A null
	 * set makes the ArrayList constructor throw NullPointerException.
	 */
	public List<FrequencyBand> getFreqBandsOrdered() {
		ArrayList<FrequencyBand> bandsOrdered = new ArrayList<>(freqBands);
		Collections.sort(bandsOrdered, FrequencyBand.getFrequencyOrderComparator());
		return bandsOrdered;
	}

	public byte[] getCoverImageFile() {
		return coverImageFile;
	}

	public String getTitle() {
		return title;
	}
}
