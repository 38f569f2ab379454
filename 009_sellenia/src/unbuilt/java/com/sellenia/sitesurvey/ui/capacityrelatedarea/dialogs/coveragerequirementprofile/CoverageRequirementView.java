/*
 * Creates the coverage requirement dialog from FXML with a controller factory, then wires the
 * controller to the close listener and the model before anything is shown. Both the close action
 * and the right-hand button only hide the dialog, so the same instance can be shown again through
 * setVisible. Each visibility change is reported to the analytics hooks when they are present.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.coveragerequirementprofile;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.heatmap.ContourVisibilityModel;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoverageRequirementView {

  private static final Logger LOGGER = LoggerFactory.getLogger(CoverageRequirementView.class);

  public static final String COVERAGE_REQUIREMENT_VIEW_FXML = "CoverageRequirementView.fxml";

  private final Optional<ReportingHooks> analyticsService;
  private ContextDialog<CoverageRequirementController> contextDialog;


  public CoverageRequirementView(WindowContext parent,
      CoverageRequirementModel model,
      Optional<UpdateListener> closeListener,
      Optional<ContourVisibilityModel> heatmapGoalModel,
      Optional<ReportingHooks> analyticsService,
      CommandHistory commandHistory) {
    this.analyticsService = analyticsService;

    contextDialog = new ContextDialogBuilder<CoverageRequirementController>(parent)
        .setFxmlName(getClass().getResource(COVERAGE_REQUIREMENT_VIEW_FXML))
        .setControllerFactory(clazz -> {
          return new CoverageRequirementController(commandHistory, parent);
        })
        .setDialogTitle(Messages.getString("CoverageRequirementView.HeaderLabel"))
        .setCloseDialogAction(() -> contextDialog.hide())
        .setRightButtonAction(() -> contextDialog.hide())
        .setHelpTooltip(Messages.getString("CoverageRequirementsDialog.HelperTooltip"))
        .build();
    // The controller exists only after build has loaded the FXML, so it is set up here rather than
    // in the factory.
    CoverageRequirementController controller = contextDialog.getContentController();
    controller.initCloseListener(contextDialog, closeListener);
    controller.initComponentData(model, heatmapGoalModel);
  }


  public void setVisible(boolean b) {
    // The usage event is sent on every call, including setVisible(false).
    if (analyticsService.isPresent()) {
      analyticsService.get().onPair(AnalyticsToolUsage.COVERAGE_REQUIREMENTS.getTypeAsString(), null);
    }
    contextDialog.setVisible(b);
  }

}
