/*
 * A label styled as an on/off switch, backed by a boolean property and carrying a button as its
 * graphic. A click on the button or the label, or a drag start on either one, inverts the
 * property. A listener on the property swaps the style classes and the localized On/Off text to
 * match.
 */
package com.sellenia.sitesurvey.ui.device;

import com.sellenia.locale.Messages;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;

public class SwitchButton extends Label {

    /**
     * This field holds the switch state. The listener added in the constructor keeps the style and
     * text matching its value.
     */
    SimpleBooleanProperty switchedOn;

    public SwitchButton(boolean initialState) {
        setPrefSize(80, 14);

        switchedOn = new SimpleBooleanProperty();
        Button button = new Button();
        button.setPrefWidth(44);

        // The off style is applied before the listener exists. With initialState false the
        // property stays at its default of false, no change fires, and this call alone sets the
        // look. With true, the set call at the end fires the listener, which calls activate().
        deactivate();

        // Each handler here and below inverts the property, and the change listener then updates
        // the look.
        button.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent arg0) {
                switchedOn.set(!switchedOn.get());
            }
        });

        button.setOnDragDetected(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                switchedOn.set(!switchedOn.get());
            }
        });

        setOnDragDetected(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                switchedOn.set(!switchedOn.get());
            }
        });

        setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                switchedOn.set(!switchedOn.get());
            }
        });

        switchedOn.addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> arg0, Boolean arg1, Boolean arg2) {
                if (arg2) {
                    activate();
                } else {
                    deactivate();
                }
            }
        });

        setGraphic(button);

        switchedOn.set(initialState);
    }

    /**
     * The live property is returned, so callers can listen to it or set it, and a set also updates
     * the look.
     */
    public SimpleBooleanProperty switchOnProperty() {
        return switchedOn;
    }

    /**
     * The style classes are swapped by removing the opposite class and adding this one. The On
     * text gets a leading space.
     */
    void activate() {
        this.getStyleClass().remove("switch-button-disabled");
        this.getStyleClass().add("switch-button-enabled");
        setText(" " + Messages.getString("SwitchButton.On"));
    }

    void deactivate() {
        this.getStyleClass().remove("switch-button-enabled");
        this.getStyleClass().add("switch-button-disabled");
        setText(Messages.getString("SwitchButton.Off"));
    }
}
