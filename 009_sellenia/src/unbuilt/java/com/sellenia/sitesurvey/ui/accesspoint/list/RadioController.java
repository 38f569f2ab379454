/*
 * Builds the JavaFX pieces for one radio in an access point list: a clickable child container, a
 * technology icon, an info pane and a two-column settings grid shown in a PopOver. The
 * constructor's order matters: it stores the radio and settings, builds the BandChannelSelection
 * and settings grid, and loads the radio's band and channel into the selection before it registers
 * the view listener. Only then does it build the containers and wire the press and selection
 * handlers. Subclasses supply the popup content, the info pane, model updates and the domain radio
 * an action runs on. Layout removal runs on the JavaFX thread, while the static action helper runs
 * on the AWT thread.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.ui.accesspoint.RadioTechnologyIcons;
import com.sellenia.sitesurvey.ui.radio.BandChannelSelection;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.wifi.BandChannel;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ScrollPane.ScrollBarPolicy;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.PopOver.ArrowLocation;

/**
 * Base for the per-radio controllers; RadiosController creates one per radio, places its container
 * in a grid and drives radioSelectionProperty.
 */
public abstract class RadioController {

    private static final String RADIO_CHILD_CONTAINER_STYLE_CLASS = "radio-child-container";
    private static final String RADIO_POPUP_CONTENT_STYLECLASS = "radio-edit-popup-content";
    protected static final String RADIO_CHANNEL_PRIMARY_NUMBER_LABEL_TEXT_FILL = "radio-channel-primary-number-label-text-fill";
    /**
     * The label texts are built once, when the class is initialized, from the localized strings
     * plus a unit suffix.
     */
    protected static final String BAND_CONFIGURATION_TEXT = Messages.getString("WlanBandColumn.Name") + " (Ghz)";
    protected static final String BANDWIDTH_CONFIGURATION_TEXT = Messages.getString("ChannelView.Bandwidth") + " (Mhz)";
    protected static final String CHANNEL_CONFIGURATION_TEXT = Messages.getString("ChannelConfigurationView.DialogTitle");
    /**
     * Used both as the popup corner radius and as the extra horizontal offset that
     * createAndShowPopup adds to the anchor point.
     */
    private static final double POPUP_ROUNDING = 30;
    private static final double POPUP_SETTINGS_GAP = 20.0;
    
    public static final double OPTION_GAP = 6;
    public static final double TECHNOLOGY_ICON_SIZE = 16;

    /**
     * Set by RadiosController.setSelected; the constructor's listener mirrors it into the child
     * container's selected style class.
     */
    protected final BooleanProperty radioSelectionProperty;
    protected final BandChannelSelection bandChannelSelection;
    protected final CommandHistory executor;
    protected final HBox container;
    protected final HBox childContainer;
    protected final Pane radioInfoContainer;
    protected final AccessPointEditor accessPointService;
    protected final RegulatoryDomainSelection regulatoryDomainSelection;
    protected final LengthUnitSetting lengthUnitSelection;

    protected final PowerUnitSetting txPowerUnitSelection;
    protected Radio radio;
    protected boolean updatingFromModel;
    /**
     * Non-null only while a popup is open; both show methods treat null as "closed", and the
     * popup's onHidden handler resets it.
     */
    protected PopOver radioPopup;
    protected final ImageView technologyIcon;
    protected final GridPane radioSettingsPane;

    protected RadioController(Radio radio, CommandHistory executor,
            RegulatoryDomainSelection regulatoryDomainSelection, AccessPointEditor accessPointService,
            LengthUnitSetting lengthUnitSelection,
            PowerUnitSetting txPowerUnitSelection) {
        this.radio = radio;
        this.executor = executor;
        this.accessPointService = accessPointService;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.lengthUnitSelection = lengthUnitSelection;
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.bandChannelSelection = new BandChannelSelection(radio, regulatoryDomainSelection, false, true);
        this.radioSettingsPane = createRadioSettingsPane();
        // Runs before the update listener is added on the next line, so this initial load cannot
        // reach updateBandChannelSelectionFromView through that listener.
        updateBandChannelSelection();
        this.bandChannelSelection.addUpdateListener(this::updateBandChannelSelectionFromView);
        radioSelectionProperty = new SimpleBooleanProperty();

        this.container = createMainContainer();
        this.technologyIcon = createTechnologyIcon();
        this.radioInfoContainer = createRadioInfoContainer();
        this.childContainer = createChildContainer();
        // A plain press opens the edit popup and is consumed; a press with Ctrl or Cmd held is
        // left unconsumed, so it reaches handlers further up.
        childContainer.setOnMousePressed(mouseEvent -> {
            if (ShortcutKeyUtility.isCtrlOrCmdKeyDown(mouseEvent)) {
                return;
            }
            showRadioEditPopup();
            mouseEvent.consume();
        });
        // The listener fires only on changes, so the next line applies the initial state, which is
        // false for a new SimpleBooleanProperty.
        radioSelectionProperty.addListener((ChangeListener<Boolean>) (observableValue, oldSelected, newSelected) -> setSelectedBackgroundColor(childContainer, newSelected));
        setSelectedBackgroundColor(childContainer, radioSelectionProperty.get());
    }

