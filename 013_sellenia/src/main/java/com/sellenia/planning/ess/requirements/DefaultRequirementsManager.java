/*
 * Holds the inputs for one planning run, which the planner reads back through getters: frequency
 * policy, device radio settings, coverage requirements stored by id, capacity requirements,
 * channel choices and mode flags. initialize normalizes the device first. It fills in unknown
 * 802.11n bands, gives placement radios that lack a channel the first channel the policy allows,
 * and then rewrites the device's radio list. setCoverageRequirements stores each collection under
 * its id and recomputes the positioning flag that isIntelligentRadioPlacementEnabled reads.
 * cleanup clears the run data but keeps the mode flags, and the nested Factory registers itself so
 * the object factory service can create instances.
 */
package com.sellenia.planning.ess.requirements;

import com.sellenia.factory.ObjectFactory;
import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.planning.api.frequency.FrequencyPolicy;
import com.sellenia.planning.api.requirements.ChannelPlanningMode;
import com.sellenia.planning.api.requirements.DeviceRadioSettings;
import com.sellenia.planning.api.requirements.DeviceRadioSettingsForPlacement;
import com.sellenia.planning.api.requirements.DeviceSettings;
import com.sellenia.planning.api.requirements.PlanningRequirement;
import com.sellenia.planning.api.requirements.RequirementsManager;
import com.sellenia.planning.api.requirements.impl.DefaultDeviceRadioSettings;
import com.sellenia.planning.api.requirements.impl.TwoLevelSignalPlanningRequirement;
import com.sellenia.planning.api.system.PlanningOperation;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.util.Flag;
import com.sellenia.visualization.CoverageRequirementsCollection;
import com.sellenia.visualization.TechnologyAtBand;
import com.sellenia.visualization.capacity.ActiveCapacityRequirementsProvider;
import com.sellenia.visualization.capacity.BandSteeringConfiguration;
import com.sellenia.visualization.capacity.CapacityRequirementDivider;
import com.sellenia.visualization.capacity.MaximumAccessPointRadioAssociationLimits;
import com.sellenia.visualization.capacity.network.ActiveNetworkCapacitySettings;
import com.sellenia.visualization.capacity.network.NetworkCapacitySettingsI;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.FrequencyBlock;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.avalon.framework.service.Serviceable;
import org.apache.log4j.Logger;

/**
 * @see RequirementsManager
 */
public class DefaultRequirementsManager implements RequirementsManager {

	private static Logger logger = Logger
			.getLogger("com.sellenia.planning.ess.requirements");

	private FrequencyPolicy frequencyPolicy;
	/**
	 * Requirement collections keyed by the id given to setCoverageRequirements; the lookup methods
	 * below call straight into the map's value, so they expect that id to have been stored.
	 */
	private Map<String, CoverageRequirementsCollection<PlanningRequirement>> planningRequirementsMap = new HashMap<>();
	/**
	 * Starts true, so isPlanFor3D reports true unless setPlanFor3D turns it off; cleanup leaves it
	 * as it is.
	 */
	private boolean bPlanFor3D = true;
	private Set<FrequencyBlock> frequencyBlocks;
	/**
	 * One channel set per frequency block; a later setChannelPatternInFrequencyBlock for the same
	 * block replaces the earlier set.
	 */
	private Map<FrequencyBlock, ChannelSet> userSelectedChannelPatterns =
			new HashMap<>();
	/**
	 * Recomputed on each setCoverageRequirements call, so it reflects only the most recently
	 * stored collection, not every stored id.
	 */
	private boolean bOptimizeForPositioning;
	private CoordinateSystemManager csm;
	private PlanningOperation planningOperation;
	private DeviceSettings deviceSettings;
	/**
	 * Except userApDistanceFactor, these Optional fields stay null until their setters or cleanup
	 * run, so the getters that read them need those calls first.
	 */
	private Optional<ActiveCapacityRequirementsProvider> capacityRequirementsManager;
	private Optional<MaximumAccessPointRadioAssociationLimits> maxApps;
	/**
	 * Written only by setFinetuneAPLocations; cleanup does not reset it.
	 */
	private Optional<Boolean> bFinetuneWithAdjustAPs;
	/**
	 * Empty means no user factor: getUserPlanAdjustmentFactor then returns NaN and isAdjustingPlan
	 * returns false.
	 */
	private Optional<Double> userApDistanceFactor = Optional.empty();
	/**
	 * Stays null until setRadioIdsIncludedInPlanning or cleanup runs; each of them gives it a
	 * fresh HashSet.
	 */
	private HashSet<UUID> radioIdsIncludedInPlanning;
	/**
	 * Defaults to BOTH and is kept through cleanup.
	 */
	private ChannelPlanningMode channelPlanningMode = ChannelPlanningMode.BOTH;
	private boolean dual5GHzOperationAllowed;

