/*
 * Shows a dialog of per-floor survey statistics taken from the presenter, with grand totals of
 * duration and length summed across floors. show() builds the dialog on the JavaFX thread, and
 * createPane() stacks one item view per floor model in a scrolling column above a right-aligned
 * totals row. The dialog's copy button re-reads the presenter's model list at click time and
 * writes it to the system clipboard as tab-separated text with its own recomputed totals. The
 * presenter's length unit formats every length that is shown or copied.
 */
package com.sellenia.sitesurvey.ui.survey.statistics;

import com.domainlanguage.time.Duration;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.wifi.physics.Length;

import java.util.List;
import java.util.Optional;

import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ScrollPane.ScrollBarPolicy;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class SurveysStatisticsView {

    /**
     * Column separator for clipboard text, so each value lands in its own column when pasted as
     * tab-separated data.
     */
    private static final String CLIPBOARD_SEPARATOR = "\t";
    private static final int DIALOG_WIDTH = 800;
    private static final int DIALOG_HEIGHT = 600;
    private static final int LAYOUT_SPACING = 15;
    private static final Insets BORDER_INSETS = new Insets(10.0);
    /**
     * The pane ends up with this padding, which is wider on the left (21 versus 10), because
     * createPane applies it after BORDER_INSETS.
     */
    private static final Insets CONTENT_INSETS = new Insets(10.0, 10.0, 10.0, 21.0);

    private final WindowContext parent;
    private final SurveysStatisticsPresenter surveysStatisticsPresenter;
    /**
     * Null until the runLater task in show() runs, and replaced on every call to show(); the close
     * action reads this field rather than a captured local.
     */
    private ContextDialog<ContextDialogController> contextDialog;

    public SurveysStatisticsView(WindowContext parent, SurveysStatisticsPresenter surveysStatisticsPresenter) {
        this.parent = parent;
        this.surveysStatisticsPresenter = surveysStatisticsPresenter;
    }

    /**
     * Nodes are built inside the JavaFX thread task, so show() can be called from any thread, and
     * each call creates a fresh dialog and pane.
     */
    public void show() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            contextDialog = new ContextDialogBuilder<>(parent)
                .setCssStyles(getClass().getResource("surveys-statistics-view.css").toExternalForm())
                .setContentNode(createPane())
                .setDialogTitle(Messages.getString("SurveysStatisticsView.dialogTitle"))
                .setLeftButtonText(Messages.getString("SurveysStatisticsView.copy"))
                .setLeftButtonAction(
                    () -> copyToClipboard(surveysStatisticsPresenter.getSurveysStatisticsItemModelList()))
                .setRightButtonText(Messages.getString("SurveysStatisticsView.close"))
                .setRightButtonAction(() -> contextDialog.dispose())
                .build();
            // The tooltip goes on the controller's left button, the one whose text and action are
            // set to copy above.
            contextDialog.getParentController().getLeftButton().setTooltip(ToolTipUtil.createHtmlTooltipJfx(
                    Messages.getString("SurveysStatisticsView.copy.tooltip"), Optional.empty()));
            contextDialog.show();
        });
    }

    /**
     * Totals are read from each model's properties once, while the pane is built, so later
     * property changes do not update the displayed totals.
     */
    private BorderPane createPane() {
        BorderPane pane = new BorderPane();
        pane.setPadding(BORDER_INSETS);
        pane.getStyleClass().add("content-main");

        VBox verticalLayout = new VBox();
        verticalLayout.setSpacing(LAYOUT_SPACING);
        Text floorsHeader = new Text(Messages.getString("SurveysStatisticsView.floorsHeader"));
        floorsHeader.getStyleClass().add("floors-header");
        verticalLayout.getChildren().add(floorsHeader);

        VBox floorLayout = new VBox();
        ObservableList<Node> floorChildren = floorLayout.getChildren();
        // Sums start at zero, so an empty model list still shows totals of zero duration and zero
        // metres under an empty scroll area.
        Duration grandTotalDuration = Duration.milliseconds(0);
        Length grandTotalLength = Length.metres(0.);
        for (SurveysStatisticsItemModel surveysStatisticsModel : surveysStatisticsPresenter
            .getSurveysStatisticsItemModelList()) {
            SurveysStatisticsItemView view = new SurveysStatisticsItemView(surveysStatisticsModel,
                    surveysStatisticsPresenter.getLengthUnit());
            floorChildren.add(view.getContent());
            grandTotalDuration = grandTotalDuration.plus(surveysStatisticsModel.getFloorTotalDurationProperty().get());
            grandTotalLength = grandTotalLength.plus(surveysStatisticsModel.getFloorTotalLengthProperty().get());
        }

        ScrollPane floorsScrollPane = new ScrollPane();
        floorsScrollPane.setContent(floorLayout);
        floorsScrollPane.setHbarPolicy(ScrollBarPolicy.NEVER);
        // Binding the preferred height to the enclosing column's height makes the scroll pane
        // request the full height of that column.
        floorsScrollPane.prefHeightProperty().bind(verticalLayout.heightProperty());
        // Keeps the floor column exactly as wide as the visible viewport, for example 760 when the
        // viewport is 760 wide, so rows stretch to fill it; with the horizontal bar disabled,
        // nothing scrolls sideways.
        floorsScrollPane.viewportBoundsProperty()
                        .addListener((v, old, value) -> floorLayout.prefWidthProperty().set(value.getWidth()));
        verticalLayout.getChildren().add(floorsScrollPane);

        Text grandTotalDurationText = new Text(Messages.getString("SurveysStatisticsView.totalDuration") + ": "
            + SurveysStatisticsUtil.formatDuration(grandTotalDuration));
        grandTotalDurationText.getStyleClass().add("total-text-bold");
        SurveysStatisticsUtil.installTooltip(grandTotalDurationText, "SurveysStatisticsView.totalDuration.tooltip");

        Text grandTotalLengthText = new Text(Messages.getString("SurveysStatisticsView.totalLength") + ": "
            + SurveysStatisticsUtil.formatLength(grandTotalLength, surveysStatisticsPresenter.getLengthUnit()));
        grandTotalLengthText.getStyleClass().add("total-text-bold");
        SurveysStatisticsUtil.installTooltip(grandTotalLengthText, "SurveysStatisticsView.totalLength.tooltip");

        HBox statisticsLayout = new HBox();
        statisticsLayout.getStyleClass().add("total-hbox");
        statisticsLayout.setAlignment(Pos.CENTER_RIGHT);
        statisticsLayout.getChildren().add(grandTotalDurationText);
        statisticsLayout.getChildren().add(grandTotalLengthText);
        verticalLayout.getChildren().add(statisticsLayout);

        pane.setCenter(verticalLayout);
        pane.setPrefSize(DIALOG_WIDTH, DIALOG_HEIGHT);
        // This call replaces the BORDER_INSETS padding set at the start.
        pane.setPadding(CONTENT_INSETS);

        return pane;
    }

    /**
     * Writes a header row, one row per survey, and a final grand-total row. For a floor F1 with
     * surveys A and B, the first row is F1, A, start, end, duration, length, floor duration, floor
     * length, and the second row starts with an empty cell followed by B's own five values only. A
     * floor with no surveys adds no rows, but its totals still count towards the grand totals.
     */
    private void copyToClipboard(List<SurveysStatisticsItemModel> surveysStatisticsModelList) {
        ClipboardContent content = new ClipboardContent();
        StringBuilder builder = new StringBuilder();

        Duration grandTotalDuration = Duration.milliseconds(0);
        Length grandTotalLength = Length.metres(0.);

        // The eight header cells each end with a separator, so the header line carries a trailing
        // tab before its newline.
        builder.append(Messages.getString("SurveysStatisticsItemView.floorName")).append(CLIPBOARD_SEPARATOR)
            .append(Messages.getString("SurveysStatisticsItemView.name")).append(CLIPBOARD_SEPARATOR)
            .append(Messages.getString("SurveysStatisticsItemView.startTime")).append(CLIPBOARD_SEPARATOR)
            .append(Messages.getString("SurveysStatisticsItemView.endTime")).append(CLIPBOARD_SEPARATOR)
            .append(Messages.getString("SurveysStatisticsItemView.duration")).append(CLIPBOARD_SEPARATOR)
            .append(Messages.getString("SurveysStatisticsItemView.length")).append(CLIPBOARD_SEPARATOR)
            .append(Messages.getString("SurveysStatisticsView.totalDuration")).append(CLIPBOARD_SEPARATOR)
            .append(Messages.getString("SurveysStatisticsView.totalLength")).append(CLIPBOARD_SEPARATOR).append('\n');

        for (SurveysStatisticsItemModel surveySetModel : surveysStatisticsModelList) {
            grandTotalDuration = grandTotalDuration.plus(surveySetModel.getFloorTotalDurationProperty().get());
            grandTotalLength = grandTotalLength.plus(surveySetModel.getFloorTotalLengthProperty().get());

            // Floor name and floor totals are written only on the first row of each floor
            String floorNameTail = surveySetModel.getFloorNameProperty().get();
            for (SurveyStatistic surveyModel : surveySetModel.getSurveyListModel()) {
                if (floorNameTail != null) {
                    builder.append(floorNameTail);
                }
                // The leading separator is appended even when the floor name is skipped, which
                // keeps the survey name in the second column.
                builder.append(CLIPBOARD_SEPARATOR).append(surveyModel.getSurveyName()).append(CLIPBOARD_SEPARATOR)
                    .append(SurveysStatisticsUtil.formatTimePoint(surveyModel.getSurveyStart()))
                    .append(CLIPBOARD_SEPARATOR).
                    append(SurveysStatisticsUtil.formatTimePoint(surveyModel.getSurveyEnd())).append(CLIPBOARD_SEPARATOR)
                    .
                    append(SurveysStatisticsUtil.formatDuration(surveyModel.getSurveyDuration()))
                    .append(CLIPBOARD_SEPARATOR).
                    append(SurveysStatisticsUtil.formatLength(surveyModel.getSurveyLength(),
                            surveysStatisticsPresenter.getLengthUnit())).append(CLIPBOARD_SEPARATOR);

                if (floorNameTail != null) {
                    builder.append(SurveysStatisticsUtil.formatDuration(surveySetModel.getFloorTotalDurationProperty()
                        .get()))
                        .append(CLIPBOARD_SEPARATOR)
                        .append(SurveysStatisticsUtil.formatLength(surveySetModel.getFloorTotalLengthProperty().get(),
                            surveysStatisticsPresenter.getLengthUnit()));
                    // Cleared here so the floor name and floor totals are not repeated on the rest
                    // of this floor's rows.
                    floorNameTail = null;
                }
                builder.append('\n');
            }
        }

        // The label plus six separators place the grand duration in the seventh column and the
        // grand length in the eighth, under the header's two total columns.
        builder.append(Messages.getString("SurveysStatisticsView.grandTotal"))
            .append(CLIPBOARD_SEPARATOR).append(CLIPBOARD_SEPARATOR)
            .append(CLIPBOARD_SEPARATOR).append(CLIPBOARD_SEPARATOR)
            .append(CLIPBOARD_SEPARATOR).append(CLIPBOARD_SEPARATOR)
            .append(SurveysStatisticsUtil.formatDuration(grandTotalDuration)).append(CLIPBOARD_SEPARATOR)
            .append(
                SurveysStatisticsUtil.formatLength(grandTotalLength, surveysStatisticsPresenter.getLengthUnit()));

        content.putString(builder.toString());
        // Replaces the system clipboard contents with this single plain-text entry; the copy
        // action runs as a button action.
        Clipboard.getSystemClipboard().setContent(content);
    }

}
