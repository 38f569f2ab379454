/*
 * Turns the measured Wi-Fi access points on the active map into simulated access points, as a UI
 * action run on its own thread behind a progress dialog. It builds a floor-based model service and
 * a wall model from the domain, then picks candidate access points according to the estimation
 * type. Each radio's transmit power comes from a Cisco DTPC element, from a non-negative
 * least-squares fit of line-of-sight measurements under a free-space loss model, or from a
 * per-band default. The new access points are added to the repository and the visualization is
 * invalidated. Cancellation is allowed only until that commit step, guarded by a shared lock.
 */
package com.sellenia.sitesurvey.ui.analysis;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.EdgeProjection;
import com.sellenia.accesspoint.MapLookup;
import com.sellenia.accesspoint.MapLookupFactory;
import com.sellenia.accesspoint.MeasurementSetWalker;
import com.sellenia.accesspoint.Obstacle;
import com.sellenia.accesspoint.ObstacleProvider;
import com.sellenia.accesspoint.PlanarObstacle;
import com.sellenia.accesspoint.PlanarObstacleIntersections;
import com.sellenia.accesspoint.QuantityServiceBuilder;
import com.sellenia.accesspoint.SignalSourceGrouper;
import com.sellenia.accesspoint.SolidObstacle;
import com.sellenia.accesspoint.SolidObstacleIntersections;
import com.sellenia.accesspoint.WallModel;
import com.sellenia.accesspoint.WallModelFactory;
import com.sellenia.commons.log.Log;
import com.sellenia.concurrency.ProgressCancellationHandle;
import com.sellenia.geometry.Edge;
import com.sellenia.geometry.Point;
import com.sellenia.math.linreg.NonNegativeLeastSquaresSolver;
import com.sellenia.math.radio.newtools.DefaultNextGenerationRadioChannelInfoProvider;
import com.sellenia.math.radio.threed.PropagationService;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.PhysicalSignalSourcePosition;
import com.sellenia.modelservice.SignalSourceAssociation;
import com.sellenia.modelservice.WlanAccessPointProperties;
import com.sellenia.positioning.analysis.DefaultModelServiceInfo;
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.positioning.model.filter.FloorBasedModelService;
import com.sellenia.positioning.model.filter.MinimalFilteredModelService;
import com.sellenia.positioning.model.location.FloorPoint;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.positioning.model.survey.SurveyModelService;
import com.sellenia.positioning.quantity.service.QuantityService;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.VisualizationState;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadioImpl;
import com.sellenia.sitesurvey.model.granularity.GranularityPolicy;
import com.sellenia.sitesurvey.model.normalization.IdentityConversionFunctionProvider;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.project.modelservice.DomainToModelServiceMapper;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologySpecificationCapsule;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologyUUIDDataProviderUtil;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.model.map.Map;
import com.sellenia.tracking.SurveyModelRegistry;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.BaseAction;
import com.sellenia.ui.util.ProgressDialog;
import com.sellenia.visualization.FillDistanceSetting;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.visualization.VisualizationModeEnum;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;
import com.sellenia.wifi.ie.CiscoDTPCInformationElement;
import com.sellenia.wifi.normalization.RssiConversionFunctionSet;
import com.sellenia.wifi.physics.Power;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.BlockRealMatrix;
import org.apache.commons.math3.linear.RealVector;

public class SimulatedFromMeasuredAccessPointAction extends BaseAction {
	
	private static final Log LOG = Log.get(SimulatedFromMeasuredAccessPointAction.class);

	/**
	 * Fallback transmit powers for radios without an estimate: any band other than 2.4 GHz gets
	 * the 5 GHz value.
	 */
	private static final Power FIVE_GHZ_DEFAULT_TX_POWER = Power.dBm(14);
	private static final Power TWO_GHZ_DEFAULT_TX_POWER = Power.dBm(8);

	/**
	 * Measurement samples closer than this 3D distance to their radio are left out of the fit.
	 */
	private static final double MINIMUM_LOS_DISTANCE_METERS = 3;