	public DefaultRequirementsManager() {
	}

	@Override
	public void configure(PlanningOperation planningOperation) {
		// Only stores the operation; isFinetuneUsingAdjustAps checks it to decide whether fine
		// tuning applies.
		this.planningOperation = planningOperation;
	}

	public PlanningOperation getPlanningOperation() {
		return planningOperation;
	}

	/**
	 * Modifies the device definition if needed
	 */
	@Override
	public void initialize(CoordinateSystemManager csm,
			FrequencyPolicy frequencyPolicy, DeviceSettings deviceSettings) {
		if (logger.isDebugEnabled()) {
			logger.debug("RequirementsManager initialize start");
		}

		this.csm = csm;
		this.frequencyPolicy = frequencyPolicy;
		this.deviceSettings = deviceSettings;
		// Only a flag that is present and true triggers the band assumptions. They run before the
		// channel loop because that loop asks the policy for channels by each radio's band, which
		// may just have changed from UNKNOWN.
		if (this.deviceSettings.is80211NDevice().isPresent() &&
				this.deviceSettings.is80211NDevice().get()) {
			makeBandAssumptionsFor80211NDevice();
		}

		// Collects the radios that will replace the device's list; a radio left out here
		// disappears from the device settings.
		List<DeviceRadioSettings> radios = new ArrayList<>();
		for (DeviceRadioSettings radioSetting : this.deviceSettings
				.getAllRadioSettings()) {
			if (radioSetting.getForPlacement().isPresent()) {
				DeviceRadioSettingsForPlacement forPlacement =
						radioSetting.getForPlacement().get();
				if (logger.isDebugEnabled()) {
					forPlacement.toLogDebug(logger);
				}
				// A null or UNKNOWN channel means one must be chosen from the policy; a radio with
				// any other channel is kept unchanged.
				if (forPlacement.getChannel() == null
						|| forPlacement.getChannel().equals(
								NextGenerationRadioChannel.UNKNOWN)) {
					List<?> allowedChannelsIn = frequencyPolicy
							.getAllowedChannelsIn(radioSetting.getBand(),
								radioSetting.getTechnology(),
								radioSetting.getChannelBandwidth());

					if (allowedChannelsIn != null
							&& !allowedChannelsIn.isEmpty()) {
						NextGenerationRadioChannel original =
								(NextGenerationRadioChannel) allowedChannelsIn
								.get(0);
						// If the first allowed channel is null or UNKNOWN, the radio is left out
						// without a warning, whereas the empty-list branch below logs before
						// leaving it out.
						if (original != null && !NextGenerationRadioChannel.UNKNOWN
								.equals(original)) {
							radios.add(radioSetting.withPlacementSettings(
								forPlacement.withChannel(original)));
						}
					} else {
						logger.warn("No channel available for radio in band:"
								+ radioSetting.getBand());
					}
				} else {
					radios.add(radioSetting);
				}
			} else {
				radios.add(radioSetting);
			}
		}

		// The device's list is cleared and rebuilt from radios, so channel choices and dropped
		// radios take effect here, after the 802.11n pass has already rebuilt the list once.
		this.deviceSettings.clearRadios();
		for (DeviceRadioSettings radioSetting : radios) {
			this.deviceSettings.addRadioType(radioSetting);
		}
		if (logger.isDebugEnabled()) {
			this.deviceSettings.toLogDebug(logger);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("RequirementsManager initialize end");
		}

    }

