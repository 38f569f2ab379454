package com.sellenia.ui.welcome.advert;

import java.time.OffsetDateTime;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.jspecify.annotations.NonNull;

public class AdvertFeed {

    private final List<AdvertItem> adverts;

    public AdvertFeed(List<AdvertItem> adverts) {
        this.adverts = adverts;
    }

    public List<AdvertItem> getAdverts() {
        return adverts;
    }

    /**
     * Get the currently active advert if there is any.
     *
     * @return Optional containing the currently active advert, or empty if none
     */
    public Optional<AdvertItem> getActiveAdvert(OffsetDateTime now, Set<String> userOrganizations) {
        // An empty exclusion set means no advert is skipped by id.
        return getNextActiveAdvertFiltered(now, new HashSet<>(), userOrganizations);
    }

    /**
     * A null userOrganizations or idsToExclude turns that filter off. The lowest priority number
     * wins and ties go to the latest start date, e.g. priorities 2, 1, 1 pick the later-starting
     * priority-1 advert.
     */
    public Optional<AdvertItem> getNextActiveAdvertFiltered(@NonNull OffsetDateTime now, Set<Integer> idsToExclude, Set<String> userOrganizations) {
        var activeAdverts = adverts.stream()
            .filter(advert -> advert.isActiveAt(now))
            .filter(advert -> userOrganizations == null || AdvertService.isTargetAudiences(advert, userOrganizations)) // Remove if not belongs to userOrganization audiences
            .filter(advert -> idsToExclude == null || !idsToExclude.contains(advert.getId())) // Remove if the id is in the exclude-id list
            .sorted(Comparator.comparing(AdvertItem::getPriority))
            .toList();

        if (!activeAdverts.isEmpty()) {
            // Select the active items with the lowest priority number and return the newest:
            int minPriority = activeAdverts.getFirst().getPriority();
            return activeAdverts.stream()
                    .filter(advert -> advert.getPriority() == minPriority)
                    .max(Comparator.comparing(AdvertItem::getStartDate));
        }
        return Optional.empty();
    }

    @Override
    public String toString() {
        return String.format("AdvertFeed{advertCount=%d}", adverts.size());
    }
}
