/*
 * Contract for a source of successively incremented certificate serial numbers.
 */
package com.selnelix.cert.gmhelper.cert;

import java.math.BigInteger;

public interface CertSNAllocator {
    /**
     * 获取自增后的证书SN号
     */
    BigInteger incrementAndGet() throws Exception;

}
