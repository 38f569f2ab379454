/*
 * Draws a two-handle channel range selector on a fixed 780 by 60 canvas and turns mouse drags on
 * its handles into one-channel steps of the shared range model. Channel numbers are mapped to
 * positions in SpectrumUtils.SPECTRUM_CHANNELS by two static lookup tables built once. The model's
 * from and to values are channel numbers, and the handle positions are derived from their indices
 * each time the canvas is repainted. The mouse handlers find the handle under the pointer using
 * the rectangles stored by the last repaint, so a repaint must run before a drag can hit anything.
 * Disabling greys out the drawing and blocks all mouse handling.
 */
package com.sellenia.sitesurvey.ui.spectrum;

import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.wifi.channel.Channel;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Bounds;
import javafx.geometry.Dimension2D;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;

public class SpectrumChannelRangeView {
    
    /**
     * Canvas size in pixels. With the insets and handle widths below, the bar spans 780 - 2*32 -
     * 2*5 = 706 pixels and starts at x = 37.
     */
    private static final int RANGE_WIDTH = 780;
    private static final int RANGE_HEIGHT = 60;
    private static final int SLIDER_HORIZONTAL_INSETS = 5;
    private static final int SLIDER_WIDTH = 32;
    private static final int SLIDER_HEIGHT = 26;
    private static final int SLIDER_ARROW = 5;
    private static final int BAR_HEIGHT = 5;
    private static final int BAR_HEADER = 14;
    private static final int HEADER_NUMBER_HEIGHT = 8;
    private static final double DEFAULT_LINE_WIDTH = 1;
    
    private static final String BACKGROUND_COLOR = "f4f4f4";
    
    /**
     * Maps a primary channel number to its position in SPECTRUM_CHANNELS. INDEX_CHANNEL is the
     * inverse and is used to step a handle to the neighbouring channel.
     */
    public static final Map<Integer, Integer> CHANNEL_INDEX = new HashMap<>();
    public static final Map<Integer, Integer> INDEX_CHANNEL = new HashMap<>();
    
    static {
        // Both maps are filled in list order, so index 0 is the first channel of
        // SPECTRUM_CHANNELS.
        int i = 0;
        for (Channel channel : SpectrumUtils.SPECTRUM_CHANNELS) {
            CHANNEL_INDEX.put(channel.getPrimaryNumber(), i);
            INDEX_CHANNEL.put(i++, channel.getPrimaryNumber());
        }
    }
    
    private final SpectrumChannelRangeModel model;
    private Canvas canvas;
    private GraphicsContext gc;
    private BooleanProperty enabled = new SimpleBooleanProperty(true);
    /**
     * Hit areas of the two handles and the bar, replaced on every repaint that reaches the
     * handles. Until then the handle rectangles are empty, so presses hit nothing.
     */
    private Rectangle fromSliderRect = new Rectangle();
    private Rectangle toSliderRect = new Rectangle();
    private Rectangle barRect = new Rectangle();
    
    /**
     * Records which handle the current drag moves. dragX is the x at which the handle last
     * stepped, and -1 means no drag is in progress.
     */
    private boolean draggingFrom;
    private double dragX = -1;
    /**
     * Pixel distance per channel step, recomputed by repaint as the bar width divided by the
     * channel count.
     */
    private double intervalWidth = 1;
    
    public SpectrumChannelRangeView(SpectrumChannelRangeModel model) {
        this.model = model;
        this.canvas = new Canvas(RANGE_WIDTH, RANGE_HEIGHT);
        gc = canvas.getGraphicsContext2D();
        // createSlider ends with a repaint, so the model and graphics context must be set before
        // it runs.
        createSlider();
        // Toggling enabled also disables canvas input and redraws with the grey palette.
        enabled.addListener((b, v, n) -> {
            canvas.setDisable(!enabled.get());
            repaint();
        });
    }
    
    public void enable(boolean enable) {
        enabled.set(enable);
    }
    
