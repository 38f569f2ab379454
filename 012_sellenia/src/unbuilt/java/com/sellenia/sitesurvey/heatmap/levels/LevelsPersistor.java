/*
 * Saves and restores Levels for each heatmap type as UTF-8 XML through XStream, keyed by type
 * name. Decoding reads the name map back with a restricted set of allowed types and matches names
 * to the given types, ignoring case. It installs a rebuilt Levels on each matched type and calls
 * the update listener after each one. Bad entries are skipped one by one, and a stream that cannot
 * be parsed changes nothing.
 */
package com.sellenia.sitesurvey.heatmap.levels;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.limits.Limits;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.XomDriver;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.awt.Color;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LevelsPersistor
{
    private final UpdateListener levelUpdateListener;


    public LevelsPersistor(UpdateListener levelUpdateListener)
    {
        this.levelUpdateListener = levelUpdateListener;
    }


    @SuppressWarnings("deprecation")
    public void encode(Map<HeatmapType, Levels> levelsConfig, OutputStream os)
    {
        XStream stream = new XStream();
        stream.processAnnotations(Levels.class);
        try {
            // Keys are type names, so two types sharing a name collapse into one entry, and
            // whichever the HashMap receives last wins.
            stream.toXML(nameToLevels(levelsConfig),
                    new OutputStreamWriter(os, "utf-8"));
        }
        catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            e.printStackTrace(System.err);
        }
    }


    public void decode(List<HeatmapType> heatmapTypes, InputStream in)
    {
        try {
            InputStreamReader reader = new InputStreamReader(in, "utf-8");
            decode(heatmapTypes, reader);
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace(System.err);
        }
    }


    @SuppressWarnings({ "unchecked", "deprecation" })
    protected void decode(List<HeatmapType> heatmapTypes, Reader reader)
    {
        XStream stream = new XStream(new XomDriver());
        stream.processAnnotations(Levels.class);
        // Permissions must be set before fromXML so disallowed classes are rejected while parsing;
        // XStream then throws and the outer catch leaves every type untouched.
        restrictTypes(stream);
        try {
            Map<String, Levels> levelData = (Map<String, Levels>) stream
                    .fromXML(reader);

            for (Map.Entry<String, Levels> each : levelData.entrySet()) {

                // Names with no matching type are skipped, so stored data for unknown types is
                // ignored.
                HeatmapType type = getTypeWithName(heatmapTypes, each.getKey());
                if (type == null) {
                    continue;
                }

                try {
                    Levels originalLevels = type.getLevels();

                    Levels storedLevels = each.getValue();
                    if (storedLevels == null) {
                        continue;
                    }

                    Limits storedLimits = storedLevels.getRealLimits();
                    if (storedLimits == null) {
                        continue;
                    }

                    ColorRange storedColorRange = storedLevels.getColorRange();
                    if (storedColorRange == null) {
                        continue;
                    }

                    boolean storedInterpolationState = storedLevels
                            .isInterpolating();

                    // The unit format comes from the type's current levels because it is not
                    // written to the XML, and running the constructor again recomputes the
                    // interpolated colors.
                    Levels levels = new Levels(
                        storedLimits,
                        storedColorRange, originalLevels.getUnitFormat(),
                        storedInterpolationState
                    );

                    type.setLevels(levels);
                    // Fires once per applied entry, so a stream with three valid entries notifies
                    // three times.
                    levelUpdateListener.stateUpdated();
                }
                catch (Throwable t) {
                    /*
                     * Skip bad data.
                     */
                }
            }
        }
        catch (Throwable t) {
            /*
             * Leave Levels unchanged if stream is malformed
             */
        }
    }


    private void restrictTypes(XStream stream)
    {
        // Starts from no allowed types, then opens only nulls, primitives, arrays, any Collection
        // or Map implementation, String, Color and classes in the two package trees listed below.
        stream.addPermission(NoTypePermission.NONE);
        stream.addPermission(NullPermission.NULL);
        stream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        stream.addPermission(ArrayTypePermission.ARRAYS);
        stream.allowTypeHierarchy(Collection.class);
        stream.allowTypeHierarchy(Map.class);
        stream.allowTypes(new Class[] { String.class, Color.class });
        stream.allowTypesByWildcard(new String[] {
                "com.sellenia.sitesurvey.heatmap.**",
                "com.sellenia.visualization.**" });
    }


    private HeatmapType getTypeWithName(List<HeatmapType> heatmapTypes,
            String name)
    {
        for (HeatmapType heatmapType : heatmapTypes) {
            // The match ignores case and the first match wins, so a stored name in another case
            // still finds its type.
            if (heatmapType.getName().equalsIgnoreCase(name)) {
                return heatmapType;
            }
        }
        return null;
    }


    private Map<String, Levels> nameToLevels(
            Map<HeatmapType, Levels> levelsConfig)
    {
        Map<String, Levels> map = new HashMap<String, Levels>();
        for (Map.Entry<HeatmapType, Levels> each : levelsConfig.entrySet()) {
            map.put(each.getKey().getName(), each.getValue());
        }
        return map;
    }
}
