/*
 * Lays out one row of the ping dialog: a right-aligned host label, the host text field with its
 * placeholder, and the warning icon for the ping host key.
 */
package com.sellenia.sitesurvey.ui.device.activesurvey;

import com.sellenia.locale.Messages;

import java.awt.Dimension;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class PingConfigurationView extends AbstractConfigurationView {

    private static final int LABEL_WIDTH = 80;
    private final TextField pingHostField;
    private final ActiveSurveyErrorNode pingHostError;
    private final PingConfigurationModel model;

    public PingConfigurationView(PingConfigurationModel model) {
        super(model);
        this.model = model;
        // Field and icon are built once here and re-added by doLayout, which clears the grid first
        // so a repeated show does not add them twice.
        pingHostField = createTextFieldWithEmptyNotification(model.pingHostProperty(), Messages.getString("ThroughputConfigurationView.RequiredValue"));
        addDefaultKeyListener(pingHostField);
        pingHostError = new ActiveSurveyErrorNode(model.getErrors(), "active-survey-ping-host");
    }

    @Override
    protected void doLayout() {
        getContent().getChildren().clear();
        int row = 0;

        Label pingHostLabel = new Label(Messages.getString("ActiveSurveyConfigurationView.Host") + ":");
        pingHostLabel.setAlignment(Pos.CENTER_RIGHT);
        pingHostLabel.setPrefWidth(LABEL_WIDTH);
        getContent().add(pingHostLabel, 0, row);
        getContent().add(pingHostField, 1, row);
        getContent().add(pingHostError.getNode(),2,row);
        row++;
    }

    @Override
    protected Node overlayNode() {
        // No overlay, so prepareContent adds only the grid to the stack.
        return null;
    }

    @Override
    protected Dimension getPrefSize() {
        // Overrides the base grid size to fit the single row.
        return new Dimension(310, 133);
    }

}
