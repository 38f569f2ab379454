package com.sellenia.sitesurvey.model.survey.recording.ping;

/**
 * The address family of a ping target. The name is what project files store as the resolved address version.
 */
public enum AddressFamily {
    AF_UNSPEC("unspecified"),
    AF_INET("IPv4"),
    AF_INET6("IPv6");

    private final String name;

    AddressFamily(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
