/*
 * Shows a dialog with per-floor survey statistics and can copy the same data to the system
 * clipboard as tab-separated text. The presenter supplies one item model per floor and the length
 * unit. The pane is built once per show call: each floor model becomes a row view, and floor
 * totals are summed into grand totals shown at the bottom. The Copy button reads the presenter's
 * model list again when clicked, so the copied text reflects the models at that moment rather than
 * the figures in the pane.
 */
package com.sellenia.sitesurvey.ui.survey.statistics;

import com.domainlanguage.time.Duration;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.physics.Length;

import java.util.List;

import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import static com.sellenia.sitesurvey.ui.survey.statistics.SurveysStatisticsUtil.formatDuration;
import static com.sellenia.sitesurvey.ui.survey.statistics.SurveysStatisticsUtil.formatLength;
import static com.sellenia.sitesurvey.ui.survey.statistics.SurveysStatisticsUtil.formatTimePoint;
import static com.sellenia.sitesurvey.ui.survey.statistics.SurveysStatisticsUtil.installTooltip;
import static com.sellenia.ui.util.ToolTipUtil.createHtmlTooltipJfx;
import static java.util.Optional.empty;

public class SurveysStatisticsView {
    /**
     * Splits each copied row into columns. Rows end with a newline; the last grand-total row has
     * none.
     */
    private static final String CLIPBOARD_SEPARATOR = "\t";

    private static final int DIALOG_WIDTH = 800;
    private static final int DIALOG_HEIGHT = 600;

    private static final int LAYOUT_SPACING = 15;
    private static final Insets CONTENT_INSETS = new Insets(10d);

    private final WindowContext parent;
    private final SurveysStatisticsPresenter surveysStatisticsPresenter;
    /**
     * Assigned inside show on the JavaFX thread; the Close action reads it, so show must run
     * before Close can work.
     */
    private ContextDialog<ContextDialogController> contextDialog;

    public SurveysStatisticsView(WindowContext parent, SurveysStatisticsPresenter surveysStatisticsPresenter) {
        this.parent = parent;
        this.surveysStatisticsPresenter = surveysStatisticsPresenter;
    }

    public void show() {
        // Building, styling and showing happen inside one runLaterInJfxThread task, so all node
        // creation stays on that thread.
        JavaFXUtil.runLaterInJfxThread(() -> {
            contextDialog = new ContextDialogBuilder(parent)
                    .setCssStyles(getClass().getResource("surveys-statistics-view.css").toExternalForm())
                    .setContentNode(createPane())
                    .setDialogTitle(Messages.getString("SurveysStatisticsView.dialogTitle"))
                    .setLeftButtonText(Messages.getString("SurveysStatisticsView.copy"))
                    .setLeftButtonAction(()->copyToClipboard(surveysStatisticsPresenter.getSurveysStatisticsItemModelList()))
                    .setRightButtonText(Messages.getString("SurveysStatisticsView.close"))
                    .setRightButtonAction(()->contextDialog.dispose())
                    .build();
            // The tooltip can only be set after build, because the left button belongs to the
            // controller that build creates.
            contextDialog.getParentController().getLeftButton().setTooltip(createHtmlTooltipJfx(Messages.getString("SurveysStatisticsView.copy.tooltip"), empty()));
            contextDialog.show();
        });
    }

    /**
     * Lays out a header, a scrollable column of floor rows, and a right-aligned line with the
     * grand totals. The totals start at zero, so with no floor models the pane shows an empty list
     * and zero totals.
     */
    private BorderPane createPane() {
        BorderPane borderPane = new BorderPane();
        borderPane.setPrefSize(DIALOG_WIDTH, DIALOG_HEIGHT);
        borderPane.setPadding(CONTENT_INSETS);
        borderPane.getStyleClass().add("dialog-content");
        VBox vBox = new VBox();
        vBox.setSpacing(LAYOUT_SPACING);

        Text floorsStatisticsHeaderText = new Text(Messages.getString("SurveysStatisticsView.floorsHeader"));
        floorsStatisticsHeaderText.getStyleClass().add("floors-header");
        VBox.setMargin(floorsStatisticsHeaderText, new Insets(0, 0, 0, 10));
        vBox.getChildren().add(floorsStatisticsHeaderText);

        VBox floorsVBox = new VBox();

        ObservableList<Node> floorItems = floorsVBox.getChildren();
        Duration totalDuration = Duration.milliseconds(0);
        Length totalLength = Length.metres(0.0);
        // One pass both adds each floor's row view and accumulates the floor totals for the bottom
        // line.
        for (SurveysStatisticsItemModel surveysStatisticsItemModel : surveysStatisticsPresenter.getSurveysStatisticsItemModelList()) {
            floorItems.add(new SurveysStatisticsItemView(surveysStatisticsItemModel, surveysStatisticsPresenter.getLengthUnit()).getContent());
            totalDuration = totalDuration.plus(surveysStatisticsItemModel.getFloorTotalDurationProperty().get());
            // The result of plus is cast back to Length so the sum can be passed to formatLength.
            totalLength = (Length) totalLength.plus(surveysStatisticsItemModel.getFloorTotalLengthProperty().get());
        }
        ScrollPane scrollPane = new ScrollPane();
        scrollPane.setContent(floorsVBox);
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);

        // The scroll pane's preferred height tracks the whole column, and the pane takes the space
        // left after the header and totals.
        scrollPane.prefHeightProperty().bind(vBox.heightProperty());
        // With the horizontal bar turned off, the floor column's width follows the visible
        // viewport width, so rows fill the dialog and shrink with it instead of overflowing
        // sideways.
        scrollPane.viewportBoundsProperty().addListener((observable, oldValue, newValue) ->
                floorsVBox.prefWidthProperty().set(newValue.getWidth()));

