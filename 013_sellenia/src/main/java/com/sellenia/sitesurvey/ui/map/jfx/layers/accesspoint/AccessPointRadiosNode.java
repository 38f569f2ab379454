/*
 * Draws one access point's radios on the map as a vertical stack of rounded boxes, each holding a
 * centered channel label or a small Bluetooth glyph, and keeps them up to date as the access point
 * moves or its radios change. The constructor and updateFrom both go through createLabels. That
 * method filters and sorts the radios and reuses the rectangle and label nodes cached per radio.
 * It throws all of them away when the number of shown radios changes. Box size and placement are
 * bound to the position manager and to apPositionX/Y, so moving the access point only requires
 * setting those two values.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioComparator;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.ui.accesspoint.RadioNode;
import com.sellenia.sitesurvey.ui.accesspoint.WlanBandColors;
import com.sellenia.sitesurvey.ui.radio.RadioWlanBandState;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.wifi.WlanBand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener.Change;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Rectangle;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Translate;

public class AccessPointRadiosNode extends Group implements AccessPointLayerNode {

    /**
     * Hold the rotated map position of the access point; every box and label position binding
     * reads these, so updateFrom only has to set them.
     */
    private final DoubleProperty apPositionX = new SimpleDoubleProperty();
    private final DoubleProperty apPositionY = new SimpleDoubleProperty();
    private final ApRadioGraphicsPositionManager positionManager;
    private final AccessPointData accessPointData;
    private final LayerController bluetoothController;
    /**
     * Both caches are keyed by the same radio and filled together; the rectangle cache's size is
     * what createLabels compares against the filtered radio count.
     */
    private final Map<Radio, Rectangle> cachedRadioRectangles = new HashMap<>();
    private final Map<Radio, RadioNode> cachedRadioLabels = new HashMap<>();
    private Rotate mapRotate;
    private final ObservableSet<Radio> selectedRadiosSet;

    public AccessPointRadiosNode(AccessPointData accessPointData,
                                 LayerController bluetoothController,
                                 ApRadioGraphicsPositionManager positionManager,
                                 ObservableSet<Radio> selectedRadiosSet,
                                 Rotate mapRotate) {
        this.accessPointData = accessPointData;
        this.bluetoothController = bluetoothController;
        this.positionManager = positionManager;
        this.selectedRadiosSet = selectedRadiosSet;
        this.mapRotate = mapRotate;
        createLabels(accessPointData, true);
    }

    /**
     * The change argument is not read; every cached label is re-evaluated against selectedRadios.
     * A radio is highlighted only when it is selected and not all of this access point's radios
     * are: with radios A and B, the set {A} highlights A, while {A, B} highlights neither.
     */
    void updateSelection(Change<? extends Radio> change, ObservableSet<Radio> selectedRadios) {
        cachedRadioLabels.values().forEach(radioLabel -> {
            final boolean isSelected = selectedRadios.contains(radioLabel.getRadio());
            if (isSelected && !selectedRadios.containsAll(accessPointData.getRadios())) {
                setSelected(radioLabel, true);
            } else {
                setSelected(radioLabel, false);
            }
        });
    }

    /**
     * Selected boxes use the highlight color for both stroke and fill; unselected boxes go back to
     * the band background for both, and the label's own selected flag is set last.
     */
    private void setSelected(RadioNode radioLabel, boolean selected) {
        if (selected) {
           radioLabel.getBackgroundRect().setStroke(AccessPointNode.AP_SELECTION_HIGHLIGHT_BASE_COLOR);
           radioLabel.getBackgroundRect().setFill(AccessPointNode.AP_SELECTION_HIGHLIGHT_BASE_COLOR);
        } else {
            final Color color = ColorUtils.convertAwtColorToJavaFXColor(backgroundFor(radioLabel.getRadio()));
            radioLabel.getBackgroundRect().setStroke(color);
            radioLabel.getBackgroundRect().setFill(color);
        }
        radioLabel.setSelected(selected);
    }

    /**
     * When initialize is true, every box gets fresh vertical bindings. It is true from the
     * constructor and is forced true whenever the caches are rebuilt below.
     */
    private void createLabels(AccessPointData accessPointData, boolean initialize) {
        List<Radio> radios = filterRadios(accessPointData);
        // Sorting fixes each radio's index, which picks its vertical slot in the stack.
        Collections.sort(radios, new RadioComparator());

        // Check is there some that radios is have toggled on/off
        if (cachedRadioRectangles.size() != radios.size()) {
            cachedRadioRectangles.clear();
            cachedRadioLabels.clear();
            getChildren().clear();
            initialize = true;
        }

        // Create new radio labels, or update existing ones
        for (int index = 0; index < radios.size(); index++) {
            Radio radio = radios.get(index);
            Rectangle backgroundRect;
            if (cachedRadioRectangles.containsKey(radio)) {
                backgroundRect = cachedRadioRectangles.get(radio);
            } else {
                // New rectangles bind height, rounding and border to the position manager so zoom
                // changes resize them without a rebuild; the rectangle is added to the children
                // before its label so the label draws on top.
                backgroundRect = new Rectangle();
                backgroundRect.heightProperty().bind(positionManager.radioBoxHeight());
                backgroundRect.arcWidthProperty().bind(positionManager.radioBoxRoundingRadius());
                backgroundRect.arcHeightProperty().bind(positionManager.radioBoxRoundingRadius());
                backgroundRect.strokeWidthProperty().bind(positionManager.radioBoxBorder());

                cachedRadioRectangles.put(radio, backgroundRect);
                getChildren().add(backgroundRect);
            }

            RadioNode radioNode;
            if (cachedRadioLabels.containsKey(radio)) {
                radioNode = cachedRadioLabels.get(radio);
            } else {
                // A new label picks the wide or narrow width and x bindings from the channel
                // bandwidth, and those bindings share the positioning Translate.
                radioNode = createRadioLabel(radio, backgroundRect, index);

                Translate translate = new Translate();
                if (radio.isWlanRadio() && ((WifiRadio) radio).getChannel().getBandwidth().isWideBand()) {
                    setBindingsForWideChannel(backgroundRect, radioNode, translate);
                }else {
                    setBindingsForNarrowChannel(backgroundRect, radioNode, translate);
                }

                // Need to offset label coordinates to center text inside the background rect
                Translate centeringTranslate = new Translate();
                centeringTranslate.xProperty().bind(radioNode.widthProperty().divide(2).negate());
                centeringTranslate.yProperty().bind(radioNode.heightProperty().divide(2).negate());
                // The transforms act on the label in reverse list order: it is first centered on
                // its origin in unscaled units, then scaled by the font-size factor, then moved to
                // the box center.
                Scale scale = new Scale();
                scale.xProperty().bind(positionManager.radioBoxFontSize(12.0));
                scale.yProperty().bind(positionManager.radioBoxFontSize(12.0));

                // The rectangle's x binding is set once at creation; only its width changes
                // between wide and narrow.
                backgroundRect.xProperty().bind(positionManager.radioBoxTopLeftX(this.apPositionX));
                radioNode.getTransforms().setAll(translate, scale, centeringTranslate);

                cachedRadioLabels.put(radio, radioNode);
                getChildren().addAll(radioNode, radioNode.getOutline());
            }

            // Relies on the positioning Translate being first in the transform list, as set when
            // the label was created.
            Translate translate = (Translate) radioNode.getTransforms().get(0);
            // Re-binds only when the bandwidth class differs from what the label last recorded in
            // isWideChannel, so a channel switching between wide and narrow resizes its box in
            // place.
            if (radio.isWlanRadio() && ((WifiRadio) radio).getChannel().getBandwidth().isWideBand() && !radioNode.isWideChannel()) {
                setBindingsForWideChannel(backgroundRect, radioNode, translate);
            } else if ((!radio.isWlanRadio() || !((WifiRadio) radio).getChannel().getBandwidth().isWideBand()) && radioNode.isWideChannel()) {
                setBindingsForNarrowChannel(backgroundRect, radioNode, translate);
            }

            // Vertical slots depend on both index and total count, for example index 2 of 4
            // radios. They are re-bound only on initialization or when sorting moved the radio to
            // another index.
            if (initialize || index != radioNode.getIndex()) {
                translate.yProperty().bind(positionManager.radioBoxCenterY(this.apPositionY, index, radios.size()));
                backgroundRect.yProperty().bind(positionManager.radioBoxTopLeftY(apPositionY, index, radios.size()));
               radioNode.setIndex(index);
            }
            // Colors are recomputed on every pass because a radio's enabled state and band can
            // change between updates.
            Color javaFxBackgroundForRadio = ColorUtils.convertAwtColorToJavaFXColor(backgroundFor(radio));
            backgroundRect.setFill(javaFxBackgroundForRadio);
            backgroundRect.setStroke(radioNode.isSelected() ? AccessPointNode.AP_SELECTION_HIGHLIGHT_BASE_COLOR : javaFxBackgroundForRadio.darker());
            // The label text color is applied as inline CSS using the hex form of the band text
            // color.
            radioNode.setStyle("-fx-text-fill: " + ColorUtils.toRGBHexString(ColorUtils.convertAwtColorToJavaFXColor(channelLabelTextColorFor(radio))));

            // Same rule as updateSelection: a radio is highlighted only if it is selected and not
            // all of this access point's radios are selected.
            final boolean isSelected = selectedRadiosSet.contains(radio);
            if (isSelected && !selectedRadiosSet.containsAll(accessPointData.getRadios())) {
                setSelected(radioNode, true);
            } else {
                setSelected(radioNode, false);
            }

            // Enabled Bluetooth radios show the drawn glyph with empty text; disabled Bluetooth
            // radios fall through to the disabled short name from getChannelText.
            if (radio.isBluetooth() && radio.isRadioEnabled()) {
                radioNode.setText("");
                radioNode.setGraphic(createBluetoothLogo(radio));
            } else {
                radioNode.setText(getChannelText(radio));
                radioNode.setGraphic(null);
            }
        }
    }

    private void setBindingsForNarrowChannel(Rectangle backgroundRect,
                                             RadioNode radioNode,
                                             Translate translate) {
                backgroundRect.widthProperty().bind(positionManager.radioBoxWidth());
        translate.xProperty().bind(positionManager.radioBoxCenterX(this.apPositionX));
        radioNode.setIsWideChannel(false);
    }

    private void setBindingsForWideChannel(Rectangle backgroundRect, RadioNode radioNode, Translate translate) {
        backgroundRect.widthProperty().bind(positionManager.radioBoxWidthForWideChannel());
        translate.xProperty().bind(positionManager.radioBoxCenterXForWideChannel(this.apPositionX));
        radioNode.setIsWideChannel(true);
    }

    private RadioNode createRadioLabel(Radio radio, Rectangle backgroundRect, int index) {
        RadioNode radioNode = new RadioNode(backgroundRect, radio, index);
        radioNode.getStyleClass().add("map-radio-label");
        return radioNode;
    }

    /**
     * Builds the glyph around the origin with logoScale 5, so xInner is 3 and yInner is 2. The
     * path runs from (0,5) to (3,2), back to (0,0), up to (0,-5), to (3,-2), back to (0,0), then
     * to (-3,-2), and a separate stroke goes from (0,0) to (-3,2).
     */
    private Node createBluetoothLogo(Radio radio) {
        final double logoScale = 5;
        final double originX = 0;
        final double originY = 0;
        final Path logo = new Path();
        logo.getElements().add(new MoveTo(originX, originY));
        logo.getElements().add(new LineTo(originX, originY + logoScale));
        final double yInner = 0.4D * logoScale;
        final double xInner = 0.6D * logoScale;
        logo.getElements().add(new LineTo(originX + xInner, originY + yInner));
        logo.getElements().add(new LineTo(originX, originY));
        logo.getElements().add(new LineTo(originX, originY - logoScale));
        logo.getElements().add(new LineTo(originX + xInner, originY - yInner));
        logo.getElements().add(new LineTo(originX, originY));
        logo.getElements().add(new LineTo(originX - xInner, originY - yInner));
        logo.getElements().add(new MoveTo(originX, originY));
        logo.getElements().add(new LineTo(originX - xInner, originY + yInner));
        logo.setStroke(ColorUtils.convertAwtColorToJavaFXColor(channelLabelTextColorFor(radio)));
        logo.setStrokeWidth(1);
        return logo;
    }

    /**
     * Enabled radios are colored by technology and band, with UNKNOWN as the band for non-WLAN
     * radios; every disabled radio shares a single disabled color.
     */
    private java.awt.Color backgroundFor(Radio radio) {
        if (radio.isRadioEnabled()) {
            return WlanBandColors.backgroundColorFor(radio.getRadioTechnology(), radio.isWlanRadio() ? getWlanBandFrom((WifiRadio) radio) : WlanBand.UNKNOWN);
        }
        return WlanBandColors.backgroundColorForDisabledRadio();
    }

    private WlanBand getWlanBandFrom(WifiRadio wlanRadio) {
        return wlanRadio.getBandChannel().getBand();
    }

    private java.awt.Color channelLabelTextColorFor(Radio radio) {
        if (radio.isRadioEnabled()) {
            return WlanBandColors.textColorFor(radio.isWlanRadio() ? getWlanBandFrom((WifiRadio) radio) : WlanBand.UNKNOWN);
        }
        return WlanBandColors.textColorForDisabledRadio();
    }

    /**
     * Any enabled radio that is not Bluetooth is cast to WifiRadio, so it must be one.
     */
    private String getChannelText(Radio radio) {
        String result;
        if (radio.isRadioEnabled()) {
            if (radio.isBluetooth()) {
                 result = "BL";
            } else {
                result =  ((WifiRadio) radio).getChannel().describe();
            }
        } else {
            result = RadioWlanBandState.getShortDisabledName();
        }
        return result;
    }

    /**
     * Returns a new list, so the sort in createLabels leaves the access point data's own list
     * untouched.
     */
    private List<Radio> filterRadios(AccessPointData mapped) {
        List<Radio> filteredList = new ArrayList<>();
        for (Radio radio : mapped.getRadios()) {
            if (radio.isBluetooth() && !this.bluetoothController.isLayerVisible()) {
                continue;
            }
            filteredList.add(radio);
        }
        return filteredList;
    }

    @Override
    public Node getNode() {
        return this;
    }

    /**
     * The model position is passed through the map rotation before it is stored, and the bound
     * boxes follow at once. Labels are then refreshed without forcing new vertical bindings.
     */
    @Override
    public void updateFrom(AccessPointData mapped) {
        Point2D apPosition = this.mapRotate.transform(mapped.getPosition());
        this.apPositionX.set(apPosition.getX());
        this.apPositionY.set(apPosition.getY());
        createLabels(mapped, false);
    }

    @Override
    public ID getAccessPointId() {
        return this.accessPointData.getId();
    }
}
