/*
 * Read-only panel for the Editor interface that shows four 802.11n properties of a DefaultRadio as
 * caption/value rows. edit fills the values from the radio's default N radio information, or
 * blanks them when the radio holds the null-object instance. Mouse press, release and click events
 * on the panel are consumed. The editor counts as visible exactly while its panel sits inside a
 * container. Close-action listeners are collected in an UpdateSupport.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.sitesurvey.model.accesspoint.NRadioInformation;
import com.sellenia.sitesurvey.model.accesspoint.NullNRadioInformation;
import com.sellenia.sitesurvey.prototypes.n.ShortGuardIntervalInformationPresentation;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/**
 * An editor for showing the N Radio Information of a DefaultRadio.
 */
final class NRadioInformationEditor implements Editor<DefaultRadio> {

    /**
     * Holds the listeners registered through addCloseActionListener.
     */
    private UpdateSupport updateSupport = new UpdateSupport();
    private JPanel panel;
    /**
     * The four value labels stay empty until edit is first called.
     */
    private JLabel extensionChannelField = new JLabel(""); //$NON-NLS-1$
    private JLabel shortGuardIntervalField = new JLabel(""); //$NON-NLS-1$
    private JLabel greenFieldModeField = new JLabel(""); //$NON-NLS-1$
    private JLabel maximumSpatialStreamCountField = new JLabel(""); //$NON-NLS-1$
    
    /**
     * Construct a new NRadioInformationEditor.
     */
    public NRadioInformationEditor() {
        super();
        panel = new JPanel(new MigLayout());
        // Attaches the listener from createEventConsumer, which consumes this panel's own mouse
        // events.
        panel.addMouseListener(createEventConsumer());
        
        // The border colour is read from the current look and feel's "controlShadow" entry when
        // the editor is built.
        panel.setBorder(
        		BorderFactory.createLineBorder(UIManager.getColor("controlShadow"))); //$NON-NLS-1$
        
        // Each caption/value pair with "wrap" forms one MigLayout row, giving a two-column grid of
        // four rows.
        panel.add(new JLabel(
                Messages.getString("NRadioInformationEditor.ExtensionChannelLabel"))); //$NON-NLS-1$
        panel.add(extensionChannelField, "wrap"); //$NON-NLS-1$
        panel.add(new JLabel(
                Messages.getString("NRadioInformationEditor.ShortGuardIntervalLabel"))); //$NON-NLS-1$
        panel.add(shortGuardIntervalField, "wrap"); //$NON-NLS-1$
        panel.add(new JLabel(
                Messages.getString("NRadioInformationEditor.GreenFieldModeLabel"))); //$NON-NLS-1$
        panel.add(greenFieldModeField, "wrap"); //$NON-NLS-1$
        panel.add(new JLabel(
                Messages.getString("NRadioInformationEditor.MaximumSpatialStreamsLabel"))); //$NON-NLS-1$
        panel.add(maximumSpatialStreamCountField, "wrap"); //$NON-NLS-1$
        
    }

    /**
     * Creates an event consumer which consumes mouse press
     * mouse release and mouse click events.
     * @return a never <code>null</code> mouse listener.
     */
    private MouseListener createEventConsumer() {
        // Only press, release and click are overridden; moves, drags, enters and exits pass
        // through unchanged.
        return new MouseAdapter() {
        
            @Override
            public void mousePressed(MouseEvent e) {
                e.consume();
            }
        
            @Override
            public void mouseReleased(MouseEvent e) {
                e.consume();
            }
        
            @Override
            public void mouseClicked(MouseEvent e) {
                e.consume();
            }
        };
    }

    @Override
    public void addCloseActionListener(UpdateListener updateListener) {
        updateSupport.addUpdateListener(updateListener);
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public void edit(DefaultRadio radio) {
        // NullNRadioInformation.INSTANCE marks a radio with no N data, and the check compares it
        // with equals.
        NRadioInformation radioInformation = radio.getDefaultNRadioInformation();
        
        if (!NullNRadioInformation.INSTANCE.equals(radioInformation)) {
            extensionChannelField.setText(radioInformation.getExtensionChannel().toString());
            // Whether the short guard interval is on comes from the presentation helper rather
            // than a getter on the information. Both booleans are shown as the localized on/off
            // words.
            shortGuardIntervalField.setText(
                    ShortGuardIntervalInformationPresentation.isShortGuardIntervalEnabled(
                            radioInformation) ? 
                                    Messages.getString(
                                            "NRadioInformationEditor.BooleanOnValueName") : //$NON-NLS-1$
                                                Messages.getString(
                                                        "NRadioInformationEditor.BooleanOffValueName")); //$NON-NLS-1$
            greenFieldModeField.setText(
                    radioInformation.isGreenfieldMode() ? 
                            Messages.getString(
                                    "NRadioInformationEditor.BooleanOnValueName") : //$NON-NLS-1$
                            Messages.getString(
                                    "NRadioInformationEditor.BooleanOffValueName")); //$NON-NLS-1$
            // The spatial stream count is shown as a plain decimal number.
            maximumSpatialStreamCountField.setText(
                    String.valueOf(radioInformation.getSpatialStreamCount()));
        } else {
            // Blanking all four fields keeps a previously edited radio's values from staying on
            // screen when this editor is reused for a radio without N data.
            extensionChannelField.setText(""); //$NON-NLS-1$
            shortGuardIntervalField.setText(""); //$NON-NLS-1$
            greenFieldModeField.setText(""); //$NON-NLS-1$
            maximumSpatialStreamCountField.setText(""); //$NON-NLS-1$
        }
        
    }

    @Override
    public boolean isVisible() {
        // Visibility here means the panel is currently added to some container, not Swing's own
        // visible flag.
        return getComponent().getParent() != null;
    }

}
