/*
 * A single shared WallType used in place of a missing wall type: null ID, pale pink color, zero
 * attenuation and first two lengths, NaN third length, and a localized name. It reports true from
 * isUknownWallType and ignores setContext, so it is never bound to an entity context.
 */
package com.sellenia.sitesurvey.model.walls;

import com.sellenia.locale.Messages;
import com.sellenia.survey.model.entity.NullID;
import com.sellenia.survey.model.entity.context.EntityContext;
import com.sellenia.wifi.physics.AttenuationFactor;
import com.sellenia.wifi.physics.Length;

import java.awt.Color;

public class UnknownWallType extends WallType {

    public static String UNKNOWN_WALLTYPE_NAME =
            Messages.getString("UnknownWallType.name");

    private static volatile WallType instance;

    private UnknownWallType() {
        super(NullID.INSTANCE, UNKNOWN_WALLTYPE_NAME, new Color(255, 222, 222),
                new AttenuationFactor(0.0), new Length(0.0), new Length(0.0), new Length(Double.NaN));
    }

    public static WallType getInstance() {
        // Locking on the class for every call makes concurrent first calls agree on one instance.
        synchronized (UnknownWallType.class) {
            if (instance == null) {
                instance = new UnknownWallType();
            }
        }
        return instance;
    }

    @Override
    public void setContext(EntityContext<WallType> context) {
        // NOP
    }

    @Override
    public boolean isUknownWallType() {
        return true;
    }

}
