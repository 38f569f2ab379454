/*
 * Models a user-drawn capacity area on a map as a list of device/usage items plus a requirement, a
 * note and a color. Each of these sits in an undoable property or list wired to one delegating
 * context, so any change is reported as a change of this area on its own context. Items are
 * attached to that context when added and reset to the null context when removed or replaced, so
 * only current items report to the area. isSimilar compares the base fields, then the device
 * total, requirement, note, color and items in order. copyWithIdOnMap builds a deep copy with
 * fresh item and note ids on a given map.
 */
package com.sellenia.sitesurvey.model.capacityrelatedareas;

import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.requirements.NullRequirement;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullEventContext;
import com.sellenia.survey.model.entity.undo.support.UndoableProperty;
import com.sellenia.survey.model.entity.undo.support.UndoableValueList;
import com.sellenia.survey.model.entity.undo.support.UndoableValueProperty;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.Map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;

public class UserDefinedArea extends CapacityRelatedArea {

	/**
	 * getContext() is resolved each time the lambda runs, so child changes reach whatever context
	 * the area holds at that moment rather than the one present at construction.
	 */
	private EventContext delegatingEntityContext = () -> getContext().propertyChanged( UserDefinedArea.this );
	
	private final UndoableValueList<UserDefinedAreaItem> capacityAreaItems;
	private final UndoableValueProperty<Requirement> requirement;
	private final UndoableProperty<CapacityRelatedArea, UserDefinedAreaNote> capacityAreaNote;
    private final UndoableValueProperty<String> color;

	public UserDefinedArea( ID id, Area area ) {
		// Uses a fresh note id, an empty name and no items. The requirement is NullRequirement,
		// the area is both completed and considered, and it gets the default color.
		this( id,  new ID(), area, "", Collections.emptyList(), NullRequirement.INSTANCE, true, true, ColorUtils.USER_DEFINED_AREA_DEFAULT_COLOR);
	}
	
    public UserDefinedArea(
            Area _area, String _name, List<UserDefinedAreaItem> _deviceProfiles, Requirement _requirement, boolean _completed ) {
        this(_area, _name,  _deviceProfiles, _requirement, _completed, true); 
    }

    public UUID getUuid() {
    	return getId().toUuid();
    }
    
    public UserDefinedArea(
            Area _area, String _name, List<UserDefinedAreaItem> _deviceProfiles, Requirement _requirement, boolean _completed, boolean isConsidered) {
    // Passing a null color keeps the default color, because the main constructor only calls
    // setColor for a non-null value.
    this(_area, _name, _deviceProfiles, _requirement, _completed, isConsidered, null);
    	}
    
    public UserDefinedArea(
            Area _area, String _name, List<UserDefinedAreaItem> _deviceProfiles, Requirement _requirement, boolean _completed, boolean isConsidered, String _color) {
        this(new ID(), new ID(), _area, _name, _deviceProfiles, _requirement, _completed, isConsidered, _color); 

    }
    
	/**
	 * All properties are first built with defaults (empty list, NullRequirement, default color).
	 * Non-null arguments then overwrite them through the setters, so a null items list,
	 * requirement or color leaves the default in place.
	 */
	public UserDefinedArea( ID id, ID capacityAreaNoteId, Area _area, String _name, List<UserDefinedAreaItem> _deviceProfiles, Requirement _requirement,
							boolean _completed , boolean isConsidered, String _color) {
		super( id, _area, _name, _completed, isConsidered );
		capacityAreaItems = new UndoableValueList<>(delegatingEntityContext);
		requirement = new UndoableValueProperty<>(delegatingEntityContext, NullRequirement.INSTANCE);
        color = new UndoableValueProperty<>(delegatingEntityContext, ColorUtils.USER_DEFINED_AREA_DEFAULT_COLOR);

        // The note gets this area as its parent. Its id comes from the caller, so the note's
        // identity can be set separately from the area's.
        capacityAreaNote = new UndoableProperty<>(this, new UserDefinedAreaNote( capacityAreaNoteId, this ));
		if( _deviceProfiles != null )
			setUserDefinedAreaItems(_deviceProfiles);
		if( _requirement != null )
			setRequirement(_requirement);
        if (_color != null) {
            setColor(_color);
        }
	}

	/**
	 * Returns a fresh ArrayList snapshot; changing it does not touch the undoable list.
	 */
	public List<UserDefinedAreaItem> listUserDefinedAreaItems() {
		List<UserDefinedAreaItem> list = new ArrayList<>();
		for (UserDefinedAreaItem item : capacityAreaItems)
			list.add( item );
		return list;
	}
	
	/**
	 * Existing items are detached before clearing so their later edits stop reporting to this
	 * area. Each new item is then attached through addUserDefinedAreaItem. A null list fails at
	 * the loop only after the old items are already cleared.
	 */
	public void setUserDefinedAreaItems( List<UserDefinedAreaItem> _deviceProfiles) {
	    for (UserDefinedAreaItem item : capacityAreaItems) {
	        item.setOwnerContext(NullEventContext.INSTANCE);
        }
	    
		capacityAreaItems.clear();

		for (UserDefinedAreaItem dp : _deviceProfiles)
			addUserDefinedAreaItem(dp);
	}

	public void addUserDefinedAreaItem( UserDefinedAreaItem _deviceProfile) {
	    // The owner context must be set so that changes inside the item propagate up to this area.
	    _deviceProfile.setOwnerContext(delegatingEntityContext);
		capacityAreaItems.add(_deviceProfile);
	}
	
