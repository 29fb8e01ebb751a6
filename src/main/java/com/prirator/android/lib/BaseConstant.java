package com.prirator.android.lib;

/**
 * Constants shared by the library layer and the app.
 */
public class BaseConstant {

    /**
     * Events the HTTP layer posts on EventBus when a server code needs app-wide handling.
     */
    public enum BaseEvent {
        /**
         * Code 10005 / 10011: the session token is no longer valid.
         */
        TOKEN_INVALID,
        /**
         * Code 60000: this app version must be upgraded.
         */
        MUST_TO_UPGRADE
    }
}