    private ScrollPane createExpandedViewScrollPane() {
        ScrollPane spScrollPane = new ScrollPane();
        UIUtil.setScrollPaneBackgroundColor(spScrollPane, "transparent");
        spScrollPane.setHbarPolicy(ScrollBarPolicy.NEVER);
        return spScrollPane;
    }

    /**
     * The same ColumnConstraints instance is added twice, giving two columns of 50% width each,
     * with rows spaced by POPUP_SETTINGS_GAP.
     */
    private GridPane createRadioSettingsPane() {
        GridPane radioSettingsPane = new GridPane();
        radioSettingsPane.setVgap(POPUP_SETTINGS_GAP);

        ColumnConstraints settingsColumn = new ColumnConstraints();
        settingsColumn.setPercentWidth(50.0);
        radioSettingsPane.getColumnConstraints().addAll(settingsColumn, settingsColumn);
        radioSettingsPane.getStyleClass().add(RADIO_POPUP_CONTENT_STYLECLASS);
        return radioSettingsPane;
    }

    protected abstract void updateRadioSettingsContent();

    private HBox createMainContainer() {
        HBox mainContainer = new HBox();
        mainContainer.setPadding(new Insets(0, 0, 0, 3));
        return mainContainer;
    }

    private HBox createChildContainer() {
        HBox child = new HBox();
        child.getStyleClass().add(RADIO_CHILD_CONTAINER_STYLE_CLASS);
        child.setPadding(new Insets(RadiosController.TOP_SPACE_BETWEEN_RADIO_AND_AP_COMPONENTS, 0, RadiosController.TOP_SPACE_BETWEEN_RADIO_AND_AP_COMPONENTS, 0));
        child.setCursor(Cursor.HAND);
        return child;
    }

    protected Pane createRadioInfoContainer() {
        HBox hbox = new HBox();
        hbox.setAlignment(Pos.BOTTOM_LEFT);
        hbox.setPadding(new Insets(0, 0, 0, 5));
        hbox.setCursor(Cursor.HAND);
        return hbox;
    }

    /**
     * Stacks the uppercased title, styled with the secondary accent font colour, above the given
     * content, separated by OPTION_GAP pixels.
     */
    protected VBox createPopupOption(String title, Node content) {
        VBox option = new VBox(OPTION_GAP);
        option.setAlignment(Pos.CENTER_LEFT);

        Label optionTitle = new Label(title.toUpperCase());
        GridPane.setHgrow(optionTitle, Priority.ALWAYS);
        JavaFXStyle.styleLabel(optionTitle, "font-color-secondary-accent");
        
        GridPane.setHgrow(content, Priority.NEVER);
        option.getChildren().addAll(optionTitle, content);

        return option;
    }

    protected abstract void updateRadioInfoContainer();

    protected abstract void updateBandChannelSelectionFromView();

    protected Label createChannelPrimaryNumberLabel() {
        Label channelPrimaryNumber = new Label();
        channelPrimaryNumber.getStyleClass().addAll("radio-channel-primary-number-label", RADIO_CHANNEL_PRIMARY_NUMBER_LABEL_TEXT_FILL);
        return channelPrimaryNumber;
    }

    protected Label createSmallLabel() {
        Label smallLabel = new Label();
        smallLabel.setPadding(new Insets(0, 0, 1, 0));
        JavaFXStyle.styleLabel(smallLabel, "font-small");
        return smallLabel;
    }

    /**
     * The alignment is reset on every call; RadiosController clears the grid's children before it
     * calls this again, so the container is never added twice.
     */
    public void addToPanel(GridPane radiosContainerPane, int column, int row) {
        container.setAlignment(Pos.CENTER_LEFT);
        radiosContainerPane.add(container, column, row);
    }

