/*
 * Builds a collapsible block for one map's survey statistics: a header with an expand arrow, the
 * floor name and the floor's total duration and length, and below it a table with one row per
 * survey. Pressing the header flips the model's expanded flag, then adds or removes the table from
 * the VBox and swaps the arrow's points to match. Header texts are read from the model once, at
 * construction, while the table observes the model's survey list and its height follows the
 * model's count. Durations and lengths are formatted through SurveysStatisticsUtil, lengths in the
 * unit given to the constructor, and getContent returns the root node for a parent to place.
 */
package com.sellenia.sitesurvey.ui.survey.statistics;

import com.domainlanguage.time.Duration;
import com.sellenia.locale.Messages;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Polygon;
import javafx.util.Callback;

public class SurveysStatisticsItemView {

    /**
     * Arrow as x,y pairs pointing right, with its tip at (12,0) and its base from (0,6) to (0,-6);
     * used while the table is hidden.
     */
    private static final Double[] ARROW_POINTS_COLLAPSED = { 0.0, 6.0,
            12.0, 0.0,
            0.0, -6.0 };

    /**
     * Arrow pointing down, since JavaFX y grows downward: tip at (0,6), base from (-6,-6) to
     * (6,-6); used while the table is shown.
     */
    private static final Double[] ARROW_POINTS_EXPANDED = { -6.0, -6.0,
            0.0, 6.0,
            6.0, -6.0 };

    private Polygon expandPolygon;

    /**
     * Root node handed out by getContent; it always holds the header and holds the table only
     * while expanded.
     */
    private VBox contentVbox;
    
    /**
     * Assigned later in the constructor than the header handler that uses it, but a press can only
     * arrive after construction ends, so the handler never sees null.
     */
    private TableView<SurveyStatistic> tableView;

