/*
 * Finds the objects on a map that lie outside a proposed crop rectangle, asks the user to confirm
 * their deletion, and then applies the crop. cropIfAllowed drives the flow:
 * listObjectsOutsideViewport builds a map from locale key to the objects outside,
 * createAlertContent turns that map into dialog content, and on approval doCropAction deletes
 * them. The deletion runs one command quietly through the command history, which confirms the
 * viewport and removes non-survey objects, and then removes surveys or their scanning units
 * outside that command. The locale-key constants serve both as map keys and as message keys for
 * the dialog labels, so each removal step finds its objects under the key the listing step stored
 * them under.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.crop;

import com.sellenia.commons.geometry.Point;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.IncompleteArea;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.sitesurvey.model.mapnote.MapNoteContainer;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullReferencePoint;
import com.sellenia.survey.model.map.ReferencePoint;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.support.CommandHistory;
import com.sellenia.services.AccessPointService;
import com.sellenia.services.CableService;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.services.SurveyService;
import com.sellenia.support.WallService;
import com.sellenia.services.MapNoteService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

public class CropActionValidator {
    /**
     * Classpath stylesheet added to the dialog content so the style classes set below can be
     * resolved.
     */
    private static final String CROP_MODE_STYLESHEET = "com/sellenia/sitesurvey/ui/map/jfx/layers/crop/crop-mode.css";
    /**
     * Prefix for each count line in the dialog: two spaces and a bullet.
     */
    private static final String BULLET_POINT = "  \u2022 ";
    /**
     * Each key names one object category; it is the key in the map returned by
     * listObjectsOutsideViewport and is passed to Messages.getString for the category label shown
     * in the dialog.
     */
    private static final String GPS_POINT_LOCALE_KEY = "MapViewModel.GpsReferencePointsLayerText";
    private static final String ALIGNMENT_POINT_LOCALE_KEY = "MapViewModel.ReferencepointsLayerText";
    private static final String HOLE_IN_FLOOR_LOCALE_KEY = "MapViewModel.HolesInFloorLayerTitle";
    private static final String ATTENUATION_AREAS_LOCALE_KEY = "MapViewModel.AttenuationAreasLayerTitle";
    private static final String AREAS_LOCALE_KEY = "MapViewModel.AreasLayerTitle";
    private static final String WALLS_LOCALE_KEY = "MapViewModel.WallsLayerText";
    private static final String CABLES_LOCALE_KEY = "EditLineNoteAction.Title";
    private static final String SURVEYS_LOCALE_KEY = "SiteSurveyUI.surveysViewTitle";
    private static final String ACCESS_POINTS_LOCALE_KEY = "AccessPoints.SectionTitle";
    private static final String MAP_NOTES_LOCALE_KEY = "EditPictureNoteView.Title";

    private final AccessPointService accessPointService;
    private final SurveyService surveyService;
    private final AlignmentAxisRepository alignmentAxisRepository;
    private final MapNoteService mapNoteService;
    private final CableService cableService;
    private final WallService wallService;
    private final CapacityRelatedAreaService capacityRelatedAreaService;
    private final HoleInFloorRepository holeInFloorRepository;
    private final AttenuationAreaRepository attenuationAreaRepository;
    private final CommandHistory commandHistory;

    /**
     * Stores the services and repositories used both to find objects outside the crop and to
     * remove them, plus the command history that runs the crop.
     */
    public CropActionValidator(AccessPointService accessPointService, SurveyService surveyService, AlignmentAxisRepository alignmentAxisRepository, MapNoteService mapNoteService, CableService cableService, WallService wallService, CapacityRelatedAreaService capacityRelatedAreaService, HoleInFloorRepository holeInFloorRepository, AttenuationAreaRepository attenuationAreaRepository, CommandHistory commandHistory) {
        this.accessPointService = accessPointService;
        this.surveyService = surveyService;
        this.alignmentAxisRepository = alignmentAxisRepository;
        this.mapNoteService = mapNoteService;
        this.cableService = cableService;
        this.wallService = wallService;
        this.capacityRelatedAreaService = capacityRelatedAreaService;
        this.holeInFloorRepository = holeInFloorRepository;
        this.attenuationAreaRepository = attenuationAreaRepository;
        this.commandHistory = commandHistory;
    }

    /**
     * Crops the map to rectangle2D, asking first when anything would be deleted. When objects fall
     * outside, the dialog decides: APPLY crops and deletes, then doConfirm runs; cancel leaves
     * everything unchanged and doConfirm is not run. When nothing is outside, only the viewport is
     * set, with no dialog, and then doConfirm runs.
     */
    public void cropIfAllowed(Rectangle2D rectangle2D, Map map, CropController cropController, WindowContext windowContext, Optional<Runnable> doConfirm) {
        java.util.Map<String, Collection<?>> objectsOutsideViewport = listObjectsOutsideViewport(rectangle2D, map);
        if (isObjectsOutsideViewport(objectsOutsideViewport)) {
            // Runs doConfirm only after the dialog reports that the crop was applied.
            Consumer<Boolean> dialogResultAction = confirm -> {
                if (confirm) {
                    doConfirm.ifPresent(Runnable::run);
                }
            };
            dialogResultAction.accept(showConfirmationDialog(windowContext, objectsOutsideViewport, map, cropController));
        }
        else {
            // Nothing has to be deleted here, so the command only confirms the viewport.
            commandHistory.executeQuietly(new AtomicOperationCommand(cropController::setConfirmedViewportToMap));
            doConfirm.ifPresent(Runnable::run);
        }
    }

    /**
     * Returns, for each of the ten category keys, the objects on map that lie at least partly
     * outside rectangle2D. Every key is put even when its collection is empty, which
     * createCropCommand and doCropAction rely on, since they call get(key) and iterate the result
     * directly. Points exactly on the rectangle edge count as inside.
     */
    public java.util.Map<String, Collection<?>> listObjectsOutsideViewport(Rectangle2D rectangle2D, Map map) {
        // Corners passed to isOutsideViewPort; minPoint holds the smallest x and y, maxPoint the
        // largest.
        javafx.geometry.Point2D minPoint = new javafx.geometry.Point2D(rectangle2D.getMinX(), rectangle2D.getMinY());
        javafx.geometry.Point2D maxPoint = new javafx.geometry.Point2D(rectangle2D.getMaxX(), rectangle2D.getMaxY());
        java.util.Map<String, Collection<?>> objectsOutsideViewport = new HashMap<>();

        // Access points of every map are listed, so they are first narrowed to this map.
        objectsOutsideViewport.put(ACCESS_POINTS_LOCALE_KEY, accessPointService.getAccessPoints().stream()
                .filter(accessPoint -> accessPoint.getPosition().getMap().equals(map))
                .filter(accessPoint -> isOutsideViewPort(accessPoint.getPosition().getPoint().getX(), accessPoint.getPosition().getPoint().getY(), minPoint, maxPoint))
                .collect(Collectors.toList()));

        // A HashSet, so a survey with several edges outside is counted once; the dialog shows the
        // set's size.
        HashSet<Survey> surveysOutsideViewport = new HashSet<>();
        surveyService.getSurveys().stream().filter(survey -> survey.isOnMap(map))
                .forEach(survey -> survey.getRecording().getRoute().edgeIterator().forEachRemaining(e -> {
                    // An edge puts its survey on the list when either endpoint is outside.
                    if (isOutsideViewPort(e.startPosition().getPoint().getX(), e.startPosition().getPoint().getY(), minPoint, maxPoint)
                            || isOutsideViewPort(e.endPosition().getPoint().getX(), e.endPosition().getPoint().getY(), minPoint, maxPoint)) {
                        surveysOutsideViewport.add(survey);
                    }
                }));
        objectsOutsideViewport.put(SURVEYS_LOCALE_KEY, surveysOutsideViewport);

        // Map notes are already fetched for this map, so only the position test applies.
        objectsOutsideViewport.put(MAP_NOTES_LOCALE_KEY, mapNoteService.getMapNotes(map).stream()
                .filter(mapNoteContainer -> isOutsideViewPort(mapNoteContainer.getPosition().getPoint(), minPoint, maxPoint))
                .collect(Collectors.toList()));

        objectsOutsideViewport.put(CABLES_LOCALE_KEY, cableService.getCableRepository().listAll().stream()
                .filter(cable -> cable.getPosition().getMap().equals(map))
                .filter(cable -> isOutsideViewPort(cable.getPosition().getPoint(), minPoint, maxPoint))
                .collect(Collectors.toList()));

        // A wall segment counts when either endpoint, P1 or P2, is outside.
        objectsOutsideViewport.put(WALLS_LOCALE_KEY, wallService.getWallRepository().listAll().stream()
                .filter(wallSegment -> wallSegment.isOnMap(map))
                .filter(wallSegment -> isOutsideViewPort(wallSegment.getP1().getPosition().getPoint(), minPoint, maxPoint) || isOutsideViewPort(wallSegment.getP2().getPosition().getPoint(), minPoint, maxPoint))
                .collect(Collectors.toList()));

        // Each area type goes under its own key; addOutcroppedAreas applies the per-point test.
        addOutcroppedAreas(capacityRelatedAreaService.getAreaRepository().getAreasForMap(map.getId()).collect(Collectors.toList()), AREAS_LOCALE_KEY, minPoint, maxPoint, objectsOutsideViewport);
        addOutcroppedAreas(attenuationAreaRepository.getAreasForMap(map.getId()).collect(Collectors.toList()), ATTENUATION_AREAS_LOCALE_KEY, minPoint, maxPoint, objectsOutsideViewport);
        addOutcroppedAreas(holeInFloorRepository.getAreasForMap(map.getId()).collect(Collectors.toList()), HOLE_IN_FLOOR_LOCALE_KEY, minPoint, maxPoint, objectsOutsideViewport);

        objectsOutsideViewport.put(ALIGNMENT_POINT_LOCALE_KEY, alignmentAxisRepository.listAll().stream()
                .filter(axis -> axis.hasPositionOnMap(map))
                .filter(axis -> isOutsideViewPort(axis.getPositionForMap(map).getPoint(), minPoint, maxPoint))
                .collect(Collectors.toList()));

        // Stays empty when the map has no projection, so the GPS key is still present.
        List<ReferencePoint> gpsReferencePointsOutsideViewport = new ArrayList<>();
        if (map.getProjection() != null) {
            // NullReferencePoint entries are skipped, so only real reference points can be listed
            // for deletion.
            gpsReferencePointsOutsideViewport = map.getProjection().getReferencePoints().stream()
                    .filter(point -> !(point instanceof NullReferencePoint))
                    .filter(point -> isOutsideViewPort(point.getMapPoint(), minPoint, maxPoint))
                    .collect(Collectors.toList());
        }
        objectsOutsideViewport.put(GPS_POINT_LOCALE_KEY, gpsReferencePointsOutsideViewport);
        return objectsOutsideViewport;
    }
   /*
    * Collects every area that has at least one point outside of the viewport and puts them
    * into objectsOutsideViewport under the given locale key.
    * */
    private void addOutcroppedAreas(List<IncompleteArea> areas, String areaLocaleKey, javafx.geometry.Point2D minPoint, javafx.geometry.Point2D maxPoint, java.util.Map<String, Collection<?>> objectsOutsideViewport) {
        // The HashSet removes duplicates: an area with three points outside is added once, so it
        // counts as 1.
        HashSet<IncompleteArea> areasOutsideViewport = new HashSet<>();
        areas.forEach(area -> area.getPoints().forEach(point -> {
            if (isOutsideViewPort(point.getPoint(), minPoint, maxPoint)) {
                areasOutsideViewport.add(area);
            }
        }));
        objectsOutsideViewport.put(areaLocaleKey, areasOutsideViewport);
    }

    /**
     * Builds the dialog body: a header only when something will be deleted, one count line per
     * non-empty category, then the undo warning and the confirmation text, which are always added.
     */
    public VBox createAlertContent(java.util.Map<String, Collection<?>> objectsOutsideViewport) {
        TextFlow textFlow = new TextFlow();

        // HashMap key order is unspecified; access point and survey lines are inserted at index 0
        // so they come before every other category, though their order relative to each other
        // follows iteration order.
        for (String key : objectsOutsideViewport.keySet()) {
            // Empty categories get no line.
            if (objectsOutsideViewport.get(key).isEmpty()) {
                continue;
            } else if (!ACCESS_POINTS_LOCALE_KEY.equals(key) && !SURVEYS_LOCALE_KEY.equals(key)) {
                textFlow.getChildren().add(getCount(key, objectsOutsideViewport.get(key)));
            } else {
                textFlow.getChildren().add(0, getCount(key, objectsOutsideViewport.get(key)));
            }
        }

        String dialogText = Messages.getString("CropTool.ObjectsWillBeDeleted") + ":\n";
        VBox vBox = new VBox();

        // With all collections empty, only the two closing texts appear.
        if (isObjectsOutsideViewport(objectsOutsideViewport)) {
            vBox.getChildren().addAll(wrapInText(dialogText), textFlow);
        }
        vBox.getChildren().add(wrapInText(Messages.getString("CropTool.SurveyDeletionNotUndoable") + "\n"));
        vBox.getChildren().add(wrapInText(Messages.getString("CropTool.ConfirmViewport")));
        vBox.getStylesheets().add(CROP_MODE_STYLESHEET);
        vBox.getStyleClass().add("alert-content");

        return vBox;
    }

    /**
     * Formats one count line; for the walls key with 4 segments it gives the bullet prefix, the
     * localized walls label, ": 4" and a line break.
     */
    private Text getCount(String key, Collection<?> textToAdd) {
        if (textToAdd.isEmpty()) {
            return new Text();
        }
        Text text = wrapInText(BULLET_POINT + Messages.getString(key) + ": " + textToAdd.size() + "\n");
        // Access points and surveys get the highlighted-important class, all other categories
        // highlighted.
        JavaFXStyle.replaceWithStyleClass(text.getStyleClass(), ACCESS_POINTS_LOCALE_KEY.equals(key) || SURVEYS_LOCALE_KEY.equals(key) ? "highlighted-important" : "highlighted", "alert-text");
        return text;
    }

    /**
     * Plain text node carrying the alert-text style class used throughout the dialog.
     */
    private Text wrapInText(String s) {
        Text textNode = new Text(s);
        textNode.getStyleClass().add("alert-text");
        return textNode;
    }

    /**
     * Shows a warning with APPLY and CANCEL and, on APPLY, performs the crop before returning
     * true.
     */
    private boolean showConfirmationDialog(WindowContext windowContext, java.util.Map<String, Collection<?>> objectsToBeDeleted, Map map, CropController cropController) {
        VBox alertContent = createAlertContent(objectsToBeDeleted);

        Optional<ButtonType> buttonTypeOptional = windowContext.showAlert(AlertUtil.createAlertWithNode(Alert.AlertType.WARNING, Optional.empty(),
                alertContent,
                ButtonType.APPLY, ButtonType.CANCEL));

        // An absent result, such as a dialog closed without a button, is treated as CANCEL.
        if (ButtonType.APPLY.equals(buttonTypeOptional.orElse(ButtonType.CANCEL))) {
            doCropAction(objectsToBeDeleted, map, cropController);
            return true;
        }
        return false;
    }

    /**
     * Wraps the viewport change and all non-survey deletions in one AtomicOperationCommand. The
     * casts depend on the element types listObjectsOutsideViewport stored under each key; any
     * other type under a key would throw ClassCastException when the command runs.
     */
    private AtomicOperationCommand createCropCommand(java.util.Map<String, Collection<?>> objectsToBeDeleted, Map map, CropController cropController) {
        return new AtomicOperationCommand(() -> {
            // The viewport is set first, inside the same command as the deletions.
            cropController.setConfirmedViewportToMap();
            //delete non-survey elements
            objectsToBeDeleted.get(ACCESS_POINTS_LOCALE_KEY).forEach(accessPoint -> accessPointService.removeAccessPoint((AccessPoint) accessPoint));
            objectsToBeDeleted.get(MAP_NOTES_LOCALE_KEY).forEach(mapNoteContainer -> mapNoteService.removeMapNote((MapNoteContainer) mapNoteContainer));
            objectsToBeDeleted.get(CABLES_LOCALE_KEY).forEach(cable -> cableService.removeCablePoint((SegmentPoint) cable));
            objectsToBeDeleted.get(WALLS_LOCALE_KEY).forEach(wall -> wallService.removeWallSegment((WallSegment) wall));
            objectsToBeDeleted.get(AREAS_LOCALE_KEY).forEach(area -> capacityRelatedAreaService.getAreaRepository().remove((CapacityRelatedArea) area));
            objectsToBeDeleted.get(ALIGNMENT_POINT_LOCALE_KEY).forEach(point -> alignmentAxisRepository.remove((AlignmentAxis) point));
            objectsToBeDeleted.get(ATTENUATION_AREAS_LOCALE_KEY).forEach(area -> attenuationAreaRepository.remove((AttenuationArea) area));
            objectsToBeDeleted.get(HOLE_IN_FLOOR_LOCALE_KEY).forEach(area -> holeInFloorRepository.remove((HoleInFloor) area));
            // Each removal replaces the projection with a copy lacking that point, so removing two
            // points sets the projection twice, the second copy built from the first.
            objectsToBeDeleted.get(GPS_POINT_LOCALE_KEY).forEach(point -> map.setProjection(map.getProjection().withRemoved((ReferencePoint) point)));
        });
    }

    /**
     * Runs the command first, then removes surveys outside it, so the survey removals are not part
     * of the command given to commandHistory.
     */
    private void doCropAction(java.util.Map<String, Collection<?>> objectsToBeDeleted, Map map, CropController cropController) {
        commandHistory.executeQuietly(createCropCommand(objectsToBeDeleted, map, cropController));

        //delete survey elements
        objectsToBeDeleted.get(SURVEYS_LOCALE_KEY).forEach(survey -> {
            //prepare for survey deletion
            List<Track> tracks = new ArrayList<>();
            ((Survey) survey).getRecording().trackIterator().forEachRemaining(tracks::add);

            if (!tracks.isEmpty()) {
                // A survey with recorded tracks loses the scanning unit of each track, so two
                // tracks give two removeScanningUnit calls; removeSurvey is called only for a
                // survey without tracks.
                tracks.forEach(track -> surveyService.removeScanningUnit((Survey) survey, track.getScanningUnit()));
            }
            else {
                surveyService.removeSurvey((Survey) survey);
            }
        });
    }

    /**
     * Crops without a dialog: recomputes the objects outside rectangle2D and deletes all of them.
     */
    public void doCropAction(Rectangle2D rectangle2D, Map map, CropController cropController) {
        doCropAction(listObjectsOutsideViewport(rectangle2D, map), map, cropController);
    }

    /**
     * True when at least one category is non-empty; an empty map gives false.
     */
    private boolean isObjectsOutsideViewport(java.util.Map<String, Collection<?>> objectsOutsideViewport) {
        return objectsOutsideViewport.values().stream().anyMatch(l -> !l.isEmpty());
    }

    /**
     * Overload for model points that delegates to the coordinate test below.
     */
    private boolean isOutsideViewPort(Point<Double> point, javafx.geometry.Point2D top, javafx.geometry.Point2D bottom) {
        return isOutsideViewPort(point.getX(), point.getY(), top, bottom);
    }

    /**
     * top and bottom are the min and max corners. The comparisons are strict, so for a rectangle
     * spanning x 0 to 100, x = 100 is inside and x = 100.5 is outside.
     */
    private boolean isOutsideViewPort(double x, double y, javafx.geometry.Point2D top, javafx.geometry.Point2D bottom) {
        return x < top.getX() || y < top.getY() || x > bottom.getX() || y > bottom.getY();
    }
}