    /**
     * Deferred to the JavaFX thread, so it can be called from another thread; if the container is
     * not a child of the pane, nothing is removed.
     */
    public void removeFrom(BorderPane radiosContainerPane) {
        JavaFXUtil.runLaterInJfxThread(() -> radiosContainerPane.getChildren().remove(container));
    }

    public Radio getRadio() {
        return this.radio;
    }

    /**
     * Only WifiRadio instances yield their band's Wi-Fi Alliance name; every other radio type
     * yields an empty string.
     */
    protected String getRadioTechnologyText() {
    	if(radio instanceof WifiRadio){
    		return ((WifiRadio)radio).getBandChannel().getBand().getWifiAllianceName();
    	}
        return "";
    }

    /**
     * The image depends on the selected state; a true status draws the icon at half opacity, and
     * false draws it fully opaque.
     */
    protected void updateTechnologyIcon(boolean isSelected, boolean status) {
        technologyIcon.setImage(RadioTechnologyIcons.getTechnologyImage(radio, isSelected));
        double opacity = (status) ? 0.5 : 1;
        technologyIcon.setOpacity(opacity);
    }

    protected ImageView createTechnologyIcon() {
    	ImageView sizedIconImageView = RadioTechnologyIcons.getSizedIconImageView(this.radio,
    			TECHNOLOGY_ICON_SIZE, false);
        sizedIconImageView.setCursor(Cursor.HAND);
        return sizedIconImageView;
    }

    /**
     * Non-WLAN radios use BandChannel.UNKNOWN; the cast relies on isWlanRadio being true only for
     * WifiRadio instances.
     */
    protected void updateBandChannelSelection() {
        BandChannel bandChannel = radio.isWlanRadio() ? ((WifiRadio) radio).getBandChannel() : BandChannel.UNKNOWN;
        RadioBandChannelState bandChannelState = RadioBandChannelState.create(
                radio.isRadioEnabled(),
                radio.getRadioTechnology(),
                bandChannel);
        bandChannelSelection.setBandChannel(bandChannelState);
    }
    /**
     * The AP's membership is read before the group may be cleared, so the toggle uses the old
     * selection. A plain click on an unselected AP clears the group and adds all of its radios,
     * which leaves only that AP selected. A plain click on a selected AP clears the group and then
     * removes its radios. A Ctrl or Cmd click keeps the group and only toggles this AP.
     */
    protected void handleApSelectionByRadioComponentMouseClickRelease(MouseEvent mouseEvent){
        mouseEvent.consume();
        // The lambda's radio is the domain radio the subclass resolves, not the field; it may
        // differ from the field or be absent.
        runActionOnDomainRadio(radio -> {
            AccessPoint ap = radio.getOwner();
            boolean apSelected = this.accessPointService.getRadioGroup().getAccessPoints().contains(ap);
            if (!ShortcutKeyUtility.isCtrlOrCmdKeyDown(mouseEvent)) {
                accessPointService.clearRadioGroup();
            }
            if (apSelected) {
                this.accessPointService.removeRadios(radio.getOwner().getRadios());
            } else {
            	this.accessPointService.addRadios(radio.getOwner().getRadios());
            }
        });
    }

    protected abstract void runActionOnDomainRadio(Consumer<Radio> radioConsumer);

    /**
     * Posts to the AWT thread; an empty Optional makes the posted task do nothing.
     */
    protected static void runActionOnDomainRadio(Optional<Radio> optionalRadio, Consumer<Radio> consumer) {
        SwingUtilitiesSellenia.runInAwtThread(() -> optionalRadio.ifPresent(consumer));
    }

    /**
     * Resolves the view's radio to the editor's MeasuredRadio with the same id. The helper returns
     * -1 when nothing matches, and the range check turns that into Optional.empty().
     */
    protected Optional<Radio> getDomainMeasuredRadio(Radio radio) {
        List<Radio> allRadios = accessPointService.getAllRadios();
        int domainRadioIndex = findMeasuredRadioIndexById(allRadios, radio);
        if (domainRadioIndex >= 0 && domainRadioIndex < allRadios.size()) {
            return Optional.of(allRadios.get(domainRadioIndex));
        }
        return Optional.empty();
    }
    
