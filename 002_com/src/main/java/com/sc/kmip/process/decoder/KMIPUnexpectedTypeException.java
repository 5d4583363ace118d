package com.sc.kmip.process.decoder;

/** Thrown when an item has a type that is not a KMIP item type, or not the one expected. */
public class KMIPUnexpectedTypeException extends KMIPDecoderException {

    private static final long serialVersionUID = 1L;

    public KMIPUnexpectedTypeException(String message) {
        super(message);
    }
}
