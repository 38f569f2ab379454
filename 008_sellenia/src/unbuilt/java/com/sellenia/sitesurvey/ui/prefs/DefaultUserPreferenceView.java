/*
 * Swing dialog for user preferences: length unit (meters or feet), regulatory domain, map
 * scrolling while surveying and, when the license feature is enabled, an RTLS switch with a
 * restart warning. Each control relays its own user action to a separate UpdateSupport, so the
 * view exposes only plain setters, getters and UpdateListener registration and applies no logic
 * itself. The meters and feet radio buttons share no ButtonGroup, so keeping them exclusive falls
 * to whoever listens. Closing the window fires the same cancel listeners as the Cancel button.
 */
package com.sellenia.sitesurvey.ui.prefs;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.survey.application.ui.regulatoryDomain.SimpleRegulatoryDomainSelectionView;
import com.sellenia.survey.physics.LengthUnit;
import com.sellenia.ui.util.CancelAction;
import com.sellenia.ui.util.OkAction;
import com.sellenia.ui.util.WindowUtilities;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;
import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;

public class DefaultUserPreferenceView implements UserPreferenceView {


    // INSTANCE VARIABLES

    private final JRadioButton metersButton;
    private final JRadioButton feetButton;
    /**
     * Created through WindowUtilities with the parent frame; its content pane is replaced in the
     * constructor.
     */
    private final JDialog dialog;
    /**
     * Fired by the OK button only.
     */
    private final UpdateSupport okListeners = new UpdateSupport();
    /**
     * Fired both by the Cancel button and by the window's close box.
     */
    private final UpdateSupport cancelListeners = new UpdateSupport();
    /**
     * Fired when the user clicks the matching radio button. Programmatic setSelected calls fire no
     * action events, so they never reach these.
     */
    private final UpdateSupport metersButtonListener = new UpdateSupport();
    private final UpdateSupport feetButtonListener = new UpdateSupport();
    /**
     * Fired on each user click of the RTLS checkbox, whether it is being checked or unchecked.
     */
    private final UpdateSupport rtlsButtonListener = new UpdateSupport();
    /**
     * Relays every update reported by the domain selection view.
     */
    private final UpdateSupport domainSelectionUpdateSupport = new UpdateSupport();
    /**
     * Shown or hidden only through setRestartLabelVisible; the view never toggles it on its own.
     */
    private final JLabel restartWarningLabel;
    private final JCheckBox rtlsEnabledButton;
    private final SimpleRegulatoryDomainSelectionView domainSelectionView;
    /**
     * Assigned once in the constructor, before the contents panel that adds it is built.
     */
    private JCheckBox scrollingSelectionCheckBox;

    // CONSTRUCTORS

