/*
 * Builds the panel where the user picks which floors, report sections and frequency bands go into
 * a report. Each of the three selections gets its own panel with a localized header.
 * createSelectionPanel arranges the panels in a grid, or shows a "nothing to report" label when
 * there are no selectable maps.
 */
package com.sellenia.sitesurvey.ui.report;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.report.oneclick.reportable.Reportable;
import com.sellenia.sitesurvey.report.oneclick.reportable.ReportableSelection;
import com.sellenia.survey.model.map.Map;
import com.sellenia.wifi.FrequencyBand;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;

public class ReportableSelectionController {

    /**
     * The header texts are resolved once, when the class loads.
     */
    public static final String FLOORS_HEADER_TEXT = Messages.getString("ReportableSelectionPanel.Floors");

    public static final String SECTIONS_HEADER_TEXT = Messages.getString("ReportableSelectionPanel.Sections");

    public static final String BANDS_HEADER_TEXT = Messages.getString("ReportableSelectionPanel.Bands");

    public static final String NOTHING_TO_REPORT_TEXT = Messages.getString("ReportableSelectionController.nothingToReport");

    private final ReportableSelectionPanel<Map> mapPanel;
    private final ReportableSelectionPanel<Reportable> reportElementPanel;
    private final ReportableSelectionPanel<FrequencyBand> bandPanel;

    /**
     * Kept only to decide whether there is anything to report; the panels hold their own
     * selections.
     */
    private final ReportableSelection<Map> selectableMaps;

    public ReportableSelectionController(ReportableSelection<Map> selectableMaps, ReportableSelection<Reportable> selectableElements, ReportableSelection<FrequencyBand> reportableBands)
    {
        this.selectableMaps = selectableMaps;
        // The three panels are created once here and reused each time createSelectionPanel runs.
        this.mapPanel = new ReportableSelectionPanel<>(FLOORS_HEADER_TEXT, selectableMaps);
        this.reportElementPanel = new ReportableSelectionPanel<>(SECTIONS_HEADER_TEXT, selectableElements);
        this.bandPanel = new ReportableSelectionPanel<>(BANDS_HEADER_TEXT, reportableBands);
    }

    public Node createSelectionPanel() {
        // Each call creates a new grid and new panel nodes from the same panel objects.
        GridPane gridPane = new GridPane();

        // Only the map list is checked. With no maps, the empty label is shown even when sections
        // or bands are available.
        if(this.selectableMaps.listAll().isEmpty()) {
            return this.empty(gridPane);
        } else {
            BorderPane borderPane = new BorderPane();

            BorderPane floorPane = this.mapPanel.createSelectionPanel();

            // The left column stacks the bands above the floors, and the report sections take the
            // right column.
            borderPane.setTop(this.bandPanel.createSelectionPanel());
            borderPane.setCenter(floorPane);

            gridPane.add(borderPane, 0, 0);
            gridPane.add(this.reportElementPanel.createSelectionPanel(), 1, 0);

            return gridPane;
        }
    }

    private Node empty(GridPane gridPane) {
        // The message label fills cell 0,0 of the grid it is given, and the grid is returned so
        // both branches hand back a GridPane.
        gridPane.add(new Label(NOTHING_TO_REPORT_TEXT), 0, 0);

        return gridPane;
    }
}
