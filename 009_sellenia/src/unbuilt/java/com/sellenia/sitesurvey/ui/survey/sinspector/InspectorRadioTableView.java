/*
 * Shows the radios that an inspector model holds for one frequency band in a sortable,
 * multi-select JavaFX table with columns for colour, radio name, SSIDs, highest technology,
 * data-rate range, channel and signal. The model's observable radio list is wrapped in a
 * SortedList that is bound to the table's comparator, so sorting by a column header changes only
 * the display order and never the model list. Selection is copied both ways between the table and
 * the model's selected-radio set, and a shared counter stops each listener from reacting to
 * changes the other one made. Per-radio listeners re-sort the table when signal, SSID or
 * technology values change under an active sort, and mouse handlers drive hover highlighting and
 * per-row tooltips.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.core.wifi.ie.generic.TPCReportInformationElement;
import com.sellenia.core.wifi.ie.vendorSpecific.CiscoDTPCInformationElement;
import com.sellenia.core.wifi.model.SupportedDataRates;
import com.sellenia.locale.Localization;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.ui.accesspoint.RadioTechnologyIcons;
import com.sellenia.support.PowerUnitSetting;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.UnknownChannel;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.PowerUnit;
import com.sellenia.wifi.physics.UnknownPower;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.SetChangeListener.Change;
import javafx.collections.transformation.SortedList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextFlow;
import javafx.util.Callback;
import javafx.util.StringConverter;

/**
 * Builds and owns the table for one band; callers place the control returned by getTable() in
 * their layout.
 */
public class InspectorRadioTableView {

    /**
     * A signal reading whose measurement age reaches 10 000 ms counts as expired. The signal cell
     * then draws no bar and no number, and the signal comparator treats it as unknown power.
     */
    private static final long SIGNAL_EXPIRED_THRESHOLD_MILLIS = 10 * 1000L;

    /**
     * A minimum data rate at or below this value puts a warning on the data-rate cell. The test is
     * inclusive, so a rate of exactly 5.5 Mbit/s warns.
     */
    final static DataRate WARN_LOW_DATA_RATE_THRESHOLD = DataRate.megaBitsPerSecond(5.5);
    /**
     * These constants set the dBm window for the signal bar: -90 dBm is the left edge and -45 dBm
     * fills the whole width, a range of 45 dB.
     */
    private static final double SIGNAL_COLUMN_FROM_DBM = -90.0;
    private static final double SIGNAL_COLUMN_TO_DBM = -45.0;
    private static final double SIGNAL_COLUMN_RANGE = SIGNAL_COLUMN_TO_DBM - SIGNAL_COLUMN_FROM_DBM;

    private static final double RADIO_TABLE_CELL_HEIGHT = 40;
    private static final double TECHNOLOGY_ICON_SIZE = 20;

    private static final double TECHNOLOGY_COLUMN_WIDTH = 40;
    private static final double COLOR_COL_WIDTH = 15.0;

    /**
     * Holds the known WLAN technologies whose frequency bands include this table's band, sorted by
     * WlanBand's comparator. The technology cell considers only these when it picks the icon to
     * show.
     */
    final List<WlanBand> technologiesOnBand = new ArrayList<>();
    final TableView<InspectorRadio> table;
    /**
     * Formats Mbit/s values with at most one fractional digit and the localized decimal symbols,
     * so 5.5 prints as "5.5" or "5,5" depending on the locale, and 54.0 prints as "54".
     */
    final static DecimalFormat RATE_FORMAT = new DecimalFormat("#.#", Localization.getDecimalFormatSymbols());
    /**
     * Nonzero while one selection listener is pushing its state to the other side. Both listeners
     * return at once when it is set, which stops table-to-model and model-to-table syncing from
     * triggering each other forever.
     */
    private final AtomicInteger tableSelectionChanging = new AtomicInteger();
    /**
     * One listener per live-updating sortable column. The same instance is attached to every
     * radio, so it can be removed again when a radio leaves the list.
     */
    private final SortingUpdater<RadioPowerValue> signalSortUpdater;
    private final SortingUpdater<List<String>> ssidSortUpdater;
    private final SortingUpdater<Set<WlanBand>> technologySortUpdater;
    private final PowerUnitSetting txPowerUnitSelection;

