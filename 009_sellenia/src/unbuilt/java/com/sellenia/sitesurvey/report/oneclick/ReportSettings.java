/*
 * Carries the choices for one template build: page type, maps, report elements, frequency bands,
 * cover and footer image bytes and title. The fields are final but keep the caller's collections
 * and arrays, so later changes to those show through the getters.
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

    /**
     * ReportService passes the maps already sorted by name, and gives the elements and bands as
     * collections copied for this build.
     */
    private final PageType pageType;
    private final List<Map> maps;
    private final List<Reportable> elements;

    private final Set<FrequencyBand> freqBands;

    private final byte[] coverImageFile;

    private final byte[] footerImageFile;

    private final String title;

    public ReportSettings(PageType pageType, List<Map> maps,
                          List<Reportable> elements, Set<FrequencyBand> freqBands, byte[] coverImageFile, byte[] footerImageFile,
                          String title) {
        super();
        this.pageType = pageType;
        this.maps = maps;
        this.elements = elements;
        this.freqBands = freqBands;
        this.coverImageFile = coverImageFile;
        this.footerImageFile = footerImageFile;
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
     * Returns a new list on each call, sorted with FrequencyBand's frequency order comparator; the
     * stored set itself is not changed.
     */
    public List<FrequencyBand> getFreqBandsOrdered() {
        List<FrequencyBand> freqBandsOrdered = new ArrayList<>(freqBands);
        Collections.sort(freqBandsOrdered, FrequencyBand.getFrequencyOrderComparator());
        return freqBandsOrdered;
    }

    public byte[] getCoverImageFile() {
        return coverImageFile;
    }

    public byte[] getFooterImageFile() {
        return footerImageFile;
    }

    public String getTitle() {
        return title;
    }
}
