package com.dalrolia.common.core.rule;

import java.io.Serializable;

/**
 * Data structure for a Tracking Object 
 */
public class RuleTrackingObjectBean implements Serializable, Comparable<Object> {
	
	/**
	 * Changing this stops earlier serialized tracking objects from being deserialized.
	 */
	private static final long serialVersionUID = -8418114172425414680L;

	/**
	 * The internal id of the tracking object 
	 */
	private long internalId = RuleSymbols.UNDEFINED_INTERNAL_ID;

	/**
	 * The name of the tracking object
	 */
	private String name = null;

	/**
	 * The public name of the tracking object
	 */
	private String publicName = null;

	/**
	 * The description of the tracking object
	 */
	private String description = null;
	
	/**
	 * The version of the tracking object 
	 */
	private String version = null;
	
	/**
	 * <p>true if the object is managed by the ruleserver. </p>
	 * <p>false if the object is not managed by the ruleserver. </p>
	 */
	private boolean managedByRuleServer = false;
	
	
	/**
	 * Get the internal id of the tracking object
	 * 
	 * @returns internal id
	 */
	public long getInternalId() {
		return internalId;
	}
	
	/**
	 * Get the name of the tracking object
	 * 
	 * @returns name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the description of the tracking object
	 * 
	 * @returns description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Get the version of the tracking object
	 * 
	 * @returns version
	 */
	public String getVersion() {
		return version;
	}
	
	/**
	 * Get the public name of the tracking object
	 * 
	 * @returns public name
	 */
	public String getPublicName() {
		return publicName;
	}
	
	/**
	 * Get the value of managedByRuleServer
	 * 
	 * @returns true if the object is managed by the ruleserver. false if the object is not managed by the ruleserver
	 */
	public boolean isManagedByRuleServer() {
		return managedByRuleServer;
	}
	

	public void setDescription(String description) {
		this.description = description;
	}
	public void setInternalId(long internalId) {
		this.internalId = internalId;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setManagedByRuleServer(boolean managed){
		this.managedByRuleServer = managed;
	}
	public void setVersion(String version){
		this.version = version;
	}
	public void setPublicName(String pName){
		this.publicName = pName;
	}
	
	/**
	 * get the public name
	 */
	@Override
	public String toString() {
		// Returns null when no public name has been set.
		return publicName;
	}
	
	/**
	 * compare this object by public name
	 */
	@Override
	public int compareTo(Object beanToCompare) {
		// Orders by public name only, case-sensitively. Throws ClassCastException for other types
		// and NullPointerException when either public name is null. Two objects with the same
		// public name compare as 0, so a sorted set keeps only one of them.
		String beanPublicName = getPublicName();
		String beanToComparePublicName = ((RuleTrackingObjectBean)beanToCompare).getPublicName(); 
		return beanPublicName.compareTo(beanToComparePublicName);
	}
	
}
