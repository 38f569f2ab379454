/*
 * Supplies the texts of an attenuative element settings view as a ListResourceBundle keyed by
 * fixed names such as titleLabel. Subclasses provide element-specific texts through the abstract
 * methods. The reflection, diffraction, advanced settings and predefined length texts default to
 * shared Messages entries and can be overridden. Each call to getAsResourceBundle returns a new
 * bundle.
 */
package com.sellenia.sitesurvey.ui.attenuationsettings;

import com.sellenia.locale.Messages;
import com.sellenia.wifi.FrequencyBand;

import java.util.ListResourceBundle;

public abstract class AttenuativeElementSettingsLocaleProvider {

    public ListResourceBundle getAsResourceBundle() {
        return new ListResourceBundle() {
            // ListResourceBundle calls getContents lazily and keeps the result, so one bundle
            // instance reflects the subclass values at the moment it first loads them.
            protected Object[][] getContents() {
                // Attenuation and diffraction labels join the text and the unit as "text (unit)";
                // for example, "Attenuation" with unit "dB" gives "Attenuation (dB)". Attenuation
                // gets a generic tooltip under UNKNOWN plus one tooltip each for TWO, FIVE and
                // SIX. Reflection and diffraction use only UNKNOWN.
                return new Object[][]{
                        {"titleLabel", getSettingsTitle()},
                        {"nameTooltip", getTooltipForName()},
                        {"attenuationLabel", String.format("%s (%s)", getAttenuationLabelText(), getAttenuationUnit())},
                        {"attenuationTooltip", getTooltipForAttenuation(FrequencyBand.UNKNOWN)},
                        {"attenuation2GHzTooltip", getTooltipForAttenuation(FrequencyBand.TWO)},
                        {"attenuation5GHzTooltip", getTooltipForAttenuation(FrequencyBand.FIVE)},
                        {"attenuation6GHzTooltip", getTooltipForAttenuation(FrequencyBand.SIX)},
                        {"thicknessLabel", getThicknessLabelText()},
                        {"thicknessTooltip", getTooltipForThickness()},
                        {"colorTooltip", getTooltipForColor()},
                        {"automaticHeightLabel", getAutomaticHeightLabelText()},
                        {"automaticHeightTooltip", getTooltipForAutomaticHeight()},
                        {"upperEdgeTooltip", getTooltipForUpperEdge()},
                        {"lowerEdgeTooltip", getTooltipForLowerEdge()},
                        {"reflectionLabel", getReflectionLabelText()},
                        {"reflectionTooltip", getTooltipForReflection(FrequencyBand.UNKNOWN)},
                        {"diffractionLabel", String.format("%s (%s)", getDiffractionLabelText(), getDiffractionUnit())},
                        {"diffractionTooltip", getTooltipForDiffraction(FrequencyBand.UNKNOWN)},
                        {"advancedSettingsTooltip", getToolTipForAdvancedSettings()},
                        {"preDefinedLengthLabel", getPreDefinedLengthLabelText()},
                };
            }
        };
    }

    protected abstract String getHeightUnit();

    protected abstract String getAttenuationUnit();

    protected String getAttenuationLabelText() {
        return Messages.getString("AttenuationParameter.Attenuation");
    }

    protected String getDiffractionLabelText() {
        return Messages.getString("AttenuationParameter.Diffraction");
    }

    protected String getReflectionLabelText() {
        return Messages.getString("AttenuationParameter.Reflection");
    }

    /**
     * The default ignores the band, so every band gets the same text unless a subclass overrides
     * this method.
     */
    protected String getTooltipForDiffraction(FrequencyBand band) {
        return Messages.getString("AttenuationParameter.DiffractionTooltip");
    }

    protected String getTooltipForReflection(FrequencyBand band) {
        return Messages.getString("AttenuationParameter.ReflectionTooltip");
    }

    protected String getToolTipForAdvancedSettings() {
        return Messages.getString("AttenuationParameter.AdvancedSettingsTooltip");
    }

    protected String getDiffractionUnit() {
        return Messages.getString("AttenuationParameter.DiffractionUnit");
    }

    protected abstract String getAutomaticHeightLabelText();

    protected abstract String getSettingsTitle();

    protected abstract String getThicknessLabelText();

    protected abstract String getTooltipForAttenuation(FrequencyBand band);

    protected abstract String getTooltipForAutomaticHeight();

    protected abstract String getTooltipForColor();

    protected abstract String getTooltipForLowerEdge();

    protected abstract String getTooltipForName();

    protected abstract String getTooltipForThickness();

    protected abstract String getTooltipForUpperEdge();

    protected String getPreDefinedLengthLabelText() {
        return Messages.getString("AttenuativeElementSettings.PreDefinedLength");
    }
}
