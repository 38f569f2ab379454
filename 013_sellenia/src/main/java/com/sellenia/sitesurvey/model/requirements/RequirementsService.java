/*
 * Manages the stored requirements and which one is active, using the repository's own
 * RequirementSelection as the shared selection state. Creating or duplicating a requirement adds
 * it to the repository and then selects it. Deleting the active one picks a neighbour from a
 * snapshot taken before removal. A listener registered in the constructor rewrites the default
 * flag on each selection change. The template requirement carries seven criteria with fixed
 * limits, and the active requirement's primary signal strength limit can be read back as a double.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLoss;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLossFunction;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLossSpecification;
import com.sellenia.sitesurvey.model.requirements.ping.RoundTripTimeFunction;
import com.sellenia.sitesurvey.model.requirements.ping.RoundTripTimeSpecification;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultRoundTripTime;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.physics.Decibel;
import com.sellenia.wifi.physics.Power;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

public class RequirementsService {
	
	private final RequirementRepository requirementRepository;
    private final RequirementSelection requirementSelection;
	private final RequirementExtraGrayoutCriteriaProvider requirementExtraGrayoutCriteriaProvider;
	
	public RequirementsService() {
		this(new RequirementRepository());
	}

	public RequirementsService(RequirementRepository requirementRepository) {
		this.requirementRepository = requirementRepository;
		// The selection is taken from the repository rather than created here, so the service and
		// the repository work on the same selection object.
		this.requirementSelection = requirementRepository.getRequirementSelection();
		this.requirementExtraGrayoutCriteriaProvider = new RequirementExtraGrayoutCriteriaProvider();
		// On every selection change, each stored requirement's default flag is rewritten: true for
		// the one equal to the new selection, false for all others.
		this.requirementSelection.addSelectionUpdateListener(()-> {
			Requirement req = requirementSelection.getSelectedObject();
			this.requirementRepository.findAll().forEachRemaining(r -> r.setDefault(r.equals(req)));
		});
	}

	public RequirementExtraGrayoutCriteriaProvider getRequirementExtraGrayoutCriteriaProvider() {
		return requirementExtraGrayoutCriteriaProvider;
	}
	
	public List<Requirement> listRequirements() {
		List<Requirement> result = this.requirementRepository.listAll();
		return result;
	}
	
	/**
	 * Matches on the name's key, not on localized text, and returns the first match in the
	 * repository's iteration order. Returns null when nothing matches, so callers must check. A
	 * null name throws on name.equals.
	 */
	public Requirement getRequirementByName(String name) {
		Specification<Requirement> specification = new Specification<Requirement>() {
			@Override
			public boolean matches(Requirement req) {
				if (name.equals(req.getName().getKey())) {
					return true;
				}
				return false;
			}			
		};
		Iterator<Requirement> iter = requirementRepository.findAll(specification);
		if (iter.hasNext()) {
			return iter.next();
		}
		return null;	// TODO return NullRequirement instead (or throw exception)?
	}

	public Requirement getActiveRequirement() {
		return requirementSelection.getActiveRequirement();
	}

	public boolean hasActiveRequirement() {
        // NullRequirement.INSTANCE stands for "nothing active"; any other value counts as active.
        return !NullRequirement.INSTANCE.equals(getActiveRequirement());
    }
	
	public Requirement newRequirement() {
		Requirement requirement = createTemplateRequirement(new ID());
		addNewRequirement(requirement);
		return requirement;
	}

	public Requirement newDuplicate() {
		Requirement source = getActiveRequirement();
		// With nothing active, the repository is left unchanged and the null requirement is
		// returned.
		if (NullRequirement.INSTANCE.equals(source)) {
			return NullRequirement.INSTANCE;
		}
		Requirement newRequirement = source.copy();
		addNewRequirement(newRequirement);
		return newRequirement;
	}

	/**
	 * The add must come first, because selectActiveRequirement ignores requirements the repository
	 * does not contain.
	 */
	private void addNewRequirement(Requirement newRequirement) {
		requirementRepository.add(newRequirement);
		selectActiveRequirement(newRequirement);
	}

	public Requirement createTemplateRequirement() {
		return createTemplateRequirement(new ID());
	}

	/**
	 * Default limits are: primary signal at least -80 dBm, secondary at least -85 dBm,
	 * signal-to-noise at least 8 dB, data rate at least 2 Mbit/s, channel overlap (function built
	 * with -80 dBm) at most 3, round trip at most 500 ms, relative packet loss at most 10.
	 */
	public Requirement createTemplateRequirement(ID id) {
		List<RequirementCriterion<?>> list = new ArrayList<RequirementCriterion<?>>();

		list.add(new RequirementCriterion<Power>(new SignalStrengthFunction(),
				PowerLevelSpecification.atLeast(Power.dBm(-80))));
		list.add(new RequirementCriterion<Power>(new SecondarySignalStrengthFunction(),
				PowerLevelSpecification.atLeast(Power.dBm(-85))));
		list.add(new RequirementCriterion<Decibel>(new SignalToNoiseRatioFunction(),
				DecibelLevelSpecification.atLeast(Decibel.valueOf(8))));
		list.add(new RequirementCriterion<DataRate>(new DataRateFunction(),
				DataRateLevelSpecification.atLeast(DataRate.megaBitsPerSecond(2))));
		list.add(new RequirementCriterion<Integer>(new ChannelOverlapFunction(Power.dBm(-80)),
				RadioCountSpecification.atMost(3)));
		list.add(new RequirementCriterion(new RoundTripTimeFunction(),
				RoundTripTimeSpecification.atMost(DefaultRoundTripTime.fromMillis(500))));
		list.add(new RequirementCriterion<RelativePacketLoss>(new RelativePacketLossFunction(),
				RelativePacketLossSpecification.atMost(new RelativePacketLoss(10))));
		
		return new Requirement(
				id,
				LocalizableName.nonLocalizedName(Messages.getString("RequirementsService.defaultName")), 
				list);
	}
	
	public RequirementRepository getRequirementRepository() {
		return this.requirementRepository;
	}

	public void addActiveRequirementChangeListener(UpdateListener listener) {
		this.requirementSelection.addSelectionUpdateListener(listener);
	}

	public void removeActiveRequirementChangeListener(UpdateListener listener) {
		this.requirementSelection.removeSelectionUpdateListener(listener);
	}

	/**
	 * Requirements not in the repository are silently ignored, leaving the selection as it was.
	 */
	public void selectActiveRequirement(Requirement requirement) {
		if (!this.requirementRepository.contains(requirement)) {
			return;
		}
		doSelectActiveRequirement(requirement);
	}

	private void doSelectActiveRequirement(Requirement requirement) {
		this.requirementSelection.select(requirement);
	}

	/**
	 * The snapshot is taken before removal so the deleted item's position is still known. For A,
	 * B, C with B active, C at index 2 becomes active; deleting C selects B.
	 */
	public void deleteActiveRequirement() {
		List<Requirement> list = CollectionUtils.listFrom(this.requirementRepository.findAll());
		Requirement deletedRequirement = getActiveRequirement();
		this.requirementRepository.remove(deletedRequirement);
		
		// With fewer than two requirements, nothing remains to select. The null requirement is set
		// through doSelectActiveRequirement, which skips the repository check.
		if (list.size() < 2) {
			doSelectActiveRequirement(NullRequirement.INSTANCE);
		}
		else {
			selectActiveRequirement(selectionAfterDelete(list, deletedRequirement));
		}
	}

	/**
	 * Returns the item after the deleted one, or the one before it when the deleted item was last.
	 */
	private <T> T selectionAfterDelete(List<T> itemsBeforeDelete, T itemToBeDeleted) {
		assert itemsBeforeDelete.contains(itemToBeDeleted);
		
		return itemsBeforeDelete.get(
				newIndexAfterDelete(
						itemsBeforeDelete.indexOf(itemToBeDeleted),
						itemsBeforeDelete.size()));
	}

	/**
	 * Index 1 of 3 gives 2; index 2 of 3, the last, gives 1. With a single item, index 0 yields
	 * -1, which is why the caller requires at least two.
	 */
	private int newIndexAfterDelete(int indexOfDeletedItem, int numberOfItemsBeforeDelete) {
		if (indexOfDeletedItem+1 < numberOfItemsBeforeDelete) {
			return indexOfDeletedItem+1;
		}
		return indexOfDeletedItem-1;
	}

	public RequirementSelection getRequirementSelection() {
		return this.requirementSelection;
	}
	
	/**
	 * Returns NaN when the active requirement has no SignalStrengthFunction criterion, so test the
	 * result with Double.isNaN. Only the first match counts. Secondary and tertiary strength
	 * functions are separate classes and never match.
	 */
	public double getGlobalRequirementLimit(){
		double rssiLimitAbsolute = Double.NaN;

		Optional<RequirementCriterion<?>> rssiCriteria = getActiveRequirement().listCriteria().stream().filter(requirementCriterion ->
				requirementCriterion.getMeasurementListFunction() instanceof SignalStrengthFunction).findFirst();
		
        if (rssiCriteria.isPresent()) {
            rssiLimitAbsolute = rssiCriteria.get().getCriterionSpecification().valueAsDouble();
        }
		
		return rssiLimitAbsolute;
	}

}
