/*
 * Backs the report dialog: it owns the file name, folder and title text fields and the selection
 * controllers for page type, document type, image and reportable content, all fed from the report
 * service. The constructor fills each field with a default. chooseFolder lets the user pick a
 * folder and records it as the recent folder. report builds the output file from the folder and
 * file fields and the chosen document type, creates the folder if it is missing, then starts the
 * reporting task. The title field writes back to the service on every edit, so the service title
 * always matches the field.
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
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.filechooser.FileChooserFactory;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import javafx.scene.control.TextField;

public class ReportController {

    /**
     * These are preferred widths in JavaFX layout units for the type selectors and the two path
     * fields.
     */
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
     * Holds the recently used report folders. Entry 0 seeds the folder field, and
     * setRecentDirectory keeps the list to one entry.
     */
    private final RecentlyUsedElementsList<FileEntry> recentFolder;

    public ReportController(ReportService reportService, ProjectService projectService, WindowContext parent, RecentlyUsedElementsList<FileEntry> recentFolder) {
        this.reportService = reportService;
        // projectService must be assigned before the next line, because
        // createInitialReportFilename reads this field.
        this.projectService = projectService;

        this.fileTextField = JavaFXStyle.createStyledTextField(createInitialReportFilename(), true, true);
        this.fileTextField.setPrefWidth(FILE_TEXTFIELD_WIDTH);

        this.folderTextField = JavaFXStyle.createStyledTextField("", true, true);
        this.folderTextField.setPrefWidth(FOLDER_TEXTFIELD_WIDTH);

        this.recentFolder = recentFolder;
        // The folder default is chosen in this order: the most recent folder, then the folder of
        // the current project file, then the default report saving path, then the user's home
        // directory if that path throws IOException.
        if (!this.recentFolder.listRecentlyUsedElements().isEmpty()) {
            this.folderTextField.setText(this.recentFolder.listRecentlyUsedElements().get(0).getFile().getAbsolutePath());
        } else {
            // getParent() returns null when the project file path has no parent part. Only then is
            // the default report path tried.
            String defaultDir = projectService.getCurrentFile().getParent();
            if (defaultDir == null) {
                try {
                    defaultDir = FilePathsUtil.getDefaultReportSavingPath().toString();
                } catch (IOException e) {
                    defaultDir = System.getProperty("user.home");
                }
            }
            this.folderTextField.setText(defaultDir);
        }

        this.pageTypeSelectionController = new PageTypeSelectionController(reportService, TYPE_SELECTION_WIDTH);
        this.documentTypeSelectionController = new DocumentTypeSelectionController(reportService.documentTypeProperty(), TYPE_SELECTION_WIDTH);
        this.imageChooserController = new ImageChooserController(reportService, parent);

        this.reportTitleTextField = JavaFXStyle.createStyledTextField(reportService.getTitle(), true, true);
        // Every keystroke copies the whole text into the service title; the old and new values
        // passed in go unused.
        this.reportTitleTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            this.reportService.setTitle(this.reportTitleTextField.getText());
        });

        // The three reportable selections are read from the service once, here. The controller
        // keeps the objects it received, not copies.
        this.reportableSelectionController = new ReportableSelectionController(reportService.getSelectableMaps(), reportService.getSelectableElements(), reportService.getReportableBands());
    }

    public TextField getFileTextField() {
        return this.fileTextField;
    }

    public TextField getFolderTextField() {
        return this.folderTextField;
    }

    public PageTypeSelectionController getPageTypeSelectionController() {
        return this.pageTypeSelectionController;
    }

    public DocumentTypeSelectionController getDocumentTypeSelectionController() {
        return this.documentTypeSelectionController;
    }

    public ImageChooserController getImageChooserController() {
        return this.imageChooserController;
    }

    public TextField getReportTitleTextField() {
        return this.reportTitleTextField;
    }

    public File getOutputFile() {
        // The file name is checked against the selected document type's extension at call time, so
        // changing the type changes the name returned.
        return new File(this.folderFile(), this.getReportFilename(this.documentTypeSelectionController.getSelectedDocumentType()));
    }

    private String createInitialReportFilename() {
        // MessageFormat fills the localized pattern with the current project name. A pattern of
        // "{0} report" would give, for a project named Office, the name "Office report".
        return MessageFormat.format(Messages.getString("ReportController.InitialReportFilename"), this.projectService.getCurrentProjectName());
    }

    public void chooseFolder(WindowContext parent) {
        // The chooser opens at the path typed in the folder field, even when that folder does not
        // exist.
        FileChooser folderChooser = FileChooserFactory.INSTANCE.createFolderChooser(this.folderFile().getAbsolutePath());
        folderChooser.titleProperty().set(Messages.getString("ReportController.SelectTargetFolderDialogTitle"));

        folderChooser.showOpenDialog(parent, (files) -> {
            // The chooser calls back outside the FX thread in general, so the field update is
            // posted to the JavaFX thread.
            JavaFXUtil.runLaterInJfxThread(() -> {
                // An empty Optional means the dialog was cancelled, and nothing changes. Only the
                // first chosen file is used.
                if (files.isPresent()) {
                    File folder = files.get().get(0);
                    this.folderTextField.setText(folder.getAbsolutePath());
                    setRecentDirectory(folder);
                }
            });
        });
    }

    private File folderFile() {
        // The File is built from whatever text the field holds, whether or not it is an existing
        // directory. An empty field gives a relative path.
        return new File(this.folderTextField.getText());
    }

    private String getReportFilename(DocumentType documentType) {
        String filename = this.fileTextField.getText();
        // The name passes through FileUtils.checkExtension for the document type's extension, and
        // only the last path part is kept. Typing "sub/plan" therefore drops "sub", and the report
        // goes directly into the chosen folder.
        File reportFile = FileUtils.checkExtension(new File(filename), documentType.getExtension());
        return reportFile.getName();
    }

    public void report(ReportingTaskListener reportingListener) {
        File folder = this.folderFile();
        // mkdirs runs only when the folder is missing. If it fails, the listener is told with the
        // intended output file and no task is started.
        if (!folder.exists() && !folder.mkdirs()) {
            reportingListener.reportCanNotCreateFolderForFile(this.getOutputFile());
            return;
        }

        // The output file is computed again here, after the folder may have been created. The
        // title comes straight from the field.
        File outputFile = this.getOutputFile();
        PageType pageType = this.pageTypeSelectionController.getSelectedPageType();
        DocumentType documentType = this.documentTypeSelectionController.getSelectedDocumentType();
        this.reportService.startReportingTask(outputFile, pageType, documentType, reportingListener, this.reportTitleTextField.getText());
    }

    public ReportableSelectionController getReportableSelectionController() {
        return reportableSelectionController;
    }

    private void setRecentDirectory(File recentDirectory) {
        /*
         * Currently we only save one directory at a time...
         */
        recentFolder.setMaximumElementCount(1);
        // Because the limit is set to one just before add, the list ends up holding only this
        // folder, and the constructor reads it at index 0.
        FileEntry entry = new FileEntry(recentDirectory);
        recentFolder.add(entry);
    }

}
