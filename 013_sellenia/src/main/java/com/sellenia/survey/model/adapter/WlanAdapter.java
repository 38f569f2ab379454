/*
 * Wraps a named DataRateSettings and, when built, indexes its setups by a "technology/band" key,
 * together with each setup's lowest sensitivity and the SNR of that same rate. Those maps serve
 * lookups by selected technology and channel, optionally falling back through compatible
 * technologies in a fixed order. The supported technologies and frequency bands come once from the
 * same settings and are exposed as unmodifiable sets. The class also forms display names with a
 * conversion label and truncation. Static instances provide two measured adapters, with and
 * without AX rates, and a mobile-device adapter built by the factory from a fixed AC profile.
 */
package com.sellenia.survey.model.adapter;

import com.sellenia.locale.Messages;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.rssinormalization.SignalConversionFunctions;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfileTechnology;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.visualization.AdapterConversionFunctionInfo;
import com.sellenia.visualization.DataRateSettings;
import com.sellenia.visualization.DataRateSetup;
import com.sellenia.visualization.WlanAdapterInfo;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.mimo.MimoDefinition;
import com.sellenia.wifi.phy.IEEE80211TechnologyRelations;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;

public class WlanAdapter implements WlanAdapterInfo {
    
	/**
	 * All rates including lower rates and AX, and the only static instance flagged raw.
	 */
	public static final WlanAdapter RAW_ADAPTER = new WlanAdapter(
	        Messages.getString("WlanAdapter.Measured"), 
	        new DataRateSettings(
	                DataRateSetupBuilder.createAllRates(true, true).toArray(new DataRateSetup[0]),
	                "no chip here", 
	                DeviceIdentification.NULL_DEVICE, 
	                MimoDefinition.UNDEFINED), true);

    /**
     * Same rates without AX and not flagged raw, so isRaw is false for it.
     */
    public static final WlanAdapter MEASUREMENT_ADAPTER_NO_AX = new WlanAdapter(
            Messages.getString("WlanAdapter.Measured"), 
            new DataRateSettings(
                    DataRateSetupBuilder.createAllRates(true, false).toArray(new DataRateSetup[0]),
                    "no chip here", 
                    DeviceIdentification.NULL_DEVICE, 
                    MimoDefinition.UNDEFINED), false);

    
	/**
	 * Both bands use the same -10 dB offset, which the mobile-device profile passes on to the
	 * factory.
	 */
	private static final double MOBILE_DEVICE_OFFSET_TWOFOUR = -10;
    private static final double MOBILE_DEVICE_OFFSET_FIVE = -10;
    /**
     * Display names longer than this are cut by getAdapterNameWithConversion.
     */
    private static final int SHORT_DISPLAY_NAME_LENGTH = 38;
	public static final String VIEW_AS_PREFIX = Messages.getString("SiteSurveyAnalysisOptionsView.adapter") + ": ";
	public static final String MOBILE_DEVICE_ADAPTER_NAME = Messages.getString("WlanAdapter.MobileDevice");
	/**
	 * Static fields initialise in declaration order, so MOBILE_DEVICE_ADAPTER_NAME must stay above
	 * this line; createMobileDeviceAdapter reads it.
	 */
	public static final WlanAdapter MOBILE_DEVICE_ADAPTER = createMobileDeviceAdapter();
	private final String name;
	private final DataRateSettings dataRateSettings;
	private final boolean isRawAdapter;
	private final Set<WlanBand> adapterTechnologies;
	private final Set<FrequencyBand> adapterFrequencyBands;
	
	/**
	 * Filled by collectAdapterTechnologies. A later setup with the same key replaces an earlier
	 * one in all three maps. A setup with no data rates stores NaN in both value maps.
	 */
	private HashMap<String, DataRateSetup> rateSetups;
	private HashMap<String, Double> minSensitivitySetups;
	private HashMap<String, Double> minSNRSetups;

	
	/**
	 * Builds a fixed AC profile capped at 80 MHz with an empty legacy id. The profile's display
	 * name becomes the adapter name through the factory.
	 */
	private static WlanAdapter createMobileDeviceAdapter() {
		DeviceProfileTechnology technology = DeviceProfileTechnology.AC;
		ChannelBandwidth maxSupportedBandwidth = ChannelBandwidth.BW_80;
		MimoDefinition mimo = new MimoDefinition(2, 2, 2, 2);
		LocalizableName localizableName = new LocalizableName("DeviceProfile.ViewAsMobileDevice", MOBILE_DEVICE_ADAPTER_NAME);
		DeviceProfile profile = new DeviceProfile(new ID(), localizableName, technology, maxSupportedBandwidth, mimo, false, MOBILE_DEVICE_OFFSET_TWOFOUR, MOBILE_DEVICE_OFFSET_FIVE);
		profile.setLegacyId(OptionalLong.empty());
		return WlanAdapterFactory.getInstance().createAdapter(profile);
	}

