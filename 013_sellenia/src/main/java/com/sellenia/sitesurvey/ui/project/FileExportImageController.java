/*
 * Backs an FXML form for exporting an image, where the user picks a directory, a file name and one
 * of four formats. After FXML injection, initialize sets the localized labels. initData then ties
 * the text fields, chooser button and radio buttons to a FileExportImageModel. The two text fields
 * and the model's properties update each other through listeners in both directions.
 * validateFileName appends the chosen format's extension when the typed name seems to lack one.
 */
package com.sellenia.sitesurvey.ui.project;

import static com.sellenia.locale.Messages.getString;

import com.sellenia.sitesurvey.ui.file.FileChooser;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.filechooser.FileChooserFactory;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class FileExportImageController {

    private static final String EMPTY_SPACE = " ";

    /**
     * This counter is read by the file name listener. While it is nonzero, typed text is not
     * copied into the model.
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
    private void initialize() {
        imageFormatTitle.setText(EMPTY_SPACE + getString("FileExportImageView.ImageTypeLabel") + EMPTY_SPACE);
        imagePathTitle.setText(EMPTY_SPACE + getString("FileExportImageView.ImagePath") + EMPTY_SPACE);
        directoryLabel.setText(getString("FileExportImageView.Directory"));
        fileNameLabel.setText(getString("FileExportImageView.FileName"));
        chooseReportDirectoryButton.setText(getString("FileExportImageView.Choose"));
        toggleGroup = new ToggleGroup();
    }

    /**
     * Must run after FXML injection, because each helper copies the model's current value into an
     * injected control and then attaches listeners.
     */
    public void initData(FileExportImageModel model) {
        createExportDirectoryTextField(model);
        createExportFileNameTextField(model);
        createFileChooserButton(model);
        initButtons(model);
    }

    private void createExportFileNameTextField(FileExportImageModel model) {
        exportFileNameTextField.setText(
                model.exportFileName().get());
        // The model-to-field listener sets the text only when it differs. When the field listener
        // pushes a typed value into the model, the echo back therefore stops here instead of
        // looping.
        model.exportFileName().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            if (!newValue.equals(exportFileNameTextField.getText())) {
                exportFileNameTextField.setText(newValue);
            }
        });
        // While editing is nonzero, field changes stay in the text field and do not reach the
        // model until a later change happens with the counter at zero.
        exportFileNameTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            if (editing.get() != 0) {
                return;
            }
            model.setExportFileName(exportFileNameTextField.getText());
        });
    }

    private void createExportDirectoryTextField(FileExportImageModel model) {
        exportDirectoryTextField.setText(model.exportDirectory().get());
        model.exportDirectory().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            if (!newValue.equals(exportDirectoryTextField.getText())) {
                exportDirectoryTextField.setText(newValue);
            }
        });
        // Unlike the file name field, this field has no editing guard, so every keystroke updates
        // the model's export directory.
        exportDirectoryTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            model.setExportDirectory(exportDirectoryTextField.getText());
        });
    }

    private void createFileChooserButton(FileExportImageModel model) {
        chooseReportDirectoryButton.setOnAction((action) -> {
            FileChooser fileChooser = FileChooserFactory.INSTANCE.createFileChooser(model.exportDirectory().get());
            fileChooser.titleProperty().set(getString("FileExportImageView.SelectExportDirectoryDialogTitle"));
            fileChooser.setDirectorySelectionMode(true);
            // The chooser's result is moved onto the JavaFX thread before touching the model. The
            // model listener then updates the directory field. An empty or absent selection leaves
            // the directory as it was.
            fileChooser.showOpenDialog(WindowContext.getWindowParentForNode(chooseReportDirectoryButton), (optional) -> {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    if (optional.isPresent() && !optional.get().isEmpty()) {
                        model.setExportDirectory(optional.get().get(0).getAbsolutePath());
                    }
                });
            });
        });
    }

    /**
     * Only the button whose name equals the model's format extension starts selected. If the
     * extension matches none of png, jpg, gif or bmp, no button is selected.
     */
    private void initButtons(FileExportImageModel model) {
        String formatExtension = model.formatExtension().get();
        setNameAndAction(pngButton, model, "png", "png".equals(formatExtension));
        setNameAndAction(jpgButton, model, "jpg", "jpg".equals(formatExtension));
        setNameAndAction(gifButton, model, "gif", "gif".equals(formatExtension));
        setNameAndAction(bmpButton, model, "bmp", "bmp".equals(formatExtension));
    }

    /**
     * Clicking a button stores its lowercase name as the model's format extension.
     */
    private void setNameAndAction(RadioButton button, FileExportImageModel model, String name, boolean state) {
        button.setText(name);
        button.setSelected(state);
        button.setOnAction((event) -> model.setFormatExtension(name));
    }

    /**
     * Only the fourth-from-last character is checked. For example, "plan.png" keeps its name
     * because position 4 of 8 is '.', while "plan" becomes "plan.jpg" with jpg selected. "a.jpeg"
     * becomes "a.jpeg.jpg" because its dot is not in that position. A name with a different
     * 3-letter extension, such as "x.bmp" with png selected, is left unchanged.
     */
    void validateFileName(FileExportImageModel model) {
        String text = exportFileNameTextField.getText();

        // Assume that extension has a form '.xxx' and is at the end of name.
        boolean hasExtension = text.length() >= 4 && text.charAt(text.length() - 4) == '.';
        if (!hasExtension) {
            model.setExportFileName(text.concat("." + model.formatExtension().get()));
        }
    }

}
