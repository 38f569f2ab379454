/*
 * Manages a combo box for choosing the extension channel that pairs with a given control channel.
 * The options are the unknown channel (shown as "--") plus whichever of the channels below and
 * above the control channel are not invalid. setControlChannel rebuilds them, keeps the previous
 * choice if it is still offered and otherwise falls back to unknown. The updating flag stops
 * listener calls while items are removed and re-added.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.ui.swing.renderer.ValueConvertingListCellRendererDecorator;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.InvalidChannel;
import com.sellenia.wifi.UnknownChannel;
import com.sellenia.wifi.WlanBand;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

public class ExtensionChannelController {

    private Channel controlChannel;
    private JComboBox combobox;
    /**
     * True only while setOptions removes and re-adds items.
     */
    private boolean updating;

    /**
     * The initial extension is applied only if it is among the computed options; otherwise
     * setOptions has already selected unknown.
     */
    public ExtensionChannelController(Channel initialControlChannel, Channel initialExtensionChannel) {
        controlChannel = initialControlChannel;
        combobox = new JComboBox();
        combobox.setToolTipText("Extension channel used for channel bonding.");
        combobox.setRenderer(new ValueConvertingListCellRendererDecorator(combobox.getRenderer()) {
            @Override
            protected Object convert(Object value) {
                if (UnknownChannel.INSTANCE.equals(value)) {
                    return "--";
                }
                return value.toString();
            }
        });
        setOptions();

        if (getExtensionChannelOptions().contains(initialExtensionChannel)) {
            combobox.setSelectedItem(initialExtensionChannel);
        }
    }

    private void setOptions() {
        updating = true;

        // Read before removeAllItems, because clearing the box loses the current selection.
        Channel oldSelection = (Channel) combobox.getSelectedItem();
        List<Channel> options = getExtensionChannelOptions();
        combobox.removeAllItems();
        for (Channel each : options) {
            combobox.addItem(each);
        }

        // Cleared before the final selection, so listeners hear of the resulting choice but not of
        // changes caused by removing and adding items.
        updating = false;
        if (options.contains(oldSelection)) {
            combobox.setSelectedItem(oldSelection);
        }
        else {
            combobox.setSelectedItem(UnknownChannel.INSTANCE);
        }
    }

    public void setControlChannel(Channel controlChannel) {
        this.controlChannel = controlChannel;
        setOptions();
    }

    public JComboBox getComponent() {
        return combobox;
    }

    /**
     * Unknown always comes first, then below, then above. An unknown control channel yields only
     * [unknown], and extensions that come back as InvalidChannel are skipped.
     */
    public List<Channel> getExtensionChannelOptions() {
        ArrayList<Channel> result = new ArrayList<Channel>();
        result.add(UnknownChannel.INSTANCE);
        if (UnknownChannel.INSTANCE.equals(controlChannel)) {
            return result;
        }
        addIfValid(result, controlChannel.extendBelow());
        addIfValid(result, controlChannel.extendAbove());
        return result;
    }

    private void addIfValid(ArrayList<Channel> result, Channel channel) {
        if (!InvalidChannel.INSTANCE.equals(channel)) {
            result.add(channel);
        }
    }

    private void setEnabled(boolean enabled) {
        combobox.setEnabled(enabled);
    }

    /**
     * Any band other than N disables the box without changing its selection.
     */
    public void enableFromBand(WlanBand wlanband) {
        if (WlanBand.N.equals(wlanband)) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
    }

    /**
     * Each call registers another ActionListener, and every one stays silent while options are
     * being rebuilt.
     */
    public void addSelectionUpdateListener(final UpdateListener listener) {
        combobox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (updating) {
                    return;
                }
                listener.stateUpdated();
            }
        });
    }

    /**
     * May return UnknownChannel, which stands for no extension channel.
     */
    public Channel getExtensionChannel() {
        return (Channel) combobox.getSelectedItem();
    }

    public void setExtensionChannel(Channel extensionChannel) {
        combobox.setSelectedItem(extensionChannel);
    }
}
