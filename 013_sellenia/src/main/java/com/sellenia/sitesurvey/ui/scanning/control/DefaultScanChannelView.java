/*
 * Builds the Swing panel for choosing scan channels, with the 2.4GHz band in the left column and
 * the 5GHz band in the right. The lower-band quick options come from a single-choice
 * ObjectSelection and appear as one "all" checkbox plus radio buttons. The upper-band quick
 * options come from a multi-choice group and appear as checkboxes. Each control writes user clicks
 * into its model and registers a listener that copies model changes back into the control, so both
 * sides stay in step. Below these sit the channel tables, a regulatory-domain label, a summary
 * label and cancel/apply buttons, whose handlers callers attach through onApply and onCancel.
 */
package com.sellenia.sitesurvey.ui.scanning.control;

import com.sellenia.accesspoint.SimpleObservableValue;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.OrSpecification;
import com.sellenia.commons.specification.Specifications;
import com.sellenia.event.ObservableList;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.model.BaseObservableGroup;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.ui.accesspoint.NullNamedChannelSet;
import com.sellenia.wifi.NamedChannelSet;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton.ToggleButtonModel;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

public class DefaultScanChannelView implements ScanChannelView {

    /**
     * Names passed to setName on the matching components, so other code can find them in the
     * component tree by name.
     */
    public static final String UPPER_BAND_TABLE = "upper_band_table";
    public static final String LOWER_BAND_TABLE = "lower_band_table";
    public static final String SUMMARY = "summary_label";
    public static final String REGULATORY_DOMAIN_LABEL = "regulatory_domain_label";

    /**
     * A two-column MigLayout grid: each band's title, quick options and table share a column, and
     * the labels and buttons span both columns.
     */
    private final JPanel mainPanel = new JPanel(new MigLayout());
    private final JPanel lowerBandQuickOptionsPanel;
    private final JPanel upperBandQuickOptionsPanel;
    private final JButton apply;
    private final JButton cancel;
    private final JLabel summaryLabel;
    private final JTable upperBandTable;
    private final JTable lowerBandTable;
    private final JLabel regulatoryDomainLabel;

