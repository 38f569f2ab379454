/*
 * Renders one radio as a seven-column grid row: owner colour swatch, access point name with vendor
 * model and measured SSIDs, technology icon, channel with bandwidth, SNR, RSSI and a details
 * button. Each column builder registers a listener on one shared RadioState property, so the row
 * is built once and repainted when updateItem pushes a new state. The state carries the radio,
 * whether the row is selected and whether a survey is being inspected. Selection switches icons
 * and font colour classes, and hidden access points get a dimmed style. The controller supplies
 * SNR, RSSI, inspected channels and the expanded details view.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.commons.image.ImageUtil;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.ui.accesspoint.RadioTechnologyIcons;
import com.sellenia.sitesurvey.ui.accesspoint.grouping.GroupingDetailsDialog;
import com.sellenia.sitesurvey.ui.accesspoint.list.AccessPointBox;
import com.sellenia.ui.javafx.JavaFXStyle;

import java.util.Comparator;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RadioTreeBox extends GridPane {

    private final InspectorRadioListController controller;
    /**
     * Holds the current row content and stays null until the first updateItem call. JavaFX change
     * listeners fire only when the new state is not equal to the old one, and a record is equal
     * when its radio and both flags are equal.
     */
    private final ObjectProperty<RadioState> radioProperty = new SimpleObjectProperty<>();

    public static final Logger LOGGER = LoggerFactory.getLogger(RadioTreeBox.class);
    private static final Image EXPAND_RADIO_VIEW_ICON_IMAGE = ThemeIcon.MISC_INFO.getImage();
    private static final Image EXPAND_RADIO_VIEW_ICON_IMAGE_SELECTED = ThemeIcon.MISC_INFO_WHITE.getImage();

    private static final double RADIO_ROW_HEIGHT = 50;
    private static final double COLOR_RECT_WIDTH = 5;
    static final double COL_WIDTH_COLOR_PX = 15;
    private static final double COL_WIDTH_AP_NAME_PERCENT = 50;
    private static final double COL_WIDTH_DATA_PERCENT = 10;

    public static final double TECH_ICON_SIZE = 16;

    /**
     * Cells go into columns 0 to 6, matching the seven column constraints. The SNR and RSSI
     * columns share one label builder that is fed different controller functions.
     */
    public RadioTreeBox(InspectorRadioListController controller) {
        this.controller = controller;
        setAlignment(Pos.CENTER);
        setRadioListGridPaneColumnConstraints(this);
        getRowConstraints().add(new RowConstraints(RADIO_ROW_HEIGHT));
        add(createAPColorNode(), 0, 0);
        add(createAPNameAndVendorAndSSIDNode(), 1, 0);
        add(createTechNode(), 2, 0);
        add(createChannelNode(), 3, 0);
        add(createDbmLabel(controller::getSNR), 4, 0);
        add(createDbmLabel(controller::getRSSI), 5, 0);
        add(createRadioDetailsOpeningNode(), 6, 0);
        getStyleClass().add("color-accesspoint");
        // Registered after the column listeners, this swaps the row's background class between the
        // selected and normal access point classes.
        radioProperty.addListener((observable, oldValue, newValue) -> {
            RadioState state = (RadioState) newValue;
            // Select style
            JavaFXStyle.replaceWithStyleClass(getStyleClass(),
                    state.isSelected() ? "color-selected" : "color-accesspoint",
                    "color-selected", "color-accesspoint");
        });
        addMouseClickHandler();
    }

    /**
     * A primary press with Alt and the shortcut key opens the grouping details dialog with the
     * radio's measurement description. The event is consumed only when a radio is present, and
     * other presses are left unconsumed.
     */
    private void addMouseClickHandler() {
        addEventHandler(MouseEvent.MOUSE_PRESSED, event -> {
            if (event.getButton().equals(MouseButton.PRIMARY) && event.isAltDown() && event.isShortcutDown()) {
                if (radioProperty.get().radio() != null) {
                    event.consume();
                    GroupingDetailsDialog.INSTANCE.showDialog(radioProperty.get().radio()
                            .describeRadioMeasurements(GroupingDetailsDialog.GROUPING_DETAILS_DEBUG));
                }
            }
        });
    }

    /**
     * Colour swatch for the owning access point: a plain fill in the access point colour, or
     * transparent when it has none.
     */
    private Region createAPColorNode() {
        StackPane apColorStackPane = new StackPane();
        double width = COL_WIDTH_COLOR_PX;
        apColorStackPane.setPrefWidth(width);
        GridPane.setMargin(apColorStackPane, new Insets(0, COLOR_RECT_WIDTH, 0, 0));
        radioProperty.addListener((observable, oldValue, newValue) -> {
            RadioState state = (RadioState) newValue;
            AccessPoint apModel = state.radio().getOwner();
            Optional<Color> colorOpt = AccessPointBox.getColorOpt(apModel);
            BackgroundFill backgroundFill;
            // Access points with simulated radios get a striped pattern instead. The stroke uses
            // the access point colour or a fixed fallback, and the fill is that colour at 30%
            // opacity, or transparent when no colour is set.
            if (apModel.hasSimulatedRadios()) {
                Color strokeColor = colorOpt.orElse(Color.web("#797979"));
                Color fillColor = colorOpt.isPresent()
                        ? ColorUtils.setOpacity(strokeColor, 0.3)
                        : Color.TRANSPARENT;
                backgroundFill = new BackgroundFill(
                        ImageUtil.createStripedPattern(7, 1.5, strokeColor, Optional.of(fillColor)),
                        null,
                        null);
            } else {
                backgroundFill = new BackgroundFill(colorOpt.orElse(Color.TRANSPARENT), null, null);
            }
            apColorStackPane.setBackground(new Background(backgroundFill));
        });
        return apColorStackPane;
    }

    /**
     * The SSID label starts outside the VBox and is added only for measured Wi-Fi radios, so other
     * radios show just the name and vendor model.
     */
    private Region createAPNameAndVendorAndSSIDNode() {
        VBox vBox = new VBox();
        vBox.setAlignment(Pos.CENTER_LEFT);
        final Label nameLabel = new Label();
        nameLabel.setMaxWidth(Double.MAX_VALUE);
        nameLabel.setMaxHeight(Double.MAX_VALUE);
        JavaFXStyle.styleLabel(nameLabel);
        final Label vendorModelLabel = new Label();
        vendorModelLabel.setFont(ESSFont.REGULAR.getJFXFont(11));
        JavaFXStyle.styleLabel(vendorModelLabel);
        final Label measuredSsidLabel = new Label();
        measuredSsidLabel.setFont(ESSFont.REGULAR.getJFXFont(11));
        JavaFXStyle.styleLabel(measuredSsidLabel);
        vBox.getChildren().setAll(nameLabel, vendorModelLabel);
        radioProperty.addListener((observable, oldValue, newValue) -> {
            RadioState state = (RadioState) newValue;
            Radio radio = state.radio();
            boolean selected = state.isSelected();
            boolean hidden = radio.getOwner().isHiddenAccessPoint();
            nameLabel.setText(radio.getOwner().getAccessPointNote().getName());
            styleLabel(nameLabel, selected, hidden, false);

            Optional<AccessPointVendorModel> vendorModelOpt = radio.getOwner().getApVendorModel();
            if (vendorModelOpt.isPresent()) {
                vendorModelLabel.setVisible(true);
                vendorModelLabel.setText(vendorModelOpt.get().describe());
                styleLabel(vendorModelLabel, selected, hidden, false);
            } else {
                // setVisible(false) keeps the label's layout space, so the name does not shift
                // when a vendor model is missing.
                vendorModelLabel.setVisible(false);
            }
            if (radio instanceof MeasuredWifiRadio measuredWifiRadio) {
                // Measurements are sorted by MAC, and distinct keeps the first occurrence of each
                // network. For example, MACs a, b and c with networks Guest, Office and Guest give
                // "Guest, Office".
                String ssid = measuredWifiRadio.accessPointMeasurements()
                        .sorted(Comparator.comparing(AccessPointMeasurement::getMac))
                        .map(ap -> ap.getNetwork().toString())
                        .distinct()
                        .collect(Collectors.joining(", "));
                measuredSsidLabel.setText(ssid);
                styleLabel(measuredSsidLabel, selected, hidden, true);
                // The same box is reused across radios, so the label is added only if it is absent
                // and is removed for non-measured radios.
                if (!vBox.getChildren().contains(measuredSsidLabel)) {
                    vBox.getChildren().add(measuredSsidLabel);
                }
            } else {
                vBox.getChildren().remove(measuredSsidLabel);
            }
        });
        return vBox;
    }

    /**
     * Picks one font colour class by precedence: selected over hidden, hidden over the secondary
     * accent, otherwise the default. All four classes are passed as the set the choice is made
     * among.
     */
    private void styleLabel(Label label, boolean selected, boolean hidden, boolean secondaryAccent) {
        JavaFXStyle.replaceWithStyleClass(
                label.getStyleClass(),
                selected
                        ? "font-color-selected"
                        : hidden
                                ? "font-color-hidden"
                                : secondaryAccent
                                        ? "font-color-secondary-accent"
                                        : "font-color-default",
                "font-color-default",
                "font-color-hidden",
                "font-color-selected",
                "font-color-secondary-accent");
    }

    /**
     * The technology icon depends on the radio and on selection, and hidden access points draw it
     * at half opacity.
     */
    private Pane createTechNode() {
        StackPane techStackPane = new StackPane();
        final ImageView imageView = new ImageView();
        imageView.setPreserveRatio(true);
        imageView.setFitHeight(TECH_ICON_SIZE);
        techStackPane.getChildren().add(imageView);
        StackPane.setAlignment(imageView, Pos.CENTER);
        radioProperty.addListener((observable, oldValue, newValue) -> {
            RadioState state = (RadioState) newValue;
            Radio radio = state.radio();
            Image image = RadioTechnologyIcons.getTechnologyImage(radio, state.isSelected());
            imageView.setImage(image);
            if (radio.getOwner().isHiddenAccessPoint()) {
                imageView.setOpacity(0.5d);
            } else {
                imageView.setOpacity(1d);
            }
        });
        return techStackPane;
    }

    private Node createChannelNode() {
        VBox vBox = new VBox();
        vBox.setAlignment(Pos.CENTER);
        Label channel = new Label();
        vBox.getChildren().add(channel);
        Label bandwidth = new Label();
        vBox.getChildren().add(bandwidth);
        radioProperty.addListener((observable, oldValue, newValue) -> {
            RadioState state = (RadioState) newValue;
            Radio radio = state.radio();
            boolean selected = state.isSelected();
            boolean hidden = radio.getOwner().isHiddenAccessPoint();
            // Only WLAN radios that are WifiRadio instances show a channel; other radios hide both
            // labels. While a survey is inspected, a non-null controller channel takes precedence.
            // For example, a controller channel of 36 over a primary channel of 40 shows 36 when
            // inspecting and 40 when not.
            if (radio.isWlanRadio() && radio instanceof WifiRadio wifiRadio) {
                channel.setText(Integer.toString(state.isInspectingSurvey()
                        && controller.getChannelForRadio(radio) != null
                                ? controller.getChannelForRadio(radio)
                                : wifiRadio.getChannel().getPrimaryNumber()));
                styleLabel(channel, selected, hidden, false);
                // Bandwidth appears in parentheses, so 80 MHz gives (80).
                bandwidth.setText("(" + wifiRadio.getChannel().getBandwidth().getBandwidthMHz() + ")");
                // setAll drops the previous state's colour class before one colour class is added,
                // so classes do not build up as the box is reused. The colour comes from the
                // bandwidth unless the row is selected.
                bandwidth.getStyleClass().setAll("font-small");
                bandwidth.getStyleClass().add(selected
                        ? "font-color-selected"
                        : JavaFXStyle.resolveLabelColor(wifiRadio.getChannel().getBandwidth().getBandwidthMHz()));
                channel.setVisible(true);
                bandwidth.setVisible(true);
            } else {
                channel.setVisible(false);
                bandwidth.setVisible(false);
            }
        });
        return vBox;
    }

    /**
     * Builds a centred label for a numeric per-radio value taken from the given controller
     * function. A null result shows a dash, and the label follows the same font colour rules as
     * the name.
     */
    private Label createDbmLabel(Function<Radio, Long> function) {
        Label label = new Label();
        label.setAlignment(Pos.CENTER);
        label.setMaxWidth(Double.MAX_VALUE);
        label.setMaxHeight(Double.MAX_VALUE);
        GridPane.setHalignment(label, HPos.CENTER);
        JavaFXStyle.styleLabel(label);
        radioProperty.addListener((observable, oldValue, newValue) -> {
            RadioState state = (RadioState) newValue;
            Radio radio = state.radio();
            Long rssi = function.apply(radio);
            label.setText(rssi != null ? Long.toString(rssi) : "-");
            styleLabel(label, state.isSelected(), radio.getOwner().isHiddenAccessPoint(), false);
        });
        return label;
    }

    /**
     * Details button: the icon follows selection, and a primary press asks the controller to show
     * expanded details for the radio.
     */
    private Node createRadioDetailsOpeningNode() {
        StackPane openingStackPane = new StackPane();
        final ImageView imageView = new ImageView();
        openingStackPane.setCursor(Cursor.HAND);
        openingStackPane.getChildren().add(imageView);
        StackPane.setAlignment(imageView, Pos.CENTER);
        radioProperty.addListener((observable, oldValue, newValue) -> {
            RadioState state = (RadioState) newValue;
            imageView.setImage(state.isSelected()
                    ? EXPAND_RADIO_VIEW_ICON_IMAGE_SELECTED
                    : EXPAND_RADIO_VIEW_ICON_IMAGE);
            // The handler is replaced on each state so it captures the current radio. It consumes
            // every press, including non-primary ones, so the press does not bubble up to the
            // row's own handler.
            openingStackPane.setOnMousePressed(event -> {
                if (event.getButton().equals(MouseButton.PRIMARY)) {
                    controller.showExpandedRadioDetails(state.radio());
                }
                event.consume();
            });
        });
        return openingStackPane;
    }

    /**
     * Called by the cell on each update; every column listener reacts to the new state.
     */
    public void updateItem(Radio radio, boolean selected, boolean isInspecting) {
        radioProperty.set(new RadioState(radio, selected, isInspecting));
    }

    /**
     * Seven columns: a fixed colour column, a name column that takes the leftover width, and five
     * data columns.
     */
    static void setRadioListGridPaneColumnConstraints(GridPane grid) {
        ColumnConstraints color = new ColumnConstraints(COL_WIDTH_COLOR_PX);
        ColumnConstraints apName = new ColumnConstraints();
        apName.setHgrow(Priority.ALWAYS);
        grid.getColumnConstraints().setAll(
                color,
                apName,
                createDataColumnConstraints(grid),
                createDataColumnConstraints(grid),
                createDataColumnConstraints(grid),
                createDataColumnConstraints(grid),
                createDataColumnConstraints(grid));
    }

    static ColumnConstraints createDataColumnConstraints(GridPane grid) {
        ColumnConstraints columnConstraints = new ColumnConstraints();
        columnConstraints.setHalignment(HPos.CENTER);
        // Each data column gets 10% of the grid width minus the colour column. For example, a 615
        // px grid gives (615 − 15) × 0.1 = 60 px per column, or 300 px for all five, leaving the
        // rest to the name column.
        columnConstraints.prefWidthProperty().bind(grid.widthProperty()
                .subtract(COL_WIDTH_COLOR_PX)
                .multiply(COL_WIDTH_DATA_PERCENT / 100));
        return columnConstraints;
    }

    /**
     * Radio shown in the cell together with its selection and inspection state.
     */
    public record RadioState(Radio radio, boolean isSelected, boolean isInspectingSurvey) {
    }
}
