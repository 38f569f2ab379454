package com.sellenia.sitesurvey.ui.project.wcsimport;

import com.sellenia.sitesurvey.project.wcsimport.ScrapedFloor;

/**
 * Named <b>Named</b> interface implementation of <b>ScrapedFloor</b>
 * class.
 */
public class NamedFloor implements Named<ScrapedFloor> {

    /**
     * Used for a floor that is already imported; the cell shows the imported icon in place of a
     * check box.
     */
    private final ScrapedFloor floor;

    /**
     * Constructs a NamedFloor created from ScrapedFloor.
     *
     * @param floor Floor
     */
    public NamedFloor(ScrapedFloor floor) {
        this.floor = floor;
    }

    @Override
    public String getName() {
        return floor.name;
    }

    @Override
    public ScrapedFloor getIt() {
        return floor;
    }

}
