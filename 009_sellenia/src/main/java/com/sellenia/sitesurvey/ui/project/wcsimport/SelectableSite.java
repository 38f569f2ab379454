/*
 * Wraps a scraped site as an immutable, tickable tree value. The tree view creates it unselected
 * while any floor of the site is not yet imported, and replaces it with a plain named site once
 * all its buildings are.
 */
package com.sellenia.sitesurvey.ui.project.wcsimport;

import com.sellenia.sitesurvey.project.wcsimport.ScrapedSite;

/**
 * Selectable <b>SelectableNamed</b> interface implementation of <b>ScrapedSite</b>
 * class.
 */
public class SelectableSite implements SelectableNamed<ScrapedSite> {

    private final ScrapedSite site;
    private final boolean selected;

    /**
     * Constructs a SelectableSite createad from ScrapedSite.
     *
     * @param site     Site
     * @param selected True if selected
     */
    public SelectableSite(ScrapedSite site, boolean selected) {
        this.site = site;
        this.selected = selected;
    }

    @Override
    public String getName() {
        return site.name;
    }

    @Override
    public ScrapedSite getIt() {
        return site;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * Builds a fresh value around the same site instead of changing this one, so callers must keep
     * the returned copy.
     */
    @Override
    public SelectableNamed<?> copy(boolean selected) {
        return new SelectableSite(site, selected);
    }

    @Override
    public String toString() {
        return String.format("%s<name: %s, selected: %s>", getClass().getSimpleName(), getName(), isSelected());
    }
}
