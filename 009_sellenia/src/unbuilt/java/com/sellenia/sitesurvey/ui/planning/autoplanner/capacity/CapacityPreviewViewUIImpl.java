/*
 * Implements CapacityPreviewView with a ContextDialog loaded from CapacityPreview.fxml under the
 * given parent window. initialize queues dialog creation on the JavaFX thread, supplies a
 * CapacityPreviewController for the model and passes the estimate to it. setVisible and isVisible
 * then act on that dialog, so they depend on initialize's queued work having run first.
 */
package com.sellenia.sitesurvey.ui.planning.autoplanner.capacity;

import com.sellenia.planning.api.system.CapacityPlanningEstimate;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.planning.AutoPlannerModel;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

public class CapacityPreviewViewUIImpl implements CapacityPreviewView {

    private static final String VIEW_FXML = "CapacityPreview.fxml";
    private static final String VIEW_TITLE = "Capacity Preview";

    private ContextDialog<CapacityPreviewController> contextDialog;
    private final WindowContext parent;

    public CapacityPreviewViewUIImpl(WindowContext parent) {
        this.parent = parent;
    }


    @Override
    public void initialize(AutoPlannerModel model, CapacityPlanningEstimate estimate) {
        JavaFXUtil.runLaterInJfxThread(() -> {

            // The controller factory ignores the requested class and always returns a new
            // controller for this model; closing the dialog hides it through hideDialogAction.
            contextDialog = new ContextDialogBuilder<CapacityPreviewController>(parent)
                    .setFxmlName(getClass().getResource(VIEW_FXML))
                    .setControllerFactory(c -> new CapacityPreviewController(model))
                    .setDialogTitle(VIEW_TITLE)
                    .setCloseDialogAction(() -> hideDialogAction())
                    .build();
            contextDialog.getContentController().initComponentsData(contextDialog.getDialog(), 
                    contextDialog.getParentController(), estimate);
        });
    }


    private void hideDialogAction() {
        contextDialog.hide();
    }


    @Override
    public void setVisible(boolean visible) {
        contextDialog.setVisible(visible);
    }


    @Override
    public boolean isVisible() {
        // Reads the current value of the dialog window's visible property.
        return contextDialog.getDialog().visible().get();
    }
}
