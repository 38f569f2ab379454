package com.sellenia.client.constants;

/**
 * The chip family of a scanning adapter, with the id the card library reports (UNKNOWN 0,
 * ATHEROS 1 and T201 11 as stored in old project files). ELP (tag receiver) and TEST interfaces are
 * not cards: the card library reports no id for them.
 */
public enum ChipSet {
    UNKNOWN(0),
    ATHEROS(1),
    CENTRINO(2),
    CENTRINO2100(3),
    CENTRINO2200(4),
    CENTRINO2915(5),
    CENTRINO3945(6),
    CENTRINO4965(7),
    NDIS(8),
    REALTEK(9),
    APPLE(10),
    T201(11),
    T301(12),
    ESP2(13),
    ELP(-1),
    TEST(-2);

    private final int id;

    ChipSet(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Ids the library does not define give UNKNOWN.
     */
    public static ChipSet fromId(int id) {
        for (ChipSet chipSet : values()) {
            if (chipSet.id == id) {
                return chipSet;
            }
        }
        return UNKNOWN;
    }
}