	/**
	 * The fields below without final are assigned anew on the worker thread at each run of
	 * doAction.
	 */
	private final WindowContext parent;
	private final SiteSurveyDomain domain;
	private final AccessPointService accessPointService;
	private ModelService modelService;
	private final MapPresentationModel mapPresentationModel;
	private final Optional<HeatmapSystem> heatmapSystem;
	private final VisualizationState visualizationState;
	private final BinaryStore binaryStore;
	private final SimulatedFromMeasuredType estimationType;

	private Map currentMap;
	private Thread mainThread;
	private ProgressDialog dialog;
	private CoordinateSystemManager coordinateSystem3D;
	private ObstacleProvider obstacleProvider;
	/**
	 * Converts a measured RSSI back through the propagation prediction normalization before it
	 * enters the fit.
	 */
	private final RssiConversionFunctionSet.RssiReverseNormalizationFunction measurementNormalization = PropagationService.getPredictionNormalizationFunctions().getReverseNormalizationFunction();

	/**
	 * Serves as both the lock and the flag shared by the worker thread and the cancel handle. It
	 * is cleared just before the repository is changed, after which cancel does nothing.
	 */
	private final AtomicBoolean canCancel = new AtomicBoolean(true);
	private DefaultNextGenerationRadioChannelInfoProvider radioChannelInfoProvider;
	private QuantityService quantityService;

	public SimulatedFromMeasuredAccessPointAction(
			SiteSurveyDomain domain,
			AccessPointService accessPointService,
			MapPresentationModel mapPresentationModel,
			VisualizationState visualizationState,
			HeatmapSystem heatmapSystem,
			WindowContext parent,
			SimulatedFromMeasuredType estimationType,
			BinaryStore binaryStore) {
		super(getActionLabelString(estimationType));
		this.domain = domain;
		this.accessPointService = accessPointService;
		this.mapPresentationModel = mapPresentationModel;
		this.visualizationState = visualizationState;
		// Optional.of rejects null, so a heatmap system must be passed in.
		this.heatmapSystem = Optional.of(heatmapSystem);
		this.parent = parent;
		this.estimationType = estimationType;
		this.binaryStore = binaryStore;
	}

