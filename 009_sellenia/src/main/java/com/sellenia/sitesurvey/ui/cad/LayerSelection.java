/*
 * Value describing how one layer is treated: hidden, kept visible, or tied to a specific wall
 * type. Hidden and visible selections are shared singletons with an empty wall type, while
 * forWallType builds a new object each time. Equality over type and wall type lets either kind be
 * compared by value. getName turns a selection into display text, using localised messages for the
 * first two kinds and the wall type's own description, in the given length unit, for the third.
 */
package com.sellenia.sitesurvey.ui.cad;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.wifi.physics.LengthUnit;

import java.util.Optional;

public class LayerSelection {

    public enum Type {
        HIDDEN,
        VISIBLE,
        WALLTYPE
    }

    private static final LayerSelection HIDDEN = new LayerSelection(Type.HIDDEN, Optional.empty());
    private static final LayerSelection VISIBLE = new LayerSelection(Type.VISIBLE, Optional.empty());

    private final Type type;
    private final Optional<WallType> wallType;

    public static LayerSelection hiddenInstance() {
        return HIDDEN;
    }

    public static LayerSelection visibleInstance() {
        return VISIBLE;
    }

    /**
     * Optional.of throws NullPointerException on a null wall type, so every WALLTYPE selection
     * carries a wall type.
     */
    public static LayerSelection forWallType(WallType wallType) {
        return new LayerSelection(Type.WALLTYPE, Optional.of(wallType));
    }

    private LayerSelection(Type type, Optional<WallType> wallType) {
        this.type = type;
        this.wallType = wallType;
    }

    public Type getType() {
        return type;
    }

    public Optional<WallType> getWallType() {
        return wallType;
    }

    public String getName(LengthUnit lengthUnit) {
        if (type == Type.HIDDEN) {
            return Messages.getString("Generic.Hidden");
        }
        if (type == Type.VISIBLE) {
            return Messages.getString("CADImportView.Visible");
        }
        // Only WALLTYPE gets here; the private constructor is called with WALLTYPE only from
        // forWallType, and always with a present Optional, so get() does not fail.
        return wallType.get().getDescriptionString(lengthUnit);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        result = prime * result + ((wallType == null) ? 0 : wallType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        LayerSelection other = (LayerSelection) obj;
        // Enum constants are singletons, so an identity comparison is enough.
        if (type != other.type) {
            return false;
        }
        if (wallType == null) {
            if (other.wallType != null) {
                return false;
            }
        } else if (!wallType.equals(other.wallType)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "LayerSelection [type=" + type + ", wallType=" + wallType + "]";
    }

}
