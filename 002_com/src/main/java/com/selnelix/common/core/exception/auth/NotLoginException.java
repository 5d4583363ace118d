/*
 * Unchecked exception that carries only a message for a failed login check.
 */
package com.selnelix.common.core.exception.auth;

/**
 * 未能通过的登录认证
 *
 */
public class NotLoginException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public NotLoginException(String message)
    {
        super(message);
    }
}
