/*
 * An entity that describes a kind of attenuation area: a name, a display color, an attenuation
 * factor in dB/m, and lower and upper edge heights above the floor. Each public setter first
 * applies its value through a private doSet method, then registers an undo/redo pair with
 * AtomicOperation.current(), so a current operation must be available. Each doSet method assigns
 * the value and notifies the entity context only when it differs from the current one. isSimilar
 * compares the name, the rounded attenuation and the rounded edges. getDescriptionString builds a
 * display label with the shared formatter.
 */
package com.sellenia.sitesurvey.model.attenuationareas;

import com.sellenia.locale.Localization;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.Similarable;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.entity.undo.Undoable;
import com.sellenia.survey.model.entity.undo.support.UndoableProperty;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.wifi.physics.AttenuationFactor;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.wifi.physics.NullAttenuation;

import java.awt.Color;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Objects;

public class AttenuationAreaType extends ContextAwareBaseEntity<AttenuationAreaType >implements Similarable<AttenuationAreaType> {
    /**
     * This formatter is shared by every instance and is used by getDescriptionString and
     * formatLength.
     */
    private static final DecimalFormat decimalFormat = Localization.createDefaultDecimalFormat(1);
    static {
        // HALF_UP makes ties round away from zero instead of using DecimalFormat's default
        // HALF_EVEN.
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
    }

    /**
     * The name lives in an UndoableProperty bound to this entity. It starts empty, and every
     * constructor then overwrites it.
     */
    private UndoableProperty<AttenuationAreaType, LocalizableName> name = new UndoableProperty<>(this, LocalizableName.nonLocalizedName("")); 

    private Color color;
    
    private AttenuationFactor attenuationFactor;
    private Length lowerEdgeHeightFromFloor;
    private Length upperEdgeHeightFromFloor;

    public AttenuationAreaType(ID id) {
        // The defaults are a lower edge of 0 and a NaN upper edge. A NaN edge is dropped by
        // formatLength and matches another NaN in isEdgesSimilar.
        this(id, "", Color.BLACK, NullAttenuation.INSTANCE, new Length(0.0), new Length(Double.NaN));
    }

    public AttenuationAreaType(String name, Color color, AttenuationFactor attenuation) {
        this(new ID(), name, color, attenuation, new Length(0.0), new Length(Double.NaN));
    }

    public AttenuationAreaType(ID id, String name, Color color, AttenuationFactor attenuation, Length lowerEdgeHeightFromFloor, Length upperEdgeHeightFromFloor) {
        this(id, LocalizableName.nonLocalizedName(name), color, attenuation, lowerEdgeHeightFromFloor, upperEdgeHeightFromFloor);
    }

    public AttenuationAreaType(LocalizableName lname, Color color, AttenuationFactor attenuation, Length lowerEdgeHeightFromFloor, Length upperEdgeHeightFromFloor) {
        this(new ID(), lname, color, attenuation, lowerEdgeHeightFromFloor, upperEdgeHeightFromFloor);
    }

    /**
     * Every other constructor ends here. Only the name goes through the UndoableProperty, and the
     * remaining fields are assigned directly with no undo entry or context notification.
     */
    public AttenuationAreaType(ID id, LocalizableName lname, Color color, AttenuationFactor attenuation, Length lowerEdgeHeightFromFloor, Length upperEdgeHeightFromFloor) {
        super(id);
        this.name.setValue(lname);
        this.color = color;
        this.attenuationFactor = attenuation;
        this.lowerEdgeHeightFromFloor = lowerEdgeHeightFromFloor;
        this.upperEdgeHeightFromFloor = upperEdgeHeightFromFloor;
    }

    public String getDisplayName() {
        return name.getValue().getDisplayName();
    }

    public LocalizableName getName() {
        return name.getValue();
    }

    public void setName(LocalizableName name) {
        this.name.setValue(name);
    }

    public Color getColor() {
        return color;
    }

    public AttenuationFactor getAttenuationFactor() {
        return attenuationFactor;
    }

    @Override
    public String toString() {
        return "AttenuationAreaType: " + name;
    }

