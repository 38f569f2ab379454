package com.sellenia.sitesurvey.model.interferer;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.log.Log;
import com.sellenia.sitesurvey.position.MutablePositional;
import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.entity.undo.support.UndoableProperty;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.Power;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The idea of an interferer is that it is a map object, and holds a detection
 * event cluster, which is in turn is populated by Interference Detection
 * Events: Interferer +------> Detection Event Cluster +------>Detection Event
 * A Detection Event Cluster object is responsible for making a general
 * recommendation of the type of interferer and estimated power by finding the
 * strongest cluster member held.
 */

public class Interferer extends ContextAwareBaseEntity<Interferer> implements MutablePositional,Iterable<InterferenceDetectionEvent> {

	private final Log LOG = Log.get(Interferer.class);
	
	public static final String NOTE_PROPERTY = "note";

	public static final String POSITION_PROPERTY_NAME = "position";
	
    public static final String INSTANCE_PROPERTY = "instance";

	/**
	 * Position that was attached to the interferer when it was mapped
	 */
	private final UndoableProperty<Interferer, Position> position = new UndoableProperty<Interferer, Position>(this,
			NullPosition.INSTANCE, POSITION_PROPERTY_NAME);

	/**
	 * The notes attached to this interferer.
	 */
	private final UndoableProperty<Interferer, InterfererNote> interfererNote = new UndoableProperty<Interferer, InterfererNote>(
			this, null);

	/**
	 * Set of IDs representing the individual instances of raw signals over time
	 * which were identified to be continuation of the same signal.
	 */
    private final UndoableProperty<Interferer, Set<ID>> instanceIds = new UndoableProperty<Interferer, Set<ID>>(this,
            new HashSet<ID>(), INSTANCE_PROPERTY);

	/** The type of the interferer */
	private InterfererDeviceType type = InterfererDeviceType.UNKNOWN;

	/** The power of the interferer */
	private Power power = Power.dBm(-100);

	/** The frequency band of the interferer */
	private FrequencyBand band = FrequencyBand.UNKNOWN;

	/**
	 * A cluster of interference detection events that has been combined to a
	 * singular Interferer
	 */
	private InterferenceDetectionEventCluster cluster = new InterferenceDetectionEventCluster();

	/**
	 * Represent the affected channels. The affected channels might not be in
	 * the same band as {@code getBand()}.
	 */
	private ChannelSet affectedChannels = ChannelSet.EMPTY;

    /**
     * Kept so that prepareForDeletion removes the same listener instance that was registered.
     */
    private UpdateListener clusterUpdateListener;

    /**
     * Set to true after every non-empty updateFromCluster run. Only setClusterUpdated clears it,
     * so readers poll it and reset it.
     */
    private final AtomicBoolean clusterUpdated = new AtomicBoolean(false);

    /**
     * Turns changes inside the note into a property change on this interferer under NOTE_PROPERTY.
     */
    private final EventContext noteEventContext = new EventContext() {
        @Override
        public void partUpdated() {
            Interferer.this.getContext().propertyChanged(Interferer.this, NOTE_PROPERTY);
        }
    };


	/**
	 * Creates an interferer that merely holds a reference to a set of instance
	 * IDs.
	 * 
	 * @param interfererId
	 * @param instanceIds
	 */
	public Interferer(ID interfererId, Set<ID> instanceIds) {
		super(interfererId);
		this.instanceIds.setValue(instanceIds);
		// The note must exist before its event context can be set on the next line.
		interfererNote.setValue(new InterfererNote(this));
		interfererNote.getValue().setEventContext(noteEventContext);
        clusterUpdateListener = handleClusterUpdate();
        cluster.addUpdateListener(clusterUpdateListener);
	}

	/**
	 * Creates a new Interferer from an existing Interference Detection Event
	 * cluster.
	 * 
	 * @param detectionCluster
	 */
	public Interferer(InterferenceDetectionEventCluster detectionCluster) {
		super(new ID());
		this.cluster = detectionCluster;
		if (!detectionCluster.isEmpty()) {
			// Fields are derived once directly, because the update listener is not yet registered
			// at this point.
			updateFromCluster();
		}
        clusterUpdateListener = handleClusterUpdate();
        // The listener goes on the passed-in cluster object itself, which stays shared with the
        // caller.
        cluster.addUpdateListener(clusterUpdateListener);
		interfererNote.setValue(new InterfererNote(this));
        interfererNote.getValue().setEventContext(noteEventContext);
	}

