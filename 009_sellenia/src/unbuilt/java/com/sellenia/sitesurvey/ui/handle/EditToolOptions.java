/*
 * Decides which edit options panel fits the current map selection and keeps the selected model
 * objects that panel edits. A listener on the handle system and one on the access point radio
 * group both call selectionUpdated. On the JavaFX thread it resets the option flags, sorts the
 * selected handles by kind, fills the matching selection fields, sets currentOptionsType and then
 * fires dataUpdatedSupport. Package-private update methods apply a choice from the options UI to
 * the stored selection through the command history, quietly, and then fire updateExecutedSupport.
 * The wall segment repository listener is added only when wall segments are selected and is
 * removed on every reset.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaTypeSelectionModel;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.WallParametersModel;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointHandle;
import com.sellenia.sitesurvey.ui.attenuationarea.AttenuationAreaPointHandle;
import com.sellenia.sitesurvey.ui.attenuationarea.AttenuationAreaTypeSettingsView;
import com.sellenia.sitesurvey.ui.cabletool.CablePointHandle;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.handles.CapacityRelatedAreaPointHandle;
import com.sellenia.sitesurvey.ui.referencepoint.AlignmentAxisHandle;
import com.sellenia.sitesurvey.ui.wall.WallPointHandle;
import com.sellenia.sitesurvey.ui.wall.WallSegmentHandle;
import com.sellenia.sitesurvey.ui.wall.WallTypeSettingsView;
import com.sellenia.survey.command.CompositeCommand;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.AlignmentAxisManager;
import com.sellenia.support.AttenuationAreaTypeManager;
import com.sellenia.support.CableNetworkEditor;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.WallService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.paint.Color;

public class EditToolOptions {

    /**
     * NONE is set by clearOptions and stays set when no selection branch matches. Each other value
     * is set by exactly one update method, and only when that method found something to edit.
     */
    public enum OptionsType {
        NONE,
        ACCESSPOINT,
        ATTENUATIONAREA,
        WALLSEGMENT,
        CAPACITYRELATEDAREA,
        CABLE,
        ALIGNMENTPOINT,
    }

    private final ReportingHooks analyticsService;
    private final HandleSystem handleSystem;
    private final CommandHistory commandExecutor;
    private final WallService wallService;
    private final WallParametersModel wallTypeModel;
    private final AttenuationAreaTypeSelectionModel attenuationAreaTypeModel;
    private final CableNetworkEditor cableService;
    private final AlignmentAxisManager alignmentAxisModel;
    private final LengthUnitSetting lengthUnitSelection;
    private final AccessPointEditor accessPointService;
    private final ActiveMapSelection activeMapSelection;
    private final AttenuationAreaTypeManager attenuationAreaService;

    /**
     * Fired at the end of every selectionUpdated run, including runs that end with NONE, so
     * listeners can also clear their options.
     */
    private final UpdateSupport dataUpdatedSupport = new UpdateSupport();
    /**
     * Fired after each package-private edit method, and passed as a callback to the settings views
     * built here.
     */
    private final UpdateSupport updateExecutedSupport = new UpdateSupport();

    /**
     * Calls selectionUpdated only when the "wallType" property of a wall segment changes.
     * updateWallTypeOptions adds it; clearOptions and updateWallSegmentType remove it.
     */
    private final RepositoryListener<WallSegment> wallSegmentRepositoryListener;

    private final WallTypeSettingsView wallTypeSettingsView;

    /**
     * Snapshot of the selected handles from the last recompute, null before the first. It is
     * compared by Arrays.equals, so an update that has the same handles in the same order does not
     * recompute.
     */
    private Object[] prevHandles;
    /**
     * Null until the first selectionUpdated run has executed. The selection fields below are not
     * cleared on reset, so their values match the current selection only when this type names
     * their kind.
     */
    private OptionsType currentOptionsType;

    /**
     * At most one of the two flags is true; a mix of Bluetooth-only and other access points leaves
     * both false.
     */
    private boolean onlyBluetoothAPSelected;
    private boolean onlyWifiAPSelected;
    private Set<AccessPoint> selectedSimulatedAPs;
    private Set<WallSegment> selectedWallSegments;
    private Set<WallType> selectedWallTypes;
    private Set<AttenuationArea> selectedAttenuationAreas;
    private Set<AttenuationAreaType> selectedAttenuationAreaTypes;
    private Set<UserDefinedArea> selectedCapacityAreas;
    private Set<Cable> selectedCables;
    /**
     * A new property object is created on each cable recompute, so anything bound to an earlier
     * instance does not see later colors.
     */
    private SimpleObjectProperty<Color> selectedCableColor;
    private boolean multipleCableColors;
    private AlignmentAxis selectedAlignmentPointAxis;
    private List<AlignmentAxis> availableAlignmentPointAxes;

    public EditToolOptions(EditToolServices services, ReportingHooks analyticsService) {
        this.analyticsService = analyticsService;

        handleSystem = services.getHandleSystem();
        commandExecutor = services.getCommandExecutor();
        wallService = services.getWallService();
        wallTypeModel = wallService.getWallParametersModel();
        attenuationAreaTypeModel = services.getAttenuationAreaService().getSelectionModel();
        attenuationAreaService = services.getAttenuationAreaService();
        cableService = services.getCableService();
        alignmentAxisModel = services.getAlignmentAxisModel();
        lengthUnitSelection = services.getLengthUnitSelection();
        accessPointService = services.getAccessPointService();
        activeMapSelection = services.getMapCoordinateModel().getActiveMapSelection();

        wallSegmentRepositoryListener = createWallSegmentRepositoryListener("wallType");

        wallTypeSettingsView = new WallTypeSettingsView(this.wallService, lengthUnitSelection, analyticsService, commandExecutor);

        // The handle system may send updates while its selection is unchanged; the snapshot check
        // skips those updates.
        this.handleSystem.addUpdateListener(() -> {
            if (prevHandles == null || !Arrays.equals(prevHandles, handleSystem.selectedHandles().toArray())) {
                selectionUpdated();
            }
        });

        // Changes to the radio group always recompute, whether or not the handle selection
        // changed, because simulated radios are read from here and not from the handles.
        accessPointService.getRadioGroup().addUpdateListener(() -> {
            selectionUpdated();
        });
    }

    /**
     * Matches the property name exactly; with "wallType", an update of any other property of a
     * segment is ignored.
     */
    private <E> RepositoryListener<E> createWallSegmentRepositoryListener(String triggerOnProperty) {
        return new BaseRepositoryListener() {
            @Override
            public void elementUpdated(Object object, String property) {
                if (triggerOnProperty.equals(property)) {
                    selectionUpdated();
                }
            }
        };
    }

    /**
     * Order of checks: simulated access points win first. With no handles selected, they give
     * access point options. With handles selected, access point options need a simulated radio and
     * only AccessPointHandles; a simulated radio mixed with other handles gives NONE. Otherwise
     * the first kind that every handle matches wins, in the order attenuation, wall, capacity,
     * cable, alignment, so a selection of mixed kinds gives NONE.
     */
    public void selectionUpdated() {
        // The whole recompute is deferred onto the JavaFX thread, and dataUpdatedSupport fires
        // there too.
        JavaFXUtil.runLaterInJfxThread(() -> {
            clearOptions();
            // Taken before branching, so the next handle update is compared against the selection
            // that this run handled.
            prevHandles = handleSystem.selectedHandles().toArray();
            boolean containsSimulatedAP = accessPointService.hasSimulatedRadioSelected();

            if (handleSystem.isSelectionEmpty()) {
                if (containsSimulatedAP) {
                    updateAccessPointOptions();
                }
            } else {
                if (containsSimulatedAP && handleSystem.selectedHandles().allMatch(h -> h instanceof AccessPointHandle)) {
                    updateAccessPointOptions();
                } else if (!containsSimulatedAP) {
                    if (handleSystem.selectedHandles().allMatch(h -> h instanceof AttenuationAreaPointHandle)) {
                        updateAttenuationAreaTypeOptions();
                    } else if (handleSystem.selectedHandles().allMatch(h -> h instanceof WallSegmentHandle || h instanceof WallPointHandle)) {
                        updateWallTypeOptions();
                    } else if (handleSystem.selectedHandles().allMatch(h -> h instanceof CapacityRelatedAreaPointHandle)) {
                        updateCapacityRelatedAreaOptions();
                    } else if (handleSystem.selectedHandles().allMatch(h -> h instanceof CablePointHandle)) {
                        updateCableToolOptions();
                    } else if (handleSystem.selectedHandles().allMatch(h -> h instanceof AlignmentAxisHandle)) {
                        updateAlignmentPointOptions();
                    }
                }
            }
            dataUpdatedSupport.stateUpdated();
        });
    }

    protected UpdateSupport getDataUpdatedSupport() {
        return dataUpdatedSupport;
    }

    protected UpdateSupport getUpdateExecutedSupport() {
        return updateExecutedSupport;
    }

    public OptionsType getCurrentOptionsType() {
        return currentOptionsType;
    }

    /**
     * Resets only the flags and the type; the selection sets keep their old contents until a
     * branch overwrites them.
     */
    private void clearOptions() {
        wallService.getWallSegmentRepository().removeListener(wallSegmentRepositoryListener);
        currentOptionsType = OptionsType.NONE;
        onlyBluetoothAPSelected = false;
        onlyWifiAPSelected = false;
        multipleCableColors = false;
    }

    /**
     * Reads the access points from the radio group, not from the handles. An empty group returns
     * early and leaves the type at NONE. Example: two Bluetooth-only access points give
     * onlyBluetoothAPSelected true and keep those with simulated radios; one Bluetooth-only and
     * one Wi-Fi give an empty set, both flags false, but still ACCESSPOINT.
     */
    private void updateAccessPointOptions() {
        Set<AccessPoint> aps = accessPointService.getRadioGroup().getAccessPoints();
        if (aps.isEmpty()) {
            return;
        }

        if (aps.stream().allMatch(ap -> ap.isOnlyBluetooth())) {
            selectedSimulatedAPs = aps.stream().filter(ap -> ap.hasSimulatedRadios()).collect(Collectors.toSet());
            onlyBluetoothAPSelected = true;
        } else if (aps.stream().allMatch(ap -> !ap.isOnlyBluetooth())) {
            selectedSimulatedAPs = aps.stream().filter(ap -> ap.hasSimulatedRadios()).collect(Collectors.toSet());
            onlyWifiAPSelected = true;
        } else {
            // A mixed group gets no simulated set, so replaceAPSetWithNewType then has nothing to
            // convert.
            selectedSimulatedAPs = new HashSet<>();
        }
        currentOptionsType = OptionsType.ACCESSPOINT;
    }

    public Set<AccessPoint> getSelectedSimulatedAccessPoints() {
        return selectedSimulatedAPs;
    }

    public boolean isOnlyBeaconsSelected() {
        return onlyBluetoothAPSelected;
    }

    public boolean isOnlyWifiAPSelected() {
        return onlyWifiAPSelected;
    }

    /*package*/ void replaceAPSetWithNewType(boolean isNowIBeacon) {
        // The handle selection is cleared before the stored set of access points is passed on with
        // the requested type flag.
        handleSystem.getHandleSelection().clear();
        accessPointService.collectRelatedAccessPoints(selectedSimulatedAPs, isNowIBeacon);
        updateExecutedSupport.stateUpdated();
    }

    /**
     * Whole-segment handles take precedence; point handles are used only when no segment handle is
     * selected.
     */
    private void updateWallTypeOptions() {
        selectedWallSegments = handleSystem.selectedHandles()
            .filter(h -> h instanceof WallSegmentHandle)
            .map(h -> (WallSegmentHandle) h)
            .map(h -> h.getSegment())
            .collect(Collectors.toSet());
        
        if (selectedWallSegments.isEmpty()) {
            // From point handles, a segment is included only when the repository reports it as
            // connected to two of the selected points. A single selected point gives no segments
            // and leaves the type at NONE.
            Collection<SegmentPoint> points = handleSystem.selectedHandles()
                .filter(h -> h instanceof WallPointHandle)
                .map(h -> (WallPointHandle) h)
                .map(h -> h.getSegmentPoint()) 
                .collect(Collectors.toSet());
            if (points.size() > 1) {
                // Segments are added into the set collected from the segment handles, which is
                // empty at this point.
                wallService.getWallSegmentRepository().wallSegmentsConnectedToTwoOf(points)
                    .forEach(x -> selectedWallSegments.add(x));
            }
        }

        // Listening starts only once there is something to edit, so a wall type changed elsewhere
        // refreshes these options.
        if (!selectedWallSegments.isEmpty()) {
            wallService.getWallSegmentRepository().addListener(wallSegmentRepositoryListener);
            selectedWallTypes = new HashSet<>();
            // Duplicate wall types collapse in the set, so a size of one means every selected
            // segment shares a type.
            selectedWallSegments.forEach(ws -> selectedWallTypes.add(ws.getWallType()));
            currentOptionsType = OptionsType.WALLSEGMENT;
        }
    }

    public Set<WallSegment> getSelectedWallSegments() {
        return selectedWallSegments;
    }

    public Set<WallType> getSelectedWallTypes() {
        return selectedWallTypes;
    }

    /*package*/ void updateWallSegmentType(WallType newWallType) {
        // Removed first, so wallType updates made by this method do not call selectionUpdated
        // through the listener.
        wallService.getWallSegmentRepository().removeListener(wallSegmentRepositoryListener);

        List commands = new ArrayList<>();
        // Only segments whose type differs get a command. Example: three selected segments, two
        // already of the new type, give one command.
        for (WallSegment selectedSegment : selectedWallSegments) {
            if (!selectedSegment.getWallType().equals(newWallType)) {
                Runnable r = () -> selectedSegment.setWallType(newWallType);
                commands.add(new AtomicOperationCommand(r));
            }
        }
        
        // With no commands the type model is left unchanged and nothing runs, but
        // updateExecutedSupport still fires.
        if (!commands.isEmpty()) {
            wallTypeModel.select(newWallType);
            commandExecutor.executeQuietly(new CompositeCommand(commands));
        }
        updateExecutedSupport.stateUpdated();
    }

    /**
     * Each attenuation area handle maps to its area; several handles of one area count once.
     */
    private void updateAttenuationAreaTypeOptions() {
        selectedAttenuationAreas = handleSystem.selectedHandles()
            .filter(h -> h instanceof AttenuationAreaPointHandle)
            .map(h -> (AttenuationAreaPointHandle) h)
            .map(h -> h.getAttenuationArea())
            .collect(Collectors.toSet());

        if (!selectedAttenuationAreas.isEmpty()) {
            selectedAttenuationAreaTypes = selectedAttenuationAreas.stream()
                .map(aa -> aa.getType())
                .distinct()
                .collect(Collectors.toSet());
            currentOptionsType = OptionsType.ATTENUATIONAREA;
        }
    }

    /**
     * Replaces the stored selection directly and leaves currentOptionsType unchanged.
     */
    public void updateAttenuationAreas(Set<AttenuationArea> selectedAttenuationAreas) {
        this.selectedAttenuationAreas = selectedAttenuationAreas;
        this.selectedAttenuationAreaTypes = selectedAttenuationAreas.stream()
            .map(aa -> aa.getType())
            .collect(Collectors.toSet());
    }

    public AttenuationAreaTypeManager getAttenuationAreaService() {
        return attenuationAreaService;
    }

    /**
     * List.copyOf throws on a null set, so attenuation areas must have been stored, by a recompute
     * or by updateAttenuationAreas, before this is called.
     */
    public Node getAttenuationOptions(final Optional<SettingsPanelController> settingsPanel) {
        return new AttenuationAreaTypeSettingsView(attenuationAreaService, lengthUnitSelection, analyticsService, commandExecutor)
            .createToolbarViewWithSelection(commandExecutor, settingsPanel, List.copyOf(selectedAttenuationAreas),
                () -> updateExecutedSupport.stateUpdated());
    }

    /**
     * Stores the given areas as the current selection before building the view; the same
     * updateExecutedSupport callback is passed in both callback slots.
     */
    public Node getAttenuationSettings(final Optional<SettingsPanelController> settingsPanel,
            Set<AttenuationArea> attenuationAreas) {
        AttenuationAreaTypeSettingsView settingsView = new AttenuationAreaTypeSettingsView(attenuationAreaService,
            lengthUnitSelection, analyticsService, commandExecutor);
        updateAttenuationAreas(attenuationAreas);
        return settingsView.createSettingsViewWithSelection(commandExecutor, () -> updateExecutedSupport.stateUpdated(), false,
            attenuationAreas.stream().toList(), () -> updateExecutedSupport.stateUpdated());
    }

    public LengthUnitSetting getLengthUnitSelection() {
        return lengthUnitSelection;
    }

    public Set<AttenuationArea> getSelectedAttenuationAreas() {
        return selectedAttenuationAreas;
    }

    public Set<AttenuationAreaType> getSelectedAttenuationAreaTypes() {
        return selectedAttenuationAreaTypes;
    }

    /*package*/ void updateAttenuationAreaType(AttenuationAreaType newAreaType) {
        // Same pattern as updateWallSegmentType: one command per area whose type differs. The type
        // is selected in the model only when something changes, and updateExecutedSupport always
        // fires.
        List commands = new ArrayList<>();
        for (AttenuationArea selectedArea : selectedAttenuationAreas) {
            if (!selectedArea.getType().equals(newAreaType)) {
                Runnable r = () -> selectedArea.setType(newAreaType);
                commands.add(new AtomicOperationCommand(r));
            }
        }

        if (!commands.isEmpty()) {
            attenuationAreaTypeModel.select(newAreaType);
            commandExecutor.executeQuietly(new CompositeCommand(commands));
        }
        updateExecutedSupport.stateUpdated();
    }

    /**
     * Only UserDefinedArea instances count, and options appear only for exactly one area. Example:
     * two handles of the same area give size 1 and options; handles of two areas give NONE.
     */
    private void updateCapacityRelatedAreaOptions() {
        selectedCapacityAreas = handleSystem.selectedHandles()
            .filter(h -> h instanceof CapacityRelatedAreaPointHandle)
            .map(h -> (CapacityRelatedAreaPointHandle) h)
            .map(h -> h.getCapacityRelatedArea())
            .filter(cra -> (cra instanceof UserDefinedArea))
            .map(cra -> (UserDefinedArea) cra)
            .collect(Collectors.toSet());
        if (selectedCapacityAreas.size() == 1) {
            currentOptionsType = OptionsType.CAPACITYRELATEDAREA;
        }
    }

    public Set<UserDefinedArea> getSelectedCapacityAreas() {
        return selectedCapacityAreas;
    }

    /**
     * Each cable point handle maps to the cable of the first segment found at its point. Points
     * with no segment are skipped, and several points on one cable collapse into one entry.
     */
    private void updateCableToolOptions() {
        selectedCables = handleSystem.selectedHandles()
            .filter(h -> h instanceof CablePointHandle)
            .map(h -> (CablePointHandle) h)
            .map(c -> c.getSegmentPoint())
            .map(s -> cableService.getCableSegmentsAt(s))
            .filter(cs -> !cs.isEmpty())
            .map(cs -> cs.iterator().next().getCable())
            .collect(Collectors.toSet());
        if (selectedCables.size() > 0) {
            selectedCableColor = new SimpleObjectProperty<>();
            Set<Color> cableColors = new HashSet<>();
            for (Cable c : selectedCables) {
                cableColors.add(ColorUtils.convertAwtColorToJavaFXColor(c.getColor()));
            }
            // One shared color is shown as is; for several colors black stands in and
            // multipleCableColors tells the UI the value is mixed.
            if (cableColors.size() == 1) {
                selectedCableColor.set(cableColors.iterator().next());
            } else {
                selectedCableColor.set(Color.BLACK);
                multipleCableColors = true;
            }
            currentOptionsType = OptionsType.CABLE;
        }
    }

    public Set<Cable> getSelectedCables() {
        return selectedCables;
    }

    public boolean isThereMultipleCableColors() {
        return multipleCableColors;
    }

    public SimpleObjectProperty<Color> getSelectedCableColor() {
        return selectedCableColor;
    }

    /* package */ void updateCableColors(Color newColor) {
        // One atomic command recolors every selected cable, converting the JavaFX color to AWT.
        // Unlike the type edits, it runs even when the colors already match.
        commandExecutor.executeQuietly(new AtomicOperationCommand(() -> {
            selectedCables.forEach(c -> c.setColor(ColorUtils.convertJavaFXColorToAwtColor(newColor)));
        }));
        updateExecutedSupport.stateUpdated();
    }

    /**
     * Options appear only when the selected handles belong to exactly one axis. The choices are
     * the axes that have no position on the active map.
     */
    private void updateAlignmentPointOptions() {
        Set<AlignmentAxis> axes = handleSystem.selectedHandles()
            .filter(h -> h instanceof AlignmentAxisHandle)
            .map(h -> (AlignmentAxisHandle) h)
            .map(h -> h.getAlignmentAxis())
            .collect(Collectors.toSet());
        if (axes.size() == 1) {
            selectedAlignmentPointAxis = axes.iterator().next();
            availableAlignmentPointAxes = alignmentAxisModel.getAxesWithoutPosition(activeMapSelection.getSelectedObject());
            currentOptionsType = OptionsType.ALIGNMENTPOINT;
        }
    }

    public AlignmentAxis getSelectedAlignmentPointAxis() {
        return selectedAlignmentPointAxis;
    }

    public List<AlignmentAxis> getAvailableAlignmentPointAxes() {
        return availableAlignmentPointAxes;
    }

    /* package */ void updateSelectedAlignmentPoint(AlignmentAxis newAxis) {
        // Picking the same axis does nothing and fires no update.
        if (selectedAlignmentPointAxis.equals(newAxis)) {
            return;
        }
        Map map = activeMapSelection.getSelectedObject();
        // The old position is read before the command runs, because the command removes that
        // axis's position on the map.
        Position oldPosition = selectedAlignmentPointAxis.getPositionForMap(map);
        // Moves the point in one undo step: the old axis loses its position on the active map and
        // the new axis takes the same position.
        commandExecutor.executeQuietly(new AtomicOperationCommand(() -> {
            alignmentAxisModel.removeAxisPositionOnMap(selectedAlignmentPointAxis, map);
            newAxis.setPosition(oldPosition);
        }));
        updateExecutedSupport.stateUpdated();
    }

    /**
     * Uses the stored wall segments, so wall options must have been computed first; List.copyOf
     * throws on a null set. The overload below takes an explicit list instead.
     */
    public Node getWallTypeOptions(final Optional<SettingsPanelController> settingsPanel) {
        return wallTypeSettingsView.createToolbarViewWithSelection(commandExecutor, settingsPanel, List.copyOf(getSelectedWallSegments()), updateExecutedSupport);
    }

    public Node getWallTypeOptions(final Optional<SettingsPanelController> settingsPanel,
            List<WallSegment> wallSegments) {
        return wallTypeSettingsView.createToolbarViewWithSelection(commandExecutor, settingsPanel, List.copyOf(wallSegments), updateExecutedSupport);
    }

    public WallTypeSettingsView getWallTypeSettingsView() {
        return wallTypeSettingsView;
    }

    public CommandHistory getCommandExecutor() {
        return commandExecutor;
    }
}
