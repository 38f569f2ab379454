/*
 * Holds a list of capacity requirement items (usage profile, device class, instance count), an
 * optional requirement context and a running sum of instance counts. Items enter the list only
 * through add, which createCapacityRequirementItem and copy also use, so the sum stays in step;
 * reset clears all three. forEach hands each item to a callback along with the item count and
 * per-access-category instance totals. configToXML writes the context first, then each item's
 * adapter, bands and applications.
 */
package com.sellenia.visualization.capacity.imp;

import com.sellenia.util.DoubleCounter;
import com.sellenia.visualization.WlanAdapterInfo;
import com.sellenia.visualization.capacity.Application;
import com.sellenia.visualization.capacity.ApplicationProfile;
import com.sellenia.visualization.capacity.CapacityRequirement;
import com.sellenia.visualization.capacity.CapacityRequirementItem;
import com.sellenia.visualization.capacity.CapacityUsageProfile;
import com.sellenia.visualization.capacity.DeviceClassType;
import com.sellenia.visualization.capacity.context.RequirementContext;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.mac.IEEE80211eAccessCategory;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class CapacityRequirementImp implements CapacityRequirement {

    public static boolean BACKGROUND_TRAFFIC_ESTIMATION_DISABLED = false;

    private RequirementContext context;
    private final List<CapacityRequirementItem> capacityRequirementItemList = new ArrayList<>();
    /**
     * Running sum of getInstanceCount over every item passed to add; reset sets it back to zero.
     */
    private double totalNumberOfDevices;

    @Override
    public CapacityRequirement copy(boolean withContext) {
        // Each item is copied through its own copy method and added with add, so the result's
        // device total is rebuilt. The context is copied only when withContext is true and one is
        // set; otherwise the result has a null context.
        CapacityRequirementImp result = new CapacityRequirementImp();

        capacityRequirementItemList.forEach(
            capacityRequirementItem -> result.add(capacityRequirementItem.copy()));

        if (withContext && context != null) {
            result.setContext(context.copy());
        }

        return result;
    }

    @Override
    public void reset() {
        context = null;
        capacityRequirementItemList.clear();
        totalNumberOfDevices = 0d;
    }

    @Override
    public void setContext(RequirementContext context) {
        this.context = context;
    }

    @Override
    public RequirementContext getContext() {
        return context;
    }

    @Override
    public List<CapacityRequirementItem> getCapacityRequirementItems() {
        // Read-only view: new items must go through add so the device total stays in step.
        return Collections.unmodifiableList(capacityRequirementItemList);
    }

    @Override
    public Set<WlanAdapterInfo> getAdapters() {
        // A Set, so an adapter shared by several items appears once. Items whose device class has
        // no adapter are skipped.
        Set<WlanAdapterInfo> list = new HashSet<>();

        for (CapacityRequirementItem device : capacityRequirementItemList) {
            WlanAdapterInfo a = device.getType().getAdapter();

            if (a != null) {
                list.add(a);
            }
        }

        return list;
    }

    @Override
    public CapacityUsageProfile createCapacityUsageProfile(
            String name,
            List<ApplicationProfile> applicationProfileList) {

        // Wraps each profile in a new ApplicationImp, keeping list order.
        return new CapacityUsageProfileImp(
            name, applicationProfileList
                .stream()
                .map(profile -> new ApplicationImp(profile))
                .collect(Collectors.toList()));
    }

    @Override
    public CapacityUsageProfile createCapacityUsageProfile(
            String name,
            ApplicationProfile applicationProfile) {

        return createCapacityUsageProfile(
            name, Collections.singletonList(applicationProfile));
    }

    @Override
    public CapacityRequirementItem createCapacityRequirementItem(
            CapacityUsageProfile usageProfile,
            DeviceClassType deviceClassType,
            int instanceCount) {
        // The new item is both added to this requirement and returned.
        CapacityRequirementItem capacityRequirmentItem = new CapacityRequirementItemImp(
            usageProfile, deviceClassType, instanceCount);

        add(capacityRequirmentItem);

        return capacityRequirmentItem;
    }

    public void add(CapacityRequirementItem capacityRequirementItem) {
        capacityRequirementItemList.add(capacityRequirementItem);
        totalNumberOfDevices += capacityRequirementItem.getInstanceCount();
    }

    @Override
    public double getTotalNumberOfDevices() {
        return totalNumberOfDevices;
    }

    @Override
    public void forEach(DeviceClassApplicationsOper oper) {

        // The second argument is the number of items, and it is the same for every call.
        for (CapacityRequirementItem capacityRequirementItem : capacityRequirementItemList) {
            Map<IEEE80211eAccessCategory, Double> acInstanceCountMap = buildAcInstanceCountMap(capacityRequirementItem);

            oper.perform(
                capacityRequirementItem,
                capacityRequirementItemList.size(),
                acInstanceCountMap);
        }
    }

    /**
     * Each non-management application contributes instanceCount × numberOfApplications to the
     * counter for its access category. For example, an item with 10 instances whose two
     * applications share one category, with 1 and 3 applications, passes 10 and 30 to that
     * category's counter. flattenMap then builds the returned map from the counters.
     */
    private Map<IEEE80211eAccessCategory, Double> buildAcInstanceCountMap(CapacityRequirementItem capacityRequirementItem) {
        Map<IEEE80211eAccessCategory, DoubleCounter> map = new HashMap<>();

        capacityRequirementItem.getApplications().forEach(application -> {
            ApplicationProfile applicationProfile = application.getApplicationProfile();

            // Management applications are left out of the per-category counts.
            if (applicationProfile.is80211ManagementApplication()) {
                return;
            }

            IEEE80211eAccessCategory ac = applicationProfile.getAccessCategory();

            map.computeIfAbsent(ac, t -> new DoubleCounter())
               .update(
                   capacityRequirementItem.getInstanceCount() *
                   applicationProfile.getNumberOfApplications());
        });

        return DoubleCounter.flattenMap(map);
    }

    // Escapes text placed inside a single-quoted XML attribute
    private static String escapeXmlAttribute(String value) {
        // Null passes through, and string concatenation then prints it as "null".
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first; otherwise the ampersands in the entities added by the
        // later replacements would be escaped again.
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("'", "&apos;")
                .replace("\"", "&quot;");
    }

    @Override
    public void configToXML(PrintStream out) {
        out.println("<CapacityRequirement>");

        // Requires a non-null context, which writes its own element before the items.
        context.configToXML(out);

        for (CapacityRequirementItem capacityRequirementItem : capacityRequirementItemList) {
            out.println("<CapacityRequirementItem instanceCount='" + capacityRequirementItem.getInstanceCount() + "'>");

           // Unlike getAdapters, this path requires every item's device class to have an adapter.
           WlanAdapterInfo adapter = capacityRequirementItem.getType().getAdapter();

           out.println("<WlanAdapter name='" + escapeXmlAttribute(adapter.getName()) + "'>");

           Set<WlanBand> techs = adapter.getAdapterTechnologies();

           for (WlanBand tech : techs) {
               out.println("<technology>" + tech.getBandName() + "</technology>");
           }

           out.println("</WlanAdapter>");


           // The profile name comes from the user-defined usage profile, while the application
           // elements come from getApplications.
           CapacityUsageProfile usageProfile = capacityRequirementItem.getUserDefinedUsageProfile();

           out.println("<UsageProfile name='" + escapeXmlAttribute(usageProfile.getName()) + "'>");
           for (Application app: capacityRequirementItem.getApplications()) {
               app.configToXML(out);
           }

           out.println("</UsageProfile>");

            out.println("</CapacityRequirementItem>");
        }

        out.println("</CapacityRequirement>");
    }

    @Override
    public String toString() {
        return "CapacityRequirementImp [context="
                + context
                + ", capacityRequirementItemList="
                + capacityRequirementItemList
                + ", totalNumberOfDevices="
                + totalNumberOfDevices
                + "]";
    }

    @Override
    public boolean isEmpty() {
        return capacityRequirementItemList.isEmpty();
    }

    @Override
    public Set<IEEE80211eAccessCategory> getAccessCategorySet() {
        // Unlike buildAcInstanceCountMap, this keeps categories of management applications too;
        // only categories whose isKnown is false are dropped.
        Set<IEEE80211eAccessCategory> activeAccessCategorySet = new HashSet<>();
        getCapacityRequirementItems().forEach(
            capacityRequirementItem -> capacityRequirementItem
                .getApplications().forEach(application -> {

            IEEE80211eAccessCategory ac = application.getApplicationProfile().getAccessCategory();
            if (ac.isKnown()) {
                activeAccessCategorySet.add(ac);
            }

        }));

        return Collections.unmodifiableSet(activeAccessCategorySet);
    }
}
