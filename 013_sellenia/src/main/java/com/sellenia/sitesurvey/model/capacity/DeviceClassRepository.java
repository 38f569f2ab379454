package com.sellenia.sitesurvey.model.capacity;

import com.sellenia.survey.repository.UndoableBaseEntityRepository;

import java.util.Optional;

/** The device classes of a project (the capacity model before usage profiles). */
public class DeviceClassRepository extends UndoableBaseEntityRepository<DeviceClass> {

    /** The first device class with exactly this name. */
    public Optional<DeviceClass> findByName(String name) {
        return stream().filter(each -> each.getName() != null && each.getName().equals(name)).findFirst();
    }
}