	/**
	 * Starts the whole estimation on a new thread, so the caller returns at once. Each early exit
	 * ends the progress dialog before returning.
	 */
	private void doAction() {
		Runnable action = () -> {
			dialog = new ProgressDialog(parent, "Generating simulated access points", "Please wait.", cancelEstimationProcess());
			dialog.start();

			// Must be set before filterRelevantAccessPoints and the power estimator run, since
			// both compare map identity against it.
			currentMap = mapPresentationModel.getActiveMapSelection().getSelectedObject();
			try {
				// If mapping fails, the stack trace is printed, the dialog is closed and nothing
				// is created.
				modelService = getModelService(domain);
			} catch (InitializationException e) {
				e.printStackTrace();
				dialog.end();
				return;
			}
			// getModelService returns a FloorBasedModelService, so this cast always holds. Its
			// coordinate system supplies floor altitudes for all 3D distances.
			coordinateSystem3D = ((FloorBasedModelService) modelService).getCoordinateSystemManager();
			final WallModel wallModel = createWallModel(modelService);
			obstacleProvider = new ObstacleProvider(wallModel);
			// The obstacle provider must exist before any distance is computed, because
			// line-of-sight checks query it.
			final Collection<AccessPoint> accessPointsToEstimate = filterRelevantAccessPoints();
			if (accessPointsToEstimate.isEmpty()) {
				dialog.end();
				return;
			}
			// The candidates' radio ids are passed as UUIDs, and the estimator matches them
			// against physical signal source ids. A null result (no candidates or no usable
			// samples) aborts the run without adding anything.
			final java.util.Map<UUID, Power> txPowers =  estimateTransmitPowersFromLineOfSight(accessPointsToEstimate.stream()
					.flatMap(AccessPoint::radios)
					.map(radio -> radio.getId().toUuid())
					.collect(Collectors.toSet()));
			if (txPowers == null) {
				dialog.end();
				return;
			}

			// A fresh quantity service built on the same model service lists each measured access
			// point's active WLAN quantities, giving its MAC, band and channel.
			radioChannelInfoProvider = new DefaultNextGenerationRadioChannelInfoProvider();
			radioChannelInfoProvider.initializeRadioChannels();
			final QuantityServiceBuilder qsb = new QuantityServiceBuilder();
			qsb.initialize(modelService, radioChannelInfoProvider);
			quantityService =  qsb.build();

			
			List<AccessPoint> newAPs = new ArrayList<>();
			// For each candidate, one simulated access point is built, holding one simulated radio
			// per active WLAN quantity on that quantity's band and channel.
			for (AccessPoint ap : accessPointsToEstimate) {
				final AccessPoint newap = AccessPoint.simulatedAccessPoint(0);
				
				quantityService.getWlanSupport().getActiveWlanQuantityIDsForAPId(ap.getId().toUuid()).forEach(qid -> {
					final String mac = quantityService.getWlanSupport().getQuantityMac(qid.getIdNumber());
					final NextGenerationRadioBandChannel bandChannel = quantityService.getWlanSupport().getNextGenerationRadioBandChannel(qid.getIdNumber());
					final WlanBand band = bandChannel.getBand();
					
					final FrequencyBand frequencyBand = FrequencyBand.forChannel(bandChannel.toSimpleChannel());
					
					final SimulatedWifiRadio radio = SimulatedWifiRadioImpl.createWLAN(frequencyBand);
					radio.setBandChannel(new BandChannel(band, bandChannel.toSimpleChannel()));
					// The quantity's physical signal source id is the key under which the
					// estimator stored its power.
					final UUID psid = quantityService.getCommonRadioQuantitySupport().getSignalSourceAssociation(qid).getPhysicalSignalSourceId();
					if (txPowers.containsKey(psid)) {
						radio.setTransmitPower(txPowers.get(psid));
					} else {
						//In case if there is no measurements for this band, use default power dependent on band
						if (frequencyBand.equals(FrequencyBand.TWO)) {
							radio.setTransmitPower(TWO_GHZ_DEFAULT_TX_POWER);
						} else {
							radio.setTransmitPower(FIVE_GHZ_DEFAULT_TX_POWER);
						}
					}
					// Each radio is also recorded as a note of the form band name, colon, MAC, so
					// the source quantity stays traceable.
					final Note note = new Note(frequencyBand.getName() + ":" + mac);
					newap.addRadio(radio);
					newap.getAccessPointNote().addNote(note);
				});

				// Names that start with the measured prefix have it swapped for the simulated
				// prefix; replace affects every occurrence in the name. Other names get the
				// simulated prefix and a space put in front.
				if (ap.getAccessPointNote().getName().startsWith(AccessPoint.MEASURED_AP_DEFAULT_NAME_BEGIN)) {
					newap.getAccessPointNote().setName(ap.getAccessPointNote().getName().replace(AccessPoint.MEASURED_AP_DEFAULT_NAME_BEGIN, AccessPoint.SIMULATED_AP_DEFAULT_NAME_BEGIN));
				} else {
					newap.getAccessPointNote().setName(AccessPoint.SIMULATED_AP_DEFAULT_NAME_BEGIN + " " + ap.getAccessPointNote().getName());
				}
				// Position and vendor model are copied from the measured access point, so the
				// simulated one sits at the same spot.
				newap.setPosition(ap.getPosition());
				newap.setMyAccessPoint(true);
				newap.setApVendorModel(ap.getApVendorModel());
				newAPs.add(newap);
			}

			// Cancellation and commit share this lock: a cancel that came first has interrupted
			// the thread, so the run stops here; the dialog was already ended by the cancel
			// handle. Otherwise the flag is cleared and later cancels are ignored.
			synchronized (canCancel) {
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				canCancel.set(false);
			}
			// Every new access point is added in a single call, only after all of them are built.
			domain.getAccessPointRepository().doAddAll(newAPs, false);

			try {
				heatmapSystem.ifPresent(hs -> hs.setAutomaticRefreshEnabled(false));
			} finally {
				heatmapSystem.ifPresent(hs -> hs.setAutomaticRefreshEnabled(true));
			}
			visualizationState.visualizationOptionsHaveChangedAndPosSysNeedsInvalidation();

			dialog.end();
		};
		mainThread = new Thread(action, "Creating Simulated accesspoints");
		mainThread.start();
	}

