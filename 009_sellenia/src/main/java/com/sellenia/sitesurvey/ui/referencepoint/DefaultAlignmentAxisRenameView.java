/*
 * JavaFX dialog for renaming an alignment axis: one text field in a grid, hosted in a
 * ContextDialog with Cancel on the left and OK on the right. The constructor queues the dialog's
 * construction on the JavaFX thread. show hands the axis to the base class, then sets fresh
 * content and shows the dialog on that thread. Closing the dialog or pressing Cancel goes to
 * cancelPressed, and Enter or OK goes to okPressed. Every text change calls outputChanged, so the
 * delegate can toggle OK through setOkEnabled.
 */
package com.sellenia.sitesurvey.ui.referencepoint;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.beans.InvalidationListener;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

public class DefaultAlignmentAxisRenameView extends BaseRenameView<AlignmentAxis, String> {

    private static final double DIALOG_PREF_WIDTH = 400;
    private static final double DIALOG_PREF_HEIGHT = 60;

    private final TextField name;

    private ContextDialog<ContextDialogController> contextDialog;
    private static final int NAME_PREF_COLUMNS = 20;

    public DefaultAlignmentAxisRenameView(WindowContext windowContext) {
        name = new TextField();
        name.setPrefColumnCount(NAME_PREF_COLUMNS);
        // Programmatic edits also fire this listener, including the setText in inputChanged, so
        // the OK state is recomputed as soon as an axis is loaded.
        name.textProperty().addListener((InvalidationListener) o -> outputChanged());

        // contextDialog stays null until this runnable has run. hide, setOkEnabled and show's own
        // runnable all use it directly.
        JavaFXUtil.runLaterInJfxThread(() -> {
            contextDialog = new ContextDialog.ContextDialogBuilder(windowContext)
                    .setDialogTitle(Messages.getString("DefaultAlignmentAxisRenameView.DialogTitle"))
                    .setCloseDialogAction(() -> cancelPressed())
                    .setLeftButtonAction(() -> cancelPressed())
                    .setLeftButtonText(Messages.getString("CancelAction.Name"))
                    .setEnterPressAction(() -> okPressed())
                    .setRightButtonAction(() -> okPressed())
                    .setRightButtonText(Messages.getString("OkAction.Name"))
                    .build();
            contextDialog.addHideUpdateListener(() -> contextDialog.dispose());
        });
    }

    @Override
    public void show(AlignmentAxis input) {
        super.show(input);
        JavaFXUtil.runLaterInJfxThread(() -> {
            // A new pane is built on each show, but the same TextField instance is reused. JavaFX
            // moves a node into its new parent, so the field leaves any earlier pane.
            contextDialog.getParentController().setContent(getRenamePane());
            contextDialog.show();
        });
    }

    /**
     * Places the label in column 0 with 10 px side padding and the field in column 1, inside a
     * grid with 20 px padding on every side.
     */
    private VBox getRenamePane() {
        VBox content = new VBox();
        content.setPrefSize(DIALOG_PREF_WIDTH, DIALOG_PREF_HEIGHT);
        Label nameLabel = new Label(Messages.getString("DefaultAlignmentAxisRenameView.NameLabel"));
        nameLabel.setPadding(new Insets(0, 10, 0, 10));
        GridPane namePane = new GridPane();
        namePane.setPadding(new Insets(20));
        namePane.add(nameLabel, 0, 0);
        namePane.add(name, 1, 0);
        content.getChildren().add(namePane);
        return content;
    }

    @Override
    public void hide() {
        super.hide();
        contextDialog.hide();
    }

    @Override
    protected void inputChanged() {
        // Relies on the base class having set input before calling this; a null input would fail
        // here.
        name.setText(input.getName());
    }

    @Override
    public void setOkEnabled(boolean enabled) {
        // The controller call takes a disable flag, so the enabled value is inverted.
        contextDialog.getParentController().disableRightButton(!enabled);
    }

    @Override
    public String getOutput() {
        return name.getText();
    }
}