	@Override
	public void setCapacityRequirements(
	        ActiveCapacityRequirementsProvider capacityRequirementsProvider,
	        MaximumAccessPointRadioAssociationLimits maxApps) {
	    // Null arguments become empty Optionals, so the getters fall back to their defaults
	    // instead of reading a null provider.
	    this.capacityRequirementsManager =
		        Optional.ofNullable(capacityRequirementsProvider);
	    this.maxApps = Optional.ofNullable(maxApps);
	}

	public ActiveNetworkCapacitySettings getNetworkCapacityConfiguration() {
	    if (capacityRequirementsManager.isPresent()) {
	        return capacityRequirementsManager.get()
	                .getNetworkCapacityConfiguration();
	    }

	    // Without a provider, every band in FrequencyBand.KNOWN_VALUES gets the same fixed
	    // settings: 4 SSIDs, a MAC config named default, RTS/CTS off, no band steering and at most
	    // 127 associated clients.
	    ActiveNetworkCapacitySettings defaultSettings =
	            new ActiveNetworkCapacitySettings();
	    for (final FrequencyBand band : FrequencyBand.KNOWN_VALUES) {
	        final String configName = "default";
	        defaultSettings.add(band, new NetworkCapacitySettingsI() {
	            @Override
	            public int getNumberOfSSIDs() {
	                return 4;
	            }

	            @Override
	            public String getIEEE80211MacConfigName() {
	                return configName;
	            }

	            @Override
	            public boolean isRTSCTSEnabled() {
	                return false;
	            }

	            @Override
	            public Optional<BandSteeringConfiguration>
                        getBandSteeringConfiguration() {
	                return Optional.empty();
	            }

	            @Override
	            public int getMaxAssociatedClientsAmount() {
	                return 127;
	            }
	        });
	    }
	    return defaultSettings;
	}

    public Optional<MaximumAccessPointRadioAssociationLimits>
	        getMaximumAllowedApplications() {
	    return maxApps;
	}

	public Optional<CapacityRequirementDivider>
	        getCapacityRequirementForCoverageArea(UUID coverageAreaID) {
	    // An empty divider from the provider is returned as Optional.empty, just as when no
	    // provider is set.
	    if (capacityRequirementsManager.isPresent()) {
	        CapacityRequirementDivider capacityRequirementDivider =
	                capacityRequirementsManager.get()
	                .getActiveRequirementForCoverageArea(coverageAreaID);
	        if (!capacityRequirementDivider.isEmpty()) {
	            return Optional.of(capacityRequirementDivider);
	        }
	    }
	    return Optional.empty();
	}

	public boolean isOptimizeForPositioning() {
		return bOptimizeForPositioning;
	}

	public void setOptimizeForPositioning(boolean bIsPositioning) {
		this.bOptimizeForPositioning = bIsPositioning;
	}

	@Override
    public void setFrequencyBlocks(Set<FrequencyBlock> frequencyBlocks) {
		this.frequencyBlocks = frequencyBlocks;
	}

	@Override
    public Set<FrequencyBlock> getFrequencyBlocks() {
		return this.frequencyBlocks;
	}

	/**
	 * Returns the stored map itself, so changes made by the caller alter the stored channel
	 * choices.
	 */
	public Map<FrequencyBlock, ChannelSet> getUserDefinedChannelSets() {
		return this.userSelectedChannelPatterns;
	}