    /**
     * Returns the index of the first match in list order, or -1.
     */
    private static int findMeasuredRadioIndexById(final List<Radio> radios, final Radio radio) {
        for (int i = 0; i < radios.size(); i++) {
            Radio r = radios.get(i);
            // Ensure that we don't get a SimulatedRadio by accident
            if (r instanceof MeasuredRadio && r.getId().equals(radio.getId())) {
                return i;
            }
        }
        return -1;
    }
    
    
    protected abstract void update(Radio radio);

    /**
     * A transparent-styled label whose mouse release toggles the owning access point's selection
     * through the handler above.
     */
    protected Label createMeasuredRadioInfoLabel() {
        Label channelNumber = new Label();
        channelNumber.getStyleClass().add("color-transparent");
        BorderPane.setAlignment(channelNumber, Pos.CENTER_LEFT);
        channelNumber.setCursor(Cursor.HAND);
        channelNumber.setOnMouseReleased(mouseEvent -> {
        	handleApSelectionByRadioComponentMouseClickRelease(mouseEvent);
        });
        return channelNumber;
    }

    protected abstract void showRadioEditPopup();

    /**
     * This toggles the popup. With none open, it anchors the popup at the icon's horizontal centre
     * plus POPUP_ROUNDING, at the icon's bottom edge in screen coordinates; for an icon spanning x
     * 100 to 116, x = 108 + 30 = 138. With one open, it hides it and clears the field.
     */
    protected void createAndShowPopup(Node radioSettingsPane) {
        if (radioPopup == null) {
            radioPopup = createPopup(radioSettingsPane);
            Bounds buttonBoundsScreen = technologyIcon.localToScreen(technologyIcon.getBoundsInLocal());
            radioPopup.show(technologyIcon,
                    (buttonBoundsScreen.getMinX() + buttonBoundsScreen.getMaxX()) / 2.0 + POPUP_ROUNDING,
                    buttonBoundsScreen.getMaxY());
        } else {
            radioPopup.hide();
            radioPopup = null;
        }
    }

    /**
     * This works like createAndShowPopup but anchors at the label's exact horizontal centre with
     * no offset. It requests focus for the content so keyboard input goes to the popup, and it
     * consumes the press whether the popup opens or closes.
     */
    protected void handleMousePressed(MouseEvent mouseEvent, Label labelToPutPopupTo, Node radioSettingsPane) {
        if (radioPopup == null) {
            radioPopup = createPopup(radioSettingsPane);
            Bounds buttonBoundsScreen = labelToPutPopupTo.localToScreen(labelToPutPopupTo.getBoundsInLocal());
            radioPopup.show(labelToPutPopupTo,
                    (buttonBoundsScreen.getMinX() + buttonBoundsScreen.getMaxX()) / 2.0,
                    buttonBoundsScreen.getMaxY());
            radioPopup.getContentNode().requestFocus();
        } else {
            radioPopup.hide();
            radioPopup = null;
        }
        mouseEvent.consume();
    }

    /**
     * A zero arrow size draws no arrow. The onHidden reset means a popup closed by Escape or by
     * losing focus is rebuilt on the next click instead of being toggled off.
     */
    private PopOver createPopup(Node radioSettingsPane) {
        PopOver popup = new PopOver();
        popup.setContentNode(radioSettingsPane);
        popup.setArrowLocation(ArrowLocation.TOP_LEFT);
        popup.setArrowSize(0);
        popup.setCornerRadius(POPUP_ROUNDING);
        popup.setDetachable(false);
        popup.setOnHidden(hiddenEvent -> radioPopup = null);
        popup.addEventHandler(KeyEvent.KEY_PRESSED, keyEvent -> {
            KeyCode keyCode = keyEvent.getCode();
            if (keyCode.equals(KeyCode.ESCAPE)) {
                popup.hide();
            }
        });
        return popup;
    }

    /**
     * Thin delegate that edits the control's style class list through JavaFXStyle.
     */
    protected static void setFontColorBasedOnSelectedAndHiddenStatus(Control control, boolean apSelected, boolean hiddenAp,Optional<String> fillColorStyleClass) {
        JavaFXStyle.setFontColorStyleClassBasedOnSelectedAndHiddenStatus(control.getStyleClass(), apSelected, hiddenAp,fillColorStyleClass);
    }

    private static void setSelectedBackgroundColor(Region region, boolean selected) {
        JavaFXStyle.setSelectedBackgroundColorStyleClass(region.getStyleClass(), selected);
    }

}
