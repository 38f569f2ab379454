/*
 * Swing panel with a label and two grouped radio buttons for the packet-loss display type.
 * setModel copies the model's current choice into the buttons, then wires each button to push its
 * choice back into the model. The model thus sets the initial state and the buttons drive later
 * changes.
 */
package com.sellenia.sitesurvey.heatmap.options.ping;

import com.sellenia.sitesurvey.heatmap.type.PingPacketLossHeatmapType.PacketLossDisplayType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class PingPacketLossDisplayTypeView  {

    private final JPanel panel = new JPanel(new MigLayout());
    private final JRadioButton percentageButton;
    private final JRadioButton absoluteButton;

    public PingPacketLossDisplayTypeView() {
        panel.add(new JLabel(Messages.getString("PingPacketLossDisplayTypeView.PacketLossTypeLabel")));
        percentageButton = new JRadioButton(Messages.getString("PingPacketLossDisplayTypeView.PercentageRadioButton"));
        absoluteButton = new JRadioButton(Messages.getString("PingPacketLossDisplayTypeView.AbsoluteRadioButton"));
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(percentageButton);
        buttonGroup.add(absoluteButton);
        // In MigLayout, wrap ends the first row after the percentage button, and skip 1 leaves the
        // label column empty so the absolute button sits below it.
        panel.add(percentageButton, "wrap");
        panel.add(absoluteButton, "skip 1");
    }

    public JComponent getComponent() {
        return panel;
    }

    public void setModel(final PingPacketLossDisplayTypeModel model) {
        PacketLossDisplayType selectedOption = model.getSelectedOption();
        
        // setSelected fires no ActionEvent, so syncing before the listeners are attached does not
        // echo back into the model.
        if (selectedOption.equals(PacketLossDisplayType.PERCENT)) {
            percentageButton.setSelected(true);
        } else 
        if (selectedOption.equals(PacketLossDisplayType.ABSOLUTE)) {
            absoluteButton.setSelected(true);
        }

        // Model changes made elsewhere are not mirrored back to the buttons, and listeners from
        // earlier setModel calls stay attached.
        percentageButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                model.select(PacketLossDisplayType.PERCENT);
            }
        });
        
        absoluteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                model.select(PacketLossDisplayType.ABSOLUTE);
            }
        });
    }

}
