/*
 * Builds the JavaFX options panel for the alignment axis model. The panel holds a combo box of
 * position callbacks and a label with the required-points text. Model reads and writes run on the
 * AWT thread through the helper, and their results go back to the FX thread through
 * Platform.runLater. Update listeners on the model refill the combo and refresh the label. The
 * updating flag is raised while the combo is refilled, so the selection listener does not write
 * that programmatic selection back into the model.
 */
package com.sellenia.sitesurvey.ui.referencepoint;

import com.sellenia.accesspoint.AlignmentAxisModel;
import com.sellenia.accesspoint.PositionCallback;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class AlignmentAxisOptionsView implements IAlignmentAxisOptionsView {
    
    private final AlignmentAxisModel alignmentAxisModel;
    /**
     * True from the start of addOptionsTo until its FX-thread refill finishes. The selection
     * listener ignores changes while it is set.
     */
    protected boolean updating = false;
    
    public AlignmentAxisOptionsView(AlignmentAxisModel alignmentAxisModel) {
        this.alignmentAxisModel = alignmentAxisModel;
    }
    
    @Override
    public Node create() {
        ComboBox<PositionCallback> referencePointCombo = new ComboBox<PositionCallback>();
        referencePointCombo.setStyle("-fx-background-color: -fx-shadow-highlight-color, -fx-outer-border, -fx-inner-border, white;");
        referencePointCombo.setPrefWidth(234);
        addOptionsTo(referencePointCombo);
        // Each call to create registers new listeners on the model for its own combo and label.
        alignmentAxisModel.addUpdateListener(() -> addOptionsTo(referencePointCombo));
        referencePointCombo.getSelectionModel().selectedItemProperty()
                .addListener((ChangeListener<PositionCallback>)(observable, oldValue, newValue) -> {
                    // Null selections are not forwarded, and neither are changes made while the
                    // list is being refilled.
                    if (newValue != null && !updating) {
                        PositionCallback selected = newValue;
                        // The selection reaches the model on the AWT thread, not on the FX thread
                        // that fired this listener.
                        SwingUtilitiesSellenia.runInAwtThread(() -> alignmentAxisModel.setSelectedOption(selected));
                    }
                });
        return createComponent(referencePointCombo);
    }
    
    private HBox createComponent(ComboBox<PositionCallback> referencePointCombo) {
        HBox hBox = new HBox(10);
        hBox.setAlignment(Pos.CENTER);
        Label label = new Label();
        setCountLabelText(label);
        alignmentAxisModel.addUpdateListener(() -> setCountLabelText(label));
        hBox.getChildren().addAll(referencePointCombo, label);
        return hBox;
    }
    
    private void setCountLabelText(Label label) {
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            // The text is read from the model on the AWT thread, then set on the label on the FX
            // thread, because JavaFX nodes are changed on that thread.
            String s = alignmentAxisModel.getRequiredPointsText();
            Platform.runLater(() -> label.setText(s));
        });
    }
    
    private void addOptionsTo(ComboBox<PositionCallback> referencePointCombo) {
        // Raised before the thread hops, so any selection change caused by the refill is ignored.
        this.updating = true;
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            List<PositionCallback> options = this.alignmentAxisModel.getOptions(true);
            PositionCallback selectedOption = alignmentAxisModel.getSelectedOption();
            Platform.runLater(() -> {
                try {
                    referencePointCombo.getItems().setAll(options);
                    referencePointCombo.setValue(selectedOption);
                } finally {
                    this.updating = false;
                }
            });
        });
    }
    
}
