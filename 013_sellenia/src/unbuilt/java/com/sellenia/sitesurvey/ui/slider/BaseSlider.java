/*
 * A JavaFX Slider that swaps the default thumb for an arrow icon or a value label above the arrow,
 * maps the Up and Down keys to Right and Left, and republishes value changes through two listener
 * supports. Each value push goes to valuePushSupport as a double, and each push also calls
 * updateSupport.stateUpdated, so update listeners learn of every push without receiving the value.
 * In deferred mode no pushes are made while the user drags, and one is made when the drag ends.
 * The constructor must find thumbPane through a CSS lookup before any thumb method runs, because
 * they all change that pane.
 */
package com.sellenia.sitesurvey.ui.slider;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.commons.event.PushUpdateSupport;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.brand.FontManager;
import com.sellenia.sitesurvey.brand.IconManager;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Slider;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class BaseSlider extends Slider {

	private static final String ARROW_THUMB_ICON_NAME = "jfx_slider_thumb.png";
	private static final double ARROW_THUMB_ICON_HEIGHT = 20;
	private static final double ARROW_THUMB_ICON_POSITION_HEIGHT = ARROW_THUMB_ICON_HEIGHT;
	/**
	 * Measured once when the class loads and used as the right margin for negative values.
	 */
	private static final double MINUS_CHAR_WIDTH = FontManager.getTextWidth("-");
	private PushUpdateSupport<Double> valuePushSupport = new PushUpdateSupport<>();
	private UpdateSupport updateSupport = new UpdateSupport();
	private Pane thumbPane;
	
	public BaseSlider() {
		this(false);
	}
	
	public BaseSlider(boolean deferPushWhileChanging) {
		this(0, 100, 0, 1, deferPushWhileChanging);
	}

	public BaseSlider(double min, double max, double value, double increment, boolean deferPushWhileChanging) {
		// Example: the defaults 0, 100, 0, 1 pass, but value 100 with increment 1 fails because
		// 101 exceeds max; a negative increment fails the value + increment < value test.
		if ((max < min) || (value < min) || (value + increment < value) || (value + increment > max)) {
			throw new IllegalArgumentException("invalid slider range properties");
		}
		
		// The range is set before the value so the value is checked against the new bounds, not
		// Slider's default ones.
		setMin(min);
		setMax(max);
		setBlockIncrement(increment);
		setValue(value);
		
		// Chaining the two supports means update listeners fire once for every value push.
		valuePushSupport.addListener(stateValue -> updateSupport.stateUpdated());
		if (deferPushWhileChanging) {
			// update when the value is "set"
			valueChangingProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
				// When a drag ends, the current value is pushed once.
				if (!newValue) {
					valuePushSupport.updated(getValue());
				}
			});	
			valueProperty().addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> {
				// Changes made outside a drag, by keys or in code, are still pushed at once.
				if (!isValueChanging()) {
					valuePushSupport.updated(newValue.doubleValue());
				}
			});
		} else {
			// Update on every change
			valueProperty().addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> {
				valuePushSupport.updated(newValue.doubleValue());
			});
		}
		
		findSliderThumbPane();
		setSliderThumbToArrow();
		setupSliderArrowKeyInteraction();
	}

	private void findSliderThumbPane() {
		// A slider that has no scene is wrapped in a throwaway StackPane and Scene, and stays that
		// pane's child until it is added to another parent.
		if (getScene() == null) {
			// Make sure a scene exists for applyCss() to work when the slider
			// is not yet attached to one.
	        StackPane p = new StackPane(this);
	        Scene s = new Scene(p);
		}
		// CSS and layout make the skin build its nodes, so lookup(".thumb") can find the thumb;
		// without them thumbPane would be null and every thumb method would throw.
		applyCss(); 
		layout();
        thumbPane = (Pane) lookup(".thumb");
	}
	
	private void setSliderThumbToArrow() {
		setAsThumbNode(getThumbArrowImageView());
		// Removing the "thumb" style class drops the default thumb look, and afterwards
		// lookup(".thumb") would no longer find it, which is why the pane is kept in a field.
		clearDefaultThumbStyling();
	}

	private ImageView getThumbArrowImageView() {
		return IconManager.getIconAsSizedImageView(ARROW_THUMB_ICON_NAME, ARROW_THUMB_ICON_HEIGHT);
	}

	public Pane setThumbToShowIntegerValue(String unitLabel) {
		VBox valueAndPointer = new VBox();
		valueAndPointer.setAlignment(Pos.CENTER);
		Text outputVisualValueLabel = new Text();
		valueAndPointer.getChildren().add(outputVisualValueLabel);
		double unitLabelWidth;
		if ((unitLabel == null) || unitLabel.isEmpty()) {
			// "%.0f" rounds to a whole number, e.g. 42.6 shows as "43".
			outputVisualValueLabel.textProperty().bind(valueProperty().asString("%.0f"));
			unitLabelWidth = 0;
		} else {
			// The unit is appended with no space, e.g. 5 with "dB" shows "5dB".
			outputVisualValueLabel.textProperty().bind(valueProperty().asString("%.0f").concat(unitLabel));
			unitLabelWidth = FontManager.getTextWidth(unitLabel);
		}
		// Margins are recomputed on each change because a minus sign can appear or disappear.
		valueProperty().addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> {
			centerValueTextOnLabel(outputVisualValueLabel, unitLabelWidth);
		});
		centerValueTextOnLabel(outputVisualValueLabel, unitLabelWidth);

		ImageView arrowImage = getThumbArrowImageView();
		valueAndPointer.getChildren().add(arrowImage);

		clearDefaultThumbStyling();
		// The bottom padding equals the icon height.
		valueAndPointer.setPadding(new Insets(0, 0, ARROW_THUMB_ICON_POSITION_HEIGHT, 0)); // bottom padding to align pointer with thumb
		setAsThumbNode(valueAndPointer);
		return valueAndPointer;
	}
	
	private void centerValueTextOnLabel(Text outputVisualValueLabel, double unitLabelWidth) {
		// Example: value -3 and unit width 20 give a right margin of MINUS_CHAR_WIDTH and a left
		// margin of 17; value 4 with no unit gives zero for both.
		double minusMargin = (valueProperty().doubleValue() < 0) ? MINUS_CHAR_WIDTH : 0;
		double letterSpaceAddidtion = (unitLabelWidth > 0) ? unitLabelWidth - 3 : 0;
		VBox.setMargin(outputVisualValueLabel, new Insets(0, minusMargin, 0, letterSpaceAddidtion));
	}

	private void clearDefaultThumbStyling() {
		thumbPane.getStyleClass().remove("thumb");
	}

	// Use with caution, default functionality may need to be reimplemented.
	public void setAsThumbNode(Node newThumbNode) {
		// Whatever the thumb held before, including a value label, is discarded.
		thumbPane.getChildren().clear();
		thumbPane.getChildren().add(newThumbNode);
	}
	
	public Pane getThumbPane() {
		return thumbPane;
	}	

	private void setupSliderArrowKeyInteraction() {
    	setOnKeyPressed(ke -> {
    		KeyCode key = ke.getCode();
    		// Down and Up are fired again on the slider as Left and Right, so they step the value;
    		// the originals are consumed, and the re-fired keys match neither branch, so the
    		// handler does not loop.
    		if (key.equals(KeyCode.DOWN)) {
    			fireKeyEvent(KeyCode.LEFT);
    			ke.consume();
    		}
    		else if (key.equals(KeyCode.UP)) {
    			fireKeyEvent(KeyCode.RIGHT);
    			ke.consume();
    		}
    	});
	}

	private void fireKeyEvent(KeyCode keyCode) {
		fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "CHAR_UNDEFINED", keyCode.getName(), keyCode, false, false,
				false, false));
	}
	
	/**
	 * @return whether the slider value is currently being changed
	 */
	public boolean getIsValueChanging() {
		return isValueChanging();
	}
	
	/**
	 * Clamps before setting, e.g. min 10, max 5, value 20, increment -1 becomes min 5, max 20,
	 * value 20, increment 0.
	 */
	public void setAllProperties(double min, double max, double value, double blockIncrement) {
		if (min > max) {
			min = max;
		}
		if (value > max) {
			max = value;
		}
		if (value < min) {
			min = value;
		}
		if (blockIncrement < 0) {
			blockIncrement = 0.0;
		}
		// Each property is set only when it differs, in the order increment, min, max, value.
		if (blockIncrement != getBlockIncrement()) {
			setBlockIncrement(blockIncrement);
		}
		if (min != getMin()) {
			setMin(min);
		}
		if (max != getMax()) {
			setMax(max);
		}
		if (value != getValue()) {
			setValue(value);
		}
	}

	/**
	 * Push listeners receive the new value as a Double.
	 */
	public void addValuePushUpdateListener(PushUpdateListener<Double> l) {
		valuePushSupport.addListener(l);
	}
	
	public void removeValuePushUpdateListener(PushUpdateListener<Double> l) {
		valuePushSupport.removeListener(l);
	}
	
	/**
	 * Update listeners are told only that the state changed, once per value push.
	 */
	public void addUpdateListener(UpdateListener l) {
		updateSupport.addUpdateListener(l);
	}
	
	public void removeUpdateListener(UpdateListener l) {
		updateSupport.removeUpdateListener(l);
	}

	@Override
	public String toString() {
		// Produces e.g. "value=0.0, increment=1.0, min=0.0, max=100.0", prefixed with the class
		// name.
		String valueString = "value=" + getValue() + ", " + "increment=" + getBlockIncrement() + ", " + 
				"min=" + getMin() + ", " + "max=" + getMax(); 
		return getClass().getName() + "[" + valueString + "]";
	}

}
