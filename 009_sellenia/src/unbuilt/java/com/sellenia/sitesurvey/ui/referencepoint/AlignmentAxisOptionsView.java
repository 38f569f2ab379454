/*
 * Builds the alignment tool's option bar: a combo box of axis-position callbacks beside a label
 * showing the manager's required-points message. Both are filled at once and refilled by update
 * listeners registered on the manager, and every UI change runs on the JavaFX thread. When the
 * user picks a callback, it is passed to the manager's setPositionCallback. Picks are ignored
 * while the updating flag is set, so reloading the list and restoring the selection do not feed
 * back into the manager.
 */
package com.sellenia.sitesurvey.ui.referencepoint;

import com.sellenia.support.AlignmentAxisManager;
import com.sellenia.support.AxisPositionCallback;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class AlignmentAxisOptionsView implements IAlignmentAxisOptionsView {

    private final AlignmentAxisManager alignmentAxisModel;

    /**
     * Shared by the refill and the selection listener; true while a refill is pending or running.
     */
    protected boolean updating = false;

    public AlignmentAxisOptionsView(AlignmentAxisManager alignmentAxisModel) {
        this.alignmentAxisModel = alignmentAxisModel;
    }

    @Override
    public Node create() {
        ComboBox<AxisPositionCallback> choices = new ComboBox<>();
        JavaFXStyle.styleComboBox(choices);
        choices.setPrefWidth(234);
        addOptionsTo(choices);
        // Each call to create registers another listener, so every combo box built this way keeps
        // being refilled.
        alignmentAxisModel.addUpdateListener(() -> addOptionsTo(choices));
        choices.getSelectionModel().selectedItemProperty().addListener(
                (obs, oldValue, newValue) -> {
                    // A null selection can appear while the items are being replaced; it is
                    // ignored.
                    if (newValue != null) {
                        if (!updating) {
                            JavaFXUtil.runLaterInJfxThread(() -> {
                                alignmentAxisModel.setPositionCallback(newValue);
                            });
                        }                        
                    }
                });
        return createComponent(choices);
    }

    private HBox createComponent(ComboBox<AxisPositionCallback> choices) {
        HBox container = new HBox(10.0);
        container.setAlignment(Pos.CENTER);
        Label messageLabel = new Label();
        setCountLabelText(messageLabel);
        alignmentAxisModel.addUpdateListener(() -> setCountLabelText(messageLabel));
        container.getChildren().addAll(choices, messageLabel);
        return container;
    }

    private void setCountLabelText(Label messageLabel) {
        // The message is read on the calling thread, and only setting the text moves to the JavaFX
        // thread.
        String text = alignmentAxisModel.getRequiredPointsMessage();
        JavaFXUtil.runLaterInJfxThread(() -> {
            messageLabel.setText(text);
        });
    }

    private void addOptionsTo(ComboBox<AxisPositionCallback> choices) {
        // The flag is set on the calling thread and cleared on the JavaFX thread after setAll and
        // setValue. Selection events fired by those two calls are therefore skipped, and finally
        // clears the flag even if one of them throws.
        updating = true;
        // Options and the current callback are read before the thread hop, so the runnable applies
        // a snapshot taken at call time.
        List<AxisPositionCallback> options = alignmentAxisModel.getCallbackChoices(true);
        AxisPositionCallback namedPositionCallback = alignmentAxisModel.getPositionCallback();
        JavaFXUtil.runLaterInJfxThread(() -> {
            try {
                choices.getItems().setAll(options);
                choices.setValue(namedPositionCallback);
            } finally {
                updating = false;
            }
        });
    }
}
