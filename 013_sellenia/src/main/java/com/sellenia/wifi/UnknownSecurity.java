package com.sellenia.wifi;

import com.sellenia.locale.Messages;

/**
 * The security of a network whose security mechanism is not known (none of the known names).
 */
public final class UnknownSecurity extends Security {

    public static final UnknownSecurity INSTANCE = new UnknownSecurity();

    private UnknownSecurity() {
        super(null);
    }

    @Override
    public boolean isKnown() {
        return false;
    }

    @Override
    public String getDisplayString() {
        return Messages.getString("Security.unknownName", "Unknown"); //$NON-NLS-1$
    }

    @Override
    public String getInternalName() {
        return "UNKNOWN"; //$NON-NLS-1$
    }

    @Override
    public String toString() {
        return "Security: UNKNOWN"; //$NON-NLS-1$
    }
}
