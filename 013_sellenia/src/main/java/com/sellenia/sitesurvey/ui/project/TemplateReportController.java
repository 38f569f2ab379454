/*
 * Backs the FXML form of the template report dialog. It fills the template path, output directory
 * and output file name fields, lets the user browse for the template and the directory, and
 * exposes the values the user chose. The FXML loader calls initialize, which sets the localized
 * labels and adds the help web view. initData must then be called with the services and the owning
 * dialog, because it fills the fields and wires the browse buttons, which need the dialog window
 * as owner. After confirmation the caller records the choices with
 * markSelectedFilesAsRecentlyUsed, and getDefaultPath reads those lists again the next time the
 * dialog opens.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.io.FileUtils;
import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.commons.recent.FileEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.commons.recent.RecentlyUsedFilesManager;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.report.oneclick.DocumentType;
import com.sellenia.sitesurvey.report.template.reporting.TemplateReportService;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.file.FileChooser;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.filechooser.FileChooserFactory;
import com.sellenia.ui.util.JfxWebViewHelper;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;

import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

public class TemplateReportController {

    private static final Logger LOGGER = Logger.getLogger(TemplateReportController.class);
    /**
     * Used as both the minimum and the maximum height, so the help web view stays exactly 50
     * pixels tall. The width has only a lower bound of 550.
     */
    private static final int WEBVIEW_HEIGHT = 50;
    private static final int WEBVIEW_MIN_WIDTH = 550;

    /**
     * Key of the recently used list of template files. The report key below names a list of output
     * directories, not report files.
     */
    private static final String RECENTLY_USED_FILES_ID_TEMPLATE = "TemplateReport.Template";

    private static final String RECENTLY_USED_FILES_ID_REPORT = "TemplateReport.Report";

    /**
     * The %s receives the help text after it has already been formatted with the wiki URL, and is
     * rendered in a light grey 13px sans-serif body.
     */
    private static final String HTML_BODY = "<html><body style=' background-color: #f4f4f4;"
            + " font-family: sans-serif; font-size: 13px;'>%s</body></html>";

    private static final URL TEMPLATE_WIKI_URL = ProductInformationUtil
            .INSTANCE.getWikiTemplateReportSpecificationURL();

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
    private VBox contentBox;

    private WebView webView;

    @FXML
    private void initialize() {
        templatePathTitle.setText(Messages.getString("TemplateReportAction.TemplateTitle"));
        reportPathTitle.setText(Messages.getString("TemplateReportAction.ReportTitle"));
        templatePathLabel.setText(Messages.getString("TemplateReportAction.FilePath"));
        fileNameLabel.setText(Messages.getString("TemplateReportAction.FileName"));
        directoryLabel.setText(Messages.getString("TemplateReportAction.Directory"));
        chooseTemplateButton.setText(Messages.getString("TemplateReportAction.Choose"));
        chooseReportDirectoryButton.setText(Messages.getString("TemplateReportAction.Choose"));
        // The web view is appended as the last child of contentBox, below whatever the FXML
        // already placed there.
        initWebView();
    }

    /**
     * The template default is the first recently used template that still exists. Failing that, it
     * is the example template in the report templates location.
     */
    public void initData(final ProjectService projectService,
            final TemplateReportService templateReportService,
            final RecentlyUsedFilesManager recentlyUsedFilesManager,
            final ContextDialog<TemplateReportController> dialog) {
        Path examplePath;
        try {
            examplePath = Paths.get(FilePathsUtil.getReportTemplatesLocationPath()
                    .toString(), "Example Site Survey Project Report Template.docx");
        } catch (IOException e) {
            LOGGER.error("Example Report Templates not found at default location", e);
            examplePath = Paths.get(FilePathsUtil.USER_HOME);
        }
        final String templatePath = getDefaultPath(
                recentlyUsedFilesManager.getList(RECENTLY_USED_FILES_ID_TEMPLATE),
                examplePath.toString());
        // getParent returns null when the project file path has no directory part, which is why
        // user.home is substituted below.
        String outputPath = projectService.getCurrentFile().getParent();
        if (outputPath == null) {
            outputPath = System.getProperty("user.home");
        }
        final String exportPath = getDefaultPath(
                recentlyUsedFilesManager.getList(RECENTLY_USED_FILES_ID_REPORT), outputPath);
        templatePathTextField.setText(templatePath);
        exportDirectoryTextField.setText(exportPath);
        // For a project named "Office" this gives "Office_report". getReportOutputFile adds the
        // extension check later.
        exportFileNameTextField.setText(projectService.getCurrentProjectName() + "_report");
        // The buttons are wired only here, because the choosers need the dialog passed to initData
        // as their owner.
        setButtonActions(dialog);
    }

    private void setButtonActions(final ContextDialog<TemplateReportController> dialog) {
        chooseReportDirectoryButton.setOnAction((event) -> {
            // The chooser opens at whatever directory the field currently shows.
            final FileChooser chooser = FileChooserFactory.INSTANCE.createFileChooser(
                    exportDirectoryTextField.getText());
            chooser.titleProperty().set(Messages.getString(
                    "TemplateReportAction.SelectReportDirectoryDialogTitle"));
            chooser.setDirectorySelectionMode(true);
            chooser.showOpenDialog(dialog.getDialog(), (property) -> {
                // The result arrives through a callback, and the field is updated on the JavaFX
                // application thread, where scene graph controls must be changed.
                JavaFXUtil.runLaterInJfxThread(() -> {
                    // An empty Optional or an empty list, as after cancelling, leaves the field
                    // unchanged. Only the first selected file is used.
                    if (property.isPresent() && !property.get().isEmpty()) {
                        final File selectedFile = property.get().get(0);
                        exportDirectoryTextField.setText(selectedFile.getAbsolutePath());
                    }
                });
            });

        });
        chooseTemplateButton.setOnAction((event) -> {
            final File template = new File(templatePathTextField.getText());
            // A field holding a bare name with no directory gives null here, and that null is
            // passed on as the chooser's start location.
            final String templateFolderAbsolutePath = template.getParent();
            final FileChooser chooser = FileChooserFactory.INSTANCE.createFileChooser(
                    templateFolderAbsolutePath);
            chooser.titleProperty().set(Messages.getString(
                    "TemplateReportAction.SelectTemplateFileDialogTitle"));
            chooser.addChoosableFileFilter(new FileNameExtensionFilter("Word Document", "docx"));
            chooser.showOpenDialog(dialog.getDialog(), (property) -> {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    if (property.isPresent() && !property.get().isEmpty()) {
                        final File selectedFile = property.get().get(0);
                        templatePathTextField.setText(selectedFile.getAbsolutePath());
                    }
                });
            });
        });
    }

    private void initWebView() {
        final String templateAsURL = TEMPLATE_WIKI_URL.toString();
        // The localized help string must contain a format placeholder, which receives the wiki URL
        // before the result is wrapped in HTML_BODY.
        final String templateHelp = String.format(Messages
                .getString("TemplateReportAction.TemplateHelp"), templateAsURL);
        final String helpText = String.format(HTML_BODY, templateHelp);
        webView = JfxWebViewHelper.createWebView(helpText);
        webView.setMinHeight(WEBVIEW_HEIGHT);
        webView.setMaxHeight(WEBVIEW_HEIGHT);
        webView.setMinWidth(WEBVIEW_MIN_WIDTH);
        contentBox.getChildren().add(webView);
    }

    /**
     * Walks the entries in the order listRecentlyUsedElements returns them and returns the
     * absolute path of the first one whose file still exists. Deleted or moved entries are
     * skipped. The fallback is returned when the list is empty or no entry exists on disk.
     */
    public String getDefaultPath(final RecentlyUsedElementsList<FileEntry> recentlyUsedItems,
            String fallback) {
        for (FileEntry fileEntry : recentlyUsedItems.listRecentlyUsedElements()) {
            final File file = fileEntry.getFile();
            if (file.exists()) {
                return file.getAbsolutePath();
            }
        }
        return fallback;
    }

    public File getReportOutputFile() {
        final String exportDirectory = exportDirectoryTextField.getText();
        final String reportExtension = DocumentType.DOCX.getExtension();
        final String uniqueName = getReportFilename(reportExtension);
        // Joins the directory field with the checked file name and checks the extension again on
        // the combined file.
        return FileUtils.checkExtension(new File(exportDirectory, uniqueName), reportExtension);
    }

    /**
     * Only the last path component of the name field is kept, after the extension check. A
     * directory typed into the name field is therefore dropped, and the report always goes to the
     * directory field.
     */
    private String getReportFilename(String reportExtension) {
        final String exportFilename = exportFileNameTextField.getText();
        final File file = FileUtils.checkExtension(new File(exportFilename), reportExtension);
        return file.getName();
    }

    /**
     * The view calls this before the overwrite prompt, so the choices are recorded even if the
     * user then declines to replace an existing file.
     */
    public void markSelectedFilesAsRecentlyUsed(
            final RecentlyUsedFilesManager recentlyUsedFilesManager) {
        final RecentlyUsedElementsList<FileEntry> templateFiles = recentlyUsedFilesManager
                .getList(RECENTLY_USED_FILES_ID_TEMPLATE);
        // The field text is stored as it stands, even when it names no existing file.
        // getDefaultPath later skips such entries.
        templateFiles.add(new FileEntry(new File(templatePathTextField.getText())));
        final RecentlyUsedElementsList<FileEntry> exportDirectories = recentlyUsedFilesManager
                .getList(RECENTLY_USED_FILES_ID_REPORT);
        exportDirectories.add(new FileEntry(new File(exportDirectoryTextField.getText())));
    }

    /**
     * Returns the raw field text, which is not checked for existence here.
     */
    public String getTemplateFilePath() {
        return templatePathTextField.getText();
    }
}
