/*
 * Adds radio-related entries to a right-click popup menu through the shared menu builder.
 * createEditMessage chooses between editing one access point and editing the current
 * multi-selection. The choice depends on how many selected access points have simulated radios and
 * whether the clicked radio's owner is among them. createRadioEnabledStateChangeMessage adds a
 * state-change action whose flag comes from the band that getRadioFrequencyBand resolves. The
 * constructor's collaborators are only passed on to those actions, and the window parent is
 * resolved once from the builder's parent node.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.PowerUnitSetting;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.accesspoint.action.ChangeRadioStateAction;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;
import com.sellenia.wifi.FrequencyBand;

import java.util.Set;
import java.util.stream.Collectors;

public class RightClickRadioItemCreator {

    private final JfxPopupMenuBuilder builder;
    private final CommandHistory commandExecutor;
    private final AntennaTypeRepository antennaTypeRepository;
    private final PowerUnitSetting txPowerUnitSelection;
    private final LengthUnitSetting lengthUnitSelection;
    private final RegulatoryDomainSelection regDomainSelection;
    private final SystemSettings systemSettings;
    private final NoteImageHandler noteImageHandler;
    private final ProjectService projectService;
    private final AccessPointService accessPointService;
    private final HeatmapSystem heatmapSystem;
    private final WindowContext parent;

    public RightClickRadioItemCreator(JfxPopupMenuBuilder builder,
                                      CommandHistory commandExecutor,
                                      AntennaTypeRepository antennaTypeRepository,
                                      PowerUnitSetting txPowerUnitSelection,
                                      LengthUnitSetting lengthUnitSelection,
                                      RegulatoryDomainSelection regDomainSelection,
                                      SystemSettings systemSettings,
                                      NoteImageHandler noteImageHandler,
                                      ProjectService projectService,
                                      AccessPointService accessPointService,
                                      HeatmapSystem heatMapSystem) {
        this.builder = builder;
        this.commandExecutor = commandExecutor;
        this.antennaTypeRepository = antennaTypeRepository;
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.heatmapSystem = heatMapSystem;
        this.lengthUnitSelection = lengthUnitSelection;
        this.regDomainSelection = regDomainSelection;
        this.systemSettings = systemSettings;
        this.noteImageHandler = noteImageHandler;
        this.projectService = projectService;
        this.accessPointService = accessPointService;
        // Resolved once here and handed to each edit action as its owner window.
        parent = WindowContext.getWindowParentForNode(builder.getParent());
    }


    /**
     * Adds nothing for a null, non-WLAN or non-simulated radio.
     */
    public void createEditMessage(Radio radio) {
        if (radio == null || !radio.isWlanRadio() || !(radio instanceof SimulatedRadio)) {
            return;
        }
        // Keeps only selected access points that have simulated radios; being a set, each access
        // point counts once however many of its radios are selected.
        Set<AccessPoint> radios = accessPointService.getSelectedRadios().getAccessPoints().stream()
                .filter(ap -> ap.hasSimulatedRadios())
                .collect(Collectors.toSet());

        // Edits one access point when at most one such access point is selected or the clicked
        // radio's owner is not among them; for example, right-clicking an unselected access point
        // while three others are selected edits only the clicked one.
        if (radios.size() <= 1 || !radios.contains(radio.getOwner())) {
            EditAccessPointAction action = new EditAccessPointAction(radio.getOwner(),
                    this.commandExecutor,
                    this.antennaTypeRepository,
                    lengthUnitSelection,
                    this.txPowerUnitSelection,
                    regDomainSelection,
                    this.systemSettings,
                    noteImageHandler,
                    projectService,
                    accessPointService, heatmapSystem.getVisualizationState(), parent);
            builder.add(action);
            return;
        }
        if (radios.size() <= 1 || !radios.contains(radio.getOwner())) {
            return;
        }
        // Reached only with two or more qualifying access points including the clicked radio's
        // owner; this action takes the service rather than the clicked radio.
        EditMultipleAccessPointsAction action = new EditMultipleAccessPointsAction(
                this.accessPointService,
                parent,
                this.commandExecutor,
                lengthUnitSelection,
                txPowerUnitSelection,
                regDomainSelection,
                antennaTypeRepository,
                systemSettings);
        builder.add(action);
    }

    /**
     * The radio must be a SimulatedRadio, since it is cast without a check; the flag handed to the
     * action is true exactly when the resolved band is TWO.
     */
    public void createRadioEnabledStateChangeMessage(Radio radio) {
        FrequencyBand band = getRadioFrequencyBand((SimulatedRadio) radio);
        boolean radioEnabled = band.equals(FrequencyBand.TWO);
        ChangeRadioStateAction action = new ChangeRadioStateAction(
                (SimulatedRadio) radio,
                commandExecutor,
                radioEnabled,
                txPowerUnitSelection);
        builder.add(action);
    }

    /**
     * Resolves the band in priority order: the antenna type's band if it is TWO or FIVE, then for
     * WLAN radios the band of the channel, then TWO for Bluetooth. A null radio, antenna type or
     * antenna band, or no match, gives UNKNOWN, so the result is never null.
     */
    private static FrequencyBand getRadioFrequencyBand(SimulatedRadio radio) {
        if (radio != null && radio.getAntennaType() != null && radio.getAntennaType().getFrequencyBand() != null) {
            if (radio.getAntennaType().getFrequencyBand().equals(FrequencyBand.TWO)) {
                return FrequencyBand.TWO;
            } else if (radio.getAntennaType().getFrequencyBand().equals(FrequencyBand.FIVE)) {
                return FrequencyBand.FIVE;
            } else if (radio.isWlanRadio()) {
                if (((WifiRadio) radio).getChannel() != null) {
                    // forChannel can return null here; that case falls through to UNKNOWN.
                    FrequencyBand band = FrequencyBand.forChannel(((WifiRadio) radio).getChannel());
                    if (band != null) {
                        return band;
                    }
                }
            } else if (radio.isBluetooth()) {
                return FrequencyBand.TWO;
            }
        }
        return FrequencyBand.UNKNOWN;
    }
}
