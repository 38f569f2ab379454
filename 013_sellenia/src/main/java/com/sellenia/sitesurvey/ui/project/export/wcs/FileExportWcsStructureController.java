/*
 * Controls the content of the WCS export dialog. initialize localises the labels. The owning
 * action must then call createFileChooser and initTextfields before the dialog is shown. The
 * chosen directory lives only as the text of directoryLabel, and getSelectedFile builds the output
 * path from that text and the campus name field, so the displayed folder is exactly where the file
 * goes.
 */
package com.sellenia.sitesurvey.ui.project.export.wcs;

import com.sellenia.commons.recent.FileEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.file.FileChooser;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.filechooser.FileChooserFactory;

import java.io.File;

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

    @FXML
    private void initialize()
    {
        campusNameLabel.setText(Messages.getString("FileExportWcsXmlAction.CampusNameLabel"));
        chooseDirectoryButton.setText(Messages.getString("FileExportImageView.Choose"));
        campusNameTextField.setTooltip(new Tooltip(Messages.getString("FileExportWcsXmlAction.CampusNameFieldTooltip")));
        descriptionLabel.setText(Messages.getString("FileExportWcsXmlAction.ExportToWCSDescription"));
        descriptionLabel.setWrapText(true);
        exportToLabel.setText(Messages.getString("FileExportWcsXmlAction.ExportLabel"));
        // A leading ellipsis keeps the end of a long path, the deepest folder, visible when the
        // label is too narrow.
        directoryLabel.setTextOverrun(OverrunStyle.LEADING_ELLIPSIS);
    }
    
    public void createFileChooser(RecentlyUsedElementsList<FileEntry> recentlyUsedWcsExportFiles, ProjectService projectService)
    {
        // The folder chooser starts at the absolute path of the current project file.
        directoryChooser = FileChooserFactory.INSTANCE
                .createFolderChooser(new File(projectService.getCurrentFile().getAbsolutePath()).toString());
        chooseDirectoryButton.setOnAction((event) -> {
            directoryChooser.showOpenDialog(WindowContext.getWindowParentForNode(chooseDirectoryButton),
                    (result) -> JavaFXUtil.runLaterInJfxThread(() -> {
                        if (result.isPresent())
                        {
                            if (!result.get().isEmpty())
                            {
                                directoryLabel.setText(result.get().get(0).getPath());
                            }
                        }
                    }));
        });
    }
    
    public void initTextfields(ProjectService projectService)
    {
        campusNameTextField.setText(projectService.getCurrentProjectName());
        // The default folder is the project file's parent directory when the project has a local
        // file, otherwise the user.home system property.
        if ( projectService.currentProjectHasLocalFile() )
        {
            directoryLabel.setText(projectService.getCurrentFile().getParentFile().getAbsolutePath());
        } else
        {
            directoryLabel.setText(System.getProperty("user.home"));
        }
    }
    
    public String getCampusName()
    {
        return campusNameTextField.getText();
    }
    
    public File getSelectedFile()
    {
        // For example, a label of /home/u/exports and a campus name of Main give
        // /home/u/exports/Main.zip.
        return new File(directoryLabel.getText(), getCampusName() + ".zip");
    }
}
