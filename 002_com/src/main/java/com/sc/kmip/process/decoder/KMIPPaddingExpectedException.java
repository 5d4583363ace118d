package com.sc.kmip.process.decoder;

/** Thrown when an item's value is not padded with zeros to 8 bytes. */
public class KMIPPaddingExpectedException extends KMIPDecoderException {

    private static final long serialVersionUID = 1L;

    public KMIPPaddingExpectedException(String message) {
        super(message);
    }
}
