/*
 * Draws one labelled, rounded box per radio of an access point, stacked around the access point's
 * position in the view. The constructor builds the boxes once, and each updateFrom moves two
 * position properties and then rebuilds on the JavaFX thread. Rectangles and RadioNode labels are
 * cached per radio and reused, so most passes only re-apply colours, text, selection and any
 * changed bindings. Size and placement are bound to the position manager's properties, which keeps
 * boxes tracking zoom and position without a rebuild. updateSelection lets outside code re-apply
 * the highlight after the selected radio set changes.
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
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.WlanBand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;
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

    private final ApRadioGraphicsPositionManager positionManager;
    private final AccessPointData accessPointData;
    private final LayerController bluetoothController;
    private final LayerController wideChannelsLayerController;
    private final ObservableSet<Radio> selectedRadiosSet;

    /**
     * View coordinates of the access point. Every box's x and y binding reads these, so setting
     * them in updateFrom moves all boxes at once.
     */
    private final DoubleProperty apPositionX = new SimpleDoubleProperty();
    private final DoubleProperty apPositionY = new SimpleDoubleProperty();
    /**
     * Both caches are filled in the same pass and cleared together, so their key sets stay in
     * step; they rely on Radio's equals and hashCode.
     */
    private final Map<Radio, Rectangle> cachedRadioRectangles = new HashMap<>();
    private final Map<Radio, RadioNode> cachedRadioLabels = new HashMap<>();
    /**
     * Turns the access point's world position into view coordinates in updateFrom.
     */
    private Rotate mapRotate;

    public AccessPointRadiosNode(final AccessPointData accessPointData,
                                 final LayerController bluetoothController,
                                 final LayerController wideChannelsLayerController,
                                 final ApRadioGraphicsPositionManager positionManager,
                                 final ObservableSet<Radio> selectedRadiosSet,
                                 Rotate mapRotate) {
        this.accessPointData = accessPointData;
        this.bluetoothController = bluetoothController;
        this.wideChannelsLayerController = wideChannelsLayerController;
        this.positionManager = positionManager;
        this.selectedRadiosSet = selectedRadiosSet;
        this.mapRotate = mapRotate;
        // Passing true makes the first pass bind every box's vertical position.
        createLabels(accessPointData, true);
    }

    /**
     * A radio is highlighted only when it is selected and the selection does not hold every radio
     * of this access point. For example, with radios A and B, the selection {A} highlights A, and
     * {A, B} highlights neither. Radios without an owner keep their current look.
     */
    void updateSelection(SetChangeListener.Change<? extends Radio> change, ObservableSet<Radio> allSelectedRadios) {
        cachedRadioLabels.values().forEach(radioNode -> {
            if (radioNode.getRadio().getOwner() != null) {
                if (allSelectedRadios.contains(radioNode.getRadio()) && !allSelectedRadios.containsAll(accessPointData.getRadios())) {
                    setSelected(radioNode, true);
                } else {
                    setSelected(radioNode, false);

                }
            }
        });
    }

    /**
     * When selected, fill and border both take the highlight colour. Otherwise both take the band
     * background, so the border merges into the fill.
     */
    private void setSelected(final RadioNode radioNode, final boolean yes) {
        if (yes) {
            radioNode.getBackgroundRect().setStroke(AccessPointNode.AP_SELECTION_HIGHLIGHT_BASE_COLOR);
            radioNode.getBackgroundRect().setFill(AccessPointNode.AP_SELECTION_HIGHLIGHT_BASE_COLOR);
        } else {
            final Color backgroundColor = backgroundFor(radioNode.getRadio());
            radioNode.getBackgroundRect().setStroke(backgroundColor);
            radioNode.getBackgroundRect().setFill(backgroundColor);
        }
        radioNode.setSelected(yes);
    }

    /**
     * Radios are filtered and then sorted with RadioComparator, so a radio's index, and with it
     * its vertical slot, is the same on every pass.
     */
    private void createLabels(AccessPointData accessPointData, boolean invalidateIndices) {
        List<Radio> radios = filterRadios(accessPointData);
        Collections.sort(radios, new RadioComparator());
        // A change in count, such as hiding the Bluetooth layer so 3 radios become 2, discards
        // every cached box. It also forces all y bindings to be rebound, because each slot depends
        // on the total count.
        if (cachedRadioRectangles.size() != radios.size()) {
            cachedRadioRectangles.clear();
            cachedRadioLabels.clear();
            getChildren().clear();
            invalidateIndices = true;
        }
        for (int i = 0; i < radios.size(); i++) {
            Radio radio = radios.get(i);

            // Create bg rect.
            final Rectangle bgRect;
            if (cachedRadioRectangles.containsKey(radio)) {
                bgRect = cachedRadioRectangles.get(radio);
            } else {
                // A new rectangle binds height, corner rounding and border width to the position
                // manager, so zoom reshapes it with no rebuild. Width, x and y are bound further
                // down.
                bgRect = new Rectangle();
                bgRect.heightProperty().bind(positionManager.radioBoxHeight());
                bgRect.arcWidthProperty().bind(positionManager.radioBoxRoundingRadius());
                bgRect.arcHeightProperty().bind(positionManager.radioBoxRoundingRadius());
                bgRect.strokeWidthProperty().bind(positionManager.radioBoxBorder());
                cachedRadioRectangles.put(radio, bgRect);
                getChildren().add(bgRect);
            }

            // Create to-be-bindings.
            final RadioNode radioNode;
            if (cachedRadioLabels.containsKey(radio)) {
                radioNode = cachedRadioLabels.get(radio);
            } else {
                radioNode = createRadioLabel(radio, bgRect, i);
                // This translate must stay first in the transform list, because it is fetched back
                // later by index 0. Its x depends on channel width and its y on the radio's index.
                Translate centerXTranslate = new Translate();    // This will be the first transform.
                // A wide-band Wi-Fi channel gets the wider box only while the wide-channel layer
                // is visible.
                if (radio.isWlanRadio() && ((WifiRadio) radio).getChannel().getBandwidth().isWideBand() && wideChannelsLayerController.isLayerVisible()) {
                    setBindingsForWideChannel(bgRect, radioNode, centerXTranslate);
                } else {
                    setBindingsForNarrowChannel(bgRect, radioNode, centerXTranslate);
                }
                Translate centerYTranslate = new Translate();
                // JavaFX applies the last transform in the list to the node first. So the label is
                // shifted by half its own size before scaling, and its centre lands on the centre
                // point at any font scale.
                centerYTranslate.xProperty().bind(radioNode.widthProperty().divide(2.0).negate());
                centerYTranslate.yProperty().bind(radioNode.heightProperty().divide(2.0).negate());
                final Scale fontScale = new Scale();
                // Both axes bind to the same value, so the label scales without distortion.
                fontScale.xProperty().bind(positionManager.radioBoxFontSize(12));
                fontScale.yProperty().bind(positionManager.radioBoxFontSize(12));
                // The box's x is bound once, when its label is created; after that only its width
                // and y get rebound.
                bgRect.xProperty().bind(positionManager.radioBoxTopLeftX(apPositionX));
                radioNode.getTransforms().setAll(centerXTranslate, fontScale, centerYTranslate);
                cachedRadioLabels.put(radio, radioNode);
                // The outline is added after the label, so it is drawn on top of both the label
                // and the box.
                getChildren().addAll(radioNode, radioNode.getOutline());
            }

            final Translate centerXTranslate = (Translate) radioNode.getTransforms().get(0);
            // The isWideChannel flag keeps an existing label from being rebound unless something
            // changed. It switches to narrow when the channel is no longer wide or the
            // wide-channel layer is hidden, and back to wide otherwise.
            if (radio.isWlanRadio() && ((WifiRadio) radio).getChannel().getBandwidth().isWideBand() && !radioNode.isWideChannel() &&
                wideChannelsLayerController.isLayerVisible()) {
                setBindingsForWideChannel(bgRect, radioNode, centerXTranslate);
            } else if ((!radio.isWlanRadio() || !((WifiRadio) radio).getChannel().getBandwidth().isWideBand() ||
                !wideChannelsLayerController.isLayerVisible()) && radioNode.isWideChannel()) {
                setBindingsForNarrowChannel(bgRect, radioNode, centerXTranslate);
            }
            // The y bindings depend on both index and count. They are rebuilt only when indices
            // were invalidated or the radio moved slot, as when a new radio sorts ahead of it.
            if (invalidateIndices || i != radioNode.getIndex()) {
                centerXTranslate.yProperty().bind(positionManager.radioBoxCenterY(apPositionY, i, radios.size()));
                bgRect.yProperty().bind(positionManager.radioBoxTopLeftY(apPositionY, i, radios.size()));
                radioNode.setIndex(i);
            }
            // Colours are worked out again on every pass because a radio's enabled state or band
            // may have changed.
            Color bgColor = backgroundFor(radio);
            bgRect.setFill(bgColor);
            bgRect.setStroke((radioNode.isSelected() ? AccessPointNode.AP_SELECTION_HIGHLIGHT_BASE_COLOR : bgColor.darker()));
            radioNode.setStyle("-fx-text-fill: " + ColorUtils.toRGBHexString(channelLabelTextColor()));
            // This uses the same rule as updateSelection, taken from the set passed to the
            // constructor.
            if (selectedRadiosSet.contains(radio) && !selectedRadiosSet.containsAll(accessPointData.getRadios())) {
                setSelected(radioNode, true);
            } else {
                setSelected(radioNode, false);
            }
            // An enabled Bluetooth radio shows a drawn logo instead of text. A disabled one falls
            // through to getChannelText and shows the short disabled name.
            if (radio.isBluetooth() && radio.isRadioEnabled()) {
                radioNode.setText("");
                radioNode.setGraphic(createBluetoothLogo(radio));
            } else {
                radioNode.setText(getChannelText(radio));
                radioNode.setGraphic(null);
            }
        }
    }

    /**
     * Sets width and centre x for a normal box and records that state, which createLabels compares
     * on later passes.
     */
    private void setBindingsForNarrowChannel(Rectangle bgRect, RadioNode radioNode, Translate centerXTranslate) {
        bgRect.widthProperty().bind(positionManager.radioBoxWidth());
        centerXTranslate.xProperty().bind(positionManager.radioBoxCenterX(apPositionX));
        radioNode.setIsWideChannel(false);
    }

    /**
     * Uses the position manager's wide-channel width and centre x, and marks the label so it can
     * be switched back later.
     */
    private void setBindingsForWideChannel(Rectangle bgRect, RadioNode radioNode, Translate centerXTranslate) {
        bgRect.widthProperty().bind(positionManager.radioBoxWidthForWideChannel());
        centerXTranslate.xProperty().bind(positionManager.radioBoxCenterXForWideChannel(apPositionX));
        radioNode.setIsWideChannel(true);
    }

    private RadioNode createRadioLabel(Radio radio, Rectangle bgRect, final int index) {
        RadioNode label = new RadioNode(bgRect, radio, index);
        label.getStyleClass().add("map-radio-label");
        return label;
    }

    /**
     * Lines are drawn out from the origin with height 5, and the diagonals reach 3 across and 2 up
     * or down (5 × 0.6 and 5 × 0.4). The second MoveTo restarts at the centre, so the last
     * diagonal is not joined to the one before it.
     */
    private Node createBluetoothLogo(final Radio bluetooth) {
        final double height = 5.0d;
        final double centerX = 0.0d;
        final double centerY = 0.0d;
        final Path btPath = new Path();
        btPath.getElements().add(new MoveTo(centerX, centerY));
        btPath.getElements().add(new LineTo(centerX, centerY + height));
        final double diagonalOffsetY = height * 0.40;
        final double diagonalOffsetX = height * 0.60;
        btPath.getElements().add(new LineTo(centerX + diagonalOffsetX, centerY + diagonalOffsetY));
        btPath.getElements().add(new LineTo(centerX, centerY));
        btPath.getElements().add(new LineTo(centerX, centerY - height));
        btPath.getElements().add(new LineTo(centerX + diagonalOffsetX, centerY - diagonalOffsetY));
        btPath.getElements().add(new LineTo(centerX, centerY));
        btPath.getElements().add(new LineTo(centerX - diagonalOffsetX, centerY - diagonalOffsetY));
        btPath.getElements().add(new MoveTo(centerX, centerY));
        btPath.getElements().add(new LineTo(centerX - diagonalOffsetX, centerY + diagonalOffsetY));
        btPath.setStroke(channelLabelTextColor());
        btPath.setStrokeWidth(1.0);
        return btPath;
    }

    /**
     * Any disabled radio gets one shared colour. For enabled radios that are not Wi-Fi, the band
     * passed on is UNKNOWN.
     */
    private Color backgroundFor(Radio radio) {
        if (radio.isRadioEnabled()) {
            WlanBand wlanBand = radio instanceof WifiRadio ? getWlanBandFrom((WifiRadio) radio) : WlanBand.UNKNOWN;
            return WlanBandColors.backgroundColorFor(radio.getRadioTechnology(), wlanBand, radio.getFrequencyBand());
        } else {
            return WlanBandColors.backgroundColorForDisabledRadio();
        }
    }

    private WlanBand getWlanBandFrom(final WifiRadio wifiRadio) {
        return wifiRadio.getBandChannel().getBand();
    }

    private Color channelLabelTextColor() {
        return WlanBandColors.RADIO_TEXT_COLOR;
    }

    /**
     * Any enabled radio that is not Bluetooth is cast to WifiRadio, and the cast throws for other
     * types. With the wide-channel layer visible, the text is the full channel description without
     * the 6 GHz suffix; otherwise it is just the primary number, such as "36".
     */
    private String getChannelText(Radio radio) {
        final String channelText;
        if (radio.isRadioEnabled()) {
            if (radio.isBluetooth()) {
                channelText = "BL";
            } else {
                channelText = wideChannelsLayerController.isLayerVisible() ?
                    ((WifiRadio) radio).getChannel().describeWithoutSixGHzSuffix() :
                    Integer.toString(((WifiRadio) radio).getChannel().getPrimaryNumber());
            }
        } else {
            channelText = RadioWlanBandState.getShortDisabledName();
        }
        return channelText;
    }

    /**
     * Bluetooth radios are kept only while the Bluetooth layer is visible. Order is left as it is,
     * since createLabels sorts afterwards.
     */
    private List<Radio> filterRadios(AccessPointData accessPointData) {
        List<Radio> list = new ArrayList<>();
        for (Radio radio : accessPointData.getRadios()) {
            if (!radio.isBluetooth() || bluetoothController.isLayerVisible()) {
                list.add(radio);
            }
        }
        return list;
    }

    @Override
    public Node getNode() {
        return this;
    }

    @Override
    public void updateFrom(final AccessPointData accessPointData) {
        // The position is set right away on the calling thread, so bound boxes move at once. The
        // label rebuild is deferred to the JavaFX thread and keeps any index bindings that are
        // still valid.
        final Point2D apCoordinateInView = mapRotate.transform(accessPointData.getPosition());
        apPositionX.set(apCoordinateInView.getX());
        apPositionY.set(apCoordinateInView.getY());
        JavaFXUtil.runLaterInJfxThread(() -> {
            createLabels(accessPointData, false);
        });
    }

    @Override
    public ID getAccessPointId() {
        return accessPointData.getId();
    }

}
