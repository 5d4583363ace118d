package com.sc.kmip.process.decoder;

/** Thrown when the message's protocol major version is not 1. */
public class KMIPProtocolVersionException extends KMIPDecoderException {

    private static final long serialVersionUID = 1L;

    public KMIPProtocolVersionException(String message) {
        super(message);
    }
}
