/*
 * Combines three ReportableSelectionPanel instances, for floors (maps), report sections and
 * frequency bands, into one node for the report form. The panels are made once in the constructor
 * around the given selections, and createSelectionPanel builds fresh JavaFX nodes from them on
 * each call. With no selectable maps it shows only a nothing-to-report label.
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
    private static final String WHITE_BACKGROUND = "one-click-report-white";
    private static final String TRANSPARENT_BACKGROUND = "one-click-report-transparent";

    private final ReportableSelectionPanel<Map> mapPanel;
    private final ReportableSelectionPanel<Reportable> reportElementPanel;
    private final ReportableSelectionPanel<FrequencyBand> bandPanel;
    /**
     * Kept only to test for emptiness; empty band or section selections do not lead to the empty
     * view.
     */
    private final ReportableSelection<Map> selectableMaps;

    public ReportableSelectionController(ReportableSelection<Map> selectableMaps,
                                         ReportableSelection<Reportable> reportElementSelection,
                                         ReportableSelection<FrequencyBand> bandSelection) {
        this.selectableMaps = selectableMaps;
        this.mapPanel = new ReportableSelectionPanel<>(Messages.getString("ReportableSelectionPanel.Floors"), selectableMaps);
        this.reportElementPanel = new ReportableSelectionPanel<>(Messages.getString("ReportableSelectionPanel.Sections"), reportElementSelection);
        this.bandPanel = new ReportableSelectionPanel<>(Messages.getString("ReportableSelectionPanel.Bands"), bandSelection);
    }

    public Node createSelectionPanel() {
        GridPane pane = new GridPane();
        if (selectableMaps.listAll().isEmpty()) {
            return empty(pane);
        }

        // Left grid column holds bands above floors, both on the transparent style class; the
        // right column holds sections on the white style class.
        BorderPane mapSelectionPane = new BorderPane();
        BorderPane mapPane = mapPanel.createSelectionPanel(TRANSPARENT_BACKGROUND);
        BorderPane bandSelectionPane = bandPanel.createSelectionPanel(TRANSPARENT_BACKGROUND);
        mapSelectionPane.setTop(bandSelectionPane);
        mapSelectionPane.setCenter(mapPane);

        pane.add(mapSelectionPane, 0, 0);

        BorderPane pane1 = reportElementPanel.createSelectionPanel(WHITE_BACKGROUND);
        pane.add(pane1, 1, 0);

        return pane;
    }

    private Node empty(GridPane pane) {
        pane.add(new Label(Messages.getString("ReportableSelectionController.nothingToReport")), 0, 0);
        return pane;
    }
}
