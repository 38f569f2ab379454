/*
 * Builds a JavaFX table of the radios that the inspector model holds for one frequency band, with
 * columns for color, name, SSIDs, technologies, data rate range, channel and signal, each with its
 * own cell rendering and comparator. The table's items are a SortedList over the model's live
 * radio list, and its comparator follows the table's sort order; per-radio property listeners
 * re-sort the table when a value in a sorted column changes. Selection is copied both ways between
 * the table's selection model and the model's selected-radio set, and a shared counter keeps the
 * two listeners from triggering each other. Mouse movement drives a delayed highlight of the
 * hovered radio in the model, and hovering a row also yields a tooltip built from all of that
 * radio's measurements.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.locale.Localization;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.UnknownChannel;
import com.sellenia.wifi.ie.CiscoDTPCInformationElement;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.sellenia.wifi.ie.TPCReportInformationElement;
import com.sellenia.wifi.ie.helper.SupportedRatesInformationElementHelper;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.PowerUnit;
import com.sellenia.wifi.physics.UnknownPower;
import com.sellenia.accesspoint.PowerUnitSetting;
import com.sellenia.sitesurvey.ui.accesspoint.WlanBandColors;
import com.sellenia.visualization.RadioTechnology;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.SetChangeListener;
import javafx.collections.transformation.SortedList;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.util.Callback;
import javafx.util.StringConverter;

/**
 * A radio signal inspector, which uses a {@link TableView}.
 */
public class SInspectorRadioTableView {

    /**
     * Age after which signal readings are considered expired.
     */
    private static final long SIGNAL_EXPIRED_THRESHOLD_MILLIS = 10000;

    /**
     * WLAN transmission bit rate that is considered too low.
     */
    static final DataRate WARN_LOW_DATARATE_THRESHOLD = DataRate.megaBitsPerSecond(5.5);

    /**
     * Limits for the radio signal column.
     */
    private static final double SIGNAL_COLUMN_FROM_DBM = -90.0;
    private static final double SIGNAL_COLUMN_TO_DBM = -45.0;
    /**
     * Width of the displayed dBm span, 45 dB here. Signal and noise bar widths are fractions of
     * this span, measured from the -90 dBm floor.
     */
    private static final double SIGNAL_COLUMN_RANGE = SIGNAL_COLUMN_TO_DBM - SIGNAL_COLUMN_FROM_DBM;

    /**
     * Format for the transmission bit rates.
     */
    static final DecimalFormat RATE_FORMAT = new DecimalFormat("#.#", Localization.getDecimalFormatSymbols());


    /**
     * Used both as the tooltip helper's identifier and as the prefix of the scheduler key for the
     * highlight task.
     */
    private static final String ID = "SInspectorRadioTableView";

    // Scheduler ID for the highlighting
    private static final String highlightShowId = ID + ".HighlightShow";

    // Technology marker colors for tech not present
    static final Color TECH_NOT_AVAILABLE_BG_COLOR = Color.color(0.7, 0.7, 0.7, 0.3);
    /**
     * Paired with the grey background above, these make the marker of a technology that a radio
     * lacks look faded. Every row then still keeps the same marker slots.
     */
    static final Color TECH_NOT_AVAILABLE_FG_COLOR = Color.color(1, 1, 1, 0.7);

    // The inspector model
    private final SInspectorModel model;

    // The radio inspector UI style
    private final SInspectorStyle style;

    // The frequency band filter, used for the radio table view
    private final FrequencyBand band;

    // The list of known technologies on the given band
    final List<WlanBand> technologiesOnBand = new ArrayList<>();

    // The radio table view
    final TableView<SInspectorRadio> table;

    // Set to a non-zero value whenever the table selection and selection model
    // is being updated by code
    final AtomicInteger tableSelectionChanging = new AtomicInteger(0);

    // Column updaters for sorting
    private final SortingUpdater<RadioPowerValue> signalSortUpdater;
    /**
     * Each updater is attached to the matching property of every radio. It re-sorts the table only
     * while its own column is part of the sort order, so value changes in columns outside the
     * current sort cost nothing.
     */
    private final SortingUpdater<List<String>> ssidSortUpdater;
    private final SortingUpdater<Set<WlanBand>> technologySortUpdater;

    // User selection of measurement power unit
    private PowerUnitSetting txPowerUnitSelection;