	/**
	 * collectAdapterTechnologies must run first: it fills rateSetups, and calculateAdapterBands
	 * reads that map.
	 */
	public WlanAdapter(String name, DataRateSettings settings, boolean isRawAdapter) {
		this.name = name;
		this.dataRateSettings = settings;
		this.isRawAdapter = isRawAdapter;
		this.adapterTechnologies = Collections.unmodifiableSet(collectAdapterTechnologies(settings));
		this.adapterFrequencyBands = Collections.unmodifiableSet(calculateAdapterBands());
	}
	
	/**
	 * Returns a new adapter with the same name and raw flag, leaving this one unchanged.
	 */
	@Override
    public WlanAdapter withConversionFunction(SignalConversionFunctions signalConversionFunctions) {
	    return new WlanAdapter(name, dataRateSettings.withConversionFunction(signalConversionFunctions), isRawAdapter);
    }

    public String getName() {
		return name;
	}
	
    @Override
    public DataRateSettings getDataRateSettings() {
        return dataRateSettings;
    }

	public String toString() {
		return name;
	}
	
	public Set<WlanBand> getAdapterTechnologies() {
		return adapterTechnologies;
	}
	
	public Set<FrequencyBand> getAdapterBands() {
		return adapterFrequencyBands;
	}
	
	/**
	 * A technology with a single band adds that band unconditionally. A technology with more bands
	 * adds only the bands that have a setup under its key; for example, N with only a 5 GHz setup
	 * yields only FIVE. A technology with no bands adds nothing.
	 */
	private Set<FrequencyBand> calculateAdapterBands() {
        Set<FrequencyBand> result = new HashSet<>();
        adapterTechnologies.forEach(technology -> {
            Set<FrequencyBand> techBands = technology.getFrequencyBands();
            if (techBands.size() == 1) {
                result.add(techBands.iterator().next());
                
            } else if (techBands.size() > 1) {
                techBands.forEach(frequencyBand -> {
                    String key = getDataRateKey(technology, frequencyBand);
                    DataRateSetup setup = rateSetups.get(key);
                    if (setup != null) {
                        result.add(frequencyBand);
                    }
                });
            }
            
        });
        return result;
	}

	/**
	 * A null technology gives NULL_DATA_RATE_SETUP, but a key with no setup gives null from the
	 * map. The band is FIVE for A or any channel of 26 or more, otherwise TWO; for example, N on
	 * channel 36 looks up the N key for FIVE.
	 */
	public DataRateSetup getDataRateSetup(WlanBand selectedTechnology, int apChannel) {
        if (selectedTechnology == null) {
            return DataRateSetup.NULL_DATA_RATE_SETUP;
        }

	    FrequencyBand band = FrequencyBand.TWO;
        if (selectedTechnology.equals(WlanBand.A) || apChannel >= 26) {
            band = FrequencyBand.FIVE;
        }

	    String key = getDataRateKey(selectedTechnology, band);
        DataRateSetup setup = rateSetups.get(key);
        return setup;
	}

    public boolean isRaw() {
	    return isRawAdapter;
	}
	
    /**
     * Any adapter whose name equals the mobile-device name counts, since only the name is
     * compared.
     */
    public boolean isMobileDeviceOffset() {
        return name.equals(MOBILE_DEVICE_ADAPTER_NAME);
    }
	
    /**
     * Fills the three lookup maps as a side effect during construction. minSNR is the SNR of the
     * rate with the lowest sensitivity, not the lowest SNR, and a tie keeps the first rate.
     * Example: rates (-70, 25), (-82, 10), (-82, 11) store a sensitivity of -82 and an SNR of 10.
     */
    private Set<WlanBand> collectAdapterTechnologies(DataRateSettings settings) {
        this.rateSetups = new HashMap<>();
        this.minSensitivitySetups = new HashMap<>();
        this.minSNRSetups = new HashMap<>();
        
        Set<WlanBand> techs = new HashSet<>();
        for (int i = 0; i < settings.getSetups().length; i++) {
            DataRateSetup setup = settings.getSetups()[i];
            techs.add(setup.getTechnology());

            FrequencyBand band = selectFrequencyBandForSetup(setup);
            String key = getDataRateKey(setup.getTechnology(), band);
            rateSetups.put(key, setup);
            
            double minSensitivity = Double.NaN;
            double minSNR = Double.NaN;

            for (int k = 0; k < settings.getSetups()[i].getDataRates().length; k++) {
                double nextSensitivity = settings.getSetups()[i].getDataRates()[k].getSensitivity();
                if (Double.isNaN(minSensitivity) || minSensitivity > nextSensitivity) {
                    minSensitivity = nextSensitivity;
                    minSNR = settings.getSetups()[i].getDataRates()[k].getMinSNR();
                }
            }
            
            minSensitivitySetups.put(key, minSensitivity);
            minSNRSetups.put(key, minSNR);
        }
        return techs;
    }
    
