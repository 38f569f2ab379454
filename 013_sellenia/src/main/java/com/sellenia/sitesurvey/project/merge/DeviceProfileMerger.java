/*
 * Duplicates device profiles for the EntityMerger base. A copy is renamed when its display name
 * already appears in the repository that getRepository returns.
 */
package com.sellenia.sitesurvey.project.merge;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.survey.repository.EntityRepository;

import java.text.MessageFormat;

public class DeviceProfileMerger extends EntityMerger<DeviceProfile> {

    public DeviceProfileMerger(EntityRepository<DeviceProfile> repository) {
        super(repository);
    }

    @Override
    protected DeviceProfile copy(DeviceProfile from) {
        // The copy keeps the source's localizable name, technology, bandwidth, MIMO setting,
        // editability and both band offsets.
        DeviceProfile to = new DeviceProfile(from.getLocalizableName(), from.getTechnology(), from.getSupportedBandwidth(),
                from.getMimo(), from.isEditable(), from.getOffset24(), from.getOffset5());

        // If name exists
        if (getRepository().listAll().stream().anyMatch(d -> d.getDisplayName().equals(to.getDisplayName()))) {
            // The localized DomainMerger.CopyName pattern receives the clashing display name as
            // argument {0}, and the new name is not checked against the repository again.
            to.setName(MessageFormat.format(Messages.getString("DomainMerger.CopyName"), to.getDisplayName()));
        }

        return to;
    }
}
