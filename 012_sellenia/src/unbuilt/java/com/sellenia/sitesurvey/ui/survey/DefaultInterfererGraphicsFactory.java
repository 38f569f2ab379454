/*
 * Turns an interferer observation at a map position into an icon sprite placed at the position's
 * transformed screen point. The icon is looked up by interferer type in a properties table whose
 * keys are comma-separated type numbers. A generic icon is used when no key matches.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.model.survey.recording.InterfererObservation;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.graphics.GraphicsElement;
import com.sellenia.ui.graphics.SpriteElement;

import java.util.Properties;
import java.util.Set;

public class DefaultInterfererGraphicsFactory implements InterfererGraphicsFactory {

    private final MapPresentationModel mapPresentationModel;
    private final Properties iconProperties;

    public DefaultInterfererGraphicsFactory(MapPresentationModel mapPresentationModel, Properties iconProperties) {
        this.mapPresentationModel = mapPresentationModel;
        this.iconProperties = iconProperties;
    }

    @Override
    public GraphicsElement create(InterfererObservation observation, Position position) {
        Point<Double> point = mapPresentationModel.getTransform().transform(position.getPoint());
        String iconName = getIconNameFor(observation.getInterferer().getType(),
                                         iconProperties);
        // An empty name means that no key listed this type.
        if (iconName.equals("")) {
            return new SpriteElement(point.getX(), point.getY(), IconManager.getIconAsBufferedImage("generic_interferer.png"));
        }
        else {
            return new SpriteElement(point.getX(), point.getY(), IconManager.getIconAsBufferedImage(iconName));
        }

    }


    /**
     * Scans every key and every number in it; for example, the key "3,7" maps types 3 and 7 to its
     * value. When several keys list the type, the one iterated last wins. A key part that is not
     * an integer makes Integer.valueOf throw NumberFormatException.
     */
    protected String getIconNameFor(int type, final Properties properties) {
        String iconName = "";
        Set<String> keys = properties.stringPropertyNames();
        for (String key : keys) {
            String[] numberStrings = key.split(",");
            for (String s : numberStrings) {
                if (Integer.valueOf(s) == type) {
                    iconName = (String) properties.get(key);
                }
            }
        }
        return iconName;
    }
}
