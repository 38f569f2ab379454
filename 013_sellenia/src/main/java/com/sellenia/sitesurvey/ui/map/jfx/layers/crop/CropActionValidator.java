/*
 * Before a map is cropped to a viewport rectangle, gathers every object on that map with a point
 * outside the rectangle into a map keyed by message key, then either crops at once when nothing
 * would be lost or shows a warning that lists counts per kind and crops only on Apply. That keyed
 * map is the shared data: listObjectsOutsideViewport builds it, createAlertContent renders it, and
 * createCropCommand and doCropAction consume it. Cropping and callbacks run on the AWT thread and
 * the dialog on the JavaFX thread. The viewport change and all deletions run as one atomic command
 * recorded in the command history, while affected surveys are refreshed afterwards, outside that
 * command.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.crop;

import com.sellenia.commons.geometry.Point;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.IncompleteArea;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullReferencePoint;
import com.sellenia.survey.model.map.ReferencePoint;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.accesspoint.CableService;
import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.accesspoint.PictureNoteManager;
import com.sellenia.accesspoint.SurveyRepositorySync;
import com.sellenia.accesspoint.WallService;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.AccessPointService;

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
     * Prefix for each count line in the dialog: two spaces and a bullet character.
     */
    private static final String BULLET_POINT = "  \u2022 ";

    // GPS reference points and alignment points are listed under separate keys
    private static final String GPS_POINT_LOCALE_KEY = "MapViewModel.GpsReferencePointsLayerText";
    private static final String ALIGNMENT_POINT_LOCALE_KEY = "MapViewModel.ReferencepointsLayerText";

    /**
     * Each key is used both as a key in the outcropped-objects map and as a Messages lookup for
     * its label. Keys must stay distinct, because put would overwrite a category and
     * createCropCommand casts each collection's elements by key.
     */
    private static final String HOLE_IN_FLOOR_LOCALE_KEY = "MapViewModel.HolesInFloorLayerTitle";
    private static final String ATTENUATION_AREAS_LOCALE_KEY = "MapViewModel.AttenuationAreasLayerTitle";
    private static final String AREAS_LOCALE_KEY = "MapViewModel.AreasLayerTitle";
    private static final String WALLS_LOCALE_KEY = "MapViewModel.WallsLayerText";
    private static final String CABLES_LOCALE_KEY = "EditLineNoteAction.Title";
    private static final String SURVEYS_LOCALE_KEY = "SiteSurveyUI.surveysViewTitle";
    private static final String ACCESS_POINTS_LOCALE_KEY = "AccessPoints.SectionTitle";
    private static final String MAP_NOTES_LOCALE_KEY = "EditPictureNoteView.Title";

    private final AccessPointService accessPointService;

    private final SurveyRepositorySync surveyService;

    private final AlignmentAxisRepository alignmentAxisRepository;

    private final PictureNoteManager pictureNoteService;

    private final CableService cableService;

    private final WallService wallService;

    private final CapacityRelatedAreaService capacityRelatedAreaService;

    private final HoleInFloorRepository holeInFloorRepository;

    private final AttenuationAreaRepository attenuationAreaRepository;

    /**
     * Command history through which the viewport change and deletions are executed and recorded as
     * a single command.
     */
    private final CommandHistory executor;

    public CropActionValidator(
            AccessPointService accessPointService,
            SurveyRepositorySync surveyService,
            AlignmentAxisRepository alignmentAxisRepository,
            PictureNoteManager pictureNoteService,
            CableService cableService,
            WallService wallService,
            CapacityRelatedAreaService capacityRelatedAreaService,
            HoleInFloorRepository holeInFloorRepository,
            AttenuationAreaRepository attenuationAreaRepository,
            CommandHistory executor) {
        this.accessPointService = accessPointService;
        this.surveyService = surveyService;
        this.alignmentAxisRepository = alignmentAxisRepository;
        this.pictureNoteService = pictureNoteService;
        this.cableService = cableService;
        this.wallService = wallService;
        this.capacityRelatedAreaService = capacityRelatedAreaService;
        this.holeInFloorRepository = holeInFloorRepository;
        this.attenuationAreaRepository = attenuationAreaRepository;
        this.executor = executor;
    }

    /**
     * The list of outcropped objects is computed on the calling thread before any thread hop. With
     * nothing outside, only the confirmed viewport is set, as a recorded command on the AWT
     * thread, and the callback runs right after it. Otherwise the dialog is shown on the JavaFX
     * thread and the callback runs on the AWT thread only if the user pressed Apply; on Cancel
     * nothing is cropped and no callback runs.
     */
    public void cropIfAllowed(Rectangle2D viewport, Map surveyMap, CropController controller, WindowContext context, Optional<Runnable> callbackWhenApplied) {
        java.util.Map<String, Collection<?>> outcroppedObjects = listObjectsOutsideViewport(viewport, surveyMap);
        if (!isObjectsOutsideViewport(outcroppedObjects)) {
            SwingUtilitiesSellenia.runInAwtThread(() -> {
                executor.executeAndRecordQuietly(new AtomicOperationCommand(() -> controller.setConfirmedViewportToMap()));
                callbackWhenApplied.ifPresent(r -> r.run());
            });
        } else {
            // confirmed is the result of showConfirmationDialog, which is true only when Apply was
            // chosen and the crop was scheduled.
            Consumer<Boolean> runAfterPossibleCrop = confirmed -> {
                if (confirmed) {
                    callbackWhenApplied.ifPresent(r -> SwingUtilitiesSellenia.runInAwtThread(r));
                }
            };
            JavaFXUtil.runLaterInJfxThread(() -> runAfterPossibleCrop.accept(showConfirmationDialog(context, outcroppedObjects, surveyMap, controller)));
        }
    }

    /**
     * Fills exactly ten keys, each always present, with an empty collection when nothing of that
     * kind lies outside. createCropCommand and doCropAction call get(...).forEach without null
     * checks, so a new category must be added here as well as in those methods.
     */
    public java.util.Map<String, Collection<?>> listObjectsOutsideViewport(Rectangle2D viewport, Map surveyMap) {
        // Points exactly on an edge count as inside. For example, with minX 0, minY 0, maxX 100
        // and maxY 50, the point (100, 50) stays inside, while (100.1, 10) and (5, -1) are
        // outside.
        Point2D upperLeft = new Point2D(viewport.getMinX(), viewport.getMinY());
        Point2D lowerRight = new Point2D(viewport.getMaxX(), viewport.getMaxY());

        java.util.Map<String, Collection<?>> outcroppedObjects = new HashMap<>();

        // The service returns access points from all maps, so they are first limited to this map
        // by their position's map.
        outcroppedObjects.put(ACCESS_POINTS_LOCALE_KEY,
                accessPointService.getAllAccessPoints().stream()
                        .filter(ap -> ap.getPosition().getMap().equals(surveyMap))
                        .filter(ap -> isOutsideViewPort(ap.getPosition().getPoint().getX(), ap.getPosition().getPoint().getY(), upperLeft, lowerRight))
                        .collect(Collectors.toList()));

        // A survey counts if the start or end of any route edge lies outside. The HashSet keeps a
        // survey with several such edges from being counted or refreshed more than once.
        Collection<Survey> surveys = new HashSet<>();
        surveyService.getSurveys().stream()
                .filter(s -> s.isOnMap(surveyMap))
                .forEach(s -> s.getRecording().getRoute().edgeIterator().forEachRemaining(e -> {
                    if (isOutsideViewPort(e.startPosition().getPoint().getX(), e.startPosition().getPoint().getY(), upperLeft, lowerRight)
                            || isOutsideViewPort(e.endPosition().getPoint().getX(), e.endPosition().getPoint().getY(), upperLeft, lowerRight)) {
                        surveys.add(s);
                    }
                }));
        outcroppedObjects.put(SURVEYS_LOCALE_KEY, surveys);

        // findNotesOnMap already limits notes to this map, so only the position test is applied.
        outcroppedObjects.put(MAP_NOTES_LOCALE_KEY,
                pictureNoteService.findNotesOnMap(surveyMap).stream()
                        .filter(note -> isOutsideViewPort(note.getPosition().getPoint(), upperLeft, lowerRight))
                        .collect(Collectors.toList()));

        // Cables are listed per point, not per cable: each segment point outside becomes its own
        // entry and is removed on its own.
        outcroppedObjects.put(CABLES_LOCALE_KEY,
                cableService.getCablePointRepository().listAll().stream()
                        .filter(point -> point.getPosition().getMap().equals(surveyMap))
                        .filter(point -> isOutsideViewPort(point.getPosition().getPoint(), upperLeft, lowerRight))
                        .collect(Collectors.toList()));

        // A wall segment is listed if either endpoint is outside, even when the other endpoint
        // lies inside.
        outcroppedObjects.put(WALLS_LOCALE_KEY,
                wallService.getWallSegmentRepository().listAll().stream()
                        .filter(wall -> wall.isOnMap(surveyMap))
                        .filter(wall -> isOutsideViewPort(wall.getP1().getPosition().getPoint(), upperLeft, lowerRight) || isOutsideViewPort(wall.getP2().getPosition().getPoint(), upperLeft, lowerRight))
                        .collect(Collectors.toList()));

        // The capacity, attenuation and hole-in-floor repositories are all looked up by map id and
        // share one helper that lists an area if any of its vertices is outside.
        addOutcroppedAreas(
                capacityRelatedAreaService.getCapacityRelatedAreaRepository().getAreasForMap(surveyMap.getId()).collect(Collectors.toList()),
                AREAS_LOCALE_KEY,
                upperLeft,
                lowerRight,
                outcroppedObjects);
        addOutcroppedAreas(
                attenuationAreaRepository.getAreasForMap(surveyMap.getId()).collect(Collectors.toList()),
                ATTENUATION_AREAS_LOCALE_KEY,
                upperLeft,
                lowerRight,
                outcroppedObjects);
        addOutcroppedAreas(
                holeInFloorRepository.getAreasForMap(surveyMap.getId()).collect(Collectors.toList()),
                HOLE_IN_FLOOR_LOCALE_KEY,
                upperLeft,
                lowerRight,
                outcroppedObjects);

        // hasPositionOnMap is checked first because getPositionForMap is only asked for points
        // placed on this map.
        outcroppedObjects.put(ALIGNMENT_POINT_LOCALE_KEY, alignmentAxisRepository.listAll().stream()
                .filter(point -> point.hasPositionOnMap(surveyMap))
                .filter(point -> isOutsideViewPort(point.getPositionForMap(surveyMap).getPoint(), upperLeft, lowerRight))
                .collect(Collectors.toList()));

        // Defaults to an empty list so the GPS key is present even when the map has no projection.
        List<ReferencePoint> gpsPoints = new ArrayList<>();
        if (surveyMap.getProjection() != null) {
            gpsPoints =
                    surveyMap.getProjection().getReferencePoints().stream()
                            .filter(p -> !(p instanceof NullReferencePoint))
                            .filter(p -> isOutsideViewPort(p.getMapPoint(), upperLeft, lowerRight))
                            .collect(Collectors.toList());
        }
        outcroppedObjects.put(GPS_POINT_LOCALE_KEY, gpsPoints);
        return outcroppedObjects;
    }

    /**
     * An area is added once per vertex outside, and the HashSet collapses the repeats. For
     * example, a four-vertex area with two vertices outside is added twice but appears once in the
     * count.
     */
    private void addOutcroppedAreas(List<IncompleteArea> areas, String localeKey, Point2D upperLeft, Point2D lowerRight, java.util.Map<String, Collection<?>> outcroppedObjects) {
        Collection<IncompleteArea> outcropped = new HashSet<>();
        areas.forEach(area -> area.getPoints().stream()
                .forEach(p -> {
                    if (isOutsideViewPort(p.getPoint(), upperLeft, lowerRight)) {
                        outcropped.add(area);
                    }
                }));
        outcroppedObjects.put(localeKey, outcropped);
    }

    /**
     * HashMap iteration order is unspecified, so access points and surveys are inserted at index 0
     * to place them above the other categories. Which of those two ends up first still depends on
     * iteration order. Empty categories add empty Text nodes that show nothing.
     */
    public VBox createAlertContent(java.util.Map<String, Collection<?>> outcroppedObjects) {
        TextFlow textFlow = new TextFlow();
        for (String key : outcroppedObjects.keySet()) {
            if (ACCESS_POINTS_LOCALE_KEY.equals(key) || SURVEYS_LOCALE_KEY.equals(key)) {
                textFlow.getChildren().add(0, getCount(key, outcroppedObjects.get(key)));
            } else {
                textFlow.getChildren().add(getCount(key, outcroppedObjects.get(key)));
            }
        }

        String headline = Messages.getString("CropTool.ObjectsWillBeDeleted") + ":\n";

        VBox box = new VBox();
        // The headline and the count list appear only when something lies outside; the note on
        // survey deletion and the confirmation prompt are always added.
        if (isObjectsOutsideViewport(outcroppedObjects)) {
            box.getChildren().addAll(wrapInText(headline), textFlow);
        }
        box.getChildren().add(wrapInText(Messages.getString("CropTool.SurveyDeletionNotUndoable") + "\n"));

        box.getChildren().add(wrapInText(Messages.getString("CropTool.ConfirmViewport")));
        box.getStylesheets().add("com/sellenia/sitesurvey/ui/map/jfx/layers/crop/crop-mode.css");
        box.getStyleClass().add("alert-content");

        return box;
    }

    /**
     * Returns an empty Text for an empty collection. Otherwise it builds one line such as the
     * bullet, the localized label, ": 3" and a newline for three walls.
     */
    private Text getCount(String locale, Collection<?> objects) {
        if (objects.isEmpty()) {
            return new Text();
        }

        Text text = wrapInText(BULLET_POINT + Messages.getString(locale) + ": " + objects.size() + "\n");
        // The same two categories that are moved to the top also get the highlighted style.
        if (ACCESS_POINTS_LOCALE_KEY.equals(locale) || SURVEYS_LOCALE_KEY.equals(locale)) {
            text.getStyleClass().add("highlighted-text");
        }
        return text;
    }

    private Text wrapInText(String text) {
        Text t = new Text(text);
        t.getStyleClass().add("alert-text");
        return t;
    }

    /**
     * Runs on the JavaFX thread and blocks on the dialog through showAlert. An empty choice, such
     * as a dialog closed without a button, is treated as Cancel. On Apply the crop is only queued
     * on the AWT thread, and true is returned without waiting for it.
     */
    private boolean showConfirmationDialog(WindowContext context, java.util.Map<String, Collection<?>> outcroppedObjects, Map surveyMap, CropController controller) {
        VBox alertContent =  createAlertContent(outcroppedObjects);
        Optional<ButtonType> choice = context.showAlert(UIUtil.createAlertWithNode(Alert.AlertType.WARNING, Optional.empty(), alertContent, ButtonType.APPLY, ButtonType.CANCEL));

        if (ButtonType.APPLY.equals(choice.orElse(ButtonType.CANCEL))) {
            SwingUtilitiesSellenia.runInAwtThread(() -> doCropAction(outcroppedObjects, surveyMap, controller));
            return true;
        }
        return false;
    }

    /**
     * The confirmed viewport is set first, then each category is removed. Every cast relies on the
     * element types that listObjectsOutsideViewport stores under that key. Surveys are not part of
     * this command; doCropAction handles them afterwards.
     */
    private AtomicOperationCommand createCropCommand(java.util.Map<String, Collection<?>> outcroppedObjects, Map surveyMap, CropController controller) {
        return new AtomicOperationCommand(() -> {
            ((Runnable) () -> controller.setConfirmedViewportToMap()).run();

            // Access points go through removeIfUnmeasured, unlike the other kinds, which are
            // removed outright.
            outcroppedObjects.get(ACCESS_POINTS_LOCALE_KEY).forEach(ap -> accessPointService.removeIfUnmeasured((AccessPoint) ap));
            outcroppedObjects.get(MAP_NOTES_LOCALE_KEY).forEach(n -> pictureNoteService.removeNote((PictureNote) n));
            outcroppedObjects.get(CABLES_LOCALE_KEY).forEach(c -> cableService.removePoint((SegmentPoint) c));
            outcroppedObjects.get(WALLS_LOCALE_KEY).forEach(w -> wallService.removeWallSegment((WallSegment) w));
            outcroppedObjects.get(AREAS_LOCALE_KEY).forEach(c -> capacityRelatedAreaService.getCapacityRelatedAreaRepository().remove((CapacityRelatedArea) c));
            outcroppedObjects.get(ALIGNMENT_POINT_LOCALE_KEY).forEach(p -> alignmentAxisRepository.remove((AlignmentAxis) p));
            outcroppedObjects.get(ATTENUATION_AREAS_LOCALE_KEY).forEach(a -> attenuationAreaRepository.remove((AttenuationArea) a));
            outcroppedObjects.get(HOLE_IN_FLOOR_LOCALE_KEY).forEach(h -> holeInFloorRepository.remove((HoleInFloor) h));
            // Each removal reads the current projection and stores a copy without that point, so
            // successive removals build on each other. The GPS list is non-empty only if a
            // projection existed when the list was built.
            outcroppedObjects.get(GPS_POINT_LOCALE_KEY).forEach(p -> surveyMap.setProjection(surveyMap.getProjection().withRemoved((ReferencePoint) p)));
        });
    }


    /**
     * Executes and records the crop command first, then refreshes every survey that had route
     * edges outside the viewport. These refreshes are not part of the recorded command.
     */
    private void doCropAction(java.util.Map<String, Collection<?>> outcroppedObjects, Map surveyMap, CropController controller) {
        executor.executeAndRecordQuietly(createCropCommand(outcroppedObjects, surveyMap, controller));
        outcroppedObjects.get(SURVEYS_LOCALE_KEY).forEach(survey -> {
            // Tracks are copied into a list so the code can test for none before choosing between
            // a per-unit refresh and a whole-survey refresh.
            List<Track> tracks = new ArrayList<>();
            ((Survey) survey).getRecording().trackIterator().forEachRemaining(t -> tracks.add(t));
            // A survey with tracks is refreshed once per track's scanning unit; a survey without
            // tracks is refreshed as a whole.
            if (!tracks.isEmpty()) {
                tracks.forEach(t -> surveyService.refreshSurveyUnit((Survey) survey, t.getScanningUnit()));
            } else {
                surveyService.refreshSurvey((Survey) survey);
            }
        });
    }

    /**
     * Recomputes the outcropped objects and crops with no dialog and no thread hop, on the calling
     * thread.
     */
    public void doCropAction(Rectangle2D viewport, Map surveyMap, CropController controller) {
        java.util.Map<String, Collection<?>> outcroppedObjects = listObjectsOutsideViewport(viewport, surveyMap);
        doCropAction(outcroppedObjects, surveyMap, controller);
    }

    /**
     * Uses the same test as cropIfAllowed, so it returns true exactly when cropIfAllowed would
     * show the confirmation dialog for the same viewport and map.
     */
    public boolean wouldDeleteObjects(Rectangle2D viewport, Map surveyMap) {
        java.util.Map<String, Collection<?>> outcroppedObjects = listObjectsOutsideViewport(viewport, surveyMap);
        return isObjectsOutsideViewport(outcroppedObjects);
    }

    /**
     * Since every key is always present, this is true when at least one category is non-empty. An
     * entirely empty map gives false.
     */
    private boolean isObjectsOutsideViewport(java.util.Map<String, Collection<?>> outcroppedObjects) {
        return outcroppedObjects.values().stream()
                .filter(c -> !c.isEmpty())
                .findAny().isPresent();
    }

    private boolean isOutsideViewPort(Point<Double> point, Point2D upperLeft, Point2D lowerRight) {
        return isOutsideViewPort(point.getX(), point.getY(), upperLeft, lowerRight);
    }

    /**
     * Uses strict comparisons, so a point on the rectangle's border counts as inside.
     */
    private boolean isOutsideViewPort(double x, double y, Point2D upperLeft, Point2D lowerRight) {
        return x < upperLeft.getX() || y < upperLeft.getY() || x > lowerRight.getX() || y > lowerRight.getY();
    }

}
