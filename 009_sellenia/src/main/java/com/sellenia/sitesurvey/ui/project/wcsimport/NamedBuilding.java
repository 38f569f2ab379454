package com.sellenia.sitesurvey.ui.project.wcsimport;

import com.sellenia.sitesurvey.project.wcsimport.ScrapedBuilding;

/**
 * Named <b>Named</b> interface implementation of <b>ScrapedBuilding</b>
 * class.
 */
public class NamedBuilding implements Named<ScrapedBuilding> {

    /**
     * Used for a building whose floors are all imported, so the tree shows it with the imported
     * icon and no check box.
     */
    private final ScrapedBuilding building;

    /**
     * Constructs a NamedBuilding created from ScrapedBuilding.
     *
     * @param building Building
     */
    public NamedBuilding(ScrapedBuilding building) {
        this.building = building;
    }

    @Override
    public String getName() {
        return building.name;
    }

    @Override
    public ScrapedBuilding getIt() {
        return building;
    }
}
