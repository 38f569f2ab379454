package com.sellenia.sitesurvey.ui.survey.inspection;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.InspectListView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorChannelTableModel;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorChannelTableView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorModel;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorRadioTableView;
import com.sellenia.ui.TabbedView;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.support.PowerUnitSetting;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.Tab;

/**
 * Shows radio and channel tables in tabs for the current frequency band.
 */
public class InspectorListView extends InspectorFrequencySectionView {

    /**
     * Band titles prefix the header text of the selected tab. getTabPrefix picks one from the
     * current band.
     */
    private static final String TAB_TWOPOINTFOUR_GHZ_PREFIX = Messages.getString("AutoPlannerView.TwoPointFourGHzTransmitPowerTitle"); //$NON-NLS-1$
    private static final String TAB_FIVE_GHZ_PREFIX = Messages.getString("AutoPlannerView.FiveGHzTransmitPowerTitle"); //$NON-NLS-1$
    private static final String TAB_SIX_GHZ_PREFIX = Messages.getString("AutoPlannerView.SixGHzTransmitPowerTitle"); //$NON-NLS-1$
    public static final String TAB_CHANNELS_HEADER_TEXT = Messages.getString("SInspectorAllFrequencyComponentsView.ChannelsTab");///$NON-NLS-1$

    /**
     * This initializer runs after the super constructor has created the view, so bindToViewSize
     * can already attach this pane to it.
     */
    private final TabbedView tabbedView = createTabbedView();

    private Tab freq24RadioTab;
    private Tab freq24ChannelTab;

    private Tab freq5RadioTab;
    private Tab freq5ChannelTab;

    private Tab freq6RadioTab;
    private Tab freq6ChannelTab;

    public InspectorListView(InspectorModel model, PowerUnitSetting txPowerUnitSelection) {
        super(model, txPowerUnitSelection);
        tabbedView.addTabHeaders(false);

        // The header must follow the selection. This listener also fires while bandChanged removes
        // and re-adds tabs.
        tabbedView.getSelectionModel().selectedItemProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> refreshHeaderText());

        setContent(tabbedView);
        // The tab fields are still null here, so this first pass adds no tabs. Tabs made later by
        // addRadioTabs/addChannelTabs are placed when those methods run.
        bandChanged();
    }

    public InspectorListView addRadioTabs() {
        freq24RadioTab = createRadioTabForBand(FrequencyBand.TWO);
        freq5RadioTab = createRadioTabForBand(FrequencyBand.FIVE);
        freq6RadioTab = createRadioTabForBand(FrequencyBand.SIX);
        bandChanged();

        return this;
    }

    public InspectorListView addChannelTabs() {
        freq24ChannelTab = createChannelTabForBand(FrequencyBand.TWO);
        freq5ChannelTab = createChannelTabForBand(FrequencyBand.FIVE);
        freq6ChannelTab = createChannelTabForBand(FrequencyBand.SIX);
        bandChanged();

        return this;
    }

    private TabbedView createTabbedView() {
        TabbedView tabbedView = new TabbedView();
        bindToViewSize(tabbedView);

        return tabbedView;
    }

    /**
     * Creates the radio table tab for the given band
     */
    private Tab createRadioTabForBand(FrequencyBand band) {
        InspectorRadioTableView summaryView = new InspectorRadioTableView(model, band, txPowerUnitSelection);

        Tab tab = new Tab();
        tab.setText(InspectListView.RADIOS_HEADER_TEXT);

        tab.setContent(summaryView.getTable());

        // Prevent tab from closing
        tab.closableProperty().set(false);

        return tab;
    }

    /**
     * Creates the channel table tab for the given band; its model is enabled only
     * while the tab is selected, shown and this view is active
     */
    private Tab createChannelTabForBand(FrequencyBand band) {
        InspectorChannelTableModel channelTableModel = new InspectorChannelTableModel(model, band);
        InspectorChannelTableView summaryView = new InspectorChannelTableView(channelTableModel);

        Tab tab = new Tab();
        tab.setText(TAB_CHANNELS_HEADER_TEXT);

        tab.setContent(summaryView.getTable());

        // Prevent tab from closing
        tab.closableProperty().set(false);

        // The channel model is enabled only while its tab is selected, sits in a tab pane and the
        // section is active. Removing the tab or deactivating the view turns it off.
        channelTableModel.enabledProperty().bind(tab.selectedProperty().and(tab.tabPaneProperty().isNotNull()).and(activeProperty));

        return tab;
    }

    private String getTabPrefix(FrequencyBand band) {
        // An unknown band gets no prefix and no trailing space.
        String prefix = ""; //$NON-NLS-1$

        if (band.equals(FrequencyBand.TWO)) {
            prefix = TAB_TWOPOINTFOUR_GHZ_PREFIX;
        } else if (band.equals(FrequencyBand.FIVE)) {
            prefix = TAB_FIVE_GHZ_PREFIX;
        } else if (band.equals(FrequencyBand.SIX)) {
            prefix = TAB_SIX_GHZ_PREFIX;
        }

        if (!prefix.isEmpty()) {
            // Add space if prefix is not empty
            prefix += " "; //$NON-NLS-1$
        }

        return prefix;
    }

    @Override
    public void clear() {
        tabbedView.clear();
    }

    @Override
    protected void bandChanged() {
        // Read the index before clear(), because removing the tabs loses the selection. Every band
        // adds its radio tab and then its channel tab, so the same index means the same kind of
        // tab in the new band.
        int prevIndex = tabbedView.getTabPane().getSelectionModel().getSelectedIndex();

        // Remove all tabs
        clear();

        FrequencyBand band = getCurrentFrequencyBand();

        // Add visible tabs: radio tab first, then channel tab
        if (band.equals(FrequencyBand.TWO)) {
            addTab(freq24RadioTab);
            addTab(freq24ChannelTab);
        } else if (band.equals(FrequencyBand.FIVE)) {
            addTab(freq5RadioTab);
            addTab(freq5ChannelTab);
        } else if (band.equals(FrequencyBand.SIX)) {
            addTab(freq6RadioTab);
            addTab(freq6ChannelTab);
        }

        if (!tabbedView.getTabs().isEmpty()) {
            // Re-select the previous tab index, or the first tab if it no longer exists
            tabbedView.getSelectionModel().select(prevIndex > tabbedView.getTabs().size() - 1 ? 0 : prevIndex);
        }

        // This also runs when no tabs were added, which leaves only the band prefix.
        refreshHeaderText();
    }

    // Changes the description text of tab while keeping tab prefix (bandtitle) in
    // sync
    private void refreshHeaderText() {
        String prefix = getTabPrefix(getCurrentFrequencyBand());

        String suffix = ""; //$NON-NLS-1$
        Tab tab = tabbedView.getSelectionModel().getSelectedItem();

        if (tab != null) {
            suffix = tab.getText();
        }

        tabbedView.setTabHeaderText(prefix + " " + suffix); //$NON-NLS-1$
    }

    /**
     * A tab stays null until its builder method has been called, so a view built with only one of
     * them shows one tab per band.
     */
    private void addTab(Tab tab) {
        if (tab != null) {
            tabbedView.addTab(tab);
        }
    }

}