	public void removeUserDefinedAreaItem( UserDefinedAreaItem _deviceProfile) {
	    // The item is detached first, so its edits stop reaching this area even if it is kept
	    // elsewhere.
	    _deviceProfile.setOwnerContext(NullEventContext.INSTANCE);
		capacityAreaItems.remove(_deviceProfile);
	}

	public void setRequirement( Requirement _requirement )  {
		 requirement.setValue(_requirement);
	}

	public Requirement getRequirement()  {
		 return requirement.getValue();
	}
	
	public UserDefinedAreaNote getUserDefinedAreaNote() {
		return capacityAreaNote.getValue();
	}
	
    public String getColor() {
        return this.color.getValue();
    }
    
    public void setColor(String _color) {
        this.color.setValue(_color);
    }
	/**
	 * Sums the per-item counts; for example, items of 5 and 3 devices give 8, and no items give 0.
	 */
	public int getNumberOfDevices() {
		int result = 0;
		for (UserDefinedAreaItem di : capacityAreaItems)
			result += di.getNumberOfDevices();
		return result;
	}

    /**
     * Compares items position by position, so the same items in a different order are not similar.
     */
    public boolean areUserDefinedAreaItemsSimilar(List<UserDefinedAreaItem> items1, List<UserDefinedAreaItem> items2) {
        if( items1.size() != items2.size()) {
            return false;
        }
        for( int i = 0; i < items1.size() && i < items2.size() ; i++) {
            if(!items1.get(i).isSimilar(items2.get(i))) {
                return false;
            }
        }
        return true;
    }
 
    @Override
    public boolean isSimilar( CapacityRelatedArea _other) {
        
        if (!super.isSimilar(_other)) {
            return false;
        }
        // The other area must also be a UserDefinedArea even when the base comparison passes.
        if (!(_other instanceof UserDefinedArea)) {
            return false;
        }
        UserDefinedArea _otherArea = (UserDefinedArea)_other;
        
        // The cheap device-total check runs before the item-by-item comparison further down.
        if (this.getNumberOfDevices() != _otherArea.getNumberOfDevices()) {
            return false;
        }
        if (!this.getRequirement().isSimilar(_otherArea.getRequirement())) {
            return false;
        }
        if (!this.getUserDefinedAreaNote().isSimilar(_otherArea.getUserDefinedAreaNote())) {
            return false;
        }
        if (!this.getColor().equals(_otherArea.getColor())) {
            return false;
        }
        if (!areUserDefinedAreaItemsSimilar(this.listUserDefinedAreaItems(), _otherArea.listUserDefinedAreaItems())) {
            return false;
        }
        
      return true ;
    }
	
	@Override
	public UserDefinedArea copy() {
	    return copyWithId( new ID());
	}
	
	@Override
	public UserDefinedArea copyWithId(ID searchId) {
	    return copyWithIdOnMap(searchId,getMap());
	}
	
	/**
	 * Deep-copies the area onto the given map. The requirement is copied, and each item gets a new
	 * id, a copied device profile and a usage profile copied with copies of its applications. The
	 * polygon is recreated as an area of the target map.
	 */
	public UserDefinedArea copyWithIdOnMap(ID searchId, Map map) {
	    
	    Requirement requirementCopy = getRequirement().copy();
        // The requirement copy is given the source's display name explicitly, so both show the
        // same name.
        requirementCopy.setDisplayName(getRequirement().getDisplayName());
        
        List<UserDefinedAreaItem> copyUserDefinedAreaItemList = new ArrayList<UserDefinedAreaItem>();
        for (UserDefinedAreaItem item : this.listUserDefinedAreaItems()) {
    
            try {
                DeviceProfile copyDeviceProfile = new DeviceProfile(item.getDeviceProfile());
                List<ApplicationProfile> copyAppsList = new ArrayList<ApplicationProfile>();
                for (ApplicationProfile app : item.getUsageProfile().listApplicationProfiles()) {
                    copyAppsList.add(app.copy());
                }
                UsageProfile copyOfUsageProfile = item.getUsageProfile().copy(copyAppsList);
                
                copyUserDefinedAreaItemList.add(new UserDefinedAreaItem(new ID(), item.getNumberOfDevices(), copyDeviceProfile, copyOfUsageProfile));
            } catch(IllegalArgumentException ex) {
                Logger.getLogger(UserDefinedArea.class).error("Exception caught in UserDefinedArea#copy : " + ex.getMessage());
            }
           
        }
           
        UserDefinedArea copy = new UserDefinedArea(    
        		searchId,
        		new ID(),
        		map.createArea(this.getArea().asPolygon()),
                this.getName(),
                copyUserDefinedAreaItemList,
                requirementCopy,
				this.isCompleted(),
				true,	// copies are always considered in planning
                this.getColor());
        // The constructor creates an empty note, so the notes are copied into it after
        // construction.
        copy.getUserDefinedAreaNote().setNotes(this.getUserDefinedAreaNote().copyNotes());
        return copy;
	}
	
	@Override
    public String toString() {
        return "UserDefinedArea [getNumberOfDevices()=" + getNumberOfDevices() + ", getName()=" + getName() + ", getMap()="
                + getMap() + ", isCompleted()=" + isCompleted() + ", getId()=" + getId() + "]";
    }

    @Override
    public <R> R visit(Visitor<R> visitor) {
        // Double dispatch: the visitor's accept overload for UserDefinedArea handles this area.
        return visitor.accept(this);
    }

}
