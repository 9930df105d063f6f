/*
 * Keeps the RADIUS settings for a client controller. At construction it rejects settings that are
 * null, and settings that ask for CHAP when the subclass's allowChapAuthentication() returns
 * false.
 */
package com.dalrolia.common.core.radiusclient.impl;

import com.dalrolia.common.core.radiusclient.api.RadiusClientControllerInterface;
import com.dalrolia.common.core.radiusclient.api.RadiusSettings;
import com.dalrolia.common.core.radiusclient.api.exception.ChapNotSupportedException;

/**
 * Abstract Radius Client Controller that provide a basic structure
 * to create such controllers.
 */
public abstract class AbstractRadiusClientController implements RadiusClientControllerInterface {

	private RadiusSettings settings;
	
	public AbstractRadiusClientController(RadiusSettings settings) throws Exception {
		if (settings == null) throw new Exception("RadiusSettings cannot be null.");
		// This runs before any subclass field is set, so an override of allowChapAuthentication()
		// must not read its own fields.
		if (settings.getAuthMode() == RadiusSettings.MODE_CHAP && !allowChapAuthentication()) {
			throw new ChapNotSupportedException(getClass());
		}
		this.settings = settings;
	}
	
	protected RadiusSettings getRadiusSettings() {
		return settings;
	}

}