    /**
     * The block starts collapsed on screen: the table is built here but only enters contentVbox on
     * the first header press, and the arrow starts with the collapsed points.
     */
    public SurveysStatisticsItemView(SurveysStatisticsItemModel model, final LengthUnit lengthUnit) {
        contentVbox = new VBox();

        // create header
        BorderPane headerPane = new BorderPane();
        headerPane.getStyleClass().add("floor-header");
        headerPane.prefWidthProperty().bind(contentVbox.widthProperty());
        // The flag is flipped first and then read back, so a press on a collapsed block turns
        // false into true, appends the table after the header and points the arrow down; the next
        // press reverses both.
        headerPane.setOnMousePressed((MouseEvent event) -> {
            BooleanProperty expandedProperty = model.getExpandedProperty();
            expandedProperty.setValue(! expandedProperty.getValue());
            if (expandedProperty.get()) {
                contentVbox.getChildren().add(tableView);
                expandPolygon.getPoints().setAll(ARROW_POINTS_EXPANDED);                    
            } else {
                contentVbox.getChildren().remove(tableView);
                expandPolygon.getPoints().setAll(ARROW_POINTS_COLLAPSED);                    
            }
        });

        // add floor name
        HBox floorNameHbox = new HBox();
        floorNameHbox.setSpacing(10);
        expandPolygon = new Polygon();
        expandPolygon.getPoints().setAll(ARROW_POINTS_COLLAPSED);
        expandPolygon.getStyleClass().add("floor-header-expander");
        floorNameHbox.getChildren().add(expandPolygon);
        // The text is a snapshot of the property value, so a later rename of the floor does not
        // update this header.
        javafx.scene.text.Text floorNameText = new javafx.scene.text.Text(model.getFloorNameProperty().get());
        floorNameText.getStyleClass().add("floor-header-text");
        SurveysStatisticsUtil.installTooltip(floorNameText, "SurveysStatisticsItemView.floorName.tooltip");
        floorNameHbox.getChildren().add(floorNameText);

        // add floor totals
        GridPane floorTotalsHbox = new GridPane();
        // The two columns split the 210 px preferred width 66/34, about 139 px for the duration
        // and 71 px for the length, both right-aligned.
        ColumnConstraints colConstraints1 = new ColumnConstraints();
        colConstraints1.setPercentWidth(66);
        colConstraints1.setHalignment(HPos.RIGHT);
        ColumnConstraints colConstraints2 = new ColumnConstraints();
        colConstraints2.setPercentWidth(34);
        colConstraints2.setHalignment(HPos.RIGHT);
        floorTotalsHbox.getColumnConstraints().addAll(colConstraints1, colConstraints2);
        floorTotalsHbox.setPrefWidth(210);
        floorTotalsHbox.setAlignment(Pos.CENTER_RIGHT);
        javafx.scene.text.Text floorDurationText = new javafx.scene.text.Text(
                SurveysStatisticsUtil.formatDuration(model.getFloorTotalDurationProperty().get()));
        floorDurationText.getStyleClass().add("floor-header-text");
        SurveysStatisticsUtil.installTooltip(floorDurationText, "SurveysStatisticsItemView.totalFloorDuration.tooltip");
        floorTotalsHbox.add(floorDurationText, 0, 0);
        javafx.scene.text.Text floorLengthText = new javafx.scene.text.Text(SurveysStatisticsUtil.formatLength(
                model.getFloorTotalLengthProperty().get(), lengthUnit));
        floorLengthText.getStyleClass().add("floor-header-text");
        SurveysStatisticsUtil.installTooltip(floorLengthText, "SurveysStatisticsItemView.totalFloorLength.tooltip");
        floorTotalsHbox.add(floorLengthText, 1, 0);

        headerPane.setLeft(floorNameHbox);
        headerPane.setRight(floorTotalsHbox);
        contentVbox.getChildren().add(headerPane);

        // add table        
        tableView = new TableView<SurveyStatistic>();
        tableView.getStyleClass().add("floor-survey-statistic-table");
        tableView.prefWidthProperty().bind(tableView.widthProperty().subtract(4.0));
        // A binding, so the table grows as the count changes: 24 px per row plus 27, for example 3
        // surveys give 3 * 24 + 27 = 99 px.
        tableView.prefHeightProperty().bind(model.getCountProperty().multiply(24.0).add(27.0));
        // forward all scroll events to the parent container
        tableView.addEventFilter(ScrollEvent.SCROLL, event -> contentVbox.fireEvent(event));

        TableColumn<SurveyStatistic, String> surveyNameColumn =
                new TableColumn<SurveyStatistic, String>(Messages.getString("SurveysStatisticsItemView.name"));
        // PropertyValueFactory finds the value by reflection on SurveyStatistic, through
        // surveyNameProperty() or else getSurveyName().
        surveyNameColumn.setCellValueFactory(new PropertyValueFactory<SurveyStatistic, String>("surveyName"));
        // Column widths are fractions of the table width: 1/2.775 (about 36%), 1/6 twice (about
        // 16.7% each), 1/5 and 1/10, about 99.4% in total.
        surveyNameColumn.prefWidthProperty().bind(tableView.widthProperty().divide(2.775));

        TableColumn<SurveyStatistic, String> surveyStartColumn =
                new TableColumn<SurveyStatistic, String>(Messages.getString("SurveysStatisticsItemView.startTime"));
        // Each request returns a new, unbound property that holds the start time formatted at that
        // moment; it does not follow later changes to the survey.
        surveyStartColumn.setCellValueFactory(
                new Callback<CellDataFeatures<SurveyStatistic, String>, ObservableValue<String>>() {
                    @Override
                    public ObservableValue<String> call(CellDataFeatures<SurveyStatistic, String> data) {
                        SimpleStringProperty prop = new SimpleStringProperty();
                        prop.setValue(SurveysStatisticsUtil.formatTimePoint(data.getValue().getSurveyStart()));
                        return prop;
                    }
                });
        surveyStartColumn.prefWidthProperty().bind(tableView.widthProperty().divide(6));

        TableColumn<SurveyStatistic, String> surveyEndColumn =
                new TableColumn<SurveyStatistic, String>(Messages.getString("SurveysStatisticsItemView.endTime"));
        surveyEndColumn.setCellValueFactory(
                new Callback<CellDataFeatures<SurveyStatistic, String>, ObservableValue<String>>() {
                    @Override
                    public ObservableValue<String> call(CellDataFeatures<SurveyStatistic, String> data) {
                        SimpleStringProperty prop = new SimpleStringProperty();
                        prop.setValue(SurveysStatisticsUtil.formatTimePoint(data.getValue().getSurveyEnd()));
                        return prop;
                    }
                });
        surveyEndColumn.prefWidthProperty().bind(tableView.widthProperty().divide(6));

        TableColumn<SurveyStatistic, com.domainlanguage.time.Duration> surveyDurationColumn =
                new TableColumn<SurveyStatistic, Duration>(Messages.getString("SurveysStatisticsItemView.duration"));
        surveyDurationColumn.setCellValueFactory(
                new PropertyValueFactory<SurveyStatistic, com.domainlanguage.time.Duration>("surveyDuration"));
        // A custom cell factory renders the Duration through formatDuration instead of its
        // toString, right-aligned.
        surveyDurationColumn.setCellFactory(
                new Callback<TableColumn<SurveyStatistic, com.domainlanguage.time.Duration>, TableCell<SurveyStatistic, com.domainlanguage.time.Duration>>() {
                    @Override
                    public TableCell<SurveyStatistic, com.domainlanguage.time.Duration> call(
                            final TableColumn<SurveyStatistic, com.domainlanguage.time.Duration> param) {
                        TableCell<SurveyStatistic, com.domainlanguage.time.Duration> cell =
                                new TableCell<SurveyStatistic, com.domainlanguage.time.Duration>() {
                                    @Override
                                    public void updateItem(com.domainlanguage.time.Duration item, boolean empty) {
                                        super.updateItem(item, empty);
                                        // Cells are reused as rows scroll, so empty rows must
                                        // clear their text or they would keep the text of an
                                        // earlier item.
                                        if (empty) {
                                            setText(null);
                                        } else {
                                            setText(getString());
                                        }
                                        setGraphic(null);
                                    }

                                    // A non-empty row whose item is null shows an empty string.
                                    private String getString() {
                                        String string = "";
                                        com.domainlanguage.time.Duration duration = getItem();
                                        if (duration != null) {
                                            string = SurveysStatisticsUtil.formatDuration(duration);
                                        }
                                        return string;
                                    }
                                };
                        cell.setStyle("-fx-alignment: CENTER-RIGHT;");
                        return cell;
                    }
                });
        surveyDurationColumn.prefWidthProperty().bind(tableView.widthProperty().divide(5));

        TableColumn<SurveyStatistic, Length> surveyLengthColumn =
                new TableColumn<SurveyStatistic, Length>(Messages.getString("SurveysStatisticsItemView.length"));
        surveyLengthColumn.setCellValueFactory(new PropertyValueFactory<SurveyStatistic, Length>("surveyLength"));
        // Same scheme as the duration column; the constructor's lengthUnit is captured by the
        // cell, which is why that parameter is final.
        surveyLengthColumn.setCellFactory(new Callback<TableColumn<SurveyStatistic, Length>, TableCell<SurveyStatistic, Length>>() {

            @Override
            public TableCell<SurveyStatistic, Length> call(final TableColumn<SurveyStatistic, Length> param) {
                TableCell<SurveyStatistic, Length> cell = new TableCell<SurveyStatistic, Length>() {

                    @Override
                    public void updateItem(Length item, boolean empty) {
                        super.updateItem(item, empty);
                        if (empty) {
                            setText(null);
                        } else {
                            setText(getString());
                        }
                        setGraphic(null);
                    }

                    private String getString() {
                        String string = "";
                        Length length = getItem();
                        if (length != null) {
                            string = SurveysStatisticsUtil.formatLength(length, lengthUnit);
                        }
                        return string;
                    }
                };
                cell.setStyle("-fx-alignment: CENTER-RIGHT;");
                return cell;
            }

        });
        surveyLengthColumn.prefWidthProperty().bind(tableView.widthProperty().divide(10));

        // The table observes the model's list directly, so adding or removing surveys there
        // updates the rows without rebuilding the view.
        tableView.setItems(model.getSurveyListModel());
        // The order of this call is the left-to-right column order on screen.
        tableView.getColumns().addAll(surveyNameColumn, surveyStartColumn, surveyEndColumn, surveyDurationColumn, surveyLengthColumn);
    }

    public Node getContent() {
        return contentVbox;
    }
}
