/*
 * Row controller for a measured access point radio, extending RadioController with a button
 * listing its measurements and a toggle opening NRadioInformationEditor. The band cannot be
 * changed here: band picking is turned off after each refresh from the model, and a channel picked
 * in the widget becomes an OverridingChannelConfiguration on the radio. The measurements popup
 * shows one row per measurement, sorted by MAC, with actions to split a measurement off through
 * AccessPointService or to start replacing its MAC. Button text and visibility are recomputed
 * after each view or model change.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.model.Group;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.DefaultAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.OverridingChannelConfiguration;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.ui.accesspoint.TogglingEditPropertiesAction;
import com.sellenia.sitesurvey.ui.accesspoint.grouping.AccessPointReplacementController;
import com.sellenia.survey.command.BaseCommand;
import com.sellenia.survey.command.CommandException;
import com.sellenia.wifi.MACAddress;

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
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.plaf.basic.BasicButtonUI;

import net.miginfocom.swing.MigLayout;

public class MeasuredRadioController extends RadioController {

  private final DefaultAccessPoint measuredRadio;
  private final CommandExecutor executor;
  private final AccessPointService accessPointService;
  private JButton radioMeasurementsButton;
  private final AccessPointReplacementController accessPointReplacementController;
  private JButton nPropertiesButton;

  public MeasuredRadioController(
      CommandExecutor executor,
      AccessPointService accessPointService,
      AccessPointReplacementController accessPointReplacementController,
      DefaultAccessPoint radio,
      Group<AccessPoint> selectedAccessPointsGroup) {
    super(radio, selectedAccessPointsGroup, executor);

    this.executor = executor;
    this.accessPointService = accessPointService;
    this.accessPointReplacementController = accessPointReplacementController;
    measuredRadio = radio;

    // Disabled from the start; updateBandChannelSelectionFromModel also blocks band picking on
    // every refresh.
    bandChannelSelection.setEnabled(false);

    radioMeasurementsButton = new JButton();
    radioMeasurementsButton.setText(createRadioMeasurementsButtonText());
    radioMeasurementsButton.setUI(new BasicButtonUI());
    radioMeasurementsButton.setOpaque(false);
    radioMeasurementsButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // A new popup is built on each click, so it reflects the radio's current measurements; it
        // opens just below the button.
        createRadioMeasurementsPopup(measuredRadio)
            .show(radioMeasurementsButton, 0, radioMeasurementsButton.getHeight());
      }

      private JPopupMenu createRadioMeasurementsPopup(DefaultAccessPoint radio) {
        JPopupMenu result = new JPopupMenu();
        result.add(create(result, radio));
        return result;
      }
    });

    nPropertiesButton = new JButton();
    nPropertiesButton.setOpaque(false);
    nPropertiesButton.setMargin(new Insets(2, 4, 2, 4));
    // The action toggles the editor for this radio from this button.
    nPropertiesButton.setAction(
        new TogglingEditPropertiesAction<DefaultAccessPoint>(
            measuredRadio,
            nPropertiesButton,
            new NRadioInformationEditor(),
            Messages.getString("MeasuredRadioController.80211n"), //$NON-NLS-1$
            null));

    // component is the superclass's panel; the extra controls are appended after what the
    // superclass already added.
    appendRadio(component);
  }

  private String createRadioMeasurementsButtonText() {
    List<MACAddress> bssIdValues = measuredRadio.listBssIdValues();
    // Empty text when the radio has no BSSIDs; otherwise the first BSSID and the total count, so
    // three BSSIDs show the first followed by "(3)".
    if (bssIdValues.isEmpty()) {
      return ""; //$NON-NLS-1$
    }
    return MessageFormat.format("{0} ({1})", bssIdValues.get(0), bssIdValues.size()); //$NON-NLS-1$
  }

  protected void appendRadio(JPanel result) {
    result.add(Box.createRigidArea(new Dimension(5, 0)));

    // Hidden when the radio has no measurements, since its popup would have no rows.
    radioMeasurementsButton.setVisible(measuredRadio.measurementCount() > 0);
    result.add(radioMeasurementsButton);

    result.add(Box.createRigidArea(new Dimension(5, 0)));

    update80211nButtonVisibility();
    result.add(nPropertiesButton);
  }

  @Override
  protected void updateBandChannelSelectionFromModel() {
    super.updateBandChannelSelectionFromModel();
    // Runs after the superclass refresh, so band picking stays disabled whatever the superclass
    // set.
    bandChannelSelection.setBandSelectionEnabled(false);
  }

  @Override
  protected void updateRadioFromView() {
    // Skips changes that arrive while the superclass writes the model into the widget, so a
    // refresh does not replace the radio's configuration.
    if (updatingFromModel) {
      return;
    }

    // Only the channel is taken from the widget; the band is fixed for a measured radio.
    OverridingChannelConfiguration newConfiguration =
        new OverridingChannelConfiguration(
            bandChannelSelection.getSelectedBandChannel().getChannel());
    measuredRadio.setChannelConfiguration(newConfiguration);
    // Recomputed right after setChannelConfiguration so the buttons match the radio in its new
    // configuration.
    radioMeasurementsButton.setVisible(measuredRadio.measurementCount() > 0);
    update80211nButtonVisibility();
  }

  /**
   * Returns the button made in the constructor; no new button is created.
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
    nPropertiesButton.setVisible(!measuredRadio.listNRadioInformation().isEmpty());
  }

  private JPanel create(final JPopupMenu popupMenu, DefaultAccessPoint radio) {
    JPanel result = new JPanel(new MigLayout());

    List<AccessPointMeasurement> measurements = listSortedMeasurements(radio);
    for (AccessPointMeasurement each : measurements) {
      result.add(new JLabel(each.getWlanBand().getShortStandardName()));
      result.add(new JLabel(each.getMac().toString()));
      result.add(
          new JLabel(
              String.format("%s (%s)", each.getNetwork().toString(), each.getSecurity().getDisplayString()))); //$NON-NLS-1$
      // A Split button appears only with two or more measurements, so each row then has five
      // cells, otherwise four; "wrap" after the Replace button ends the row in the MigLayout grid.
      if (measurements.size() > 1) {
        result.add(new JButton(createSplitAction(popupMenu, each)));
      }
      result.add(new JButton(createReplaceMacAction(each)), "wrap"); //$NON-NLS-1$
    }

    return result;
  }

  private Action createSplitAction(
      final JPopupMenu popupMenu,
      final AccessPointMeasurement accessPointMeasurement) {
    return new AbstractAction(Messages.getString("MeasuredRadioController.split")) { //$NON-NLS-1$
      @Override
      public void actionPerformed(ActionEvent e) {
        // Hides the popup before the ungroup command runs, so its outdated rows are not left on
        // screen.
        popupMenu.setVisible(false);

        executor.executeIgnoringException(new BaseCommand() {
          @Override
          public void execute() throws CommandException {
            // Ungroups the measurement with this MAC from the radio, run through
            // executeIgnoringException, so this action does not handle a CommandException itself.
            accessPointService.ungroup(measuredRadio, accessPointMeasurement.getMac());
          }
        });
      }
    };
  }

  private Action createReplaceMacAction(final AccessPointMeasurement each) {
    return new AbstractAction(Messages.getString("MeasuredRadioController.replaceMac")) { //$NON-NLS-1$
      @Override
      public void actionPerformed(ActionEvent e) {
        // Starts the replacement with this measurement's MAC; unlike Split, this leaves the popup
        // open.
        accessPointReplacementController.start(each.getMac());
      }
    };
  }

  private List<AccessPointMeasurement> listSortedMeasurements(DefaultAccessPoint radio) {
    List<AccessPointMeasurement> results = radio.listAccessPointMeasurements();
    // Sorts in place, ascending by MAC compareTo, giving the popup a stable row order.
    Collections.sort(results, new Comparator<AccessPointMeasurement>() {
      @Override
      public int compare(AccessPointMeasurement o1, AccessPointMeasurement o2) {
        // sort by MAC
        return o1.getMac().compareTo(o2.getMac());
      }
    });
    return results;
  }
}
