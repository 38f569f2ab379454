/*
 * Builds a three-page activation wizard window (license activation, region selection, summary)
 * around a WizardController, with the list of steps on the left, the active page in the centre and
 * the navigation buttons below. The steps label and the button bar each register an update
 * listener on the controller. On every state change the step list is re-rendered, and the bar
 * either refreshes back/next or, on the last page, is replaced by a single start-application
 * button. Closing the window cancels the controller and disposes the frame, while the start action
 * only disposes it. Callers call showWindow, then waitUntilReady to block until the frame is
 * closed, then isSuccess.
 */
package com.sellenia.sitesurvey.ui.activation;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.brand.Brand;
import com.sellenia.ui.panel.PanelFactory;
import com.sellenia.ui.util.BackAction;
import com.sellenia.ui.util.CancelAction;
import com.sellenia.ui.util.NextAction;
import com.sellenia.ui.util.WindowUtilities;
import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class ActivationWizard {

    private JFrame frame;
    private WizardController controller;
    private final Brand brand;

    public ActivationWizard(final Brand brand) {
        this.brand = brand;

        WizardPage licenseActivationPage = new LicenseActivationPage(brand);
        WizardPage regionSelectionPage = new RegionSelectionPage(brand);
        WizardPage summaryPage = new SummaryPage(brand);

        List<WizardPage> pages = new ArrayList<WizardPage>();
        pages.add(licenseActivationPage);
        pages.add(regionSelectionPage);
        pages.add(summaryPage);

        controller = new WizardController(pages);
        frame = new JFrame();
        // The title-bar close is routed through the listener below so that it runs cancel(), which
        // cancels the controller before disposing the frame.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });

        frame.setIconImages(brand.getApplicationIcons());
        // The localized title pattern gets the brand's application name as its first argument.
        frame.setTitle(MessageFormat.format(Messages.getString("ActivationWizard.WindowTitle"),
                brand.getApplicationName()));

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(createStepsPanel(), BorderLayout.WEST);
        panel.add(PanelFactory.surroundWithDefaultMargin(controller.getActivePageComponent()), BorderLayout.CENTER);
        panel.add(PanelFactory.withSeparatorAbove(createButtonBar()), BorderLayout.SOUTH);
        frame.getContentPane().add(panel);
        frame.pack();
    }

    /**
     * Uses frame's root pane for the default button and the cancel action, so it must run after
     * frame is assigned; the constructor calls it only after creating the frame.
     */
    private JPanel createButtonBar() {
        final JButton backButton = new JButton(new BackAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.back();
            }
        }));

        final JButton nextButton = new JButton(new NextAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.next();
            }
        }));

        // Pressing Enter anywhere in the window triggers the next action.
        frame.getRootPane().setDefaultButton(nextButton);

        CancelAction cancelAction = new CancelAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });

        // The same cancel action is installed on the root pane and also backs the visible cancel
        // button.
        cancelAction.install(frame.getRootPane());
        final JButton cancelButton = new JButton(cancelAction);
        final JButton startApplicationButton = new JButton(createStartApplicationAction());

        final JPanel buttonBar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttonBar.add(ButtonBarFactory.buildGrowingBar(backButton, nextButton));
        // A fixed 20-pixel horizontal gap separates the back/next group from cancel.
        buttonBar.add(Box.createRigidArea(new Dimension(20, 0)));
        buttonBar.add(cancelButton);
        buttonBar.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));

        controller.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                // On the last page every button in the bar is removed and only the start button is
                // added. This listener never adds the back, next or cancel buttons again.
                if (controller.isOnLastPage()) {
                    buttonBar.removeAll();
                    buttonBar.add(startApplicationButton);
                } else {
                    updateButtonStates(controller, backButton, nextButton);
                }
            }
        });

        // Sets the initial enabled states, since the listener only runs on later controller
        // updates.
        updateButtonStates(controller, backButton, nextButton);
        return buttonBar;
    }

    private AbstractAction createStartApplicationAction() {
        return new AbstractAction(
                MessageFormat.format(Messages.getString("ActivationWizard.StartApplicationActionName"),
                        brand.getApplicationName())) {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        };
    }

    private JPanel createStepsPanel() {
        // The label shows the controller's HTML rendering of the steps and is rebuilt on each
        // update so the current step stays marked.
        final JLabel stepsLabel = new JLabel(controller.createStepsHtml());
        controller.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                stepsLabel.setText(controller.createStepsHtml());
            }
        });

        JPanel result = new JPanel(new BorderLayout());
        result.setBackground(Color.WHITE);
        result.add(stepsLabel, BorderLayout.NORTH);

        return result;
    }

    private void updateButtonStates(WizardController controller,
            JButton backButton,
            JButton nextButton) {
        // Back and next are enabled from the controller's hasPrevious and hasNext, not from the
        // page index, so the controller decides when each move is allowed.
        backButton.setEnabled(controller.hasPrevious());
        nextButton.setEnabled(controller.hasNext());
    }

    public void showWindow() {
        // If the controller is already on the last page the frame is never shown. isReady is then
        // true at once, so waitUntilReady returns immediately.
        if (controller.isOnLastPage()) {
            return;
        }
        WindowUtilities.positionWindow(frame);
        frame.setVisible(true);
    }

    public boolean isReady() {
        // True both before showWindow and after the frame is disposed, because only visibility is
        // checked.
        return !frame.isVisible();
    }

    /**
     * Blocks the calling thread until windowClosed fires, which dispose() from cancel or close
     * triggers. A new listener and latch are added on each call. Interrupts are swallowed and the
     * loop waits again until the frame is no longer visible. If the frame is not visible when the
     * method is called, it returns without waiting.
     */
    public void waitUntilReady() {
        final CountDownLatch latch = new CountDownLatch(1);

        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                latch.countDown();
            }
        });

        while (!isReady()) {
            try {
                latch.await();
            } catch (InterruptedException e) {

            }
        }
    }

    public boolean isSuccess() {
        // Success means the controller reached the last page; cancel leaves it where it was.
        return controller.isOnLastPage();
    }

    private void cancel() {
        controller.cancel();
        frame.dispose();
    }

    private void close() {
        frame.dispose();
    }

    /**
     * Standalone entry point: applies the system look and feel, shows the wizard with the default
     * brand, waits for it to close and exits.
     */
    public static void main(String[] args) throws ClassNotFoundException,
            InstantiationException, IllegalAccessException,
            UnsupportedLookAndFeelException {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        ActivationWizard wizard = new ActivationWizard(Brand.getDefaultBrand());
        wizard.showWindow();
        wizard.waitUntilReady();
        System.exit(0);
    }

}
