/*
 * Action that runs a KotlinGroupingOperation over the current access points after the user
 * confirms the binding-reset warning alert. The constructor stores the services it later hands to
 * the operation and routes every event to actionPerformed.
 */
package com.sellenia.sitesurvey.ui.accesspoint.grouping;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.accesspoint.AccessPointService;

import java.util.Optional;

import javafx.event.ActionEvent;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

import org.controlsfx.control.action.Action;

public class KotlinGroupingAction extends Action {

    private final AccessPointService accessPointService;
    private final SiteSurveyDomain siteSurveyDomain;
    private final VisualizationControl visualizationControl;
    private final WindowContext parent;

    public KotlinGroupingAction(AccessPointService accessPointService,
                                SiteSurveyDomain siteSurveyDomain,
                                VisualizationControl visualizationControl,
                                WindowContext parent) {
        super(Messages.getString("GroupingOptionsAction.title"));
        this.accessPointService = accessPointService;
        this.siteSurveyDomain = siteSurveyDomain;
        this.visualizationControl = visualizationControl;
        this.parent = parent;

        setEventHandler(this::actionPerformed);
    }

    public void actionPerformed(ActionEvent e) {
        doGrouping();
    }

    /**
     * The alert and the grouping run as one task on the JavaFX thread. The operation's run() is
     * called directly there, so its grouping computation also happens on that thread, and only the
     * model changes move to the Swing thread.
     */
    private void doGrouping() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            Alert alert = UIUtil.createAlert(
                    AlertType.NONE,
                    Optional.of(Messages.getString("GroupingOptionsView.bindingResetWarningTitle")),
                    Messages.getString("GroupingOptionsView.bindingResetWarning"),
                    ButtonType.OK,
                    ButtonType.CANCEL);

            Optional<ButtonType> result = parent.showAlert(alert);

            // A cancelled or empty result ends the task without any grouping.
            if (!result.isPresent() || ButtonType.CANCEL.equals(result.get()))
                return;

            new KotlinGroupingOperation(accessPointService, siteSurveyDomain, visualizationControl).run();
        });
    }
}
