/*
 * Creates WlanAdapter instances, through a single shared factory, either from a device profile or
 * from an existing adapter plus per-band dB offsets. For a profile, one DataRateSetupBuilder
 * capped at the profile bandwidth gets one add for each band and technology pair that
 * DeviceProfileTechnology yields. The result is packaged with generic device identification, the
 * profile's MIMO definition and signal conversion functions. Each conversion function shifts a
 * signal by its band's offset, and MyAdapterConversionInfo keeps the offsets and the short label
 * that WlanAdapter appends to display names.
 */
package com.sellenia.survey.model.adapter;

import com.sellenia.math.series.MinimumCalculator;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.rssinormalization.SignalConversionFunctionsBuilder;
import com.sellenia.rssinormalization.conversion.ConversionFunction;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfileTechnology;
import com.sellenia.util.collections.DiverseObjectPair;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.AdapterConversionFunctionInfo;
import com.sellenia.visualization.DataRateSettings;
import com.sellenia.visualization.DataRateSetup;
import com.sellenia.visualization.WlanAdapterInfo;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

public class WlanAdapterFactory {

    /**
     * Offsets whose magnitude is at most this are treated as zero: they get no conversion function
     * from a profile and show "0 dB" in the label.
     */
    private static final double EPSILON = 1e-6;

    private static WlanAdapterFactory instance = new WlanAdapterFactory();

	public static WlanAdapterFactory getInstance() {
		return instance;
	}

	 /**
	  * The adapter takes the profile's display name and is never flagged raw.
	  */
	 public WlanAdapter createAdapter(DeviceProfile deviceProfile) {
         String name = deviceProfile.getDisplayName();
		 return new WlanAdapter(name, createDataRateSettings(deviceProfile), false);
	 }

	 /**
	  * The name appends both offsets, formatted by TextUtil.getDecimalFormat(0), after
	  * underscores. Unlike profile-based adapters, both bands get a conversion function here even
	  * when an offset is zero.
	  */
	 public WlanAdapter createAdapterWithOffsets(WlanAdapterInfo src, double offset24, double offset5) {
	     String name = src.getName() + "_" + TextUtil.getDecimalFormat(0).format(offset24) + "_" + TextUtil.getDecimalFormat(0).format(offset5);
	     DataRateSettings settings = src
           .getDataRateSettings()
           .withConversion(new SignalConversionFunctionsBuilder().add(FrequencyBand.TWO, createConversionFunction(offset24)).add(FrequencyBand.FIVE, createConversionFunction(offset5)).build(),
                           new MyAdapterConversionInfo(offset24, offset5));
	     return new WlanAdapter(name, settings, false);
	 }

	 private DataRateSettings createDataRateSettings(DeviceProfile deviceProfile) {
        DataRateSetupBuilder builder = new DataRateSetupBuilder(deviceProfile.getSupportedBandwidth());
        // The two-argument add is used, so profile adapters never merge in lower-rate
        // technologies.
        DeviceProfileTechnology.forEachTechnology(deviceProfile.getTechnology(), (frequencyBand, technology) -> builder.add(frequencyBand, technology));
        
        String chipsetName = "chipset-" + deviceProfile.getDisplayName();
        String vendor = "generic-vendor";
        String chipset = "generic-chipset";
        String revision = "generic-revision";        
        DeviceIdentification deviceIdentification = new DeviceIdentification(vendor, chipset, revision);
        
        SignalConversionFunctionsBuilder functionBuilder = new SignalConversionFunctionsBuilder();
        if (Math.abs(deviceProfile.getOffset24()) > EPSILON) {
            functionBuilder.add(FrequencyBand.TWO, createConversionFunction(deviceProfile.getOffset24()));
        }

        if (Math.abs(deviceProfile.getOffset5()) > EPSILON) {
            functionBuilder.add(FrequencyBand.FIVE, createConversionFunction(deviceProfile.getOffset5()));
        }

        // Conversion info is always present, even when both offsets are zero and its label is
        // therefore empty.
        return new DataRateSettings(builder.build().toArray(new DataRateSetup[0]),
                                    chipsetName,
                                    deviceIdentification,
                                    deviceProfile.getMimo(),
                                    functionBuilder.build(),
                                    Optional.of(new MyAdapterConversionInfo(deviceProfile.getOffset24(), deviceProfile.getOffset5())));
    }	

    /**
     * The label looks like " (+3 dB/-2 dB)", with "0 dB" for a zero side and an empty string when
     * both sides are zero. The pair list holds entries only for non-zero bands, with no space
     * before "dB".
     */
    private static class MyAdapterConversionInfo implements AdapterConversionFunctionInfo {

        private final String label;
        private List<DiverseObjectPair<FrequencyBand, String>> list;
        private final double offset24;
        private final double offset5;

        public MyAdapterConversionInfo(double offset24, double offset5) {
            list = new ArrayList<>();
            this.offset24 = offset24;
            this.offset5 = offset5;
            boolean bHas24 = Math.abs(offset24) > EPSILON;
            boolean bHas5 = Math.abs(offset5) > EPSILON;
            if (!bHas24 && !bHas5) {
                this.label = "";
            } else {
                String label = " (";
                if (bHas24) {
                    label += formatOffset(offset24) + " dB";
                    list.add(new DiverseObjectPair<>(FrequencyBand.TWO, formatOffset(offset24) + "dB"));
                } else {
                    label += "0 dB";
                }
                label += "/";
                if (bHas5) {
                    label += formatOffset(offset5) + " dB";
                    list.add(new DiverseObjectPair<>(FrequencyBand.FIVE, formatOffset(offset5) + "dB"));
                } else {
                    label += "0 dB";
                }
                label += ")";
                this.label = label;
            }
        }

        /**
         * Only positive values get an explicit "+". Negative values already carry their minus sign
         * from the formatter.
         */
        private String formatOffset(double offset) {
            if (offset > 0) {
                return "+" + TextUtil.getDecimalFormat(0).format(offset); 
            } else {
                return TextUtil.getDecimalFormat(0).format(offset); 
            }
        }

        @Override
        public String getShortLabel() {
            return label;
        }

        public void forEach(BiConsumer<FrequencyBand, String> consumer) {
            list.forEach(t -> consumer.accept(t.getFirst(), t.getSecond()));
        }

        /**
         * Returns the smallest offset over the given bands. A band other than TWO or FIVE
         * contributes 0 through getOffset.
         */
        public double getMaxNegativeOffset(Collection<FrequencyBand> activeFrequencyBands) {
            MinimumCalculator min = new MinimumCalculator();
            activeFrequencyBands.forEach(frequencyBand -> {
                min.update(getOffset(frequencyBand));
            });
            return min.getValue();
        }

        public double getOffset(FrequencyBand frequencyBand) {
            if (FrequencyBand.TWO.equals(frequencyBand)) {
                return offset24;
            } else if (FrequencyBand.FIVE.equals(frequencyBand)) {
                return offset5;
            } else {
                return 0;
            }
        }

    }

    /**
     * convert subtracts the offset and reverse adds it back, so the two undo each other. Example:
     * with an offset of -10, a signal of -60 converts to -50, and reversing -50 gives -60.
     */
    private ConversionFunction createConversionFunction(double offset) {
        return new ConversionFunction() {

            public Double reverse(double convertedValue) {
                return convertedValue + offset;
            }

            @Override
            public Double convert(double signalStrength) {
                return signalStrength - offset;
            }
            
        };
    }

}
