/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.selnelix.common.core.exception;

/**
 * 证书校验失败
 */
public class CertException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public CertException(String message)
    {
        super(message);
    }
}
