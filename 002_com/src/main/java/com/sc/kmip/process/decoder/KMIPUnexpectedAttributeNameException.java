package com.sc.kmip.process.decoder;

/** Thrown when an Attribute structure has no Attribute Name. */
public class KMIPUnexpectedAttributeNameException extends KMIPDecoderException {

    private static final long serialVersionUID = 1L;

    public KMIPUnexpectedAttributeNameException(String message) {
        super(message);
    }
}
