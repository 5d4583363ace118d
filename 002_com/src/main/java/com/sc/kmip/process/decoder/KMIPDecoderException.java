package com.sc.kmip.process.decoder;

/** A message could not be decoded, or a request was refused before sending. */
public class KMIPDecoderException extends Exception {

    private static final long serialVersionUID = 1L;

    public KMIPDecoderException(String message) {
        super(message);
    }
}
