/*
 * Carries the result of one RADIUS exchange: an integer response code, set at construction but
 * replaceable, and an optional reply message that starts null.
 */
package com.dalrolia.common.core.radiusclient.api;

public class RadiusResponse {

    public static final int ACCESS_ACCEPT = 2;

    public static final int ACCESS_REJECT = 3;

    public static final int ACCESS_CHALLENGE = 11;

    public static final int NEW_PIN_MODE_REQUIRED = 22;

    /**
     * Negative, so it can never equal any of the positive codes above.
     */
    public static final int UNSUPPORTED_REPONSE = -1;

    public static final int ATTRIBUTE_CHALLENGE_STATE = 24;

    private int reponseType;

    private String replyMessage = null;

    public RadiusResponse(int responseType) {
        reponseType = responseType;
    }

    public int getReponseType() {
        return reponseType;
    }

    public void setReponseType(int reponseType) {
        this.reponseType = reponseType;
    }

    public String getReplyMessage() {
        return replyMessage;
    }

    public void setReplyMessage(String replyMessage) {
        this.replyMessage = replyMessage;
    }

}
