/*
 * Opens the calibration dialog and wires it to a CalibrateWallAttenuationController built around
 * the supplied task. The dialog is built from an FXML view whose controller comes from the
 * factory, and is then shown. After that its action button is bound to controller properties, and
 * the controller's close request hides the dialog.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.WallService;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.ui.dialog.WindowContext;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javafx.scene.control.Button;

public class CalibrateWallAttenuationUI {

    public static void showDialog(WindowContext windowContext, CommandHistory commandHistory, WallService wallService,
            AccessPointRepository accessPointRepository, MapRepository mapRepository, SurveyRepository surveyRepository,
            ReportingHooks reportingHooks, CalibrateWallAttenuationTask calibrateWallAttenuationTask) {
        // The builder's lambdas need the dialog they belong to, so it is held in an
        // AtomicReference that is filled as soon as build returns.
        AtomicReference<ContextDialog> contextDialog = new AtomicReference<>();
        contextDialog.set(new ContextDialogBuilder(windowContext)
                .setFxmlName(CalibrateWallAttenuationUI.class.getResource("CalibrateWallAttenuationView.fxml"))
                .setDialogTitle(Messages.getString("CalibrateWallAttenuationUI.Title"))
                .setControllerFactory(clz -> new CalibrateWallAttenuationController(commandHistory, mapRepository, surveyRepository,
                        accessPointRepository, wallService, reportingHooks, calibrateWallAttenuationTask))
                .setCloseDialogAction(
                    () -> ((CalibrateWallAttenuationController) contextDialog.get().getContentController()).closeDialog(false))
                .setLeftButtonAction(
                    () -> ((CalibrateWallAttenuationController) contextDialog.get().getContentController()).closeDialog(false))
                .setLeftButtonText(Messages.getString("CloseButton.Name"))
                .setRightButtonAction(
                    () -> ((CalibrateWallAttenuationController) contextDialog.get().getContentController()).actionPressed())
                .build());
        contextDialog.get().show();

        CalibrateWallAttenuationController controller =
            (CalibrateWallAttenuationController) contextDialog.get().getContentController();

        // The last footer button is taken to be the right action button. Its label follows the
        // controller's text, and it is disabled whenever the controller reports it as not enabled.
        List<Button> buttons = contextDialog.get().getParentController().getFooterButtonBar().getButtons();
        buttons.get(buttons.size() - 1).textProperty().bind(controller.getActionButtonText());
        buttons.get(buttons.size() - 1).disableProperty().bind(controller.getActionButtonEnabled().not());

        // Lets the controller end the dialog on its own by signalling its close handle.
        controller.getRequestCloseHandle().addUpdateListener(() -> {
            contextDialog.get().hide();
        });
    }
}
