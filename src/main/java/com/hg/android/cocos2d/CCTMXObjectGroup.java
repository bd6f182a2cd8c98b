package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.CoreTypes.NSObject;

import java.util.ArrayList;

/** CCTMXObjectGroup represents the TMX object group.
 */
public class CCTMXObjectGroup extends NSObject {
	//! offset position of child objects
	protected CGPoint positionOffset_;
	//! list of properties stored in a dictionary
	protected NSDictionary properties_;
	//! array of the objects
	protected ArrayList<NSDictionary> objects_;
	//! name of the group
	protected String groupName_;
		
		
	public CCTMXObjectGroup() {
		positionOffset_ = new CGPoint();
	}
	
	@Override
	public void dealloc() {
		// objects_ is only created in init(), so dealloc() requires init() to have run first.
		objects_.clear();
		
		super.dealloc();
	}
	
//	getters / setters
	public String groupName() {
		return groupName_;
	}
	
	public NSDictionary properties() {
		return properties_;		
	}
	
	public CGPoint positionOffset() {
		return positionOffset_;
	}
	
	public ArrayList<NSDictionary> objects() {
		return objects_;
	}
	
	
	public void setGroupName(String group) {
		groupName_ = group;
	}
	
	public void setProperties(NSDictionary prop) {
		properties_ = prop;		
	}
	
	public void setObjects(ArrayList<NSDictionary> ob) {
		objects_ = ob;		
	}

	public void setPositionOffset(CGPoint offset) {
		// Copies the coordinates into the existing point instead of keeping the caller's instance,
		// so later changes to the argument do not move this group and positionOffset() always
		// returns the same object.
		positionOffset_.set(offset);
	}
	
	public void setPositionOffset(float x, float y) {
		positionOffset_.set(x, y);
	}

	
	@Override
	public void init() {
		super.init();
		
		setGroupName(null);
		setPositionOffset(CGGeometry.CGPointZero);
		// Initial capacity 10 is only a sizing hint; the list still grows past it.
		setObjects(new ArrayList<NSDictionary>(10));
		setProperties(new NSDictionary());
	}
	
	/** return the value for the specific property name */
	public Object propertyNamed(String propertyName) {
	    return properties_.objectForKey(propertyName);
	}
	

	/** return the object for the specific object name. It will return the 1st object found on the array for the given name.
	 */
	public NSDictionary objectNamed(String objectName) {
		int size = objects_.size();
		for(int i = 0; i < size; i++) {
			// Every object must carry a "name" entry, since equals is called on the returned
			// value; a null objectName never matches.
			if(objects_.get(i).getStringValue("name").equals(objectName))
				return objects_.get(i);
		}
		
		// object not found
		return null;
	}
	
	

}
