/*
 * Backs the template report dialog's FXML: it labels and styles the injected controls, fills in
 * default paths, and wires the two choose buttons to file choosers. The loader calls initialize
 * after it injects the fields, and TemplateReportView must then call initData with the services
 * and the dialog before any user action, because that call sets the default texts and the button
 * handlers. When the user confirms, the view reads the template path and output file back through
 * the getters and calls markSelectedFilesAsRecentlyUsed. Those recently used lists feed
 * getDefaultPath the next time the dialog opens.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.io.FileUtils;
import com.sellenia.commons.recent.FileEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.commons.recent.RecentlyUsedFilesManager;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.report.oneclick.DocumentType;
import com.sellenia.sitesurvey.report.template.reporting.TemplateReportService;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.file.FileChooser;
import com.sellenia.support.ProductConfig;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.filechooser.FileChooserFactory;
import com.sun.javafx.application.HostServicesDelegate;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.application.Application;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import javax.swing.filechooser.FileNameExtensionFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TemplateReportController {

    private static final Logger LOGGER = LoggerFactory.getLogger(TemplateReportController.class);
    /**
     * List keys in RecentlyUsedFilesManager; templates and report directories are kept in separate
     * lists.
     */
    private static final String RECENTLY_USED_FILES_ID_TEMPLATE = "TemplateReport.Template";
    private static final String RECENTLY_USED_FILES_ID_REPORT = "TemplateReport.Report";
    private static final URL TEMPLATE_WIKI_URL = ProductConfig.INSTANCE.getTemplateReportSpecificationUrl();
    // An empty application instance is only used to obtain host services for opening links
    public static final HostServicesDelegate HOST_SERVICES = HostServicesDelegate.getInstance(new Application() {
        @Override
        public void start(final Stage primaryStage) {
        }
    });

    @FXML
    private Button chooseReportDirectoryButton;

    @FXML
    private Button chooseTemplateButton;

    @FXML
    private Label directoryLabel;

    @FXML
    private Label fileNameLabel;

    @FXML
    private Label reportPathTitle;

    @FXML
    private Label templatePathLabel;

    @FXML
    private Label templatePathTitle;

    @FXML
    private TextField exportDirectoryTextField;

    @FXML
    private TextField exportFileNameTextField;

    @FXML
    private TextField templatePathTextField;

    @FXML
    private Label templateHelpTextBefore;

    @FXML
    private Hyperlink templateHelpLink;

    @FXML
    private Label templateHelpTextAfter;

    /**
     * Called by the FXML loader after injection; sets localized texts only, since paths depend on
     * data supplied later by initData.
     */
    @FXML
    private void initialize() {
        templatePathTitle.setText(Messages.getString("TemplateReportAction.TemplateTitle"));
        reportPathTitle.setText(Messages.getString("TemplateReportAction.ReportTitle"));
        templatePathLabel.setText(Messages.getString("TemplateReportAction.FilePath"));
        fileNameLabel.setText(Messages.getString("TemplateReportAction.FileName"));
        directoryLabel.setText(Messages.getString("TemplateReportAction.Directory"));

        chooseTemplateButton.setText(Messages.getString("TemplateReportAction.Choose"));
        chooseReportDirectoryButton.setText(Messages.getString("TemplateReportAction.Choose"));

        templateHelpTextBefore.setText(Messages.getString("TemplateReportAction.TemplateHelpTextBefore"));
        templateHelpLink.setText(Messages.getString("TemplateReportAction.TemplateHelpLink"));
        templateHelpTextAfter.setText(Messages.getString("TemplateReportAction.TemplateHelpTextAfter"));

        // The help link opens the template specification URL through the shared host services.
        templateHelpLink.setOnAction(e -> HOST_SERVICES.showDocument(TEMPLATE_WIKI_URL.toString()));

        initStyling();
    }

    private void initStyling() {
        JavaFXStyle.styleTextField(templatePathTextField);
        JavaFXStyle.styleButton(chooseTemplateButton);
        JavaFXStyle.styleTextField(exportDirectoryTextField);
        JavaFXStyle.styleTextField(exportFileNameTextField);
        JavaFXStyle.styleButton(chooseReportDirectoryButton);

        UIUtil.setupHyperlinkDefaultStyling(templateHelpLink);
    }

    /**
     * Fills the three text fields with defaults and wires the choose buttons; must run once after
     * the dialog exists, since the buttons use its window as owner.
     */
    public void initData(final ProjectService projectService, TemplateReportService templateReportService, final RecentlyUsedFilesManager recentlyUsedFilesManager, ContextDialog<TemplateReportController> dialog) {
        Path defaultExamplePath;
        // The default template is the example template file in the report templates folder; if
        // that folder can't be resolved, the user home directory is used instead.
        try {
            defaultExamplePath = Paths.get(FilePathsUtil.getReportTemplatesLocationPath().toString(), "Example Site Survey Project Report Template.docx");
        } catch (IOException e) {
            LOGGER.error("Example Report Templates not found at default location", e);
            defaultExamplePath = Paths.get(FilePathsUtil.USER_HOME);
        }

        // Uses the newest recently used template that still exists on disk, otherwise the example
        // template path.
        String templatePath = getDefaultPath(recentlyUsedFilesManager.getList(RECENTLY_USED_FILES_ID_TEMPLATE), defaultExamplePath.toString());
        String projectFilePath = projectService.getCurrentFile().getParent();
        // getParent returns null when the current project file has no directory part, so the home
        // directory is used instead.
        if (projectFilePath == null) {
            projectFilePath = System.getProperty("user.home");
        }

        // Report directory defaults to the newest existing recent directory, otherwise the
        // project's folder.
        String reportPath = getDefaultPath(recentlyUsedFilesManager.getList(RECENTLY_USED_FILES_ID_REPORT), projectFilePath);
        templatePathTextField.setText(templatePath);
        exportDirectoryTextField.setText(reportPath);
        String projectName = projectService.getCurrentProjectName();
        // For a project named "Office" the suggested file name is "Office_report"; the extension
        // is added later by getReportOutputFile.
        String reportFileName = projectName + "_report";
        exportFileNameTextField.setText(reportFileName);

        setButtonActions(dialog);
    }

    private void setButtonActions(ContextDialog<TemplateReportController> dialog) {
        // Opens a directory chooser that starts at the directory currently typed, and writes the
        // chosen path back into the field.
        chooseReportDirectoryButton.setOnAction(event -> {
            FileChooser fileChooser = FileChooserFactory.INSTANCE.createFileChooser(exportDirectoryTextField.getText());
            fileChooser.titleProperty().set(Messages.getString("TemplateReportAction.SelectReportDirectoryDialogTitle"));
            fileChooser.setDirectorySelectionMode(true);
            // The result is applied through runLaterInJfxThread so the text field changes on the
            // JavaFX thread; a cancelled or empty selection leaves the field unchanged.
            fileChooser.showOpenDialog(dialog.getDialog(), selectedFiles -> JavaFXUtil.runLaterInJfxThread(() -> {
                if (selectedFiles.isPresent() && !selectedFiles.get().isEmpty()) {
                    // Only the first selected entry is used.
                    File selectedFile = selectedFiles.get().get(0);
                    exportDirectoryTextField.setText(selectedFile.getAbsolutePath());
                }
            }));
        });

        chooseTemplateButton.setOnAction(event -> {
            // The chooser starts in the folder of the current template path; a bare file name with
            // no folder gives a null parent here.
            FileChooser fileChooser = FileChooserFactory.INSTANCE.createFileChooser(new File(templatePathTextField.getText()).getParent());
            fileChooser.titleProperty().set(Messages.getString("TemplateReportAction.SelectTemplateFileDialogTitle"));
            // Restricts the listed files to .docx Word documents.
            fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("Word Document", "docx"));
            fileChooser.showOpenDialog(dialog.getDialog(), selectedFiles -> JavaFXUtil.runLaterInJfxThread(() -> {
                if (selectedFiles.isPresent() && !selectedFiles.get().isEmpty()) {
                    File selectedFile = selectedFiles.get().get(0);
                    templatePathTextField.setText(selectedFile.getAbsolutePath());
                }
            }));
        });
    }

    /**
     * Walks the list in the order listRecentlyUsedElements returns and takes the first entry whose
     * file still exists; for entries [deleted.docx, kept.docx] it returns kept.docx's absolute
     * path. An empty list, or one where no file exists, returns the fallback.
     */
    public String getDefaultPath(RecentlyUsedElementsList<FileEntry> recentlyUsedElementsList, String projectFilePath) {
        for (FileEntry fileEntry : recentlyUsedElementsList.listRecentlyUsedElements()) {
            File recentFile = fileEntry.getFile();
            if (recentFile.exists()) {
                return recentFile.getAbsolutePath();
            }
        }
        return projectFilePath;
    }

    /**
     * Combines the typed directory with the typed file name, using the DOCX extension for both the
     * name and the full file.
     */
    public File getReportOutputFile() {
        String extension = DocumentType.DOCX.getExtension();
        final File finalReportFile = new File(exportDirectoryTextField.getText(), getReportFilename(extension));
        return FileUtils.checkExtension(finalReportFile, extension);
    }

    /**
     * Only the last path element of the checked name is kept, so a folder typed into the name
     * field doesn't end up in the output path.
     */
    private String getReportFilename(String extension) {
        String filename = exportFileNameTextField.getText();
        return FileUtils.checkExtension(new File(filename), extension).getName();
    }

    /**
     * Records the template file and the report directory, not the report file, so the next
     * dialog's defaults come from this choice.
     */
    public void markSelectedFilesAsRecentlyUsed(RecentlyUsedFilesManager recentlyUsedFilesManager) {
        recentlyUsedFilesManager.getList(RECENTLY_USED_FILES_ID_TEMPLATE).add(new FileEntry(new File(templatePathTextField.getText())));
        recentlyUsedFilesManager.getList(RECENTLY_USED_FILES_ID_REPORT).add(new FileEntry(new File(exportDirectoryTextField.getText())));
    }

    public String getTemplateFilePath() {
        return templatePathTextField.getText();
    }
}
