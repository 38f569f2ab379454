/*
 * Builds and shows the settings dialog for an AbstractConfigurationModel. show builds the panes,
 * has the model read its settings and lets the subclass add its controls and optional overlay. It
 * then wraps everything in a ContextDialog whose OK button writes the settings and whose Cancel
 * button closes it. The OK button's enabled state follows the model's errors map. The helpers give
 * subclasses a text field with a gray placeholder and Enter/Escape handling tied to the same
 * dialog.
 */
package com.sellenia.sitesurvey.ui.device.activesurvey;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.awt.Dimension;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.MapChangeListener;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;

public abstract class AbstractConfigurationView {

    private static final int CONTENT_WIDTH = 560;
    private static final int CONTENT_HEIGHT = 350;

    final AbstractConfigurationModel model;
    /**
     * Assigned only inside show; key handlers from addDefaultKeyListener read it when a key is
     * pressed, so show must have run by then.
     */
    ContextDialog<ContextDialogController> contextDialog;
    private GridPane content;
    private StackPane stackPane;
    private BorderPane mainPane;

    public AbstractConfigurationView(AbstractConfigurationModel model) {
        this.model = model;
    }

    public void show(WindowContext relativeToWindowContext) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            prepareContent();

            contextDialog = new ContextDialogBuilder(relativeToWindowContext)
                    .setContentNode(mainPane)
                    .setDialogTitle(Messages.getString("ActiveSurveyConfigurationView.Title"))
                    .setCssStyles(getClass().getResource("active-survey-configuration-style.css").toExternalForm())
                    .setRightButtonText(Messages.getString("ActiveSurveyConfigurationView.Ok"))
                    .setRightButtonAction(() -> {
                        // With blocking errors OK still closes the dialog, just without writing.
                        if (!model.hasAnyError()) {
                            model.writeConfiguration();
                        }
                        contextDialog.dispose();
                    })
                    .setLeftButtonText(Messages.getString("ActiveSurveyConfigurationView.Cancel"))
                    .setLeftButtonAction(() -> {
                        contextDialog.dispose();
                    })
                    .build();

            // The initial state disables the button when the map holds any entry, warnings
            // included; the listener below re-enables it whenever no ERROR entry remains.
            contextDialog.getParentController().disableRightButton(!model.getErrors().isEmpty());

            model.getErrors().addListener(new MapChangeListener<String, ActiveSurveyConfigurationError>() {
                @Override
                public void onChanged(MapChangeListener.Change<? extends String, ? extends ActiveSurveyConfigurationError> change) {
                    boolean hasError = false;
                    for (ActiveSurveyConfigurationError e : model.getErrors().values()) {
                        if (e.getType() == ActiveSurveyConfigurationError.ASCErrorType.ERROR) {
                            contextDialog.getParentController().disableRightButton(true);
                            hasError = true;
                            break;
                        }
                    }
                    if (!hasError) {
                        contextDialog.getParentController().disableRightButton(false);
                    }
                }
            });

            showDialog();
        });
    }

    private void prepareContent() {
        createContentPane();

        // Reading sets the model's properties, and a value that differs from the current one
        // triggers validation, so the errors map reflects the loaded settings before the button
        // state is set; an unchanged value triggers none.
        model.readConfiguration();

        // createContentPane already added content once; clearing first keeps JavaFX from rejecting
        // the same node as a duplicate child.
        stackPane.getChildren().clear();
        stackPane.getChildren().add(content);
        final Node overlayNode = overlayNode();
        if (overlayNode != null) {
            stackPane.getChildren().add(overlayNode);
        }

        doLayout();
    }

    private void createContentPane() {
        content = new GridPane();
        content.getStyleClass().add("grid");
        content.setPrefSize(CONTENT_WIDTH, CONTENT_HEIGHT);

        stackPane = new StackPane();
        stackPane.getChildren().add(content);

        mainPane = new BorderPane();
        mainPane.setCenter(stackPane);
        mainPane.getStyleClass().add("grid");
    }

    private void showDialog() {
        // The subclass size overrides the 560 by 350 default given to the grid.
        mainPane.setPrefWidth(getPrefSize().getWidth());
        mainPane.setPrefHeight(getPrefSize().getHeight());
        contextDialog.getDialog().setLocationRelativeToParent();
        contextDialog.show();
    }

    protected abstract void doLayout();

    protected abstract Node overlayNode();

    protected abstract Dimension getPrefSize();

    public StackPane getStackPane() {
        return stackPane;
    }

    public GridPane getContent() {
        return content;
    }

    /**
     * Shows emptyText in gray while the field is unfocused and strProp is empty, and the real
     * value in black otherwise. strProp must not hold null, since formatter calls isEmpty on it.
     */
    protected TextField createTextFieldWithEmptyNotification(StringProperty strProp, final String emptyText) {
        final TextField textField = new TextField();
        final Runnable formatter = () -> {
            if (!textField.focusedProperty().get() && strProp.get().isEmpty()) {
                textField.setStyle("-fx-text-fill: gray");
                textField.setText(emptyText);
            } else {
                textField.setStyle("-fx-text-fill: black");
                textField.setText(strProp.get());
            }
        };

        //create event listeners
        textField.focusedProperty().addListener((ChangeListener<Boolean>) (v, ov, nv) -> {
            formatter.run();
        });

        strProp.addListener((ChangeListener<String>) (v, ov, nv) -> {
            formatter.run();
        });

        // Only a focused field writes back, so the placeholder set by formatter never reaches
        // strProp; a typed value returns through strProp's listener into formatter, whose setText
        // with the same string fires no further change.
        textField.textProperty().addListener((ChangeListener<String>) (v, ov, nv) -> {
            if (textField.focusedProperty().get()) {
                strProp.set(nv);
            }
        });

        //and fire initial value
        formatter.run();

        return textField;
    }

    /**
     * Escape closes without saving; Enter writes and closes only when hasAnyError is false,
     * otherwise the dialog stays open; other keys are ignored.
     */
    protected void addDefaultKeyListener(Node node) {
        node.setOnKeyPressed((KeyEvent event) -> {
            if (event.getCode() == KeyCode.ESCAPE) {
                contextDialog.dispose();
                return;
            }

            if (event.getCode() != KeyCode.ENTER) {
                return;
            }

            if (!model.hasAnyError()) {
                model.writeConfiguration();
                contextDialog.dispose();
            }
        });
    }
}
