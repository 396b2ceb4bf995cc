/*
 * Enum that pairs each constant with a fixed lowercase string, which getState returns unchanged.
 */
package com.evleno.cloudsurvey.hybird.vo;

public enum SurveyState {
    ALL("all"), WAIT_ASSIGN("wait_assign"), WAIT("wait"), WORKING("working"), DID("did"), REVORK(
            "revork"),
    NORMAL("normal"), MORE_URGENT("more_urgent"), MOST_URGENT("most_urgent");
    /**
     * Set once by the constructor and never reassigned.
     */
    private String state;

    SurveyState(String state) {
        this.state = state;
    }

    public String getState() {
        return this.state;
    }
}
