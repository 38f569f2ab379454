/*
 * Builds the collapsible block for one floor in the survey statistics screen: a header with the
 * floor name, an arrow icon and the floor's total survey duration and length, above a table with
 * one row per survey. All nodes are created once in the constructor from a
 * SurveysStatisticsItemModel. The floor name and header totals are read a single time, while the
 * table follows the model's survey list and count. Pressing the header flips the model's expanded
 * flag and adds or removes the table, and getContent hands the resulting VBox to the caller.
 */
package com.sellenia.sitesurvey.ui.survey.statistics;

import com.domainlanguage.time.Duration;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Polygon;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.util.Callback;

public class SurveysStatisticsItemView {

    private static final Double[] ARROW_POINTS_COLLAPSED = { 0.0, 6.0, 12.0, 0.0, 0.0, -6.0 };
    private static final Double[] ARROW_POINTS_EXPANDED = { -6.0, -6.0, 0.0, 6.0, 6.0, -6.0 };

    /**
     * Root node returned by getContent; it always holds the header, and it holds the table only
     * while the block is expanded.
     */
    private VBox contentVbox = new VBox();
    private Polygon expandPolygon;
    /**
     * Assigned in the constructor after the header press handler is registered; the handler reads
     * this field only when the header is pressed, by which point it is set.
     */
    private TableView<SurveyStatistic> tableView;
    
    public SurveysStatisticsItemView(SurveysStatisticsItemModel model, LengthUnit lengthUnit) {

        contentVbox.getStyleClass().add("floor-content-box");

        Label floorNameLabel = createExpandFloorNameLabel(model);

        BorderPane headerFlowPane = new BorderPane();
        headerFlowPane.getStyleClass().add("floor-header");
        headerFlowPane.prefWidthProperty().bind(contentVbox.widthProperty());
        // The table is not added during construction, so the block starts collapsed on screen.
        // Each press inverts the model's flag, turns the arrow icon to 90 degrees when expanding
        // and back to 0 when collapsing, and adds or removes the table to match.
        headerFlowPane.setOnMousePressed(mouseEvent -> {
            BooleanProperty expandedProperty = model.getExpandedProperty();
            boolean tmp = !expandedProperty.getValue();
            expandedProperty.setValue(tmp);
            floorNameLabel.getGraphic().setRotate(tmp ? 90.0 : 0.0);
            if (tmp) {
                contentVbox.getChildren().add(tableView);
            } else {
                contentVbox.getChildren().remove(tableView);
            }
        });
        // Two right-aligned columns split the 210 pixel preferred width as 66 and 34 percent,
        // about 139 and 71 pixels, and hold the total duration and total length in the top row.
        GridPane statisticGrid = new GridPane();
        ColumnConstraints cc1 = new ColumnConstraints();
        cc1.setPercentWidth(66);
        cc1.setHalignment(HPos.RIGHT);
        ColumnConstraints cc2 = new ColumnConstraints();
        cc2.setPercentWidth(34);
        cc2.setHalignment(HPos.RIGHT);
        statisticGrid.getColumnConstraints().addAll(cc1, cc2);
        statisticGrid.setPrefWidth(210);
        statisticGrid.setAlignment(Pos.CENTER_RIGHT);

        // The totals are formatted once from the property values at construction, so later changes
        // to the model's totals are not shown.
        Text totalFloorSurveyDurationText = new Text(SurveysStatisticsUtil.formatDuration(model.getFloorTotalDurationProperty().get()));
        totalFloorSurveyDurationText.getStyleClass().add("total-text");
        SurveysStatisticsUtil.installTooltip(totalFloorSurveyDurationText, "SurveysStatisticsItemView.totalFloorDuration.tooltip");
        statisticGrid.add(totalFloorSurveyDurationText, 0, 0);

        Text totalFloorSurveyLengthText = new Text(SurveysStatisticsUtil.formatLength(model.getFloorTotalLengthProperty().get(), lengthUnit));
        totalFloorSurveyLengthText.getStyleClass().add("total-text");
        SurveysStatisticsUtil.installTooltip(totalFloorSurveyLengthText, "SurveysStatisticsItemView.totalFloorLength.tooltip");
        statisticGrid.add(totalFloorSurveyLengthText, 1, 0);

        headerFlowPane.setLeft(floorNameLabel);
        headerFlowPane.setRight(statisticGrid);

        contentVbox.getChildren().add(headerFlowPane);

        tableView = new TableView<>();
        tableView.prefWidthProperty().bind(tableView.widthProperty().subtract(4));
        // Sizes the table to fit every row so it needs no inner scroll bar: 24 pixels per survey
        // plus 27, so 3 surveys give 3 * 24 + 27 = 99 pixels, and the binding grows or shrinks as
        // the count changes.
        tableView.prefHeightProperty().bind((model.getCountProperty().multiply(24)).add(27));
        // Scroll events reaching the table are fired again on the content box, so they also reach
        // that box and its parents.
        tableView.addEventFilter(ScrollEvent.SCROLL, e -> contentVbox.fireEvent(e));

        // PropertyValueFactory finds the value by reflection, through a surveyNameProperty method
        // or a getSurveyName getter on SurveyStatistic.
        TableColumn<SurveyStatistic, String> nameCol = new TableColumn<SurveyStatistic, String>(Messages.getString("SurveysStatisticsItemView.name"));
        nameCol.setCellValueFactory(new PropertyValueFactory<>("surveyName"));
        // Column widths are fractions of the table width: for a width of 1000 the five columns get
        // about 360, 167, 167, 200 and 100 pixels, together about 994, so they nearly fill the
        // table.
        nameCol.prefWidthProperty().bind(tableView.widthProperty().divide(2.775));

        TableColumn<SurveyStatistic, String> startTime = new TableColumn<SurveyStatistic, String>(Messages.getString("SurveysStatisticsItemView.startTime"));
        startTime.setCellValueFactory(new Callback<CellDataFeatures<SurveyStatistic, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(CellDataFeatures<SurveyStatistic, String> p) {
                // A new property holding the formatted start time is made on each call, so the
                // cell shows a fixed text snapshot rather than tracking later changes to the
                // survey.
                final SimpleStringProperty property = new SimpleStringProperty();
                property.setValue(SurveysStatisticsUtil.formatTimePoint(p.getValue().getSurveyStart()));
                return property;
            }
        });
        startTime.prefWidthProperty().bind(tableView.widthProperty().divide(6));

