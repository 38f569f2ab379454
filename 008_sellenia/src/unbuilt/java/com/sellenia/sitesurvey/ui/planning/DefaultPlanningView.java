/*
 * Builds the Swing window of an automatic planner and binds its controls to the observable
 * selections and values passed to initialize. Each control writes user edits into its model object
 * through a listener. Several model objects also push changes back into labels, panels and tabs
 * through update listeners. initialize must run before addPlanListener,
 * addEditRequirementListener, the enable setters and setPlanTarget, because those use components
 * it creates. Callers then drive the view: they enable band-specific controls, show planning
 * problems on a glass pane, report errors, and set an HTML summary of the maps a plan will cover,
 * rendered partly through a Velocity template.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.specification.Specification;
import com.sellenia.planning.api.system.PlanningException;
import com.sellenia.sitesurvey.error.SwingErrorReporter;
import com.sellenia.sitesurvey.model.GroupSelection;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.RadioType;
import com.sellenia.sitesurvey.model.antenna.FrequencyBand;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementCriterion;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.selection.ObservableValue;
import com.sellenia.sitesurvey.ui.accesspoint.TransmitPowerViewController;
import com.sellenia.sitesurvey.ui.length.LengthEditorUI;
import com.sellenia.sitesurvey.ui.requirements.RequirementsEditorDialogController;
import com.sellenia.sitesurvey.ui.selection.SelectionComboBoxController;
import com.sellenia.sitesurvey.units.LengthUnitSelection;
import com.sellenia.survey.physics.Length;
import com.sellenia.survey.physics.Power;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.FrequencyBlock;
import com.sellenia.wifi.NamedChannelSet;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;
import com.jgoodies.forms.factories.ButtonBarFactory;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicLabelUI;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * Implements PlanningView over a frame supplied by the caller; the constructor builds no
 * components, and the Swing fields below stay null until initialize fills them.
 */
public class DefaultPlanningView implements PlanningView {

    /**
     * Used only to record a failed template evaluation in evaluateTemplate.
     */
    private static final Logger LOGGER = Logger.getLogger(DefaultPlanningView.class);

    /**
     * The window this view fills, packs, shows and hides; it is set once in the constructor.
     */
    private final JFrame frame;
    /**
     * Created in createButtonBar during initialize, so addPlanListener may only be called after
     * initialize.
     */
    private JButton planButton;
    private LengthEditorUI lengthEditorUI;
    private JCheckBox channelBondingCheckBox;
    /**
     * False until the first setVisible call, which then adds 20 pixels to the packed height and
     * centres the frame once.
     */
    private boolean packedFirstTime;

    /**
     * Callback for evaluateTemplate; it is called only when evaluation succeeds, with the rendered
     * text.
     */
    interface TemplateEvaluationResult {
        void withResult(String renderedTemplate);
    }

    /**
     * Supplies the text of a button when the button is created; the type parameter only ties a
     * describer to the kind of object it labels.
     */
    interface Describer<T> {
        String describe();
    }

    /**
     * Makes one button for one option; addButtonSelection calls it once per option, in iteration
     * order.
     */
    interface ButtonFactory<T> {
        AbstractButton createFrom(T element);
    }

    /**
     * HORIZONTAL puts all option buttons in one cell with a MigLayout split; VERTICAL gives each
     * button its own row in the second column.
     */
    private enum Orientation {
        HORIZONTAL,
        VERTICAL;
    }

    /**
     * Radio buttons of the 2.4 GHz pattern row; the list is cleared and refilled whenever the
     * pattern panel is rebuilt, so set2point4GhzChannelAssignmentEnabled reaches only the buttons
     * on screen.
     */
    private List<AbstractButton> _2point4GhzButtons = new ArrayList<AbstractButton>();
    /**
     * Checkboxes of the 5 GHz pattern rows, kept in step with the pattern panel in the same way as
     * the 2.4 GHz list.
     */
    private List<AbstractButton> _5GhzButtons = new ArrayList<AbstractButton>();
    private JButton editButton;
    private JCheckBox sgiCheckBox;
    /**
     * Shown every time the edit button is pressed, through the listener added in
     * addEditRequirementListener.
     */
    private final RequirementsEditorDialogController requirementsEditorDialogController;
    /**
     * Holds one tab per ChannelAssignment constant; addTabs inserts the tabs, and tab changes
     * write back into the channel assignment selection.
     */
    private JTabbedPane channelAssignmentTabbedPane;
    private final SwingErrorReporter errorReporter;
    private JComboBox _2point4GhzChannelCombobox;
    private JComboBox _5GhzChannelCombobox;
    /**
     * Installed as the frame's glass pane in initialize; setPlanningProblems toggles it and passes
     * it the problems.
     */
    private final PlanningProblemGlassPane glassPane;
    /**
     * Shows the HTML summary built by setPlanTarget; it is empty until that method runs.
     */
    private JLabel planTargetLabel;

