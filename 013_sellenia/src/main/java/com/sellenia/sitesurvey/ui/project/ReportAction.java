/*
 * Opens a report dialog for the survey project. Each run creates a fresh ReportController, and
 * this class lays out that controller's panels in one BorderPane: the title field, cover image
 * chooser, reportable selection panel, paper and document type panels, and the file and folder
 * fields. Pressing the right button runs ok, which asks before an existing output file is
 * replaced. It then closes the dialog and hands the report to the controller together with a
 * listener from createTaskListener. That listener turns file and template errors into alerts and
 * opens the finished file with the desktop's default program.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.recent.FileEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.report.ReportingTaskListener;
import com.sellenia.sitesurvey.report.oneclick.ReportService;
import com.sellenia.sitesurvey.report.template.reporting.TemplateReportException;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.report.ReportController;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;
import com.sellenia.ui.util.ErrorReporter;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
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

import org.apache.log4j.Logger;

/**
 * Toolbar action whose disabled state comes from the condition supplied by the helper; one
 * instance reuses a single ContextDialog across all its runs.
 */
public class ReportAction
    extends DisableableAction
{

    static final Logger LOGGER = Logger.getLogger(ReportAction.class);

    /**
     * Both dimensions set the dialog's constant size and the content pane's preferred size in
     * doAction, so they are meant to change together.
     */
    public static final int DIALOG_WIDTH = 1024;
    private static final int DIALOG_HEIGHT = 675;

    private static final int REPORT_TITLE_FIELD_WIDTH = 300;

    private static final double ALERT_HEIGHT = 400;

    private static final double ALERT_WIDTH = 600;

    /**
     * Wraps a message in an HTML page so the web-view alert in reportProblem renders it in
     * Helvetica; the single %s receives the localized message.
     */
    private static final String HTML_BODY =
            "<html><body style='font-family: helvetica'>%s</body></html>";

    private static final String REPORT_ICON = "report_16x16.png";
    /**
     * Style class added to the top row holding the title and cover image, which has an effect only
     * if a loaded stylesheet defines it.
     */
    private static final String WHITE_BACKGROUND = "one-click-report-white";

    private static final String DIALOG_TITLE =
        Messages.getString("ReportAction.DialogTitle");
    private static final String NAME =
        Messages.getString("ReportAction.Name");
    private static final String TOOLTIP =
        Messages.getString("ReportAction.Tooltip");
    private static final String DIALOG_TITLE_LABEL =
            Messages.getString("ReportAction.Title.Label");
    private static final String DIALOG_COVER_IMAGE_LABEL =
            Messages.getString("ReportAction.CoverImage.Label");

    private static final Font HEADING_FONT =
            ESSFont.REGULAR.getJFXFont(FontWeight.BOLD, 16);

    /**
     * Window on which the task listener shows its error alerts.
     */
    final WindowContext parent;
    private final ReportService reportService;
    private final ProjectService projectService;
    private final RecentlyUsedElementsList<FileEntry> recentFolder;

    /**
     * Built once in the constructor and filled with new content and shown again on each run of
     * doAction.
     */
    private ContextDialog<ReportAction> dialog;

    /**
     * Listener attached by the latest run of doAction; null until the first run, which closeDialog
     * checks for.
     */
    private UpdateListener okListener;

    public ReportAction(WindowContext parent, ReportService reportService, ProjectService projectService,
            DisableableActionHelper helper, RecentlyUsedElementsList<FileEntry> recentFolder)
    {
        super(NAME, helper
                .surveyRecorderActiveOrCropToolSelectedOrApplicationLockedOrNoMapSelected());
        setGraphic(IconManager.getIconAsImageView("topbar-icon-report.png"));
        setLongText(TOOLTIP);
        this.parent = parent;
        this.projectService = projectService;
        this.reportService = reportService;
        this.recentFolder = recentFolder;

        // The real OK handling is attached as a right button listener in doAction
        dialog = new ContextDialog.ContextDialogBuilder(parent)
                .setDialogTitle(DIALOG_TITLE)
                .setLeftButtonText(Messages.getString("CancelAction.Name"))
                .setLeftButtonAction(() -> closeDialog())
                .setCloseDialogAction(() -> closeDialog())
                .setRightButtonText(Messages.getString("ReportAction.Ok"))
                .setRightButtonAction(() -> {
                })
                .setConstantSize(DIALOG_WIDTH, DIALOG_HEIGHT)
                .build();
    }
    
    @Override
    public Consumer<ActionEvent> eventHandler()
    {
        return event -> doAction();
    }

    private void doAction() {
        // A new controller is created on every run, and every panel placed in this pane comes from
        // it, so the layout and the OK listener below refer to the same instance.
        ReportController controller = new ReportController(
                this.reportService,
                this.projectService,
                this.dialog.getDialog(),
                this.recentFolder);

        BorderPane pane = new BorderPane();
        pane.setPrefSize(DIALOG_WIDTH, DIALOG_HEIGHT);
        pane.setTop(createTopContent(controller));
        pane.setBottom(createBottomContent(dialog.getDialog(), controller));
        Node node = controller.getReportableSelectionController().createSelectionPanel();
        pane.setCenter(node);
        // Leaves 10 pixels between the selection panel and the bottom row.
        BorderPane.setMargin(node, new Insets(0, 0, 10, 0));

        // Kept in a field so closeDialog can detach this listener before the reused dialog gets
        // the next run's own listener.
        okListener = () -> ok(controller);
        dialog.getParentController().setContent(pane);
        dialog.getParentController().addRightButtonListener(okListener);
        // The dialog is shown through a task posted to the JavaFX thread, after its content and
        // listener are in place.
        JavaFXUtil.runLaterInJfxThread(() -> dialog.show());
    }

    private void ok(ReportController controller) {
        // The output file is read once, and that value serves both the existence check and the
        // task listener, so later edits to the fields do not affect this report.
        File outputFile = controller.getOutputFile();
        // Closing first detaches the OK listener and disposes the dialog, and only then does the
        // controller start the report with a listener bound to this file; both steps run on the
        // JavaFX thread.
        Runnable runnable = () -> JavaFXUtil.runLaterInJfxThread(() -> {
            closeDialog();
            controller.report(createTaskListener(outputFile));
        });

        // An existing file goes through the Yes/No prompt, and what runs on Yes is the runnable as
        // returned by SelleniaFilesUtil.fileIsNotLocked. Answering No leaves the report dialog open
        // and starts nothing.
        if (outputFile.exists()) {
            userApprovesReplacingFile(outputFile,
                    SelleniaFilesUtil.fileIsNotLocked(dialog.getDialog(), DIALOG_TITLE, outputFile, runnable));
        } else {
            runnable.run();
        }
    }

    /**
     * Bottom part: a separator above one row holding, left to right, the paper panel, the document
     * type panel and the file grid.
     */
    private VBox createBottomContent(WindowContext context, ReportController controller) {
        VBox box = new VBox();
        HBox row = new HBox();
        row.getChildren().add(controller.getPageTypeSelectionController().getPaperPanel());
        row.getChildren().add(controller.getDocumentTypeSelectionController().getPanel());
        GridPane pane = createFileGrid(context, controller);
        row.getChildren().add(pane);
        box.getChildren().addAll(new Separator(), row);
        return box;
    }

    /**
     * Row 0 holds the file name label and field; row 1 holds the folder label, the folder field
     * and, in column 2, the browse button, which opens the controller's folder chooser with this
     * dialog's window as context.
     */
    private GridPane createFileGrid(WindowContext context, ReportController controller) {
        Button button = new Button(Messages.getString("ReportAction.BrowseFolder"));
        button.setOnAction(event -> {
            controller.chooseFolder(context);
        });

        GridPane pane = new GridPane();
        pane.add(new Label(Messages.getString("ReportAction.FileName")), 0, 0);
        TextField fileTextField = controller.getFileTextField();
        pane.add(fileTextField, 1, 0);
        pane.add(new Label(Messages.getString("ReportAction.FolderName")), 0, 1);
        pane.add(controller.getFolderTextField(), 1, 1);
        pane.add(button, 2, 1);
        pane.setHgap(5);
        pane.setVgap(5);
        pane.setPadding(new Insets(25, 0, 0, 50));
        // Spanning columns 1 and 2 makes the file field as wide as the folder field plus the
        // browse button below it.
        GridPane.setColumnSpan(fileTextField, 2);
        return pane;
    }

    private HBox createTopContent(ReportController controller) {
        HBox box = new HBox();
        box.getChildren().addAll(
                createTitleBox(controller),
                createCoverImageBox(controller));
        box.getStyleClass().add(WHITE_BACKGROUND);
        return box;
    }

    private HBox createCoverImageBox(ReportController controller) {
        HBox box = new HBox();
        Label label = new Label(DIALOG_COVER_IMAGE_LABEL);
        label.setPadding(new Insets(5, 5, 5, 5));
        Button imageThumbnailButton = controller.getImageChooserController().getImageThumbnailButton();
        imageThumbnailButton.setPadding(new Insets(5, 5, 5, 5));
        box.getChildren().addAll(label, imageThumbnailButton);
        box.setAlignment(Pos.CENTER_RIGHT);
        // The 490-pixel left padding pushes the cover image label and thumbnail button toward the
        // right side of the top row, while the title box sits 20 pixels from the left.
        box.setPadding(new Insets(5, 5, 5, 490));
        return box;
    }

    private HBox createTitleBox(ReportController controller) {
        HBox box = new HBox();
        Label label = new Label(DIALOG_TITLE_LABEL);
        label.setPadding(new Insets(5, 5, 5, 0));
        TextField reportTitleTextField = controller.getReportTitleTextField();
        // The title field uses the bold 16-point heading font and a preferred width of 300.
        reportTitleTextField.fontProperty().set(HEADING_FONT);
        reportTitleTextField.setAlignment(Pos.CENTER_LEFT);
        reportTitleTextField.setPrefWidth(REPORT_TITLE_FIELD_WIDTH);
        reportTitleTextField.setPadding(new Insets(5, 5, 5, 5));
        box.getChildren().addAll(label, reportTitleTextField);
        box.setAlignment(Pos.CENTER_LEFT);
        box.setPadding(new Insets(5, 5, 5, 20));
        return box;
    }

    /**
     * Protected, so a subclass can supply other callbacks; those that build alerts post the work
     * to the JavaFX thread, where JavaFX requires alerts to be created and shown.
     */
    protected ReportingTaskListener createTaskListener(File file) {
        return new ReportingTaskListener() {

            @Override
            public void reportUnexpectedError(Exception e)
            {
                ErrorReporter.INSTANCE.report(e);
            }

            @Override
            public void reportFileNotFound(File file, FileNotFoundException e)
            {
                reportProblem(file);
            }

            @Override
            public void reportCanNotCreateFolderForFile(File file)
            {
                reportProblem(file);
            }

            // A missing file and a folder that cannot be created both end here and show the same
            // localized HTML message in a 600 by 400 error alert.
            private void reportProblem(File file)
            {
                JavaFXUtil.runLaterInJfxThread(() -> {
                    Alert alert = UIUtil.createAlertWithWebView(AlertType.ERROR,
                            Optional.of(Messages.getString("ReportAction.FileNotFoundErrorDialogTitle")),
                            String.format(HTML_BODY, Messages.getString("ReportAction.FileNotFoundErrorMessage")),
                            ALERT_WIDTH, ALERT_HEIGHT);
                    parent.showAlert(alert);
                });
            }

            @Override
            public void templateReportingException(TemplateReportException e)
            {
                // Title and description of this alert come from the TemplateReportException
                // itself.
                JavaFXUtil.runLaterInJfxThread(() -> {
                    Alert alert = UIUtil.createAlert(AlertType.ERROR, Optional.of(e.getErrorTitle()), e.getErrorDescription());
                    parent.showAlert(alert);
                });
            }

            // Opens the finished report with the desktop's default program; any failure, such as
            // an unsupported desktop or no program associated with the file type, is only logged
            // and the user sees no message.
            @Override
            public void reportCompleted(File file)
            {
                try
                {
                    Desktop.getDesktop().open(file);
                }
                catch (Exception e)
                {
                    LOGGER.error("Failed to open report file: " + file, e);
                }
            }

        };
    }

    /**
     * Asks on the JavaFX thread whether an existing report file may be replaced and runs the given
     * runnable only when the answer is Yes.
     */
    protected void userApprovesReplacingFile(File file, Runnable runnable) {
        // Each backslash in the absolute path is doubled before formatting, e.g. C:\reports\a.pdf
        // becomes C:\\reports\\a.pdf in the message.
        String path = file.getAbsolutePath().replace("\\", "\\\\");
        String message = String.format(
                Messages.getString("ReportAction.OverwriteConfirmationMessage"), path);
        JavaFXUtil.runLaterInJfxThread(() -> {
            Alert alert = UIUtil.createAlert(
                    AlertType.WARNING, Optional.of(DIALOG_TITLE), message, ButtonType.YES, ButtonType.NO);
            Optional response = dialog.getDialog().showAlert(alert);
            // Closing the alert without a choice gives an empty response and, like No, runs
            // nothing and leaves the report dialog open.
            if (response.isPresent() && ButtonType.YES.equals(response.get())) {
                alert.hide();
                runnable.run();
            }
        });
    }

    /**
     * Shared by Cancel, the window close action and an accepted OK; detaching before disposing
     * means the next doAction finds no old listener on the reused dialog.
     */
    private void closeDialog() {
        if (okListener != null) {
            dialog.getParentController().removeRightButtonListener(okListener);
        }
        dialog.dispose();
    }

}