    public InspectorRadioTableView(InspectorModel model, FrequencyBand band, PowerUnitSetting txPowerUnitSelection) {
        this.txPowerUnitSelection = txPowerUnitSelection;
        // An empty result here leaves the technology column able to show only the UNKNOWN icon.
        for (WlanBand technology : WlanBand.knownValues()) {
            if (technology.getFrequencyBands().contains(band)) {
                technologiesOnBand.add(technology);
            }
        }
        technologiesOnBand.sort(WlanBand.getComparator());

        table = new TableView<>();
        // With a fixed row height the table skips measuring each row; the colour and signal
        // graphics bind to the cell height instead.
        table.setFixedCellSize(RADIO_TABLE_CELL_HEIGHT);
        Label empty = new Label("");
        empty.getStyleClass().add("color-component");
        table.setPlaceholder(empty);
        // The model owns this list, and the table only ever sees the sorted wrapper. As a result,
        // table.getItems() later returns the sorted view, and the model-to-table selection sync
        // turns radios into indices in that view.
        ObservableList<InspectorRadio> radios = model.radiosProperty(band);
        SortedList<InspectorRadio> sortedList = new SortedList<>(radios);
        sortedList.comparatorProperty().bind(table.comparatorProperty());
        table.setItems(sortedList);

        table.setRowFactory(tv -> new InspectorRadioTableRow(model, band));

        TableColumn<InspectorRadio, Color> colorColumn = new TableColumn<>("");
        colorColumn.setCellValueFactory(new PropertyValueFactory<>("color"));
        // The colour cell draws a rectangle 5 wide in the radio's colour whose height follows the
        // cell's height. A null colour installs an empty Text, so a reused cell does not keep the
        // previous radio's rectangle.
        colorColumn.setCellFactory(column -> new InspectorRadioTableCell<>() {
            @Override
            public void updateItem(Color item, boolean empty) {
                super.updateItem(item, empty);
                setText(null);
                if (item == null) {
                    setGraphic(new Text(""));
                } else {
                    setAlignment(Pos.CENTER_LEFT);
                    Rectangle component = new Rectangle(5, 10, item);
                    component.heightProperty().bind(heightProperty());
                    setGraphic(component);
                }
            }
        });

        TableColumn<InspectorRadio, String> radioColumn = new TableColumn<>(
                Messages.getString("SInspectorRadioTableView.ColumnHeaderRadio").toUpperCase());
        radioColumn.getStyleClass().add("column-left");
        radioColumn.setCellValueFactory(new PropertyValueFactory<>("radioName"));
        radioColumn.setCellFactory(column -> new InspectorRadioTableCell<>());

        TableColumn<InspectorRadio, List<String>> ssidColumn = new TableColumn<>(
                Messages.getString("SInspectorRadioTableView.ColumnHeaderSsids").toUpperCase());
        ssidColumn.getStyleClass().add("column-left");
        ssidColumn.setCellValueFactory(new PropertyValueFactory<>("ssids"));
        ssidColumn.setCellFactory(
                new Callback<TableColumn<InspectorRadio, List<String>>, TableCell<InspectorRadio, List<String>>>() {
                    @Override
                    public TableCell<InspectorRadio, List<String>> call(TableColumn<InspectorRadio, List<String>> column) {
                        // The converter prints a single SSID as its bare name. For several SSIDs
                        // it puts the count in front, so ["a","b","c"] becomes "3: a, b, c". The
                        // count is added only before the first entry, because every later entry
                        // finds a non-empty builder and takes the comma branch.
                        StringConverter<List<String>> converter = new StringConverter<>() {
                            @Override
                            public String toString(List<String> object) {
                                StringBuilder builder = new StringBuilder();
                                for (String ssid : object) {
                                    if (! builder.isEmpty()) {
                                        builder.append(", ");
                                    } else if (object.size() > 1) {
                                        builder.append(object.size());
                                        builder.append(": ");
                                    }
                                    builder.append(ssid);
                                }
                                return builder.toString();
                            }

                            @Override
                            public List<String> fromString(String string) {
                                return null;
                            }

                        };
                        return new InspectorRadioTableCell<>(converter) {
                            @Override
                            public void updateItem(List<String> item, boolean empty) {
                                super.updateItem(item, empty);
                                boolean warn = false;
                                // A radio that advertises more than three SSIDs gets a warning on
                                // this cell. Lists of three or fewer, and the null item of an
                                // empty row, clear the warning.
                                if (item != null && item.size() > 3) {
                                    if (item.size() == 4) {
                                        warn = true;
                                    } else if (item.size() == 5) {
                                        warn = true;
                                    } else {
                                        warn = true;
                                    }
                                }
                                setCellWarning(warn);
                            }
                        };
                    }
                });

        TableColumn<InspectorRadio, Set<WlanBand>> technologyColumn = new TableColumn<>(
                Messages.getString("SInspectorRadioTableView.ColumnHeaderTech").toUpperCase());
        technologyColumn.setCellValueFactory(new PropertyValueFactory<>("technologies"));
        // The technology cell shows one icon: the highest technology in the radio's set by
        // WlanBand's comparator, looking only at technologies on this band. The search starts from
        // UNKNOWN, so a set that holds none of them shows the UNKNOWN icon. A null set from an
        // empty row leaves an empty pane.
        technologyColumn.setCellFactory(column -> new InspectorRadioTableCell<>() {
            @Override
            public void updateItem(Set<WlanBand> technologies, boolean empty) {
                super.updateItem(technologies, empty);
                setText(null);
                FlowPane flowPane = new FlowPane(2, 0);
                flowPane.setAlignment(Pos.CENTER);
                if (technologies != null) {
                    WlanBand highestTechnology = WlanBand.UNKNOWN;
                    Comparator<WlanBand> comparator = WlanBand.getComparator();
                    for (WlanBand technology : technologiesOnBand) {
                        if (technologies.contains(technology) && comparator.compare(technology, highestTechnology) > 0) {
                            highestTechnology = technology;
                        }
                    }
                    ImageView techPicture = RadioTechnologyIcons.getSizedWlanBandIconImageView(highestTechnology,
                            TECHNOLOGY_ICON_SIZE);
                    flowPane.getChildren().add(techPicture);
                }
                setGraphic(flowPane);
            }
        });
        // Technology sets are ordered by a bitmask that sets bit "ordinal" for each member. For
        // example, ordinals {0,2} give 5 and {1} gives 2, so {0,2} sorts after {1}. In practice,
        // the set holding the highest-ordinal technology sorts last.
        technologyColumn.setComparator((o1, o2) -> {
            int ob1 = 0;
            int ob2 = 0;
            for (WlanBand technology : o1) {
                ob1 |= (1 << technology.ordinal());
            }
            for (WlanBand technology : o2) {
                ob2 |= (1 << technology.ordinal());
            }
            return ob1 - ob2;
        });

        TableColumn<InspectorRadio, InspectorDataRateLimits> mbrColumn = new TableColumn<>(
                Messages.getString("SInspectorRadioTableView.ColumnHeaderDataRate").toUpperCase());
        mbrColumn.setCellValueFactory(new PropertyValueFactory<>("dataRateLimits"));
        mbrColumn.setCellFactory(
                new Callback<TableColumn<InspectorRadio, InspectorDataRateLimits>, TableCell<InspectorRadio, InspectorDataRateLimits>>() {
                    @Override
                    public TableCell<InspectorRadio, InspectorDataRateLimits> call(
                            TableColumn<InspectorRadio, InspectorDataRateLimits> column) {
                        // The text is a range such as " 6-54M", from the minimum and maximum rates
                        // in Mbit/s. A null item, or a range with either end unknown, gives an
                        // empty string.
                        StringConverter<InspectorDataRateLimits> converter = new StringConverter<>() {
                            @Override
                            public String toString(InspectorDataRateLimits limits) {
                                StringBuilder builder = new StringBuilder();
                                if (limits != null && limits.getMinDataRate().isKnown() && limits.getMaxDataRate().isKnown()) {
                                    builder.append(" ");
                                    builder.append(RATE_FORMAT.format(limits.getMinDataRate().toMegabitsPerSecond()));
                                    builder.append("-");
                                    builder.append(RATE_FORMAT.format(limits.getMaxDataRate().toMegabitsPerSecond()));
                                    builder.append("M");
                                }
                                return builder.toString();
                            }

                            @Override
                            public InspectorDataRateLimits fromString(String string) {
                                return null;
                            }
                        };
                        return new InspectorRadioTableCell<>(converter) {
                            @Override
                            public void updateItem(InspectorDataRateLimits item, boolean empty) {
                                super.updateItem(item, empty);
                                // Only a known minimum rate can warn. An unknown minimum or an
                                // empty row clears the warning left over from a previously shown
                                // radio.
                                boolean warn = item != null && item.getMinDataRate().isKnown()
                                        && item.getMinDataRate().lessThanOrEqual(WARN_LOW_DATA_RATE_THRESHOLD);
                                setCellWarning(warn);
                                setAlignment(Pos.CENTER);
                            }
                        };
                    }
                });
        // Sorts by minimum data rate only, using the Mbit/s difference truncated to int. Rates
        // less than 1 Mbit/s apart therefore compare as equal: 5.5 against 6 gives (int) -0.5 = 0.
        mbrColumn.setComparator((value1, value2) -> (int) (value1.getMinDataRate().toMegabitsPerSecond()
                - value2.getMinDataRate().toMegabitsPerSecond()));

        TableColumn<InspectorRadio, Channel> channelColumn = new TableColumn<>(
                Messages.getString("SInspectorRadioTableView.ColumnHeaderChannel").toUpperCase());
        channelColumn.setCellValueFactory(new PropertyValueFactory<>("channel"));
        channelColumn
                .setCellFactory(new Callback<TableColumn<InspectorRadio, Channel>, TableCell<InspectorRadio, Channel>>() {
                    @Override
                    public TableCell<InspectorRadio, Channel> call(TableColumn<InspectorRadio, Channel> column) {
                        StringConverter<Channel> converter = new StringConverter<>() {
                            @Override
                            public String toString(Channel channel) {
                                return channel.describe();
                            }

                            @Override
                            public Channel fromString(String string) {
                                return UnknownChannel.getInstance();
                            }
                        };
                        // The channel cell warns for a 40 or 80 MHz channel in band TWO and for an
                        // 80 or 160 MHz channel in band FIVE. Any other band or width, or a null
                        // channel, clears the warning. The bandwidth colour is applied in every
                        // case, null included.
                        InspectorRadioTableCell<InspectorRadio, Channel> cell = new InspectorRadioTableCell<>(converter) {
                            @Override
                            public void updateItem(Channel channel, boolean empty) {
                                super.updateItem(channel, empty);
                                boolean warning = false;
                                if (channel != null) {
                                    if (FrequencyBand.TWO.equals(FrequencyBand.forChannel(channel))
                                            && (ChannelBandwidth.BW_40.equals(channel.getBandwidth())
                                                    || ChannelBandwidth.BW_80.equals(channel.getBandwidth()))) {
                                        warning = true;
                                    } else if (FrequencyBand.FIVE.equals(FrequencyBand.forChannel(channel))) {
                                        if (ChannelBandwidth.BW_80.equals(channel.getBandwidth())) {
                                            warning = true;
                                        } else if (ChannelBandwidth.BW_160.equals(channel.getBandwidth())) {
                                            warning = true;
                                        }
                                    }
                                }
                                setCellBandwidthColor(channel);
                                setCellWarning(warning);
                            }};
                        // Alignment is set once when the cell is created, because this cell's
                        // updateItem never changes it.
                        cell.setAlignment(Pos.CENTER);
                        return cell;
                    }
                });
        // Unknown channels sort first, then channels are ordered by primary number, then unknown
        // bandwidth comes before known, then bandwidth in MHz. For example, 36 at 20 MHz sorts
        // before 36 at 80 MHz, which sorts before 40 at 20 MHz.
        channelColumn.setComparator((ch1, ch2) -> {
            if (! ch1.isKnown()) {
                return ch2.isKnown() ? -1 : 0;
            }
            if (! ch2.isKnown()) {
                return 1;
            }
            int primarySort = ch1.getPrimaryNumber() - ch2.getPrimaryNumber();
            if (primarySort != 0) {
                return primarySort;
            }
            if (! ch1.getBandwidth().isKnown()) {
                return ch2.getBandwidth().isKnown() ? -1 : 0;
            }
            if (! ch2.getBandwidth().isKnown()) {
                return 1;
            }
            return Double.compare(ch1.getBandwidth().getBandwidthMHz(), ch2.getBandwidth().getBandwidthMHz());
        });


        TableColumn<InspectorRadio, RadioPowerValue> signalColumn = new TableColumn<>(
                Messages.getString("SInspectorRadioTableView.ColumnHeaderSignals").toUpperCase());
        signalColumn.setCellValueFactory((new PropertyValueFactory<>("powerValue")));
        // The signal cell stacks a padded inner pane that holds a signal bar, plus a noise bar
        // when noise is known, with the rounded dBm number centred above them. Expired, unknown or
        // missing readings leave only the empty panes.
        signalColumn.setCellFactory(column -> new InspectorRadioTableCell<>() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void updateItem(RadioPowerValue powerValue, boolean empty) {
                super.updateItem(powerValue, empty);
                setText(null);
                // The bar widths are computed from the width at update time rather than bound to
                // it, so they keep that size until the cell is next updated.
                double cellWidth = getWidth();

                StackPane stack = new StackPane();
                stack.backgroundProperty().bind(backgroundProperty());
                stack.setAlignment(Pos.CENTER);
                stack.minHeightProperty().bind(heightProperty());
                stack.minWidthProperty().bind(widthProperty());

                final double margin = 5.;
                StackPane powerBarAndSignalText = new StackPane();
                powerBarAndSignalText.setAlignment(Pos.BOTTOM_LEFT);
                // The inner pane is inset by the margin on every side and aligned bottom-left, so
                // the bars sit along the lower edge of the padded area.
                powerBarAndSignalText.minHeightProperty().bind(stack.heightProperty().subtract(2 * margin));
                powerBarAndSignalText.minWidthProperty().bind(stack.widthProperty().subtract(2 * margin));
                powerBarAndSignalText.backgroundProperty().bind(backgroundProperty());
                StackPane.setMargin(powerBarAndSignalText, new Insets(margin));
                stack.getChildren().add(powerBarAndSignalText);

                // The bars and number appear only for a known power that is younger than the
                // expiry threshold. The comparator below uses the same threshold, so sort order
                // matches what is drawn.
                if (powerValue != null && powerValue.getPower().isKnown()
                        && powerValue.getMeasurementAgeInMillis() < SIGNAL_EXPIRED_THRESHOLD_MILLIS) {
                    String signalDescription = Integer.toString((int) Math.round(powerValue.getPower().dBmValue()));
                    double powerDBm = powerValue.getPower().dBmValue();
                    // Readings that do not come from the selected scanning are drawn with the
                    // disabled paints.
                    boolean disabledColors = ! powerValue.isFromSelectedScanning();

                    // The bar fraction is (dBm + 90) / 45, clamped to [0.1, 1]. For example, -67
                    // dBm gives 23/45, about 0.51 of the cell width. Anything at or below -85.5
                    // dBm still gets a 10 percent stub, and anything above -45 dBm is capped at
                    // full width.
                    Rectangle powerRect = new Rectangle(0, 0,
                            cellWidth * Math.min(1.0, Math.max(0.1, (powerDBm - SIGNAL_COLUMN_FROM_DBM) / SIGNAL_COLUMN_RANGE)), 5);
                    powerRect.setFill(disabledColors ? InspectorStyle.DISABLED_SIGNAL_PAINT : InspectorStyle.SIGNAL_PAINT);
                    powerBarAndSignalText.getChildren().add(powerRect);

                    // The noise bar uses the same scale but clamps at 0, so noise at or below -90
                    // dBm has zero width. It is added after the signal bar and is therefore
                    // painted on top of it.
                    if (powerValue.getNoise().isKnown()) {
                        double noiseDBm = powerValue.getNoise().dBmValue();
                        Rectangle noiseRect = new Rectangle(0, 0, cellWidth * Math
                                .min(1.0, Math.max(0.0, (noiseDBm - SIGNAL_COLUMN_FROM_DBM) / SIGNAL_COLUMN_RANGE)), 5);
                        noiseRect.setFill(disabledColors ? InspectorStyle.DISABLED_NOISE_PAINT : InspectorStyle.NOISE_PAINT);
                        powerBarAndSignalText.getChildren().add(noiseRect);
                    }

                    Text signalText = new Text(signalDescription);
                    signalText.setFill(JavaFXStyle.getCurrentTheme().getTextColor());
                    signalText.setFont(InspectorStyle.MEDIUM_FONT);
                    signalText.setTextAlignment(TextAlignment.CENTER);
                    TextFlow textBox = new TextFlow(signalText);
                    textBox.setTextAlignment(TextAlignment.CENTER);
                    textBox.setMaxHeight(0);
                    stack.getChildren().add(textBox);
                }
                setGraphic(stack);
                setAlignment(Pos.CENTER);
            }
        });
        // Expired readings compare as UnknownPower, so a stale strong signal does not outrank a
        // fresh weak one. Otherwise the order is Power's natural order.
        signalColumn.setComparator((sv1, sv2) -> {
            Power p1 = sv1.getPower();
            Power p2 = sv2.getPower();
            if (sv1.getMeasurementAgeInMillis() >= SIGNAL_EXPIRED_THRESHOLD_MILLIS) {
                p1 = UnknownPower.getInstance();
            }
            if (sv2.getMeasurementAgeInMillis() >= SIGNAL_EXPIRED_THRESHOLD_MILLIS) {
                p2 = UnknownPower.getInstance();
            }
            return p1.compareTo(p2);
        });

