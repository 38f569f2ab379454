/*
 * Builds the list-view boxes for access points and keeps one box per access point ID, so asking
 * again for the same access point returns the same box instance. Every box gets the same
 * selected-radios group, taken from the access point service, and the same selected-access-points
 * group built over it, so selection state is shared by all boxes from this factory. When the
 * project service runs its closing hook, the cached boxes are disposed and the cache is emptied on
 * the JavaFX thread before the hook's continuation runs.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.PowerUnitSetting;
import com.sellenia.commons.recent.FileEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.image.ThumbnailService;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.accesspoint.list.AccessPointBox;
import com.sellenia.sitesurvey.ui.accesspoint.list.AccessPointGroup;
import com.sellenia.sitesurvey.ui.accesspoint.list.ComponentBox;
import com.sellenia.sitesurvey.ui.accesspoint.list.ComponentBoxFactory;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.VisualizationControl;

import java.util.HashMap;
import java.util.Map;

public class AccessPointBoxFactory implements ComponentBoxFactory<AccessPoint> {

	private final AccessPointService accessPointService;
	private final ThumbnailService thumbnailService;
	private final CommandHistory commandExecutor;
	private final RadioGroup selectedRadiosGroup;
	private final AccessPointGroup selectedAccessPointsGroup;
	private final LengthUnitSetting lengthUnitSelection;
	private final PowerUnitSetting txPowerUnitSelection;
	private RegulatoryDomainSelection regulatoryDomainSelection;
	private final WindowContext parent;
	private final AntennaTypeRepository antennaTypeRepository;
	private final RecentlyUsedElementsList<FileEntry> recentlyUsedElementsList;
	private final ProjectService projectService;
	private final MapCoordinateModel mapCoordinateModel;
	private final SystemSettings systemSettings;
	private final VisualizationControl visualizationControl;

	/**
	 * Keyed by the access point's ID, not by the AccessPoint object. It holds every box created
	 * since the last project close. The only removal in this class is the full clear in the
	 * closing hook, so boxes for deleted access points stay cached until then.
	 */
	private final Map<ID, AccessPointBox> boxCache;

	public AccessPointBoxFactory(ThumbnailService thumbnailService, CommandHistory commandExecutor,
			AccessPointService accessPointService, WindowContext parent,
			LengthUnitSetting lengthUnitSelection, PowerUnitSetting txPowerUnitSelection,
			RegulatoryDomainSelection regulatoryDomainSelection, AntennaTypeRepository antennaTypeRepository,
			RecentlyUsedElementsList<FileEntry> recentlyUsedElementsList, ProjectService projectService,
			MapCoordinateModel mapCoordinateModel, SystemSettings systemSettings,
			VisualizationControl visualizationControl) {
		this.thumbnailService = thumbnailService;
		this.commandExecutor = commandExecutor;
		this.accessPointService = accessPointService;
		this.regulatoryDomainSelection = regulatoryDomainSelection;
		this.antennaTypeRepository = antennaTypeRepository;
		// Both the factory and every box it creates use this one radio group, so a radio selected
		// through one box is seen as selected by all of them.
		selectedRadiosGroup = accessPointService.getSelectedRadios();
		this.lengthUnitSelection = lengthUnitSelection;
		this.txPowerUnitSelection = txPowerUnitSelection;
		// This must come after the radio group is fetched above, because the access-point group is
		// built over that same group.
		selectedAccessPointsGroup = new AccessPointGroup(selectedRadiosGroup);
		this.parent = parent;
		this.recentlyUsedElementsList = recentlyUsedElementsList;
		this.projectService = projectService;
		this.mapCoordinateModel = mapCoordinateModel;
		this.systemSettings = systemSettings;
		this.visualizationControl = visualizationControl;
		boxCache = new HashMap<>();
		// Dispose all cached boxes and clear the cache before the project closes
		this.projectService.addprojectClosingHook(runnable ->
				JavaFXUtil.runLaterInJfxThread(() -> {
					// This loop runs inside runLaterInJfxThread, so boxes are disposed on the
					// JavaFX thread and not on whichever thread fires the hook.
					for (Map.Entry<ID, AccessPointBox> entry : boxCache.entrySet()) {
						entry.getValue().dispose();
					}
					boxCache.clear();
					// The continuation is called last, so the closing sequence resumes only once
					// every box has been disposed and the map is empty.
					runnable.run();
				}
		));
	}

	@Override
	public boolean boxInCache(AccessPoint accessPoint) {
		// The lookup is by ID only, so a different AccessPoint object with an equal ID counts as
		// cached.
		return boxCache.containsKey(accessPoint.getId());
	}

	@Override
	public ComponentBox<AccessPoint> createBox(AccessPoint accessPoint) {
		// A cached box is returned without comparing the given object with the one the box was
		// built for. A new AccessPoint instance with a known ID therefore gets the old box back.
		AccessPointBox accessPointBox = boxCache.get(accessPoint.getId());
		if (accessPointBox != null) return accessPointBox;
		AccessPointBox newAccessPointBox = new AccessPointBox(accessPointService, thumbnailService, commandExecutor,
				selectedAccessPointsGroup, selectedRadiosGroup, lengthUnitSelection, txPowerUnitSelection,
				accessPoint, regulatoryDomainSelection, antennaTypeRepository, parent, recentlyUsedElementsList,
				projectService, mapCoordinateModel, systemSettings, visualizationControl);
		// The box is stored under the ID so that later calls to createBox and boxInCache find it
		// until the project closes.
		boxCache.put(accessPoint.getId(), newAccessPointBox);
		return newAccessPointBox;
	}

}
