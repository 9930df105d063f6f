/*
 * Declares a single hook, initSecurity(), taking nothing and returning nothing.
 */
package com.dalrolia.common.core.interfaces;

public interface CommonSecurityInterface {

    public void initSecurity();

}
