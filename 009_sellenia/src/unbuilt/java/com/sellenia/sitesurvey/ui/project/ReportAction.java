/*
 * Toolbar action that opens the report dialog and then starts report generation. In the dialog the
 * user sets a title, cover and footer images, the items to report, paper and document type, and an
 * output file and folder. The dialog shell is built once in the constructor and reused. Each
 * activation builds a fresh ReportController, fills the dialog with panels it supplies, and
 * registers an OK listener bound to that controller. OK checks for generated surveys, confirms
 * overwriting an existing file, then closes the dialog and hands the controller a task listener.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.recent.FileEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.report.ReportingTaskListener;
import com.sellenia.sitesurvey.report.oneclick.ReportService;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.report.ReportController;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.io.File;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportAction extends DisableableAction {

    /**
     * Package-private so ReportActionTaskListener can log failures to open a finished report.
     */
    final static Logger LOGGER = LoggerFactory.getLogger(ReportAction.class);

    public static final int DIALOG_WIDTH = 1024;
    private static final int DIALOG_HEIGHT = 675;

    private static final int REPORT_TITLE_FIELD_WIDTH = 300;

    private static final double ALERT_HEIGHT = 400;
    private static final double ALERT_WIDTH = 600;

    private static final String HTML_BODY = "<html><body style='font-family: helvetica'>%s</body></html>";

    private static final String DIALOG_TITLE = Messages.getString("ReportAction.DialogTitle");
    private static final String NAME = Messages.getString("ReportAction.Name");
    private static final String TOOLTIP = Messages.getString("ReportAction.Tooltip");
    private static final String DIALOG_TITLE_LABEL = Messages.getString("ReportAction.Title.Label");
    private static final String DIALOG_COVER_IMAGE_LABEL = Messages.getString("ReportAction.CoverImage.Label");
    private static final String DIALOG_FOOTER_IMAGE_LABEL = Messages.getString("ReportAction.FooterImage.Label");

    private static final Font HEADING_FONT =  ESSFont.REGULAR.getJFXFont(FontWeight.BOLD, 16);

    /**
     * Package-private; ReportActionTaskListener shows its alerts through this window.
     */
    final WindowContext parent;

    private final ReportService reportService;
    private final ProjectService projectService;

    private final RecentlyUsedElementsList<FileEntry> recentFolder;

    private ContextDialog<ReportAction> dialog;

    /**
     * Listener that the latest doAction registered on the OK button. It is null until the first
     * activation, which is why closeDialog checks it before removing it.
     */
    private UpdateListener okListener;

    public ReportAction( WindowContext parent,  ReportService reportService,  ProjectService projectService, DisableableActionHelper helper, RecentlyUsedElementsList<FileEntry> recentFolder) {
        super(NAME, helper.surveyRecorderActiveOrCropToolSelectedOrApplicationLockedOrNoMapSelected());
        setGraphic(ThemeIcon.TOPBAR_REPORT.getImageView());
        setLongText(TOOLTIP);

        this.parent = parent;
        this.projectService = projectService;
        this.reportService = reportService;

        this.recentFolder = recentFolder;

        // The right button's own action does nothing, because the real OK work needs the current
        // activation's controller and is added per activation as a listener in doAction. Cancel
        // and the window's close action both go through closeDialog, so closing by either route
        // also removes that listener.
        dialog = new ContextDialogBuilder(parent)
                .setDialogTitle(DIALOG_TITLE)
                .setLeftButtonText(Messages.getString("CancelAction.Name"))
                .setLeftButtonAction(() -> closeDialog())
                .setCloseDialogAction(() -> closeDialog())
                .setRightButtonText(Messages.getString("ReportAction.Ok"))
                .setRightButtonAction(() -> { })
                .setConstantSize(DIALOG_WIDTH, DIALOG_HEIGHT).build();
    }

    private void doAction() {
        // A new controller each time the action runs. Every panel placed below comes from it, and
        // ok reads the output file back from it.
        final ReportController controller = new ReportController(reportService, projectService, dialog.getDialog(), recentFolder);

        BorderPane content = new BorderPane();
        content.setPrefSize(DIALOG_WIDTH, DIALOG_HEIGHT);
        content.getStyleClass().add("dialog-content");
        content.setTop(createTopContent(controller));
        content.setBottom(createBottomContent(dialog.getDialog(), controller));
        Node selectionPanel = controller.getReportableSelectionController().createSelectionPanel();
        content.setCenter(selectionPanel);
        // The bottom margin of 10 separates the selection panel from the separator that opens the
        // bottom content.
        BorderPane.setMargin(selectionPanel, new Insets(0, 0, 10, 0));
        // Kept in a field so closeDialog can remove exactly this listener.
        okListener = () -> ok(controller);
        dialog.getParentController().setContent(content);
        dialog.getParentController().addRightButtonListener(okListener);
        JavaFXUtil.runLaterInJfxThread(() -> dialog.show());
    }

    private void ok(final ReportController controller) {
        // Only an explicit Cancel aborts the warning step. Any other button, or closing the
        // warning with no answer (an empty Optional), goes on to generate the report.
        if (reportService.projectContainsGeneratedSurveys()) {
            Optional<ButtonType> answer = TemplateReportView.showGeneratedWarningForReporting(parent);
            if (answer.isPresent()) {
                if (answer.get().equals(ButtonType.CANCEL)) {
                    return;
                }
            }
        }

        // Read once when OK is pressed and captured by both the runnable and the task listener
        // below.
        final File outputFile = controller.getOutputFile();
        // Closing and reporting are queued together onto the JavaFX thread in this order, so the
        // dialog is disposed before controller.report is called.
        final Runnable runnable = () -> JavaFXUtil.runLaterInJfxThread(() -> {
            closeDialog();
            controller.report(createTaskListener(outputFile));
        });
        // For an existing file, the runnable is first wrapped by
        // SelleniaFilesUtil.fileIsNotLocked, and the wrapped runnable runs only if the user
        // answers Yes to the overwrite prompt. A new file skips both steps and starts at once.
        if (outputFile.exists()) {
            userApprovesReplacingFile(outputFile, SelleniaFilesUtil.fileIsNotLocked(dialog.getDialog(), DIALOG_TITLE, outputFile, runnable));
        } else {
            runnable.run();
        }
    }

    private VBox createBottomContent(WindowContext source, ReportController controller) {

        HBox paperAndTypePanel = new HBox();
        paperAndTypePanel.setPadding(new Insets(0, 0, 0, 10));
        paperAndTypePanel.getChildren().add(controller.getPageTypeSelectionController().getPaperPanel());
        paperAndTypePanel.getChildren().add(controller.getDocumentTypeSelectionController().getPanel());

        // The file and folder grid sits to the right of the paper and document-type panels in the
        // same row.
        GridPane fileFolderGrid = createFileGrid(source, controller);
        paperAndTypePanel.getChildren().add(fileFolderGrid);

        Label infoPanel = new Label(Messages.getString("ReportAction.InfoLabel"));
        infoPanel.setPadding(new Insets(0, 0, 0, 15));

        VBox bottomContent = new VBox();
        bottomContent.getChildren().addAll(new Separator(), paperAndTypePanel, infoPanel);
        return bottomContent;
    }

    private GridPane createFileGrid(WindowContext source, ReportController controller) {
        Button browseFolder = new Button(Messages.getString("ReportAction.BrowseFolder"));
        JavaFXStyle.styleButton(browseFolder);
        browseFolder.setOnAction(event -> controller.chooseFolder(source));

        GridPane fileFolderGrid = new GridPane();
        fileFolderGrid.setHgap(10);
        fileFolderGrid.setVgap(10);
        fileFolderGrid.setPadding(new Insets(15, 0, 10, 35));
        Label fileNameLabel = new Label(Messages.getString("ReportAction.FileName"));
        fileFolderGrid.add(fileNameLabel, 0, 0);
        TextField fileTextField = controller.getFileTextField();
        fileFolderGrid.add(fileTextField, 1, 0);
        // Row 0 holds the file name field across columns 1 and 2. Row 1 puts the folder field in
        // column 1 and the Browse button in column 2, so the name field spans the width of the
        // folder field plus the button.
        fileFolderGrid.setColumnSpan(fileTextField, 2);
        Label folderNameLabel = new Label(Messages.getString("ReportAction.FolderName"));
        fileFolderGrid.add(folderNameLabel, 0, 1);
        fileFolderGrid.add(controller.getFolderTextField(), 1, 1);
        fileFolderGrid.add(browseFolder, 2, 1);
        return fileFolderGrid;
    }

    private HBox createTopContent(ReportController controller) {
        HBox topContent = new HBox();
        topContent.getChildren().addAll(createTitleBox(controller), createUploadImagesBox(controller));
        return topContent;
    }

    private HBox createUploadImagesBox(ReportController controller) {
        HBox uploadImagesBox = new HBox();

        Label coverImageLabel = new Label(DIALOG_COVER_IMAGE_LABEL);
        coverImageLabel.setPadding(new Insets(5));
        Button coverImageThumbNail = controller.getImageChooserController().getCoverImageThumbnailButton();
        coverImageThumbNail.setPadding(new Insets(5));

        Label footerImageLabel = new Label(DIALOG_FOOTER_IMAGE_LABEL);
        footerImageLabel.setPadding(new Insets(5));
        Button footerImageThumbnail = controller.getImageChooserController().getFooterImageThumbnailButton();
        footerImageThumbnail.setPadding(new Insets(5));

        uploadImagesBox.getChildren().addAll(coverImageLabel, coverImageThumbNail, footerImageLabel, footerImageThumbnail);
        uploadImagesBox.setAlignment(Pos.CENTER_RIGHT);
        // Left padding equal to the title field width (300) pushes the image controls toward the
        // right, clear of the title box beside them.
        uploadImagesBox.setPadding(new Insets(5, 5, 5, REPORT_TITLE_FIELD_WIDTH));
        return uploadImagesBox;
    }

    private HBox createTitleBox(ReportController controller) {
        HBox title = new HBox();
        Label titleLabel = new Label(DIALOG_TITLE_LABEL);
        titleLabel.setPadding(new Insets(5));
        TextField reportTitleTextField = controller.getReportTitleTextField();
        reportTitleTextField.fontProperty().set(HEADING_FONT);
        reportTitleTextField.setPrefWidth(REPORT_TITLE_FIELD_WIDTH);
        reportTitleTextField.setPadding(new Insets(5));
        title.getChildren().addAll(titleLabel, reportTitleTextField);
        title.setAlignment(Pos.CENTER_LEFT);
        title.setPadding(new Insets(5, 5, 5, 15));
        return title;
    }

    /**
     * Protected hook for the listener that receives reporting callbacks. The default returns a
     * ReportActionTaskListener bound to this action.
     */
    protected ReportingTaskListener createTaskListener(File outputFile) {
        return new ReportActionTaskListener(this);
    }

    protected void userApprovesReplacingFile(File outputFile, Runnable r) {
        String absolutePath = outputFile.getAbsolutePath();
        // Backslashes are doubled before the path is formatted into the localized message, so
        // C:\out\r.pdf is passed as C:\\out\\r.pdf.
        absolutePath = absolutePath.replace("\\", "\\\\");
        String message = String.format(Messages.getString("ReportAction.OverwriteConfirmationMessage"), absolutePath);
        // Only Yes runs r, after hiding the alert. No, or dismissing the alert, leaves the report
        // dialog open and does nothing.
        JavaFXUtil.runLaterInJfxThread(() -> {
            Alert alert = AlertUtil.createAlert(AlertType.WARNING, Optional.of(DIALOG_TITLE), message, ButtonType.YES, ButtonType.NO);
            Optional<ButtonType> answer = dialog.getDialog().showAlert(alert);

            if (answer.isPresent()) {
                ButtonType button = answer.get();
                if (ButtonType.YES.equals(button)) {
                    alert.hide();
                    r.run();
                }
            }
        });
    }

    /**
     * The dialog object outlives each opening, so the listener from this opening is removed before
     * disposal; otherwise it would stay registered when the next opening adds its own.
     */
    private void closeDialog() {
        if (okListener != null) {
            dialog.getParentController().removeRightButtonListener(okListener);
        }
        dialog.dispose();
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // Each activation runs doAction, which rebuilds the dialog content around a new
        // controller.
        return event -> doAction();
    }
}
