/*
 * Describes a 3D status as a short text, a long text and an ok flag. A fixed set of shared
 * instances is built once from localized messages, and the factories let other code create further
 * statuses. Callers use isOk to decide whether 3D can be shown. toString yields the short text, so
 * a status can be displayed directly.
 */
package com.sellenia.accesspoint;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;

import java.text.MessageFormat;

public class ThreeDeeStatus {
    /**
     * These constants are assigned in the static block at the end of the class. That block runs
     * once when the class is first loaded, so message and icon lookups are resolved a single time.
     */
    public static final ThreeDeeStatus OK;
    public static final ThreeDeeStatus DISABLED;
    public static final ThreeDeeStatus NOT_ENOUGH_FLOORS;
    public static final ThreeDeeStatus ALIGNMENT_MISSING;
    public static final ThreeDeeStatus SCALE_MISSING;
    public static final ThreeDeeStatus MAP_MISSING;
    public static final ThreeDeeStatus ALIGNMENT_AXIS_ON_LINE;
    public static final ThreeDeeStatus UNORTHOGONAL_ALIGNMENT;
    public static final ThreeDeeStatus LOW_ACCURACY;
    private final String shortDescription;
    private final String longDescription;
    private final boolean ok;

    /**
     * The two factories differ only in the fixed ok flag: true here, false in createNotOk.
     */
    public static ThreeDeeStatus createOk(String shortDescription, String longDescription) {
        return new ThreeDeeStatus(shortDescription, longDescription, true);
    }

    public static ThreeDeeStatus createNotOk(String shortDescription, String longDescription) {
        return new ThreeDeeStatus(shortDescription, longDescription, false);
    }

    public ThreeDeeStatus(String shortDescription, String longDescription, boolean ok) {
        this.shortDescription = shortDescription;
        this.longDescription = longDescription;
        this.ok = ok;
    }

    public String getShortDescription() {
        return this.shortDescription;
    }

    public String getLongDescription() {
        return this.longDescription;
    }

    public boolean isOk() {
        return this.ok;
    }

    @Override
    public String toString() {
        // Only the short text is used, so a status with an empty long text still shows a label.
        return this.shortDescription;
    }

    static {
        // OK and DISABLED have an empty long text.
        OK = createOk(Messages.getString("OkShortDescription"), "");
        DISABLED = createNotOk(Messages.getString("DisabledShortDescription"), "");
        NOT_ENOUGH_FLOORS = createNotOk(Messages.getString("ThreeDeeStatus.NotEnoughFloorsShortDescription"), Messages.getString("ThreeDeeStatus.NotEnoughFloorsLongDescription"));
        // The long text is a MessageFormat template that receives the icon's URL as argument 0.
        // The scale status below is built the same way with its own icon.
        ALIGNMENT_MISSING = createNotOk(Messages.getString("ThreeDeeStatus.AlignmentMissingShortDescription"), MessageFormat.format(Messages.getString("ThreeDeeStatus.AlignmentMissingLongDescription"), new Object[]{IconManager.getIconURL("icon-alignment-points.png")}));
        SCALE_MISSING = createNotOk(Messages.getString("ThreeDeeStatus.ScaleMissingShortDescription"), MessageFormat.format(Messages.getString("ThreeDeeStatus.ScaleMissingLongDescription"), new Object[]{IconManager.getIconURL("icon-scale.png")}));
        MAP_MISSING = createNotOk(Messages.getString("ThreeDeeStatus.MapMissingShortDescription"), Messages.getString("ThreeDeeStatus.MapMissingLongDescription"));
        ALIGNMENT_AXIS_ON_LINE = createNotOk(Messages.getString("ThreeDeeStatus.AlignmentAxisOnLineShortDescription"), Messages.getString("ThreeDeeStatus.AlignmentAxisOnLineLongDescription"));
        UNORTHOGONAL_ALIGNMENT = createNotOk(Messages.getString("ThreeDeeStatus.UnorthogonalAlignmentShortDescription"), Messages.getString("ThreeDeeStatus.UnorthogonalAlignmentHtmlDescription"));
        LOW_ACCURACY = createNotOk(Messages.getString("ThreeDeeStatus.UnorthogonalAlignmentShortDescription"), Messages.getString("ThreeDeeStatus.UnorthogonalAlignmentHtmlDescription"));
    }
}
