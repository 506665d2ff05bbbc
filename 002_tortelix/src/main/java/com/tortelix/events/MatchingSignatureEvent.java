/*
 * Wraps one MatchingSignature, the same type that ManagerCallbacks2.onMatchingSignature receives,
 * under the topic in EVENT_NAME.
 */
package com.tortelix.events;

import com.tortelix.protocol.responses.MatchingSignature;

/**
 * Posted when the manager has answered a signature lookup.
 */
public class MatchingSignatureEvent extends AppEvent {

    public static final String EVENT_NAME = "MatchingSignatureEvent";

    private final MatchingSignature matchingSignature;

    public MatchingSignatureEvent(MatchingSignature matchingSignature) {
        super(EVENT_NAME);
        this.matchingSignature = matchingSignature;
    }

    public MatchingSignature getMatchingSignature() {
        return matchingSignature;
    }
}
