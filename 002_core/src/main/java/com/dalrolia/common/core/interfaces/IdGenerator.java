package com.dalrolia.common.core.interfaces;

/**
 * This interface is used to generate ids.
 */
public interface IdGenerator {

	/**
	 * Generate a unique identifier for a container given it's parent (if any),
	 * and its name.
	 * 
	 * @param parentId
	 *            the parentId, may be null
	 * @param name
	 *            the name to identify the container in it's parent context.
	 * @return a unique string identifier.
	 */
	public String makeContainerId(String parentId, String name);

	/**
	 * Generate a unique identifier for a property given it's parent Id (if
	 * any), and its name.
	 * 
	 * @param containerId
	 *            the id of the container that holds the property.
	 * @param propTypeId
	 *            the property type id if any, may be null
	 * @param name
	 *            the name to identify the attribute in it's parent context.
	 * @return a unique string identifier.
	 */
	public String makePropertyId(String containerId, String propTypeId, String name);
}
