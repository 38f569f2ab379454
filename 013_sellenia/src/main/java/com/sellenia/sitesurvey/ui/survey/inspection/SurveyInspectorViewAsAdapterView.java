/*
 * Shows a label naming the adapter whose view the inspector data is shown as, followed by a help
 * icon when needed. The label is rebuilt on changes to the inspector selection, the selected
 * adapter, the sidekick connection and the offset flag. When the inspector is not selected,
 * offsets are allowed and no sidekick is connected, the raw adapter is named. In that case the
 * help icon is added only if the selected adapter is not raw.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.beans.property.BooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.HBox;

public class SurveyInspectorViewAsAdapterView {

    private static final double SPACING = 5.0;

    private static final String HELP_TOOLTIP_TEXT = Messages.getString("SurveyInspectorHeader.ViewAsAdapterHelpTooltip");

    private static final Insets HELP_LABEL_PADDING = new Insets(0, 5, 2, 0);

    private final BooleanProperty surveyInspectorSelectedProperty;
    private final ViewOffsetManager viewOffsetManager;
    private final HBox labelPane;
    private final Label viewAsLabel;
    private final Label helpLabel;

    public SurveyInspectorViewAsAdapterView(
            BooleanProperty surveyInspectorSelectedProperty,
            ViewOffsetManager viewOffsetManager) {

        this.surveyInspectorSelectedProperty = surveyInspectorSelectedProperty;
        this.viewOffsetManager = viewOffsetManager;
        // The panel must exist before the separator and label are added to it below.
        this.labelPane = createPanel();

        viewAsLabel = new Label();

        helpLabel = IconManager.createHelpIconLabelWithTooltip(HELP_TOOLTIP_TEXT, HELP_LABEL_PADDING);

        Separator separator = new Separator(Orientation.VERTICAL);
        HBox.setMargin(separator, new Insets(7, 4, 7, 4));

        labelPane.getChildren().addAll(separator, viewAsLabel);

        setupRefreshListeners();
        // Fills the label at once, because the listeners react only to later changes.
        refreshLabelText();

    }

    private void setupRefreshListeners() {

        surveyInspectorSelectedProperty.addListener(
                (ChangeListener<Boolean>) (observable, oldValue, newValue) -> refreshLabelText());

        viewOffsetManager.getSelectedAdapterProperty().addListener(
                (ChangeListener<WlanAdapter>) (observable, oldValue, newValue) -> refreshLabelText());

        viewOffsetManager.getSidekickConnectedProperty().addListener(
                (ChangeListener<Boolean>) (observable, oldValue, newValue) -> refreshLabelText());

        viewOffsetManager.getSurveysAllowOffsetProperty().addListener(
                (ChangeListener<Boolean>) (observable, oldValue, newValue) -> refreshLabelText());
    }

    private void refreshLabelText() {

        // The three conditions are read on the calling thread; the selected adapter is read inside
        // the deferred task.
        boolean surveyInspectorIsNotSelected = !surveyInspectorSelectedProperty.get();
        boolean surveysAllowOffset = viewOffsetManager.getSurveysAllowOffsetProperty().get();
        boolean showOnlyRawAdapterData = surveyInspectorIsNotSelected && surveysAllowOffset
                && !viewOffsetManager.isSidekickConnected();

        JavaFXUtil.runLaterInJfxThread(() -> {
            WlanAdapter selectedAdapter = viewOffsetManager.getSelectedAdapterProperty().get();
            WlanAdapter adapterToUse = selectedAdapter;
            if (showOnlyRawAdapterData) {
                adapterToUse = WlanAdapter.RAW_ADAPTER;
            }

            String labelText = adapterToUse.getViewAsAdapterWithConversionInfo();
            viewAsLabel.setText(labelText);

            if (showOnlyRawAdapterData && !selectedAdapter.isRaw()) {
                // JavaFX rejects adding a node twice to the same children list, so the icon is
                // added only when absent; the removal below does nothing if it is already gone.
                if (!labelPane.getChildren().contains(helpLabel)) {
                    labelPane.getChildren().add(helpLabel);
                }
            } else {
                labelPane.getChildren().remove(helpLabel);
            }
        });
    }

    public HBox getPane() {
        return labelPane;
    }

    private HBox createPanel() {
        HBox panel = new HBox(SPACING);
        panel.setAlignment(Pos.CENTER);
        return panel;
    }

    public void setEnabled(boolean enabled) {
        // A zero opacity hides the label but keeps its layout space, so neighbouring controls do
        // not shift.
        JavaFXUtil.runLaterInJfxThread(() -> labelPane.setOpacity(enabled ? 1.0 : 0.0));
    }
}
