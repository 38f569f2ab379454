/*
 * Backs the grouping options FXML: it styles and localizes three labels, installs their tooltips,
 * and runs either a regroup or an ungroup of access point measurements. FXML injects the labels
 * and then calls initialize. The owning view must call setupServices before either
 * regroupMeasurements or separateMeasurements runs. Both of those entry points set the shared
 * isRegrouping flag and go through saveChanges. saveChanges reports usage, asks for confirmation
 * when measured repeats exist, then configures and records the one command object that is reused
 * for every run.
 */
package com.sellenia.sitesurvey.ui.accesspoint.grouping;

import com.sellenia.locale.Messages;
import com.sellenia.locale.SupportedLocale;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.util.AnalyticsExecutor;
import com.sellenia.survey.command.CommandException;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.RegroupAccessPointsCommand;
import com.sellenia.support.ReportingHooks;

import java.util.Optional;

import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;

import org.apache.commons.lang3.StringUtils;

public class GroupingOptionsController {
    private static final String MAIN_TOOLTIP_TEXT =
        Messages.getString("GroupingOptionsView.Instructions");
    private static final String GENERIC_TOOLTIP_TEXT =
        Messages.getString("GroupingOptionsView.heuristicGroupingInstructions");
    
    /**
     * Splits on the current locale's sentence separator and joins the trimmed pieces with
     * separator plus "<br>", ending with one separator. For example, with '.', "A. B" gives
     * "A.<br>B.". Empty text gives "" and gets no trailing separator.
     */
    private String buildTextSplitBySentences(String text) {
        final char sentenceSeparator = SupportedLocale.getCurrent().getSentenceSeparator();
        String[] sentences = StringUtils.split(text, sentenceSeparator);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < sentences.length; i++) {
            // Each sentence after the first starts on a new HTML line.
            if (i > 0) {
                builder.append(sentenceSeparator);
                builder.append("<br>");
            }
            builder.append(sentences[i].trim());
        }
        if (!builder.isEmpty()) {
            builder.append(sentenceSeparator);
        }
        return builder.toString();
    }

    private static final String BULLET_PREFIX = "• ";
    private final Tooltip MAIN_TOOLTIP;
    private final Tooltip HEURISTIC_GROUPING_TOOLTIP;
    {
        MAIN_TOOLTIP = ToolTipUtil.createHtmlTooltipJfx(buildTextSplitBySentences(MAIN_TOOLTIP_TEXT), ToolTipUtil.TOOLTIP_WIDTH_650);
        HEURISTIC_GROUPING_TOOLTIP = ToolTipUtil.createHtmlTooltipJfx(GENERIC_TOOLTIP_TEXT, ToolTipUtil.TOOLTIP_WIDTH_300);
    }

    @FXML private VBox verticalBox;
    @FXML private Label regroupingInfoLabel;
    @FXML private Label vendorBasedLogicsLabel;
    @FXML private Label genericLogicLabel;

    /**
     * Written by the two public entry points just before saveChanges, which reads it to configure
     * the command.
     */
    private boolean isRegrouping = true;
    private AccessPointEditor accessPointService;
    private ReportingHooks analyticsService;
    private CommandHistory commandExecutor;
    private RegroupAccessPointsCommand resetCommand;

    @FXML
    private void initialize() {
        styleElements();
        localizeLabels();
        // The same main tooltip instance is shared by two labels.
        Tooltip.install(regroupingInfoLabel, MAIN_TOOLTIP);
        Tooltip.install(vendorBasedLogicsLabel, MAIN_TOOLTIP);
        Tooltip.install(genericLogicLabel, HEURISTIC_GROUPING_TOOLTIP);
    }

    private void styleElements() {
        verticalBox.setPadding(new Insets(20,0,0,0));
        styleLabel(regroupingInfoLabel);
        regroupingInfoLabel.setWrapText(true);
        styleLabel(vendorBasedLogicsLabel);
        styleLabel(genericLogicLabel);
    }

    private void styleLabel(Label label) {
        JavaFXStyle.styleLabel(label);
        label.setTextAlignment(TextAlignment.LEFT);
        label.setPrefWidth(270);
    }

    private void localizeLabels() {
        regroupingInfoLabel.setText(Messages.getString("GroupingOptionsView.infoText"));
        vendorBasedLogicsLabel.setText(BULLET_PREFIX + Messages.getString("GroupingOptionsView.vendorBasedLogics"));
        genericLogicLabel.setText(BULLET_PREFIX + Messages.getString("GroupingOptionsView.genericLogic"));
    }

    /**
     * Must run before either grouping entry point, because saveChanges dereferences all four
     * fields. The command is fetched once here and reused, with only its regroup flag changed per
     * run.
     */
    public void setupServices(AccessPointEditor accessPointEditor, ReportingHooks reportingHooks, CommandHistory commandHistory) {
        accessPointService = accessPointEditor;
        analyticsService = reportingHooks;
        commandExecutor = commandHistory;
        resetCommand = accessPointEditor.getPositionEstimation();
    }
    
    public boolean regroupMeasurements(WindowContext windowContext) {
        isRegrouping = true;
        return saveChanges(windowContext);
    }
    
    public boolean separateMeasurements(WindowContext windowContext) {
        isRegrouping = false;
        return saveChanges(windowContext);
    }

    private boolean saveChanges(WindowContext windowContext) {
        String typeAsString = AnalyticsToolUsage.MANUAL_GROUPING.getTypeAsString();
        // Submitted before the confirmation, so attempts the user cancels are reported too.
        AnalyticsExecutor.getInstance().submit(() -> {
            analyticsService.onWarning(typeAsString);
            analyticsService.onPair(typeAsString, null);
        });

        if (accessPointService.hasMeasuredRepeats()) {
            Optional<ButtonType> result = windowContext.showAlert(
                AlertUtil.createAlert(Alert.AlertType.NONE, Optional.of(Messages.getString("GroupingOptionsView.bindingResetWarningTitle")),
                                      Messages.getString("GroupingOptionsView.bindingResetWarning"),
                                      ButtonType.OK, ButtonType.CANCEL)
            );
            // An empty result, meaning the alert was closed without a choice, counts the same as
            // Cancel: nothing is executed and the caller keeps the dialog open.
            if (!result.isPresent() || ButtonType.CANCEL.equals(result.get())) {
                return false;
            }
        }

        // The flag must be set before execution because the same command object serves both
        // regroup and ungroup.
        resetCommand.setRegroup(isRegrouping);
        try {
            commandExecutor.executeAndRecord(resetCommand);
        }
        catch (CommandException e) {
            // A command failure propagates unchecked instead of returning false, so the success
            // report below and the dialog hide are skipped.
            throw new RuntimeException(e);
        }
        AnalyticsExecutor.getInstance().submit(() -> analyticsService.onInfo(typeAsString));

        return true;
    }
}
