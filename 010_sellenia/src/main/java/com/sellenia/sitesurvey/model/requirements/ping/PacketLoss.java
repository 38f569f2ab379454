/*
 * Gives a packet loss figure a common view as a Number. A Type enum tells relative and absolute
 * loss apart and supplies a localized label for each.
 */
package com.sellenia.sitesurvey.model.requirements.ping;

import com.sellenia.locale.Messages;

public interface PacketLoss {

    enum Type {

        RELATIVE(Messages.getString("PacketLoss.RelativePacketLossTypeDisplayString")),
        ABSOLUTE(Messages.getString("PacketLoss.AbsolutePacketLossTypeDisplayString"));

        private final String displayString;

        Type(String displayString) {
            this.displayString = displayString;
        }

        public String getDisplayString() {
            return this.displayString;
        }
    }

    Number getValue();
}