    public DefaultUserPreferenceView(Component parentFrame) {
        dialog = WindowUtilities.createDialog(parentFrame, Messages.getString("DefaultUserPreferenceView.DialogTitle"), true);
        // The close box does nothing by default, so the windowClosing handler below can route it
        // to the cancel listeners and leave disposal to them.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                cancelListeners.stateUpdated();
            }
        });
        // Button text is the unit's name with its first letter capitalized.
        metersButton = new JRadioButton(capitalize(LengthUnit.METERS.getName()));
        metersButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                metersButtonListener.stateUpdated();
            }
        });
        feetButton = new JRadioButton(capitalize(LengthUnit.FEET.getName()));
        feetButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                feetButtonListener.stateUpdated();
            }
        });

        // The checkbox toggles before its action listeners run, so isSelected already reports the
        // new state when the listeners fire.
        this.rtlsEnabledButton = new JCheckBox(Messages.getString("DefaultUserPreferenceView.rtlsTitle"));
        this.rtlsEnabledButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                rtlsButtonListener.stateUpdated();
            }
        });

        this.restartWarningLabel = new JLabel(Messages.getString("DefaultUserPreferenceView.restartNeededWarning"));
        this.restartWarningLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        // The domain view calls back on its own changes; this forwards them to listeners added
        // through addRegulatoryDomainSelectionListener.
        this.domainSelectionView = new SimpleRegulatoryDomainSelectionView(new UpdateListener() {
            @Override
            public void stateUpdated() {
                domainSelectionUpdateSupport.stateUpdated();
            }
        });

        this.scrollingSelectionCheckBox = new JCheckBox(Messages.getString("DefaultUserPreferenceView.ScrollMapWhileSurveyingSelectionLabel"));
        JPanel panel = new JPanel(new BorderLayout());
        // Every control field must exist before this call, because createContentsPanel adds them.
        JPanel contents = createContentsPanel();
        // Empty border of 12 px top and left and 11 px bottom and right; the button bar gets 16 px
        // on the left.
        contents.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
        panel.add(contents, BorderLayout.CENTER);
        JPanel buttonBar = createButtonBar();
        buttonBar.setBorder(BorderFactory.createEmptyBorder(12, 16, 11, 11));
        panel.add(buttonBar, BorderLayout.SOUTH);
        dialog.setContentPane(panel);
        // Sizes the dialog to its contents before it is positioned, so positioning uses the final
        // size.
        dialog.pack();

        WindowUtilities.positionWindow(dialog);
    }

    // PRIVATE INSTANCE METHODS

    private JPanel createContentsPanel() {
        GridBagConstraints cc = new GridBagConstraints();
        cc.gridwidth = GridBagConstraints.REMAINDER;
        cc.weightx = 1;
        cc.fill = GridBagConstraints.HORIZONTAL;
        JPanel contents = new JPanel(new GridBagLayout());
        // The RTLS row appears only while this named feature is enabled. Otherwise the RTLS
        // checkbox and warning label are never added, though the view still answers for them.
        if (FeatureManager.getInstance().isEnabled("RTLS features preference")) {
            // A zero-size box fills the label column, so the component lands in the second column
            // like rows that have a label.
            contents.add(Box.createRigidArea(new Dimension(0, 0)), labelConstraints());
            contents.add(createRTLSFeaturesPanel(), componentContraints());
        }
        // A 10 px tall spacer that takes a whole row to separate groups.
        contents.add(Box.createRigidArea(new Dimension(0, 10)), dividerConstraints());
        contents.add(new JLabel(Messages.getString("DefaultUserPreferenceView.RadioButtonGroupTitle")), labelConstraints());
        contents.add(metersButton, componentContraints());
        contents.add(Box.createRigidArea(new Dimension(0, 0)), labelConstraints());
        contents.add(feetButton, componentContraints());
        contents.add(Box.createRigidArea(new Dimension(0, 10)), dividerConstraints());
        contents.add(new JLabel(Messages.getString("DefaultUserPreferenceView.regulatoryDomain")), labelConstraints());
        contents.add(domainSelectionView.getComponent(), componentContraints());
        contents.add(Box.createRigidArea(new Dimension(0, 10)), dividerConstraints());
        // With no label cell before it, the checkbox starts a row and spans every column, and EAST
        // pushes it to the right edge of that span.
        GridBagConstraints tryToKeepItCenter = componentContraints();
        tryToKeepItCenter.anchor = GridBagConstraints.EAST;
        contents.add(scrollingSelectionCheckBox, tryToKeepItCenter);
        return contents;
    }

    /**
     * Stacks the RTLS checkbox above the restart warning.
     */
    private JPanel createRTLSFeaturesPanel() {
        JPanel rtlsFeaturesPanel = new JPanel();
        rtlsFeaturesPanel.setLayout(new BoxLayout(rtlsFeaturesPanel, BoxLayout.Y_AXIS));
        rtlsFeaturesPanel.add(rtlsEnabledButton);
        rtlsFeaturesPanel.add(this.restartWarningLabel);
        return rtlsFeaturesPanel;

    }

    /**
     * Takes the rest of the row with no fill or weight; used for spacers.
     */
    private GridBagConstraints dividerConstraints() {
        GridBagConstraints cc = new GridBagConstraints();
        cc.gridwidth = GridBagConstraints.REMAINDER;
        return cc;
    }

    /**
     * One-column cell, right aligned with a 5 px gap, so the next component follows in the same
     * row.
     */
    private GridBagConstraints labelConstraints() {
        GridBagConstraints cc = new GridBagConstraints();
        cc.anchor = GridBagConstraints.EAST;
        cc.insets.right = 5;
        return cc;
    }

    /**
     * Ends the row and aligns its component to the left of its cell.
     */
    private GridBagConstraints componentContraints() {
        GridBagConstraints cc = new GridBagConstraints();
        cc.anchor = GridBagConstraints.WEST;
        cc.gridwidth = GridBagConstraints.REMAINDER;
        return cc;
    }

    private JPanel createButtonBar() {
        JButton okButton = new JButton();
        // OkAction and CancelAction wrap listeners that only relay to okListeners and
        // cancelListeners; closing the dialog is left to those listeners.
        okButton.setAction(new OkAction(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                okListeners.stateUpdated();
            }
        }));
        JButton cancelButton = new JButton();
        cancelButton.setAction(new CancelAction(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                cancelListeners.stateUpdated();
            }
        }));
        // JGoodies Forms bar that places OK then Cancel at the right edge.
        JPanel buttonBar = ButtonBarFactory.buildRightAlignedBar(okButton, cancelButton);
        return buttonBar;
    }

    /**
     * Upper-cases only the first character, e.g. "meters" becomes "Meters". An empty string is
     * returned unchanged, which keeps substring(0, 1) from throwing.
     */
    private String capitalize(String text) {
        if (text.length() == 0) { return text; }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    // PUBLIC INSTANCE METHODS

    public void show() {
        dialog.setVisible(true);
    }

    public void dispose() {
        dialog.dispose();
    }

    @Override
    public void setMetersButtonSelected(boolean selected) {
        metersButton.setSelected(selected);
    }

    @Override
    public boolean isMetersSelected() {
        return metersButton.isSelected();
    }

    @Override
    public void addMetersButtonListener(UpdateListener listener) {
        metersButtonListener.addUpdateListener(listener);
    }

    @Override
    public void setFeetButtonSelected(boolean selected) {
        feetButton.setSelected(selected);
    }

    @Override
    public boolean isFeetSelected() {
        return feetButton.isSelected();
    }

    @Override
    public void setSelectedRegulatoryDomain(RegulatoryDomain regulatoryDomain) {
        domainSelectionView.setSelectedRegulatoryDomain(regulatoryDomain);
    }

    @Override
    public RegulatoryDomain getSelectedRegulatoryDomain() {
        return domainSelectionView.getSelectedRegulatoryDomain();
    }

    @Override
    public void addFeetButtonListener(UpdateListener listener) {
        feetButtonListener.addUpdateListener(listener);
    }

    @Override
    public void addOkListener(UpdateListener l) {
        okListeners.addUpdateListener(l);
    }

    @Override
    public void addCancelListener(UpdateListener listener) {
        cancelListeners.addUpdateListener(listener);
    }

    @Override
    public boolean isRTLSSelected() {
        return rtlsEnabledButton.isSelected();
    }

    @Override
    public boolean isRestartLabelVisible() {
        return this.restartWarningLabel.isVisible();
    }

    @Override
    public void setRTLSButtonSelected(boolean enabled) {
        this.rtlsEnabledButton.setSelected(enabled);
    }

    @Override
    public void addRTLSFeatureListener(UpdateListener updateListener) {
        this.rtlsButtonListener.addUpdateListener(updateListener);
    }

    @Override
    public void setRestartLabelVisible(boolean visible) {
        this.restartWarningLabel.setVisible(visible);
    }

    @Override
    public void addRegulatoryDomainSelectionListener(UpdateListener updateListener) {
        domainSelectionUpdateSupport.addUpdateListener(updateListener);
    }

    @Override
    public boolean isScrollingSelectionEnabled() {
        return scrollingSelectionCheckBox.isSelected();
    }

    @Override
    public void setSurveyScrolling(boolean enabled) {
        scrollingSelectionCheckBox.setSelected(enabled);
    }
}
