package com.sc.kmip.exception;

/** A cryptographic operation was refused (bad mode, key, IV or data length). */
public class CryptoException extends Exception {

    private static final long serialVersionUID = 1L;

    public CryptoException(String message) {
        super(message);
    }
}