	@Override
    public void setChannelPatternInFrequencyBlock(FrequencyBlock block,
			ChannelSet channels) {
		this.userSelectedChannelPatterns.put(block, channels);
	}

	/**
	 * Fills in UNKNOWN bands for a device with one or two radios, so that a band is set before the
	 * channel lookup. Zero radios or more than two only log a warning and leave the radios
	 * untouched.
	 */
	private void makeBandAssumptionsFor80211NDevice() {
		if (logger.isDebugEnabled()) {
			logger.debug("Making further assumptions conserning the IEEE 802.11n device");
		}
		List<DeviceRadioSettings> all802_11NRadios = deviceSettings.getAllRadioSettings();
		int nRadios = all802_11NRadios.size();
		if (nRadios < 1 || nRadios > 2) {
			logger.warn("Requirements manager does not support devices with " + nRadios + " radios");
		}
		else if (nRadios == 1) {
			// With one radio, an UNKNOWN band becomes 2.4 GHz, and the list is rebuilt with this
			// radio even when its band was already known.
			DeviceRadioSettings r1 = all802_11NRadios.get(0);
			FrequencyBand band = r1.getBand();
			if (FrequencyBand.UNKNOWN.equals(band)) {
				band = FrequencyBand.TWO;
				r1 = DefaultDeviceRadioSettings.copy(r1, band);
				if (logger.isDebugEnabled()) {
					logger.debug("AP has single 802.11n radio. The band is unknown, setting to 2.4 GHz");
				}
			}
			this.deviceSettings.clearRadios();
			this.deviceSettings.addRadioType(r1);
			if (logger.isDebugEnabled()) {
				logger.debug("Bands already defined, no further assumptions required");
			}
		}
		else { // Two radios
			DeviceRadioSettings r1 = all802_11NRadios.get(0);
			DeviceRadioSettings r2 = all802_11NRadios.get(1);
			FrequencyBand band1 = r1.getBand();
			FrequencyBand band2 = r2.getBand();
			WlanBand tech1 = r1.getTechnology();
			WlanBand tech2 = r2.getTechnology();
			boolean bAssumptionPossible = false;
			// The order matters: N then N, or N then AC, qualify, while AC first then N does not
			// and only logs a warning.
			if (WlanBand.N.equals(tech1) && WlanBand.N.equals(tech2)) {
				bAssumptionPossible = true; // two 802.11n radios
			} else if (WlanBand.N.equals(tech1) && WlanBand.AC.equals(tech2)) {
				bAssumptionPossible = true; // one 802.11n and other 802.11ac
			}
			if (!bAssumptionPossible) {
				logger.warn("Requirements manager does not support devices with mixed " + tech1 + " and " + tech2 + " radios");
			} else {
				boolean bBands1Unknown = FrequencyBand.UNKNOWN.equals(band1);
				boolean bBands2Unknown = FrequencyBand.UNKNOWN.equals(band2);
				if (!bBands1Unknown && !bBands2Unknown) {
					if (logger.isDebugEnabled()) {
						logger.debug("Bands already defined, no further assumptions required");
					}
				} else if (bBands1Unknown && bBands2Unknown) {
					// With both bands unknown, the first radio is set to 2.4 GHz and the second to
					// 5 GHz.
					DeviceRadioSettings r1new = DefaultDeviceRadioSettings.copy(r1, FrequencyBand.TWO);
					DeviceRadioSettings r2new = DefaultDeviceRadioSettings.copy(r2, FrequencyBand.FIVE);
					if (logger.isDebugEnabled()) {
						logger.debug("AP has two 802.11n radios. The bands are unknown, setting first to 2.4 GHz and second to 5 GHz");
					}
					this.deviceSettings.clearRadios();
					this.deviceSettings.addRadioType(r1new);
					this.deviceSettings.addRadioType(r2new);
				} else if (bBands2Unknown) { // first radio has band set, but not the second one
					DeviceRadioSettings r2new;
					// The second radio takes the other band: a first radio at 2.4 GHz gives 5 GHz,
					// and any other known band, such as 5 GHz, gives 2.4 GHz.
					if (FrequencyBand.TWO.equals(band1)) {
						r2new = DefaultDeviceRadioSettings.copy(r2, FrequencyBand.FIVE);
					} else {
						r2new = DefaultDeviceRadioSettings.copy(r2, FrequencyBand.TWO);
					}
					if (logger.isDebugEnabled()) {
						logger.debug("AP has two 802.11n radios. The band for second radio was unknown. Setting second radio to " + r2new.getBand() + " GHz");
					}
					this.deviceSettings.clearRadios();
					this.deviceSettings.addRadioType(r1);
					this.deviceSettings.addRadioType(r2new);
				} else { // second radio has band set, but not the first one
					DeviceRadioSettings r1new;
					// The same rule mirrored: a second radio at 2.4 GHz makes the first 5 GHz,
					// otherwise the first becomes 2.4 GHz, and the known radio keeps its place in
					// the list.
					if (FrequencyBand.TWO.equals(band2)) {
						r1new = DefaultDeviceRadioSettings.copy(r1, FrequencyBand.FIVE);
					} else {
						r1new = DefaultDeviceRadioSettings.copy(r1, FrequencyBand.TWO);
					}
					if (logger.isDebugEnabled()) {
						logger.debug("AP has two 802.11n radios. The band for first radio was unknown. Setting first radio to " + r1new.getBand() + " GHz");
					}
					this.deviceSettings.clearRadios();
					this.deviceSettings.addRadioType(r1new);
					this.deviceSettings.addRadioType(r2);
				}
			}
		}
	}

