/*
 * Declares read-only access to an object's id and its name.
 */
package com.dalrolia.common.core.interfaces;

public interface ObjectIdReferenceInterface {

    public String getId();

    public String getName();
}