        // The scrollbar allowance and the fixed technology width are taken off the table width
        // first. The rest is split 30% radio, 30% SSID, 20% data rate, 10% channel and 10% signal,
        // each minus 1 pixel. For example, a 668-wide table leaves 600, giving widths of 179, 179,
        // 119, 59 and 59. The fixed 15-pixel colour column is not part of that subtraction.
        final double scrollbarWidth = 28D;
        colorColumn.prefWidthProperty().set(COLOR_COL_WIDTH);
        radioColumn.prefWidthProperty()
                .bind(table.widthProperty().subtract(scrollbarWidth + TECHNOLOGY_COLUMN_WIDTH).multiply(.30).subtract(1));
        ssidColumn.prefWidthProperty()
                .bind(table.widthProperty().subtract(scrollbarWidth + TECHNOLOGY_COLUMN_WIDTH).multiply(.30).subtract(1));
        technologyColumn.prefWidthProperty().set(TECHNOLOGY_COLUMN_WIDTH);
        mbrColumn.prefWidthProperty()
                .bind(table.widthProperty().subtract(scrollbarWidth + TECHNOLOGY_COLUMN_WIDTH).multiply(.2).subtract(1));
        channelColumn.prefWidthProperty()
                .bind(table.widthProperty().subtract(scrollbarWidth + TECHNOLOGY_COLUMN_WIDTH).multiply(.1).subtract(1));
        signalColumn.prefWidthProperty()
                .bind(table.widthProperty().subtract(scrollbarWidth + TECHNOLOGY_COLUMN_WIDTH).multiply(.1).subtract(1));

