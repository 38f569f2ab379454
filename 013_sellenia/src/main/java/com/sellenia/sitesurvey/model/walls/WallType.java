/*
 * Models a wall material for a survey plan: a name, a display color, a total attenuation in dB, a
 * wall width, and the heights of the wall's lower and upper edges above the floor. Attenuation is
 * stored as a total. Constructors that take an attenuation factor multiply it by the width, and
 * getAttenuationFactor divides it back out. Each public setter acts only when the value differs,
 * applies the change through a private doSet method that notifies the entity context, and records
 * an undo step that replays that doSet method with the old or new value. isSimilar, with its
 * rounding helpers, lets the repository treat near-equal types as duplicates.
 */
package com.sellenia.sitesurvey.model.walls;

import com.sellenia.locale.Localization;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.Similarable;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.entity.undo.Undoable;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.wifi.physics.AttenuationFactor;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;
import com.google.common.base.Objects;

import java.awt.Color;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class WallType extends ContextAwareBaseEntity<WallType> implements Similarable<WallType> {

    /**
     * One formatter is shared by every instance and is used for both lengths and attenuation in
     * getDescriptionString. It is created with 1 as its argument, and its rounding mode is set in
     * the static block below.
     */
    private static final DecimalFormat decimalFormat = Localization.createDefaultDecimalFormat(1);
    
    private LocalizableName name;
    private Color color;
    private Double attenuation;
    private Length width;
    private Length lowerEdgeHeightFromFloor;
    private Length upperEdgeHeightFromFloor;

    static {
        // Makes the formatter round halves upward rather than to the nearest even digit. With one
        // fraction digit, 2.25 would print as 2.3.
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
    }

    /**
     * Creates a new WallType with the given id, name, color, attenuation and width, the lower edge height from the floor set to zero and the upper edge height set to NaN.
     * @param id
     * @param name
     * @param color
     * @param attenuation
     * @param width
     */
    public WallType(ID id, String name, Color color, Double attenuation, Length width) {
        // A lower edge of 0 and an upper edge of NaN are the defaults. formatLength hides both in
        // descriptions, and isEdgesSimilar treats two NaN upper edges as equal.
        this(id, LocalizableName.nonLocalizedName(name), color, attenuation, width, new Length(0), new Length(Double.NaN));
    }
    
    /**
     * Creates a new WallType with the given id, name, color, attenuation, width and edge heights from the floor.
     * @param id
     * @param name
     * @param color
     * @param attenuation
     * @param width
     * @param lowerEdgeHeightFromFloor
     * @param upperEdgeHeightFromFloor
     */
    public WallType(ID id, String name, Color color, Double attenuation, Length width, Length lowerEdgeHeightFromFloor,
            Length upperEdgeHeightFromFloor) {
        this(id, LocalizableName.nonLocalizedName(name), color, attenuation, width, lowerEdgeHeightFromFloor, upperEdgeHeightFromFloor);
    }

    /**
     * Creates a new WallType with the given localizable name, color and attenuation and width, a lower edge height from the floor of zero, an upper edge height of NaN and a newly generated ID.
     * @param lname
     * @param color
     * @param attenuation
     * @param width
     */
    public WallType(LocalizableName lname, Color color, Double attenuation, Length width) {
        this(new ID(), lname, color, attenuation, width, new Length(0), new Length(Double.NaN));
    }
    
    /**
     * Creates a new WallType with the given id, name, color and attenuationFactor and width. Also sets the lower edge height from the floor to zero and the upper edge height to NaN.
     * @param name
     * @param color
     * @param attenuationFactor
     * @param width
     */
    public WallType(ID id, String name, Color color, AttenuationFactor attenuationFactor, Length width) {
        this(id, LocalizableName.nonLocalizedName(name), color, attenuationFactor, width, new Length(0), new Length(Double.NaN));
    }

    /**
     * Creates a new WallType with the given name, color and attenuationFactor and width. Also generates a new ID for the wallType, sets the lower edge height from the floor to zero and the upper edge height to NaN.
     * @param lname
     * @param color
     * @param attenuationFactor
     * @param width
     */
    public WallType(LocalizableName lname, Color color, AttenuationFactor attenuationFactor, Length width) {
        this(new ID(), lname, color, attenuationFactor, width, new Length(0), new Length(Double.NaN));
    }
    
    /**
     * Creates a new WallType with the given id, name, color, attenuationFactor width and edge heights from the floor.
     * @param id
     * @param name
     * @param color
     * @param attenuationFactor
     * @param width
     * @param lowerEdgeHeightFromFloor
     * @param upperEdgeHeightFromFloor
     */
    public WallType(ID id, String name, Color color, AttenuationFactor attenuationFactor, Length width, Length lowerEdgeHeightFromFloor,
            Length upperEdgeHeightFromFloor) {
        this(id, LocalizableName.nonLocalizedName(name), color, attenuationFactor, width, lowerEdgeHeightFromFloor, upperEdgeHeightFromFloor);
    }
    
    /**
     * Creates a new WallType from the given attenuationFactor of the wall and the wallWidth in the given id, name and color.
     * @param id
     * @param lname
     * @param color
     * @param attenuationFactor of the wall
     * @param width of the wall
     */
    public WallType(ID id, LocalizableName lname, Color color, AttenuationFactor attenuationFactor, Length width, Length lowerEdgeHeightFromFloor, Length upperEdgeHeightFromFloor) {
        // Converts the factor to a total attenuation rounded to 2 decimals. For example, 30 dB/m
        // times 0.1 m is 3.0000000000000004 in double arithmetic, and it is stored as 3.0.
        this(id, lname, color, new BigDecimal(attenuationFactor.todBPerMeter() * width.toMetres()).setScale(2, RoundingMode.HALF_UP).doubleValue(), width, lowerEdgeHeightFromFloor, upperEdgeHeightFromFloor);
    }

    /**
     * Every other constructor ends here. The arguments are stored exactly as given, with no checks
     * and no recomputation between attenuation and width.
     */
    public WallType(ID id, LocalizableName lname, Color color, Double attenuation, Length width, Length lowerEdgeHeightFromFloor,
            Length upperEdgeHeightFromFloor) {
        super(id);
        this.name = lname;
        this.color = color;
        this.attenuation = attenuation;
        this.lowerEdgeHeightFromFloor = lowerEdgeHeightFromFloor;
        this.upperEdgeHeightFromFloor = upperEdgeHeightFromFloor;
        this.width = width;
    }

    public String getDisplayName() {
        // Appends the rounded total attenuation to the plain name. For example, a name "Brick"
        // with 3.0 dB gives "Brick (3dB)".
        return this.name.getDisplayName() + " " + getAttenuationFactorString();
    }

    public LocalizableName getName() {
        return name;
    }
    
    public void setName(final LocalizableName name) {
        // Objects.equal handles nulls, so setting the same name again changes nothing and records
        // no undo step.
        if (!Objects.equal(this.name, name)) {
            final LocalizableName oldName = this.name;
            final LocalizableName newName = name;
            // The change is applied before the undo step is added. The undo step only replays
            // doSetName, so redo and undo also notify the context.
            doSetName(newName);
            AtomicOperation.current().addUndoable(new Undoable() {
                @Override
                public void redo() {
                    doSetName(newName);
                }
                @Override
                public void undo() {
                    doSetName(oldName);
                }
            });
        }
    }
    
    private void doSetName(LocalizableName name) {
        this.name = name;
        // Every change goes through here, including undo and redo. Listeners on the context
        // therefore see each one.
        getContext().propertyChanged(this);
    }
    
    public Color getColor() {
        return color;
    }

    public void setColor(final Color color) {
        if (!Objects.equal(this.color, color)) {
            final Color oldColor = this.color;
            final Color newColor = color;
            doSetColor(newColor);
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
    }

    private void doSetColor(Color newColor) {
        this.color = newColor;
        getContext().propertyChanged(this);
    }
    
    public AttenuationFactor getAttenuationFactor() {
        // Returns a zero factor when the width is unknown or zero, which avoids dividing by zero.
        if (!width.isKnown() || width.getValue() == 0)
            return new AttenuationFactor(0);
        // Derives the factor from the stored total and rounds it to 2 decimals. For example, 3.0
        // dB over 0.1 m is 29.999999999999996, which gives 30.0 dB/m. The stored attenuation must
        // not be null here, because it is unboxed.
        return AttenuationFactor.dBPerMeter(new BigDecimal(attenuation.doubleValue() / width.toMetres()).setScale(2, RoundingMode.HALF_UP).doubleValue());
    }
    
    public Double getAttenuation() {
        return this.attenuation;
    }

    public Length getWidth() {
        return this.width;
    }

    public void setWidth(final Length width) {
        // Only the width is replaced. The stored total attenuation stays the same, so the derived
        // factor changes instead. For example, 3.0 dB over a new width of 0.2 m gives 15 dB/m.
        if (!Objects.equal(this.width, width)) {
            final Length oldWidth = this.width;
            final Length newWidth = width;
            doSetWidth(width);
            AtomicOperation.current().addUndoable(new Undoable() {
                @Override
                public void redo() {
                    doSetWidth(newWidth);
                }
                @Override
                public void undo() {
                    doSetWidth(oldWidth);
                }
            });
        }
    }

    private void doSetAttenuation(Double attenuation) {
        this.attenuation = attenuation;
        getContext().propertyChanged(this);
    }

    public void setAttenuation(final Double attenuation) {
        // Compares the boxed values exactly, so even a change smaller than the 2-decimal rounding
        // used by isSimilar is applied and recorded for undo.
        if (!Objects.equal(this.attenuation, attenuation)) {
            final Double oldAttenuation = this.attenuation;
            final Double newAttenuation = attenuation;
            doSetAttenuation(attenuation);
            AtomicOperation.current().addUndoable(new Undoable() {
                @Override
                public void redo() {
                    doSetAttenuation(newAttenuation);
                }
                @Override
                public void undo() {
                    doSetAttenuation(oldAttenuation);
                }
            });
        }
    }
    
    private void doSetWidth(Length width) {
        this.width = width;
        getContext().propertyChanged(this);
    }

    @Override
    public String toString() {
        return "WallType: " + this.name;
    }

    @Override
    public boolean isSimilar(WallType other) {
        // Names are compared by localization key when both have one; otherwise the whole
        // LocalizableName must be equal. Two types with the same key but different display text
        // therefore still match.
        if (this.name.getKey() != null && other.getName().getKey() != null) {
            if (!this.name.getKey().equals(other.getName().getKey()))
                return false;
        } else {
            if (!this.name.equals(other.getName()))
                return false;
        }
        
        // Attenuation and edge heights are compared after rounding to 2 decimals, while width must
        // be exactly equal.
        if (!isAttenuationSimilar(attenuation, other.getAttenuation()))
            return false;

        if (!this.width.equals(other.getWidth()))
            return false;

        if (!isEdgesSimilar(this.lowerEdgeHeightFromFloor, other.getLowerEdgeHeightFromFloor()))
            return false;

        if (!isEdgesSimilar(upperEdgeHeightFromFloor, other.getUpperEdgeHeightFromFloor()))
            return false;

        // This compares the field of the other object directly rather than calling its getter, and
        // it treats two null colors as equal.
        if (!Objects.equal(this.color, other.color))
            return false;

        return true;
    }

    public String getAttenuationFactorString() {
        // The stored attenuation is multiplied back by the width and printed with no decimals. For
        // example, 0.1 m times 30 dB/m prints "(3dB)". When the width is zero or unknown, the
        // factor is zero, so the string is "(0dB)".
        return String.format("(%.0fdB)", getWidth().toMetres() * getAttenuationFactor().todBPerMeter());
    }
    
    public Length getLowerEdgeHeightFromFloor() {
        return lowerEdgeHeightFromFloor;
    }
    
    public Length getUpperEdgeHeightFromFloor() {
        return upperEdgeHeightFromFloor;
    }

    public void setUpperEdgeHeightFromFloor(final Length upperEdgeHeightFromFloor) {
        // Uses the rounded edge comparison, so a move from 2.001 to 2.004 counts as no change:
        // both round to 2.00, and nothing is applied or recorded.
        if (!isEdgesSimilar(this.upperEdgeHeightFromFloor, upperEdgeHeightFromFloor)) {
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
    }

    private void doSetUpperEdgeHeightFromFloor(Length upperEdgeHeightFromFloor) {
        this.upperEdgeHeightFromFloor = upperEdgeHeightFromFloor;
        getContext().propertyChanged(this);
    }

    public void setLowerEdgeHeightFromFloor(final Length lowerEdgeHeightFromFloor) {
        // The same rounded comparison applies here. Changing NaN to a number, or a number to NaN,
        // always counts as a change.
        if (!isEdgesSimilar(this.lowerEdgeHeightFromFloor, lowerEdgeHeightFromFloor)) {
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
    }

    private void doSetLowerEdgeHeightFromFloor(Length lowerEdgeHeightFromFloor) {
        this.lowerEdgeHeightFromFloor = lowerEdgeHeightFromFloor;
        getContext().propertyChanged(this);
    }

    /**
     * Both arguments must be non-null Length objects, because getValue is called on each one
     * unconditionally.
     */
    private static boolean isEdgesSimilar(Length edgeFromFloor1, Length edgeFromFloor2) {
        if (Double.isNaN(edgeFromFloor1.getValue()) && Double.isNaN(edgeFromFloor2.getValue()))
            return true;

        if (Double.isNaN(edgeFromFloor1.getValue()) && !Double.isNaN(edgeFromFloor2.getValue()))
            return false;

        if (!Double.isNaN(edgeFromFloor1.getValue()) && Double.isNaN(edgeFromFloor2.getValue()))
            return false;

        // Raw values are rounded to 2 decimals before comparing. For example, 2.004 and 1.996 both
        // become 2.00 and count as similar. The rounding uses the exact binary value of each
        // double.
        if (Double.compare(new BigDecimal(edgeFromFloor1.getValue()).setScale(2, RoundingMode.HALF_UP).doubleValue(), 
                new BigDecimal(edgeFromFloor2.getValue()).setScale(2, RoundingMode.HALF_UP).doubleValue()) == 0)
            return true;

        return false;
    }
    
    private static boolean isAttenuationSimilar(Double attenuation1, Double attenuation2) {
        // NaN on both sides counts as similar. Both values must be non-null, because Double.isNaN
        // unboxes them.
        if (Double.isNaN(attenuation1) && Double.isNaN(attenuation2))
            return true;

        if (Double.isNaN(attenuation1) || Double.isNaN(attenuation2))
            return false;
        
        if (Double.compare(new BigDecimal(attenuation1.doubleValue()).setScale(2, RoundingMode.HALF_UP).doubleValue(), 
                new BigDecimal(attenuation2).setScale(2, RoundingMode.HALF_UP).doubleValue()) == 0)
            return true;
        
        return false;
    }

    public String getDescriptionString(LengthUnit lengthUnit) {
        final StringBuilder indicator = new StringBuilder();
        indicator.append(getName().getDisplayName());
        indicator.append(" (");
        String lowStr = "";
        String upperStr = "";
       
        // Zero or NaN heights come back empty, so a type with the default edges is described as
        // just "name (attenuation dB)".
        lowStr = formatLength(getLowerEdgeHeightFromFloor(), lengthUnit);
        upperStr = formatLength(getUpperEdgeHeightFromFloor(), lengthUnit);
        
        // When only the upper edge is shown, the result reads "name (upper / attenuation dB)" with
        // no leading dash. When both are shown, it reads "name (lower-upper / attenuation dB)".
        if (!lowStr.isEmpty()) {
            indicator.append(lowStr);
            indicator.append("-");
        }

        if (!upperStr.isEmpty()) {
            indicator.append(upperStr);
            indicator.append(" / ");
        }
        
        indicator.append(decimalFormat.format(getAttenuation()));
        indicator.append(" dB");
        indicator.append(")");
        return indicator.toString();
    }

    private static String formatLength(Length length, LengthUnit lengthUnit) {
        // A length that is not greater than zero, or that is NaN, yields an empty string, which
        // the caller uses as a signal to skip that edge.
        if (!length.greaterThan(new Length(0)) || Double.isNaN(length.getValue()))
            return new String();
        // Any unit other than FEET is displayed in metres.
        if (lengthUnit.equals(LengthUnit.FEET)) {
            return LengthUnit.FEET.display(length, decimalFormat);
        } else {
            return LengthUnit.METERS.display(length, decimalFormat);
        }
    }

    @Override
    public WallType copy() {
        // Every copy gets a fresh ID, so it counts as a separate entity even though isSimilar will
        // match it to the original.
        return copyWithId(new ID());
    }
    
    public WallType copyWithId(ID id) {
        // Passes the current field objects straight to the new instance. The name, color and
        // Length objects are shared, and no new ones are created here.
        return new WallType(id, getName(), getColor(), getAttenuation(), getWidth(), getLowerEdgeHeightFromFloor(), getUpperEdgeHeightFromFloor());
    }

    public boolean isUknownWallType() {
        // Always false for this class.
        return false;
    }

}
