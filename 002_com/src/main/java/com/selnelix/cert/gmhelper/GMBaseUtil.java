/*
 * Registers the Bouncy Castle security provider once, when this class is first initialized.
 */
package com.selnelix.cert.gmhelper;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 国密算法基本工具类
 */
public class GMBaseUtil {

    static {
        Security.addProvider(new BouncyCastleProvider());
    }
}
