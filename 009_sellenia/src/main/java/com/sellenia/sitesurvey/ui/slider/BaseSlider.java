/*
 * A JavaFX Slider whose default thumb is replaced by a custom arrow node. The thumb can also carry
 * a label above the arrow showing the rounded value, and the Up and Down keys act as Right and
 * Left. Value changes flow from the value property into valuePushSupport, which hands each pushed
 * double to its listeners and also tells updateSupport that state changed. The constructor must
 * find and cache the skin's thumb pane before any thumb customization, because every later thumb
 * method edits that pane. setAllProperties resets the range tolerantly, normalizing inconsistent
 * input instead of rejecting it.
 */
package com.sellenia.sitesurvey.ui.slider;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.commons.event.PushUpdateSupport;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.brand.FontManager;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class BaseSlider extends Slider {

    // Constants ---------------------------------------------------

    private static final double ARROW_THUMB_ICON_POSITION_HEIGHT = 20d; // this should be set to the icon height on which the label gets center
    /**
     * Measured once when the class loads; used as the right margin that balances a leading minus
     * sign in the value label.
     */
    private static final double MINUS_CHAR_WIDTH = FontManager.getTextWidth("-");

    // Instance members ----------------------------------------------------

    private PushUpdateSupport<Double> valuePushSupport = new PushUpdateSupport<Double>();
    /**
     * Receives a stateUpdated call for every value pushed through valuePushSupport, for listeners
     * that only need to know that something changed.
     */
    private UpdateSupport updateSupport = new UpdateSupport();

    /**
     * Cached because clearDefaultThumbStyling removes the thumb style class, after which a lookup
     * by that class would no longer find this pane.
     */
    private Pane thumbPane; // rename to thumb Node

    // Constructors ----------------------------------------------

    public BaseSlider() {
        this(false);
    }

    /**
     * properties trackValueChanging should be true, if valuePushSupport should trigger also during adjusting value
     * by dragging the thumb
     */
    public BaseSlider(boolean trackValueChanging) {
        this(0, 100, 0, 1, trackValueChanging);
    }

    public BaseSlider(double min, double max, double value, double blockIncrement, boolean trackValueChanging) {
        // Requires min <= max, value >= min, a non-negative increment and room for one increment
        // above value. For example min 0, max 100, value 100, increment 1 fails because 101 > 100,
        // while the default 0, 100, 0, 1 passes.
        if (max >= min && value >= min && (value + blockIncrement) >= value &&  (value + blockIncrement) <= max) {
            setMin(min);
            setMax(max);
            setBlockIncrement(blockIncrement);
            setValue(value);
        } else {
            throw new IllegalArgumentException("invalid slider range properties" );
        }
        // Listeners are attached after the initial setValue, so the starting value is never
        // pushed.
        valuePushSupport.addListener(pushed -> updateSupport.stateUpdated());

        // While the thumb is dragged, value changes are held back, and one push of the final value
        // follows when valueChanging turns false. Clicks, keys and setValue calls push
        // immediately.
        if (trackValueChanging) {
            valueChangingProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
                if (!newValue) {
                    valuePushSupport.updated(getValue());
                }
            });
            valueProperty().addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> {
                if (!isValueChanging()) {
                    valuePushSupport.updated(newValue.doubleValue());
                }
            });
        } else {
            valueProperty().addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> {
                valuePushSupport.updated(newValue.doubleValue());
            });
        }

        // Order matters: the thumb pane must be found before the arrow and key setup touch it.
        findSliderThumbPane();
        setSliderThumbToArrow();
        setupSliderArrowKeyInteraction();
    }

    private void findSliderThumbPane() {
        // Without a scene, applyCss and layout would not build the skin, so the slider is put into
        // a throwaway StackPane and Scene just to create its thumb node.
        if (this.getScene() == null) {
            StackPane  stackPane = new StackPane(this);
            new Scene(stackPane);
        }
        this.applyCss();
        this.layout();
        // The cast assumes the skin's thumb node is a Pane.
        this.thumbPane = (Pane) this.lookup(".thumb");
    }

    private void setSliderThumbToArrow() {
        setAsThumbNode(getThumbArrow());
        clearDefaultThumbStyling();
    }

    private StackPane getThumbArrow() {
        // Builds a fresh 14 by 20 node on each call, styled only through the slider-thumb-custom
        // class.
        StackPane space2 = new StackPane();
        space2.setPrefSize(14, ARROW_THUMB_ICON_POSITION_HEIGHT);
        space2.setMaxSize(14, ARROW_THUMB_ICON_POSITION_HEIGHT);
        space2.getStyleClass().add("slider-thumb-custom");
        return space2;
    }

    /**
     * Replaces the thumb with a VBox holding a value label above a new arrow, and returns that
     * VBox. The label shows the value rounded to no decimals plus the postfix, e.g. 42.6 with
     * postfix "%" shows 43%.
     */
    public Pane setThumbToShowIntegerValue(final String postFix) {
        VBox vBox = new VBox();
        vBox.setAlignment(Pos.CENTER);
        Label label = new Label();
        label.getStyleClass().add("dialog-label");
        vBox.getChildren().add(label);

        double postFixWidth = 0;
        if (postFix != null && !postFix.isEmpty()) {
            label.textProperty().bind(valueProperty().asString("%.0f").concat(postFix));
            postFixWidth = FontManager.getTextWidth(postFix);
        } else {
            label.textProperty().bind(valueProperty().asString("%.0f"));
        }

        // center label in the vbox if value is changing
        final double postFixWidthFinal = postFixWidth;
        // Margins are recomputed on every change because the minus sign appears and disappears as
        // the value crosses zero.
        valueProperty().addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> centerValueTextOnLabel(label, postFixWidthFinal));

        centerValueTextOnLabel(label, postFixWidthFinal);

        StackPane space2 = getThumbArrow();
        vBox.getChildren().add(space2);

        clearDefaultThumbStyling();
        vBox.setPadding(new Insets(0, 0, ARROW_THUMB_ICON_POSITION_HEIGHT, 0 ));
        setAsThumbNode(vBox);
        return vBox;
    }

    /**
     * Offsets the label so the digits stay centred over the arrow. A negative value gets a right
     * margin of one minus-sign width, and a postfix gets a left margin of its width minus 3, e.g.
     * a 10-pixel postfix gives 7. Insets take top, right, bottom, left, so inset lands on the
     * right and insetRight on the left.
     */
    private void centerValueTextOnLabel(Label label, final double postFixWidth) {
        double inset = 0;
        if (valueProperty().doubleValue() < 0) {
            inset = MINUS_CHAR_WIDTH;
        }
        double insetRight = 0;
        if (postFixWidth > 0) {
            insetRight = postFixWidth - 3; // don't know where this -3 is needed
        }
        VBox.setMargin(label, new Insets(0, inset, 0, insetRight));
    }

    private void clearDefaultThumbStyling() {
        // Removing an absent class changes nothing, so repeated calls do no harm.
        thumbPane.getStyleClass().remove("thumb");
    }

    public void setAsThumbNode(Node node) {
        // Clears first so the pane holds exactly the given node, dropping the arrow or any earlier
        // label box.
        thumbPane.getChildren().clear();
        thumbPane.getChildren().add(node);
    }

    public Pane getThumbPane () {
        return thumbPane;
    }

    // Helper methods --------------------------------------------

    private void setupSliderArrowKeyInteraction() {
        // Down and Up are rewritten as Left and Right key presses fired at the slider itself, and
        // the originals are consumed. The refired event matches neither Down nor Up, so it does
        // not loop back through this handler.
        this.setOnKeyPressed(event -> {
            KeyCode keyCode = event.getCode();
            if(keyCode.equals(KeyCode.DOWN)) {
                 fireKeyEvent(KeyCode.LEFT);
                 event.consume();
            } else if (keyCode.equals(KeyCode.UP)) {
                fireKeyEvent(KeyCode.RIGHT);
                event.consume();
            }
        });
    }

    private void fireKeyEvent(KeyCode keyCode) {
        // Fires an unmodified KEY_PRESSED event that uses the key's name as its text.
        this.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "CHAR_UNDEFINED", keyCode.getName(), keyCode, false, false, false, false));
    }

    // Instance methods -----------------------------------------

    public boolean getIsValueChanging() {
        return this.isValueChanging();
    }

    public void setAllProperties(double min, double max, double value, double blockIncrement) {
        // Normalizes instead of throwing: e.g. min 10, max 5, value 7 becomes min 5, max 7, value
        // 7, and a negative increment becomes 0.
        if (min > max) {
            min = max;
        }
        if (value > max) {
            max = value;
        }
        if (value < min) {
            min = value;
        }
        if(blockIncrement < 0) {
            blockIncrement = 0;
        }

        // Each setter runs only when its value differs from the current one.
        if (blockIncrement != getBlockIncrement()) {
            this.setBlockIncrement(blockIncrement);
        }
        if (min != this.getMin()) {
            this.setMin(min);
        }
        if (max != this.getMax()) {
            this.setMax(max);
        }
        if (value != getValue()) {
            this.setValue(value);
        }
    }

    public void addValuePushUpdateListener(PushUpdateListener<Double> listener) {
        valuePushSupport.addListener(listener);
    }

    public void removeValuePushUpdateListener(PushUpdateListener<Double> listener) {
        valuePushSupport.removeListener(listener);
    }

    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    public void removeUpdateListener(UpdateListener listener) {
        updateSupport.removeUpdateListener(listener);
    }

    @Override
    public String toString() {
        String params =
                "value=" + getValue() +
                ", increment=" + getBlockIncrement() +
                ", min=" + getMin() +
                ", max=" + getMax();

        // getClass gives the runtime class name, e.g. ...BaseSlider[value=0.0, increment=1.0,
        // min=0.0, max=100.0] for the default constructor.
        return this.getClass().getName() + "[" + params + "]";
    }
}
