/*
 * Base class for one row of the access point radio list. The constructor builds a BorderPane with
 * a band/channel selector on its left and keeps a boolean selection property, linked to the
 * selected-radios group, that recolours the row background. Subclasses decide how selector edits
 * reach the model, how an updated radio is applied and which domain radio click actions run
 * against. Mouse releases on info labels change the access point selection through
 * AccessPointService on the AWT thread. Mouse presses open or close a measurements popover,
 * tracked in the shared measurementsPopup field, which the popover clears itself when it hides.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.sitesurvey.model.Group;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.ui.radio.BandChannelSelection;
import com.sellenia.sitesurvey.ui.radio.RadioTooltip;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.wifi.BandChannel;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.AccessPointService;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.PopOver.ArrowLocation;

public abstract class RadioController {

    /**
     * Built from the selected-radios group, this radio, radioSelectionProperty and the command
     * history; released in dispose().
     */
    private final GroupItemSelectionController<Radio> radioSelectionController;

    protected static final Insets BAND_CHANNEL_SELECTOR_TO_OTHER_COMPONENTS_SPACING = new Insets(0, 0, 0, 10);
    protected Radio radio;
    protected final BooleanProperty radioSelectionProperty;
    protected final BandChannelSelection bandChannelSelection;
    protected final CommandHistory executor;
    protected final BorderPane container;
    protected final AccessPointService accessPointService;

    /**
     * The measurements popover while it is showing, else null; handleMousePressed treats null as
     * "no popup open".
     */
    protected PopOver measurementsPopup;
    protected boolean updatingFromModel;


    protected RadioController(Radio radio, Group<Radio> selectedRadiosGroup, CommandHistory executor,
            RegulatoryDomainSelection regulatoryDomainSelection, AccessPointService accessPointService) {
        super();

        this.radio = radio;
        this.executor = executor;
        this.accessPointService = accessPointService;

        bandChannelSelection = new BandChannelSelection(radio, regulatoryDomainSelection, false, true);
        // The selector is filled from the model before the update listener is registered, so this
        // first fill cannot reach updateBandChannelSelectionFromView through that listener.
        updateBandChannelSelection();
        bandChannelSelection.addUpdateListener(() -> updateBandChannelSelectionFromView());

        this.radioSelectionProperty = new SimpleBooleanProperty();
        this.radioSelectionController = new GroupItemSelectionController<>(selectedRadiosGroup, radio, radioSelectionProperty, executor);

        container = new BorderPane();
        container.setPadding(new Insets(0, 0, 0, 7));

        // The listener below fires only on later changes, so the initial colour has to be set
        // here.
        setBackgroundColor(container, radioSelectionProperty.get());
        // Raw ChangeListener, so newValue arrives as Object and is cast to Boolean.
        radioSelectionProperty.addListener((ChangeListener) (observable, oldValue, newValue) -> setBackgroundColor(container, (Boolean) newValue));


        container.setLeft(bandChannelSelection.getNode());
    }

    protected abstract void updateBandChannelSelectionFromView();

    /**
     * Selected rows get COMPONENT_SELECTED_COLOR parsed with Color.web; unselected rows get a
     * transparent fill, so the parent shows through.
     */
    private static void setBackgroundColor(Region r, boolean selected) {
        if (selected) {
            r.setBackground(new Background(new BackgroundFill(Color.web(ColorUtils.COMPONENT_SELECTED_COLOR), null, null)));
        } else {
            r.setBackground(new Background(new BackgroundFill(Color.TRANSPARENT, null, null)));
        }
    }

    /**
     * The add is handed to JavaFXUtil.runLaterInJfxThread so scene graph changes go through the
     * JavaFX thread.
     */
    public void addToPanel(VBox radios) {
        JavaFXUtil.runLaterInJfxThread(() -> radios.getChildren().add(container));
    }

    public void removeFrom(VBox radios) {
        JavaFXUtil.runLaterInJfxThread(() -> radios.getChildren().remove(container));
    }

    public Radio getRadio() {
        return this.radio;
    }

    protected void updateBandChannelSelection() {
        // Only WLAN radios are cast to WifiRadio; every other radio is shown with
        // BandChannel.UNKNOWN.
        final BandChannel bandChannel = this.radio.isWlanRadio() ? ((WifiRadio) radio).getBandChannel() : BandChannel.UNKNOWN;
        RadioBandChannelState radioBandChannelState = RadioBandChannelState.create(this.radio.isRadioEnabled(), this.radio.getRadioTechnology(), bandChannel);

        bandChannelSelection.setBandChannel(radioBandChannelState);

        // Only WLAN radios get a band/channel tooltip.
        if (radio.isWlanRadio()) {
            setBandChannelTooltip();
        }
    }

    private void setBandChannelTooltip() {
        // A supplier is passed instead of a finished Tooltip, so the text is built from this.radio
        // each time the supplier is called.
        Supplier<Tooltip> tooltip = () -> createBandChannelTooltip();
        this.bandChannelSelection.setTooltip(tooltip);
    }

    protected Tooltip createBandChannelTooltip() {
        final String htmlText = RadioTooltip.createFullTooltip(this.radio);
        // RadioTooltip may return no text, and then no tooltip is made.
        if (htmlText == null) {
            return null;
        }
        return ToolTipUtil.createHtmlTooltipJfx(htmlText, Optional.of(150));
    }

    public void dispose() {
        radioSelectionController.dispose();
    }

    /**
     * The event is consumed first. With the toggle key held, the owner's radios are deselected if
     * the owner is already in the selection, and selected if it is not. A plain release replaces
     * the selection with the owner's radios unless the owner is already the only selected access
     * point. Example: selection {A, B}, plain release on a radio of A gives {A} ≠ {A, B}, so only
     * A's radios stay selected.
     */
    protected void handleApSelectionByRadioComponentMouseClickRelease(MouseEvent event) {
        event.consume();
        runActionOnDomainRadio(radio -> {
            if (ShortcutKeyUtility.isToggleSelectionKeyDownOnMouseRelease(event)) {
                if (accessPointService.getSelectedRadios().getAccessPoints().contains(radio.getOwner())) {
                    accessPointService.deselectRadios(radio.getOwner().getRadios());
                } else {
                    accessPointService.selectRadios(radio.getOwner().getRadios());
                }
            } else if (!accessPointService.getSelectedRadios().getAccessPoints().equals(Collections.singleton(radio.getOwner()))) {
                accessPointService.replaceSelectedRadios(radio.getOwner().getRadios());
            }
        });
    }

    protected abstract void runActionOnDomainRadio(Consumer<Radio> actionOnRadio);

    /**
     * Runs on the AWT thread; an empty Optional does nothing.
     */
    protected static void runActionOnDomainRadio(Optional<Radio> domainRadio, Consumer<Radio> actionOnRadio) {
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            if (domainRadio.isPresent()) {
                actionOnRadio.accept(domainRadio.get());
            }
        });
    }

    /**
     * Finds the radio in the service's current list by id. Only MeasuredRadio instances match, so
     * for a simulated radio, or an id not in the list, the result is empty.
     */
    protected Optional<Radio> getDomainMeasuredRadio() {
        List<Radio> allRadios = accessPointService.getAllRadios();

        int indexOfFound = findMeasuredRadioIndexById(allRadios, this.radio);

        if (indexOfFound < 0 || indexOfFound >= allRadios.size()) {
            return Optional.empty();
        }

        return Optional.of(allRadios.get(indexOfFound));
    }

    /**
     * Returns the index of the first MeasuredRadio whose id equals radio2's id, or -1 if there is
     * none.
     */
    private static int findMeasuredRadioIndexById(List<Radio> allRadios, Radio radio2) {
        for (int i = 0; i < allRadios.size(); i++) {
            Radio radio = allRadios.get(i);
            if (radio instanceof MeasuredRadio && radio.getId().equals(radio2.getId())) {
                return i;
            }
        }
        return -1;
    }


    protected abstract void update(Radio updatedRadio);

    /**
     * Uses the same left inset as other components beside the selector, and shows a hand cursor
     * because a release on it changes the selection.
     */
    protected Label createMeasuredRadioInfoLabel() {
        Label text = new Label();
        text.setPadding(BAND_CHANNEL_SELECTOR_TO_OTHER_COMPONENTS_SPACING);
        text.setStyle("-fx-background-color:transparent");
        BorderPane.setAlignment(text, Pos.CENTER_LEFT);

        text.setCursor(Cursor.HAND);
        text.setOnMouseReleased(e -> {
            handleApSelectionByRadioComponentMouseClickRelease(e);
        });
        return text;
    }

    /**
     * Toggles the popover: the first press creates it and shows it below the label, and the next
     * press hides it and clears the field. Anchor example: label screen bounds minX 100, maxX 180,
     * maxY 40 give x = 140, y = 40. Focus goes to the content so key presses such as Escape reach
     * the popup's handler.
     */
    protected void handleMousePressed(MouseEvent event, Label text, Node info) {
        if (measurementsPopup == null) {
            measurementsPopup = createRadioMeasurementsPopup(info);

            Bounds textBounds = text.localToScreen(text.getBoundsInLocal());
            double x = (textBounds.getMinX() + textBounds.getMaxX()) / 2;
            double y = textBounds.getMaxY();
            measurementsPopup.show(text, x, y);

            Node contentNode = measurementsPopup.getContentNode();
            contentNode.requestFocus();
        } else {
            measurementsPopup.hide();
            measurementsPopup = null;
        }
        event.consume();
    }

    /**
     * onHidden clears measurementsPopup, so closing by auto-hide or Escape also lets the next
     * press build a new popover.
     */
    private PopOver createRadioMeasurementsPopup(Node info) {
        PopOver popup = new PopOver();
        popup.setOnHidden(e -> {
            measurementsPopup = null;
        });
        popup.setArrowLocation(ArrowLocation.TOP_CENTER);
        popup.setAutoHide(true);
        popup.setContentNode(info);

        popup.addEventHandler(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode().equals(KeyCode.ESCAPE)) {
                popup.hide();
            }
        });
        return popup;
    }

    /**
     * setStyle replaces the label's whole inline style, including the transparent background set
     * in createMeasuredRadioInfoLabel.
     */
    protected static void updateLabelTextColorBasedOnSelectionStatus(Label text, boolean isSelected) {
        if (isSelected) {
            text.setStyle("-fx-text-fill: white;");
        }
        else {
            text.setStyle("-fx-text-fill: black;");
        }
    }
}
