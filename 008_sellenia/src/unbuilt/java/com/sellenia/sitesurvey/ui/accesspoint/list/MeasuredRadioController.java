/*
 * Builds the Swing row for a radio that carries access point measurements. The row has the base
 * class's selection button and band/channel selector, plus a button showing the first BSSID and a
 * count, and a toggling 802.11n properties button. The superclass constructor builds the shared
 * panel, and this constructor then adds its own buttons through appendRadio. Clicking the
 * measurements button opens a popup with one row per measurement, each with split and replace-MAC
 * actions. A channel edit replaces the radio's channel configuration with an override holding only
 * the chosen channel.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.model.Group;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.sitesurvey.model.accesspoint.OverridingChannelConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.ui.accesspoint.TogglingEditPropertiesAction;
import com.sellenia.sitesurvey.ui.accesspoint.grouping.AccessPointReplacementController;
import com.sellenia.survey.command.BaseCommand;
import com.sellenia.survey.command.CommandException;
import com.sellenia.wifi.CombinedChannel;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.WlanBand;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicButtonUI;

import net.miginfocom.swing.MigLayout;

public class MeasuredRadioController extends RadioController {

    private final DefaultRadio measuredRadio;
    private final CommandExecutor executor;
    private final AccessPointService accessPointService;
    private JButton radioMeasurementsButton;
    private final AccessPointReplacementController accessPointReplacementController;
    private JButton nPropertiesButton;
    
    public MeasuredRadioController(
            CommandExecutor executor,
            AccessPointService accessPointService,
            AccessPointReplacementController accessPointReplacementController,
            DefaultRadio radio,
            Group<Radio> selectedAccessPointsGroup) {
        // The superclass constructor calls the overridden updateBandChannelSelectionFromModel
        // before this class's fields are assigned, so that override may only use state from
        // RadioController.
        super(radio, selectedAccessPointsGroup, executor);
        this.executor = executor;
        this.accessPointService = accessPointService;
        this.accessPointReplacementController = accessPointReplacementController;
        measuredRadio = radio;

        
        bandChannelSelection.setEnabled(false);
        
        radioMeasurementsButton = new JButton();
        // The text is set once here and refreshed by updateRadioSpecificViewsFromRadio whenever
        // the base class pulls the view from the model.
        radioMeasurementsButton.setText(createRadioMeasurementsButtonText());
        radioMeasurementsButton.setUI(new BasicButtonUI());
        radioMeasurementsButton.setOpaque(false);
        radioMeasurementsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The popup is rebuilt on every click from the radio's current measurements and
                // opened just below the button, at a y offset equal to the button height.
                createRadioMeasurementsPopup(measuredRadio).show(
                        radioMeasurementsButton, 
                        0,
                        radioMeasurementsButton.getHeight());
            }

            private JPopupMenu createRadioMeasurementsPopup(DefaultRadio radio) {
                JPopupMenu result = new JPopupMenu();
                result.add(create(result, radio));
                return result;
            }

        });
        
        nPropertiesButton = new JButton();
        nPropertiesButton.setOpaque(false);
        nPropertiesButton.setMargin(new Insets(2, 4, 2, 4));
        // The toggling action pairs this radio with an NRadioInformationEditor and uses the
        // nPropertiesButton to show it under a localized caption.
        nPropertiesButton.setAction(new TogglingEditPropertiesAction<DefaultRadio>(
                measuredRadio,
                nPropertiesButton,
                new NRadioInformationEditor(),
                Messages.getString("MeasuredRadioController.80211n"),
                null));
        
        // This must run after both buttons are created, because appendRadio adds them to the panel
        // built by the superclass.
        appendRadio(component);
    }
    
    /**
     * Uses the raw first BSSID without MAC replacement. With BSSIDs [A, B, C] the text is "A (3)";
     * with none it is the empty string, so the button shows no text.
     */
    private String createRadioMeasurementsButtonText() {
        List<MACAddress> bssIdValues = measuredRadio.listBssIdValues();
        if (bssIdValues.isEmpty()) {
            return "";
        }
        
        return MessageFormat.format(
                "{0} ({1})", //$NON-NLS-1$
                bssIdValues.get(0),
                bssIdValues.size()
                );
    }

    /**
     * Adds a 5 px spacer, the measurements button, another spacer and the 802.11n button. The
     * measurements button is shown only while the radio has at least one measurement.
     */
    protected void appendRadio(JPanel result) {
        result.add(Box.createRigidArea(new Dimension(5,0)));
        radioMeasurementsButton.setVisible(measuredRadio.measurementCount() > 0);
        result.add(radioMeasurementsButton);
        result.add(Box.createRigidArea(new Dimension(5,0)));
        update80211nButtonVisibility();
        result.add(nPropertiesButton);
    }
    
    

    @Override
    protected void updateBandChannelSelectionFromModel() {
        super.updateBandChannelSelectionFromModel();
        // After the base class copies band and channel from the radio, the band part is locked so
        // only the channel can change.
        bandChannelSelection.setBandSelectionEnabled(false);
    }
    
    @Override
    protected void updateRadioFromView() {
        // updateViewFromRadio sets this flag while it refreshes the selector, so selector events
        // caused by the model refresh are not written back to the radio.
        if (updatingFromModel) {
            return;
        }
        
        // Only the channel is taken from the selection, because the band cannot be changed for a
        // measured radio.
        OverridingChannelConfiguration newConfiguration = new OverridingChannelConfiguration(
                bandChannelSelection.getSelectedBandChannel().getChannel());
        measuredRadio.setChannelConfiguration(newConfiguration);
        // The new channel configuration may change the radio's measurement count and 802.11n data,
        // so both button visibilities are recomputed.
        radioMeasurementsButton.setVisible(measuredRadio.measurementCount() > 0);
        update80211nButtonVisibility();
    }
    
    /**
     * Returns the single button built in the constructor; no new button is created.
     */
    JButton createRadioMeasurementsButton() {
        return radioMeasurementsButton;
    }

    @Override
    protected void updateRadioSpecificViewsFromRadio() {
        radioMeasurementsButton.setText(createRadioMeasurementsButtonText());
        update80211nButtonVisibility();
    }

    private void update80211nButtonVisibility() {
        // The 802.11n button stays hidden while the radio has no N radio information.
        nPropertiesButton.setVisible(!measuredRadio.listNRadioInformation().isEmpty());
    }
    
    /**
     * Each measurement gives one MigLayout row: band and channel, MAC, network with security, an
     * optional split button, and a replace-MAC button whose "wrap" ends the row. The split button
     * appears only when the radio has more than one measurement.
     */
    private JPanel create(JPopupMenu popupMenu, DefaultRadio radio) {
        JPanel result = new JPanel(new MigLayout());
        List<AccessPointMeasurement> measurements = listSortedMeasurements(radio);
        for (AccessPointMeasurement each : measurements) {
            addSelectableLabelWithText(result, createBandChannelString(each));
            addSelectableLabelWithText(result, each.getMac().toString());
            String network = String.format("%s (%s)", //$NON-NLS-1$
                    each.getNetwork().toString(),
                    each.getSecurity().getDisplayString());
            addSelectableLabelWithText(result, network);
            if (measurements.size() > 1) {
                result.add(new JButton(createSplitAction(popupMenu, each)));
            }
            result.add(new JButton(createReplaceMacAction(each)), "wrap"); //$NON-NLS-1$
        }
        return result;
    }

    /**
     * A non-editable, borderless text field looks like a label but still lets the user select and
     * copy its text.
     */
    private void addSelectableLabelWithText(JPanel result, String text) {
        JTextField textField = new JTextField();
        textField.setEditable(false);
        textField.setBorder(BorderFactory.createEmptyBorder());
        textField.setText(text);
        result.add(textField, "width pref+1px"); //$NON-NLS-1$
    }

    private String createBandChannelString(AccessPointMeasurement each) {
        // The band's short string is joined directly to the channel text, with no separator in
        // between.
        return each.getWlanBand().getShortBandString() + channelStringFrom(each);
    }
    
    private String channelStringFrom(AccessPointMeasurement each) {
        // A combined primary-plus-extension channel is shown only for band N with a known
        // extension channel; every other case shows the primary channel alone.
        if (WlanBand.N.equals(each.getWlanBand())
                && each.getNRadioInformation().getExtensionChannel().isKnown()) {
            return new CombinedChannel(
                    each.getChannel(),
                    each.getNRadioInformation().getExtensionChannel()).toString();
        }
        return each.getChannel().toString();
    }

    private Action createSplitAction(
            final JPopupMenu popupMenu,
            final AccessPointMeasurement accessPointMeasurement) {
        return new AbstractAction(
                Messages.getString("MeasuredRadioController.split")) { //$NON-NLS-1$
            @Override
            public void actionPerformed(ActionEvent e) {
                // The popup is hidden before ungrouping, because the split changes the radio's
                // measurements and the open popup would then show stale rows.
                popupMenu.setVisible(false);
                // The ungroup runs as a command through the shared executor, which is handed any
                // CommandException through executeIgnoringException.
                executor.executeIgnoringException(new BaseCommand() {
                    @Override
                    public void execute() throws CommandException {
                        accessPointService.ungroup(
                                measuredRadio,
                                accessPointMeasurement.getMac());
                    }
                });
            }
        };
    }
    
    private Action createReplaceMacAction(final AccessPointMeasurement each) {
        return new AbstractAction(
                Messages.getString("MeasuredRadioController.replaceMac")) { //$NON-NLS-1$
            @Override
            public void actionPerformed(ActionEvent e) {
                // Unlike split, this action leaves the popup open and hands the measurement's MAC
                // to the replacement controller.
                accessPointReplacementController.start(each.getMac());
            }
        };
    }
    
    private List<AccessPointMeasurement> listSortedMeasurements(DefaultRadio radio) {
        List<AccessPointMeasurement> results = radio.listAccessPointMeasurements();
        // Sorts in place by MACAddress natural order, so popup rows appear in ascending MAC order
        // regardless of how the radio lists them.
        Collections.sort(results, new Comparator<AccessPointMeasurement>() {
            @Override
            public int compare(AccessPointMeasurement o1, AccessPointMeasurement o2) {
                return o1.getMac().compareTo(o2.getMac());
            }
        });
        
        return results;
    }

}