    public void createSlider() {
        
        canvas.setOnMousePressed(evt -> {
            
            // The from handle is tested first, so where the handles overlap the from handle wins.
            // A press on neither handle leaves dragX at -1, and later drags then do nothing.
            if (!enabled.get()) return;
            
            if (fromSliderRect.contains(evt.getX(), evt.getY())) {
                draggingFrom = true;
                dragX = evt.getX();
            }
            else if (toSliderRect.contains(evt.getX(), evt.getY())) {
                draggingFrom = false;
                dragX = evt.getX();
            }
        });
        
        canvas.setOnMouseDragged(evt -> this.mouseMoved(evt));
        
        canvas.setOnMouseReleased(evt -> dragX = -1);
        
        repaint();
    }
    
    /**
     * Moves the dragged handle at most one channel per event. Once the pointer is a full
     * intervalWidth from dragX, the model value steps to the neighbouring channel and dragX moves
     * by exactly one interval, so leftover distance carries into the next event. For example, with
     * intervalWidth 28 and dragX 100, an event at x 160 steps once and sets dragX to 128, and the
     * next event at 160 steps again. The model's current value must be a key of CHANNEL_INDEX,
     * since the lookup is unboxed to int.
     */
    public void mouseMoved(MouseEvent evt) {
        if (dragX == -1 || !enabled.get()) return;
        
        double diff = evt.getX() - dragX;
        int index;
        
        if (this.draggingFrom) {
            index = CHANNEL_INDEX.get(model.getFrom().get());
            // The index bounds stop the handle at the first and last channel of the list.
            if (diff >= this.intervalWidth && index < SpectrumUtils.SPECTRUM_CHANNELS.size() - 1) {
                dragX += this.intervalWidth;
                model.getFrom().set(INDEX_CHANNEL.get(index + 1));
            }
            else if (diff <= -this.intervalWidth && index > 0) {
                dragX -= this.intervalWidth;
                model.getFrom().set(INDEX_CHANNEL.get(index - 1));
            }
        }
        else {
            index = CHANNEL_INDEX.get(model.getTo().get());
            if (diff >= this.intervalWidth && index < SpectrumUtils.SPECTRUM_CHANNELS.size() - 1) {
                dragX += this.intervalWidth;
                model.getTo().set(INDEX_CHANNEL.get(index + 1));
            }
            else if (diff <= -this.intervalWidth && index > 0) {
                dragX -= this.intervalWidth;
                model.getTo().set(INDEX_CHANNEL.get(index - 1));
            }
        }
        
        repaint();
    }
    