	/**
	 * Takes type, power, band and affected channels from the strongest filtered member that has a
	 * position. If there is no such member, those four keep their previous values. Instance IDs
	 * are still replaced and the flag is still set.
	 */
	public void updateFromCluster() {
	    // Local reference in case the cluster field is replaced during this method.
		InterferenceDetectionEventCluster cluster = this.cluster;
		// With an empty cluster nothing changes, including the clusterUpdated flag.
		if (cluster.isEmpty()) {
			return;
		}

		Optional<InterferenceDetectionEvent> representative = cluster.determineStrongestFilteredMemberWithPosition();
		representative.ifPresent(rep -> {
			setType(rep.getDeviceType());
			setPower(rep.getPower());
			setBand(rep.getBand());
			setAffectedChannels(cluster.determineAffectedChannels(rep));
		});
        // The cluster members may have changed, represent the new ones.
        setInstanceIds(cluster.getInstanceIds());
        clusterUpdated.set(true);
	}

	public boolean isClusterUpdated() {
        return clusterUpdated.get();
    }

    public void setClusterUpdated(boolean updated) {
        this.clusterUpdated.set(updated);
    }

    @Override
	public void setPosition(Position position) {
		this.position.setValue(position);
	}

	@Override
	public Position getPosition() {
		return position.getValue();
	}

    private UpdateListener handleClusterUpdate() {
        return new UpdateListener() {
            @Override
            public void stateUpdated() {
                // Runs on every state update of the cluster this listener is registered on.
                updateFromCluster();
            }
        };
    }

	public Map getMap() {
		return getPosition().getMap();
	}

	public void clearPosition() {
		// Skips setValue when the position is already unknown.
		if (this.hasPosition()) {
			this.setPosition(NullPosition.INSTANCE);
		}
	}

	public boolean hasPosition() {
		return !this.getPosition().isUnknown();
	}

	public void setType(InterfererDeviceType type) {
		this.type = type;
	}

	public void setPower(Power power) {
		this.power = power;
	}

	public InterfererDeviceType getType() {
		return type;
	}

	public Power getPower() {
		return power;
	}

	public FrequencyBand getBand() {
		return band;
	}

	public void setBand(FrequencyBand band) {
		this.band = band;
	}

	public ChannelSet getAffectedChannels() {
		return affectedChannels;
	}

	public void setAffectedChannels(ChannelSet channelSet) {
		this.affectedChannels = channelSet;
	}

	/**
	 * Returns the cluster used to determine the type and frequency of the
	 * interferer
	 */
	public InterferenceDetectionEventCluster getCluster() {
		return cluster;
	}

	public InterfererNote getInterfererNote() {
		return interfererNote.getValue();
	}

	public void setInterfererNote(InterfererNote interfererNote) {
		this.interfererNote.setValue(interfererNote);

	}

    public void setInstanceIds(Set<ID> instanceIds) {
        // An equal set is not written, so unchanged membership causes no setValue call.
        if (!this.instanceIds.getValue().equals(instanceIds)) {
            this.instanceIds.setValue(instanceIds);
        }
    }

	public Set<ID> getInstanceIds() {
		return instanceIds.getValue();
	}

	public String defaultName() {
		return getType().name();
	}

	/**
	 * After this, cluster updates no longer reach updateFromCluster on this interferer.
	 */
	public void prepareForDeletion() {
		// Remove listeners before cluster is possibly deleted.
		getCluster().removeUpdateListener(clusterUpdateListener);
	}

	@Override
	public Interferer copy() {
		return copyWithId(new ID());
	}

	@Override
	public String toString() {
		return String.format("%s(%s): %s on %s", getClass().getSimpleName(), getId(), getType(),
				this.hasPosition() ? getPosition().getMap() : "undefined map");
	}
	
	@Override
    public Iterator<InterferenceDetectionEvent> iterator() {
        return getCluster().iterator();
    }

	public Interferer copyWithId(ID id) {
		// The copy gets the given ID and its own new note and cluster. Notes are copied over only
		// when there are any.
		Interferer copy = new Interferer(id, this.getInstanceIds());
		copy.setPosition(this.getPosition());
		copy.setType(this.getType());
		copy.setPower(this.getPower());
		copy.setBand(this.getBand());
		copy.setAffectedChannels(this.getAffectedChannels());
		if (this.getInterfererNote().containsNotes()) {
			copy.getInterfererNote().setNotes(this.getInterfererNote().copyNotes());
		}
		// Copy the cluster
		copy.getCluster().addAll(this.getCluster().getMembers());
		return copy;
	}

}
