/*
 * Builds the Swing panel for checking requirements live. At the top, the user chooses how their
 * own access points are identified: by an editable SSID combo box or by the access point list.
 * Below that sit the requirement selector, the criteria view, a conditions box (network load and
 * adapter) and a ping-conditions box (associated access point and host). Callers push measured
 * values in through the setters and read the choices back through getSsid and
 * getMyAccessPointIdentificationMode. Registered listeners are notified through one shared
 * UpdateSupport.
 */
package com.sellenia.sitesurvey.ui.measurement;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.fraction.Percentage;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterionResult;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.survey.requirement.MyAccessPointIdentificationMode;
import com.sellenia.sitesurvey.ui.requirements.RequirementCriteriaView;
import com.sellenia.survey.model.adapter.WlanAdapter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class LiveRequirementsView {

    /**
     * Placeholder texts the labels start with and that the clear methods put back. They are
     * resolved once, when the class is loaded.
     */
    private static final String NO_HOST = Messages.getString("LiveRequirementsView.NoPingHostText");
    private static final String NO_ASSOCIATION = Messages.getString("LiveRequirementsView.NoAssociatedAccessPointText");

    private final JPanel container;
    private final JComboBox ssidField;
    private final RequirementCriteriaView criteriaView;
    /**
     * Shared by the SSID combo box and both radio buttons, so one listener hears about SSID edits
     * as well as mode changes.
     */
    private final UpdateSupport updateSupport = new UpdateSupport();
    private final JLabel networkLoadLabel;
    private final JLabel adapterLabel;
    private final DefaultComboBoxModel ssidFieldComboBoxModel;
    private final Component requirementSelectionComponent;
    private final JLabel associationLabel = new JLabel(NO_ASSOCIATION);
    private final JLabel hostLabel = new JLabel(NO_HOST);
    /**
     * The radio-button group is initialised from this value, so changing the default here also
     * changes which button starts selected.
     */
    private MyAccessPointIdentificationMode myAccessPointIdentificationMode = MyAccessPointIdentificationMode.SSID;

    public LiveRequirementsView(Component requirementSelectionComponent) {
        this.requirementSelectionComponent = requirementSelectionComponent;
        // A separate model reference is kept so that addSSIDOptions can insert entries at sorted
        // positions.
        this.ssidFieldComboBoxModel = new DefaultComboBoxModel();
        this.ssidFieldComboBoxModel.addElement("");
        this.ssidField = new JComboBox(ssidFieldComboBoxModel);
        // Editable so the user can type an SSID that is not in the list. getSsid then returns the
        // typed text.
        this.ssidField.setEditable(true);
        // An editable JComboBox fires this both when an entry is picked and when typed text is
        // committed.
        this.ssidField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateSupport.stateUpdated();
            }
        });
        this.criteriaView = new RequirementCriteriaView();
        this.networkLoadLabel = new JLabel();
        this.adapterLabel = new JLabel();
        this.container = new JPanel(new MigLayout());
        // The mode selection sits on its own row ("wrap"), and the requirement block goes on the
        // row below it.
        this.container.add(createMyAccessPointIdentificationModeSelectionPanel(), "wrap");
        this.container.add(createRequirementComponent());
    }

    private JComponent createRequirementComponent() {
        JPanel result = new JPanel(new MigLayout());
        result.add(createRequirementSelectionPanel(), "wrap, width 100%");
        result.add(createRequirementPanel(), "width 100%");
        return result;
    }

    /**
     * Spacing is 4 pixels between each caption and its value and 32 pixels between the two pairs.
     * The conditions panel uses the same spacing.
     */
    private Component createAssociationComponent() {
        JPanel result = new JPanel(new MigLayout());
        result.setBorder(BorderFactory.createTitledBorder(Messages.getString("LiveRequirementsView.PingConditionsBorderTitle")));
        result.add(new JLabel(Messages.getString("LiveRequirementsView.AssociatedAccessPointLabel")));
        result.add(Box.createRigidArea(new Dimension(4, 0)));
        result.add(this.associationLabel);
        result.add(Box.createRigidArea(new Dimension(32, 0)));
        result.add(new JLabel(Messages.getString("LiveRequirementsView.PingHostLabel")));
        result.add(Box.createRigidArea(new Dimension(4, 0)));
        result.add(this.hostLabel);
        return result;
    }

    private JPanel createRequirementPanel() {
        JPanel requirementPanel = new JPanel(new MigLayout());
        requirementPanel.add(createCriteriaPanel(), "wrap, width 100%");
        requirementPanel.add(createConditionsPanel(), "wrap, width 100%");
        requirementPanel.add(createAssociationComponent(), "width 100%");
        return requirementPanel;
    }

    private JPanel createCriteriaPanel() {
        JPanel criteriaPanel = new JPanel(new MigLayout());
        criteriaPanel.add(criteriaView.getComponent(), "width 100%");
        criteriaPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("LiveRequirementsView.CriteriaBorderTitle")));
        return criteriaPanel;
    }

    private JPanel createConditionsPanel() {
        JPanel result = new JPanel(new MigLayout());
        result.setBorder(BorderFactory.createTitledBorder(Messages.getString("LiveRequirementsView.RequirementConditionsBorder")));
        result.add(new JLabel(Messages.getString("LiveRequirementsView.NetworkLoadLabel")));
        result.add(Box.createRigidArea(new Dimension(4, 0)));
        result.add(this.networkLoadLabel);
        result.add(Box.createRigidArea(new Dimension(32, 0)));
        result.add(new JLabel(Messages.getString("LiveRequirementsView.AdapterLabel")));
        result.add(Box.createRigidArea(new Dimension(4, 0)));
        result.add(this.adapterLabel);
        return result;
    }

    /**
     * Each GridBag row is a radio button followed by a field cell that ends the row.
     */
    private JPanel createMyAccessPointIdentificationModeSelectionPanel() {
        JPanel result = new JPanel(new GridBagLayout());
        result.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEmptyBorder(),Messages.getString("LiveRequirementsView.IdentifyMyAccessPointsByTitle") 
        ));

       JRadioButton ssidButton = new JRadioButton(Messages.getString("LiveRequirementsView.SSIDRadioButtonText"));
       ssidButton.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) {
              selectAccessPointIdentificationMode(MyAccessPointIdentificationMode.SSID); 
           }
       });

       result.add(ssidButton, labelConstraints());
       result.add(this.ssidField, fieldConstraints());

       JRadioButton myAccessPointsButton 
              = new JRadioButton(Messages.getString("LiveRequirementsView.AccessPointListRadioButtonText"));
       myAccessPointsButton.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) {
              selectAccessPointIdentificationMode(MyAccessPointIdentificationMode.MODEL_MY_ACCESS_POINTS); 
           }
       });
       result.add(myAccessPointsButton, labelConstraints());
       // A zero-size placeholder fills the field cell, so the second row is ended the same way as
       // the first.
       result.add(Box.createRigidArea(new Dimension(0, 0)), fieldConstraints());

       // The group makes the two buttons exclusive. ButtonGroup.setSelected with false changes
       // nothing, so only the button matching the current mode ends up selected.
       ButtonGroup buttonGroup = new ButtonGroup();
       buttonGroup.add(ssidButton);
       buttonGroup.setSelected(ssidButton.getModel(), 
               this.myAccessPointIdentificationMode == MyAccessPointIdentificationMode.SSID);
       buttonGroup.add(myAccessPointsButton);
       buttonGroup.setSelected(myAccessPointsButton.getModel(), 
               this.myAccessPointIdentificationMode == MyAccessPointIdentificationMode.MODEL_MY_ACCESS_POINTS);
       return result;
    }

    private JPanel createRequirementSelectionPanel() {
        JPanel result = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        result.add(Box.createRigidArea(new Dimension(5, 0)));
        result.add(new JLabel(Messages.getString("LiveRequirementsView.RequirementLabel")));
        result.add(Box.createRigidArea(new Dimension(5, 0)));
        result.add(this.requirementSelectionComponent);
        return result;
    }

    /**
     * weightx 1 lets the field column take any extra width, and REMAINDER ends the grid row after
     * this cell.
     */
    private GridBagConstraints fieldConstraints() {
        GridBagConstraints cc = new GridBagConstraints();
        cc.weightx = 1;
        cc.anchor = GridBagConstraints.WEST;
        cc.gridwidth = GridBagConstraints.REMAINDER;
        return cc;
    }

    /**
     * The 4-pixel right inset keeps a radio button's text clear of the field next to it.
     */
    private GridBagConstraints labelConstraints() {
        GridBagConstraints cc = new GridBagConstraints();
        cc.anchor = GridBagConstraints.WEST;
        cc.insets.right = 4;
        return cc;
    }

    public JComponent getComponent() {
        return this.container;
    }

    /**
     * Listeners added here fire on every SSID combo box action as well as on a mode change.
     */
    public void addAccessPointIdentificationModeListener(UpdateListener listener) {
        this.updateSupport.addUpdateListener(listener);
    }

    public void setCriterionResults(List<RequirementCriterionResult<?>> criterionResults) {
        this.criteriaView.setCriterionResults(criterionResults);
    }

    /**
     * The selected item may be a list entry or typed text. A null selection is returned as an
     * empty string, so callers never get null.
     */
    public String getSsid() {
        Object selectedItem = this.ssidField.getSelectedItem();
        if (selectedItem == null) {
            return "";
        }
        return selectedItem.toString();
    }

    public MyAccessPointIdentificationMode getMyAccessPointIdentificationMode() {
        return this.myAccessPointIdentificationMode;
    }

    /**
     * The mode is stored before notifying, so a listener that calls
     * getMyAccessPointIdentificationMode sees the new value.
     */
    private void selectAccessPointIdentificationMode(MyAccessPointIdentificationMode mode) {
        this.myAccessPointIdentificationMode = mode;
        this.updateSupport.stateUpdated();
    }

    /**
     * The argument must be non-null, because toString is called on it directly. The same holds for
     * the adapter, association and host setters.
     */
    public void setNetworkLoad(Percentage networkLoad) {
        this.networkLoadLabel.setText(networkLoad.toString());
    }

    public void setWlanAdapter(WlanAdapter adapter) {
        this.adapterLabel.setText(adapter.getName());
    }

    /**
     * Merges each option into the model at its sorted position and skips options already present.
     * For example, with model [b, d]: adding "c" passes b (compare > 0) and meets d (compare < 0),
     * so it is inserted at index 1, giving [b, c, d]. Adding "d" again compares equal and is
     * skipped. Adding "e" passes every element and is appended.
     */
    public void addSSIDOptions(List<String> options) {
        for (String each : options) {
            // The size is re-read for each option, so an option added earlier in the same call is
            // compared against too, and duplicates within the list are dropped.
            int size = this.ssidFieldComboBoxModel.getSize();
            // The loop runs up to and including size. Reaching i == size means no element compared
            // greater, so the option is appended at the end.
            for (int i = 0; i <= size; i++) {
                if (size == i) {
                    this.ssidFieldComboBoxModel.addElement(each);
                    break;
                } else { 
                    String element = (String) this.ssidFieldComboBoxModel.getElementAt(i);
                    int compareResult = each.compareTo(element);
                    if (compareResult == 0) {
                        break;
                    } else if(compareResult < 0) {
                        // The option goes in before the first element it sorts below. The order
                        // holds only if the existing entries are already sorted.
                        this.ssidFieldComboBoxModel.insertElementAt(each, i);
                        break;
                    }
                }
                
            }
        }
    }

    /**
     * Shows the association's own description. clearAssociation puts the placeholder back.
     */
    public void setAssociation(Association association) {
        this.associationLabel.setText(association.describe());
    }

    public void setPingHost(RemoteHost remoteHost) {
        this.hostLabel.setText(remoteHost.getRequestedHost());
    }

    public void clearPingHost() {
        this.hostLabel.setText(NO_HOST);
    }

    public void clearAssociation() {
        this.associationLabel.setText(NO_ASSOCIATION);
    }

}