        // The order in which columns are added here is the order they appear on screen.
        table.getColumns().add(colorColumn);
        table.getColumns().add(radioColumn);
        table.getColumns().add(ssidColumn);
        table.getColumns().add(technologyColumn);
        table.getColumns().add(mbrColumn);
        table.getColumns().add(channelColumn);
        table.getColumns().add(signalColumn);
        table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        // Table-to-model sync: the model set is trimmed with retainAll and then filled with
        // addAll, so it ends up equal to the table selection, and radios selected on both sides
        // are never removed and re-added. Both mutations run while the model's suspend-updates
        // counter is raised, and the finally block lowers both counters even if a mutation throws.
        table.getSelectionModel().getSelectedItems().addListener((ListChangeListener<InspectorRadio>) change -> {
            if (tableSelectionChanging.get() != 0) {
                return;
            }
            HashSet<InspectorRadio> tableSelection = new HashSet<>(table.getSelectionModel().getSelectedItems());
            model.addToSuspendUpdatesCounter();
            tableSelectionChanging.incrementAndGet();
            try {
                model.selectedRadiosProperty(band).retainAll(tableSelection);
                model.selectedRadiosProperty(band).addAll(tableSelection);
            } finally {
                tableSelectionChanging.decrementAndGet();
                model.subtractSuspendUpdatesCounter();
            }
        });
        // Model-to-table sync rebuilds the table selection from the model set. Radios in the set
        // that are not in this table's items are ignored.
        model.selectedRadiosProperty(band).addListener((Change<? extends InspectorRadio> change) -> {
            if (tableSelectionChanging.get() != 0) {
                return;
            }
            tableSelectionChanging.incrementAndGet();
            try {
                Set<InspectorRadio> selection = model.selectedRadiosProperty(band);
                // These are indices into the sorted view, because table.getItems() returns the
                // SortedList, so they stay correct whatever the current sort.
                List<Integer> indicesToSelect = new LinkedList<>();
                int i = 0;
                for (InspectorRadio radio : table.getItems()) {
                    if (selection.contains(radio)) {
                        indicesToSelect.add(i);
                    }
                    i++;
                }
                // clearSelection fires the table listener, but the counter is already raised, so
                // that listener returns without writing back. selectIndices takes the first index
                // separately plus the rest as an array, so [2,5,7] becomes selectIndices(2,
                // {5,7}).
                table.getSelectionModel().clearSelection();
                if (! indicesToSelect.isEmpty()) {
                    Iterator<Integer> it = indicesToSelect.iterator();
                    int firstIndex = it.next();
                    int[] otherIndices = new int[indicesToSelect.size() - 1];
                    int oi = 0;
                    while (it.hasNext()) {
                        otherIndices[oi++] = it.next();
                    }
                    table.getSelectionModel().selectIndices(firstIndex, otherIndices);
                }
            } finally {
                tableSelectionChanging.decrementAndGet();
            }
        });

