/*
 * JavaFX controller behind the WCS structure export dialog: it sets the localized label texts,
 * lets the user pick a target folder, and builds the output file from that folder and the campus
 * name. The directory label holds the chosen folder as its text, so initTextfields, the folder
 * chooser and getSelectedFile all meet through it. createFileChooser and initTextfields use the
 * injected controls, so they must be called after FXML loading.
 */
package com.sellenia.sitesurvey.ui.project.export.wcs;

import com.sellenia.commons.recent.FileEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.file.FileChooser;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.filechooser.FileChooserFactory;

import java.io.File;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;

public class FileExportWcsStructureController {

    @FXML
    private Button chooseDirectoryButton;

    @FXML
    private Label campusNameLabel;

    @FXML
    private Label descriptionLabel;

    @FXML
    private Label exportToLabel;

    @FXML
    private TextField campusNameTextField;

    @FXML
    private Label directoryLabel;

    private FileChooser directoryChooser;

    /**
     * Called by the FXML loader once the annotated fields are injected.
     */
    @FXML
    private void initialize() {
        descriptionLabel.setText(Messages
                .getString("FileExportWcsXmlAction.ExportToWCSDescription"));
        descriptionLabel.setWrapText(true);
        campusNameLabel.setText(Messages.getString("FileExportWcsXmlAction.CampusNameLabel"));
        campusNameTextField.setTooltip(new Tooltip(Messages.getString("FileExportWcsXmlAction.CampusNameFieldTooltip")));
        JavaFXStyle.styleTextField(campusNameTextField);
        exportToLabel.setText(Messages.getString("FileExportWcsXmlAction.ExportLabel"));
        // Long paths are cut at the start so that the end of the folder path stays visible.
        directoryLabel.setTextOverrun(OverrunStyle.LEADING_ELLIPSIS);
        chooseDirectoryButton.setText(Messages.getString("FileExportImageView.Choose"));
        JavaFXStyle.styleButton(chooseDirectoryButton, false);
    }

    /**
     * The chooser opens at the current project file's path. Its result arrives in a callback that
     * is moved onto the JavaFX thread before it touches the label, and only the first selected
     * folder is used. An absent or empty result leaves the label unchanged.
     */
    public void createFileChooser(RecentlyUsedElementsList<FileEntry> recentlyUsedWcsExportFiles, ProjectService projectService) {
        directoryChooser = FileChooserFactory.INSTANCE.createFolderChooser(new File(projectService.getCurrentFile().getAbsolutePath()).toString());
        chooseDirectoryButton.setOnAction(actionEvent -> {
                    directoryChooser
                    .showOpenDialog(WindowContext.getWindowParentForNode(chooseDirectoryButton),
                            filesOptional -> JavaFXUtil.runLaterInJfxThread(() -> {
                                if (filesOptional.isPresent()) {
                                    final List<File> files = filesOptional.get();
                                    if (!files.isEmpty()) {
                                        directoryLabel.setText(files.get(0).getPath());
                                    }
                                }

                            }));
                }
        );
    }

    /**
     * The directory defaults to the project file's folder, or to the user's home directory when
     * the project has no local file.
     */
    public void initTextfields(ProjectService projectService) {
        final String currentProjectName = projectService.getCurrentProjectName();
        campusNameTextField.setText(currentProjectName);
        if(projectService.currentProjectHasLocalFile()){
            directoryLabel.setText(projectService.getCurrentFile().getParentFile().getAbsolutePath());
        }
        else{
            directoryLabel.setText(System.getProperty("user.home"));
        }
    }

    public String getCampusName() {
        return campusNameTextField.getText();
    }

    /**
     * For example, folder /data/exports and campus name Main give /data/exports/Main.zip; the name
     * is used as typed.
     */
    public File getSelectedFile() {
        return new File(directoryLabel.getText(), getCampusName() + ".zip");
    }
}
