/*
 * Wraps a scraped floor with a selection flag and its import status as an immutable tree value.
 * The tree view creates it unselected for floors that are not imported. The cell renderer reads
 * the status for the icon and tooltip, and a status update swaps in a copy made by copyWith.
 */
package com.sellenia.sitesurvey.ui.project.wcsimport;

import com.sellenia.sitesurvey.project.wcsimport.ScrapedFloor;

/**
 * Selectable <b>SelectableNamed</b> interface implementation of <b>ScrapedFloor</b>
 * class.
 */
public class SelectableFloor implements SelectableNamed<ScrapedFloor> {

    private final ScrapedFloor floor;
    private final boolean selected;
    /**
     * Read by the cell renderer: any state other than NotImported gets an icon, and a non-empty
     * message becomes a tooltip.
     */
    private final ImportStatus importStatus;

    /**
     * Constructs a SelectableFloor createad from ScrapedFloor.
     *
     * @param floor        Floor
     * @param selected     True if selected
     * @param importStatus Importing status
     */
    public SelectableFloor(ScrapedFloor floor, boolean selected, ImportStatus importStatus) {
        this.floor = floor;
        this.selected = selected;
        this.importStatus = importStatus;
    }

    @Override
    public String getName() {
        return floor.name;
    }

    @Override
    public ScrapedFloor getIt() {
        return floor;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public ImportStatus getImportStatus() {
        return importStatus;
    }

    @Override
    public SelectableNamed<ScrapedFloor> copy(boolean selected) {
        return new SelectableFloor(floor, selected, importStatus);
    }

    /**
     * Keeps the floor and selection flag and replaces only the status; the tree never passes
     * Imported here, since it uses a plain named floor for that case.
     */
    public SelectableFloor copyWith(ImportStatus importStatus) {
        return new SelectableFloor(floor, selected, importStatus);
    }

    @Override
    public String toString() {
        return String.format("%s<name: %s, selected: %s>", getClass().getSimpleName(), getName(), isSelected());
    }
}
