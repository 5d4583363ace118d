/*
 * A holder for the derivation inputs that starts empty. KMIPDecoder sets each of the two parts
 * only when its item is present, so either getter may return null.
 */
package com.sc.kmip.operationparameters;

import com.sc.kmip.attributes.CryptographicParameters;
import com.sc.kmip.types.KMIPByteString;

/** Derive Key request field "Derivation Parameters": Cryptographic Parameters and Derivation Data. */
public class DerivationParameters {

    private CryptographicParameters cryptographicParameters;
    /**
     * Decoded from the Derivation Data item as a byte string.
     */
    private KMIPByteString derivationData;

    public CryptographicParameters getCryptographicParameters() {
        return cryptographicParameters;
    }

    public void setCryptographicParameters(CryptographicParameters cryptographicParameters) {
        this.cryptographicParameters = cryptographicParameters;
    }

    public KMIPByteString getDerivationData() {
        return derivationData;
    }

    public void setDerivationData(KMIPByteString derivationData) {
        this.derivationData = derivationData;
    }
}