    /**
     * Builds the whole view up front: columns, comparators, width bindings, key tracking, two-way
     * selection sync, sort updaters, tooltip and hover highlighting. The band fixes which model
     * lists are read and which technology markers are drawn. The power unit setting is only read
     * when a tooltip shows a transmit power value.
     */
    public SInspectorRadioTableView(SInspectorModel model, SInspectorStyle style, FrequencyBand band,
            PowerUnitSetting selection) {
        this.style = style;
        this.model = model;
        this.band = band;
        this.txPowerUnitSelection = selection;

        // Find all known technologies on the given band
        for (WlanBand tech : WlanBand.knownValues()) {
            // Keeps only technologies that list this band among their frequency bands. The
            // technology column then shows one marker for each technology possible on the band,
            // whatever a given radio supports.
            if (tech.getFrequencyBands().contains(band)) {
                technologiesOnBand.add(tech);
            }
        }
        // Sorting with the band comparator gives the markers a fixed left-to-right order. The
        // technology cells iterate this list, not the radio's own set, so the order is the same in
        // every row.
        Collections.sort(technologiesOnBand, WlanBand.getComparator());

        // Create the table
        this.table = new TableView<>();
        // A fixed cell size lets the table lay out rows without measuring each one. The cell
        // graphics below, such as the 5 px bars and the 8 px marker circles, are sized to fit this
        // 24 px row height.
        this.table.setFixedCellSize(24.0);
        this.table.setPadding(new Insets(1.0, 1.0, 1.0, 1.0));
        this.table.getStyleClass().add("survey-inspector-table");

        // Make the table show the list of radios as sorted by the columns
        // ... first the radios are collected into a sorted list
        ObservableList<SInspectorRadio> radios = model.radiosProperty(band);
        // The SortedList wraps the model's live list, so radios added to or removed from the model
        // appear in the table. Binding its comparator to the table's comparator makes header
        // clicks reorder only this view; the model list keeps its own order.
        SortedList<SInspectorRadio> sortedRadio = new SortedList<>(radios);
        sortedRadio.comparatorProperty().bind(table.comparatorProperty());
        // ... then set the sorted radios into the table
        table.setItems(sortedRadio);

        // Custom table rows
        table.setRowFactory(new Callback<TableView<SInspectorRadio>, TableRow<SInspectorRadio>>() {
            @Override
            public TableRow<SInspectorRadio> call(TableView<SInspectorRadio> view) {
                // Rows are recycled by the table as it scrolls. Each row gets the model, style and
                // band rather than a fixed radio, and the row itself supplies its current radio to
                // the tooltip and highlight code.
                return new SInspectorRadioTableRow(model, style, band);
            }
        });

        // Show the columns

        // Radio color column
        TableColumn<SInspectorRadio, Color> radioColorColumn = new TableColumn<>("");
        // PropertyValueFactory finds the "color" property of SInspectorRadio by reflection. The
        // other columns bind their values the same way, by property name.
        radioColorColumn.setCellValueFactory(new PropertyValueFactory<>("color"));
        radioColorColumn.setCellFactory(new Callback<TableColumn<SInspectorRadio, Color>, TableCell<SInspectorRadio, Color>>() {
            @Override
            public TableCell<SInspectorRadio, Color> call(TableColumn<SInspectorRadio, Color> param) {
                TableCell<SInspectorRadio, Color> cell = new SInspectorRadioTableCell<SInspectorRadio, Color>() {
                    @Override
                    public void updateItem(Color color, boolean empty) {
                        super.updateItem(color, empty);
                        // Clears any text the base cell may have set from the item, so only the
                        // marker graphic shows.
                        setText(null);
                        // A null item can be an empty row. It gets an empty Text so that a reused
                        // cell drops the marker of the radio it showed before.
                        if (color == null) {
                            setGraphic(new Text(""));
                        } else {
                            setAlignment(Pos.CENTER);
                            // A circle of radius 6 gives a 12 px marker, which fits within the 16
                            // px preferred width of this column.
                            Circle marker = new Circle(0, 0, 6, color);
                            setGraphic(marker);
                        }
                    }
                };
                cell.setPadding(new Insets(0.0, 0.0, 1.0, 0.0));
                return cell;
            }
        });

        // Radio name column
        TableColumn<SInspectorRadio, String> radioNameColumn = new TableColumn<>(Messages.getString("SInspectorRadioTableView.ColumnHeaderRadio"));
        radioNameColumn.setCellValueFactory(new PropertyValueFactory<>("radioName"));
        radioNameColumn.setCellFactory(new Callback<TableColumn<SInspectorRadio, String>, TableCell<SInspectorRadio, String>>() {
            @Override
            public TableCell<SInspectorRadio, String> call(TableColumn<SInspectorRadio, String> param) {
                TableCell<SInspectorRadio, String> cell = new SInspectorRadioTableCell<>();
                cell.setPadding(new Insets(1.0, 0.0, 1.0, 1.0));
                return cell;
            }
        });

        // SSIDs column
        TableColumn<SInspectorRadio, List<String>> ssidsColumn = new TableColumn<>(Messages.getString("SInspectorRadioTableView.ColumnHeaderSsids"));
        ssidsColumn.setCellValueFactory(new PropertyValueFactory<>("ssids"));
        ssidsColumn.setCellFactory(new Callback<TableColumn<SInspectorRadio, List<String>>, TableCell<SInspectorRadio, List<String>>>() {
            @Override
            public TableCell<SInspectorRadio, List<String>> call(TableColumn<SInspectorRadio, List<String>> param) {
                // Create a converter that will format the text
                StringConverter<List<String>> converter = new StringConverter<List<String>>() {
                    @Override
                    public List<String> fromString(String string) {
                        return null;
                    }

                    @Override
                    public String toString(List<String> list) {
                        // The count prefix is written only before the first SSID, and only when
                        // there is more than one. For example, ["a","b","c"] becomes "3: a, b, c",
                        // ["a"] becomes "a", and an empty list becomes "".
                        StringBuilder text = new StringBuilder();
                        for (String ssid : list) {
                            if (text.length() != 0) {
                                text.append(", ");
                            } else if (list.size() > 1) {
                                text.append(Integer.toString(list.size()));
                                text.append(": ");
                            }
                            text.append(ssid);
                        }
                        return text.toString();
                    }
                };

                // Create the cell
                SInspectorRadioTableCell<SInspectorRadio, List<String>> cell = new SInspectorRadioTableCell<SInspectorRadio, List<String>>(converter) {
                    @Override
                    public void updateItem(List<String> list, boolean empty) {
                        super.updateItem(list, empty);
                        // The background tint grows with the SSID count: 4 gives yellow, 5 gives
                        // orange, and 6 or more give red. Three or fewer, or a null item, reset
                        // the style, which matters because cells are reused across rows.
                        if (list != null && list.size() > 3) {
                            if (list.size() == 4) {
                                setCellStyle("cell-bg-yellow");
                            } else if (list.size() == 5) {
                                setCellStyle("cell-bg-orange");
                            } else {
                                setCellStyle("cell-bg-red");
                            }
                        } else {
                            setCellStyle(null);
                        }
                    }
                };
                cell.setPadding(new Insets(1.0, 0.0, 1.0, 1.0));
                return cell;
            }
        });


        // Technology column
        final double TECHNOLOGY_TOOLTIP_DIAMETER = 8.0;

        TableColumn<SInspectorRadio, Set<WlanBand>> technologyColumn = new TableColumn<>(Messages.getString("SInspectorRadioTableView.ColumnHeaderTech"));
        technologyColumn.setCellValueFactory(new PropertyValueFactory<>("technologies"));
        technologyColumn.setCellFactory(new Callback<TableColumn<SInspectorRadio, Set<WlanBand>>, TableCell<SInspectorRadio, Set<WlanBand>>>() {
            @Override
            public TableCell<SInspectorRadio, Set<WlanBand>> call(TableColumn<SInspectorRadio, Set<WlanBand>> param) {
                SInspectorRadioTableCell<SInspectorRadio, Set<WlanBand>> cell = new SInspectorRadioTableCell<SInspectorRadio, Set<WlanBand>>() {
                    @Override
                    public void updateItem(Set<WlanBand> techs, boolean empty) {
                        super.updateItem(techs, empty);
                        setText(null);
                        // A new FlowPane with a 2 px horizontal gap is built on each update. When
                        // the item is null the pane stays empty, so empty rows show no markers.
                        FlowPane p = new FlowPane(2, 0);
                        p.setAlignment(Pos.CENTER_LEFT);
                        if (techs != null) {
                            for (WlanBand t : technologiesOnBand) {
                                StackPane sp = new StackPane();
                                sp.setAlignment(Pos.CENTER);
                                Circle markerCircle = new Circle(TECHNOLOGY_TOOLTIP_DIAMETER);
                                Text markerText = new Text(t.getShortBandString());
                                // A technology the radio has is filled with the band colors,
                                // converted from AWT. A missing one gets the translucent grey
                                // pair, so each technology keeps the same marker position in every
                                // row.
                                if (techs.contains(t)) {
                                    markerCircle.setFill(awtToJfxColor(WlanBandColors.backgroundColorFor(RadioTechnology.IEEE802_11, t)));
                                    markerText.setFill(awtToJfxColor(WlanBandColors.textColorFor(t)));
                                } else {
                                    markerCircle.setFill(TECH_NOT_AVAILABLE_BG_COLOR);
                                    markerText.setFill(TECH_NOT_AVAILABLE_FG_COLOR);
                                }
                                sp.getChildren().add(markerCircle);
                                sp.getChildren().add(markerText);
                                p.getChildren().add(sp);
                            }
                        }
                        setGraphic(p);
                    }
                };
                cell.setPadding(new Insets(1.0, 0.0, 1.0, 1.0));
                return cell;
            }
        });

        // And a custom comparator
        technologyColumn.setComparator((Set<WlanBand> o1, Set<WlanBand> o2) -> {
            // Each set becomes a bit mask of its technologies' ordinals, and the masks are
            // compared as numbers. For example, ordinals {0,2} give 0b101 = 5 and {1} gives 2, so
            // the first set sorts after the second. The highest ordinal present dominates the
            // order.
            int i1 = 0;
            for (WlanBand t : o1) {
                i1 = i1 | (1 << t.ordinal());
            }
            int i2 = 0;
            for (WlanBand t : o2) {
                i2 = i2 | (1 << t.ordinal());
            }
            return i1 - i2;
        });

        // Data rate column
        TableColumn<SInspectorRadio, SInspectorDataRateLimits> dataRateColumn = new TableColumn<>(Messages.getString("SInspectorRadioTableView.ColumnHeaderDataRate"));
        dataRateColumn.setCellValueFactory(new PropertyValueFactory<>("dataRateLimits"));
        dataRateColumn.setCellFactory(new Callback<TableColumn<SInspectorRadio, SInspectorDataRateLimits>, TableCell<SInspectorRadio, SInspectorDataRateLimits>>() {
            @Override
            public TableCell<SInspectorRadio, SInspectorDataRateLimits> call(TableColumn<SInspectorRadio, SInspectorDataRateLimits> param) {
                StringConverter<SInspectorDataRateLimits> converter = new StringConverter<SInspectorDataRateLimits>() {
                    @Override
                    public SInspectorDataRateLimits fromString(String string) {
                        return null;
                    }

                    @Override
                    public String toString(SInspectorDataRateLimits table) {
                        // The result is built only when both limits are known. For example, a
                        // minimum of 6 and a maximum of 54 give " 6-54M", and 5.5 is written as
                        // "5.5" by the "#.#" format. A null item or any unknown limit gives an
                        // empty string.
                        StringBuilder sb = new StringBuilder();
                        if (table != null) {
                            if (table.getMinDataRate().isKnown() && table.getMaxDataRate().isKnown()) {
                                sb.append(" ");
                                sb.append(RATE_FORMAT.format(table.getMinDataRate().toMegabitsPerSecond()));
                                sb.append("-");
                                sb.append(RATE_FORMAT.format(table.getMaxDataRate().toMegabitsPerSecond()));
                                sb.append("M");
                            }
                        }
                        return sb.toString();
                    }
                };
                SInspectorRadioTableCell<SInspectorRadio, SInspectorDataRateLimits> cell = new SInspectorRadioTableCell<SInspectorRadio, SInspectorDataRateLimits>(converter) {
                    @Override
                    public void updateItem(SInspectorDataRateLimits table, boolean empty) {
                        super.updateItem(table, empty);
                        // A known minimum rate at or below 5.5 Mbps turns the cell yellow. For
                        // example, a 1 Mbps minimum is marked and a 6 Mbps minimum is not. Every
                        // other case resets the style for the reused cell.
                        if (table != null && table.getMinDataRate().isKnown()) {
                            if (table.getMinDataRate().lessThanOrEqual(WARN_LOW_DATARATE_THRESHOLD)) {
                                setCellStyle("cell-bg-yellow");
                            } else {
                                setCellStyle(null);
                            }
                        } else {
                            setCellStyle(null);
                        }
                    }
                };
                cell.setPadding(new Insets(1.0, 0.0, 1.0, 1.0));
                cell.setAlignment(Pos.CENTER);
                return cell;
            }
        });

        // Custom comparator for this column
        dataRateColumn.setComparator((SInspectorDataRateLimits table1, SInspectorDataRateLimits table2) -> {
            // The comparator subtracts the two minimum rates in Mbps and casts the difference to
            // int. For example, 54 vs 6 gives 48, so the 54 Mbps radio sorts later, while 6 vs 5.5
            // gives 0.5, which truncates to 0 and counts as equal.
            return (int) (table1.getMinDataRate().toMegabitsPerSecond() - table2.getMinDataRate().toMegabitsPerSecond());
        });

        // Channel column
        TableColumn<SInspectorRadio, Channel> channelColumn = new TableColumn<>(Messages.getString("SInspectorRadioTableView.ColumnHeaderChannel"));
        channelColumn.setCellValueFactory(new PropertyValueFactory<>("channel"));
        channelColumn.setCellFactory(new Callback<TableColumn<SInspectorRadio, Channel>, TableCell<SInspectorRadio, Channel>>() {
            @Override
            public TableCell<SInspectorRadio, Channel> call(TableColumn<SInspectorRadio, Channel> param) {
                // Create a converter that will format the text
                StringConverter<Channel> converter = new StringConverter<Channel>() {
                    @Override
                    public Channel fromString(String string) {
                        // Parsing text back to a channel always yields the unknown channel. The
                        // converter's toString supplies the cell text through describe().
                        return UnknownChannel.getInstance();
                    }

                    @Override
                    public String toString(Channel c) {
                        return c.describe();
                    }
                };

                // Create the cell
                SInspectorRadioTableCell<SInspectorRadio, Channel> cell = new SInspectorRadioTableCell<SInspectorRadio, Channel>(converter) {
                    @Override
                    public void updateItem(Channel c, boolean empty) {
                        super.updateItem(c, empty);
                        // Tinting depends on the channel's band and width. On band TWO, BW_40 or
                        // BW_80 turns the cell red. On band FIVE, BW_80 turns it orange and BW_160
                        // turns it red. Any other case, including a null item, resets the style.
                        if (c == null) {
                            setCellStyle(null);
                        } else if (FrequencyBand.TWO.equals(FrequencyBand.forChannel(c))) {
                            if (ChannelBandwidth.BW_40.equals(c.getBandwidth()) || ChannelBandwidth.BW_80.equals(c.getBandwidth())) {
                                setCellStyle("cell-bg-red");
                            } else {
                                setCellStyle(null);
                            }
                        } else if (FrequencyBand.FIVE.equals(FrequencyBand.forChannel(c))) {
                            if (ChannelBandwidth.BW_80.equals(c.getBandwidth())) {
                                setCellStyle("cell-bg-orange");
                            } else if (ChannelBandwidth.BW_160.equals(c.getBandwidth())) {
                                setCellStyle("cell-bg-red");
                            } else {
                                setCellStyle(null);
                            }
                        } else {
                            setCellStyle(null);
                        }
                    }
                };
                cell.setPadding(new Insets(1.0, 0.0, 1.0, 1.0));
                cell.setAlignment(Pos.CENTER);
                return cell;
            }
        });

        // Custom comparator for this column
        channelColumn.setComparator(new Comparator<Channel>() {
            @Override
            public int compare(Channel ch1, Channel ch2) {
                // The comparator puts unknown channels first, then orders by primary channel
                // number. Within the same number, an unknown bandwidth sorts before a known one,
                // and known ones are ordered by MHz. For example, channel 36 at 20 MHz comes
                // before channel 36 at 80 MHz.
                if (!ch1.isKnown()) {
                    return ch2.isKnown() ? -1 : 0;
                }
                if (!ch2.isKnown()) {
                    return +1;
                }
                int diff = ch1.getPrimaryNumber() - ch2.getPrimaryNumber();
                if (diff != 0) {
                    return diff;
                }
                if (ch1.getBandwidth().isKnown() == false) {
                    return ch2.getBandwidth().isKnown() ? -1 : 0;
                } else if (ch2.getBandwidth().isKnown() == false) {
                    return +1;
                } else {
                    return Double.compare(ch1.getBandwidth().getBandwidthMHz(), ch2.getBandwidth().getBandwidthMHz());
                }
            }
        });

        // Signal column
        TableColumn<SInspectorRadio, RadioPowerValue> signalColumn = new TableColumn<>(Messages.getString("SInspectorRadioTableView.ColumnHeaderSignals"));
        signalColumn.setCellValueFactory(new PropertyValueFactory<>("powerValue"));
        signalColumn.setCellFactory(new Callback<TableColumn<SInspectorRadio, RadioPowerValue>, TableCell<SInspectorRadio, RadioPowerValue>>() {
            @Override
            public TableCell<SInspectorRadio, RadioPowerValue> call(TableColumn<SInspectorRadio, RadioPowerValue> param) {
                SInspectorRadioTableCell<SInspectorRadio, RadioPowerValue> cell = new SInspectorRadioTableCell<SInspectorRadio, RadioPowerValue>() {
                    @Override
                    public void updateItem(RadioPowerValue mdPower, boolean empty) {
                        super.updateItem(mdPower, empty);
                        setText(null);
                        // The bars are sized from the cell width read at the time of this update.
                        double width = getWidth();

                        final double MAX_BAR_HEIGHT = 5.0;

                        // The outer pane fills the cell and carries the centered text. The inner
                        // pane, aligned bottom-left, holds the bars so that they grow rightward
                        // from the lower edge. Both panes are bound to the cell's background, so
                        // row selection and style colors show through.
                        StackPane sp = new StackPane();
                        sp.backgroundProperty().bind(backgroundProperty());
                        sp.setAlignment(Pos.CENTER);
                        sp.minHeightProperty().bind(heightProperty());
                        sp.minWidthProperty().bind(widthProperty());

                        StackPane p = new StackPane();
                        p.setAlignment(Pos.BOTTOM_LEFT);
                        p.minHeightProperty().bind(sp.heightProperty());
                        p.minWidthProperty().bind(sp.widthProperty());
                        p.backgroundProperty().bind(backgroundProperty());
                        sp.getChildren().add(p);

                        // Bars and text are drawn only for a known power whose measurement is
                        // younger than 10 s. Otherwise the graphic is just the empty panes, so
                        // stale readings vanish from the cell without any separate timer here.
                        if (mdPower != null
                        && mdPower.getPower().isKnown()
                        && mdPower.getMeasurementAgeInMillis() < SIGNAL_EXPIRED_THRESHOLD_MILLIS) {
                            StringBuilder sb = new StringBuilder();
                            // The label is the dBm value rounded with Math.round. For example,
                            // -67.4 becomes -67 and -67.5 also becomes -67, since halves round
                            // toward positive infinity.
                            sb.append(Integer.toString((int) Math.round(mdPower.getPower().dBmValue())));

                            // Signal
                            double value = mdPower.getPower().dBmValue();
                            // The value is clamped at the -90 dBm floor, and its share of the 45
                            // dB span gives the bar width. For example, -67.5 dBm gives 22.5/45 =
                            // 0.5, a half-width bar. A reading of -95 gives 0 but is raised to
                            // 0.1, so a weak signal still shows a sliver. A reading of -40 would
                            // give 1.11 and is capped at 1.0.
                            double fraction = Math.max(SIGNAL_COLUMN_FROM_DBM, value) - SIGNAL_COLUMN_FROM_DBM;
                            double barWidth = Math.min(1.0, Math.max(0.1, fraction / SIGNAL_COLUMN_RANGE));
                            // Readings that are not from the selected scanning use the disabled
                            // paints for both the signal and the noise bar.
                            boolean disabled = !mdPower.isFromSelectedScanning();
                            Rectangle bar = new Rectangle(0, 0, width * barWidth, MAX_BAR_HEIGHT);
                            bar.setFill(disabled ? style.getDisabledSignalPaint() : style.getSignalPaint());
                            p.getChildren().add(bar);

                            // Noise
                            if (mdPower.getNoise().isKnown()) {
                                value = mdPower.getNoise().dBmValue();
                                fraction = Math.max(SIGNAL_COLUMN_FROM_DBM, value) - SIGNAL_COLUMN_FROM_DBM;
                                barWidth = Math.min(1.0, Math.max(0.0, fraction / SIGNAL_COLUMN_RANGE));
                                bar = new Rectangle(0, 0, width * barWidth, MAX_BAR_HEIGHT);
                                bar.setFill(disabled ? style.getDisabledNoisePaint() : style.getNoisePaint());
                                p.getChildren().add(bar);
                            }

                            // Text
                            Text text = new Text(sb.toString());
                            text.setTextAlignment(TextAlignment.CENTER);
                            text.setFont(style.getMediumFont());
                            sp.getChildren().add(text);
                        }
                        setGraphic(sp);
                    };
                };
                return cell;
            }
        });

        // Custom comparator for this column
        signalColumn.setComparator(new Comparator<RadioPowerValue>() {
            @Override
            public int compare(RadioPowerValue p1, RadioPowerValue p2) {
                // Readings 10 s or older are replaced by the unknown power before comparing. They
                // then sort together with missing readings, which matches the cell, where such
                // readings are not drawn. Order among live readings follows Power.compareTo.
                Power value1 = p1.getPower();
                Power value2 = p2.getPower();
                if (p1.getMeasurementAgeInMillis() >= SIGNAL_EXPIRED_THRESHOLD_MILLIS) {
                    value1 = UnknownPower.getInstance();
                }
                if (p2.getMeasurementAgeInMillis() >= SIGNAL_EXPIRED_THRESHOLD_MILLIS) {
                    value2 = UnknownPower.getInstance();
                }
                return value1.compareTo(value2);
            }
        });

        // Calculate column widths
        final double columnMisc = 28.0;
        final double technologyColumnWidth = 76.0;

        // The bound columns share what is left after reserving 104 px, that is 28 plus the 76 px
        // technology column, and their fractions add up to 1.0. For a table 1000 px wide, 896 px
        // remain: the name and SSID columns each get 0.30*896-1 = 267.8, data rate gets 178.2, and
        // channel and signal get 88.6 each. The 28 px cover the 16 px color column plus the 1 px
        // taken from each of the five bound columns.
        radioColorColumn.prefWidthProperty().set(16.0);
        radioNameColumn.prefWidthProperty().bind(table.widthProperty()
                .subtract(columnMisc + technologyColumnWidth)
                .multiply(0.30)
                .subtract(1));
        ssidsColumn.prefWidthProperty().bind(table.widthProperty()
                .subtract(columnMisc + technologyColumnWidth)
                .multiply(0.30)
                .subtract(1));
        technologyColumn.prefWidthProperty().set(technologyColumnWidth);
        dataRateColumn.prefWidthProperty().bind(table.widthProperty()
                .subtract(columnMisc + technologyColumnWidth)
                .multiply(0.20)
                .subtract(1));
        channelColumn.prefWidthProperty().bind(table.widthProperty()
                .subtract(columnMisc + technologyColumnWidth)
                .multiply(0.10)
                .subtract(1));
        signalColumn.prefWidthProperty().bind(table.widthProperty()
                .subtract(columnMisc + technologyColumnWidth)
                .multiply(0.10)
                .subtract(1));

        // Add columns to the table
        table.getColumns().add(radioColorColumn);
        // The order in which the columns are added is their left-to-right display order.
        table.getColumns().add(radioNameColumn);
        table.getColumns().add(ssidsColumn);
        table.getColumns().add(technologyColumn);
        table.getColumns().add(dataRateColumn);
        table.getColumns().add(channelColumn);
        table.getColumns().add(signalColumn);

        // Track whether the CTRL key is pressed
        AtomicBoolean ctrlIsPressed = new AtomicBoolean(false);
        // The flag follows the CONTROL key from press to release while the table receives key
        // events, which needs the table or one of its children to have focus.
        table.setOnKeyPressed(new EventHandler<KeyEvent>(){
            @Override
            public void handle(KeyEvent keyEvent) {
                if (keyEvent.getCode() == KeyCode.CONTROL) {
                    ctrlIsPressed.set(true);
                }
            }
        });
        table.setOnKeyReleased(new EventHandler<KeyEvent>(){
            @Override
            public void handle(KeyEvent keyEvent) {
                if (keyEvent.getCode() == KeyCode.CONTROL) {
                    ctrlIsPressed.set(false);
                }
            }
        });

        // Enable multi select
        table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        // Handle table selection changes
        table.getSelectionModel().getSelectedItems().addListener(new ListChangeListener<SInspectorRadio>() {
            @Override
            public void onChanged(ListChangeListener.Change<? extends SInspectorRadio> c) {
                // This returns while either listener is syncing. Changes made through code, such
                // as the clear and select in the model listener below, are therefore not pushed
                // back into the model.
                if (tableSelectionChanging.get() != 0) {
                    return;
                }
                // The table selection is copied before the model set is touched. retainAll
                // followed by addAll makes the model set equal to the copy without first clearing
                // it, so radios that stay selected cause no remove and re-add events. The model's
                // suspend counter is raised for the duration and lowered in finally, so an
                // exception cannot leave it raised.
                Set<SInspectorRadio> selected = new HashSet<>(table.getSelectionModel().getSelectedItems());
                model.suspendUpdatesCtr().set(model.suspendUpdatesCtr().get() + 1);
                tableSelectionChanging.incrementAndGet();
                try {
                    model.selectedRadiosProperty(band).retainAll(selected);
                    model.selectedRadiosProperty(band).addAll(selected);
                } finally {
                    tableSelectionChanging.decrementAndGet();
                    model.suspendUpdatesCtr().set(model.suspendUpdatesCtr().get() - 1);
                }
            }
        });

        // Handle model selection changes
        model.selectedRadiosProperty(band).addListener(new SetChangeListener<SInspectorRadio>() {
            @Override
            public void onChanged(Change<? extends SInspectorRadio> change) {
                // The table listener raises tableSelectionChanging before it edits the model set.
                // This listener therefore ignores the model changes that the table itself made and
                // reacts only to selections made elsewhere.
                if (tableSelectionChanging.get() != 0) {
                    return;
                }
                tableSelectionChanging.incrementAndGet();
                try {
                    // First, calculate which table rows are to be selected
                    Set<SInspectorRadio> selection = model.selectedRadiosProperty(band);
                    List<Integer> rows = new LinkedList<>();
                    int rowNo = 0;
                    // Walks table.getItems(), which is the sorted list. The collected indices are
                    // therefore positions in the current view, not in the model's list.
                    for (SInspectorRadio site : table.getItems()) {
                        if (selection.contains(site)) {
                            rows.add(Integer.valueOf(rowNo));
                        }
                        rowNo++;
                    }

                    // Then, clear the current selection
                    table.getSelectionModel().clearSelection();

                    // Then, set the new selection
                    if (!rows.isEmpty()) {
                        Iterator<Integer> it = rows.iterator();
                        // selectIndices takes one index plus a varargs array, so the first row is
                        // split off. For example, rows [2,5,7] become idx0 = 2 and indexes {5,7}.
                        // When only one row matches, the array is empty.
                        int idx0 = it.next().intValue();
                        int[] indexes = new int[rows.size() - 1];
                        int i = 0;
                        while (it.hasNext()) {
                            indexes[i++] = it.next().intValue();
                        }
                        table.getSelectionModel().selectIndices(idx0, indexes);
                    }

                } finally {
                    tableSelectionChanging.decrementAndGet();
                }
            }
        });

        // Add updates for sorting
        signalSortUpdater = new SortingUpdater<>(signalColumn);
        ssidSortUpdater = new SortingUpdater<>(ssidsColumn);
        technologySortUpdater = new SortingUpdater<>(technologyColumn);
        addSortingListeners(radios);

        // Tooltip
        new SInspectorTooltipHelper(model, ID, this.table, new SInspectorTooltipHelper.TooltipFactory() {
            @Override
            public Tooltip createTooltip(MouseEvent event) {
                // The row under the pointer is found from the event target. Hovering the header or
                // the empty area below the rows, or a row without a radio, gives null, which
                // yields no tooltip.
                SInspectorRadioTableRow rowAncestor = getTableRowAncestor(event);
                if (rowAncestor != null) {
                    SInspectorRadio rowRadio = rowAncestor.getRadio();
                    if (rowRadio != null) {
                        return buildRadioTooltip(rowRadio);
                    }
                }
                return null;
            }
        });

        // Handle highlighting
        table.addEventHandler(MouseEvent.MOUSE_MOVED, event -> {
            // Each mouse move schedules the highlight work under one fixed ID with a delay of 200,
            // and MOUSE_EXITED cancels that same ID. The task reads the row from the event that
            // scheduled it.
            model.getUiScheduler().schedule(highlightShowId, () -> {
                // Check what radio if any is being mouse hovered
                Set<SInspectorRadio> highlights = model.highlightedRadiosProperty(band);
                SInspectorRadioTableRow rowAncestor = getTableRowAncestor(event);
                if (rowAncestor == null) {
                    // Clear the highlight
                    highlights.clear();
                } else if (highlights.size() != 1 || !highlights.iterator().next().equals(rowAncestor)) {
                    // Set the given radio highlighted
                    model.suspendUpdatesCtr().set(model.suspendUpdatesCtr().get() + 1);
                    // Replacing the highlight is a clear followed by an add. Raising the model's
                    // suspend counter around the pair, and lowering it in finally, brackets both
                    // steps as one update.
                    try {
                        highlights.clear();
                        if (rowAncestor != null) {
                            SInspectorRadio rowRadio = rowAncestor.getRadio();
                            if (rowRadio != null) {
                                highlights.add(rowRadio);
                            }
                        }
                    } finally {
                        model.suspendUpdatesCtr().set(model.suspendUpdatesCtr().get() - 1);
                    }
                }

            }, 200);
        });
        // On exit the highlight is cleared and the pending task is cancelled, so a task scheduled
        // just before leaving cannot highlight a row again afterwards.
        table.addEventHandler(MouseEvent.MOUSE_EXITED, event -> {
            model.highlightedRadiosProperty(band).clear();
            model.getUiScheduler().cancel(highlightShowId);
        });
    }