    /**
     * Redraws everything from scratch in this order: background, channel ticks, the connecting
     * bar, group boundary labels, then both handles and their numbers.
     */
    public void repaint() {
        double originalLineWidth = gc.getLineWidth();
        
        // Reset
        gc.setFill(Color.valueOf(BACKGROUND_COLOR));
        gc.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        
        Dimension2D size = new Dimension2D(canvas.getWidth(), canvas.getHeight());
        
        // Bar
        barRect = new Rectangle(SLIDER_HORIZONTAL_INSETS + SLIDER_WIDTH,
                BAR_HEADER,
                size.getWidth()
                        - (SLIDER_WIDTH * 2)
                        - (SLIDER_HORIZONTAL_INSETS * 2),
                BAR_HEIGHT);
        
        // mouseMoved also reads this value as the drag step size.
        intervalWidth = barRect.getWidth() / SpectrumUtils.SPECTRUM_CHANNELS.size();
        
        for (int c = 0; c < SpectrumUtils.SPECTRUM_CHANNELS.size(); c++) {
            int channelNumber = SpectrumUtils.SPECTRUM_CHANNELS.get(c).getPrimaryNumber();
            
            // Ticks are spread evenly, with pos running from 0 to 1, so the first tick sits at the
            // bar's left end and the last at its right end.
            double pos = (double) c / (SpectrumUtils.SPECTRUM_CHANNELS.size() - 1);
            double offset = pos * barRect.getWidth();
            double x = barRect.getLayoutBounds().getMinX() + offset;
            gc.setStroke((enabled.get() ? Color.BLACK : Color.LIGHTGRAY));
            gc.strokeLine((int) x,
                    (int) barRect.getLayoutBounds().getMinY(),
                    (int) x,
                    (int) barRect.getLayoutBounds().getMinY() + BAR_HEIGHT);
            
            boolean fromChannel = false;
            boolean toChannel = false;
            
            // Marks the channel if it is the high or low end of any group range. Several groups
            // can match.
            for (SpectrumChannelRangeGroup channelRangeGroup : model.getChannelGroups()) {
                if (channelNumber == channelRangeGroup.getRange().getHiChannel()) {
                    fromChannel = true;
                }
                if (channelNumber == channelRangeGroup.getRange().getLowChannel()) {
                    toChannel = true;
                }
            }
            
            // The bar segment to the next tick is skipped after a group's high channel, which
            // leaves a gap between adjacent groups.
            if (fromChannel == false) {
                gc.strokeLine((int) x,
                        (int) (barRect.getLayoutBounds().getMinY() + barRect.getHeight() / 2),
                        (int) (x + intervalWidth),
                        (int) (barRect.getLayoutBounds().getMinY() + barRect.getHeight() / 2));
            }
            
            if (fromChannel || toChannel) {
                // Text number
                
                String display = Integer.toString(channelNumber);
                Text text = new Text(display);
                text.setFont(ESSFont.REGULAR.getJFXFont());
                // The measured width is used to centre the label on the tick.
                int displayWidth = (int) text.getBoundsInLocal().getWidth();
                
                gc.setFill(Color.BLACK);
                gc.fillText(display,
                        (int) x - displayWidth / 2,
                        4 + gc.getFont().getSize() / 2);
                
                gc.setLineWidth(DEFAULT_LINE_WIDTH);
                gc.setLineWidth(originalLineWidth);
            }
        }
        
        // Sliders
        
        int from = model.getFrom().get();
        Integer fromI = CHANNEL_INDEX.get(from);
        
        int to = model.getTo().get();
        Integer toI = CHANNEL_INDEX.get(to);
        
        // If from or to is not in the channel list, no handles are drawn and the previous hit
        // rectangles stay in place.
        if (fromI == null || toI == null) {
            return;
        }
        
        // Slider A
        
        double posA = (double) fromI / (SpectrumUtils.SPECTRUM_CHANNELS.size() - 1);
        double offsetA = posA * barRect.getWidth();
        // The from handle sits left of its tick, shifted a further sixth of an interval to the
        // left. Its box spans y 21 to 47, just below the bar (14 + 5 + 2).
        double xA = barRect.getLayoutBounds().getMinX() + offsetA - (intervalWidth / 6);
        fromSliderRect = new Rectangle(xA - SLIDER_WIDTH,
                BAR_HEADER + BAR_HEIGHT + 2,
                SLIDER_WIDTH, SLIDER_HEIGHT);
        
        gc.beginPath();
        // The outline runs along the top, rises SLIDER_ARROW pixels at the top-right corner to
        // form a pointer next to the tick, then goes down and around the box.
        gc.moveTo(fromSliderRect.getLayoutBounds().getMinX(), fromSliderRect.getLayoutBounds().getMinY());
        gc.lineTo(fromSliderRect.getLayoutBounds().getMaxX() - SLIDER_ARROW, fromSliderRect.getLayoutBounds().getMinY());
        gc.lineTo(fromSliderRect.getLayoutBounds().getMaxX(), fromSliderRect.getLayoutBounds().getMinY() - SLIDER_ARROW);
        gc.lineTo(fromSliderRect.getLayoutBounds().getMaxX(), fromSliderRect.getLayoutBounds().getMaxY());
        gc.lineTo(fromSliderRect.getLayoutBounds().getMinX(), fromSliderRect.getLayoutBounds().getMaxY());
        gc.lineTo(fromSliderRect.getLayoutBounds().getMinX(), fromSliderRect.getLayoutBounds().getMinY());
        gc.closePath();
        gc.setFill(enabled.get() ? Color.WHITE : Color.LIGHTGRAY);
        gc.fill();
        gc.setStroke(enabled.get() ? Color.BLACK : Color.GRAY);
        gc.stroke();
        
        // Slider A text
        
        String fromS = Integer.toString(from);
        Text fromText = new Text(fromS);
        fromText.setFont(ESSFont.REGULAR.getJFXFont());
        int fromDisplayWidth = (int) fromText.getBoundsInLocal().getWidth();
        
        Bounds sliderABounds = fromSliderRect.getLayoutBounds();
        double sliderWidth = sliderABounds.getMaxX() - sliderABounds.getMinX();
        double sliderHeight = sliderABounds.getMaxY() - sliderABounds.getMinY();
        
        gc.setFill(Color.BLACK);
        // Centres the channel number in the handle box, nudged one pixel right and one pixel up.
        gc.fillText(fromS,
                1 + (int) (sliderABounds.getMaxX() - sliderWidth / 2) - fromDisplayWidth / 2,
                (int) (sliderABounds.getMaxY() - sliderHeight / 2) + gc.getFont().getSize() / 2 - 1);
        
        // Slider B
        
        double posB = (double) toI / (SpectrumUtils.SPECTRUM_CHANNELS.size() - 1);
        double offsetB = posB * barRect.getWidth();
        // The to handle mirrors the from handle: it starts a sixth of an interval right of its
        // tick and its pointer rises at the left edge.
        double xB = barRect.getLayoutBounds().getMinX() + offsetB + (intervalWidth / 6);
        
        toSliderRect = new Rectangle(xB,
                BAR_HEADER + BAR_HEIGHT + 2,
                SLIDER_WIDTH, SLIDER_HEIGHT);
        toSliderRect.setStroke(enabled.get() ? Color.BLACK : Color.GRAY);
        gc.beginPath();
        gc.moveTo(toSliderRect.getLayoutBounds().getMinX(), toSliderRect.getLayoutBounds().getMinY() - SLIDER_ARROW);
        gc.lineTo(toSliderRect.getLayoutBounds().getMinX() + SLIDER_ARROW, toSliderRect.getLayoutBounds().getMinY());
        gc.lineTo(toSliderRect.getLayoutBounds().getMaxX(), toSliderRect.getLayoutBounds().getMinY());
        gc.lineTo(toSliderRect.getLayoutBounds().getMaxX(), toSliderRect.getLayoutBounds().getMaxY());
        gc.lineTo(toSliderRect.getLayoutBounds().getMinX(), toSliderRect.getLayoutBounds().getMaxY());
        gc.lineTo(toSliderRect.getLayoutBounds().getMinX(), toSliderRect.getLayoutBounds().getMinY() - SLIDER_ARROW);
        gc.closePath();
        gc.setFill(enabled.get() ? Color.WHITE : Color.LIGHTGRAY);
        gc.fill();
        gc.setStroke(enabled.get() ? Color.BLACK : Color.GRAY);
        gc.stroke();
        
        // Slider B text
        
        String toS = Integer.toString(to);
        Text toText = new Text(toS);
        toText.setFont(ESSFont.REGULAR.getJFXFont());
        int toDisplayWidth = (int) toText.getBoundsInLocal().getWidth();
        
        Bounds sliderBBounds = toSliderRect.getLayoutBounds();
        sliderWidth = sliderBBounds.getMaxX() - sliderBBounds.getMinX();
        sliderHeight = sliderBBounds.getMaxY() - sliderBBounds.getMinY();
        
        gc.setFill(Color.BLACK);
        gc.fillText(toS,
                1 + (int) (sliderBBounds.getMaxX() - sliderWidth / 2) - toDisplayWidth / 2,
                (int) (sliderBBounds.getMaxY() - sliderHeight / 2) + gc.getFont().getSize() / 2 - 1);
    }
    
    /**
     * Returns the canvas to place in a layout. It is the same instance for the life of the view.
     */
    public Canvas getSlider() {
        return canvas;
    }
    
}