	public FrequencyPolicy getFrequencyPolicy() {
		return frequencyPolicy;
	}

	public DeviceSettings getDeviceSettings() {
		return this.deviceSettings;
	}

	/**
	 * Searches the whole collection for id, regardless of coverage area, for a WLAN requirement in
	 * the band, and returns PlanningRequirement.NONE when nothing matches.
	 */
	private PlanningRequirement getRequirementsForBand(String id,
			FrequencyBand band) {
		return
			this.planningRequirementsMap.get(id).findAny(
					(technologyAtBand) ->
					((technologyAtBand.getRadioTechnology().isWlan() &&
					  technologyAtBand.getFrequencyBand().equals(band)))
			).orElse(PlanningRequirement.NONE);
	}

	@Override
    public void setCoverageRequirements(String id,
			CoverageRequirementsCollection<PlanningRequirement> planningRequirements) {
		this.planningRequirementsMap.put(id, planningRequirements);

		// A Flag is used because the lambda below cannot assign a local variable; it is raised
		// when any area requirement asks for exactly three level-2 APs.
		final Flag is3LevelSettingRequiredForPlanning = new Flag();
		planningRequirements.forEachAreaRequirement(
				(UUID coverageAreaId,
				TechnologyAtBand technologyAtBand,
				PlanningRequirement planningRequirement) -> {
					if (planningRequirement instanceof TwoLevelSignalPlanningRequirement) {
						int minLevel2AP = ((TwoLevelSignalPlanningRequirement) planningRequirement).
								getMinApLevel2Count();
						// Only a count of exactly 3 selects positioning; for example, 2 or 4 leave
						// the flag down.
						if (minLevel2AP == 3) {
							is3LevelSettingRequiredForPlanning.raise();
						}
					}
				}
		);

		if (is3LevelSettingRequiredForPlanning.isRaised()) {
			logger.info("Optimizing plan for RTLS");
		}

		// Overwrites the flag on every call, so storing requirements for another id without a
		// count of 3 turns positioning off again.
		setOptimizeForPositioning(is3LevelSettingRequiredForPlanning.isRaised());
	}
	/**
	 * Get requirements for coverage area in defined band
	 *
	 * @param coverageAreaId
	 *            coverage area requirements for which will be returned
	 * @param band
	 *            the frequency band to get requirements for
	 * @return the requirements for the coverage area in the band
	 */
    public PlanningRequirement getRequirementsForCoverageAreaInBand(
			String id,
			UUID coverageAreaId,
			FrequencyBand band) {

		// First looks only at this coverage area; with no match it falls back to any WLAN
		// requirement in the band from the same collection, and then to NONE.
		Optional<PlanningRequirement> requirementO =
				this.planningRequirementsMap.get(id).findAny(
						coverageAreaId,
						(technologyAtBand) ->
						technologyAtBand.getRadioTechnology().isWlan() &&
						technologyAtBand.getFrequencyBand().equals(band));
		if(requirementO.isPresent()){
			return requirementO.get();
		}
		else{
			logger.warn("No requirements available for coverage area:" + coverageAreaId
					+ " using requirements of the whole model");
			return getRequirementsForBand(id, band);
		}
	}