    /**
     * Finds and returns the parent of the given event's target that is an
     * {@link SInspectorRadioTableRow} instance.
     *
     * @param event
     *            The event.
     * @return The parent instance of the event's target that is an
     *         {@link SInspectorRadioTableRow} instance, or <code>null</code> if
     *         no such ancestor was found.
     */
    SInspectorRadioTableRow getTableRowAncestor(MouseEvent event) {
        // Climbs the parent chain from the event target until a radio row is found. Reaching a
        // node without a parent ends the loop with null. The cast assumes the target is a Node.
        Node target = (Node) event.getTarget();
        while (target != null) {
            if (target instanceof SInspectorRadioTableRow) {
                return (SInspectorRadioTableRow) target;
            }
            target = target.getParent();
        }
        return null;
    }

    /**
     * Builds and returns a new tooltip for the given radio.
     * @param radio The radio.
     * @return The tooltip.
     */
    Tooltip buildRadioTooltip(SInspectorRadio radio) {

        // With auto-hide off, pressing Escape does not dismiss the tooltip.
        final Tooltip tooltip = new Tooltip();
        tooltip.setAutoHide(false);
        GridPane tooltipGrid = new GridPane();
        tooltipGrid.setHgap(4);
        tooltipGrid.setVgap(4);
        // The grid row advances after each label and value pair. Optional sections, such as
        // technologies and transmit power, advance it only when they add a row, so no blank rows
        // appear.
        int row = 0;

        // Label: Vendor
        tooltipGrid.add(SInspectorUtils.createTootipText(style, Messages.getString("SInspectorRadioTableView.TooltipVendor"), true), 0, row);

        // Show the vendor name
        Optional<String> vendorName = radio.getVendorName();
        // A missing vendor name is shown as the localized word for unknown, in square brackets.
        // The access point name below uses the same placeholder.
        tooltipGrid.add(SInspectorUtils.createTootipText(style,
                vendorName.isPresent() ? vendorName.get()
                :"[" + Messages.getString("SInspectorRadioTableView.Unknown") + "]",
                false), 1, row);
        ++row;

        // Label: Channel
        tooltipGrid.add(SInspectorUtils.createTootipText(style, Messages.getString("SInspectorRadioTableView.TooltipChannel"), true), 0, row);

        // Show the channel info
        tooltipGrid.add(SInspectorUtils.createTootipText(style, radio.getChannelDescription(), false), 1, row);
        ++row;

        // Label: Access Point
        tooltipGrid.add(SInspectorUtils.createTootipText(style, Messages.getString("SInspectorRadioTableView.TooltipApName"), true), 0, row);

        // Show the access point name
        String apName = radio.getAccessPointName();
        tooltipGrid.add(SInspectorUtils.createTootipText(style,
                apName == null ? "[" + Messages.getString("SInspectorRadioTableView.Unknown") + "]" : apName,
                false), 1, row);
        ++row;

        // Label: SSID(s)
        tooltipGrid.add(SInspectorUtils.createTootipText(style, Messages.getString("SInspectorRadioTableView.TooltipSsids"), true), 0, row);

        // Collect all SSIDs from the given radio's measurements
        Set<String> ssids = new HashSet<>();
        // SSIDs from all of the radio's measurements go into a set, so repeats across measurements
        // collapse into one entry. Measurements with an unknown network are skipped. The SSIDs are
        // then sorted and written one per line.
        for (AccessPointMeasurement measurement : radio.getRadio().getMeasurements()) {
            if (measurement.getNetwork().isKnown()) {
                ssids.add(measurement.getNetwork().getSsid());
            }
        }

        // Show the measured SSIDs, sorted
        StringBuilder ssidsText = new StringBuilder();
        for (String ssid : ssids.stream().sorted().collect(Collectors.toList())) {
            if (ssidsText.length() != 0) {
                ssidsText.append("\n");
            }
            ssidsText.append(ssid);
        }
        tooltipGrid.add(SInspectorUtils.createTootipText(style, ssidsText.toString(), false), 1, row);
        ++row;

        // Label: Technologies
        {
            // Show the technologies
            StringBuilder techText = new StringBuilder();
            // Each technology is taken as an Object and cast to WlanBand. The label row is added
            // only when at least one technology name was written.
            for (Object t : radio.getTechnologies()) {
                if (techText.length() != 0) {
                    techText.append(", ");
                }
                WlanBand tech = (WlanBand) t;
                techText.append(tech.getShortStandardName());
            }
            if (techText.length() != 0) {
                tooltipGrid.add(SInspectorUtils.createTootipText(style, Messages.getString("SInspectorRadioTableView.TooltipTechnologies"), true), 0, row);
                tooltipGrid.add(SInspectorUtils.createTootipText(style, techText.toString(), false), 1, row);
                ++row;
            }
        }

        // Label: Supported data rates
        tooltipGrid.add(SInspectorUtils.createTootipText(style, Messages.getString("SInspectorRadioTableView.TooltipSupportedRates"), true), 0, row);

        // Collect all supported data rates
        Set<Double> allRates = new HashSet<>();
        Set<Double> basicRates = new HashSet<>();
        // Rates from every measurement are merged into the two sets, so a rate reported by several
        // measurements appears once. A rate also present in basicRates gets the "(B)" marker
        // below.
        for (AccessPointMeasurement measurement : radio.getRadio().getMeasurements()) {
            collectSupportedDataRates(measurement, allRates, basicRates);
        }

        // Sort the rates into ascending order
        List<Double> list = new ArrayList<>(allRates);
        Collections.sort(list);

        // Show the rates in ascending order in multiple lines
        StringBuilder ratesText = new StringBuilder();
        // c counts separators, and a line break follows every fourth one. With 9 rates, the first
        // line holds rates 1 to 4, the fifth separator starts rates 5 to 8 on the next line, and
        // rate 9 begins the third line after the eighth separator.
        int c = 0;
        for (Double d : list) {
            if (ratesText.length() != 0) {
                ratesText.append(", ");
                ++c;
                if ((c % 4) == 0) {
                    ratesText.append("\n");
                }
            }
            ratesText.append(RATE_FORMAT.format(d.doubleValue()));
            if (basicRates.contains(d)) {
                ratesText.append("(B)");
            }
        }
        tooltipGrid.add(SInspectorUtils.createTootipText(style, ratesText.toString(), false), 1, row);
        ++row;

        // Label: Max Tx bit rate
        tooltipGrid.add(SInspectorUtils.createTootipText(style, Messages.getString("SInspectorRadioTableView.TooltipMaxDataRate"), true), 0, row);

        // Calculate max Tx bit rate
        DataRate maxDataRate = null;
        // The first measurement's rate is taken as is, and later ones replace it only when
        // strictly greater, so ties keep the earlier value.
        for (AccessPointMeasurement measurement : radio.getRadio().getMeasurements()) {
            DataRate r = measurement.getMaxDataRate();
            if (maxDataRate == null || r.greaterThan(maxDataRate)) {
                maxDataRate = r;
            }
        }
        tooltipGrid.add(SInspectorUtils.createTootipText(style, maxDataRate.describe(true), false), 1, row);
        ++row;

        // Label: Max spatial streams
        tooltipGrid.add(SInspectorUtils.createTootipText(style, Messages.getString("SInspectorRadioTableView.TooltipMaxStreams"), true), 0, row);
        tooltipGrid.add(SInspectorUtils.createTootipText(style, Integer.toString(radio.getRadio().getMaxSpatialStreamCount()), false), 1, row);
        ++row;

        // Label: MAC address
        tooltipGrid.add(SInspectorUtils.createTootipText(style, Messages.getString("SInspectorRadioTableView.TooltipMacAddress"), true), 0, row);

        // Collect all MAC addresses
        Set<MACAddress> macs = new HashSet<>();
        for (AccessPointMeasurement measurement : radio.getRadio().getMeasurements()) {
            macs.add(measurement.getMac());
        }

        // Show the MAC addresses, sorted
        StringBuilder macText = new StringBuilder();
        for (MACAddress mac : macs.stream().sorted().collect(Collectors.toList())) {
            if (macText.length() != 0) {
                macText.append("\n");
            }
            macText.append(mac.toString());
        }
        tooltipGrid.add(SInspectorUtils.createTootipText(style, macText.toString(), false), 1, row);
        ++row;

        // Label: Cisco Dynamic Transmit Power Control (DTPC) TX power reported by the AP
        Optional<String> ciscoDTPCReportedTXPower = getDTPCValue(radio);

        // The transmit power row is shown only when some measurement carried a value. With the dBm
        // unit selected, the integer is shown with the dBm label. With any other unit, the text is
        // parsed back to a number and shown in milliwatts through Power.
        if (ciscoDTPCReportedTXPower.isPresent()) {
            tooltipGrid.add(SInspectorUtils.createTootipText(style, Messages.getString("SInspectorRadioTableView.TooltipTxPowerCiscoDTPC"), true), 0, row);
            if (txPowerUnitSelection.getPowerUnit().equals(PowerUnit.DBMS)) {
                // Show original dBm value
                tooltipGrid.add(SInspectorUtils.createTootipText(style, ciscoDTPCReportedTXPower.get() + " " + Messages.getString("DefaultUnitFormat.DBm"), false), 1, row);
            } else {
                // Convert dBm value to milliwatts
                tooltipGrid.add(SInspectorUtils.createTootipText(style, Power.dBm(Double.parseDouble(ciscoDTPCReportedTXPower.get())).toMilliWattString(), false), 1, row);
            }
            ++row;
        }

        // Finally, show all the labels in one grid
        tooltip.setGraphic(tooltipGrid);
        return tooltip;
    }