	/**
	 * Supplies the dialog's cancel callback. It reads canCancel under the same lock as the worker,
	 * so an interrupt can never arrive once the repository update has begun.
	 */
	private ProgressCancellationHandle cancelEstimationProcess() {
		return () -> {
			synchronized (canCancel) {
				if (canCancel.get()) {
					mainThread.interrupt();
					dialog.end();
				}
			}
		};
	}
	
	/**
	 * Collects the candidate access points from either the current selection or the whole
	 * repository. It drops those that have any simulated radio, are Bluetooth, have an unknown
	 * position or lie on another map than currentMap. USER_PLACED also drops those whose position
	 * is not user defined; ANY_WITH_LOCATION applies only the shared filters.
	 */
	private Collection<AccessPoint> filterRelevantAccessPoints() {
		final List<AccessPoint> accesspointList = new ArrayList<>();

		Collection<AccessPoint> accessPoints;
		if (estimationType.equals(SimulatedFromMeasuredType.SELECTED)) {
			accessPoints = accessPointService.getSelectedRadios().getAccessPoints();
		} else {
			accessPoints = domain.getAccessPointRepository().listAll();
		}
		
		for (AccessPoint ap : accessPoints) {
			if (ap.hasSimulatedRadios()) {
				continue;
			}
			if (ap.isBluetooth()) {
				continue;
			}
			if (ap.getPosition().isUnknown()) {
				continue;
			}
			if (!ap.getPosition().getMap().equals(currentMap)) {
				continue;
			}
			if (estimationType.equals(SimulatedFromMeasuredType.USER_PLACED) && !ap.isUserDefinedPosition()) {
				continue;
			}
			accesspointList.add(ap);
		}
		return accesspointList;
	}
	
	/**
	 * Maps the whole domain, Wi-Fi and BLE, all access point measurements, with identity
	 * conversion and no prediction normalization into a model service. The result is wrapped in a
	 * minimal filter and a floor-based view.
	 */
	private FloorBasedModelService getModelService(SiteSurveyDomain domain) throws InitializationException {
		final GranularityPolicy granularityPolicy = customGranularity();

		final DomainToModelServiceMapper domainToModelServiceMapper = DomainToModelServiceMapper.createFullModelServiceMapper(
				new IdentityConversionFunctionProvider(),
				VisualizationViewAsType.NORMAL,
				RadioTechnologyUUIDDataProviderUtil.createWifi(domain),
				RadioTechnologyUUIDDataProviderUtil.createBle(domain),
				RadioTechnologySpecificationCapsule.selectAllAccessPointMeasurements(),
				granularityPolicy,
				Collections.emptyMap(),
				true,
				1.0,
				PropagationService.NO_PREDICTION_NORMALIZATION,
				ExtrapolationModeEnumType.HYBRID);
		final ModelService baseModelService = domainToModelServiceMapper.map(domain, false, binaryStore);
		return new FloorBasedModelService(new MinimalFilteredModelService(baseModelService), false);
	}

	/**
	 * Fixed granularity for the mapping: default fill distance and detailed visualization mode.
	 */
	private GranularityPolicy customGranularity() {
		return new GranularityPolicy() {
			@Override
			public FillDistanceSetting getGlobalFillDistanceSetting() {
				return FillDistanceSetting.DEFAULT;
			}

			@Override
			public VisualizationModeEnum getVisualizationMode() {
				return VisualizationModeEnum.DETAILED;
			}
		};
	}

	/**
	 * Each action event starts a new background run through doAction.
	 */
	@Override
	public Consumer<ActionEvent> eventHandler() {
		return event -> doAction();
	}

