/*
 * Holds two criteria settings, a normalization flag and a significance weight, loads them from an
 * Avalon configuration and prints them back in the same element form. The significance weight is
 * also exposed as a tunable factory parameter bound to this object's field, so edits made through
 * that parameter change this setup directly.
 */
package com.sellenia.engine;

import com.sellenia.factory.setup.AbstractObjectFactorySetup;
import com.sellenia.factory.setup.ObjectFactorySetup;
import com.sellenia.util.text.TextUtil;

import java.io.File;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;

class CriteriaSetup extends AbstractObjectFactorySetup
    implements ObjectFactorySetup
{
    boolean normalizeCriteria = true;
    float criteriaSignificance = 1.0f;

    public void configure(Configuration conf) throws ConfigurationException
    {
        // Each child falls back to the field's current value, so a missing element keeps the
        // default or an earlier setting.
        normalizeCriteria = conf.getChild("normalizeCriteria")
            .getValueAsBoolean(normalizeCriteria);
        criteriaSignificance = conf.getChild("criteriaSignificance")
            .getValueAsFloat(criteriaSignificance);
    }

    public List getParameters()
    {
        ArrayList list = new ArrayList(1);


        // The parameter reads and writes criteriaSignificance on this instance; 0.0 and 1.0 are
        // passed as its minimum and maximum.
        list.add(new CriteriaSignificanceParameter(this,
            "criteriaSignificance", 0.0, 1.0));

        return list;
    }

    public void printConfiguration(PrintStream out)
    {
        DecimalFormat fm = TextUtil.getDecimalFormat(3);
        out.println("\t\t<normalizeCriteria>"
            + normalizeCriteria + "</normalizeCriteria>");
        out.println("\t\t<criteriaSignificance>"
            + fm.format(criteriaSignificance) + "</criteriaSignificance>");
    }

    public void printDetailedInfo(File outputDir)
    {
    }
}
