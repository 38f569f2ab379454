/*
 * Builds a reusable top-level window with tabs for live network status: signals with a reset
 * button, requirements, 802.11n details, ping and noise. The 802.11n and noise tabs are optional.
 * The window is created once in the constructor and then only shown and hidden. show starts
 * measurementDisplayUI and hide stops it, and the first show packs and centres the frame. Two
 * sources keep the requirements view current while the window exists: updates from the
 * requirements controller and ping events from the ping system. Requirement updates are applied
 * only while the frame is visible.
 */
package com.sellenia.sitesurvey.ui.scanning;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimePoint;
import com.domainlanguage.timeutil.SystemClock;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.measurement.ScanningDisplayModel;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.IcmpV4Packet;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.model.survey.recording.ping.Reply;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.ping.PingListener;
import com.sellenia.sitesurvey.ping.PingSystem;
import com.sellenia.sitesurvey.ping.SwingPingListenerProxy;
import com.sellenia.sitesurvey.prototypes.n.NRadioScanningDisplay;
import com.sellenia.sitesurvey.survey.requirement.LiveRequirementsController;
import com.sellenia.sitesurvey.survey.requirement.MyAccessPointIdentificationMode;
import com.sellenia.sitesurvey.ui.measurement.LiveRequirementsView;
import com.sellenia.sitesurvey.ui.measurement.MeasurementDisplayUI;
import com.sellenia.sitesurvey.ui.ping.DefaultPingView;
import com.sellenia.sitesurvey.ui.ping.PingController;
import com.sellenia.sitesurvey.ui.ping.PingView;
import com.sellenia.sitesurvey.ui.requirements.DefaultRequirementSelectionView;
import com.sellenia.sitesurvey.ui.requirements.RequirementSelectionController;
import com.sellenia.ui.panel.PanelFactory;
import com.sellenia.ui.util.CloseAction;
import com.sellenia.ui.util.WindowUtilities;
import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class LiveNetworkStatusDialogController {
    
    /**
     * Mirrors ping activity on the requirements view. The pinged host is set on start and cleared
     * on stop. Every sent or failed packet shows its association when known and clears it
     * otherwise. Replies are ignored.
     */
    private final class LiveRequirementsViewPingListener implements PingListener {
        public void replyReceived(Reply reply) {
            // NOP
        }
        public void packetSent(IcmpV4Packet icmpPacket, TimePoint systemTime, Association association) {
            if (association.isKnown()) {
                liveRequirementsView.setAssociation(association);
            }
            else {
                liveRequirementsView.clearAssociation();
            }
        }
        public void stopped() {
            liveRequirementsView.clearPingHost();
            liveRequirementsView.clearAssociation();
        }
        public void started(RemoteHost remoteHost) {
            liveRequirementsView.setPingHost(remoteHost);
        }
        public void sendingFailed(IcmpV4Packet icmpPacket, TimePoint sendStartTime, Association association) {
            if (association.isKnown()) {
                liveRequirementsView.setAssociation(association);
            }
            else {
                liveRequirementsView.clearAssociation();
            }
        } 
    }

    /**
     * The tabs that callers can pick through show(Tab). The requirements, 802.11n and noise tabs
     * have no constant.
     */
    public enum Tab {
        SIGNALS,
        PING
     }
    
    private final JFrame frame;
    private final MeasurementDisplayUI measurementDisplayUI;
    private final ComplementedMeasurementListFactory complementedMeasurementListFactory;
    private final ScanningDisplayModel model;
    private final LiveRequirementsView liveRequirementsView;
    private final JTabbedPane tabbedPane;
    private final JPanel signalPanel;
    private final Component pingComponent;

    /**
     * Set after the first pack and centring, so later shows keep the size and position the window
     * had.
     */
    private boolean packed = false;

    public LiveNetworkStatusDialogController(Frame parent, ScanningDisplayModel model,
            ComplementedMeasurementListFactory complementedMeasurementListFactory,
            final LiveRequirementsController liveRequirementsController,
            NRadioScanningDisplay nRadioScanningDisplay,
            PingController pingController,
            PingSystem pingSystem,
            JComponent noiseComponent) {
        
        this.model = model;
        this.complementedMeasurementListFactory = complementedMeasurementListFactory;

        frame = new JFrame(Messages.getString("LiveNetworkStatusDialogController.Title"));
        // The window's close button goes through windowClosing to hide(), so closing also stops
        // measurementDisplayUI and the frame is kept for reuse rather than disposed.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.setIconImages(parent.getIconImages());
        frame.addWindowListener(new WindowAdapter() {
            
            @Override
            public void windowClosing(WindowEvent e) {
                hide();
            } });
        // Read only by the first pack. On every show the height is then capped to the screen.
        frame.setPreferredSize(new Dimension(750, 600));

        measurementDisplayUI = new MeasurementDisplayUI(model, false);
        
        DefaultRequirementSelectionView requirementSelectionView = new DefaultRequirementSelectionView();
        // The selection controller is started before its view's component is embedded in the live
        // requirements view.
        RequirementSelectionController controller = liveRequirementsController.createRequirementSelectionController(requirementSelectionView);
        controller.start();
        
        liveRequirementsView = new LiveRequirementsView(requirementSelectionView.getComponent());
        
        // Updates arriving while the frame is hidden are dropped. Showing the window does not pull
        // current values, so the view catches up only at the next update after it becomes visible.
        liveRequirementsController.addUpdateListener(new UpdateListener() {

            public void stateUpdated() {
                if (frame.isVisible()) {
                    liveRequirementsView.setCriterionResults(liveRequirementsController.criterionResults());
                    liveRequirementsView.setNetworkLoad(liveRequirementsController .getNetworkLoad());
                    liveRequirementsView.setWlanAdapter(liveRequirementsController.getWlanAdapter());
                    liveRequirementsView.addSSIDOptions(liveRequirementsController.getSSIDOptions());
                }
            }
        });

        // Registered for the lifetime of this controller and never removed here. The listener is
        // wrapped in SwingPingListenerProxy before being handed to the ping system.
        pingSystem.addPingListener(new SwingPingListenerProxy(new LiveRequirementsViewPingListener()));

        liveRequirementsView.addAccessPointIdentificationModeListener(new UpdateListener() {

            public void stateUpdated() {
                // Maps the chosen identification mode onto the controller: group membership, or
                // the SSID typed in the view. Any other mode throws IllegalStateException.
                MyAccessPointIdentificationMode mode = liveRequirementsView.getMyAccessPointIdentificationMode();
                switch (mode) {
                    case MODEL_MY_ACCESS_POINTS:
                        liveRequirementsController.identifyMyAccessPointsByGroupMembership();
                        break;
                    case SSID:
                        liveRequirementsController.identifyMyAccessPointsBySSID(liveRequirementsView.getSsid());
                        break;
                    default:
                        throw new IllegalStateException();
                      }
            } });
        
        signalPanel = new JPanel(new BorderLayout());
        signalPanel.add(measurementDisplayUI.getComponent());
        // The bar holds just the reset button, aligned right below the measurement display.
        List<JButton> buttons = new ArrayList<JButton>();
        buttons.add(new JButton(createResetAction()));
        JPanel buttonBar = ButtonBarFactory.buildRightAlignedBar(buttons.toArray(new JButton[]{}));
        signalPanel.add(buttonBar, BorderLayout.SOUTH);
        
        tabbedPane = new JTabbedPane();
        tabbedPane.addTab(Messages.getString("LiveNetworkStatusDialogController.SignalsTab"), signalPanel);
        tabbedPane.addTab(Messages.getString("LiveNetworkStatusDialogController.RequirementsTab"), liveRequirementsView.getComponent()); 
        // The 802.11n tab appears only when FeatureManager reports that feature as enabled, so tab
        // positions vary. For that reason setSelectedTab selects by component, not by index.
        if (FeatureManager.getInstance().isEnabled("802.11n")) {
            tabbedPane.addTab(Messages.getString("LiveNetworkStatusDialogController.80211nDetailsTab"), nRadioScanningDisplay.getComponent()); 
        }
        pingComponent = createPingComponent(pingController);
        tabbedPane.addTab(Messages.getString("LiveNetworkStatusDialogController.PingTabTitle"), pingComponent);
        
        // The noise tab is optional, and its title is a literal rather than a Messages key.
        if (noiseComponent != null) {
            tabbedPane.addTab("Noise", noiseComponent);
        }
        
        // The tabbed pane is wrapped in standard dialog contents carrying a close action that also
        // routes to hide().
        frame.getContentPane().add(PanelFactory.createDialogBoxContents(tabbedPane, createCloseAction()));
    }

    /**
     * The controller is given the new view to drive. The returned component is kept so the PING
     * tab can be selected later.
     */
    private Component createPingComponent(PingController pingController) {
        PingView pingView = new DefaultPingView();
        pingController.registerView(pingView);
        return pingView.getComponent();
    }

    private Action createResetAction() {
        return new AbstractAction(Messages.getString("LiveNetworkStatusDialogController.ResetActionName")) {
            
            public void actionPerformed(ActionEvent e) {
                // Clears the factory's accumulated state first, then pushes into the model a
                // Scanning whose interval starts now and has no duration.
                complementedMeasurementListFactory.reset();
                model.update(new Scanning(Duration.NONE.startingFrom(SystemClock.now())));
            } };
    }

    private Action createCloseAction() {
        return new CloseAction(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                hide();
            }  });
    }

    public void show() {
        // With no argument, the window opens on the signals tab.
        show(Tab.SIGNALS);
    }

    public void show(Tab tab) {
        setSelectedTab(tab);
        // If the window is already open, only the tab switch and raising happen.
        // measurementDisplayUI is not started a second time.
        if (frame.isVisible()) {
            frame.toFront();
            return;
        }
        
        // Started before the frame becomes visible. Paired with the stop in hide().
        measurementDisplayUI.start();
        packAndPositionDialog();
        // Applied after packing on every show, so a preferred height of 600 is reduced on shorter
        // screens.
        WindowUtilities.limitHeightToScreenHeight(frame);
        frame.setVisible(true);
        frame.toFront();
    }
    
    private void setSelectedTab(Tab tab) {
        switch (tab) {
        case SIGNALS:
            tabbedPane.setSelectedComponent(signalPanel);
            break;
        case PING:
            tabbedPane.setSelectedComponent(pingComponent);
            break;
            
        // Not reached with the two current constants.
        default:
            /* NOP */
            break;
        }
    }

    private void packAndPositionDialog() {
        // Only the first show packs and centres on screen. Later shows keep whatever size and
        // position the window had when hidden.
        if (packed == false) {
            frame.pack();
            frame.setLocationRelativeTo(null);
            packed = true;
        }
    }

    /**
     * Called from both the window close button and the close action. It always stops
     * measurementDisplayUI, even when the frame is already hidden.
     */
    public void hide() {
        frame.setVisible(false);
        measurementDisplayUI.stop();
    }
}