    @Override
    public boolean isSimilar(AttenuationAreaType other) {
        // When both names have a key, only the keys are compared, so different display texts with
        // the same key count as similar. Otherwise the whole LocalizableName objects must be
        // equal.
        if (getName().getKey() != null && other.getName().getKey() != null) {
            if (!getName().getKey().equals(other.getName().getKey())) {
                return false;
            }
        } else {
            if (!getName().equals(other.getName())) {
                return false;
            }
        }
        if (!isAttenuationFactorSimilar(attenuationFactor, other.getAttenuationFactor())) {
            return false;
        }
        if (!isEdgesSimilar(lowerEdgeHeightFromFloor, other.getLowerEdgeHeightFromFloor())) {
            return false;
        }
        if (!isEdgesSimilar(upperEdgeHeightFromFloor, other.getUpperEdgeHeightFromFloor())) {
            return false;
        }
        return true;
    }

    public Length getLowerEdgeHeightFromFloor() {
        return lowerEdgeHeightFromFloor;
    }

    public Length getUpperEdgeHeightFromFloor() {
        return upperEdgeHeightFromFloor;
    }

    public void setColor(Color color) {
        final Color oldColor = this.color;
        final Color newColor = color;
        doSetColor(newColor);
        // The undoable captures the old and new colors. Both directions go through doSetColor, so
        // replaying a change that is already in place sends no notification.
        AtomicOperation.current().addUndoable(new Undoable() {
            @Override
            public void redo() {
                doSetColor(newColor);
            }

            @Override
            public void undo() {
                doSetColor(oldColor);
            }
        });
    }

    private void doSetColor(Color newColor) {
        // Objects.equals accepts null on either side. Setting the current color again skips
        // propertyChanged.
        if (!Objects.equals(this.color, newColor)) {
            this.color = newColor;
            getContext().propertyChanged(this);
        }
    }

    public void setAttenuationFactor(final AttenuationFactor attenuationFactor) {
        final AttenuationFactor oldAttenuationFactor = this.attenuationFactor;
        final AttenuationFactor newAttenuationFactor = attenuationFactor;
        doSetAttenuationFactor(attenuationFactor);
        AtomicOperation.current().addUndoable(new Undoable() {
            @Override
            public void redo() {
                doSetAttenuationFactor(newAttenuationFactor);
            }

            @Override
            public void undo() {
                doSetAttenuationFactor(oldAttenuationFactor);
            }
        });
    }

    private void doSetAttenuationFactor(AttenuationFactor attenuation) {
        if (!Objects.equals(this.attenuationFactor, attenuation)) {
            this.attenuationFactor = attenuation;
            getContext().propertyChanged(this);
        }
    }

    public void setUpperEdgeHeightFromFloor(final Length upperEdgeHeightFromFloor) {
        final Length oldUpperEdge = this.upperEdgeHeightFromFloor;
        final Length newUpperEdge = upperEdgeHeightFromFloor;
        doSetUpperEdgeHeightFromFloor(upperEdgeHeightFromFloor);
        AtomicOperation.current().addUndoable(new Undoable() {
            @Override
            public void redo() {
                doSetUpperEdgeHeightFromFloor(newUpperEdge);
            }

            @Override
            public void undo() {
                doSetUpperEdgeHeightFromFloor(oldUpperEdge);
            }
        });
    }

    private void doSetUpperEdgeHeightFromFloor(Length upperEdgeHeightFromFloor) {
        if (!Objects.equals(this.upperEdgeHeightFromFloor, upperEdgeHeightFromFloor)) {
            this.upperEdgeHeightFromFloor = upperEdgeHeightFromFloor;
            getContext().propertyChanged(this);
        }
    }

    public void setLowerEdgeHeightFromFloor(final Length lowerEdgeHeightFromFloor) {
        final Length oldLowerEdge = this.lowerEdgeHeightFromFloor;
        final Length newLowerEdge = lowerEdgeHeightFromFloor;
        doSetLowerEdgeHeightFromFloor(lowerEdgeHeightFromFloor);
        AtomicOperation.current().addUndoable(new Undoable() {
            @Override
            public void redo() {
                doSetLowerEdgeHeightFromFloor(newLowerEdge);
            }

            @Override
            public void undo() {
                doSetLowerEdgeHeightFromFloor(oldLowerEdge);
            }
        });
    }

    private void doSetLowerEdgeHeightFromFloor(Length lowerEdgeHeightFromFloor) {
        if (!Objects.equals(this.lowerEdgeHeightFromFloor, lowerEdgeHeightFromFloor)) {
            this.lowerEdgeHeightFromFloor = lowerEdgeHeightFromFloor;
            getContext().propertyChanged(this);
        }
    }

