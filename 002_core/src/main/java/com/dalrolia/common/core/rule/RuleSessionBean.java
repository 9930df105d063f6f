package com.dalrolia.common.core.rule;

import java.io.Serializable;

/**
 * Data structure for a session of a user connected to the ruleserver
 */
public class RuleSessionBean implements Serializable {
	
	/**
	 * Changing this stops earlier serialized sessions from being deserialized.
	 */
	private static final long serialVersionUID = -5721242987927509221L;

	/**
	 * The sessionId of the user
	 */
	private long sessionId = 0;
	
	/**
	 * The user connected to the session
	 */
	private RuleUserBean user = null;

	
	/**
	 * Constructor of RuleSessionBean.
	 *
	 * @param sessionId The id of the session
	 * @param user The user connected to the session
	 */
	public RuleSessionBean(long sessionId, RuleUserBean user) {
		// Neither argument is checked. There are no setters, so the id and user are fixed after
		// construction.
		this.sessionId = sessionId;
		this.user = user;
	}
	
	/**
	 * Get the id of the session
	 * 
	 * @return id of the session
	 */
	public long getSessionId() {
		return sessionId;
	}
	
	/**
	 * Get the user connected to the session
	 * 
	 * @return user
	 */
	public RuleUserBean getUser() {
		return user;
	}
	
}
