/*
 * Backs the one-click report form by creating and owning the file name, folder and title text
 * fields. It also owns the page type, document type, image and reportable selection
 * sub-controllers, all fed from the shared ReportService. The view fetches these through the
 * getters and lays them out. The folder field starts from the most recently used folder, else the
 * project file's folder, else a default path; chooseFolder replaces it and records the choice in
 * the recent list. report() reads every field and selection at call time and hands them in one
 * call to ReportService.startReportingTask.
 */
package com.sellenia.sitesurvey.ui.report;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.io.FileUtils;
import com.sellenia.commons.recent.FileEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.report.ReportingTaskListener;
import com.sellenia.sitesurvey.report.oneclick.DocumentType;
import com.sellenia.sitesurvey.report.oneclick.ReportService;
import com.sellenia.sitesurvey.ui.file.FileChooser;
import com.sellenia.sitesurvey.ui.image.ImageChooserController;
import com.sellenia.sitesurvey.ui.project.DocumentTypeSelectionController;
import com.sellenia.sitesurvey.ui.project.PageType;
import com.sellenia.sitesurvey.ui.project.PageTypeSelectionController;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.filechooser.FileChooserFactory;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.TextField;

public class ReportController {
    private static final int TYPE_SELECTION_WIDTH = 160;
    private static final int FOLDER_TEXTFIELD_WIDTH = 525;
    private static final int FILE_TEXTFIELD_WIDTH = 550;

    private final ReportService reportService;
    private final ProjectService projectService;

    private final TextField fileTextField;
    private final TextField folderTextField;
    private final TextField reportTitleTextField;

    private final PageTypeSelectionController pageTypeSelectionController;
    private final DocumentTypeSelectionController documentTypeSelectionController;
    private final ImageChooserController imageChooserController;
    private final ReportableSelectionController reportableSelectionController;
    /**
     * Recent report folders. Only element 0 is read, as the starting folder, and
     * setRecentDirectory is the only writer here.
     */
    private final RecentlyUsedElementsList<FileEntry> recentFolder;

    public ReportController(ReportService reportService,
                            ProjectService projectService,
                            WindowContext windowContext,
                            RecentlyUsedElementsList<FileEntry> recentFolder) {
        this.reportService = reportService;
        this.projectService = projectService;
        // The default name is built from the current project name through projectService, so that
        // field must be assigned before this line runs.
        fileTextField = new TextField(createInitialReportFilename());
        fileTextField.setPrefWidth(FILE_TEXTFIELD_WIDTH);
        folderTextField = new TextField();
        folderTextField.setPrefWidth(FOLDER_TEXTFIELD_WIDTH);
        this.recentFolder = recentFolder;
        // Folder fallback chain: the first recent folder, else the project file's parent, else the
        // default report saving path, else the user's home directory when that path throws
        // IOException.
        if(!this.recentFolder.listRecentlyUsedElements().isEmpty()) {
            folderTextField.setText(this.recentFolder.listRecentlyUsedElements().get(0).getFile().getAbsolutePath());
        }
        else {
            // getParent returns null when the current file path has no parent part, such as a bare
            // relative name.
            String parentPath = projectService.getCurrentFile().getParent();
            if(parentPath == null) {
                // No folder known for the project file, fall back to a default location
                try {
                    parentPath = FilePathsUtil.getDefaultReportSavingPath().toString();
                }
                catch (IOException ioException) {
                    parentPath = System.getProperty("user.home");
                }
            }
            folderTextField.setText(parentPath);
        }
        pageTypeSelectionController =
                new PageTypeSelectionController(reportService, TYPE_SELECTION_WIDTH);
        documentTypeSelectionController =
                new DocumentTypeSelectionController(reportService.documentTypeProperty(), TYPE_SELECTION_WIDTH);
        imageChooserController = new ImageChooserController(reportService, windowContext);
        reportTitleTextField = new TextField(reportService.getTitle());
        // Every edit of the title is pushed to reportService at once, so the service's title stays
        // in step with the field; report() also passes the field text explicitly.
        reportTitleTextField.textProperty().addListener((ChangeListener<String>) (observable, oldValue,
                                                                                  newValue) -> reportService.setTitle(reportTitleTextField.getText()));
        // The map, section and band selections are objects owned by reportService, so ticks in the
        // panels change the service's own selection state rather than a copy held here.
        reportableSelectionController = new ReportableSelectionController(
                reportService.getSelectableMaps(),
                reportService.getSelectableElements(),
                reportService.getReportableBands());
    }

