/*
 * Holds the set of currently selected interferers and tells its listeners when it changes. Changes
 * come from the handle selection listener and the repository listener. Each change to the set is
 * queued through JavaFXUtil.runLaterInJfxThread, followed by a separate queued notification. The
 * handle system must be bound before its selection listener fires, because that listener reads the
 * handleSystem field.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.model.interferer.InterfererRepository;
import com.sellenia.sitesurvey.ui.handle.HandleSelectionListener;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class InterfererSelectionManager implements InterfererSource {

	final InterfererRepository interfererRepository;
	private final UpdateSupport updateSupport;
	private final Set<Interferer> interferers;
	/**
	 * Package-visible so InterfererSelectionListener can read the handle selection; stays null
	 * until bindHandleSystem is called.
	 */
	HandleSystem handleSystem;


	public InterfererSelectionManager(InterfererRepository interfererRepository) {
		this.interfererRepository = interfererRepository;
		this.interfererRepository.addListener(new InterfererRepositoryListener(this));
		this.interferers = new HashSet<>();
		this.updateSupport = new UpdateSupport();
	}

	public void bindHandleSystem(HandleSystem handleSystem) {
		// Assigned before the listener is registered, so the listener finds the field set when it
		// runs.
		this.handleSystem = handleSystem;
		handleSystem.getHandleSelection().addListener(createSelectionListener());
	}

	public HandleSelectionListener createSelectionListener() {
		return new InterfererSelectionListener(this);
	}

	public void setInterferers(Collection<Interferer> interferers) {
		// The set is replaced inside the queued task, so getInterferers may return the old
		// contents until that task has run.
		JavaFXUtil.runLaterInJfxThread(() -> {
			this.interferers.clear();
			this.interferers.addAll(interferers);
		});
		notifyStateUpdated();
	}

	@Override
	public Set<Interferer> getInterferers() {
		return interferers;
	}

	public void removeInterferer(Interferer interferer) {
		// The contains check reads the set on the calling thread; only the removal and the
		// notification are queued.
		if (interferers.contains(interferer)) {
			JavaFXUtil.runLaterInJfxThread(() -> this.interferers.remove(interferer));
			notifyStateUpdated();
		}
	}

	public void clearInterferers() {
		// Skips both the clear and the notification when nothing is selected, so repeated
		// repository events do not cause repeated updates.
		if(!interferers.isEmpty()) {
			JavaFXUtil.runLaterInJfxThread(interferers::clear);
			notifyStateUpdated();
		}
	}

	private void notifyStateUpdated() {
		JavaFXUtil.runLaterInJfxThread(updateSupport::stateUpdated);
	}

	public void clearInterfererPosition(Interferer interferer) {
		removeInterferer(interferer);
		// Drops the interferer from the selection first, then queues the clearing of its position.
		JavaFXUtil.runLaterInJfxThread(() -> interferer.clearPosition());
	}

	@Override
	public void addUpdateListener(UpdateListener updateListener) {
		updateSupport.addUpdateListener(updateListener);
	}

	public List<Interferer> listInterferers() {
		return interfererRepository.listAll();
	}

	public void updatePositionsFromClusters() {
		// Each interferer flagged as cluster-updated gets the position of its cluster's strongest
		// filtered member with a position, or NullPosition when there is none. The flag is then
		// reset, so a later call skips it until the cluster changes again.
		listInterferers().stream()
				.filter(i-> i.isClusterUpdated())
				.forEach(interferer -> {
					Optional<InterferenceDetectionEvent> determinedStrongestOpt = interferer.getCluster().determineStrongestFilteredMemberWithPosition();
					interferer.setPosition(determinedStrongestOpt.isPresent() ? determinedStrongestOpt.get().getPosition() : NullPosition.INSTANCE);
					interferer.setClusterUpdated(false);
				});
	}
}
