/*
 * Reads a capacity configuration document and adds its application, usage and device profiles to
 * three repositories. Application profiles come first: each is copied, its legacy id is cleared,
 * it is stored, and the old legacy id is remembered against the stored copy's id. Usage profiles
 * are then parsed with a lookup that resolves legacy-id attributes through that memory, so they
 * can refer to application profiles from the same document. Device profiles are parsed last. Usage
 * and device profiles that their repository already contains are not added again.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfileRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfileRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfileRepository;
import com.sellenia.sitesurvey.project.reader.ApplicationProfileParser;
import com.sellenia.sitesurvey.project.reader.AttributeParsers;
import com.sellenia.sitesurvey.project.reader.DeviceClassParser.ApplicationProfileLookup;
import com.sellenia.sitesurvey.project.reader.DeviceProfileParser;
import com.sellenia.sitesurvey.project.reader.UsageProfileParser;
import com.sellenia.survey.model.entity.ID;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;

import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;

class CapacityXmlImporter
{
    private final ApplicationProfileRepository applicationProfileRepository;
    private final DeviceProfileRepository deviceProfileRepository;
    private final UsageProfileRepository usageProfileRepository;


    public CapacityXmlImporter( ApplicationProfileRepository applicationProfileRepository,
                                DeviceProfileRepository deviceProfileRepository,
                                UsageProfileRepository usageProfileRepository )
    {
        this.applicationProfileRepository = applicationProfileRepository;
        this.deviceProfileRepository = deviceProfileRepository;
        this.usageProfileRepository = usageProfileRepository;
    }


    /**
     * Order matters here: the remembered map must be filled before UsageProfileParser runs,
     * because its lookup reads that map.
     */
    public void importProfiles( Document document )
    {
        ApplicationProfileParser applicationProfileParser = new ApplicationProfileParser();
        // Links document legacy ids to stored ids; for example, a profile with legacy id 7 stored
        // under a new id X gives the entry 7 -> X.
        Map<Long, ID> remembered = new HashMap<>();
        List<ApplicationProfile> parsed = applicationProfileParser.parse( document.getRootElement().getFirstChildElement( "applicationProfiles" ) );
        for( ApplicationProfile applicationProfile : parsed )
        {
            // Read before copying, because the stored copy has its legacy id cleared just below.
            Long legacyId = applicationProfile.getLegacyId().isPresent() ? applicationProfile.getLegacyId().getAsLong() : null;
            // The repository gets the copy, not the parsed object. A profile without a legacy id
            // is still stored but cannot be reached through the lookup.
            applicationProfile = applicationProfile.copy();
            applicationProfile.setLegacyId( OptionalLong.empty() );
            applicationProfileRepository.add( applicationProfile );
            if( legacyId != null )
            {
                remembered.put( legacyId, applicationProfile.getId() );
            }
        }

        // Returns empty when the attribute yields no legacy id, when that id was not among the
        // imported profiles, or when the repository gives null for the remembered id.
        ApplicationProfileLookup applicationProfileLookup = (element, attributeName) -> {
            OptionalLong legacyId = AttributeParsers.legacyIdFrom( element, attributeName );
            if( legacyId.isPresent() )
            {
                ID id = remembered.get( legacyId.getAsLong() );
                if( id != null )
                {
                    return Optional.ofNullable( applicationProfileRepository.get( id ) );
                }
            }
            return Optional.empty();
        };

        List<UsageProfile> parsedUp = new UsageProfileParser( applicationProfileLookup, true ).parse( getUsageProfileElements( document ) );
        for( UsageProfile usageProfile : parsedUp )
        {
            // contains uses the repository's own matching, so a usage profile it already holds is
            // skipped instead of being added twice.
            if( !usageProfileRepository.contains( usageProfile ) )
            {
                usageProfileRepository.add( usageProfile );
            }
        }

        List<DeviceProfile> parsedDp = new DeviceProfileParser().parse( getDeviceProfileElements( document ) );
        for( DeviceProfile deviceProfile : parsedDp )
        {
            // Device profiles the repository already holds are skipped in the same way as usage
            // profiles.
            if( !deviceProfileRepository.contains( deviceProfile ) )
            {
                deviceProfileRepository.add( deviceProfile );
            }
        }
    }


    private Elements getUsageProfileElements( Document document )
    {
        // XOM's getFirstChildElement returns null when the root lacks this child, and the next
        // line then throws NullPointerException.
        Element usageProfileList = document.getRootElement().getFirstChildElement( "usageProfiles" );
        return usageProfileList.getChildElements( "usageProfile" );
    }


    private Elements getDeviceProfileElements( Document document )
    {
        // The deviceProfiles child must exist in the same way, or getChildElements is called on
        // null.
        Element deviceProfileList = document.getRootElement().getFirstChildElement( "deviceProfiles" );
        return deviceProfileList.getChildElements( "deviceProfile" );
    }

}
