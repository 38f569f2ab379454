/*
 * Lays out the ping dialog as a single grid row: a host label, a text field bound to the model's
 * host with a required-value placeholder, and the error icon for the model's host key. The widgets
 * are built once in the constructor and added again to each newly created grid.
 */
package com.sellenia.sitesurvey.ui.device.activesurvey;

import com.sellenia.locale.Messages;

import java.awt.Dimension;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class PingConfigurationView extends AbstractConfigurationView {

    private static final Dimension PING_DIMENSION = new Dimension(300, 60);

    /**
     * Kept with the subclass type so that pingHostProperty can be reached.
     */
    private final PingConfigurationModel model;

    private final TextField pingHostField;
    private final ActiveSurveyErrorNode pingHostError;
    private final Label hostLabel;

    public PingConfigurationView(PingConfigurationModel pingConfigurationModel) {
        super(pingConfigurationModel);
        model = pingConfigurationModel;

        hostLabel = new Label(Messages.getString("ActiveSurveyConfigurationView.Host") + ":");
        hostLabel.setAlignment(Pos.CENTER_RIGHT);
        hostLabel.setPrefWidth(LABEL_PREF_WIDTH);
        pingHostField =
            createTextFieldWithEmptyNotification(model.pingHostProperty(),
                Messages.getString("ThroughputConfigurationView.RequiredValue"));
        addDefaultKeyListener(pingHostField);

        // The key must match the one PingConfigurationModel validates under, or the icon never
        // appears.
        pingHostError =
            new ActiveSurveyErrorNode(model.getErrors(), "active-survey-ping-host");
    }

    @Override
    protected void doLayout() {
        contentGrid.getChildren().clear();
        contentGrid.add(hostLabel, 0, 0);
        contentGrid.add(pingHostField, 1, 0);
        contentGrid.add(pingHostError.getNode(), 2, 0);
    }

    @Override
    protected Node overlayNode() {
        return null;
    }

    @Override
    protected Dimension getPrefSize() {
        return PING_DIMENSION;
    }
}