        vBox.getChildren().add(scrollPane);

        Text totalDurationText = new Text(Messages.getString("SurveysStatisticsView.totalDuration") + ": " + formatDuration(totalDuration));
        totalDurationText.getStyleClass().add("total-text-bold");
        installTooltip(totalDurationText, "SurveysStatisticsView.totalDuration.tooltip");

        Text totalLengthText = new Text(Messages.getString("SurveysStatisticsView.totalLength") + ": " + formatLength(totalLength, surveysStatisticsPresenter.getLengthUnit()));
        totalLengthText.getStyleClass().add("total-text-bold");
        installTooltip(totalLengthText, "SurveysStatisticsView.totalLength.tooltip");

        HBox totalTextsHbox = new HBox(20);
        totalTextsHbox.setAlignment(Pos.CENTER_RIGHT);

        totalTextsHbox.getChildren().add(totalDurationText);
        totalTextsHbox.getChildren().add(totalLengthText);
        vBox.getChildren().add(totalTextsHbox);

        borderPane.setCenter(vBox);
        return borderPane;
    }

    /**
     * Builds a header row of eight columns, then one row per survey, then a grand-total row. Floor
     * name and floor totals appear only on the first survey row of each floor. Example: floor A
     * with surveys S1 and S2 gives "A, S1, start, end, dur, len, floorDur, floorLen", then ", S2,
     * start, end, dur, len," with the last column empty. A floor with no surveys adds no row, but
     * its totals still count toward the grand total.
     */
    private void copyToClipboard(List<SurveysStatisticsItemModel> surveysStatisticsItemModelList) {
        final ClipboardContent content = new ClipboardContent();
        Duration totalDuration = Duration.milliseconds(0);
        Length totalLength = Length.metres(0.0);
        String clipboardString = "";
        clipboardString += Messages.getString("SurveysStatisticsItemView.floorName")+CLIPBOARD_SEPARATOR;
        clipboardString += Messages.getString("SurveysStatisticsItemView.name") +CLIPBOARD_SEPARATOR;
        clipboardString += Messages.getString("SurveysStatisticsItemView.startTime") +CLIPBOARD_SEPARATOR;
        clipboardString += Messages.getString("SurveysStatisticsItemView.endTime") +CLIPBOARD_SEPARATOR;
        clipboardString += Messages.getString("SurveysStatisticsItemView.duration") +CLIPBOARD_SEPARATOR;
        clipboardString += Messages.getString("SurveysStatisticsItemView.length") +CLIPBOARD_SEPARATOR;
        clipboardString += Messages.getString("SurveysStatisticsView.totalDuration") +CLIPBOARD_SEPARATOR;
        clipboardString += Messages.getString("SurveysStatisticsView.totalLength") +CLIPBOARD_SEPARATOR+"\n";
        // Also marks whether the current row is the first row of its floor. It is reset to null
        // after that row is written.
        String floorName=null;
        for (SurveysStatisticsItemModel itemModel : surveysStatisticsItemModelList) {
            totalDuration = totalDuration.plus(itemModel.getFloorTotalDurationProperty().get());
            totalLength = (Length) totalLength.plus(itemModel.getFloorTotalLengthProperty().get());
            floorName=itemModel.getFloorNameProperty().get();
            for (SurveyStatistic surveyStatistic : itemModel.getSurveyListModel()) {
                // If a floor model has a null name, none of its rows gets a floor name or floor
                // totals.
                if (floorName!=null) {
                    clipboardString += floorName;
                }
                clipboardString += CLIPBOARD_SEPARATOR;
                clipboardString += surveyStatistic.getSurveyName()+CLIPBOARD_SEPARATOR;
                clipboardString += formatTimePoint(surveyStatistic.getSurveyStart())+CLIPBOARD_SEPARATOR;
                clipboardString += formatTimePoint(surveyStatistic.getSurveyEnd())+CLIPBOARD_SEPARATOR;
                clipboardString += formatDuration(surveyStatistic.getSurveyDuration())+CLIPBOARD_SEPARATOR;
                clipboardString += formatLength(surveyStatistic.getSurveyLength(), surveysStatisticsPresenter.getLengthUnit())+CLIPBOARD_SEPARATOR;
                if (floorName!=null) {
                    clipboardString += formatDuration(itemModel.getFloorTotalDurationProperty().get())+CLIPBOARD_SEPARATOR;
                    clipboardString += formatLength(itemModel.getFloorTotalLengthProperty().get(), surveysStatisticsPresenter.getLengthUnit());
                    floorName=null;
                }
                clipboardString+="\n";
            }
        }
        // The label plus six separators put the grand total duration in column seven and the
        // length in column eight, under the two total headers.
        clipboardString += Messages.getString("SurveysStatisticsView.grandTotal")+CLIPBOARD_SEPARATOR+CLIPBOARD_SEPARATOR+CLIPBOARD_SEPARATOR+CLIPBOARD_SEPARATOR+CLIPBOARD_SEPARATOR+CLIPBOARD_SEPARATOR;
        clipboardString+= formatDuration(totalDuration)+CLIPBOARD_SEPARATOR+formatLength(totalLength,surveysStatisticsPresenter.getLengthUnit());
        content.putString(clipboardString);
        Clipboard.getSystemClipboard().setContent(content);
    }

}
