/*
 * Holds six on/off snapping options, each a Swing Action whose selected state is its value, so one
 * object can back a toggle control and be read or set in code. addActionChangedListener registers
 * a single consumer with every option; whenever an option's SELECTED_KEY changes, the consumer is
 * handed that option.
 */
package com.sellenia.sitesurvey.ui.snap;

import com.sellenia.locale.Messages;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.event.SwingPropertyChangeSupport;

public class SnapperOptionsModel {
    public final BooleanValue snapToPoints = new BooleanValue("SnapToPoints", true);
    public final BooleanValue snapToSegments = new BooleanValue("SnapToSegments", true);
    public final BooleanValue snapToAngles = new BooleanValue("SnapToAngles", true);
    /**
     * The one-argument constructor starts the map and remote options off, while points, segments
     * and angles start on.
     */
    public final BooleanValue snapToMapBounds = new BooleanValue("SnapToMapBounds");
    public final BooleanValue snapToRemoteBounds = new BooleanValue("SnapToRemoteBounds");
    public final BooleanValue snapToRemotePoints = new BooleanValue("SnapToRemotePoints");

    public void addActionChangedListener(Consumer<BooleanValue> listener) {
        addListenerToAction(snapToPoints, listener);
        addListenerToAction(snapToSegments, listener);
        addListenerToAction(snapToAngles, listener);
        addListenerToAction(snapToMapBounds, listener);
        addListenerToAction(snapToRemoteBounds, listener);
        addListenerToAction(snapToRemotePoints, listener);
    }
    
    private void addListenerToAction(BooleanValue action, Consumer<BooleanValue> listener) {
        // The wrapper drops the new boolean and passes the option itself, so one consumer can tell
        // which of the six changed.
        action.addValueChangedListener(b -> listener.accept(action));
    }

    public static class BooleanValue extends AbstractAction {
        public BooleanValue(String name) {
            this(name, false);
        }
        
        public BooleanValue(String name, boolean initValue) {
            // The label is a message key built from the name, e.g. "SnapToPoints" is looked up as
            // "SnapOptionsModel.SnapToPoints".
            super(Messages.getString("SnapOptionsModel." + name));
            putValue(AbstractAction.SELECTED_KEY, initValue);
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // do nothing
        }
        
        public boolean getValue() {
            // The constructor and setValue always store a Boolean under SELECTED_KEY, so the
            // unboxing cast has a value to read.
            return (Boolean) getValue(AbstractAction.SELECTED_KEY);
        }
        
        public void setValue(boolean value) {
            // putValue fires a SELECTED_KEY change only when the value differs, so setting the
            // same value twice notifies listeners once.
            putValue(AbstractAction.SELECTED_KEY, value);
        }

        public void addValueChangedListener(Consumer<Boolean> listener) {
            // changeSupport is the Action's inherited, lazily created support; it is created here
            // so a listener can be tied to one property name.
            if (changeSupport == null) {
                changeSupport = new SwingPropertyChangeSupport(this);
            }

            // Registering under SELECTED_KEY keeps name or enabled changes from reaching the
            // consumer.
            changeSupport.addPropertyChangeListener(
                    AbstractAction.SELECTED_KEY,
                    new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent evt) {
                            boolean value = (boolean) evt.getNewValue();
                            listener.accept(value);
                        }
                    }
            );
        }
        
    }
}
