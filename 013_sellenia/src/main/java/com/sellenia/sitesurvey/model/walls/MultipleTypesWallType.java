/*
 * A single shared WallType instance whose name is the localized text for the multiple-types case.
 * It has a null ID, black color, zero attenuation, zero for the first two lengths and NaN for the
 * third. It ignores setContext, so the instance is never attached to an entity context.
 */
package com.sellenia.sitesurvey.model.walls;

import com.sellenia.locale.Messages;
import com.sellenia.survey.model.entity.NullID;
import com.sellenia.survey.model.entity.context.EntityContext;
import com.sellenia.wifi.physics.AttenuationFactor;
import com.sellenia.wifi.physics.Length;

import java.awt.Color;

public class MultipleTypesWallType extends WallType {

    public static final String MULTIPLE_WALL_TYPES_NAME
            = Messages.getString("EditToolOptions.multipleWallTypesSelected");

    private static volatile WallType instance;

    private MultipleTypesWallType() {
        super(NullID.INSTANCE, MULTIPLE_WALL_TYPES_NAME, new Color(0,0,0),
                new AttenuationFactor(0.0), new Length(0.0), new Length(0.0), new Length(Double.NaN));
    }

    public static WallType getInstance() {
        // Every call takes the class lock, so concurrent first calls create only one instance;
        // later calls still lock before returning it.
        synchronized (MultipleTypesWallType.class) {
            if (instance == null) {
                instance = new MultipleTypesWallType();
            }
        }
        return instance;
    }

    @Override
    public void setContext(EntityContext<WallType> context) {
        // NOP
    }

    @Override
    public String toString() {
        // Returns the localized name, so anything rendering this object through toString shows
        // that label.
        return MULTIPLE_WALL_TYPES_NAME;
    }
}
