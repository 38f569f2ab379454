package com.sellenia.sitesurvey.ui.project.wcsimport;

import com.sellenia.sitesurvey.project.wcsimport.ScrapedSite;

/**
 * Named <b>Named</b> interface implementation of <b>ScrapedSite</b>
 * class.
 */
public class NamedSite implements Named<ScrapedSite> {

    /**
     * Used for a site whose floors are all imported; the cell shows the imported icon in place of
     * a check box.
     */
    private final ScrapedSite site;

    /**
     * Constructs a NamedSite created from ScrapedSite.
     *
     * @param site Site
     */
    public NamedSite(ScrapedSite site) {
        this.site = site;
    }

    @Override
    public String getName() {
        return site.name;
    }

    @Override
    public ScrapedSite getIt() {
        return site;
    }

}
