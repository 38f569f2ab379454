/*
 * Builds and shows the coverage requirement dialog from its FXML layout. It passes the model, an
 * optional update listener and optional contour visibility to the dialog's content controller. The
 * dialog is built on the JavaFX thread, possibly after the constructor returns. setVisible then
 * shows or hides that dialog and reports tool usage to analytics when a handler is given.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.coveragerequirementprofile;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.heatmap.ContourVisibilityModel;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Optional;

import org.apache.log4j.Logger;

public class CoverageRequirementView {

    private static final Logger LOGGER = Logger.getLogger(CoverageRequirementView.class);
    public static final String COVERAGE_REQUIREMENT_VIEW_FXML = "CoverageRequirementView.fxml";
    private final Optional<AnalyticsHandler> analyticsService;
    private ContextDialog<CoverageRequirementController> contextDialog;

    public CoverageRequirementView(WindowContext context, CoverageRequirementModel model,
                                   Optional<UpdateListener> updateListener,
                                   Optional<ContourVisibilityModel> contourVisibilityModel,
                                   Optional<AnalyticsHandler> analyticsService) {
        this.analyticsService = analyticsService;

        // contextDialog is assigned only when this runnable runs, so setVisible relies on it
        // having run first.
        JavaFXUtil.runLaterInJfxThread(() -> {
            contextDialog = new ContextDialogBuilder(context)
                    .setFxmlName(getClass().getResource(COVERAGE_REQUIREMENT_VIEW_FXML))
                    .setDialogTitle(Messages.getString("CoverageRequirementView.HeaderLabel"))
                    .setCloseDialogAction(() -> contextDialog.hide())
                    .setRightButtonAction(() -> contextDialog.hide())
                    .setHelpTooltip(Messages.getString("CoverageRequirementsDialog.HelperTooltip"))
                    .build();

            CoverageRequirementController contentController = contextDialog.getContentController();
            contentController.initCloseListener(contextDialog, updateListener, model);
            contentController.initComponentData(model, contourVisibilityModel);
        });
    }

    public void setVisible(boolean visible) {
        if (analyticsService.isPresent()) {
            // Usage is reported on every call, whether the dialog is being shown or hidden.
            analyticsService.get().onProjectSaved(AnalyticsToolUsage.COVERAGE_REQUIREMENTS.getTypeAsString(), null, null, null, null, null, null);
        }

        contextDialog.setVisible(visible);
    }
}
