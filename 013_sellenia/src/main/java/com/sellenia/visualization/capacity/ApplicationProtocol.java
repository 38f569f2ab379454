package com.sellenia.visualization.capacity;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Transport or application protocol an application profile uses. Lists are written joined with
 * "/" (e.g. "RTP/UDP").
 */
public enum ApplicationProtocol {
    TCP,
    UDP,
    HTTP,
    RTP,
    UNKNOWN;

    public Set<ApplicationProtocol> toSet() {
        return Collections.unmodifiableSet(EnumSet.of(this));
    }

    /**
     * @param list protocol names joined with "/", any case (e.g. "rtp/udp")
     * @return the protocols; a name that is no protocol gives UNKNOWN; empty for a null or empty list
     */
    public static Set<ApplicationProtocol> parseList(String list) {
        EnumSet<ApplicationProtocol> result = EnumSet.noneOf(ApplicationProtocol.class);
        if (list != null) {
            for (String name : list.split("/")) {
                String trimmed = name.trim();
                if (trimmed.isEmpty()) {
                    continue;
                }
                try {
                    result.add(valueOf(trimmed.toUpperCase(java.util.Locale.ROOT)));
                } catch (IllegalArgumentException e) {
                    result.add(UNKNOWN);
                }
            }
        }
        return Collections.unmodifiableSet(result);
    }
}