    /**
     * DO_NOTHING_ON_CLOSE leaves the close box to the listener from addClosingListener, which
     * hides the frame instead of disposing it; the parent's icon images are reused.
     */
    public static JFrame createPlanningViewFrame(JFrame parent) {
        JFrame result = new JFrame(Messages.getString("DefaultPlanningView.AutoPlannerDialogTitle"));
        result.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        result.setIconImages(parent.getIconImages());
        return result;
    }

    public DefaultPlanningView(JFrame frame, RequirementsEditorDialogController requirementsEditorDialogController) {
        this.frame = frame;
        this.requirementsEditorDialogController = requirementsEditorDialogController;
        this.errorReporter = new SwingErrorReporter(frame);
        glassPane = new PlanningProblemGlassPane(frame);
    }

    @Override
    public void addPlanListener(ActionListener listener) {
        // planButton is null before initialize, so this call needs initialize to have run first.
        planButton.addActionListener(listener);
    }

    @Override
    public void addEditRequirementListener(ActionListener listener) {
        // Besides the caller's listener, a second listener is added that opens the requirements
        // editor dialog on each press.
        editButton.addActionListener(listener);
        editButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                requirementsEditorDialogController.show();
            }
        });
    }

    @Override
    public void initialize(ObjectSelection<Requirement> requirementSelection,
                           ObjectSelection<AccessPointType> accessPointTypeSelection,
                           LengthUnitSelection lengthUnitSelection,
                           ObjectSelection<FrequencyBand> frequencyBandSelection,
                           ObjectSelection<NamedChannelSet> _2point4GhzChannelSetSelection,
                           GroupSelection<FrequencyBlock> _5GhzFrequencyBlockSelection,
                           ObjectSelection<ChannelAssignment> channelAssignmentSelection,
                           ObservableValue<Power> transmitPowervalue,
                           ObservableValue<Length> antennaHeight,
                           ObservableValue<Boolean> channelBonding,
                           ObservableValue<Boolean> shortGuardInterval,
                           ObservableValue<RegulatoryDomain> regulatoryDomain,
                           ObjectSelection<Channel> single2point4GhzChannelSelection,
                           ObjectSelection<Channel> single5GhzChannelSelection) {
        // Builds the layout top to bottom: plan-target label, requirements section, access-point
        // section, then the button bar docked at the bottom.
        addClosingListener(frame);
        // Two columns: captions go in the first column and editors in the second.
        JPanel mainPanel = new JPanel(new MigLayout("insets 5", "[][]"));
        planTargetLabel = new JLabel();
        // Spans both columns so the centred summary can be as wide as the panel.
        mainPanel.add(planTargetLabel, "gapbefore 10, span 2, alignx center, wrap");
        addRequirementsComponents(requirementSelection, frequencyBandSelection, mainPanel);
        addAccessPointComponents(accessPointTypeSelection, lengthUnitSelection, mainPanel,
                _2point4GhzChannelSetSelection, _5GhzFrequencyBlockSelection,
                channelAssignmentSelection, transmitPowervalue, antennaHeight, channelBonding,
                shortGuardInterval, regulatoryDomain, single2point4GhzChannelSelection, single5GhzChannelSelection);
        // dock south keeps the Close and Plan buttons at the bottom edge, whatever the content
        // above.
        mainPanel.add(createButtonBar(), "gaptop 5, span 2, align right, dock south, gapbottom 5");
        frame.setGlassPane(glassPane);
        frame.getContentPane().add(mainPanel);
    }

    /**
     * Derives the size first and the style second from the label's default font; for example
     * heading1 gives a 16 pt bold copy.
     */
    private static JLabel heading(String title, float size, int style) {
        JLabel label = new JLabel(title);
        Font font = label.getFont();
        label.setFont(font.deriveFont(size).deriveFont(style));
        return label;
    }

    private static JLabel heading1(String title) {
        return heading(title, 16.f, Font.BOLD);
    }

    private static JLabel heading2(String title) {
        return heading(title, 14.f, Font.PLAIN);
    }

    /**
     * Close only hides the window through setVisible(false), which also packs it; the plan button
     * gets its listeners later through addPlanListener.
     */
    private JPanel createButtonBar() {
        JButton closeButton = new JButton(Messages.getString("DefaultPlanningView.CloseButtonTitle"));
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        planButton = new JButton(Messages.getString("DefaultPlanningView.CreatePlanButtonTitle"));
        return ButtonBarFactory.buildRightAlignedBar(planButton, closeButton);
    }

    /**
     * Adds the access point section: type combo and radio description, transmit power, antenna
     * height, the two 802.11n checkboxes, and the channel assignment tabs.
     */
    private void addAccessPointComponents(ObjectSelection<AccessPointType> accessPointTypeSelection,
                                          final LengthUnitSelection lengthUnitSelection, JPanel panel,
                                          final ObjectSelection<NamedChannelSet> _2point4GhzChannelSetSelection,
                                          final GroupSelection<FrequencyBlock> _5GhzChannelSetGroup,
                                          final ObjectSelection<ChannelAssignment> channelAssignmentSelection,
                                          final ObservableValue<Power> transmitPowervalue,
                                          final ObservableValue<Length> antennaHeight,
                                          final ObservableValue<Boolean> channelBonding,
                                          final ObservableValue<Boolean> shortGuardInterval,
                                          final ObservableValue<RegulatoryDomain> regulatoryDomain,
                                          final ObjectSelection<Channel> single2point4GhzChannelSelection,
                                          final ObjectSelection<Channel> single5GhzChannelSelection) {
        panel.add(heading1(Messages.getString("DefaultPlanningView.AccessPointsHeading")), "wrap, gapy 10 10");
        panel.add(new JLabel(Messages.getString("DefaultPlanningView.AccessPointTypeComboboxLabel")),
                "gapbefore 10");
        panel.add(new SelectionComboBoxController(accessPointTypeSelection).getComponent(), "wrap");
        // skip 1 places the description under the combo box, and the fixed 40 px height leaves
        // room for a short bullet list.
        panel.add(createAccessPointTypeLabel(accessPointTypeSelection), "skip 1, height 40px, wrap");
        panel.add(new JLabel(Messages.getString("DefaultPlanningView.TransmitPowerLabel")), "gapbefore 10");
        // The controller starts from the current power, and its listener writes every edit back;
        // only the view-to-model direction is wired here.
        final TransmitPowerViewController transmitPowerViewController =
                new TransmitPowerViewController(transmitPowervalue.getValue());
        transmitPowerViewController.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                transmitPowervalue.setValue(transmitPowerViewController.getTransmitPower());
            }
        });
        panel.add(transmitPowerViewController.getComponent(), "wrap");
        panel.add(new JLabel(Messages.getString("DefaultPlanningView.AntennaHeightLabel")), "gapbefore 10");
        // Antenna height is limited to 0 to 100 metres and is shown in the unit currently
        // selected.
        lengthEditorUI = new LengthEditorUI(true, Length.metres(0.0), Length.metres(100.0),
                lengthUnitSelection.getLengthUnit());
        lengthEditorUI.setLength(antennaHeight.getValue());
        // Keeps the display unit in step with the application-wide unit selection; the stored
        // length value is not changed by this.
        lengthUnitSelection.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                lengthEditorUI.setLengthUnit(lengthUnitSelection.getLengthUnit());
            }
        });
        lengthEditorUI.addLengthUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                antennaHeight.setValue(lengthEditorUI.getLength());
            }
        });
        panel.add(lengthEditorUI.getComponent(), "wrap");
        // One captioned row holds both 802.11n options; the second checkbox goes under the first
        // through skip 1.
        panel.add(new JLabel("802.11n:"), "gapbefore 10");
        channelBondingCheckBox = new JCheckBox(Messages.getString("DefaultPlanningView.ChannelBondingOn5GHzCheckboxLabel"));
        // Unboxes the observable value, so channelBonding must hold a non-null Boolean here; the
        // same applies to shortGuardInterval below.
        channelBondingCheckBox.setSelected(channelBonding.getValue());
        channelBondingCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                channelBonding.setValue(channelBondingCheckBox.isSelected());
            }
        });
        panel.add(channelBondingCheckBox, "wrap");
        sgiCheckBox = new JCheckBox(Messages.getString("DefaultPlanningView.ShortGuardIntervalLabel"));
        sgiCheckBox.setSelected(shortGuardInterval.getValue());
        sgiCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                shortGuardInterval.setValue(sgiCheckBox.isSelected());
            }
        });
        panel.add(sgiCheckBox, "skip 1, wrap");
        panel.add(heading2(Messages.getString("DefaultPlanningView.ChannelAssignmentHeading")),
                "wrap, gapy 10 10, gapx 5");
        // Created before addTabs, which fills it, and before the single-channel panel gets its
        // content, because the tab only holds a reference to that panel.
        channelAssignmentTabbedPane = new JTabbedPane();
        panel.add(channelAssignmentTabbedPane, "span 2, alignx center, wrap");
        final JPanel patternAssignmentPanel =
                createPatternAssignmentPanel(_2point4GhzChannelSetSelection, _5GhzChannelSetGroup,
                        regulatoryDomain);
        final JPanel singleChannelAssignmentPanel = new JPanel(new MigLayout("", "[][]"));
        JPanel noAssignmentPanel = new JPanel(new MigLayout("fill"));
        noAssignmentPanel.add(heading(Messages.getString("DefaultPlanningView.NoChannelAssignmentHeading"), 13.f,
                Font.PLAIN), "alignx center, aligny center");
        addTabs(channelAssignmentSelection, noAssignmentPanel, patternAssignmentPanel, singleChannelAssignmentPanel);
        singleChannelAssignmentPanel.add(new JLabel(Messages.getString("DefaultPlanningView.RegulatoryDomainLabel")));
        // regulatoryDomain must hold a value at this point; the listener below keeps this label's
        // name current when the domain changes.
        final JLabel regulatoryDomainLabel = new JLabel(regulatoryDomain.getValue().getName());
        regulatoryDomain.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                regulatoryDomainLabel.setText(regulatoryDomain.getValue().getName());
            }
        });
        singleChannelAssignmentPanel.add(regulatoryDomainLabel, "wrap");
        singleChannelAssignmentPanel.add(new JLabel("2.4 GHz:"));
        // Kept in fields so the 2.4 GHz and 5 GHz enable setters can switch the combo boxes on and
        // off.
        _2point4GhzChannelCombobox =
                new SelectionComboBoxController<Channel>(single2point4GhzChannelSelection).getComponent();
        singleChannelAssignmentPanel.add(_2point4GhzChannelCombobox, "wrap");
        singleChannelAssignmentPanel.add(new JLabel("5 GHz:"));
        _5GhzChannelCombobox =
                new SelectionComboBoxController<Channel>(single5GhzChannelSelection).getComponent();
        singleChannelAssignmentPanel.add(_5GhzChannelCombobox, "wrap");
    }

    /**
     * Returns a panel whose content is rebuilt from scratch by one listener. The listener runs
     * once here to fill the panel, and again whenever the option lists of the 2.4 GHz channel sets
     * or the 5 GHz frequency blocks change.
     */
    private JPanel createPatternAssignmentPanel(final ObjectSelection<NamedChannelSet> _2point4GhzChannelSetSelection,
                                                final GroupSelection<FrequencyBlock> _5GhzChannelSetGroup,
                                                final ObservableValue<RegulatoryDomain> regulatoryDomain) {
        final JPanel result = new JPanel(new MigLayout("", "[][]"));
        UpdateListener listener = new UpdateListener() {
            @Override
            public void stateUpdated() {
                // The panel and both button lists are emptied together so the lists never keep
                // buttons that are no longer shown.
                result.removeAll();
                _2point4GhzButtons.clear();
                _5GhzButtons.clear();
                addPatternSelectionComponents(_2point4GhzChannelSetSelection, _5GhzChannelSetGroup,
                        regulatoryDomain, result);
                // validate lays out the new children at once, and revalidate also queues a layout
                // pass for the containers around the panel.
                result.validate();
                result.revalidate();
            }
        };
        listener.stateUpdated();
        // No listener is added to regulatoryDomain, so the domain name shown on this panel is
        // refreshed only when one of these option lists changes.
        _2point4GhzChannelSetSelection.addOptionsUpdateListener(listener);
        _5GhzChannelSetGroup.addOptionsUpdateListener(listener);
        return result;
    }

    /**
     * Adds a regulatory domain row, a single row of 2.4 GHz radio buttons, and one row per 5 GHz
     * block. Each call makes new factories, so a fresh ButtonGroup holds only the rebuilt radio
     * buttons.
     */
    private void addPatternSelectionComponents(ObjectSelection<NamedChannelSet> _2point4GhzChannelSetSelection,
                                               GroupSelection<FrequencyBlock> _5GhzChannelSetGroup,
                                               ObservableValue<RegulatoryDomain> regulatoryDomain,
                                               JPanel panel) {
        panel.add(new JLabel(Messages.getString("DefaultPlanningView.RegulatoryDomainLabel")));
        panel.add(new JLabel(regulatoryDomain.getValue().getName()), "wrap");
        panel.add(new JLabel(Messages.getString("DefaultPlanningView.2.4GHzChannelAssignmentLabel")));
        addButtonSelection(panel, create2point4GhzButtonFactory(_2point4GhzChannelSetSelection),
                _2point4GhzChannelSetSelection.getOptions(), Orientation.HORIZONTAL);
        panel.add(new JLabel(Messages.getString("DefaultPlanningView.5GHzChannelAssignmentLabel")));
        addButtonSelection(panel, create5GhzButtonFactory(_5GhzChannelSetGroup, regulatoryDomain),
                _5GhzChannelSetGroup.getOptions(), Orientation.VERTICAL);
    }

    /**
     * Tabs are inserted at each constant's ordinal, so the tab order follows
     * ChannelAssignment.values(). Three panels are mapped, and a constant without a panel would
     * get a null tab component.
     */
    private void addTabs(ObjectSelection<ChannelAssignment> channelAssignmentSelection,
                         JPanel noAssignmentPanel, final JPanel patternAssignmentPanel,
                         final JPanel singleChannelAssignmentPanel) {
        final Map<ChannelAssignment, JComponent> assignmentComponents = new HashMap<ChannelAssignment, JComponent>();
        assignmentComponents.put(ChannelAssignment.PATTERNS, patternAssignmentPanel);
        assignmentComponents.put(ChannelAssignment.SINGLE_CHANNEL, singleChannelAssignmentPanel);
        assignmentComponents.put(ChannelAssignment.NONE, noAssignmentPanel);
        for (ChannelAssignment each : ChannelAssignment.values()) {
            channelAssignmentTabbedPane.insertTab(each.getTitle(), null, assignmentComponents.get(each), null,
                    each.ordinal());
        }
        // The selection must hold an object that maps to a tab, because JTabbedPane rejects a
        // component it does not contain. Setting the tab before the change listener is added keeps
        // this first selection from being written back.
        channelAssignmentTabbedPane.setSelectedComponent(
                assignmentComponents.get(channelAssignmentSelection.getSelectedObject()));
        channelAssignmentTabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Finds the constant whose panel is now selected by a linear search over the map,
                // then selects that constant in the model.
                for (Map.Entry<ChannelAssignment, JComponent> each : assignmentComponents.entrySet()) {
                    if (each.getValue().equals(channelAssignmentTabbedPane.getSelectedComponent())) {
                        channelAssignmentSelection.select(each.getKey());
                        break;
                    }
                }
            }
        });
    }

    /**
     * All buttons from one factory share the factory's ButtonGroup, so only one 2.4 GHz channel
     * set can be checked at a time; each button is also recorded for the enable setter.
     */
    private ButtonFactory<NamedChannelSet> create2point4GhzButtonFactory(final ObjectSelection<NamedChannelSet> _2point4GhzChannelSetSelection) {
        return new ButtonFactory<NamedChannelSet>() {
            private final ButtonGroup group = new ButtonGroup();
            @Override
            public AbstractButton createFrom(NamedChannelSet element) {
                AbstractButton result = createSelectionButton(_2point4GhzChannelSetSelection, element, group);
                _2point4GhzButtons.add(result);
                return result;
            }
        };
    }

    /**
     * 5 GHz options are independent checkboxes, and ticking or clearing one adds it to or removes
     * it from the block group. The caption and tooltip use the block's channel set cut down to the
     * current regulatory domain.
     */
    private ButtonFactory<FrequencyBlock> create5GhzButtonFactory(
            final GroupSelection<FrequencyBlock> _5GhzChannelSetGroup,
            final ObservableValue<RegulatoryDomain> regulatoryDomain) {
        return new ButtonFactory<FrequencyBlock>() {
            @Override
            public AbstractButton createFrom(final FrequencyBlock element) {
                NamedChannelSet allowedChannelSet =
                        element.getNamedChannelSet().allowedIn(regulatoryDomain.getValue());
                // The caption is the channel set's text followed by its lowest and highest allowed
                // channel in parentheses, joined by a hyphen.
                final JCheckBox result = new JCheckBox(String.format("%s (%s-%s)",
                        allowedChannelSet.toString(), allowedChannelSet.channels.lowest(),
                        allowedChannelSet.channels.highest()));
                // Enabled while the block is among the group's options, and checked while the
                // group currently contains it.
                result.setEnabled(_5GhzChannelSetGroup.getOptions().contains(element));
                result.setSelected(_5GhzChannelSetGroup.contains(element));
                result.setToolTipText(allowedChannelSet.channels.toString());
                result.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (result.isSelected()) {
                            _5GhzChannelSetGroup.add(element);
                        } else {
                            _5GhzChannelSetGroup.remove(element);
                        }
                    }
                });
                _5GhzButtons.add(result);
                return result;
            }
        };
    }

    /**
     * For HORIZONTAL, the first button opens a split of options.size() cells and the last button
     * wraps. For three options the constraints are split 3, empty, and wrap. For VERTICAL, the
     * first button wraps and each later one skips the caption column and wraps. options must not
     * be empty, because the first next() call would throw NoSuchElementException.
     */
    private <T> void addButtonSelection(JPanel panel, ButtonFactory<T> buttonFactory, Collection<T> options,
                                        Orientation orientation) {
        Iterator<T> iterator = options.iterator();
        T first = iterator.next();
        panel.add(buttonFactory.createFrom(first),
                orientation == Orientation.HORIZONTAL ? String.format("split %d", options.size()) : "wrap");
        while (iterator.hasNext()) {
            T next = iterator.next();
            StringBuilder constraints = new StringBuilder();
            if (orientation == Orientation.HORIZONTAL) {
                constraints.append(iterator.hasNext() ? "" : "wrap");
            } else {
                constraints.append("skip 1, wrap");
            }
            panel.add(buttonFactory.createFrom(next), constraints.toString());
        }
    }

    /**
     * Makes a radio button in the given group that is labelled with the channel set's text and
     * selects that set when clicked.
     */
    private static AbstractButton createSelectionButton(ObjectSelection<NamedChannelSet> selection,
                                                        final NamedChannelSet namedChannelSet,
                                                        ButtonGroup group) {
        return newButtonInGroup(namedChannelSet, group, selection,
                describerFor(namedChannelSet));
    }

    /**
     * The text is read when describe() is called, which newButtonInGroup does once, when the
     * button is created.
     */
    private static Describer<NamedChannelSet> describerFor(final NamedChannelSet namedChannelSet) {
        return new Describer<NamedChannelSet>() {
            @Override
            public String describe() {
                return namedChannelSet.toString();
            }
        };
    }

    /**
     * The label is top-aligned, and its UI turns on antialiasing before the normal label painting.
     * Its text describes the radio types of the selected access point type.
     */
    private JLabel createAccessPointTypeLabel(final ObjectSelection<AccessPointType> accessPointTypeSelection) {
        final JLabel label = new JLabel();
        label.setVerticalAlignment(SwingConstants.TOP);
        label.setUI(new BasicLabelUI() {
            @Override
            public void paint(Graphics g, JComponent c) {
                Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                super.paint(g, c);
            }
        });
        UpdateListener listener = new UpdateListener() {
            {
                // The initializer sets the text as soon as the listener is built, so the label is
                // filled before any update arrives.
                label.setText(describe(accessPointTypeSelection.getSelectedObject()));
            }
            @Override
            public void stateUpdated() {
                label.setText(describe(accessPointTypeSelection.getSelectedObject()));
            }
            private String describe(AccessPointType type) {
                // With no selected type the label is cleared. Otherwise each radio type becomes
                // one HTML bullet item, filled with the band name and antenna type name through
                // the localized format.
                if (type == null) {
                    return "";
                } else {
                    StringBuilder builder = new StringBuilder();
                    builder.append("<html>");
                    builder.append("<body>");
                    builder.append("<ul style='margin: 0 0 0 10; padding: 0 0 0 10; list-style-type: disc;'>");
                    for (RadioType each : type.getRadioTypes()) {
                        builder.append(String.format("<li>" +
                                Messages.getString("DefaultPlanningView.TechnologyWithAntennaTypeListItemFormat"),
                                each.getBand().getBandName(), each.getAntennaType().getName()));
                    }
                    builder.append("</ul>");
                    builder.append("</body>");
                    builder.append("</html>");
                    return builder.toString();
                }
            }
        };
        // Listening to both option and selection updates refreshes the text when the list of types
        // is replaced as well as when another type is picked.
        accessPointTypeSelection.addOptionsUpdateListener(listener);
        accessPointTypeSelection.addSelectionUpdateListener(listener);
        return label;
    }

    /**
     * Adds the requirement combo box and edit button in one split cell, two read-only criterion
     * lines, and a pair of radio buttons for choosing the frequency band to optimise for.
     */
    private void addRequirementsComponents(ObjectSelection<Requirement> requirementSelection,
                                           ObjectSelection<FrequencyBand> frequencyBandSelection,
                                           JPanel panel) {
        panel.add(heading1(Messages.getString("DefaultPlanningView.RequirementsHeading")), "wrap, gapy 10 10");
        panel.add(new JLabel(Messages.getString("DefaultPlanningView.RequirementLabel")), "gap related, gapbefore 10");
        panel.add(new SelectionComboBoxController(requirementSelection).getComponent(), "span 2, split 2");
        editButton = new JButton(Messages.getString("DefaultPlanningView.EditButtonText"));
        panel.add(editButton, "wrap");
        // The size group criterion gives both criterion captions the same width, so the values
        // after them line up.
        panel.add(new JLabel(Messages.getString("DefaultPlanningView.SignalStrengthLabel")),
                "skip 1, span 2, split 2, sg criterion");
        // The type string must equal the type of a criterion's measurement list function, or the
        // label stays empty.
        panel.add(createCriterionLabel(requirementSelection, "signal_strength"), "wrap");
        panel.add(new JLabel(Messages.getString("DefaultPlanningView.NumberOfAccessPointslabel")),
                "skip 1, span 2, split 2, sg criterion");
        panel.add(createCriterionLabel(requirementSelection, "number_of_access_points"), "wrap");
        panel.add(new JLabel(Messages.getString("DefaultPlanningView.FrequencyBandOptimizationLabel")),
                "gapbefore 10");
        // One group makes the 2.4 GHz and 5 GHz choices mutually exclusive; each radio shows the
        // band's own description followed by a density qualifier.
        ButtonGroup frequencyButtonGroup = new ButtonGroup();
        panel.add(newButtonInGroup(FrequencyBand.TWO, frequencyButtonGroup, frequencyBandSelection,
                describerFor(FrequencyBand.TWO, Messages.getString("DefaultPlanningView.LessDenseQualifierText"))), "split 2");
        panel.add(newButtonInGroup(FrequencyBand.FIVE, frequencyButtonGroup, frequencyBandSelection,
                describerFor(FrequencyBand.FIVE, Messages.getString("DefaultPlanningView.MoreDenseQualifierText"))), "wrap");
    }

    /**
     * Joins the band description and the qualifier with one space.
     */
    private Describer<FrequencyBand> describerFor(final FrequencyBand band, final String amendment) {
        return new Describer<FrequencyBand>() {
            @Override
            public String describe() {
                return band.describe() + " " + amendment;
            }
        };
    }

    /**
     * The radio starts selected when the selection already holds the object, and a click selects
     * the object. No listener goes back from the selection, so later model changes do not move the
     * radio.
     */
    private static <T> AbstractButton newButtonInGroup(final T object,
                                                       ButtonGroup group,
                                                       final ObjectSelection<T> selection,
                                                       Describer<T> describer) {
        JRadioButton button = new JRadioButton(describer.describe());
        button.setSelected(selection.isSelected(object));
        group.add(button);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selection.select(object);
            }
        });
        return button;
    }

    /**
     * Needed because createPlanningViewFrame turns off the default close action; closing hides the
     * view's frame, and its contents stay for the next show.
     */
    private void addClosingListener(JFrame myFrame) {
        myFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                frame.setVisible(false);
            }
        });
    }

    /**
     * The text is set from the first criterion whose measurement type matches and from every later
     * match, so the last match wins. A null requirement, or one with no match, leaves the previous
     * text.
     */
    private JLabel createCriterionLabel(final ObjectSelection<Requirement> selection, final String type) {
        final JLabel label = new JLabel();
        UpdateListener updateListener = new UpdateListener() {
            {
                updateLabelWith(selection.getSelectedObject());
            }
            @Override
            public void stateUpdated() {
                updateLabelWith(selection.getSelectedObject());
            }
            private void updateLabelWith(Requirement requirement) {
                if (requirement == null) {
                    return;
                }
                List<RequirementCriterion<?>> criteria = requirement.listCriteria();
                for (RequirementCriterion<?> each : criteria) {
                    if (each.getMeasurementListFunction().getType().equals(type)) {
                        label.setText(each.describe());
                    }
                }
            }
        };
        selection.addOptionsUpdateListener(updateListener);
        selection.addSelectionUpdateListener(updateListener);
        return label;
    }

    @Override
    public void setVisible(boolean visible) {
        // Packs on every call, hiding included. On the first call only, it adds 20 pixels of
        // height and centres the frame on the screen, since null is passed as the relative
        // component.
        frame.pack();
        if (!packedFirstTime) {
            frame.setSize(frame.getWidth(), frame.getHeight() + 20);
            packedFirstTime = true;
            frame.setLocationRelativeTo(null);
        }
        frame.setVisible(visible);
        if (visible) {
            // Brings the window forward when it is shown again while hidden behind other windows.
            frame.toFront();
        }
    }

    @Override
    public void set2point4GhzChannelAssignmentEnabled(boolean enabled) {
        // Covers only the buttons currently built; a later rebuild of the pattern panel creates
        // new buttons that start enabled.
        for (AbstractButton each : _2point4GhzButtons) {
            each.setEnabled(enabled);
        }
        _2point4GhzChannelCombobox.setEnabled(enabled);
    }

    @Override
    public void set5GhzChannelAssignmentEnabled(boolean enabled) {
        for (AbstractButton each : _5GhzButtons) {
            each.setEnabled(enabled);
        }
        // The 5 GHz switch and set802dot11nFeaturesEnabled both set the channel bonding checkbox,
        // so whichever is called last decides its state.
        channelBondingCheckBox.setEnabled(enabled);
        _5GhzChannelCombobox.setEnabled(enabled);
    }

    @Override
    public void reportError(PlanningException e) {
        // The exception message becomes the dialog text under a fixed localized title.
        errorReporter.reportError(e.getMessage(),
                Messages.getString("DefaultPlanningView.PlanningIsNotPossibleErrorDialogTitle"));
    }

    @Override
    public void set802dot11nFeaturesEnabled(boolean enabled) {
        sgiCheckBox.setEnabled(enabled);
        channelBondingCheckBox.setEnabled(enabled);
    }

    @Override
    public void setPlanningProblems(Map<com.sellenia.survey.model.map.Map, List<PlanningProblem>> problems,
                                    Map<com.sellenia.survey.model.map.Map, ActionListener> actions) {
        // The glass pane is shown only when at least one map has problems, and it is hidden when
        // the map is empty.
        glassPane.setVisible(!problems.isEmpty());
        glassPane.setPlanningProblems(problems, actions);
    }

    @Override
    public boolean isVisible() {
        return frame.isVisible();
    }

    /**
     * Builds an HTML summary for the label. With no maps it asks for maps to be added. With a
     * null-object building it states one map or the map count. With a real building it names the
     * building; for several maps it renders a Velocity template with mapCount and buildingName. A
     * non-null evaluation specification adds a note and, when it filters out some maps, an
     * allowed-of-total line: for 3 of 5 maps allowed, the format gets 3 and 5.
     */
    @Override
    public void setPlanTarget(Building building, List<com.sellenia.survey.model.map.Map> maps,
                              Specification<com.sellenia.survey.model.map.Map> evaluationSpecification) {
        // Used only in the branch for several maps in a building.
        String template;
        final StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append("<head>");
        sb.append("<style>");
        sb.append("body { font-size: 14pt; margin: 0px; padding: 0px; }");
        sb.append("p { text-align: center; }");
        sb.append("</style>");
        sb.append("</head>");
        sb.append("<body>");
        if (maps.isEmpty()) {
            sb.append("<p>");
            sb.append(Messages.getString("DefaultPlanningView.PleaseAddMapsText"));
            sb.append("</p>");
        } else if (building.isNull()) {
            if (maps.size() == 1) {
                sb.append("<p>");
                sb.append(Messages.getString("DefaultPlanningView.PlanWillCoverOneMapText"));
                sb.append("</p>");
            } else {
                sb.append("<p>");
                sb.append(String.format(Messages.getString("DefaultPlanningView.PlanWillCoverNumberOfMapsFormat"),
                        maps.size()));
                sb.append("</p>");
            }
        } else {
            if (maps.size() == 1) {
                sb.append("<p>");
                sb.append(String.format(Messages.getString("DefaultPlanningView.PlanWillCoverOneMapInBuildingText"),
                        building.getName()));
                sb.append("</p>");
            } else {
                sb.append("<p>");
                VelocityContext context = new VelocityContext();
                context.put("mapCount", maps.size());
                context.put("buildingName", building.getName());
                template = Messages.getString("DefaultPlanningView.PlanWillCoverNumberOfMapsInBuildingFormat");
                // The callback appends synchronously while evaluateTemplate runs; if evaluation
                // fails, nothing is appended and the paragraph stays empty.
                evaluateTemplate(context, template, new TemplateEvaluationResult() {
                    @Override
                    public void withResult(String result) {
                        sb.append(result);
                    }
                });
                sb.append("</p>");
            }
        }
        if (evaluationSpecification != null) {
            sb.append("<br/>");
            sb.append("<p style='font-style: italic;'>");
            sb.append(Messages.getString("DefaultPlanningView.EvaluationLimitationDescription"));
            sb.append("</p>");
        }
        // The count line needs at least one map; CollectionUtils.listAll keeps the maps that pass
        // the specification, and the line appears only when the two sizes differ.
        if (evaluationSpecification != null && !maps.isEmpty()) {
            List<com.sellenia.survey.model.map.Map> allowedMaps = CollectionUtils.listAll(maps, evaluationSpecification);
            if (maps.size() != allowedMaps.size()) {
                sb.append("<p style='font-style: italic;'>");
                sb.append(String.format(Messages.getString("DefaultPlanningView.EvaluationLimitationResultDescription"),
                        allowedMaps.size(), maps.size()));
                sb.append("</p>");
            }
        }
        sb.append("</body>");
        sb.append("</html>");
        planTargetLabel.setText(sb.toString());
    }

    /**
     * Uses a new engine for each call, with NullLogSystem so the engine writes no log of its own.
     * Any exception from init or evaluate is logged at info level, and the callback is then
     * skipped.
     */
    private static void evaluateTemplate(VelocityContext context, String template, TemplateEvaluationResult
            evaluationResult) {
        VelocityEngine velocityEngine = new VelocityEngine();
        velocityEngine.setProperty("runtime.log.logsystem.class",
                "org.apache.velocity.runtime.log.NullLogSystem");
        StringWriter out = new StringWriter();
        try {
            velocityEngine.init();
            // The class's simple name is only the log tag for this evaluation; the template text
            // comes straight from the message bundle.
            velocityEngine.evaluate(context, out, DefaultPlanningView.class.getSimpleName(), template);
            evaluationResult.withResult(out.toString());
        } catch (Exception e) {
            LOGGER.info(e);
        }
    }
}
