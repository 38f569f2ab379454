/*
 * Base for an active-survey settings dialog: subclasses supply the grid rows, an optional overlay
 * and a preferred size, and the base builds the panes, reads the model and shows a dialog with OK
 * and Cancel. show must run first, because it creates contentGrid and contextDialog, which
 * doLayout, the key handler and the buttons rely on. OK and Enter write through the model only
 * while it holds no ERROR entry; Cancel and Escape close without writing.
 */
package com.sellenia.sitesurvey.ui.device.activesurvey;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.sitesurvey.ui.device.activesurvey.ActiveSurveyConfigurationError.ASCErrorType;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.awt.Dimension;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.MapChangeListener;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;

public abstract class AbstractConfigurationView {

    protected final static int LABEL_PREF_WIDTH = 130;

    public static final double GRID_GAP = 10;

    final AbstractConfigurationModel model;

    ContextDialog<ContextDialogController> contextDialog;

    protected GridPane contentGrid;

    private AnchorPane layerPane;


    public AbstractConfigurationView(AbstractConfigurationModel model) {
        this.model  = model;
    }

    /**
     * Runs on every show, so each dialog gets fresh panes. The layer pane's min and max follow its
     * pref size, which showDialog sets from getPrefSize, so the dialog stays at that size. The
     * grid has three columns: right-aligned labels 130 wide, the input, and a centred 20-wide
     * column for error icons.
     */
    private void createContentPane() {
        layerPane = new AnchorPane();
        layerPane.setPadding(new Insets(GRID_GAP));
        layerPane.setMinSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
        layerPane.setMaxSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);

        contentGrid = new GridPane();
        contentGrid.setAlignment(Pos.CENTER);
        contentGrid.setHgap(20);
        contentGrid.setVgap(GRID_GAP);
        contentGrid.getStyleClass().add("configuration-pane");

        AnchorPane.setTopAnchor(contentGrid, GRID_GAP);
        AnchorPane.setRightAnchor(contentGrid, GRID_GAP);
        AnchorPane.setBottomAnchor(contentGrid, GRID_GAP);
        AnchorPane.setLeftAnchor(contentGrid, GRID_GAP);

        ColumnConstraints cc1 = new ColumnConstraints();
        cc1.setHalignment(HPos.RIGHT);
        cc1.setPrefWidth(LABEL_PREF_WIDTH);
        ColumnConstraints cc2 = new ColumnConstraints();
        ColumnConstraints cc3 = new ColumnConstraints();
        cc3.setHalignment(HPos.CENTER);
        cc3.setPrefWidth(20);

        contentGrid.getColumnConstraints().addAll(cc1, cc2, cc3);

        layerPane.getChildren().add(contentGrid);
    }

    /**
     * Prepares the content and shows the configuration dialog in the JavaFX thread.
     *
     * @param windowContext The context the dialog is shown in
     */
    public void show(final WindowContext windowContext) {

        // Pane building, model reading and dialog creation all run inside this JavaFX-thread task,
        // in that order.
        JavaFXUtil.runLaterInJfxThread(() -> {
            prepareContent();

            contextDialog =
                    new ContextDialogBuilder(windowContext)
                    .setContentNode(layerPane)
                    .setDialogTitle(Messages.getString("ActiveSurveyConfigurationView.Title"))
                    .setRightButtonText(Messages.getString("ActiveSurveyConfigurationView.Ok"))
                    .setRightButtonAction(() -> {
                        // With an ERROR entry, OK still closes the dialog but drops the edits;
                        // WARNING entries do not block the write.
                        if (!model.hasAnyError()) {
                            model.writeConfiguration();
                        }
                        contextDialog.dispose();
                    })
                    .setLeftButtonText(Messages.getString("ActiveSurveyConfigurationView.Cancel"))
                    .setLeftButtonAction(() -> contextDialog.dispose())
                    .build();

            // Disables OK while any entry has type ERROR and enables it otherwise, scanning the
            // whole map on each change instead of only the changed entry.
            MapChangeListener<String, ActiveSurveyConfigurationError> listener =
                    new MapChangeListener<String, ActiveSurveyConfigurationError>(){
                @Override
                public void onChanged(Change<? extends String, ? extends ActiveSurveyConfigurationError> change) {
                    for (ActiveSurveyConfigurationError error : model.getErrors().values()) {
                        if (error.getType() == ASCErrorType.ERROR) {
                            contextDialog.getParentController().disableRightButton(true);
                            return;
                        }
                    }
                    contextDialog.getParentController().disableRightButton(false);
                }
            };

            contextDialog.getParentController().disableRightButton(!model.getErrors().isEmpty());
            model.getErrors().addListener(listener);

            showDialog();
        });
    }

    private void prepareContent() {
        createContentPane();
        // Reading sets the model's properties, and their change listeners run validation, so
        // errors from the loaded values are already present when show sets the OK button's first
        // state.
        model.readConfiguration();

        Node overlayPane = overlayNode();
        // Added after the grid, so the overlay sits above it in the layer pane.
        if(overlayPane != null) {
            layerPane.getChildren().add(overlayPane);
        }

        // Runs last, once contentGrid exists and the model holds the loaded values.
        doLayout();
    }

    private void showDialog() {
        Dimension prefSize = getPrefSize();
        layerPane.setPrefSize(prefSize.getWidth(), prefSize.getHeight());
        contextDialog.getDialog().setLocationRelativeToParent();
        contextDialog.show();
    }

    protected abstract void doLayout();

    protected abstract Node overlayNode();

    protected abstract Dimension getPrefSize();

    public GridPane getContentGrid() {
        return contentGrid;
    }

    /**
     * Binds a text field to the property with a placeholder: while the field is unfocused and the
     * property is empty it shows emptyText, and otherwise the property's text. Typing reaches the
     * property only while the field has focus, so the placeholder never becomes the value. For
     * example, with an empty host, focusing the field replaces the placeholder with an empty
     * string, and leaving it empty shows the placeholder again without touching the property.
     */
    protected TextField createTextFieldWithEmptyNotification(StringProperty property, final String emptyText) {
        TextField passwordField = new TextField();
        JavaFXStyle.styleTextField(passwordField);

        Runnable update = () -> {
            if(!passwordField.focusedProperty().get() && property.get().isEmpty()) {
                passwordField.setText(emptyText);
            } else {
                passwordField.setText(property.get());
            }
        };
        passwordField.focusedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> update.run());
        property.addListener((ChangeListener<String>) (observable, oldValue, newValue) -> update.run());
        passwordField.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
             if(passwordField.focusedProperty().get()) {
                 property.set(newValue);
             }
         });
        update.run();

        return passwordField;
    }

    protected void addDefaultKeyListener(Node node) {
        node.setOnKeyPressed(event -> {
            if(event.getCode() == KeyCode.ESCAPE) {
                // Escape closes without writing, whatever the errors.
                contextDialog.dispose();
            } else if(event.getCode() == KeyCode.ENTER) {
                // Unlike the OK button, Enter with an ERROR entry keeps the dialog open.
                if (!model.hasAnyError()) {
                    model.writeConfiguration();
                    contextDialog.dispose();
                }
            }
        });
    }
}
