/*
 * Connects the FXML controls of the image export dialog to a FileExportImageModel. initialize runs
 * when the FXML loads: it sets localized labels, unchecks the legend box and styles controls.
 * initData must then be called with the model. It syncs the directory and file name fields with
 * the model in both directions, wires the directory chooser and preselects the format radio button
 * that matches the model's extension. The legend checkbox works only when the heatmap is valid for
 * export. validateFileName appends the current format extension to a name without one.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.file.FileChooser;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.filechooser.FileChooserFactory;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class FileExportImageController {

    /**
     * Padding placed on both sides of the section titles.
     */
    private static final String EMPTY_SPACE = " ";

    /**
     * Checked by the file name listener. While it is nonzero, edits to the file name field are not
     * pushed to the model.
     */
    private final AtomicInteger editing = new AtomicInteger(0);

    @FXML
    private BorderPane borderPane;

    @FXML
    private Button chooseReportDirectoryButton;

    @FXML
    private Label directoryLabel;

    @FXML
    private Label fileNameLabel;

    @FXML
    private Label imageFormatTitle;

    @FXML
    private Label imagePathTitle;

    @FXML
    private RadioButton pngButton;

    @FXML
    private RadioButton jpgButton;

    @FXML
    private RadioButton gifButton;

    @FXML
    private RadioButton bmpButton;

    @FXML
    private StackPane imageFormatPane;

    @FXML
    private StackPane imagePathPane;

    @FXML
    private TextField exportDirectoryTextField;

    @FXML
    private TextField exportFileNameTextField;

    @FXML
    private ToggleGroup toggleGroup;

    @FXML
    private VBox contentBox;

    @FXML
    private HBox includeLegendBox;

    @FXML
    private Label includeLegendLabel;

    @FXML
    private CheckBox includeLegendCheckbox;

    @FXML
    private void initialize() {
        imageFormatTitle.setText(EMPTY_SPACE + Messages.getString("FileExportImageView.ImageTypeLabel") + EMPTY_SPACE);
        imagePathTitle.setText(EMPTY_SPACE + Messages.getString("FileExportImageView.ImagePath") + EMPTY_SPACE);
        directoryLabel.setText(Messages.getString("FileExportImageView.Directory"));
        fileNameLabel.setText(Messages.getString("FileExportImageView.FileName"));
        chooseReportDirectoryButton.setText(Messages.getString("FileExportImageView.Choose"));
        includeLegendLabel.setText(Messages.getString("FileExportImageView.IncludeLegend"));
        includeLegendCheckbox.setSelected(false);
        toggleGroup = new ToggleGroup();
        initStyling();
    }

    private void initStyling() {
        JavaFXStyle.styleButton(chooseReportDirectoryButton);
        JavaFXStyle.styleTextField(exportDirectoryTextField);
        JavaFXStyle.styleTextField(exportFileNameTextField);
        JavaFXStyle.styleLabel(includeLegendLabel);
    }

    public void initData(FileExportImageModel model) {
        createExportDirectoryTextField(model);
        createExportFileNameTextField(model);
        createFileChooserButton(model);
        initButtons(model);
        // When the heatmap is not valid for export, the whole legend row is disabled and no
        // listener is attached. The model's legend setting is then never changed from this view.
        if (model.isHeatmapValidForExport()) {
            includeLegendCheckbox.selectedProperty()
                    .addListener((value, old, newValue) -> model.setIncludeLegend(newValue));
        } else {
            includeLegendBox.setDisable(true);
        }
    }

    private void createExportFileNameTextField(FileExportImageModel model) {
        // The field starts from the model value. The model listener rewrites the field only when
        // the text differs, which stops the two listeners from echoing the same value back and
        // forth.
        exportFileNameTextField.setText(model.exportFileName().get());
        model.exportFileName().addListener((value, old, newValue) -> {
            final String fileName = newValue;
            if (!fileName.equals(exportFileNameTextField.getText())) {
                exportFileNameTextField.setText(fileName);
            }
        });
        exportFileNameTextField
                .textProperty()
                .addListener(
                        (ChangeListener<String>) (value, old, newValue) -> {
                            if (this.editing.get() != 0) {
                                return;
                            }
                            // Reads the field text, which equals newValue at this point.
                            model.setExportFileName(exportFileNameTextField.getText());
                        });
    }

    private void createExportDirectoryTextField(FileExportImageModel model) {
        exportDirectoryTextField.setText(model.exportDirectory().get());
        model.exportDirectory().addListener((value, old, newValue) -> {
            final String filePath = newValue;
            if (!filePath.equals(exportDirectoryTextField.getText())) {
                exportDirectoryTextField.setText(filePath);
            }
        });
        // Unlike the file name field, every directory edit is pushed to the model, with no editing
        // check.
        exportDirectoryTextField
                .textProperty()
                .addListener(
                        (ChangeListener<String>) (value, old, newValue) -> {
                            model.setExportDirectory(exportDirectoryTextField.getText());
                        });
    }

    private void createFileChooserButton(FileExportImageModel model) {
        chooseReportDirectoryButton.setOnAction(event -> {
            // The chooser opens at the model's current directory, in directory-selection mode.
            FileChooser fileChooser = FileChooserFactory.INSTANCE.createFileChooser(model.exportDirectory().get());
            fileChooser.titleProperty().set(Messages.getString("FileExportImageView.SelectExportDirectoryDialogTitle"));
            fileChooser.setDirectorySelectionMode(true);
            fileChooser
                    .showOpenDialog(
                            WindowContext.getWindowParentForNode(chooseReportDirectoryButton),
                            files -> JavaFXUtil.runLaterInJfxThread(() -> {
                                if (!files.isPresent()) {
                                    return;
                                }
                                if (files.get().isEmpty()) {
                                    return;
                                }
                                model.setExportDirectory(files.get().get(0).getAbsolutePath());
                            }));

        });
    }

    private void initButtons(FileExportImageModel model) {
        // One button is preselected when the model extension is png, jpg, gif or bmp; any other
        // extension leaves none selected.
        String extension = model.formatExtension().get();
        initRadioText(pngButton, model, "png", "png".equals(extension));
        initRadioText(jpgButton, model, "jpg", "jpg".equals(extension));
        initRadioText(gifButton, model, "gif", "gif".equals(extension));
        initRadioText(bmpButton, model, "bmp", "bmp".equals(extension));
    }

    private void initRadioText(RadioButton radio ,FileExportImageModel model, String format, boolean isSelected) {
        radio.setText(format);
        radio.setSelected(isSelected);
        // Choosing a button sets the model's extension to that button's format string.
        radio.setOnAction(event -> model.setFormatExtension(format));
    }

    /**
     * Only a dot four characters from the end counts as an extension. With png as the current
     * format, "plan.png" stays as it is, "plan" becomes "plan.png", and "plan.jpeg" becomes
     * "plan.jpeg.png" because its fourth-from-last character is 'j'.
     */
    void validateFileName(final FileExportImageModel model) {
        String editedFileName = exportFileNameTextField.getText();
        // names shorter than a dot plus a three-letter extension cannot carry one
        if (editedFileName.length() < 4 || editedFileName.charAt(editedFileName.length() - 4) != '.') {
            model.setExportFileName(editedFileName.concat("." + model.formatExtension().get()));
        }
    }
}
