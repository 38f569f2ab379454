/*
 * Turns completed user-defined areas from a capacity-related area repository into visualization
 * capacity requirements, at most one per area. forEachRequirement walks those areas and converts
 * each item's device profile and usage profile into visualization counterparts. It passes every
 * non-empty requirement, with a context naming its area and map, to a consumer. createRequirements
 * gathers those results into a list, and forEachBandRequirement maps each user-defined area's own
 * requirement per technology and band.
 */
package com.sellenia.accesspoint;

import com.sellenia.math.util.TriConsumer;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.project.modelservice.RequirementMapper;
import com.sellenia.survey.model.adapter.WlanAdapterFactory;
import com.sellenia.visualization.Requirements;
import com.sellenia.visualization.TechnologyAtBand;
import com.sellenia.visualization.WlanAdapterInfo;
import com.sellenia.visualization.capacity.CapacityRequirement;
import com.sellenia.visualization.capacity.CapacityUsageProfile;
import com.sellenia.visualization.capacity.DeviceClassType;
import com.sellenia.visualization.capacity.DeviceClassTypeImpl;
import com.sellenia.visualization.capacity.context.AreaRequirementContextImp;
import com.sellenia.visualization.capacity.context.RequirementContext;
import com.sellenia.visualization.capacity.imp.CapacityRequirementImp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

public class CapacityRequirementBuilder
{
    private final CapacityRelatedAreaRepository repository;


    public CapacityRequirementBuilder( CapacityRelatedAreaRepository repository )
    {
        this.repository = repository;
    }


    /**
     * Stores each context on its requirement before collecting it. The list is empty when no
     * completed user-defined area has an item with a positive device count.
     */
    public List<CapacityRequirement> createRequirements()
    {
        List<CapacityRequirement> result = new ArrayList<>();
        forEachRequirement( ( req, ctx ) ->
            {
                req.setContext( ctx );
                result.add( req );
            } );
        return result;
    }


    public void forEachRequirement( BiConsumer<CapacityRequirement, RequirementContext> requirementConsumer )
    {
        // Both caches live for a single call and are shared by all areas in it, so a profile met
        // in several areas is converted only once. Lookups rely on the profiles' equals and
        // hashCode.
        Map<UsageProfile, CapacityUsageProfile> usageProfileMapping = new HashMap<>();
        Map<DeviceProfile, DeviceClassType> deviceClassTypeMapping = new HashMap<>();

        // Only objects that are UserDefinedArea instances and report isCompleted reach the loop,
        // and each gets a fresh requirement.
        repository.listAll().stream().filter( UserDefinedArea.class::isInstance ).filter( CapacityRelatedArea::isCompleted ).map( UserDefinedArea.class::cast ).forEach( area ->
            {
                CapacityRequirementImp capacityRequirement = new CapacityRequirementImp();
                area.listUserDefinedAreaItems().forEach( item ->
                    {
                        UsageProfile usageProfile = item.getUsageProfile();
                        int numberOfDevices = item.getNumberOfDevices();
                        // Items with a count of zero or less are skipped, so an area whose items
                        // all count 0 yields an empty requirement and no consumer call.
                        if( numberOfDevices > 0 )
                        {
                            // Built once per distinct device profile, pairing its display name
                            // with adapter info from createWlanAdapter.
                            DeviceClassType deviceClassType = deviceClassTypeMapping.computeIfAbsent( item.getDeviceProfile(), deviceProfile ->
                                {
                                    WlanAdapterInfo wlanAdapter = createWlanAdapter( deviceProfile );
                                    return new DeviceClassTypeImpl( deviceProfile.getDisplayName(), wlanAdapter );
                                } );

                            // The first time a usage profile appears, its application profiles are
                            // converted in list order, and the creating call goes to the
                            // requirement of the area being processed at that moment.
                            CapacityUsageProfile capacityUsageProfile = usageProfileMapping.computeIfAbsent( usageProfile, u -> capacityRequirement.createCapacityUsageProfile( usageProfile.getDisplayName(), usageProfile.listApplicationProfiles().stream().map( this::convertApplicationProfile ).collect( Collectors.toList() ) ) );
                            capacityRequirement.createCapacityRequirementItem( capacityUsageProfile, deviceClassType, numberOfDevices );
                        }
                    } );
                // Empty requirements are dropped, so consumers only see areas that contribute
                // demand.
                if( !capacityRequirement.isEmpty() )
                {
                    AreaRequirementContextImp ctx = new AreaRequirementContextImp();
                    // The context gets the area id, the id of the map the area lies on, and 1 as
                    // the third argument to addArea.
                    final UUID id = area.getArea().getMap().getId().toUuid();
                    ctx.addArea( area.getId().toUuid(), id, 1 );
                    requirementConsumer.accept( capacityRequirement, ctx );
                }
            } );
    }


    /**
     * Obtains the shared WlanAdapterFactory instance and lets it derive adapter info from the
     * device profile.
     */
    private WlanAdapterInfo createWlanAdapter( DeviceProfile deviceProfile )
    {
        WlanAdapterFactory wlanAdapterFactory = WlanAdapterFactory.getInstance();
        return wlanAdapterFactory.createAdapter( deviceProfile );
    }


    /**
     * Does not check completeness here: every area returned by getAllUserDefinedAreas is mapped
     * with a filter that accepts every band. Each band and requirements pair is passed on together
     * with the area's UUID.
     */
    public void forEachBandRequirement( TriConsumer<UUID, TechnologyAtBand, Requirements> requirementConsumer )
    {
        RequirementMapper requirementMapper = new RequirementMapper();
        repository.getAllUserDefinedAreas().forEach( area ->
            requirementMapper.mapAll( area.getRequirement(), band -> true )
                .forEach( ( band, req ) -> requirementConsumer.accept( area.getId().toUuid(), band, req ) ) );
    }


    /**
     * A new converter per call is handed to the profile's accept, and the visualization-side
     * profile it built is read back through getResult.
     */
    private com.sellenia.visualization.capacity.ApplicationProfile convertApplicationProfile( ApplicationProfile applicationProfile )
    {
        ApplicationProfileConverter converter = new ApplicationProfileConverter();
        applicationProfile.accept( converter );
        return converter.getResult();
    }
}
