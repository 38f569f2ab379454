/*
 * Factory setup holding two tunables, a normalizeCriteria flag and a criteriaSignificance float.
 * readConfiguration overrides the defaults from child elements, getParameters offers only the
 * significance as a tunable parameter, and printConfiguration writes both back as tagged lines.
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

class NormalizeCriteriaSetup extends AbstractObjectFactorySetup
    implements ObjectFactorySetup
{
    boolean normalizeCriteria = true;
    float criteriaSignificance = 1.0f;

    public void readConfiguration(Configuration conf)
        throws ConfigurationException
    {
        // A missing child element keeps the current field value, so the defaults of true and 1.0
        // survive an empty configuration.
        normalizeCriteria = conf.getChild("normalizeCriteria").
            getValueAsBoolean(normalizeCriteria);
        criteriaSignificance = conf.getChild("criteriaSignificance").
            getValueAsFloat(criteriaSignificance);
    }

    public List getParameters()
    {
        List parameters = new ArrayList(1);
        // Only criteriaSignificance is exposed; normalizeCriteria is set from configuration alone.
        parameters.add(new ScaledParameter(this, "criteriaSignificance", 0, 1));
        return parameters;
    }

    public void printDetailedInfo(File resultsDir)
    {
    }

    public void printConfiguration(PrintStream out)
    {
        DecimalFormat nf = TextUtil.getDecimalFormat(3);

        out.println("\t\t<normalizeCriteria>" + normalizeCriteria
            + "</normalizeCriteria>");
        out.println("\t\t<criteriaSignificance>"
            + nf.format(criteriaSignificance) + "</criteriaSignificance>");

    }
}
