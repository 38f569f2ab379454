/*
 * Naming and construction helpers for calibrated wall types. A calibrated type is recognized only
 * by the postfix in its display name. baseName strips that postfix, and
 * findNextFreeCalibratedIndex scans existing names for numbered copies. createFromExisting copies
 * a type, renames it when needed and overwrites its per-band propagation values.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.locale.Messages;
import com.sellenia.math.series.MaximumCalculator;
import com.sellenia.sitesurvey.model.walls.WallSegmentRepository;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.model.walls.WallTypeRepository;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.PropagationProperties;
import com.sellenia.wifi.physics.Length;

import java.awt.Color;
import java.util.Optional;
import java.util.regex.Pattern;

public class CalibrateWallAttenuationUtils {

    /**
     * Every check here compares display names against this exact text, so it has to match the text
     * used when the names were created.
     */
    public static final String CALIBRATED_WALL_TYPE_POSTFIX = " (" + Messages.getString("CalibrateWallAttenuationUtils.Calibrated") + ")";

    /**
     * One shared instance with its own ID, a white color, dummy propagation values and zero
     * lengths.
     */
    public static final WallType FAILED_WALL_TYPE =
        new WallType(new ID(), new LocalizableName("Failed", "Failed"), Color.WHITE,
                PropagationProperties.createDummy(), Length.ZERO, Length.ZERO, Length.ZERO);

    public static WallType createFromExisting(WallSegmentRepository repository, WallType wallType, PropagationProperties properties,
            Optional<Integer> nextFreeCalibratedIndex, boolean singleWallCalibration) {
        var newWallType = wallType.copy();
        // Renames when the source is not yet calibrated. It also renames when the source is
        // calibrated but a single-wall run targets a type still used by other segments. Otherwise
        // the copy keeps the source name.
        if (!isCalibrated(wallType)
                || singleWallCalibration && moreThanOneWallSegmentWithThisType(repository, wallType)) {
            var name = new StringBuilder();
            name.append(baseName(wallType.getName().getDisplayName()));
            name.append(CALIBRATED_WALL_TYPE_POSTFIX);
            // Without an index the name is base plus postfix; with index 3 it becomes base plus
            // postfix plus " (3)".
            if (nextFreeCalibratedIndex.isPresent()) {
                name.append(" (");
                name.append(nextFreeCalibratedIndex.get());
                name.append(")");
            }
            newWallType.setName(LocalizableName.nonLocalizedName(name.toString()));
        }
        // Attenuation, reflection and diffraction are copied for every known band, so the values
        // in properties replace the source type's values for all of them.
        FrequencyBand.KNOWN_VALUES.forEach(band -> {
            newWallType.setAttenuationFactor(properties.getAttenuationFactor(band), band);
            newWallType.setReflectionCoefficient(properties.getReflectionCoefficient(band), band);
            newWallType.setDiffractionCoefficient(properties.getDiffractionCoefficient(band), band);
        });
        return newWallType;
    }

    private static boolean moreThanOneWallSegmentWithThisType(WallSegmentRepository wallSegmentRepository, WallType wallType) {
        return wallSegmentRepository.stream()
                .filter(segment -> segment.getWallType().equals(wallType))
                .count() > 1;
    }

    /**
     * Cuts at the first postfix, so base plus postfix plus " (2)" reduces to base; names without
     * the postfix come back unchanged.
     */
    private static String baseName(String originalName) {
        var index = originalName.indexOf(CALIBRATED_WALL_TYPE_POSTFIX);
        if (index != -1) {
            return originalName.substring(0, index);
        }
        return originalName;
    }

    public static Optional<Integer> findNextFreeCalibratedIndex(WallTypeRepository wallTypeRepository, String wallTypeName) {
        var baseName = baseName(wallTypeName);
        // Both parts are quoted so parentheses and other special characters in the names match
        // literally; only the trailing number is captured.
        var pattern = Pattern.compile(Pattern.quote(baseName) + Pattern.quote(CALIBRATED_WALL_TYPE_POSTFIX) + " \\((\\d+)\\)");
        MaximumCalculator maximumIndexCalculator = new MaximumCalculator();
        wallTypeRepository.stream()
                .filter(
                    wallType -> wallType.getName().getDisplayName().startsWith(baseName + CALIBRATED_WALL_TYPE_POSTFIX))
                .map(wallType -> {
                    var matcher = pattern.matcher(wallType.getName().getDisplayName());
                    if (matcher.find()) {
                        return Integer.valueOf(matcher.group(1));
                    }
                    return 0;
                })
                .forEach(maximumIndexCalculator::update);
        // Empty means no calibrated copy exists yet, and createFromExisting then appends no
        // number.
        if (!maximumIndexCalculator.hasValue()) {
            return Optional.empty();
        } else {
            return Optional.of((int) maximumIndexCalculator.getValue() + 1);
        }
    }

    public static boolean isCalibrated(WallType wallType) {
        return wallType.getName().getDisplayName().contains(CALIBRATED_WALL_TYPE_POSTFIX);
    }

}
