/*
 * Holds one advert's id, title, validity window, priority, audience list, content parts and string
 * metadata. It also answers two questions used when choosing an advert: whether the advert is
 * active at a given moment, and whether it targets a given audience.
 */
package com.sellenia.ui.welcome.advert;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.Map;

public class AdvertItem {

    private final int id;
    private final String title;
    private final OffsetDateTime startDate;
    private final OffsetDateTime endDate;
    /**
     * AdvertFeed treats a lower number as higher precedence, and AdvertFeedParser rejects negative
     * values.
     */
    private final int priority;
    private final List<String> targetAudience;
    /**
     * Each entry is rendered by AdvertBannerController as a separate text run that may begin with
     * inline style prefixes.
     */
    private final List<String> content;
    private final Map<String, String> metadata;

    /**
     * Delegates with an empty Map.of(), so adverts built through this constructor never have null
     * metadata.
     */
    public AdvertItem(int id, String title, OffsetDateTime startDate, OffsetDateTime endDate,
                      int priority, List<String> targetAudience, List<String> content) {
        this(id, title, startDate, endDate, priority, targetAudience, content, Map.of());
    }

    public AdvertItem(int id, String title, OffsetDateTime startDate, OffsetDateTime endDate,
                      int priority, List<String> targetAudience, List<String> content,
                      Map<String, String> metadata) {
        this.id = id;
        this.title = title;
        this.startDate = startDate;
        this.endDate = endDate;
        this.priority = priority;
        this.targetAudience = targetAudience;
        this.content = content;
        this.metadata = metadata;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public OffsetDateTime getStartDate() {
        return startDate;
    }

    public OffsetDateTime getEndDate() {
        return endDate;
    }

    public int getPriority() {
        return priority;
    }

    public List<String> getTargetAudience() {
        return targetAudience;
    }

    public List<String> getContent() {
        return content;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    /**
     * Both ends of the window are inclusive. For a window from 10:00 to 12:00, both 10:00 and
     * 12:00 give true, while 12:01 gives false.
     */
    public boolean isActiveAt(OffsetDateTime dateTime) {
        return !dateTime.isBefore(startDate) && !dateTime.isAfter(endDate);
    }

    /**
     * The literal entry "all" matches every audience. For example, ["a","b"] targets "b" but not
     * "c", while ["all"] targets "c".
     */
    public boolean targetsAudience(String audience) {
        return targetAudience.contains("all") || targetAudience.contains(audience);
    }

    @Override
    public String toString() {
        return String.format("AdvertItem{id='%d', title='%s', priority=%d, startDate=%s, endDate=%s}",
                id, title, priority, startDate, endDate);
    }
}