	/**
	 * Returns transmit powers keyed by physical signal source id, or null when the input is empty
	 * or no measurement sample survives the filters. In that null case, powers read from Cisco
	 * elements are not returned either.
	 */
	private java.util.Map<UUID, Power> estimateTransmitPowersFromLineOfSight(final Collection<UUID> accessPointsToEstimate) {

		if (accessPointsToEstimate.isEmpty()) {
			return null;
		}

		// Used to turn model map ids into maps so they can be compared with currentMap.
		final MapLookup mapLookup = new MapLookupFactory(modelService, coordinateSystem3D).create();
		// Keys are logical signal source ids and values physical ones, for IEEE 802.11
		// associations only.
		final java.util.Map<UUID, UUID> signalSource2Logical = new HashMap<>();
		final Iterator<SignalSourceAssociation> sourceAssociationIterator = modelService.allSignalSourceAssociations(RadioTechnology.IEEE802_11);
		while (sourceAssociationIterator.hasNext()) {
			final SignalSourceAssociation sourceAssociation = sourceAssociationIterator.next();
			signalSource2Logical.put(sourceAssociation.getLogicalSignalSourceId(), sourceAssociation.getPhysicalSignalSourceId());
		}
		// Keeps positions only for candidate physical sources placed on the current map; sources
		// without an entry here are skipped below.
		final java.util.Map<UUID, PhysicalSignalSourcePosition> pssperMap = new HashMap<>();
		final Iterator<PhysicalSignalSourcePosition> pssPositionIterator = modelService.allPhysicalSignalSourcePositions();
		while (pssPositionIterator.hasNext()) {
			final PhysicalSignalSourcePosition pssPosition = pssPositionIterator.next();
			if (!mapLookup.getMap(pssPosition.getPosition().getMapId()).getUUID().equals(currentMap.getId().toUuid())) {
				continue;
			}
			if (accessPointsToEstimate.contains(pssPosition.getPhysicalSignalSourceId())) {
				pssperMap.put(pssPosition.getPhysicalSignalSourceId(), pssPosition);
			}
		}
		final Iterator<WlanAccessPointProperties> apPropertiesIterator = modelService.allWlanAccessPointProperties();
		
		 final java.util.Map<UUID, RadioInfo> radios = new HashMap<>();
		 final java.util.Map<UUID, Power> estimatedPowers = new HashMap<>();
		 final java.util.Map<UUID, Integer> PSSIDToIndex = new HashMap<>();
		
		// Each non-simulated access point property set that resolves to a candidate with a
		// position and a known channel either gives a Cisco-reported power or becomes an unknown
		// in the fit.
		while (apPropertiesIterator.hasNext()) {
			final WlanAccessPointProperties accessPointProperties = apPropertiesIterator.next();
			if (accessPointProperties.isSimulated()) {
				continue;
			}
			//Find ap with appropriate position
			final UUID physicalSignalSourceId = signalSource2Logical.get(accessPointProperties.getLogicalSignalSourceId());

			if (physicalSignalSourceId == null) {
				continue;
			}

			if (!accessPointsToEstimate.contains(physicalSignalSourceId)) {
				continue;
			}
			final NextGenerationRadioChannel operatingChannel = accessPointProperties.getNextGenerationRadioChannel();
			final PhysicalSignalSourcePosition pssPosition = pssperMap.get(physicalSignalSourceId);
			if (pssPosition == null || operatingChannel == null || !operatingChannel.isKnown()) {
				continue;
			}

			
			// When the DTPC element is present, the reported power is used as is, and the radio is
			// given no column in the fit.
			final CiscoDTPCInformationElement cdtpc = accessPointProperties.getInformationElementLookup().getInformationElement(CiscoDTPCInformationElement.class);
			if (cdtpc != null) {
				estimatedPowers.put(physicalSignalSourceId, Power.dBm(cdtpc.getTxPower()));
				LOG.info("%s : %d", "Found Cisco transmit power, no need to estimate", cdtpc.getTxPower());
				continue;
			}
			
			// The radio's absolute height is its floor altitude plus its mounting height above
			// that floor.
			final double floorHeight = coordinateSystem3D.getFloorAltitude(pssPosition.getPosition().getMapId());
			final FloorPoint point1 = new FloorPoint(pssPosition.getPosition().getX(), pssPosition.getPosition().getY(), pssPosition.getHeight(), pssPosition.getPosition().getMapId());
			final double z1 = floorHeight + pssPosition.getHeight();
			
			// Columns are numbered in first-seen order: the first new id gets 0, the next 1, and
			// so on. A repeated id keeps its column, while its RadioInfo is replaced by the later
			// entry.
			PSSIDToIndex.putIfAbsent(physicalSignalSourceId, PSSIDToIndex.size());
			radios.put(physicalSignalSourceId, new RadioInfo(physicalSignalSourceId, point1, z1, operatingChannel, PSSIDToIndex.get(physicalSignalSourceId)));
		}
		final List<DataEntry> data = new ArrayList<>();
		final SurveyModelService surveyModelService = new SurveyModelRegistry();
		surveyModelService.initialize(modelService);
		// The union of every group's signal sources limits which measurements the walker visits.
		final SignalSourceGrouper grouper = new SignalSourceGrouper(surveyModelService, true, true, false);
		grouper.group(null, Optional.empty());
		final Set allowedSignalSources = grouper.getGroups().entrySet().stream()
				.flatMap(entry -> entry.getValue().stream())
				.collect(Collectors.toSet());
		final MeasurementSetWalker measurementSetWalker = new MeasurementSetWalker(modelService, surveyModelService, allowedSignalSources);
		
		// Each measurement becomes one sample for a radio that is a candidate, measured on the
		// current map, not already Cisco-resolved and indexed, on the same floor, in line of sight
		// and at least 3 m away.
		measurementSetWalker.walk((mapPoint, measurementSet) -> measurementSet.getMeasurements().forEach(m -> {
			//Get signal source data
			final UUID physicalSignalSourceId = signalSource2Logical.get(m.getLogicalSignalSourceId());
			if (physicalSignalSourceId == null) {
				return;
			}

			//Check if current signal source is selected for estimation
			if (!accessPointsToEstimate.contains(physicalSignalSourceId)) {
				return;
			}
			
			//Check that current measurement lies on original floor
			if (!mapLookup.getMap(mapPoint.getMapId()).getUUID().equals(currentMap.getId().toUuid())) {
				return;
			}
			if (estimatedPowers.containsKey(physicalSignalSourceId)) {
				return;
			}
			// This is the measured RSSI, which is reverse-normalized later when the target value
			// is built.
			final double rssi_dBm = m.getSignalStrength();
			// The sample's absolute height is its floor altitude plus 1 m. For example, radio at
			// (0,0) 3 m above floor 0 and sample at (4,0): distance is sqrt(16+4), about 4.47 m,
			// so the sample is kept.
			final double measurementHeight = 1;	//Assume that measurement was done at 1m height
			final double floorHeight = coordinateSystem3D.getFloorAltitude(mapPoint.getMapId());
			final FloorPoint point1 = new FloorPoint(mapPoint.getX(), mapPoint.getY(), 1, mapPoint.getMapId());	//Actually z here does not play any role because of the way we will estimate the distance
			final double z1 = floorHeight + measurementHeight;

			final RadioInfo info = radios.get(physicalSignalSourceId);
			if (info == null || info.getPosition().getFloorId() != point1.getFloorId()) {
				return;
			}

			// NaN here means an obstacle blocks the ray, so non-line-of-sight samples are dropped.
			final double distance3Dm = getDistance3DMeters(info.getPosition(), info.getHeight(), point1, z1);
			if (!Double.isFinite(distance3Dm)) {
				return;
			}
			//If distance is smaller than some threshold, we want to exclude that point. It basically means that
			//measurement was done very close to access point.
			if (distance3Dm < MINIMUM_LOS_DISTANCE_METERS) {
				return;
			}

			data.add(new DataEntry(distance3Dm, info, rssi_dBm));
		}));
		
		// n is the number of unknown powers (columns) and k the number of samples (rows).
		final int n = PSSIDToIndex.size();
		final int k = data.size();

		if (k == 0) {
			return null;
		}
		// Row i holds 1 in the column of its own radio and 0 elsewhere.
		final double[][] per_data = new double[k][n];
		final double[] yVector = new double[k];
		for (int i = 0; i < data.size(); ++i) {
			final DataEntry entry = data.get(i);
			// The loss term for obstacles is fixed at zero, because only line-of-sight samples
			// reach this point.
			final double degradation = 0;
			final double baseLoss = getBaseLoss(entry.getRadioInfo().getChannel());
			final double distanceloss = 20.0 * Math.log10(entry.getDistance3Dm());
			// Each row's target is received power plus free-space loss, which gives one transmit
			// power observation, clamped at 0. Example: channel 2437 MHz gives a base loss of
			// about 40.19 dB; at 10 m the distance loss is 20 dB, so RSSI -50 gives about 10.19
			// dBm.
			yVector[i] = Math.max(measurementNormalization.reverseNormalizeRssi(entry.getRadioInfo().getChannel(), entry.getRssi_dBm()) - degradation + baseLoss + distanceloss, 0.0);
			per_data[i][entry.getRadioInfo().getIndex()] = 1.0;
		}

		// Because each row touches exactly one column and every target is at least 0, the fitted
		// power of a radio with samples is the mean of its targets. For example, 10.19 and 12.19
		// fit to 11.19 dBm.
		final NonNegativeLeastSquaresSolver solver = new NonNegativeLeastSquaresSolver(new BlockRealMatrix(per_data));
		final RealVector values = solver.solve(new ArrayRealVector(yVector));
		
		// The fitted power of each indexed radio is added to the map that already holds the
		// Cisco-reported powers.
		PSSIDToIndex.forEach((key, value) -> {
			estimatedPowers.put(key, Power.dBm(values.getEntry(value)));
		});
		return estimatedPowers;
	}