    /**
     * The order of the add calls decides the layout, because MigLayout fills cells left to right
     * and "wrap" starts a new row. The rows are titles, then quick-option panels, then tables,
     * then the domain label, the summary and the buttons. The quick-option panels start empty and
     * are filled later by the setLowerBandQuickOptions and setUpperbandQuickOptions calls.
     */
    public DefaultScanChannelView() {
        mainPanel.add(titleLabel("2.4GHz"), "alignx center");
        mainPanel.add(titleLabel("5GHz"), "alignx center, wrap");
        lowerBandQuickOptionsPanel = new JPanel(new MigLayout());
        mainPanel.add(lowerBandQuickOptionsPanel, "alignx left, aligny top");
        upperBandQuickOptionsPanel = new JPanel(new MigLayout());
        mainPanel.add(upperBandQuickOptionsPanel, "alignx left, aligny top, wrap");

        lowerBandTable = createTable(LOWER_BAND_TABLE);
        // "sgy table" puts both scroll panes in one size group so they always get the same height,
        // and "hmax 350" caps that height once the content's preferred size grows past it.
        mainPanel.add(createScrollPane(lowerBandTable), "alignx center, w 200, sgy table, hmax 350, push, grow");
        upperBandTable = createTable(UPPER_BAND_TABLE);
        mainPanel.add(createScrollPane(upperBandTable), "alignx center, w 200, sgy table, hmax 350, push, grow, wrap");

        regulatoryDomainLabel = new JLabel();
        regulatoryDomainLabel.setName(REGULATORY_DOMAIN_LABEL);
        mainPanel.add(regulatoryDomainLabel, "span 2, wrap");
        summaryLabel = new JLabel();
        summaryLabel.setName(SUMMARY);
        summaryLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 10));
        mainPanel.add(summaryLabel, "span 2, alignx right, wrap");
        cancel = new JButton(Messages.getString("CancelAction.Name"));
        // "skip 1, split 2" leaves the first column empty and places cancel and apply together in
        // the second cell. The cancel/ok tags let MigLayout order the two buttons by the
        // platform's convention.
        mainPanel.add(cancel, "tag cancel, skip 1, split 2");
        apply = new JButton(Messages.getString("DefaultScanChannelView.ApplyButtonText"));
        mainPanel.add(apply, "tag ok");
    }

    /**
     * The preferred size follows the table's own preferred size plus 10 pixels of height, so the
     * pane sizes to its rows instead of a default viewport size. For example, a 200x180 table
     * gives 200x190, which the layout then limits by hmax 350.
     */
    private JScrollPane createScrollPane(final JTable table) {
        return new JScrollPane(table) {
            private static final long serialVersionUID = 1L;

            @Override
            public Dimension getPreferredSize() {
                final Dimension tableSize = getViewport().getView().getPreferredSize();
                return new Dimension(tableSize.width, tableSize.height + 10);
            }
        };
    }

    /**
     * Sets single-row selection, no header and no grid lines. fillsViewportHeight makes the table
     * paint the whole viewport even when it has few rows. Model and columns are installed later by
     * the set...BandChannels methods.
     */
    private static JTable createTable(String name) {
        JTable table = new JTable();
        table.setName(name);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setFillsViewportHeight(true);
        table.setShowHorizontalLines(false);
        table.setShowVerticalLines(false);
        table.setTableHeader(null);
        return table;
    }

    /**
     * Builds one column that shows model column 0 through the channel renderer and editor. It
     * returns a new model on each call, so the two tables never share TableColumn objects.
     */
    private static TableColumnModel createColumnModel() {
        DefaultTableColumnModel columnModel = new DefaultTableColumnModel();
        TableColumn column = new TableColumn();
        column.setModelIndex(0);
        column.setCellRenderer(new ChannelTableCellRenderer());
        column.setCellEditor(new ChannelTableCellEditor());
        columnModel.addColumn(column);
        return columnModel;
    }

    private static JLabel titleLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(ESSFont.REGULAR.getFont(16));
        return label;
    }

    @Override
    public JComponent getComponent() {
        return mainPanel;
    }

    @Override
    public void setLowerBandQuickOptions(final ObjectSelection<NamedChannelSet> selection) {
        lowerBandQuickOptionsPanel.removeAll();
        final NamedChannelSet noneOption = CollectionUtils
                .findBy(selection.getOptions(), Specifications.ofClass(NullNamedChannelSet.class)).next();
        lowerBandQuickOptionsPanel.add(createAllCheckbox(selection, noneOption), "wrap");
        addPatternRadioButtons(selection, noneOption);
        lowerBandQuickOptionsPanel.validate();
    }

    /**
     * Adds one radio button for each option that is neither the none nor the all set. The buttons
     * are not in a ButtonGroup, so only one shows as checked because every selection change resets
     * each button from selection.isSelected. For example, picking pattern B fires the listeners,
     * and A's model returns to false.
     */
    private void addPatternRadioButtons(final ObjectSelection<NamedChannelSet> selection,
            final NamedChannelSet noneOption) {
        Iterable<NamedChannelSet> iterable = Elements.of(CollectionUtils.findBy(selection.getOptions(),
                Specifications.not(new OrSpecification<NamedChannelSet>(
                        Specifications.ofClass(NullNamedChannelSet.class),
                        Specifications.ofClass(AllNamedChannelSet.class)))));
        for (final NamedChannelSet option : iterable) {
            final ToggleButtonModel model = new ToggleButtonModel();
            model.setSelected(selection.isSelected(option));
            final JRadioButton button = new JRadioButton(option.name);
            button.setModel(model);
            button.setToolTipText(option.channels.asCompressedScanChannels());
            // Clicking an already checked radio button unchecks it, and this branch then selects
            // the none option. Through the update listeners, that clears every quick option.
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (button.isSelected()) {
                        selection.select(option);
                    } else {
                        selection.select(noneOption);
                    }
                }
            });
            // Keeps this button in step when the selection changes from elsewhere, such as another
            // button, the all checkbox or the model itself.
            selection.addSelectionUpdateListener(new UpdateListener() {
                @Override
                public void stateUpdated() {
                    model.setSelected(selection.isSelected(option));
                }
            });
            lowerBandQuickOptionsPanel.add(button, "pad 0 10, wrap");
        }
    }

    /**
     * Builds the "all" checkbox with the same two-way pattern as the radio buttons. Checking it
     * selects the all set, and unchecking it falls back to the none set. Like the radios, it is
     * added and validated by setLowerBandQuickOptions.
     */
    private JCheckBox createAllCheckbox(final ObjectSelection<NamedChannelSet> selection,
            final NamedChannelSet noneOption) {
        final NamedChannelSet allOption = CollectionUtils
                .findBy(selection.getOptions(), Specifications.ofClass(AllNamedChannelSet.class)).next();
        final ToggleButtonModel model = new ToggleButtonModel();
        model.setSelected(selection.isSelected(allOption));
        selection.addSelectionUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                model.setSelected(selection.isSelected(allOption));
            }
        });
        final JCheckBox box = new JCheckBox(allOption.name);
        box.setModel(model);
        box.setToolTipText(allOption.channels.asCompressedScanChannels());
        box.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (box.isSelected()) {
                    selection.select(allOption);
                } else {
                    selection.select(noneOption);
                }
            }
        });
        return box;
    }

    @Override
    public void setUpperbandQuickOptions(final BaseObservableGroup<NamedChannelSet> group) {
        final Map<NamedChannelSet, JCheckBox> map = createAndAddOptions(group.getOptions(), upperBandQuickOptionsPanel,
                new ComponentFactory<NamedChannelSet, JCheckBox>() {
                    @Override
                    public JCheckBox create(final NamedChannelSet set) {
                        final JCheckBox box = new JCheckBox(textFrom(set));
                        box.setToolTipText(set.channels.asCompressedScanChannels());
                        box.setSelected(group.getSelection().contains(set));
                        box.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                if (box.isSelected()) {
                                    group.add(set);
                                } else {
                                    group.remove(set);
                                }
                            }
                        });
                        return box;
                    }
                });
        // Pushes group changes back into the checkboxes. Each added or removed set must be one of
        // the options shown here, because it is looked up in the map built above.
        group.onAdd(new PushUpdateListener<NamedChannelSet>() {
            @Override
            public void updated(NamedChannelSet t) {
                map.get(t).getModel().setSelected(true);
            }
        });
        group.onRemove(new PushUpdateListener<NamedChannelSet>() {
            @Override
            public void updated(NamedChannelSet t) {
                map.get(t).getModel().setSelected(false);
            }
        });
    }

    /**
     * Builds the label text, in which the all set shows only its name. For a set named X with one
     * channel that describes as 36, the text is "X (36)". If its lowest and highest channels
     * describe as 36 and 48, the text is "X (36-48)".
     */
    static String textFrom(NamedChannelSet set) {
        if (set instanceof AllNamedChannelSet) {
            return set.name;
        } else {
            if (set.channels.size() == 1) {
                return String.format("%s (%s)", set.name, set.channels.lowest().describe());
            } else {
                return String.format("%s (%s-%s)", set.name, set.channels.lowest().describe(),
                        set.channels.highest().describe());
            }
        }
    }

    /**
     * Clears the panel and adds one component per option, in iteration order. The first component
     * gets no padding, and the rest get a left pad of 10 so they sit indented beneath it. It
     * returns each option mapped to its component, and an option equal to an earlier one
     * overwrites that map entry.
     */
    private static <C extends JComponent> Map<NamedChannelSet, C> createAndAddOptions(
            Collection<NamedChannelSet> options, JPanel panel, ComponentFactory<NamedChannelSet, C> factory) {
        panel.removeAll();
        Map<NamedChannelSet, C> map = new HashMap<NamedChannelSet, C>();
        Iterator<NamedChannelSet> iterator = options.iterator();
        if (iterator.hasNext()) {
            panel.add(createAndStore(iterator.next(), factory, map), "wrap");
        }
        while (iterator.hasNext()) {
            panel.add(createAndStore(iterator.next(), factory, map), "pad 0 10, wrap");
        }
        panel.validate();
        return map;
    }

    /**
     * Creates the component and records it in the map, so listeners can find it later by its
     * option.
     */
    private static <C extends JComponent> C createAndStore(NamedChannelSet set, ComponentFactory<NamedChannelSet, C> factory, Map<NamedChannelSet, C> map) {
        C component = factory.create(set);
        map.put(set, component);
        return component;
    }

    @Override
    public void onApply(final UpdateListener listener) {
        apply.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                listener.stateUpdated();
            }
        });
    }

    @Override
    public void onCancel(final UpdateListener listener) {
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                listener.stateUpdated();
            }
        });
    }

    @Override
    public void setSummary(String summary) {
        summaryLabel.setText(String.format("<html><body>%s</body></html>", summary));
        mainPanel.validate();
    }

    @Override
    public void setApplyEnabled(boolean enabled) {
        apply.setEnabled(enabled);
    }

    @Override
    public void setRegulatoryDomain(final SimpleObservableValue<RegulatoryDomain> regulatoryDomain) {
        updateRegulatoryDomainLabel(regulatoryDomain.getValue());

        regulatoryDomain.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                updateRegulatoryDomainLabel(regulatoryDomain.getValue());
            }
        });
    }

    /**
     * Fills the localized format pattern with the domain's name.
     */
    void updateRegulatoryDomainLabel(RegulatoryDomain regulatoryDomain) {
        regulatoryDomainLabel.setText(String.format(
                Messages.getString("DefaultScanChannelView.CurrentRegulatoryDomainFormat"),
                regulatoryDomain.getName()));
    }

    @Override
    public void setLowerBandChannels(ObservableList<ChannelRow> channels) {
        // The column model must be set after the table model. setModel on a fresh JTable
        // re-creates default columns, which would drop the custom renderer and editor.
        lowerBandTable.setModel(new ChannelTableModel(channels));
        lowerBandTable.setColumnModel(createColumnModel());
    }

    @Override
    public void setUpperBandChannels(ObservableList<ChannelRow> channels) {
        upperBandTable.setModel(new ChannelTableModel(channels));
        upperBandTable.setColumnModel(createColumnModel());
    }

    /**
     * Creates the component for one option, and is used by createAndAddOptions to build each row
     * of a quick-option panel.
     */
    public interface ComponentFactory<T, C extends JComponent> {
        C create(T object);
    }
}