	/**
	 * Checks every stored collection and, unlike the lookups above, matches on the band alone,
	 * without requiring a WLAN technology.
	 */
	public boolean hasRequirementsForBand(FrequencyBand band) {
		return this.planningRequirementsMap.values().stream()
					.filter(requirements ->
						requirements.findAny(technologyAtBand ->
                                technologyAtBand.getFrequencyBand().equals(band)
                        ).isPresent()
					).findAny()
					.isPresent();
	}

	public boolean isPlanFor3D() {
		return bPlanFor3D;
	}

	@Override
    public void setPlanFor3D(boolean bPlanFor3D) {
		this.bPlanFor3D = bPlanFor3D;
	}

	@Override
    public void setFinetuneAPLocations(boolean finetune) {
		bFinetuneWithAdjustAPs = Optional.of(finetune);
	}

	public boolean isFinetuneUsingAdjustAps() {
		// Fine tuning is reported only for an AP placement operation, and only after
		// setFinetuneAPLocations has run; otherwise the result is false.
		if (PlanningOperation.isApPlacement(planningOperation) &&
				bFinetuneWithAdjustAPs.isPresent()) {
			return bFinetuneWithAdjustAPs.get();
		}
		return false;
	}

	@Override
    public void setPlanPatternDistanceAdjustmentFactor(double factor) {
		userApDistanceFactor = Optional.of(Double.valueOf(factor));
	}

    public double getUserPlanAdjustmentFactor() {
		if (userApDistanceFactor.isPresent()) {
			return userApDistanceFactor.get().doubleValue();
		} else {
			return Double.NaN;
		}
	}

    public boolean isAdjustingPlan() {
		if (userApDistanceFactor.isPresent()) {
			// A factor within 1e-6 of 1.0 counts as no adjustment: 1.0000005 gives false, while
			// 1.1 or 0.9 gives true.
			return Math.abs(userApDistanceFactor.get().doubleValue() - 1.0) > 1e-6;
		} else {
			return false;
		}
	}

	@Override
	public void cleanup() {
		// Clears the run data but keeps planningOperation, the 3D, positioning, channel mode, dual
		// 5 GHz and fine tuning settings and the distance factor. frequencyBlocks becomes an
		// immutable empty set, and deviceSettings and frequencyPolicy stay null until the next
		// initialize.
		planningRequirementsMap.clear();
		userSelectedChannelPatterns.clear();
		frequencyPolicy = null;
		frequencyBlocks = Collections.emptySet();
		csm = null;
		deviceSettings = null;
		capacityRequirementsManager = Optional.empty();
		maxApps = Optional.empty();
		radioIdsIncludedInPlanning = new HashSet<>();
	}