        // The updaters are created after the columns because each one needs its column.
        // addSortingListeners then attaches them to radios already present and to any added later.
        signalSortUpdater = new SortingUpdater<>(this, signalColumn);
        ssidSortUpdater = new SortingUpdater<>(this, ssidColumn);
        technologySortUpdater = new SortingUpdater<>(this, technologyColumn);
        addSortingListeners(radios);

        // The tooltip callback walks up from the event target to the enclosing row and builds a
        // tooltip for that row's radio. It returns null when the pointer is not over a row, or is
        // over a row without a radio.
        new InspectorTooltipHelper(model, "SInspectorRadioTableView", table, e -> {
            InspectorRadioTableRow rowAncestor = getTableRowAncestor(e);
            if (rowAncestor != null) {
                InspectorRadio radio = rowAncestor.getRadio();
                if (radio != null) {
                    return buildRadioTooltip(radio);
                }
            }
            return null;
        });

        table.addEventHandler(MouseEvent.MOUSE_MOVED, event -> {
            // The highlight update is scheduled under a fixed id with 200 as the final argument,
            // and the exit handler uses that same id to cancel it. The set is rewritten only when
            // it does not already hold exactly this row's radio, so moving within one row changes
            // nothing.
            model.getUiScheduler().schedule(highlightShowId, () -> {
                Set<InspectorRadio> highlightedRadios = model.highlightedRadiosProperty(band);
                InspectorRadioTableRow rowAncestor = getTableRowAncestor(event);
                if (rowAncestor == null) {
                    highlightedRadios.clear();
                } else if (highlightedRadios.size() != 1 || ! highlightedRadios.iterator().next().equals(rowAncestor.getRadio())) {
                    model.addToSuspendUpdatesCounter();
                    try {
                        highlightedRadios.clear();
                        if (rowAncestor.getRadio() != null) {
                            highlightedRadios.add(rowAncestor.getRadio());
                        }
                    } finally {
                        model.subtractSuspendUpdatesCounter();
                    }
                }
            }, 200);
        });
        // Leaving the table clears the highlights at once and cancels any pending scheduled
        // update, so a late update cannot highlight a row after the pointer has gone.
        table.addEventHandler(MouseEvent.MOUSE_EXITED, event -> {
            model.highlightedRadiosProperty(band).clear();
            model.getUiScheduler().cancel(highlightShowId);
        });
    }

    /**
     * Finds the smallest minimum basic rate across the radio's measurements and formats it with
     * RATE_FORMAT. Double.MAX_VALUE marks "none found", so a radio where no measurement yields a
     * rate gives an empty string. For example, measurements yielding 12, 6 and nothing produce
     * "6".
     */
    public static String buildMBRString(MeasuredWifiRadio radio) {
        double mbrValueMbs = Double.MAX_VALUE;
        for (AccessPointMeasurement measurement : radio.getMeasurements()) {
            Optional<Double> mbrOptional = InspectorRadio.getMinimumBasicRate(measurement);
            if (mbrOptional.isPresent() && mbrOptional.get() < mbrValueMbs) {
                mbrValueMbs = mbrOptional.get();
            }
        }
        return mbrValueMbs != Double.MAX_VALUE ? RATE_FORMAT.format(mbrValueMbs) : "";
    }

    private final static String ID = "SInspectorRadioTableView";

    /**
     * Key under which highlight updates are scheduled and cancelled on the model's UI scheduler.
     */
    private static final String highlightShowId = ID + ".HighlightShow";

    private static final double COLOR_RECT_WIDTH = 5.;

    /**
     * Walks up the parent chain from the event target and returns the first InspectorRadioTableRow
     * it meets, or null after passing the root. The cast requires the event target to be a Node.
     */
    private InspectorRadioTableRow getTableRowAncestor(MouseEvent event) {
        Node relatedGraphicsAncestor = (Node) event.getTarget();
        while (relatedGraphicsAncestor != null) {
            if (relatedGraphicsAncestor instanceof InspectorRadioTableRow) {
                return (InspectorRadioTableRow) relatedGraphicsAncestor;
            }
            relatedGraphicsAncestor = relatedGraphicsAncestor.getParent();
        }
        return null;
    }

    /**
     * Lays out label/value pairs one per grid row, with the label in column 0 and the value in
     * column 1. The technologies row and the transmit-power row are added only when there is data
     * for them, and "row" advances only in those cases, so the later rows move up when they are
     * absent.
     */
    private Tooltip buildRadioTooltip(InspectorRadio radio) {
        Tooltip tooltip = new Tooltip();
        // With auto-hide off, the tooltip is not hidden automatically when focus moves elsewhere.
        tooltip.setAutoHide(false);
        GridPane grid = new GridPane();
        grid.setStyle("-fx-background-color: -background-color");
        grid.setStyle("-fx-border-color: transparent");
        grid.setHgap(4);
        grid.setVgap(4);
        int row = 0;
        grid.add(InspectorUtils.createTooltipText(Messages.getString("SInspectorRadioTableView.TooltipVendor"), true), 0,
                row);
        grid.add(InspectorUtils.createTooltipText(radio.getVendorName().orElseGet(
                () -> "[" + Messages.getString("SInspectorRadioTableView.Unknown") + "]"), false), 1, row);

        row++;
        grid.add(InspectorUtils.createTooltipText(Messages.getString("SInspectorRadioTableView.TooltipChannel"), true), 0,
                row);
        grid.add(InspectorUtils.createTooltipText(radio.getChannelDescription(), false), 1, row);

        row++;
        grid.add(InspectorUtils.createTooltipText(Messages.getString("SInspectorRadioTableView.TooltipApName"), true), 0,
                row);
        String apNameOrMAC = radio.getAccessPointName();
        grid.add(InspectorUtils.createTooltipText(
                apNameOrMAC == null ? "[" + Messages.getString("SInspectorRadioTableView.Unknown") + "]" : apNameOrMAC, false),
                1, row);

        row++;
        grid.add(InspectorUtils.createTooltipText(Messages.getString("SInspectorRadioTableView.TooltipSsids"), true), 0,
                row);
        // SSIDs from every access point measurement with a known network go into a set, so
        // duplicates collapse. They are then sorted and printed one per line.
        Set<String> ssids = new HashSet<>();
        List<AccessPointMeasurement> allAccessPointMeasurements = radio.getRadio().allAccessPointMeasurements();
        for (AccessPointMeasurement measurement : allAccessPointMeasurements) {
            if (measurement.getNetwork().isKnown()) {
                ssids.add(measurement.getNetwork().getSsid());
            }
        }
        StringBuilder ssidsString = new StringBuilder();
        for (String ssid : ssids.stream().sorted().toList()) {
            if (! ssidsString.isEmpty()) {
                ssidsString.append("\n");
            }
            ssidsString.append(ssid);
        }
        grid.add(InspectorUtils.createTooltipText(ssidsString.toString(), false), 1, row);

        row++;
        StringBuilder technologies = new StringBuilder();
        for (WlanBand technology : radio.getTechnologies()) {
            if (! technologies.isEmpty()) {
                technologies.append(", ");
            }
            technologies.append(technology.getShortStandardName());
        }
        if (! technologies.isEmpty()) {
            grid.add(InspectorUtils
                    .createTooltipText(Messages.getString("SInspectorRadioTableView.TooltipTechnologies"), true), 0, row);
            grid.add(InspectorUtils.createTooltipText(technologies.toString(), false), 1, row);
            ++row;
        }

        grid.add(InspectorUtils.createTooltipText("MBR", true), 0, row);
        grid.add(InspectorUtils
                .createTooltipText(buildMBRString(radio.getRadio()), false), 1, row);

        row++;
        grid.add(InspectorUtils.createTooltipText(Messages.getString("SInspectorRadioTableView.TooltipSupportedRates"), true),
                0, row);
        // The TreeSet gives the distinct rates in ascending order, and rates that any measurement
        // lists as basic are tagged "(B)". A line break follows every fourth comma, so each line
        // holds four rates. For example, 1, 2, 5.5, 6, 9 and 11 print as "1, 2, 5.5, 6, " then "9,
        // 11" on the next line.
        SortedSet<Double> allSupportedRates = new TreeSet<>();
        Set<Double> basicRates = new HashSet<>();
        for (AccessPointMeasurement measurement : allAccessPointMeasurements) {
            collectSupportedDataRates(measurement, allSupportedRates, basicRates);
        }
        StringBuilder rates = new StringBuilder();
        int rateCount = 0;
        for (Double rate : allSupportedRates) {
            if (! rates.isEmpty()) {
                rates.append(", ");
                ++rateCount;
                if (rateCount % 4 == 0) {
                    rates.append("\n");
                }
            }
            rates.append(RATE_FORMAT.format(rate.doubleValue()));
            if (basicRates.contains(rate)) {
                rates.append("(B)");
            }
        }
        grid.add(InspectorUtils.createTooltipText(rates.toString(), false), 1, row);

        ++row;
        grid.add(InspectorUtils.createTooltipText(Messages.getString("SInspectorRadioTableView.TooltipMaxDataRate"), true),
                0, row);
        // The first measurement seeds the maximum, and later measurements replace it only when
        // their rate is strictly greater.
        DataRate maxDataRate = null;
        for (AccessPointMeasurement measurement : allAccessPointMeasurements) {
            DataRate newRate = measurement.getMaxDataRate();
            if (maxDataRate == null || newRate.greaterThan(maxDataRate)) {
                maxDataRate = newRate;
            }
        }
        grid.add(InspectorUtils.createTooltipText(maxDataRate.describe(true), false), 1, row);

        row++;
        grid.add(InspectorUtils.createTooltipText(Messages.getString("SInspectorRadioTableView.TooltipMaxStreams"), true), 0,
                row);
        grid.add(InspectorUtils.createTooltipText(Integer.toString(radio.getRadio().getMaxSpatialStreamCount()), false), 1,
                row);
        row++;
        grid.add(InspectorUtils.createTooltipText(Messages.getString("SInspectorRadioTableView.TooltipMacAddress"), true), 0,
                row);
        // MAC addresses from all measurements are de-duplicated, sorted by their natural order and
        // printed one per line.
        Set<MACAddress> macAddresses = new HashSet<>();
        for (AccessPointMeasurement measurement : allAccessPointMeasurements) {
            macAddresses.add(measurement.getMac());
        }
        StringBuilder macAddressString = new StringBuilder();
        for (MACAddress mac : macAddresses.stream().sorted().toList()) {
            if (! macAddressString.isEmpty()) {
                macAddressString.append("\n");
            }
            macAddressString.append(mac.toString());
        }
        grid.add(InspectorUtils.createTooltipText(macAddressString.toString(), false), 1, row);
        row++;

        // The transmit power is shown as the integer dBm text with its unit when the user's
        // setting is dBm. Otherwise the text is parsed back and shown in milliwatts through Power.
        Optional<String> dtpcValue = getDTPCValue(radio);
        if (dtpcValue.isPresent()) {
            grid.add(
                    InspectorUtils.createTooltipText(Messages
                            .getString("SInspectorRadioTableView.TooltipTxPowerCiscoDTPC"), true),
                    0, row);
            if (txPowerUnitSelection.getTxPowerUnit().equals(PowerUnit.DBMS)) {
                grid.add(InspectorUtils
                        .createTooltipText(dtpcValue.get() + " " + Messages.getString("DefaultUnitFormat.DBm"), false), 1,
                        row);
            } else {
                grid.add(InspectorUtils
                        .createTooltipText(Power.dBm(Double.parseDouble(dtpcValue.get())).toMilliWattString(), false), 1,
                        row);
            }
            row++;
        }

        tooltip.setGraphic(grid);
        return tooltip;
    }

    /**
     * Scans measurements in order and returns the first transmit power it finds. Within one
     * measurement the Cisco DTPC element is checked before the TPC Report element, so a TPC Report
     * in an earlier measurement wins over a DTPC element in a later one.
     */
    private static Optional<String> getDTPCValue(InspectorRadio radio) {
        for (AccessPointMeasurement measurement : radio.getRadio().getMeasurements()) {
            CiscoDTPCInformationElement dtpcElement = measurement.getInformationElement(CiscoDTPCInformationElement.class);
            if (dtpcElement != null) {
                return Optional.of(Integer.toString(dtpcElement.getTxPower()));
            }
            TPCReportInformationElement tpcReportElement = measurement.getInformationElement(TPCReportInformationElement.class);
            if (tpcReportElement != null) {
                return Optional.of(Integer.toString(tpcReportElement.txPower()));
            }
        }

        return Optional.empty();
    }

    /**
     * Merges one measurement's supported and basic rates into sets the caller owns. Calling it for
     * each measurement builds the union across all of them.
     */
    public static void collectSupportedDataRates(AccessPointMeasurement measurement, SortedSet<Double> allSupportedRates,
            Set<Double> basicRates) {
        SupportedDataRates supportedDataRates = measurement.getSupportedDataRates();
        allSupportedRates.addAll(supportedDataRates.getAllSupportedRates());
        basicRates.addAll(supportedDataRates.getBasicRates());
    }

    public TableView<InspectorRadio> getTable() {
        return table;
    }

    /**
     * Attaches the sort updaters to every radio already in the list and to each radio added later,
     * and detaches them from removed radios. The loop over next() handles batched changes, and a
     * replacement reports both added and removed, so it is handled on both sides.
     */
    private void addSortingListeners(ObservableList<InspectorRadio> radios) {
        radios.addListener((ListChangeListener<InspectorRadio>) change -> {
            while (change.next()) {
                if (change.wasAdded()) {
                    change.getAddedSubList().forEach(this::addRadioSortUpdaters);
                }
                if (change.wasRemoved()) {
                    change.getRemoved().forEach(this::removeRadioSortUpdaters);
                }
            }
        });
        radios.forEach(this::addRadioSortUpdaters);
    }

    private void addRadioSortUpdaters(InspectorRadio radio) {
        radio.powerValueProperty().addListener(signalSortUpdater);
        radio.technologiesProperty().addListener(technologySortUpdater);
        radio.ssidsProperty().addListener(ssidSortUpdater);
    }

    private void removeRadioSortUpdaters(InspectorRadio radio) {
        radio.ssidsProperty().removeListener(ssidSortUpdater);
        radio.technologiesProperty().removeListener(technologySortUpdater);
        radio.powerValueProperty().removeListener(signalSortUpdater);
    }

    /**
     * Re-sorts the whole table when the watched value of any radio changes, but only while its
     * column is part of the sort order. A property change inside an item is not a list change, so
     * the SortedList would not reorder on its own.
     */
    static class SortingUpdater<E> implements ChangeListener<E> {

        private final TableColumn<InspectorRadio, E> column;
        private final InspectorRadioTableView owner;

        public SortingUpdater(InspectorRadioTableView owner, TableColumn<InspectorRadio, E> column) {
            this.owner = owner;
            this.column = column;
        }

        @Override
        public void changed(ObservableValue<? extends E> observable, E oldValue, E newValue) {
            if (owner.table.getSortOrder().contains(column)) {
                owner.table.sort();
            }
        }

    }
}
