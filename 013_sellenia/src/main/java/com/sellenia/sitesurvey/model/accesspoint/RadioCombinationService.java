/*
 * Merges access points whose radios a chain of vendor-specific tests judges to belong together,
 * and can split measured multi-radio access points back apart. A service instance holds an ordered
 * list of tests, each wrapped with the frozen check. combineRadios runs these tests one after
 * another. Each pass loads the unfrozen radios from the repository and takes them as pivots in
 * status order. For every combinable partner, the partner's measured radios, and under the rules
 * below its name, position, notes, tags, color and my-access-point flag, move onto the pivot's
 * access point. The static map ties each grouping logic class to its tests, so
 * createRadioCombinationServiceFrom keeps only the tests whose logic is in the given set, in the
 * global order.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.grouping.AdtranBssidBasedGroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.AerohiveBssidBasedGroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.ArcadyanBssidBasedGroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.AristaBssidBasedGroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.ArubaBssidBasedGroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.AvayaBssidBasedGroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.CiscoBssidBasedGroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.CiscoMerakiBssidBasedGroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.DLinkBssidBasedGroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.ExtremeNetworksBssidBasedGroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.FortinetBssidBasedGroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.HeuristicsBasedGroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.HpBssidBasedGroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.HuaweiBssidBasedGroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.LancomBssidBasedGroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.MeruBssidBasedGroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.MistBssidBasedGroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.RuckusBssidBasedGroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.SamsungBssidBasedGroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.SophosBssidBasedGroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.TplinkBssidBasedGroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.TrapezeBssidBasedGroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.UbiquitiBssidBasedGroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.XirrusBssidBasedGroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.ZyxelBssidBasedGroupingLogic;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class RadioCombinationService {

    /**
     * Define the Radio Combination specifications in the order they are to be used
     * in combining the APs of the project.
     */
    private static List<RadioCombinationSpecification> ALL_RADIO_COMBINATION_SPECIFICATIONS = Collections.unmodifiableList(Arrays.asList(
        //1. Cisco
        new CiscoRadioCombinationSpecification(),
        //2. Meru
        new MeruRadioCombinationSpecification(),
        //3. Cisco/Meraki
        new CiscoMerakiRadioCombinationSpecification(),
        //4. HP
        new HpRadioCombinationSpecification(),
        //5. ExtremeNetworks
        new ExtremeNetworksRadioCombinationSpecification(),
        //6. Aerohive
        new AerohiveRadioCombinationSpecification(),
        //7. Ruckus
        new RuckusCombinationSpecification(),
        //8. Zyxel
        new ZyxelRadioCombinationSpecification(),
        //9. Aruba
        new ArubaRadioCombinationSpecification(),
        //10. Avaya
        new AvayaCombinationSpecification(),
        //11. Huawei
        new HuaweiCombinationSpecification(),
        //12. Adtran
        new AdtranCombinationSpecification(),
        //13. Arcadyan
        new ArcadyanRadioCombinationSpecification(),
        //14. Xirrus
        new XirrusRadioCombinationSpecification(),
        //15. Ubiquiti
        new UbiquitiRadioCombinationSpecification(),
        //16. TPLink
        new TplinkRadioCombinationSpecification(),
        //17. Lancom
        new LancomRadioCombinationSpecification(),
        //18. DLink
        new DLinkRadioCombinationSpecification(),
        //19. Mist
        new MistRadioCombinationSpecification(),
        //20. Samsung
        new SamsungRadioCombinationSpecification(),
        //21. Fortinet
        new FortinetRadioCombinationSpecification(),
        //22. Sophos
        new SophosRadioCombinationSpecification(),
        //23. Trapeze
        new TrapezeCombinationSpecification(),
        //24. Arista
        new AristaRadioCombinationSpecification(),
        //25. Heuristics Based
        new HeuristicRadioCombinationSpecification(),

        //Secondary and tertiary specifications
        new ArubaRadioCombinationSpecificationSecondary(),
        new UbiquitiRadioCombinationSpecificationSecondary(),
        new MistRadioCombinationSpecificationSecondary(),
        new ArubaRadioCombinationSpecificationTertiary(),
        new MistRadioCombinationSpecificationTertiary()
        ));

    /**
     * Built once at class load by the same public method; each of the 30 specification classes in
     * the ordered list appears under exactly one logic, with Aruba and Mist owning three and
     * Ubiquiti two.
     */
    private static final Map<Class<? extends GroupingLogic>, List<Class<? extends RadioCombinationSpecification>>> RADIO_COMBINATION_SPECIFICATIONS_BY_GROUPINGLOGIC
        = radioCombinationSpecificationsForGroupingLogics();


    /**
     * Fresh mutable copy, so callers such as createRadioCombinationServiceFrom can remove entries
     * without touching the unmodifiable shared list; the specification instances themselves are
     * shared, not duplicated.
     */
    public static List<RadioCombinationSpecification> listAllRadioCombinationSpecifications() {
        return new ArrayList<>(ALL_RADIO_COMBINATION_SPECIFICATIONS);
    }

    /**
     * Each call builds a new map and returns it unmodifiable. Keys are matched by exact class, so
     * a subclass of a listed grouping logic has no entry. A specification added to the ordered
     * list without an entry here is never removed by createRadioCombinationServiceFrom.
     */
    public static Map<Class<? extends GroupingLogic>, List<Class<? extends RadioCombinationSpecification>>> radioCombinationSpecificationsForGroupingLogics() {
        Map<Class<? extends GroupingLogic>, List<Class<? extends RadioCombinationSpecification>>> result= new HashMap<>();    
        
        result.put(CiscoBssidBasedGroupingLogic.class, Arrays.asList(CiscoRadioCombinationSpecification.class));
        result.put(MeruBssidBasedGroupingLogic.class, Arrays.asList(MeruRadioCombinationSpecification.class));
        result.put(CiscoMerakiBssidBasedGroupingLogic.class, Arrays.asList(CiscoMerakiRadioCombinationSpecification.class));
        result.put(TrapezeBssidBasedGroupingLogic.class, Arrays.asList(TrapezeCombinationSpecification.class));
        result.put(HpBssidBasedGroupingLogic.class, Arrays.asList(HpRadioCombinationSpecification.class));
        result.put(ExtremeNetworksBssidBasedGroupingLogic.class, Arrays.asList(ExtremeNetworksRadioCombinationSpecification.class));
        result.put(ZyxelBssidBasedGroupingLogic.class, Arrays.asList(ZyxelRadioCombinationSpecification.class));
        result.put(RuckusBssidBasedGroupingLogic.class, Arrays.asList(RuckusCombinationSpecification.class));
        result.put(ArubaBssidBasedGroupingLogic.class, Arrays.asList(ArubaRadioCombinationSpecification.class, 
                                                                     ArubaRadioCombinationSpecificationSecondary.class,
                                                                     ArubaRadioCombinationSpecificationTertiary.class));
        result.put(AvayaBssidBasedGroupingLogic.class, Arrays.asList(AvayaCombinationSpecification.class));
        result.put(HuaweiBssidBasedGroupingLogic.class, Arrays.asList(HuaweiCombinationSpecification.class));
        result.put(AdtranBssidBasedGroupingLogic.class, Arrays.asList(AdtranCombinationSpecification.class));
        result.put(ArcadyanBssidBasedGroupingLogic.class, Arrays.asList(ArcadyanRadioCombinationSpecification.class));
        result.put(XirrusBssidBasedGroupingLogic.class, Arrays.asList(XirrusRadioCombinationSpecification.class));
        result.put(AerohiveBssidBasedGroupingLogic.class, Arrays.asList(AerohiveRadioCombinationSpecification.class));
        result.put(UbiquitiBssidBasedGroupingLogic.class, Arrays.asList(UbiquitiRadioCombinationSpecification.class, 
                                                                        UbiquitiRadioCombinationSpecificationSecondary.class));
        result.put(TplinkBssidBasedGroupingLogic.class, Arrays.asList(TplinkRadioCombinationSpecification.class));
        result.put(LancomBssidBasedGroupingLogic.class, Arrays.asList(LancomRadioCombinationSpecification.class));
        result.put(DLinkBssidBasedGroupingLogic.class, Arrays.asList(DLinkRadioCombinationSpecification.class));
        result.put(MistBssidBasedGroupingLogic.class, Arrays.asList(MistRadioCombinationSpecification.class,
                                                                   MistRadioCombinationSpecificationSecondary.class,
                                                                   MistRadioCombinationSpecificationTertiary.class));
        result.put(SamsungBssidBasedGroupingLogic.class, Arrays.asList(SamsungRadioCombinationSpecification.class));
        result.put(FortinetBssidBasedGroupingLogic.class, Arrays.asList(FortinetRadioCombinationSpecification.class));
        result.put(SophosBssidBasedGroupingLogic.class, Arrays.asList(SophosRadioCombinationSpecification.class));
        result.put(AristaBssidBasedGroupingLogic.class, Arrays.asList(AristaRadioCombinationSpecification.class));
        result.put(HeuristicsBasedGroupingLogic.class, Arrays.asList(HeuristicRadioCombinationSpecification.class));
        return Collections.unmodifiableMap(result);
    }

    /**
     * Supplies radios and access points for every pass and is passed to AccessPoint.removeRadio
     * when radios move during a merge.
     */
    private final AccessPointRepository accessPointRepository;
    /**
     * Wrapped tests in the order given to the constructor; combineRadios applies them in this
     * order, so merges made under an earlier test shape what later tests see.
     */
    private final List<RadioCombinationSpecification> specifications;

    public RadioCombinationService(AccessPointRepository accessPointRepository) {
        this(accessPointRepository, ALL_RADIO_COMBINATION_SPECIFICATIONS);
    }

    /**
     * Wraps each given test with FrozenRadioCombinationSpecification.INSTANCE through
     * CompositeRadioCombinationSpecification.compositeOf, keeping the order; the caller's list is
     * only read, so later changes to it do not affect this service.
     */
    public RadioCombinationService(AccessPointRepository accessPointRepository, List<RadioCombinationSpecification> specifications) {
        this.accessPointRepository = accessPointRepository;
        this.specifications = new ArrayList<>();
        for(RadioCombinationSpecification each : specifications) {
            this.specifications.add(CompositeRadioCombinationSpecification.compositeOf(FrozenRadioCombinationSpecification.INSTANCE, each));
        }
    }

    /**
     * Runs one full pass per test; each pass re-reads the repository, so radios moved by an
     * earlier pass are seen under their new access point by later ones.
     */
    public void combineRadios() {
        for(RadioCombinationSpecification each : specifications) {
            combineRadiosWithSpecification(each);
        }
    }

    /**
     * Sort key for pivots: UPDATED radios rank 0, NO_CHANGES 1, every other status 2, so updated
     * radios become pivots first and keep their access points.
     */
    private int statusPriority(EntityStatus status) {
        switch(status) {
            case UPDATED:
                return 0;
            case NO_CHANGES:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * Greedy pass for one test: the head of the working list is the pivot, every later radio the
     * test accepts is merged into the pivot's access point, and the pivot is then dropped.
     * Original radio objects that were moved are also taken out of the list so they never become
     * pivots; the list shrinks by at least one per round, so the loop ends.
     */
    private void combineRadiosWithSpecification(final RadioCombinationSpecification specification) {
        // Frozen radios and radios on frozen access points are left out of the working list
        // entirely.
        List<Radio> radios = CollectionUtils.listFrom(accessPointRepository.findAllRadios(new Specification<Radio>() {

            @Override
            public boolean matches(Radio radio) {
                return !radio.isFrozen() && !radio.getOwner().isFrozen();
            }
        }));

        // Collections.sort is stable, so within one priority the repository order is kept; every
        // radio must be an AbstractRadio for the cast. Differences lie between -2 and 2, so the
        // subtraction cannot overflow.
        Collections.sort(radios, (r1, r2) -> statusPriority(((AbstractRadio) r1).getStatus()) - statusPriority(((AbstractRadio) r2).getStatus()));

        // Snapshot taken once per pass; access points flagged as mine during the merges below are
        // not added to it, so membership checks reflect the state at the start of the pass.
        Set<AccessPoint> myAccessPoints = accessPointRepository.accessPoints()
            .filter(AccessPoint::isMyAccessPoint)
            .collect(Collectors.toSet());

        while(radios.size() >= 2) {

            // takes the first radio as pivot and compares remaining radios
            // to it; the pivot is removed from the list afterwards
            Radio pivot = radios.get(0);
            Iterator<Radio> rest = radios.listIterator(1);
            // Candidates are the radios after the pivot that the test accepts against this round's
            // pivot.
            Iterator<Radio> pairs = CollectionUtils.findBy(rest, new Specification<Radio>() {

                @Override
                public boolean matches(Radio next) {
                    return specification.areCombinable(pivot, next);
                }
            });

            while(pairs.hasNext()) {
                Radio pair = pairs.next();
                AccessPoint pairOwner = pair.getOwner();
                boolean pairOwnerInMyGroup =myAccessPoints.contains(pair.getOwner());
                if (pair == pivot) {
                    // skips the pivot radio itself
                    continue;
                }
                if (Objects.equal(pairOwner, pivot.getOwner())) {
                    // suppresses combining of own radio
                    continue;
                }
                AccessPoint pivotOwner = pivot.getOwner();
                if (specification.areCombinable(pivot, pair)) {
                    // merges two APs
                    boolean pairHasDefaultName = pairOwner.getAccessPointNote().getName().equals(pairOwner.defaultName());
                    boolean pivotHasDefaultName = pivotOwner.getAccessPointNote().getName().equals(pivotOwner.defaultName());

                    // copy all radios from pair AP to pivotAp
                    Iterator<MeasuredWifiRadio> iter = pairOwner.getMeasuredWifiRadios().iterator();
                    while (iter.hasNext()) {
                        MeasuredWifiRadio radio = iter.next();
                        // remove radio from old AP
                        AccessPoint.removeRadio(radio, accessPointRepository);
                        // set new ID to radio, because new radio is going to be added here
                        pivotOwner.addRadiosFrom(Collections.singletonList(radio.copyWithId(new ID())));
                        // Removes the original object from the working list; the copy has a new ID
                        // and is never in the list, so the moved radio cannot later be taken as a
                        // pivot.
                        radios.remove(radio);
                    }
                    // Naming rule: a pivot with a non-default name keeps it. Otherwise the pivot
                    // takes the pair's name when the pair had a non-default name; for example, a
                    // pivot with its default name and a pair named Lobby gives Lobby. If both had
                    // default names, defaultName() is called again after the radios moved. A pivot
                    // whose current name no longer equals that value is reset to it, and one whose
                    // name still matches takes the pair's current name.
                    if (pivotHasDefaultName) {
                        if (pairHasDefaultName) {
                            if (!pivotOwner.getAccessPointNote().getName().equals(pivotOwner.defaultName())) {
                                pivotOwner.getAccessPointNote().setName(pivotOwner.defaultName());
                            } else {
                                pivotOwner.getAccessPointNote().setName(pairOwner.getAccessPointNote().getName());
                            }
                        } else {
                            pivotOwner.getAccessPointNote().setName(pair.getOwner().getAccessPointNote().getName());
                        }
                    }

                    boolean pivotHasUserDefinedPosition = pivotOwner.isUserDefinedPosition();
                    boolean pairHasUserDefinedPosition = pairOwner.isUserDefinedPosition();
                    // The pivot keeps its own user-defined position; it adopts the pair's position
                    // only when it has none and the pair has one.
                    if (!pivotHasUserDefinedPosition && pairHasUserDefinedPosition) {
                        pivotOwner.setUserDefinedPosition(true);
                        pivotOwner.setPosition(pairOwner.getPosition());
                    }
                    // Merges the pair's access-point note with the pivot's through the
                    // duplicate-preventing merge, after the name has been settled.
                    CustomNote.mergeNotesPreventingDuplicates(pair.getOwner().getAccessPointNote(), pivotOwner.getAccessPointNote());
                    // Both checks use the pass-start snapshot; the flag is only set here, never
                    // cleared, so a pivot already marked stays marked.
                    if (pairOwnerInMyGroup && !myAccessPoints.contains(pivotOwner)) {
                        //--> DO: If the pair AP is in "My Access Point" list, 
                        //        then the pivot Ap must be added into "My Access Points" list.
                        pivotOwner.setMyAccessPoint(true);
                    }
                    
                    // add all tags from pair AP to the pivotAP
                    pairOwner.getTags().forEach(tag -> pivotOwner.setTag(tag.getKey(), tag.getValue()));
                    
                    //Set color of pair AP to pivot AP if pivot AP's color is not yet set
                    if (!pivotOwner.getColor().isPresent() && pairOwner.getColor().isPresent()) {
                        // Passes the pair's Optional color as is; a pivot with its own color keeps
                        // it.
                        pivotOwner.setColor(pairOwner.getColor());
                    }
                }
            }

            // Dropping the pivot guarantees progress even when no partner was found in this round.
            radios.remove(pivot);
        }
    }

    /**
     * Looks up the logic's exact runtime class, so only the 25 mapped logic classes return true; a
     * subclass of one of them returns false.
     */
    public static boolean radioCombinationSpecificationExistsForLogic(GroupingLogic logic) {
        return RADIO_COMBINATION_SPECIFICATIONS_BY_GROUPINGLOGIC.get(logic.getClass()) != null;
    }

    /**
     * Starts from all specifications in global order and strips those of every mapped logic whose
     * class is not in the set. For example, a set holding only an ArubaBssidBasedGroupingLogic
     * leaves Aruba, ArubaSecondary and ArubaTertiary, from positions 9, 26 and 29 of the global
     * order. An empty set leaves none, and combineRadios then does nothing.
     */
    public static RadioCombinationService createRadioCombinationServiceFrom(
            Set<GroupingLogic> logics
          , AccessPointRepository repository) {
        Map<Class<? extends GroupingLogic>, List<Class<? extends RadioCombinationSpecification>>>
            radioCombinationsForGroupingLogics = radioCombinationSpecificationsForGroupingLogics();
        List<RadioCombinationSpecification> specs = listAllRadioCombinationSpecifications();
        for (Map.Entry<Class<? extends GroupingLogic>, List<Class<? extends RadioCombinationSpecification>>> each : radioCombinationsForGroupingLogics.entrySet()) {
            if (!containsLogic(logics, each.getKey())) {
                removeFrom(specs, each.getValue());
            }
        }
        return new RadioCombinationService(repository, specs);
    }

    /**
     * For each class, removes every instance in the list whose runtime class is exactly that
     * class; subclass instances are kept, and a class with no instance is ignored.
     */
    private static void removeFrom(List<RadioCombinationSpecification> origRadioCombSpecList
                                 , List<Class<? extends RadioCombinationSpecification>> removableRadioCombSpecList) {
        for (Class<? extends RadioCombinationSpecification> removableRadioCombSpecClass : removableRadioCombSpecList) {
            Iterator<RadioCombinationSpecification> radioCombSpecItr = origRadioCombSpecList.iterator();
            while (radioCombSpecItr.hasNext()) {
                RadioCombinationSpecification radioCombSpec = radioCombSpecItr.next();
                if (radioCombSpec.getClass().equals(removableRadioCombSpecClass)) {
                    radioCombSpecItr.remove();
                }
            }
        }
    }

    /**
     * Linear scan with exact class equality, so a subclass instance does not count; an empty set
     * returns false.
     */
    public static boolean containsLogic(Set<GroupingLogic> logics, Class<? extends GroupingLogic> klass) {
        for (GroupingLogic each : logics) {
            if (each.getClass().equals(klass)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Break up AccessPoints with multiple MeasuredWifiRadios
     */
    public static void breakMeasuredMultiRadioAccessPoints(AccessPointRepository repository) {
        // Frozen access points are skipped; every other one keeps its first measured radio, and
        // each further one becomes a new access point of its own. For example, an access point
        // with r0, r1 and r2 keeps r0, while r1 and r2 each get a new access point whose name,
        // notes, tags, color and position are set from the original.
        List<AccessPoint> allAps = repository.listAll();
        for (AccessPoint each : allAps) {
            if (each.isFrozen()) {
                continue;
            }
            List<MeasuredWifiRadio> measuredRadios = each.getMeasuredWifiRadios();
            // Access points with one measured radio or none are left unchanged.
            if (measuredRadios.size() > 1) {
                ListIterator<MeasuredWifiRadio> iterator = measuredRadios.listIterator(1);
                while (iterator.hasNext()) {
                    MeasuredWifiRadio next = iterator.next();
                    each.removeRadio(next);
                    AccessPoint accessPoint;
                    // The vendor model is carried to the new access point when the original has
                    // one; otherwise withRadio builds it from the radio alone.
                    if (each.getApVendorModel().isPresent()) {
                        accessPoint = AccessPoint.withRadios(Collections.singletonList(next), each.getApVendorModel().get());
                    } else {
                        accessPoint = AccessPoint.withRadio(next);
                    }
                    // The name is copied before the notes are merged, and the new position is
                    // user-defined only if the original's was.
                    accessPoint.getAccessPointNote().setName(each.getAccessPointNote().getName());
                    CustomNote.mergeNotesPreventingDuplicates(each.getAccessPointNote(), accessPoint.getAccessPointNote());
                    each.getTags().forEach(tag -> accessPoint.setTag(tag.getKey(), tag.getValue()));
                    accessPoint.setColor(each.getColor());
                    accessPoint.setUserDefinedPosition(each.isUserDefinedPosition());
                    accessPoint.setPosition(each.getPosition());
                    // Each new access point is added to the repository as soon as it is built.
                    repository.add(accessPoint);
                }
            }
        }
    }
}