    /**
     * Checks that supplied values are similar at 0.01 m plane.
     */
    private static boolean isEdgesSimilar(Length edgeFromFloor1, Length edgeFromFloor2) {
        // Two NaN edges count as similar, and a NaN edge never matches a numeric one.
        if (Double.isNaN(edgeFromFloor1.getValue()) && Double.isNaN(edgeFromFloor2.getValue())) {
            return true;
        }
        if (Double.isNaN(edgeFromFloor1.getValue()) && !Double.isNaN(edgeFromFloor2.getValue())) {
            return false;
        }
        if (!Double.isNaN(edgeFromFloor1.getValue()) && Double.isNaN(edgeFromFloor2.getValue())) {
            return false;
        }
        // Both values are rounded to two decimals (centimetres when the unit is metres) and then
        // compared. For example, 2.004 and 1.996 both become 2.00 and match, while 2.004 and 2.006
        // become 2.00 and 2.01 and do not. An infinite value makes the BigDecimal constructor
        // throw NumberFormatException.
        if (Double.compare(new BigDecimal(edgeFromFloor1.getValue()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(),
                new BigDecimal(edgeFromFloor2.getValue()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Checks that supplied values are similar at 0.001 dB/m plane.
     */
    private static boolean isAttenuationFactorSimilar(AttenuationFactor attenuationFactor1, AttenuationFactor attenuationFactor2) {
        // Only the case where both factors are NaN returns early. A single NaN reaches new
        // BigDecimal, which throws NumberFormatException for NaN.
        if (Double.isNaN(attenuationFactor1.todBPerMeter()) && Double.isNaN(attenuationFactor2.todBPerMeter())) {
            return true;
        }

        // Both factors are rounded to three decimals. For example, 0.1234 and 0.1231 both become
        // 0.123 and match.
        if (Double.compare(new BigDecimal(attenuationFactor1.todBPerMeter()).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue(),
                new BigDecimal(attenuationFactor2.todBPerMeter()).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue()) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Builds "name (lower-upper / factor dB/m)" and leaves out each edge that formatLength returns
     * as empty. With lower 0 and upper NaN the label is just the name followed by the factor in
     * parentheses.
     */
    public String getDescriptionString(LengthUnit lengthUnit) {
        StringBuilder indicator = new StringBuilder();
        indicator.append(getName().getDisplayName());
        indicator.append(" (");
        String lowStr = "";
        String upperStr = "";
        lowStr = formatLength(this.getLowerEdgeHeightFromFloor(), lengthUnit);
        upperStr = formatLength(this.getUpperEdgeHeightFromFloor(), lengthUnit);
        if (!lowStr.isEmpty()) {
            indicator.append(lowStr);
            indicator.append("-");
        }
        if (!upperStr.isEmpty()) {
            indicator.append(upperStr);
            indicator.append(" / ");
        }
        indicator.append(decimalFormat.format(getAttenuationFactor().todBPerMeter()));
        indicator.append(" dB/m");
        indicator.append(")");

        return indicator.toString();
    }

    private static String formatLength(Length length, LengthUnit lengthUnit) {
        // Only lengths greater than zero are formatted. Zero, negative and NaN lengths give an
        // empty string, which the caller uses to leave that part out.
        if (length.greaterThan(new Length(0.0)) && !Double.isNaN(length.getValue())) {
            // FEET selects feet, and any other unit falls back to metres.
            if (lengthUnit.equals(LengthUnit.FEET)) {
                return LengthUnit.FEET.display(length, decimalFormat);
            }
            return LengthUnit.METERS.display(length, decimalFormat);
        }
        return new String();
    }

    @Override
    public AttenuationAreaType copy() {
        // A copy always gets a new ID.
        return copyWithId(new ID());
    }

    public AttenuationAreaType copyWithId(ID id) {
        // The name, color, factor and Length references are passed through unchanged, so the copy
        // shares those objects.
        return new AttenuationAreaType(id, getName(), getColor(), getAttenuationFactor(), getLowerEdgeHeightFromFloor(), getUpperEdgeHeightFromFloor());
    }

    public boolean isUknownAttenuationAreaType() {
        return false;
    }

}
