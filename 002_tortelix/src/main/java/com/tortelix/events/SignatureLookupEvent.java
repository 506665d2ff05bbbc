/*
 * Carries a signature and an optional file type under the topic in EVENT_NAME; despite its name,
 * getResult returns the signature to look up, not an answer.
 */
package com.tortelix.events;

import com.tortelix.protocol.requests.Signature;

/**
 * Asks the manager to look up an image's signature; fileType names the container the file came from, if any.
 */
public class SignatureLookupEvent extends AppEvent {

    public static final String EVENT_NAME = "SignatureEvent";

    private final Signature result;
    private final String fileType;

    public SignatureLookupEvent(Signature result, String fileType) {
        super(EVENT_NAME);
        this.result = result;
        this.fileType = fileType;
    }

    public Signature getResult() {
        return result;
    }

    public String getFileType() {
        return fileType;
    }

    /**
     * Leaves the file type null, which marks a file that did not come from a container.
     */
    public SignatureLookupEvent(Signature result) {
        this(result, null);
    }
}
