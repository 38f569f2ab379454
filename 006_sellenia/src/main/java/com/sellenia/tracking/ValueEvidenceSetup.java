/*
 * Turns a received signal level into an evidence weight that rises from minEvidence at minLevel to
 * maxEvidence at maxLevel along a ScaledDistanceFunction curve. configure reads the bounds and the
 * curve settings from a valueEvidence element, and printConfiguration writes the same attributes
 * back out in that form. getParameters exposes four of these settings for tuning. The curve is
 * built from the fields on the first call to evidenceAt and is then kept.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.AbstractObjectFactorySetup;
import com.sellenia.factory.setup.ObjectFactorySetup;
import com.sellenia.util.text.TextUtil;

import java.io.File;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

public class ValueEvidenceSetup extends AbstractObjectFactorySetup implements
        ObjectFactorySetup, Configurable {
    int minLevel = -95;

    int maxLevel = -30;

    float minEvidence = 0.75f;

    float maxEvidence = 3.00f;

    float evidenceLimit = 0.33f;

    float evidenceShape = 1f;

    ScaledDistanceFunction curve;

    /**
     * Lists four tuning parameters that are bound to this setup by field name, each with its
     * allowed range; minLevel and maxLevel are not among them.
     */
    public List getParameters() {
        List res = new ArrayList();

        res.add(new FieldBoundParameterMax(this, "minEvidence", 0d, 1d));
        res.add(new RangeFloatParameter(this, "maxEvidence", 0d, 5d));
        res.add(new FieldBoundParameterD(this, "evidenceShape", 0.1d, 5d));
        res.add(new ScaleParameter(this, "evidenceLimit", 0d, 1d));

        return res;
    }

    public int getMaxLevel() {
        return this.maxLevel;
    }

    public int getMinLevel() {
        return this.minLevel;
    }

    public ValueEvidenceSetup() {
    }

    public double evidenceAt(int level) {
        // The curve is built only once, so changing the limit, the shape or the levels after the
        // first call leaves the cached curve unchanged.
        if (this.curve == null) {
            double maxLevel;

            // A negative limit is taken as an offset from minLevel, so limit -0.5 with minLevel
            // -95 gives 94.5. Otherwise the limit is a fraction of the level span, so (-30 -
            // (-95)) x 0.33 gives 21.45. In both cases the result is at least 1.
            if (this.evidenceLimit < 0) {
                maxLevel = Math.max(1, this.evidenceLimit - this.minLevel);
            } else {
                maxLevel = Math
                        .max(1, (this.maxLevel - this.minLevel)
                                * this.evidenceLimit);
            }

            this.curve = new ScaledDistanceFunction(maxLevel,
                    this.evidenceShape);
        }

        // With the defaults, levels at or past the bounds clamp, so -100 gives 0.75 and -20 gives
        // 3.0; levels in between evaluate the curve at their distance above minLevel, so -60 uses
        // curve(35).
        if (level <= this.minLevel) {
            return this.minEvidence;
        } else if (level >= this.maxLevel) {
            return this.maxEvidence;
        } else {
            return this.minEvidence
                    + (this.maxEvidence - this.minEvidence)
                    * this.curve.apply(level - this.minLevel);
        }
    }

    public void printConfiguration(PrintStream out) {
        DecimalFormat format = TextUtil.getDecimalFormat(4);

        out.println("\t\t<valueEvidence min=\""
                + format.format(this.minEvidence) + "\" max=\""
                + format.format(this.maxEvidence) + "\" limit=\""
                + format.format(this.evidenceLimit) + "\" shape=\""
                + format.format(this.evidenceShape) + "\" minLevel=\""
                + this.minLevel + "\" maxLevel=\"" + this.maxLevel + "\"/>");
    }

    public void printDetailedInfo(File targetDirectory) {
    }

    @Override
    public void configure(Configuration config) throws ConfigurationException {
        Configuration child = config.getChild("valueEvidence");

        this.minEvidence = child.getAttributeAsFloat("min", this.minEvidence);
        this.maxEvidence = child.getAttributeAsFloat("max", this.maxEvidence);
        this.evidenceLimit = child.getAttributeAsFloat("limit",
                this.evidenceLimit);
        this.evidenceShape = child.getAttributeAsFloat("shape",
                this.evidenceShape);
        this.minLevel = child.getAttributeAsInteger("minLevel", this.minLevel);
        this.maxLevel = child.getAttributeAsInteger("maxLevel", this.maxLevel);
    }
}
