/*
 * Works out which property panel the edit tool shows, based on the selected handles and access
 * points, and applies edits made in that panel. Selection changes from the handle system or the
 * selected radios are moved onto the domain executor. There, selectionUpdated clears the flags,
 * picks one OptionsType from the kinds of handles selected and fills the matching domain-side
 * fields. It then posts those values to the UI executor, which copies them into the Jfx-suffixed
 * twins read by the public getters and fires dataUpdatedSupport. The package-private update
 * methods read the domain-side fields, record changes through the command history and fire
 * updateExecutedSupport.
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
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.WallParametersModel;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointHandle;
import com.sellenia.sitesurvey.ui.attenuationarea.AttenuationAreaPointHandle;
import com.sellenia.sitesurvey.ui.attenuationarea.AttenuationAreaTypeAdapter;
import com.sellenia.sitesurvey.ui.cabletool.CablePointHandle;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.handles.CapacityRelatedAreaPointHandle;
import com.sellenia.sitesurvey.ui.referencepoint.AlignmentAxisHandle;
import com.sellenia.sitesurvey.ui.wall.WallPointHandle;
import com.sellenia.sitesurvey.ui.wall.WallSegmentHandle;
import com.sellenia.sitesurvey.ui.wall.WallTypeAdapter;
import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.survey.command.CompositeCommand;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.accesspoint.CableService;
import com.sellenia.accesspoint.WallService;
import com.sellenia.accesspoint.AlignmentAxisModel;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.AccessPointService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.paint.Color;

public class EditToolOptions {
    private final HandleSystem handleSystem;
    private final CommandHistory commandExecutor;
    private final WallService wallService;
    private final WallParametersModel wallTypeModel;
    private final AttenuationAreaTypeSelectionModel attenuationAreaTypeModel;
    private final CableService cableService;
    private final AlignmentAxisModel alignmentAxisModel;
    private final LengthUnitSetting lengthUnitSelection;
    private final AccessPointService accessPointService;
    private final ActiveMapSelection activeMapSelection;
    private final Executor domainExecutor;
    private final Executor uiExecutor;
    /**
     * When true, a selection change is passed through the scheduler before recomputing; when
     * false, selectionUpdated runs at once on the domain executor thread.
     */
    private final boolean delayedUpdates;

    /**
     * Fired from the UI executor once every Jfx field has been copied, so listeners reading the
     * getters see one complete recompute.
     */
    private final UpdateSupport dataUpdatedSupport = new UpdateSupport();
    /**
     * Fired after each edit method (wall type, attenuation type, cable colour, alignment axis,
     * access point replacement) finishes, including when nothing actually changed.
     */
    private final UpdateSupport updateExecutedSupport = new UpdateSupport();

    // JFX IMPORTANT, olioiden tiedot jotka välitetään JFX-puolelle tulee olla muuttumattomat kun
    //  viedään uiExecutor ajettavaan tehtävään ja käräytetään dataUpdatedSupport.
    //  Käytännössä Javafx-puolen käyttämiä objekteja ei klääkätä tän puolen prosessoinnissa lainkaan.

    private Object[] prevHandles;

    /**
     * Domain-side results, written by clearOptions and the update*Options helpers during
     * selectionUpdated; the package-private edit methods read these rather than the Jfx copies.
     */
    private EditToolOptions.OptionsType currentOptionsType;
    private boolean onlyBluetoothAPSelected;
    private boolean onlyWifiAPSelected;
    private Set<AccessPoint> selectedSimulatedAPs;
    private Set<WallSegment> selectedWallSegments;
    private Set<WallType> selectedWallTypes;
    private List<WallTypeAdapter> currentWallTypeAdapters;
    private Set<AttenuationArea> selectedAttenuationAreas;
    private Set<AttenuationAreaType> selectedAttenuationAreaTypes;
    private List<AttenuationAreaTypeAdapter> currentAttenuationAreaTypeAdapters;
    private Set<UserDefinedArea> selectedCapacityAreas;
    private Set<Cable> selectedCables;
    private SimpleObjectProperty<Color> selectedCableColor;
    private boolean multipleCableColors;
    private AlignmentAxis selectedAlignmentPointAxis;
    private List<AlignmentAxis> availableAlignmentPointAxes;

    /**
     * UI-side twins, assigned only inside the task that selectionUpdated posts to uiExecutor;
     * every public getter returns one of these.
     */
    private EditToolOptions.OptionsType currentOptionsTypeJfx;
    private boolean onlyBluetoothAPSelectedJfx;
    private boolean onlyWifiAPSelectedJfx;
    private Set<AccessPoint> selectedSimulatedAPsJfx;
    private Set<WallSegment> selectedWallSegmentsJfx;
    private Set<WallType> selectedWallTypesJfx;
    private List<WallTypeAdapter> currentWallTypeAdaptersJfx;
    private Set<AttenuationArea> selectedAttenuationAreasJfx;
    private Set<AttenuationAreaType> selectedAttenuationAreaTypesJfx;
    private List<AttenuationAreaTypeAdapter> currentAttenuationAreaTypeAdaptersJfx;
    private Set<UserDefinedArea> selectedCapacityAreasJfx;
    private Set<Cable> selectedCablesJfx;
    private SimpleObjectProperty<Color> selectedCableColorJfx;
    private boolean multipleCableColorsJfx;
    private AlignmentAxis selectedAlignmentPointAxisJfx;
    private List<AlignmentAxis> availableAlignmentPointAxesJfx;

    public EditToolOptions(EditToolServices services, Executor domainExecutor, Executor uiExecutor,
                           boolean delayedUpdates) {
        this.domainExecutor = domainExecutor;
        this.uiExecutor = uiExecutor;
        this.delayedUpdates = delayedUpdates;
        handleSystem = services.getHandleSystem();
        commandExecutor = services.getCommandExecutor();
        wallService = services.getWallService();
        wallTypeModel = wallService.getWallParametersModel();
        attenuationAreaTypeModel = services.getAttenuationAreaService().getTypeSelection();
        cableService = services.getCableService();
        alignmentAxisModel = services.getAlignmentAxisModel();
        lengthUnitSelection = services.getLengthUnitSelection();
        accessPointService = services.getAccessPointService();
        activeMapSelection = services.getMapCoordinateModel().getActiveMapSelection();
        // Handle selection changes arrive from the handle system, and the check and recompute are
        // moved onto domainExecutor so the domain-side fields are only computed there.
        handleSystem.addUpdateListener(() ->
                domainExecutor.execute(() -> {
                    // prevHandles is null until the first recompute, so the first handle change
                    // always triggers one.
                    if (prevHandles == null || !prevHandles.equals(handleSystem.selectedHandles().toArray())) {
                        triggerSelectionUpdated();
                    }
                }));
        // Changes to the selected radios always trigger a recompute, because access point options
        // depend on the radio selection as well as on the handles.
        accessPointService.getSelectedRadios().addUpdateListener(() ->
                domainExecutor.execute(() -> triggerSelectionUpdated()));
    }

    /**
     * Chooses between an immediate recompute and one scheduled through the AWT-side scheduler
     * under the name "EditToolOptions" with a delay of 100; the scheduled task still hops back to
     * domainExecutor before running selectionUpdated.
     */
    private void triggerSelectionUpdated() {
        if (delayedUpdates) {
            DefaultUiScheduler.getAwtInstance().schedule("EditToolOptions",
                    () -> domainExecutor.execute(this::selectionUpdated),
                    100);
        } else {
            selectionUpdated();
        }
    }

    /**
     * Rebuilds the options from scratch: reset flags, pick a category, then publish to the UI
     * side. At most one update*Options helper runs, so at most one OptionsType is set; if none
     * matches, the type stays NONE.
     */
    public void selectionUpdated() {
        clearOptions();
        // Captures the handles this recompute was based on, for the check in the handle listener.
        prevHandles = handleSystem.selectedHandles().toArray();
        boolean simulatedSelected = accessPointService.hasSimulatedSelected();
        // With no handles selected, only a simulated access point selection can yield options;
        // otherwise the type stays NONE.
        if (handleSystem.isSelectionEmpty()) {
            if (simulatedSelected) {
                updateAccessPointOptions();
            }
        } else {
            // A simulated AP selection combined with any non-AP handle matches no branch and
            // yields NONE. Without simulated APs, every handle must be of one kind. Example: two
            // WallPointHandles plus one WallSegmentHandle give wall options, while a wall handle
            // plus a cable handle give NONE.
            if (simulatedSelected &&
                    handleSystem.selectedHandles().allMatch(h -> h instanceof AccessPointHandle)) {
                updateAccessPointOptions();
            } else if (!simulatedSelected) {
                if (handleSystem.selectedHandles().allMatch(h -> h instanceof AttenuationAreaPointHandle)) {
                    updateAttenuationAreaTypeOptions();
                } else if (handleSystem.selectedHandles().allMatch(h -> h instanceof WallSegmentHandle ||
                        h instanceof WallPointHandle)) {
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
        // The copy runs as one task on the UI executor, so the twins are replaced together before
        // dataUpdatedSupport fires.
        uiExecutor.execute(() -> {
            currentOptionsTypeJfx = currentOptionsType;
            onlyBluetoothAPSelectedJfx = onlyBluetoothAPSelected;
            onlyWifiAPSelectedJfx = onlyWifiAPSelected;
            selectedSimulatedAPsJfx = selectedSimulatedAPs;
            selectedWallSegmentsJfx = selectedWallSegments;
            selectedWallTypesJfx = selectedWallTypes;
            currentWallTypeAdaptersJfx = currentWallTypeAdapters;
            selectedAttenuationAreasJfx = selectedAttenuationAreas;
            selectedAttenuationAreaTypesJfx = selectedAttenuationAreaTypes;
            currentAttenuationAreaTypeAdaptersJfx = currentAttenuationAreaTypeAdapters;
            selectedCapacityAreasJfx = selectedCapacityAreas;
            selectedCablesJfx = selectedCables;
            selectedCableColorJfx = selectedCableColor;
            multipleCableColorsJfx = multipleCableColors;
            selectedAlignmentPointAxisJfx = selectedAlignmentPointAxis;
            availableAlignmentPointAxesJfx = availableAlignmentPointAxes;
            dataUpdatedSupport.stateUpdated();
        });
    }

    protected UpdateSupport getDataUpdatedSupport() {
        return dataUpdatedSupport;
    }

    protected UpdateSupport getUpdateExecutedSupport() {
        return updateExecutedSupport;
    }

    public EditToolOptions.OptionsType getCurrentOptionsType() {
        return currentOptionsTypeJfx;
    }

    /**
     * Resets only the type and the three boolean flags; the selection collections keep their
     * previous values until a helper that uses them overwrites them.
     */
    private void clearOptions() {
        currentOptionsType = EditToolOptions.OptionsType.NONE;
        onlyBluetoothAPSelected = false;
        onlyWifiAPSelected = false;
        multipleCableColors = false;
    }

    // ACCESS POINTS

    private void updateAccessPointOptions() {
        // An empty AP set returns before the type is set, so the type stays NONE.
        Set<AccessPoint> accessPoints = accessPointService.getSelectedRadios().getAccessPoints();
        if (accessPoints.isEmpty()) {
            return;
        }
        // Three cases: all bluetooth-only, none bluetooth-only, or mixed. Example: two beacons and
        // one Wi-Fi AP give the mixed case, so an empty set and neither flag, yet the type is
        // still ACCESSPOINT.
        if (accessPoints.stream().allMatch(AccessPoint::isOnlyBluetooth)) {
            // Only APs that have simulated radios are kept, so the set can be smaller than the
            // selection, or even empty.
            this.selectedSimulatedAPs = accessPoints.stream().filter(AccessPoint::hasSimulatedRadios)
                    .collect(Collectors.toSet());
            this.onlyBluetoothAPSelected = true;
        } else if (accessPoints.stream().allMatch(ap -> !ap.isOnlyBluetooth())) {
            this.selectedSimulatedAPs = accessPoints.stream().filter(AccessPoint::hasSimulatedRadios)
                    .collect(Collectors.toSet());
            this.onlyWifiAPSelected = true;
        } else {
            this.selectedSimulatedAPs = new HashSet<>();
        }
        this.currentOptionsType = EditToolOptions.OptionsType.ACCESSPOINT;
    }

    public Set<AccessPoint> getSelectedSimulatedAccessPoints() {
        return selectedSimulatedAPsJfx;
    }

    public boolean isOnlyBeaconsSelected() {
        return onlyBluetoothAPSelectedJfx;
    }

    public boolean isOnlyWifiAPSelected() {
        return onlyWifiAPSelectedJfx;
    }

    /**
     * Clears the handle selection, passes the domain-side simulated AP set to the access point
     * service, then fires updateExecutedSupport.
     */
    void replaceAPSetWithNewType() {
        handleSystem.getHandleSelection().clear();
        accessPointService.getMeasuredRadios(selectedSimulatedAPs);
        updateExecutedSupport.stateUpdated();
    }

    // WALL TYPES

    private void updateWallTypeOptions() {
        // Segments come directly from segment handles when any are selected; point handles are
        // only considered if no segment handle is present.
        selectedWallSegments = handleSystem.selectedHandles()
                .filter(h -> h instanceof WallSegmentHandle)
                .map(h -> ((WallSegmentHandle) h).getSegment())
                .collect(Collectors.toSet());
        if (selectedWallSegments.isEmpty()) {
            // The points are de-duplicated; the repository lookup below is made only when at least
            // two points are selected, so a single selected wall point yields no segments and no
            // wall options.
            Collection<SegmentPoint> selectedPoints = handleSystem.selectedHandles()
                    .filter(h -> h instanceof WallPointHandle)
                    .map(h -> (WallPointHandle) h)
                    .map(WallPointHandle::getSegmentPoint)
                    .collect(Collectors.toSet());
            if (selectedPoints.size() > 1) {
                // Adds the segments the repository returns for these points into the set collected
                // above.
                wallService.getWallSegmentRepository().wallSegmentsConnectedToTwoOf(selectedPoints)
                        .forEach(s -> selectedWallSegments.add(s));
            }
        }
        // The type set holds the distinct types of the chosen segments, so its size tells the
        // panel whether the selection shares one type. The adapters wrap every option in the
        // parameters model, in the model's order, together with the current length unit.
        if (!selectedWallSegments.isEmpty()) {
            selectedWallTypes = new HashSet<>();
            selectedWallSegments.forEach(s -> selectedWallTypes.add(s.getWallType()));
            List<WallType> options = wallTypeModel.getOptions();
            currentWallTypeAdapters = new ArrayList<>();
            for (WallType wallType : options) {
                currentWallTypeAdapters.add(new WallTypeAdapter(wallType, lengthUnitSelection));
            }
            this.currentOptionsType = EditToolOptions.OptionsType.WALLSEGMENT;
        }
    }

    public Set<WallSegment> getSelectedWallSegments() {
        return selectedWallSegmentsJfx;
    }

    public Set<WallType> getSelectedWallTypes() {
        return selectedWallTypesJfx;
    }

    public List<WallTypeAdapter> getCurrentWallTypeAdapters() {
        return currentWallTypeAdaptersJfx;
    }

    /**
     * Builds one command per segment whose type differs and records them as a single composite
     * command. Example: three segments, two already of newType, give one command.
     */
    void updateWallSegmentType(WallType newType) {
        List<AtomicOperationCommand> commands = new ArrayList<>();
        for (WallSegment wallSegment : selectedWallSegments) {
            if (!wallSegment.getWallType().equals(newType)) {
                Runnable runnable = () -> wallSegment.setWallType(newType);
                commands.add(new AtomicOperationCommand(runnable));
            }
        }
        // When every segment already has newType, the model selection is not changed and nothing
        // is recorded in the history.
        if (!commands.isEmpty()) {
            wallTypeModel.select(newType);
            commandExecutor.executeAndRecordQuietly(new CompositeCommand(commands));
        }
        // Fired whether or not anything changed, so listeners can refresh after every attempt.
        updateExecutedSupport.stateUpdated();
    }

    // ATTENUATION AREA TYPE

    private void updateAttenuationAreaTypeOptions() {
        // Several point handles on the same area collapse to one entry, because the areas are
        // collected into a set.
        selectedAttenuationAreas = handleSystem.selectedHandles()
                .filter(h -> h instanceof AttenuationAreaPointHandle)
                .map(h -> (AttenuationAreaPointHandle) h)
                .map(AttenuationAreaPointHandle::getAttenuationArea)
                .collect(Collectors.toSet());
        if (!selectedAttenuationAreas.isEmpty()) {
            // Distinct area types, used like the wall type set: a single element means the whole
            // selection shares one type.
            selectedAttenuationAreaTypes = selectedAttenuationAreas.stream().map(AttenuationArea::getType)
                    .distinct().collect(Collectors.toSet());
            List<AttenuationAreaType> options = attenuationAreaTypeModel.getOptions();
            currentAttenuationAreaTypeAdapters = new ArrayList<>();
            for (AttenuationAreaType type : options) {
                currentAttenuationAreaTypeAdapters.add(new AttenuationAreaTypeAdapter(type, lengthUnitSelection));
            }
            this.currentOptionsType = EditToolOptions.OptionsType.ATTENUATIONAREA;
        }
    }

    public Set<AttenuationArea> getSelectedAttenuationAreas() {
        return selectedAttenuationAreasJfx;
    }

    public Set<AttenuationAreaType> getSelectedAttenuationAreaTypes() {
        return selectedAttenuationAreaTypesJfx;
    }

    public List<AttenuationAreaTypeAdapter> getCurrentAttenuationAreaTypeAdapters() {
        return currentAttenuationAreaTypeAdaptersJfx;
    }

    /**
     * Same pattern as updateWallSegmentType: only areas whose type differs get a command, and the
     * model's selected type changes only when at least one command is recorded.
     */
    void updateAttenuationAreaType(AttenuationAreaType newType) {
        List<AtomicOperationCommand> commands = new ArrayList<>();
        for (AttenuationArea attenuationArea : selectedAttenuationAreas) {
            if (!attenuationArea.getType().equals(newType)) {
                Runnable runnable = () -> attenuationArea.setType(newType);
                commands.add(new AtomicOperationCommand(runnable));
            }
        }
        if (!commands.isEmpty()) {
            attenuationAreaTypeModel.select(newType);
            commandExecutor.executeAndRecordQuietly(new CompositeCommand(commands));
        }
        updateExecutedSupport.stateUpdated();
    }

    // CAPACITY RELATED AREAS

    private void updateCapacityRelatedAreaOptions() {
        // Only areas that are UserDefinedArea instances are kept; other capacity area kinds drop
        // out of the set.
        selectedCapacityAreas = handleSystem.selectedHandles()
                .filter(h -> h instanceof CapacityRelatedAreaPointHandle)
                .map(h -> (CapacityRelatedAreaPointHandle) h)
                .map(CapacityRelatedAreaPointHandle::getCapacityRelatedArea)
                .filter(a -> a instanceof UserDefinedArea)
                .map(a -> (UserDefinedArea) a)
                .collect(Collectors.toSet());
        // Options appear only when exactly one distinct user-defined area remains. For example,
        // four point handles of the same area qualify, but points from two areas, or from no
        // user-defined area, leave NONE.
        if (selectedCapacityAreas.size() == 1) {
            this.currentOptionsType = EditToolOptions.OptionsType.CAPACITYRELATEDAREA;
        }
    }

    public Set<UserDefinedArea> getSelectedCapacityAreas() {
        return selectedCapacityAreasJfx;
    }

    // CABLES

    private void updateCableToolOptions() {
        // Each cable point maps to the cable of the first segment the cable service reports at
        // that point; points with no segments are skipped, and points on the same cable collapse
        // into one entry.
        selectedCables = handleSystem.selectedHandles()
                .filter(h -> h instanceof CablePointHandle)
                .map(h -> (CablePointHandle) h)
                .map(CablePointHandle::getSegmentPoint)
                .map(p -> cableService.getSegmentsAt(p))
                .filter(s -> !s.isEmpty())
                .map(s -> (CableSegment) s.iterator().next())
                .map(CableSegment::getCable)
                .collect(Collectors.toSet());
        if (selectedCables.size() > 0) {
            // Colours are converted from AWT to JavaFX before being compared, so the count
            // reflects distinct JavaFX colours across the selected cables.
            selectedCableColor = new SimpleObjectProperty<>();
            HashSet<Color> cableColors = new HashSet<>();
            for (Cable cable : selectedCables) {
                cableColors.add(ColorUtils.convertAwtColorToJavaFXColor(cable.getColor()));
            }
            // With one shared colour the property shows it; with two or more it shows black, and
            // the multiple-colours flag is set for the panel.
            if (cableColors.size() == 1) {
                selectedCableColor.set(cableColors.iterator().next());
            } else {
                selectedCableColor.set(Color.BLACK);
                multipleCableColors = true;
            }
            this.currentOptionsType = EditToolOptions.OptionsType.CABLE;
        }
    }

    public Set<Cable> getSelectedCables() {
        return selectedCablesJfx;
    }

    public boolean isThereMultipleCableColors() {
        return multipleCableColorsJfx;
    }

    public SimpleObjectProperty<Color> getSelectedCableColor() {
        return selectedCableColorJfx;
    }

    /**
     * Records one command that recolours every selected cable, converting the JavaFX colour back
     * to AWT for each cable.
     */
    void updateCableColors(Color newJfxColor) {
        commandExecutor.executeAndRecordQuietly(
                new AtomicOperationCommand(() ->
                        selectedCables.forEach(c -> c.setColor(ColorUtils.convertJavaFXColorToAwtColor(newJfxColor)))));
        updateExecutedSupport.stateUpdated();
    }

    // ALIGNMENT POINTS

    private void updateAlignmentPointOptions() {
        // Handles pointing to the same axis collapse into one entry, because the axes are
        // collected into a set.
        Set<AlignmentAxis> axes = handleSystem.selectedHandles()
                .filter(h -> h instanceof AlignmentAxisHandle)
                .map(h -> (AlignmentAxisHandle) h)
                .map(AlignmentAxisHandle::getAlignmentAxis)
                .collect(Collectors.toSet());
        // Options appear only for exactly one distinct axis. The alternatives offered are the
        // model's axes without a position on the currently active map.
        if (axes.size() == 1) {
            this.selectedAlignmentPointAxis = axes.iterator().next();
            this.availableAlignmentPointAxes =
                    alignmentAxisModel.getAxesWithoutPositionOnMap(activeMapSelection.getSelectedObject());
            this.currentOptionsType = EditToolOptions.OptionsType.ALIGNMENTPOINT;
        }
    }

    public AlignmentAxis getSelectedAlignmentPointAxis() {
        return selectedAlignmentPointAxisJfx;
    }

    public List<AlignmentAxis> getAvailableAlignmentPointAxes() {
        return availableAlignmentPointAxesJfx;
    }

    /**
     * Moves the active map's position from the selected axis to newAxis: the old axis's position
     * on this map is deleted, and newAxis takes over that position.
     */
    void updateSelectedAlignmentPoint(AlignmentAxis newAxis) {
        // Choosing the already selected axis returns at once, without recording a command or
        // firing updateExecutedSupport.
        if (selectedAlignmentPointAxis.equals(newAxis)) {
            return;
        }
        // Unlike the other edit methods, this one runs its work on domainExecutor, and
        // updateExecutedSupport fires from there after the command is recorded.
        domainExecutor.execute(() -> {
            Map map = activeMapSelection.getSelectedObject();
            // The old position is read before the command runs, because the command deletes that
            // position before assigning it to newAxis.
            Position oldAxisPosition = selectedAlignmentPointAxis.getPositionForMap(map);
            commandExecutor.executeAndRecordQuietly(
                    new AtomicOperationCommand(() -> {
                        alignmentAxisModel.deleteAxisPosition(selectedAlignmentPointAxis, map);
                        newAxis.setPosition(oldAxisPosition);
                    }));
            updateExecutedSupport.stateUpdated();
        });
    }

    /**
     * NONE is the value clearOptions sets; each other constant is set by exactly one
     * update*Options helper and selects which group of getters is meaningful.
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
}
