/*
 * Loads five channel views from FXML, one for 2.4 GHz and one per 5 GHz bandwidth (20, 40, 80, 160
 * MHz), and keeps each view's root pane and controller in fields. The bandwidth combo box then
 * decides which 5 GHz pane sits inside fiveGHzChannelsPane. loadBandsPanes must run before
 * initChannelBandwidthComboBox, because the listener and the initSelectionListener calls use the
 * controllers that the loaders fill in. On each non-null selection, the listener records the
 * model's selected channels and clears the container. For 20, 40, 80 or 160 MHz it then activates
 * only the matching controller, refreshes that controller's buttons from the model and adds its
 * pane.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.sitesurvey.FXViewAndController;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.ui.planning.autoplanner.ChannelNamesCombiner;
import com.sellenia.sitesurvey.ui.selection.SelectionComboBoxFX;
import com.sellenia.wifi.channel.ChannelBandwidth;

import java.io.IOException;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.Pane;
import javafx.util.StringConverter;

import org.apache.log4j.Logger;

public class PlanningBandsController
{

    Logger LOGGER = org.apache.log4j.Logger.getLogger(PlanningBandsController.class);

    /**
     * Each FXML name is resolved by Class.getResource relative to this class's package, so the
     * files sit next to this class.
     */
    public static final String TWO_POINT_FOUR_CHANNELS_FXML = "TwoPointFourGHzChannels.fxml";
    public static final String FIVE_GHZ_CHANNELS_20_MHZ_FXML = "FiveGHzChannels20MHz.fxml";
    public static final String FIVE_GHZ_CHANNELS_40_MHZ_FXML = "FiveGHzChannels40MHz.fxml";
    public static final String FIVE_GHZ_CHANNELS_80_MHZ_FXML = "FiveGHzChannels80MHz.fxml";
    public static final String FIVE_GHZ_CHANNELS_160_MHZ_FXML = "FiveGHzChannels160MHz.fxml";

    @FXML
    protected Pane twoPointFourGHzChannelsPane;

    @FXML
    protected Pane fiveGHzChannelsPane;

    /**
     * Root of the loaded 2.4 GHz view; it is a separate field from the injected container
     * twoPointFourGHzChannelsPane.
     */
    protected Pane twoPointFourGHzChannelsLoadedPane;

    /**
     * Roots of the four 5 GHz views; the listener places at most one of them in
     * fiveGHzChannelsPane at a time.
     */
    protected Pane fiveGHzChannels20MHzPane;
    protected Pane fiveGHzChannels40MHzPane;
    protected Pane fiveGHzChannels80MHzPane;

    protected Pane fiveGHzChannels160MHzPane;

    protected TwoPointFourGHzChannelsController twoPointFourGHzController;

    protected FiveGHzChannels20MHzController fiveGHzChannels20MHzController;

    protected FiveGHzChannels40MHzController fiveGHzChannels40MHzController;

    protected FiveGHzChannels80MHzController fiveGHzChannels80MHzController;

    protected FiveGHzChannels160MHzController fiveGHzChannels160MHzController;

    @FXML
    protected ComboBox<ChannelBandwidth> channelBandwidthComboBox;

    /**
     * The loaders run in sequence. An IOException from one of them stops the rest, so the later
     * pane and controller fields keep their earlier values, which are null on a first call.
     */
    protected void loadBandsPanes() throws IOException
    {
        loadTwoPointFourPane();
        loadFiveGHzPaneFor20MHzBandwidth();
        loadFiveGHzPaneFor40MHzBandwidth();
        loadFiveGHzPaneFor80MHzBandwidth();
        loadFiveGHzPaneFor160MHzBandwidth();
    }

    protected void loadTwoPointFourPane() throws IOException
    {
        // The casts assume the FXML root is a Pane and that its controller has the matching type;
        // a mismatch throws ClassCastException.
        FXViewAndController fxViewAndController = UIUtil.loadView(PlanningBandsController.class.getResource(TWO_POINT_FOUR_CHANNELS_FXML));
        twoPointFourGHzChannelsLoadedPane = (Pane) fxViewAndController.getNode();
        twoPointFourGHzController = (TwoPointFourGHzChannelsController) fxViewAndController.getController();
    }

    protected void loadFiveGHzPaneFor20MHzBandwidth() throws IOException
    {
        FXViewAndController fxViewAndController = UIUtil.loadView(PlanningBandsController.class.getResource(FIVE_GHZ_CHANNELS_20_MHZ_FXML));
        fiveGHzChannels20MHzPane = (Pane) fxViewAndController.getNode();
        fiveGHzChannels20MHzController = (FiveGHzChannels20MHzController) fxViewAndController.getController();
    }

    protected void loadFiveGHzPaneFor40MHzBandwidth() throws IOException
    {
        FXViewAndController fxViewAndController = UIUtil.loadView(PlanningBandsController.class.getResource(FIVE_GHZ_CHANNELS_40_MHZ_FXML));
        fiveGHzChannels40MHzPane = (Pane) fxViewAndController.getNode();
        fiveGHzChannels40MHzController = (FiveGHzChannels40MHzController) fxViewAndController.getController();
    }

    protected void loadFiveGHzPaneFor80MHzBandwidth() throws IOException
    {
        FXViewAndController fxViewAndController = UIUtil.loadView(PlanningBandsController.class.getResource(FIVE_GHZ_CHANNELS_80_MHZ_FXML));
        fiveGHzChannels80MHzPane = (Pane) fxViewAndController.getNode();
        fiveGHzChannels80MHzController = (FiveGHzChannels80MHzController) fxViewAndController.getController();
    }

    protected void loadFiveGHzPaneFor160MHzBandwidth() throws IOException
    {
        FXViewAndController fxViewAndController = UIUtil.loadView(PlanningBandsController.class.getResource(FIVE_GHZ_CHANNELS_160_MHZ_FXML));
        fiveGHzChannels160MHzPane = (Pane) fxViewAndController.getNode();
        fiveGHzChannels160MHzController = (FiveGHzChannels160MHzController) fxViewAndController.getController();
    }

    /**
     * Only the display direction is implemented: items show their bandwidth name, and fromString
     * returns null for any text.
     */
    protected void initChannelBandwithConverter()
    {
        channelBandwidthComboBox.setConverter(new StringConverter<ChannelBandwidth>()
        {

            @Override
            public String toString(ChannelBandwidth channel)
            {
                return channel.getBandwidthName();
            }

            @Override
            public ChannelBandwidth fromString(String string)
            {
                return null;
            }
        });
    }

    /**
     * Precondition: the FXML fields are injected and loadBandsPanes has run. The listener is
     * attached before updateComboBox, so a selection made by that call already triggers the pane
     * swap.
     */
    public void initChannelBandwidthComboBox(PlannerModel model)
    {
        initChannelBandwithConverter();

        channelBandwidthComboBox.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<ChannelBandwidth>()
        {
            @Override
            public void changed(ObservableValue observableValue, ChannelBandwidth oldChannel, ChannelBandwidth newChannel)
            {
                // A null value arrives when the selection is cleared; nothing changes then, and
                // the pane shown last stays in place.
                if (newChannel == null)
                {
                    return;
                }

                LOGGER.debug("Selected channels:" + ChannelNamesCombiner.createCombinedName(model.getSelectedChannels()));
                // This runs before the new controller's updateChannelButtons, so it stores the
                // selected channels as they stand before the switch.
                model.getFiveGhzFrequencyGroupSelection().add(model.getSelectedChannels());

                // The container is emptied first so that only one bandwidth pane is ever its
                // child; the default branch leaves it empty.
                fiveGHzChannelsPane.getChildren().clear();

                // Example: 80 MHz sets only the 80 MHz controller active, refreshes its buttons
                // and shows its pane. An unlisted width such as 60 only logs a warning.
                switch (newChannel.getBandwidthMHz())
                {
                    case 20:
                        fiveGHzChannels20MHzController.setActive(true);
                        fiveGHzChannels40MHzController.setActive(false);
                        fiveGHzChannels80MHzController.setActive(false);
                        fiveGHzChannels160MHzController.setActive(false);
                        fiveGHzChannels20MHzController.updateChannelButtons(model);

                        loadFiveGHzChildPane(fiveGHzChannels20MHzPane);
                        break;

                    case 40:
                        fiveGHzChannels20MHzController.setActive(false);
                        fiveGHzChannels40MHzController.setActive(true);
                        fiveGHzChannels80MHzController.setActive(false);
                        fiveGHzChannels160MHzController.setActive(false);
                        fiveGHzChannels40MHzController.updateChannelButtons(model);

                        loadFiveGHzChildPane(fiveGHzChannels40MHzPane);
                        break;

                    case 80:
                        fiveGHzChannels20MHzController.setActive(false);
                        fiveGHzChannels40MHzController.setActive(false);
                        fiveGHzChannels80MHzController.setActive(true);
                        fiveGHzChannels160MHzController.setActive(false);
                        fiveGHzChannels80MHzController.updateChannelButtons(model);

                        loadFiveGHzChildPane(fiveGHzChannels80MHzPane);
                        break;

                    case 160:
                        fiveGHzChannels20MHzController.setActive(false);
                        fiveGHzChannels40MHzController.setActive(false);
                        fiveGHzChannels80MHzController.setActive(false);
                        fiveGHzChannels160MHzController.setActive(true);
                        fiveGHzChannels160MHzController.updateChannelButtons(model);

                        loadFiveGHzChildPane(fiveGHzChannels160MHzPane);
                        break;

                    default:
                        LOGGER.warn("There is not 5GHz panel for the bandwidth frequency " + newChannel.getBandwidthMHz());
                        break;
                }

            }
        });

        // All four controllers get their selection listener wired to the model, whichever one is
        // active.
        fiveGHzChannels20MHzController.initSelectionListener(model);
        fiveGHzChannels40MHzController.initSelectionListener(model);
        fiveGHzChannels80MHzController.initSelectionListener(model);
        fiveGHzChannels160MHzController.initSelectionListener(model);

        new SelectionComboBoxFX<ChannelBandwidth>().updateComboBox(channelBandwidthComboBox, model.getChannelBandwidthSelection());
    }

    /**
     * The pane is added only while the container's preferred height is non-zero, and the container
     * then takes the child's preferred height. Example: a container at 200 with a 350 child ends
     * at 350; a container at 0 gets no child. The JavaFX computed-size value of -1 also counts as
     * non-zero.
     */
    void loadFiveGHzChildPane(Pane pane)
    {
        if (fiveGHzChannelsPane.getPrefHeight() != 0D)
        {
            fiveGHzChannelsPane.getChildren().add(pane);
            fiveGHzChannelsPane.setPrefHeight(pane.getPrefHeight());
        }
    }
}