	/**
	 * Returns the straight 3D distance between the two absolute-height points, or NaN when the
	 * segment crosses an obstacle on the first point's floor.
	 */
	private Double getDistance3DMeters(FloorPoint p1, double z1, FloorPoint p2, double z2) {
		if (rayIntersectsObstaclesOnSameFloor(p1, z1, p2, z2)) {
			return Double.NaN;
		}
		final Point p11 = new Point(p1.getX(), p1.getY(), z1);
		final Point p22 = new Point(p2.getX(), p2.getY(), z2);
		return p11.distance(p22);
	}

	/**
	 * Uses the 3D segment between the points together with its horizontal projection, and tests it
	 * against each obstacle that the provider reports as intersecting it. The first obstacle with
	 * a finite positive path length through it makes the result true.
	 */
	private boolean rayIntersectsObstaclesOnSameFloor(FloorPoint p1, double z1, FloorPoint p2, double z2) {
		final Point p11 = new Point(p1.getX(), p1.getY(), z1);
		final Point p22 = new Point(p2.getX(), p2.getY(), z2);

		final Edge edge3D = new Edge(p11, p22);
		// The variable named height actually holds the horizontal length, and invHeight holds the
		// ratio of horizontal length to 3D length, for example 4/4.47 ≈ 0.89.
		final double height = edge3D.get2D().length();
		final double invHeight = height / edge3D.length();
		final double pdelta = Math.abs(edge3D.getEnd().getZ() - edge3D.getBegin().getZ());

		// The edge is projected onto the altitude of the second point's floor before the
		// intersection helpers are applied.
		final Edge projected3D = EdgeProjection.project(edge3D, p11, coordinateSystem3D.getFloorAltitude(p2.getFloorId()));
		final Edge projected2D = projected3D.get2D();

		final Iterator<Obstacle> iterator = obstacleProvider.getObstacles(null, p1.getFloorId(), null).findIntersecting(p11, p22);
		while (iterator.hasNext()) {
			final Obstacle o = iterator.next();

			double findMinPathLength;
			final double near;
			double far;
			// A missing near distance is read as 0 and a missing far distance as unbounded, so the
			// obstacle applies over the whole range.
			if (Double.isNaN(o.getNearDistance())) {
				near = 0;
			} else {
				near = o.getNearDistance();
			}
			if (Double.isNaN(o.getFarDistance())) {
				far = Double.MAX_VALUE;
			} else {
				far = o.getFarDistance();
			}
			// Planar obstacles are tested against their plane. Any other obstacle is cast to
			// SolidObstacle and would fail if it were of some other type.
			if (o instanceof PlanarObstacle) {
				final PlanarObstacle planarObstacle = ((PlanarObstacle) o);
				findMinPathLength = PlanarObstacleIntersections.
						intersectionDistance(projected3D, projected2D, height, pdelta, invHeight, planarObstacle.getPlane(), near, far);
			} else {
				findMinPathLength = SolidObstacleIntersections.
						intersectionDistance(projected3D, projected2D, height, pdelta, (SolidObstacle) o, near, far);
			}
			double limit = o.getLimit();

			// A positive limit caps the path length, and a cap that is still positive and finite
			// still counts as blocking.
			if (!Double.isNaN(limit) && (limit > 0)) {
				if (limit < findMinPathLength) {
					findMinPathLength = limit;
				}
			}

			if (Double.isFinite(findMinPathLength) && findMinPathLength > 0) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Speed of light in metres per second.
	 */
	public static final double c = 299792458;
	/**
	 * Equals 4π, the constant in the free-space loss formula.
	 */
	public static final double PI4 = 2 * Math.PI * 2;
	
	/**
	 * The frequency-independent part of free-space loss at 1 m, 20·log10(4π/c), about -147.55 dB.
	 */
	public static final double baseLossNoFreq = 20 * Math.log10(PI4 / c);

	/**
	 * Returns the free-space loss at 1 m in dB for the channel's primary frequency: about 40.19 dB
	 * at 2437 MHz and about 46.42 dB at 5180 MHz.
	 */
	public static double getBaseLoss(NextGenerationRadioChannel channel) {
		final double frequencyHz = channel.getPrimaryChannelMHz() * Math.pow(10, 6);
		return baseLossNoFreq + 20 * Math.log10(frequencyHz);
	}

	/**
	 * Builds a wall model from the model service, which acts as both of the factory's sources
	 * here; the obstacle provider reads its obstacles from it.
	 */
	private static WallModel createWallModel(ModelService modelService) {
		final DefaultModelServiceInfo info = new DefaultModelServiceInfo(modelService);
		return new WallModelFactory().create(modelService, modelService, info);
	}

	/**
	 * Gives the action's menu label for each estimation type; an unmatched value gets an empty
	 * label.
	 */
	private static String getActionLabelString(SimulatedFromMeasuredType estimationType) {
		switch (estimationType) {
			case USER_PLACED:
				return "Only User Placed";
			case ANY_WITH_LOCATION:
				return "Any With Location";
			case SELECTED:
				return "Selected";
			default:
				return "";
		}
	}

	/**
	 * Chooses which measured access points are converted: only user-placed ones, any with a
	 * location, or the current selection.
	 */
	public enum SimulatedFromMeasuredType {
		USER_PLACED,
		ANY_WITH_LOCATION,
		SELECTED
	}

	/**
	 * One line-of-sight sample: the 3D distance to its radio, that radio's record and the measured
	 * RSSI, which becomes one row of the fit.
	 */
	static class DataEntry {
		double distance3Dm;
		RadioInfo radioInfo;
		double rssi_dBm;

		public DataEntry(double distance3Dm, RadioInfo radioInfo, double rssi_dBm) {
			this.distance3Dm = distance3Dm;
			this.radioInfo = radioInfo;
			this.rssi_dBm = rssi_dBm;
		}

		public double getDistance3Dm() {
			return distance3Dm;
		}

		public RadioInfo getRadioInfo() {
			return radioInfo;
		}

		public double getRssi_dBm() {
			return rssi_dBm;
		}
	}

	/**
	 * One radio being fitted: its physical id, floor position, absolute height, operating channel,
	 * and the column it owns in the fit.
	 */
	static class RadioInfo {
		UUID pssid;
		FloorPoint position;
		double height;
		NextGenerationRadioChannel channel;
		int index;

		public RadioInfo(UUID pssid, FloorPoint position, double height, NextGenerationRadioChannel channel, int index) {
			this.pssid = pssid;
			this.position = position;
			this.height = height;
			this.channel = channel;
			this.index = index;
		}

		public UUID getPssid() {
			return pssid;
		}

		public FloorPoint getPosition() {
			return position;
		}

		public double getHeight() {
			return height;
		}

		public NextGenerationRadioChannel getChannel() {
			return channel;
		}

		public int getIndex() {
			return index;
		}
	}
}