    /**
     * For a technology valid on two or more known bands, the band comes from the setup's first
     * channel. The builder uses 1 for 2.4 GHz and 36 for 5 GHz, so the two setups of a dual-band
     * technology get distinct keys.
     */
    private FrequencyBand selectFrequencyBandForSetup(DataRateSetup setup) {
        WlanBand technology = setup.getTechnology();
        Set<FrequencyBand> possibleFrequencyBands = new HashSet<>();
        FrequencyBand.KNOWN_VALUES.forEach(frequencyBand -> {
            if (frequencyBand.isKnown() && technology.supportsFrequencyBand(frequencyBand)) {
                possibleFrequencyBands.add(frequencyBand);
            }
        });
        
        if (possibleFrequencyBands.size() >= 2) {
            return FrequencyBand.forChannel(Channel.fromNumber(setup.getChannelFrom()));
            
        } else if (possibleFrequencyBands.size() == 1) {
            return possibleFrequencyBands.iterator().next();
            
        } else {
            return FrequencyBand.UNKNOWN;
        }
    }

	/**
	 * Together with the band name, this gives each technology and band pair a single key, shared
	 * by the setup and value maps.
	 */
	private String getDataRateKey(WlanBand technology, FrequencyBand frequencyBand) {
	    return technology.getBandName() + "/" + frequencyBand.getName();
	}
    public double getMinSensitivity(WlanBand selectedTechnology, int ebssChannel, boolean useCompatibleTechnolgiesAlso) {
        return getValueForTechnology(selectedTechnology, ebssChannel, useCompatibleTechnolgiesAlso, minSensitivitySetups);
    }
    
    public double getMinSNR(WlanBand selectedTechnology, int ebssChannel, boolean useCompatibleTechnolgiesAlso) {
        return getValueForTechnology(selectedTechnology, ebssChannel, useCompatibleTechnolgiesAlso, minSNRSetups);
    }

    /**
     * Unlike getDataRateSetup, the band here comes from Channel for the given channel number.
     * Candidate technologies are tried in list order, and the first one with an entry on that band
     * wins. NaN is returned for a null technology or when no candidate has an entry.
     */
    private double getValueForTechnology(WlanBand selectedTechnology, int ebssChannel, boolean useCompatibleTechnolgiesAlso, Map<String, Double> data) {
        if (selectedTechnology == null) {
            return Double.NaN;
        }
        
        FrequencyBand band = Channel.fromNumber(ebssChannel).getFrequencyBand();
        List<WlanBand> compatibleTechsOrdered = useCompatibleTechnolgiesAlso ? IEEE80211TechnologyRelations.getApplicapleAssociationTechnologiesFor(selectedTechnology, band) :
                                                                        Collections.singletonList(selectedTechnology);
        
        String selectedKey = null;
        for (WlanBand tech : compatibleTechsOrdered) {
            String key = getDataRateKey(tech, band);
            if (data.containsKey(key)) {
                selectedKey = key;
                break;
            }
        }
        
        if (selectedKey != null) {
            // The stored value may itself be NaN when the matching setup had no data rates.
            Double minSensitivity = data.get(selectedKey);
            if (minSensitivity != null) {
                return minSensitivity;
            }
        }

        return Double.NaN;
    }

	public String getViewAsAdapterWithoutConversionInfo() {
	    return VIEW_AS_PREFIX + getName();
	}
	
    public String getViewAsAdapterWithConversionInfo() {
        return VIEW_AS_PREFIX + getAdapterNameWithConversion();
    }
	
    /**
     * Raw and mobile-device adapters show the view-as prefix with the plain name. All others show
     * the name with its conversion label and no prefix.
     */
    public String getComboBoxName() {
        return isRaw() || isMobileDeviceOffset() ? VIEW_AS_PREFIX + getName() : getAdapterNameWithConversion();
    }
    
    /**
     * Example: a 40-character name with the label " (+3 dB/0 dB)" of 13 characters makes 53
     * characters, which exceeds 38. It keeps the first 38 - 3 - 13 = 22 name characters, then
     * "..." and the label, giving exactly 38.
     */
    public String getAdapterNameWithConversion() {
        Optional<AdapterConversionFunctionInfo> conversionInfo = getDataRateSettings().getConversionInfo();
        String adapterName = getName();
        boolean showConversionInfo = conversionInfo.isPresent() && !isRaw() && !isMobileDeviceOffset(); 
        String conversionText = showConversionInfo ? conversionInfo.get().getShortLabel() : "";
        
        String fullName = adapterName + conversionText;
        
        if (fullName.length() > SHORT_DISPLAY_NAME_LENGTH) {
            int postFixLenght = conversionText.length();
            String truncatedAdapterName = adapterName.substring(0, SHORT_DISPLAY_NAME_LENGTH - 3 - postFixLenght);
            return truncatedAdapterName + "..." + conversionText;
        }
        
        return fullName;
    }

}
