/*
 * FXML controller for the capacity preview dialog. The loader injects the border pane, label and
 * scroll pane, and initialize wraps the label and scroll pane in an
 * AreaCapacityPlanningEstimateView. initComponentsData passes the model and estimate on to that
 * view, so it only works after FXML loading has run initialize.
 */
package com.sellenia.sitesurvey.ui.planning.autoplanner.capacity;

import com.sellenia.planning.api.system.CapacityPlanningEstimate;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.sitesurvey.ui.planning.AutoPlannerModel;
import com.sellenia.sitesurvey.ui.planning.PlanningBandsController;
import com.sellenia.ui.dialog.WindowContext;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;

public class CapacityPreviewController extends PlanningBandsController {

    @FXML
    private BorderPane borderPane;

    @FXML
    private Label areasLabel;

    @FXML
    private ScrollPane areasScrollPane;

    private AreaCapacityPlanningEstimateView areasPlannerView;

    private final AutoPlannerModel model;

    

    /**
     * Package-private; CapacityPreviewViewUIImpl creates it through its controller factory, and it
     * keeps its own reference to the model alongside the one passed to the superclass.
     */
    CapacityPreviewController(AutoPlannerModel model) {
        super(model);
        this.model = model;
    }


    @FXML
    private void initialize() {
        areasPlannerView = new AreaCapacityPlanningEstimateView(areasLabel, areasScrollPane);
        localizeLabels();
    }


    private void localizeLabels() {
    }


    public void initComponentsData(WindowContext context, ContextDialogController parentController, 
            CapacityPlanningEstimate capacityPlanningEstimate) {
        areasPlannerView.updateCapacityAreas(model, context, capacityPlanningEstimate);
    }


    public AutoPlannerModel getModel() {
        return model;
    }

}
