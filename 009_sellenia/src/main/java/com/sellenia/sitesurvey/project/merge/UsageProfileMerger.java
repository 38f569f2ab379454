/*
 * Merges usage profiles whose copies must point at the application profiles of the target project
 * rather than the source. Each copy's application profile list is rebuilt through the ID map held
 * by ApplicationProfileMerger. That merger must therefore have merged the source application
 * profiles before this merger runs.
 */
package com.sellenia.sitesurvey.project.merge;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfileRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfileRepository;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class UsageProfileMerger extends EntityMerger<UsageProfile> {
    
    private final ApplicationProfileRepository applicationProfileRepository;
    private final ApplicationProfileMerger applicationProfileMerger;
    
    public UsageProfileMerger(UsageProfileRepository usageProfileRepository,
                              ApplicationProfileRepository applicationProfileRepository,
                              ApplicationProfileMerger applicationProfileMerger) {
        super(usageProfileRepository);
        this.applicationProfileRepository = applicationProfileRepository;
        this.applicationProfileMerger = applicationProfileMerger;
    }
    
    @Override
    protected UsageProfile copy(UsageProfile usageProfile) {
        
        // The copy gets the target-side application profiles, not the source ones. For example, a
        // source profile with ID A that was matched to target ID B adds the target repository's
        // entity B.
        UsageProfile copy = usageProfile.copy(getMappedApplicationsList(usageProfile));

        // The duplicate-name rename uses setName, while the check compares display names.
        if (getRepository().listAll().stream().anyMatch(up -> up.getDisplayName().equals(copy.getDisplayName()))) {
            copy.setName(MessageFormat.format(Messages.getString("DomainMerger.CopyName"), copy.getDisplayName()));
        }

        return copy;
    }
    
    /**
     * Builds the list in the order of usageProfile.listApplicationProfiles().
     */
    private List<ApplicationProfile> getMappedApplicationsList( UsageProfile usageProfile){
        List<ApplicationProfile> mappedApplicationProfiles = new ArrayList<>();
        
        usageProfile.listApplicationProfiles().forEach(ap -> {
            
            // idForEntity is a HashMap lookup and gives null for an ID that
            // ApplicationProfileMerger never merged. The repository get then receives that null.
            ApplicationProfile target = applicationProfileRepository.get(applicationProfileMerger.idForEntity(ap.getId()));
            mappedApplicationProfiles.add(target);
        });
        
        return mappedApplicationProfiles;
    }
}
