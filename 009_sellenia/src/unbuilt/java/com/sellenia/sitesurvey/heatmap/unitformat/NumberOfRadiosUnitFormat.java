/*
 * Formats a heatmap that counts overlapping radios and, for tooltips, shows the count at the
 * cursor point plus an RSSI-sorted table of the radios there. describeDetailedByArea reads a
 * signal overlap value from the detail model by map UUID and coordinates, resolves each reported
 * radio UUID through the radio provider, and chooses between the table's row count and the model's
 * numeric value for the headline. The no-argument constructor uses the empty model, the null map
 * and no radio provider.
 */
package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.commons.geometry.Point;
import com.sellenia.modelservice.id.UUIDProvider;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.levels.Level;
import com.sellenia.sitesurvey.heatmap.unitformat.util.RadioTableBuilder;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel;
import com.sellenia.visualization.detailed.DetailedVisualizationResultInfoModel.DetailedVisualizationValue;
import com.sellenia.visualization.detailed.SignalOverlapDetailedVisualizationValue;
import com.sellenia.visualization.detailed.WifiAccessPointRadioOperation;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;

import java.util.UUID;

public class NumberOfRadiosUnitFormat extends CountUnitFormat {
    private final DetailedVisualizationResultInfoModel detailedInfoModel;
    UUIDProvider<Radio> radioIdManager;
    private Map activeMap;

    public NumberOfRadiosUnitFormat( LevelAreaList levelAreaList, final UUIDProvider<Radio> radioIdManager ) {
        super( "", "" );
        this.detailedInfoModel = levelAreaList.getDetailedInfoModel();
        this.radioIdManager = radioIdManager;
        this.activeMap = levelAreaList.getMap();
    }

    public NumberOfRadiosUnitFormat() {
        super( "", "" );
        this.detailedInfoModel = DetailedVisualizationResultInfoModel.EMPTY;
        this.radioIdManager = null;
        this.activeMap = NullMap.INSTANCE;
    }

    @Override
    public String describeDetailedByArea( final Level level, final Point<Double> areaCenter, final UUID selectedRadio,
            final boolean isTuxMachine ) {
        // A low bound within 0.001 of zero, for example 0.0004, counts as zero radios; it gets
        // only the plain formatted line and skips the model lookup.
        if (Math.abs( level.lowBound() ) < 0.001) {
            return super.describeForTooltipWithFormat( level );
        }

        DetailedVisualizationValue value = this.detailedInfoModel.getDetailedValueFor( this.activeMap.getId().toUuid(),
                areaCenter.getX(), areaCenter.getY() );

        // Any other kind of value, or none, ends in an empty tooltip.
        if (value != null && value instanceof SignalOverlapDetailedVisualizationValue) {
            StringBuilder builder = new StringBuilder();
            SignalOverlapDetailedVisualizationValue spectrumInfoModel = (SignalOverlapDetailedVisualizationValue)value;

            RadioTableBuilder detailedRadioTableBuilder = new RadioTableBuilder( false,
                    RadioTableBuilder.getMaxNumberOfRadios( isTuxMachine ) );
            spectrumInfoModel.forEachAccessPointRadioSortedByRssi( new WifiAccessPointRadioOperation() {
                @Override
                public void radio( UUID radioUuid, WlanBand band, NextGenerationRadioChannel channel, double rssi,
                        double deltaRssi ) {
                    // Radios the provider cannot resolve are left out of the table, and so out of
                    // the row count.
                    Radio ap = radioIdManager.getObject( radioUuid );
                    if (ap == null) {
                        return;
                    }
                    detailedRadioTableBuilder.radio( ap, channel, rssi );
                }
            } );
            // When the row count reaches the maximum for the machine type, the headline uses the
            // model's numeric value; below it, the row count is appended as a bare number. With a
            // maximum of 5, five rows show the model value, while three rows show "3".
            int radiosInTable = detailedRadioTableBuilder.getRowCount();
            if (radiosInTable >= RadioTableBuilder.getMaxNumberOfRadios( isTuxMachine )) {
                String value2 = super.formatNumericValue(
                        this.detailedInfoModel.getNumericValueFor( this.activeMap.getId().toUuid(), areaCenter.getX(), areaCenter.getY() ) );
                builder.append( super.formatValueLineForTooltip( value2 ) );
            } else {
                builder.append( radiosInTable );
            }

            // Grayed-out levels add the requirement grayout text, formatting numbers through this
            // class's describe, and then a line break.
            if (level.isLevelGrayedOut()) {
                builder.append( DefaultRequirementSupportingUnitFormat.formatGrayoutFor( level, selectedRadio,
                        "number_of_access_points", d -> {
                            return describe( d.doubleValue() );
                        }, getGlobalRequirement() ) );
                builder.append( "<br/>" );
            }

            // Without overlap the tooltip ends after the count and leaves out the radio table.
            if (!spectrumInfoModel.hasOverlap()) {
                return builder.toString();
            }

            builder.append( "<br/>" );
            builder.append( detailedRadioTableBuilder.build() );
            return builder.toString();
        }

        return "";
    }

}
