/*
 * Merges device profiles into the target repository. Each copy is built from the source fields,
 * and it is renamed with the copy-name pattern when its display name is already used in the
 * target.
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
    protected DeviceProfile copy(DeviceProfile deviceProfile) {

        DeviceProfile copy = new DeviceProfile(deviceProfile.getLocalizableName(),
                deviceProfile.getTechnology(),
                deviceProfile.getSupportedBandwidth(),
                deviceProfile.getMimo(),
                deviceProfile.isEditable(),
                deviceProfile.getOffsetMap());
        // The band selection behaviour is not a constructor argument, so it is set separately
        // here; leaving this out would lose it on the copy.
        copy.setBandSelectionBehaviour(deviceProfile.getBandSelectionBehaviour());

        // The check runs before merge adds the copy, so only existing target profiles count as a
        // clash.
        if (getRepository().listAll().stream().anyMatch(dp -> dp.getDisplayName().equals(copy.getDisplayName()))) {
            copy.setName(MessageFormat.format(Messages.getString("DomainMerger.CopyName"), copy.getDisplayName()));
        }

        return copy;
    }
}
