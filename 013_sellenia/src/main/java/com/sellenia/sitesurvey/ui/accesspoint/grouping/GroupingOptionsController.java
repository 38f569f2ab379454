/*
 * Backs the FXML grouping options dialog. It fills a box with one checkbox per available grouping
 * logic, ties their enabled state to the auto-grouping checkbox, and writes the user's choices
 * back. A listener registered on the dialog rebuilds the list on the JavaFX thread from the WiFi
 * service's GroupingLogicFactory. On OK, saveChanges may ask for confirmation of the binding-reset
 * warning and reads the checkbox states. It then sets the factory's logics on the Swing thread and
 * records a ResetMeasurementGroupsCommand in the command history, with analytics tagging submitted
 * to the AnalyticsExecutor around that work.
 */
package com.sellenia.sitesurvey.ui.accesspoint.grouping;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.model.accesspoint.RadioCombinationService;
import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicFactory;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.planning.autoplanner.FormLabeledComponent;
import com.sellenia.sitesurvey.ui.planning.autoplanner.LabeledComponentFitter;
import com.sellenia.sitesurvey.util.AnalyticsExecutor;
import com.sellenia.survey.command.CommandException;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.accesspoint.ResetMeasurementGroupsCommand;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.AccessPointService;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class GroupingOptionsController {

    private static final Logger LOGGER =
            Logger.getLogger(GroupingOptionsController.class);

    private static final String INFO_LABEL_ICON_NAME = "info_16x16.png";

    private static final int SPACING = 10;

    /**
     * One static tooltip instance is shared by the auto checkbox and the logic box; its HTML text
     * is built once, at class load, with each sentence of the instructions on its own line.
     */
    private static final Tooltip MAIN_TOOLTIP =
        ToolTipUtil.createHtmlTooltipJfx(buildTextSplittedBySentences(Messages.getString
            ("GroupingOptionsView.Instructions")), ToolTipUtil.TOOLTIP_WIDTH_650);

    private static final Tooltip HEURISTIC_GROUPING_TOOLTIP =
            ToolTipUtil.createHtmlTooltipJfx(Messages.getString
                    ("GroupingOptionsView.heuristicGroupingInstructions"),
                    ToolTipUtil.TOOLTIP_WIDTH_300);

    private static final String DOT = ".";
    /**
     * Sentence terminator used instead of DOT when the default locale's language is Japanese.
     */
    private static final String JAPANESE_DOT = "\u3002";

    private static final int TEXT_GAP = 50;

    @FXML
    private BorderPane borderPane;
    @FXML
    private VBox verticalBox;
    @FXML
    private CheckBox autoLogicCheckBox;
    @FXML
    private CheckBox heuristicLogicCheckBox;
    @FXML
    private VBox logicButtonsVBox;
    @FXML
    private AnchorPane mainPane;

    @FXML
    private void initialize() {

        localizeLabels();

        // Install main tooltip
        Tooltip.install(autoLogicCheckBox, MAIN_TOOLTIP);
        Tooltip.install(logicButtonsVBox, MAIN_TOOLTIP);
        Tooltip.install(heuristicLogicCheckBox, HEURISTIC_GROUPING_TOOLTIP);
    }

    private void localizeLabels() {
        autoLogicCheckBox.setText(Messages.getString("GroupingOptionsView.enablePrompt"));
        heuristicLogicCheckBox.setText(Messages.getString("GroupingOptionsView.heuristicGrouping"));
        FormLabeledComponent component = new FormLabeledComponent(autoLogicCheckBox);
        // The column width is the pane's preferred width minus TEXT_GAP plus SPACING, so a
        // preferred width of 340 gives 340 - 50 + 10 = 300.
        LabeledComponentFitter.fitLabelToColumn(component, (int)mainPane.getPrefWidth() - TEXT_GAP + SPACING);
    }

    public void initShowListener(ContextDialog<GroupingOptionsController> dialog,
                                 AccessPointService accessPointService) {
        // The registered listener does not touch the controls itself; it defers updateControls to
        // the JavaFX thread, so the rebuild always runs there.
        dialog.addShowUpdateListener(() -> JavaFXUtil.runLaterInJfxThread(() -> updateControls(accessPointService)));
    }

    /**
     * Returns false only when the binding-reset warning is cancelled, which keeps the dialog open.
     * True means the change was queued on the Swing thread, not that it has finished.
     */
    public boolean saveChanges(AccessPointService accessPointService,
                               CommandHistory commandHistory,
                               WindowContext parent) {

        String tag = AnalyticsToolUsage.MANUAL_GROUPING.getTypeAsString();
        AnalyticsExecutor.getInstance().submit(() -> {
            accessPointService.prepareTagKey(tag);
            accessPointService.addTag(tag, null, null);
        });

        if (accessPointService.hasRepeatedMeasurements()) {
            Optional<ButtonType> result = parent.showAlert(UIUtil.createAlert(AlertType.NONE,
                            Optional.of(Messages.getString("GroupingOptionsView.bindingResetWarningTitle")),
                            Messages.getString("GroupingOptionsView.bindingResetWarning"),
                            ButtonType.OK,
                            ButtonType.CANCEL));

            // An empty result is treated the same as Cancel.
            if (!result.isPresent() || ButtonType.CANCEL.equals(result.get()))
                return false;
        }

        // Checkbox states are read here, on the calling thread, and captured in locals, so the
        // Swing task below never reads the JavaFX controls.
        boolean autoGrouping = autoLogicCheckBox.isSelected();
        // Each child is either a bare logic checkbox or an HBox wrapping one, and fetchCheckBox
        // unwraps both. A logic appearing twice would make toMap throw on the duplicate key.
        Map<GroupingLogic, Boolean> groupingLogicToEnabled = logicButtonsVBox.getChildren()
                .stream()
                .map(node -> fetchCheckBox(node))
                .collect(Collectors.toMap(checkBox -> checkBox.getGroupingLogic(), checkBox -> checkBox.isSelected()));
        // The heuristic logic has its own checkbox outside the box; put replaces any entry the
        // stream already made for it.
        groupingLogicToEnabled.put(accessPointService.getWifiService().getGroupingLogicFactory().getHeuristicGroupingLogic(), heuristicLogicCheckBox.isSelected());

        // The factory update and the group reset run later on the Swing thread in this order, so
        // the reset command runs only after the factory holds the new selection.
        SwingUtilities.invokeLater(() -> {
            if (autoGrouping) {
                accessPointService.getWifiService()
                                  .getGroupingLogicFactory()
                                  .setLogicInUse(groupingLogicToEnabled);
            }
            else
            {
                accessPointService.getWifiService().getGroupingLogicFactory().useNoLogic();
            }

            ResetMeasurementGroupsCommand command =
                    new ResetMeasurementGroupsCommand(accessPointService);

            try {
                commandHistory.executeAndRecord(command);
            } catch (CommandException e) {
                // A failing command is rethrown unchecked on the Swing thread; by then saveChanges
                // has already returned true.
                throw new RuntimeException(e);
            }
        });

        AnalyticsExecutor.getInstance().submit(() -> {
            accessPointService.removeTagKey(tag);
        });

        return true;
    }

    /**
     * Clears and refills the logic box from the factory and sets the auto and heuristic
     * checkboxes. It then runs updateEnablings so the disabled states and the at-least-one rule
     * match the new values.
     */
    private void updateControls(AccessPointService accessPointService) {

        GroupingLogicFactory factory = accessPointService.getWifiService().getGroupingLogicFactory();

        logicButtonsVBox.getChildren().clear();

        new ArrayList<>(factory.getAvailableLogics())
                .stream()
                .sorted((logic1, logic2) -> Collator.getInstance().compare(logic1.getDisplayName(), logic2.getDisplayName()))
                .forEach(logic -> {
                    GroupingLogicCheckBox logicCheckBox = new GroupingLogicCheckBox(logic);

                    logicCheckBox.getStyleClass().add("form-checkbox");
                    logicCheckBox.setSelected(factory.isLogicInUse(logic));

                    // A logic with a display note is wrapped in an HBox with an info icon;
                    // fetchCheckBox depends on the checkbox being that HBox's first child.
                    if (logic.getDisplayNote().isPresent()) {
                        logicButtonsVBox.getChildren()
                                        .add(appendInfoToLogicCheckBox(logicCheckBox));
                    }
                    else {
                        logicButtonsVBox.getChildren().add(logicCheckBox);
                    }
                });
        autoLogicCheckBox.setSelected(factory.isAutoGrouping());
        heuristicLogicCheckBox.setSelected(factory.isLogicInUse(factory.getHeuristicGroupingLogic()));
        updateEnablings();
    }

    /**
     * Puts the checkbox first in a new HBox and the info label after it, each with the logic's
     * note as a tooltip. It is only called when the note is present, because get() is used without
     * a check.
     */
    private HBox appendInfoToLogicCheckBox(GroupingLogicCheckBox logicCheckBox) {

        HBox hbox = new HBox();
        hbox.getChildren().add(logicCheckBox);
        logicCheckBox.setTooltip(ToolTipUtil.createHtmlTooltipJfx(
                logicCheckBox.getGroupingLogic().getDisplayNote().get(),
                ToolTipUtil.TOOLTIP_WIDTH_500));
        blockMainTooltip(logicCheckBox);

        hbox.getChildren().add(createInfoLabel(logicCheckBox.getGroupingLogic()));

        hbox.setSpacing(SPACING);

        return hbox;
    }

    private Label createInfoLabel(GroupingLogic logic) {

        Label label = new Label();
        Image infoImage = new Image(IconManager.getIconURL(INFO_LABEL_ICON_NAME)
                .toString());
        label.setGraphic(new ImageView(infoImage));

        label.setTooltip(ToolTipUtil.createHtmlTooltipJfx(
                logic.getDisplayNote().get(),
                ToolTipUtil.TOOLTIP_WIDTH_500));
        blockMainTooltip(label);

        return label;
    }

    /**
     * Hovering a node that has its own tooltip removes the shared main tooltip from the logic box,
     * and leaving puts it back, so the two never show together. Each call replaces the node's
     * enter and exit handlers.
     */
    private void blockMainTooltip(Node logicCheckBox) {
        // Fix tooltips overlap
        logicCheckBox.setOnMouseEntered(event -> Tooltip.uninstall(logicButtonsVBox, MAIN_TOOLTIP));
        logicCheckBox.setOnMouseExited(event -> Tooltip.install(logicButtonsVBox, MAIN_TOOLTIP));
    }

    @FXML
    private void updateEnablings() {

        // With auto grouping off, the heuristic checkbox and every node in the logic box are
        // disabled, but their checked states are kept.
        boolean shouldNotEnable = !autoLogicCheckBox.isSelected();
        heuristicLogicCheckBox.setDisable(shouldNotEnable);
        logicButtonsVBox.getChildren().forEach(node -> node.setDisable(shouldNotEnable));

        if (!shouldNotEnable) {
            List<GroupingLogicCheckBox> checkBoxes = logicButtonsVBox.getChildren()
                    .stream()
                    .map(node -> fetchCheckBox(node))
                    .collect(Collectors.toList());

            boolean atLeastOneLogicEnabled = checkBoxes
                    .stream()
                    .anyMatch(checkBox -> checkBox.isSelected());

            // With auto grouping on and no logic in the box checked, all of them get checked, so
            // three unchecked logics become three checked ones. The heuristic checkbox is not
            // counted here.
            if (!atLeastOneLogicEnabled) {
                checkBoxes.forEach(checkBox -> checkBox.setSelected(true));
            }
        }
    }

    private GroupingLogicCheckBox fetchCheckBox(Node node) {

        if (node instanceof GroupingLogicCheckBox)
            return (GroupingLogicCheckBox)node;
        else
            return (GroupingLogicCheckBox)((HBox)node).getChildren().get(0);
    }

    private static String fetchDelimiter() {

        // Only the language part of the default locale is compared, so every Japanese locale gets
        // the Japanese terminator.
        if (Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage()))
            return JAPANESE_DOT;
        else
            return DOT;
    }

    /**
     * Splits the text on the locale's sentence end, then joins the trimmed sentences with the
     * terminator plus a br tag and adds one final terminator. Turn on. Pick logics. becomes Turn
     * on.<br>Pick logics. because split drops the trailing empty piece, and an empty text yields
     * an empty string.
     */
    private static String buildTextSplittedBySentences(String text) {

        String delimiter = fetchDelimiter();
        // The ASCII dot is a regex wildcard and must be escaped; the Japanese terminator is used
        // as is.
        String[] sentences = delimiter.equals(DOT)
                             ? text.split("\\" + delimiter)
                             : text.split(delimiter);

        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < sentences.length; i++) {
            if (i > 0) {
                stringBuilder.append(delimiter);
                stringBuilder.append("<br>");
            }

            stringBuilder.append(sentences[i].trim());
        }

        if (stringBuilder.length() > 0) {
            stringBuilder.append(delimiter);
        }

        return stringBuilder.toString();
    }

    /**
     * Checkbox that keeps the GroupingLogic it stands for, so saveChanges can map each box back to
     * its logic.
     */
    static class GroupingLogicCheckBox extends CheckBox {

        private final GroupingLogic groupingLogic;
        private static final String COMBINES_RADIOS_TEXT =
                Messages.getString("GroupingOptionsView.CombinesRadiosText");

        public GroupingLogicCheckBox(GroupingLogic logic) {
            setText(buildDisplayNameForLogic(logic));
            this.groupingLogic = logic;
        }

        private String buildDisplayNameForLogic(GroupingLogic groupingLogic) {

            String logicDisplayName = groupingLogic.getDisplayName();
            if (RadioCombinationService.radioCombinationSpecificationExistsForLogic(groupingLogic)) {
                logicDisplayName += " " + COMBINES_RADIOS_TEXT;
            }
            return logicDisplayName;
        }

        public GroupingLogic getGroupingLogic() {
            return groupingLogic;
        }
    }
}