    /**
     * Search for a measurement that has a Cisco DTPC or TPC Report element and return the dBm value from it.
     * @return SInspectorRadio TPC Report TXPower, if present
     */
    private static Optional<String> getDTPCValue(SInspectorRadio radio) {
        // Measurements are visited in order, and the first one carrying either element decides the
        // result. Within one measurement the Cisco DTPC element is checked before the TPC Report,
        // so a DTPC element in a later measurement does not override a TPC Report found earlier.
        // The value is returned as integer text for the tooltip to format.
        for (AccessPointMeasurement measurement : radio.getRadio().getMeasurements()) {
            // Try to read dBm value from CiscoDTPCInformationElement first
            CiscoDTPCInformationElement ciscoDTPCIE = measurement.getInformationElement(CiscoDTPCInformationElement.class);

            if (ciscoDTPCIE != null) {
                int txPower = ciscoDTPCIE.getTxPower();
                return Optional.of(Integer.toString(txPower));
            } else {
                // Try to read dBm value from TPCReport then
                TPCReportInformationElement tpcIE = measurement.getInformationElement(TPCReportInformationElement.class);
                if(tpcIE != null) {
                    int txPower = tpcIE.getTxPower();
                    return Optional.of(Integer.toString(txPower));
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Collects supported data rates from the given measurement into the
     * provided sets.
     * @param measurement The measurement.
     * @param allRates All supported rates are added to this set.
     * @param basicRates Basic rates are added to this set.
     */
    private void collectSupportedDataRates(AccessPointMeasurement measurement, Set<Double> allRates, Set<Double> basicRates) {
        // The band comes from the measurement's own channel, not from the table's band field,
        // which this local variable shadows.
        InformationElementLookup ieLookup = measurement.getIELookup();
        FrequencyBand band = FrequencyBand.forChannel(measurement.getChannel());
        SupportedRatesInformationElementHelper.listAllSupportedRates(measurement.getWlanBand(), band, ieLookup, allRates, basicRates);
    }

    /**
     * @return The radio table view.
     */
    public TableView<SInspectorRadio> getTable() {
        return table;
    }

    /**
     * Adds column sort updaters.
     * @param listToListenTo The list of radios, where the listeners will be added.
     */
    private void addSortingListeners(ObservableList<SInspectorRadio> listToListenTo) {
        // Keep the updaters in sync with added and removed radios
        listToListenTo.addListener(new ListChangeListener<SInspectorRadio>() {
            @Override
            public void onChanged(ListChangeListener.Change<? extends SInspectorRadio> c) {
                // A change can hold several segments, and next() moves through them. A replacement
                // is reported as both an addition and a removal, so both branches run. Pure
                // permutations add and remove nothing and are skipped.
                while (c.next()) {
                    if (c.wasAdded()) {
                        c.getAddedSubList().forEach(listItem -> {
                            addRadioSortUpdaters(listItem);
                        });
                    }
                    if (c.wasRemoved()) {
                        c.getRemoved().forEach(listItem -> {
                            removeRadioSortUpdaters(listItem);
                        });
                    }
                }
            }
        });

        // Add the updaters to the current radios
        listToListenTo.forEach(listItem -> {
            // Radios already in the list when the view is built get their updaters here. The
            // listener above covers only radios added later.
            addRadioSortUpdaters(listItem);
        });
    }

    /**
     * Adds column sort updaters to the given radio.
     * @param radio The radio.
     */
    void addRadioSortUpdaters(SInspectorRadio radio) {
        // The same three updater instances serve every radio. Removal below therefore works by
        // passing those same instances.
        radio.powerValueProperty().addListener(signalSortUpdater);
        radio.technologiesProperty().addListener(technologySortUpdater);
        radio.ssidsProperty().addListener(ssidSortUpdater);
    }

    /**
     * Remove column sort updaters from the given radio.
     * @param radio The radio.
     */
    void removeRadioSortUpdaters(SInspectorRadio radio) {
        radio.ssidsProperty().removeListener(ssidSortUpdater);
        radio.technologiesProperty().removeListener(technologySortUpdater);
        radio.powerValueProperty().removeListener(signalSortUpdater);
    }

    /**
     * Re-sorts the table whenever a watched row property changes and the
     * given column is part of the current sort order.
     *
     * @param <E>
     *            The type of the value inside the column's property
     */
    private class SortingUpdater<E> implements ChangeListener<E> {
        private final TableColumn<SInspectorRadio, E> column;

        /**
         * Creates a new updater for the given column.
         * 
         * @param column
         *            The column.
         */
        public SortingUpdater(TableColumn<SInspectorRadio, E> column) {
            this.column = column;
        }

        /**
         * Any change in a watched property triggers this check, whatever its old and new values
         * are.
         */
        @Override
        public void changed(ObservableValue<? extends E> observable, E oldValue, E newValue) {
            // Does the current table sorting involve the given column?
            if (table.getSortOrder().contains(this.column)) {
                // table.sort() reapplies the current comparator to the sorted items. Changes in
                // columns outside the sort order leave the row order untouched.
                table.sort();
            }
        }
    }

    /**
     * Converts the given AWT color to a JavaFX color.
     */
    static Color awtToJfxColor(java.awt.Color color) {
        // Only red, green and blue are copied, so the resulting color is always fully opaque, even
        // if the AWT color had transparency.
        return Color.rgb(color.getRed(), color.getGreen(), color.getBlue());
    }
}
