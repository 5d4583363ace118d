package com.sc.kmip.process.decoder;

/** Thrown when the message does not start with the expected message tag. */
public class KMIPUnexpectedTagException extends KMIPDecoderException {

    private static final long serialVersionUID = 1L;

    public KMIPUnexpectedTagException(String message) {
        super(message);
    }
}