	@Override
    public void setRadioIdsIncludedInPlanning(Set<UUID> radios) {
		// Copies the caller's set, so later changes to that set do not affect planning; the getter
		// returns this internal copy.
		this.radioIdsIncludedInPlanning = new HashSet<>(radios);
	}

	@Override
    public Set<UUID> getRadioIdsIncludedInPlanning() {
		return this.radioIdsIncludedInPlanning;
	}

	public ChannelPlanningMode getChannelPlanningMode() {
	    return channelPlanningMode;
	}

	@Override
    public void setChannelPlanningMode(ChannelPlanningMode channelPlanningMode) {
	    this.channelPlanningMode = channelPlanningMode;
	}

	@Override
    public boolean isIntelligentRadioPlacementEnabled() {
	    final boolean isActiveRequirementPresent;
	    if (capacityRequirementsManager.isPresent()) {
	        isActiveRequirementPresent = !capacityRequirementsManager
	                .get()
	                .getActiveCapacityRequirements()
	                .isEmpty();
	    } else {
	        isActiveRequirementPresent = false;
	    }
        // Enabled unless the plan is optimized for positioning and no active capacity requirement
        // exists. Positioning off gives true, positioning on with requirements gives true, and
        // positioning on without them gives false.
        return
                !isOptimizeForPositioning() ||
                isActiveRequirementPresent;
	}

    public boolean hasCapacityRequirementsForMap(UUID mapID) {
        if (!capacityRequirementsManager.isPresent()) {
            return false;
        }

        // With no active requirements at all, the answer is false before the map is examined.
        if (capacityRequirementsManager.get().getActiveCapacityRequirements().isEmpty()) {
			return false;
		}

        // First, direct map-level requirements
        if (capacityRequirementsManager.get().getActiveRequirementForMap(mapID) != null) {
            return true;
        } else {
            // then find any coverage area requirements inside the map
            Set<UUID> coverageAreaIdsForMap = capacityRequirementsManager.get()
                    .getContextIdsForMap(mapID);
            // The Flag lets the forEach lambda record a hit; the loop still visits every area
            // after a hit is found.
            final Flag coverageAreaRequirementsFound = new Flag();
            coverageAreaIdsForMap.forEach(coverageAreaId -> {
                CapacityRequirementDivider reqs = capacityRequirementsManager.get()
                        .getActiveRequirementForCoverageArea(coverageAreaId);
                if (reqs != null) {
                    coverageAreaRequirementsFound.raise();
                }
            });
            if (coverageAreaRequirementsFound.isRaised()) {
                return true;
            }
        }

        return false;
	}

    public boolean isDual5GHzOperationAllowed() {
        return dual5GHzOperationAllowed;
    }

    @Override
    public void setDual5GHzOperationAllowed(boolean dualRadio5GhzAllowed) {
        this.dual5GHzOperationAllowed = dualRadio5GhzAllowed;
    }

	/**
	 * An Avalon component that registers with the object factory service under the
	 * RequirementsManager simple name and the hint default. service must run before initialize,
	 * because initialize uses the factoryService that service looks up; the one-argument
	 * constructor does both at once.
	 */
	public static class Factory implements ObjectFactory, Initializable,
			Configurable, Serviceable {
		protected ObjectFactoryService factoryService;

		public Factory() {
		}

		public Factory(ObjectFactoryService service) {
			this.factoryService = service;
			initialize();
		}

		@Override
        public void service(ServiceManager serviceManager)
				throws ServiceException {
			factoryService = (ObjectFactoryService) serviceManager
					.lookup(ObjectFactoryService.ROLE);
		}

		@Override
        public void initialize() {
			factoryService.register(RequirementsManager.class.getSimpleName(),
					"default", this);
		}

		/**
		 * The configuration is accepted and ignored.
		 */
		public void configure(Configuration arg0) throws ConfigurationException {
		}

		@Override
        public Object createObject(String hint) {
			return new DefaultRequirementsManager();
		}
	}
}
