/*
 * Turns edits to the survey's planning inputs into requests for a new assisted-planning run. The
 * constructor registers one anonymous RepositoryListener on each of seven sources: requirements,
 * access points, wall points, wall types, attenuation areas, holes in floor and coverage areas.
 * Each handler that reacts calls requestAssistedPlanning, which forwards to the shared
 * DefaultAssistedPlanningController. What a request leads to is left entirely to that controller.
 * Nothing here removes the listeners, so they stay registered for as long as the repositories hold
 * them.
 */
package com.sellenia.sitesurvey.ui.planning.assisted;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaRepository;
import com.sellenia.sitesurvey.model.coverage.CoverageArea;
import com.sellenia.sitesurvey.model.coverage.CoverageAreaRepository;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.WallPointRepository;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.model.walls.WallTypeRepository;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

/**
 * Keeps no state besides the controller reference; all of its work is done by the listeners the
 * constructor attaches.
 */
public class AssistedPlanningEnvironmentListener {

    /**
     * Adds environment change listeners to certain repositories.
     */
    public AssistedPlanningEnvironmentListener(
            DefaultAssistedPlanningController assistedPlanningController,
            AccessPointRepository accessPointRepository,
            WallPointRepository wallPointRepository,
            WallTypeRepository wallTypeRepository,
            AttenuationAreaRepository attenuationAreaRepository,
            HoleInFloorRepository holeInFloorRepository,
            CoverageAreaRepository coverageAreaRepository,
            RequirementsService requirementsService) {

        // Requirements are reached through the service's repository rather than a repository
        // passed in directly. Single add, single remove, single update and bulk update each
        // request a run, while bulk add and bulk remove do nothing.
        requirementsService.getRequirementRepository().addListener(new RepositoryListener<Requirement>() {
            @Override
            public void elementAdded(Requirement requirement) {
                requestAssistedPlanning();
            }

            // Bulk additions reach this handler and are ignored, so a batch of new requirements
            // does not by itself request a run.
            @Override
            public void elementsAdded(List<Requirement> requirement) {

            }

            @Override
            public void elementRemoved(Requirement requirement) {
                requestAssistedPlanning();
            }

            @Override
            public void elementsRemoved(List<Requirement> requirements) {

            }

            // The string argument is not read; any update to any requirement requests a run.
            @Override
            public void elementUpdated(Requirement requirement, String s) {
                requestAssistedPlanning();
            }

            @Override
            public void elementsUpdated(List<Requirement> requirements, String s) {
                requestAssistedPlanning();
            }
        });

        // Every handler reaches the controller through this field, by way of
        // requestAssistedPlanning.
        this.assistedPlanningController = assistedPlanningController;

        // Access points follow the same pattern as requirements: single changes and bulk updates
        // request a run, and bulk add and bulk remove are ignored.
        accessPointRepository.addListener(new RepositoryListener<>() {
            @Override
            public void elementAdded(AccessPoint accessPoint) {
                requestAssistedPlanning();
            }

            @Override
            public void elementsAdded(List<AccessPoint> accessPoints) {
            }

            @Override
            public void elementRemoved(AccessPoint accessPoint) {
                requestAssistedPlanning();
            }

            @Override
            public void elementsRemoved(List<AccessPoint> accessPoints) {
            }

            // The primary key is not used, so the request does not say which access point changed.
            @Override
            public void elementUpdated(
                    AccessPoint accessPoint, String primaryKey) {
                requestAssistedPlanning();
            }

            @Override
            public void elementsUpdated(
                    List<AccessPoint> accessPoints,
                    String primaryKey) {
                requestAssistedPlanning();
            }
        });

        // Wall points react differently from the other repositories. Adding points, singly or in
        // bulk, requests nothing, while removals and updates, singly or in bulk, each request a
        // run.
        wallPointRepository.addListener(new RepositoryListener<SegmentPoint>() {
            // A newly added wall point alone does not request a run; only a later update or
            // removal of a wall point does.
            @Override
            public void elementAdded(SegmentPoint segmentPoint) {

            }

            @Override
            public void elementsAdded(List<SegmentPoint> segmentPoints) {

            }

            @Override
            public void elementRemoved(SegmentPoint segmentPoint) {
                requestAssistedPlanning();
            }

            // Unlike every other repository handled here, a bulk removal of wall points does
            // request a run.
            @Override
            public void elementsRemoved(List<SegmentPoint> segmentPoints) {
                requestAssistedPlanning();
            }

            @Override
            public void elementUpdated(SegmentPoint segmentPoint, String s) {
                requestAssistedPlanning();
            }

            @Override
            public void elementsUpdated(List<SegmentPoint> segmentPoints, String s) {
                requestAssistedPlanning();
            }
        });

        // For attenuation areas, single add, single remove, single update and bulk update request
        // a run; bulk add and bulk remove do nothing.
        attenuationAreaRepository.addListener(new RepositoryListener<>() {
            @Override
            public void elementAdded(AttenuationArea attenuationArea) {
                requestAssistedPlanning();
            }

            @Override
            public void elementsAdded(List<AttenuationArea> attenuationAreas) {
            }

            @Override
            public void elementRemoved(AttenuationArea attenuationArea) {
                requestAssistedPlanning();
            }

            @Override
            public void elementsRemoved(List<AttenuationArea> attenuationAreas) {
            }

            @Override
            public void elementUpdated(
                    AttenuationArea attenuationArea,
                    String s) {
                requestAssistedPlanning();
            }

            @Override
            public void elementsUpdated(
                    List<AttenuationArea> attenuationAreas,
                    String s) {
                requestAssistedPlanning();
            }
        });

        // Holes in the floor use the same rule as attenuation areas: bulk add and bulk remove are
        // ignored, every other change requests a run.
        holeInFloorRepository.addListener(new RepositoryListener<>() {
            @Override
            public void elementAdded(HoleInFloor holeInFloor) {
                requestAssistedPlanning();
            }

            @Override
            public void elementsAdded(List<HoleInFloor> holeInFloors) {

            }

            @Override
            public void elementRemoved(HoleInFloor holeInFloor) {
                requestAssistedPlanning();
            }

            @Override
            public void elementsRemoved(List<HoleInFloor> holeInFloors) {

            }

            @Override
            public void elementUpdated(
                    HoleInFloor holeInFloor,
                    String s) {
                requestAssistedPlanning();

            }

            @Override
            public void elementsUpdated(
                    List<HoleInFloor> holeInFloors,
                    String s) {
                requestAssistedPlanning();

            }

        });

        // Coverage areas use the same rule: single changes and bulk updates request a run, and
        // bulk add and bulk remove are ignored.
        coverageAreaRepository.addListener(new RepositoryListener<>() {
            @Override
            public void elementAdded(CoverageArea coverageArea) {
                requestAssistedPlanning();
            }

            @Override
            public void elementsAdded(List<CoverageArea> coverageAreas) {

            }

            @Override
            public void elementRemoved(CoverageArea coverageArea) {
                requestAssistedPlanning();
            }

            @Override
            public void elementsRemoved(List<CoverageArea> coverageAreas) {

            }

            @Override
            public void elementUpdated(CoverageArea coverageArea, String s) {
                requestAssistedPlanning();
            }

            @Override
            public void elementsUpdated(
                    List<CoverageArea> coverageAreas,
                    String s) {
                requestAssistedPlanning();
            }

        });

        // Wall types use the same rule as the areas above, so changing a type's properties
        // requests a run even when no wall point moves.
        wallTypeRepository.addListener(new RepositoryListener<WallType>() {
            @Override
            public void elementAdded(WallType wallType) {
                requestAssistedPlanning();
            }

            @Override
            public void elementsAdded(List<WallType> wallTypes) {

            }

            @Override
            public void elementRemoved(WallType wallType) {
                requestAssistedPlanning();
            }

            @Override
            public void elementsRemoved(List<WallType> wallTypes) {

            }

            @Override
            public void elementUpdated(WallType wallType, String s) {
                requestAssistedPlanning();
            }

            @Override
            public void elementsUpdated(List<WallType> wallTypes, String s) {
                requestAssistedPlanning();
            }

        });
    }



    /**
     * Assigned once in the constructor and never replaced, so all seven listeners talk to the same
     * controller.
     */
    private final DefaultAssistedPlanningController assistedPlanningController;


    /**
     * Single funnel for every handler above. Because it is protected, a subclass that overrides it
     * changes what all seven repositories' events lead to at once.
     */
    protected void requestAssistedPlanning() {
        assistedPlanningController.requestAssistedPlanning();
    }
}