        TableColumn<SurveyStatistic, String> endTime = new TableColumn<SurveyStatistic, String>(Messages.getString("SurveysStatisticsItemView.endTime"));
        endTime.setCellValueFactory(new Callback<CellDataFeatures<SurveyStatistic, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(CellDataFeatures<SurveyStatistic, String> p) {
                final SimpleStringProperty property = new SimpleStringProperty();
                property.setValue(SurveysStatisticsUtil.formatTimePoint(p.getValue().getSurveyEnd()));
                return property;
            }
        });
        endTime.prefWidthProperty().bind(tableView.widthProperty().divide(6));

        TableColumn<SurveyStatistic, Duration> duractionCol = new TableColumn<SurveyStatistic, Duration>(Messages.getString("SurveysStatisticsItemView.duration"));
        duractionCol.setCellValueFactory(new PropertyValueFactory<SurveyStatistic, Duration>("surveyDuration"));
        // Custom cells turn the Duration into text with the shared formatter and right-align it
        // through the align-center-right style class.
        duractionCol.setCellFactory(new Callback<TableColumn<SurveyStatistic, Duration>, TableCell<SurveyStatistic, Duration>>() {
            @Override
            public TableCell<SurveyStatistic, Duration> call(TableColumn<SurveyStatistic, Duration> param) {
                TableCell<SurveyStatistic, Duration> cell = new TableCell<SurveyStatistic, Duration>() {
                    @Override
                    public void updateItem(Duration item, boolean empty) {
                        super.updateItem(item, empty);
                        // Empty rows get null text so that reused cells drop old values; a row
                        // whose duration is null shows an empty string instead.
                        this.setText(empty ? null : getString());
                        setGraphic(null);
                    }

                    private String getString() {
                        String ret = "";
                        Duration item = getItem();
                        if (item != null) {
                            ret = SurveysStatisticsUtil.formatDuration(item);
                        }
                        return ret;
                    }
                };
                cell.getStyleClass().add("align-center-right");
                return cell;
            }
        });
        duractionCol.prefWidthProperty().bind(tableView.widthProperty().divide(5.0));

        TableColumn<SurveyStatistic, Length> lengthCol = new TableColumn<SurveyStatistic, Length>(Messages.getString("SurveysStatisticsItemView.length"));
        lengthCol.setCellValueFactory(new PropertyValueFactory<SurveyStatistic, Length>("surveyLength"));
        // Same cell pattern as the duration column, formatting each Length in the unit passed to
        // the constructor; a null length shows as empty text.
        lengthCol.setCellFactory(new Callback<TableColumn<SurveyStatistic, Length>, TableCell<SurveyStatistic, Length>>() {
            @Override
            public TableCell<SurveyStatistic, Length> call(TableColumn<SurveyStatistic, Length> param) {
                TableCell<SurveyStatistic, Length> cell = new TableCell<SurveyStatistic, Length>() {
                    @Override
                    public void updateItem(Length item, boolean empty) {
                        super.updateItem(item, empty);
                        this.setText(empty ? null : getString());
                        setGraphic(null);
                    }

                    private String getString() {
                        String ret = "";
                        Length item = getItem();
                        if (item != null) {
                            ret = SurveysStatisticsUtil.formatLength(item, lengthUnit);
                        }
                        return ret;
                    }
                };
                cell.getStyleClass().add("align-center-right");
                return cell;
            }
        });
        lengthCol.prefWidthProperty().bind(tableView.widthProperty().divide(10.0));

        // The model's survey list becomes the table's item list, so rows follow changes to that
        // list; columns are added in display order.
        tableView.setItems(model.getSurveyListModel());
        tableView.getColumns().addAll(nameCol, startTime, endTime, duractionCol, lengthCol);
    }

    /**
     * Builds the header label with the arrow icon as its graphic, which the header press handler
     * rotates, and with the floor name read once from the model.
     */
    private Label createExpandFloorNameLabel(SurveysStatisticsItemModel model) {

        Label expandFloorNameLabel = new Label();
        expandFloorNameLabel.setAlignment(Pos.CENTER_LEFT);
        expandFloorNameLabel.setGraphicTextGap(10);
        JavaFXStyle.styleLabel(expandFloorNameLabel, "color-transparent", "floor-expand-name-label");
        expandFloorNameLabel.setGraphic(ThemeIcon.ARROW_WHITE.getImageView(9.6));
        expandFloorNameLabel.setTextAlignment(TextAlignment.RIGHT);
        expandFloorNameLabel.setText(model.getFloorNameProperty().get());
        SurveysStatisticsUtil.installTooltip(expandFloorNameLabel, "SurveysStatisticsItemView.floorName.tooltip");
        return expandFloorNameLabel;
    }

    public Node getContent() {
        return contentVbox;
    }
}