    public TextField getFileTextField() {
        return fileTextField;
    }

    public TextField getFolderTextField() {
        return folderTextField;
    }

    public PageTypeSelectionController getPageTypeSelectionController() {
        return pageTypeSelectionController;
    }

    public DocumentTypeSelectionController getDocumentTypeSelectionController() {
        return documentTypeSelectionController;
    }

    public ImageChooserController getImageChooserController() {
        return imageChooserController;
    }

    public TextField getReportTitleTextField() {
        return reportTitleTextField;
    }

    /**
     * Built fresh on each call from the folder field's current text and the file field's name
     * checked against the selected document type's extension. Nothing is cached, so the result
     * follows any later edit or type change.
     */
    public File getOutputFile() {
        return new File(folderFile(), getReportFilename(documentTypeSelectionController.getSelectedDocumentType()));
    }

    private String createInitialReportFilename() {
        return MessageFormat.format(Messages.getString("ReportController.InitialReportFilename"),
                                    projectService.getCurrentProjectName());
    }

    /**
     * Starts the chooser at the folder field's current path. The result callback posts its work
     * with runLaterInJfxThread so the text field is only touched on the JavaFX thread; when the
     * dialog yields no files, nothing changes.
     */
    public void chooseFolder(WindowContext windowContext) {
        FileChooser folderChooser =
                FileChooserFactory.INSTANCE.createFolderChooser(folderFile().getAbsolutePath());
        folderChooser.titleProperty().set(Messages.getString("ReportController.SelectTargetFolderDialogTitle"));
        folderChooser.showOpenDialog(windowContext, files -> JavaFXUtil.runLaterInJfxThread(
                () -> {
                    if (files.isPresent()) {
                        File file = files.get().get(0);
                        folderTextField.setText(file.getAbsolutePath());
                        setRecentDirectory(file);
                    }
                }
        ));
    }

    private File folderFile() {
        return new File(folderTextField.getText());
    }

    private String getReportFilename(DocumentType documentType) {
        String filename = fileTextField.getText();
        // Only the name part of the checked file is returned, so any folder typed into the file
        // field is dropped and the folder field alone decides the location.
        return FileUtils.checkExtension(new File(filename), documentType.getExtension()).getName();
    }

    public void report(ReportingTaskListener listener) {
        File selectedFolder = folderFile();

        // The target folder, including missing parents, is created before anything else; if mkdirs
        // fails, the listener receives the intended output file and no reporting task starts.
        if (!selectedFolder.exists()) {
            if (!selectedFolder.mkdirs()) {
                listener.reportCanNotCreateFolderForFile(getOutputFile());
                return;
            }
        }

        // Page type, document type, image bytes and title are all read at this moment from the
        // sub-controllers and fields, then passed together to the service.
        File outputFile = getOutputFile();
        PageType selectedPageType = pageTypeSelectionController.getSelectedPageType();
        DocumentType selectedDocumentType = documentTypeSelectionController.getSelectedDocumentType();
        byte[] selectedImageBytes = imageChooserController.getSelectedImageBytes();
        reportService.startReportingTask(
                outputFile, selectedPageType, selectedDocumentType,
                selectedImageBytes, listener, reportTitleTextField.getText());
    }

    public ReportableSelectionController getReportableSelectionController() {
        return reportableSelectionController;
    }

    /**
     * Sets the list's maximum count to 1 before each add, then stores the chosen folder, which the
     * next constructor reads as element 0.
     */
    private void setRecentDirectory(File file) {
        recentFolder.setMaximumElementCount(1);
        recentFolder.add(new FileEntry(file));
    }
}
