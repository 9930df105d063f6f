package com.dalrolia.common.core.radiusclient.api;

import java.io.Serializable;

/**
 * Holds the state of one RADIUS exchange: a user id fixed at construction, a passcode replaced
 * before each authentication attempt, and an untyped challenge state object that starts null. It
 * is Serializable, so serializing it also requires the object stored as challenge state to be
 * serializable.
 */
public class RadiusSession implements Serializable {

    private String userID;

    private String passcode;

    private Object challengeState = null;

    public RadiusSession(String userID) {
        this.userID = userID;
    }

    public void setChallengeState(Object state) {
        challengeState = state;
    }

    public Object getChallengeState() {
        return challengeState;
    }

    /**
     * @return Returns the userID.
     */
    public String getUserID() {
        return userID;
    }

    /**
     * @return Returns the passcode.
     */
    public String getPasscode() {
        return passcode;
    }

    /**
     * @param passcode
     *            The passcode to set.
     */
    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }
}
