/*
 * Wraps a scraped building as an immutable, tickable tree value. The tree view creates it
 * unselected while any floor of the building is not yet imported, and swaps it for a plain named
 * building once every floor is imported.
 */
package com.sellenia.sitesurvey.ui.project.wcsimport;

import com.sellenia.sitesurvey.project.wcsimport.ScrapedBuilding;

/**
 * Selectable <b>SelectableNamed</b> interface implementation of <b>ScrapedBuilding</b>
 * class.
 */
public class SelectableBuilding implements SelectableNamed<ScrapedBuilding> {

    private final ScrapedBuilding building;
    private final boolean selected;

    /**
     * Constructs a SelectableBuilding from ScrapedBuilding.
     *
     * @param building Building
     * @param selected True if selected
     */
    public SelectableBuilding(ScrapedBuilding building, boolean selected) {
        this.building = building;
        this.selected = selected;
    }

    @Override
    public String getName() {
        return building.name;
    }

    @Override
    public ScrapedBuilding getIt() {
        return building;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * Leaves this instance untouched and returns a new one around the same building, so a changed
     * selection only takes effect once the caller stores the returned copy.
     */
    @Override
    public SelectableNamed<ScrapedBuilding> copy(boolean selected) {
        return new SelectableBuilding(building, selected);
    }

    @Override
    public String toString() {
        return String.format("%s<name: %s, selected: %s>", getClass().getSimpleName(), getName(), isSelected());
    }

}
