package com.sc.kmip.objects;

import com.sc.kmip.attributes.CryptographicParameters;
import com.sc.kmip.attributes.UniqueIdentifier;
import com.sc.kmip.types.KMIPByteString;

/**
 * "Encryption Key Information": the wrapping key's Unique Identifier and Cryptographic
 * Parameters; or, in place of the identifier, the wrapping key itself (sent under the "Key" tag
 * 0x42003F).
 */
public class EncryptionKeyInformation {

    private final CryptographicParameters cryptographicParameters;
    private final UniqueIdentifier uniqueIdentifier;
    private final KMIPByteString wrappingKey;

    public EncryptionKeyInformation(CryptographicParameters cryptographicParameters, UniqueIdentifier uniqueIdentifier) {
        this(cryptographicParameters, uniqueIdentifier, null);
    }

    public EncryptionKeyInformation(CryptographicParameters cryptographicParameters, UniqueIdentifier uniqueIdentifier,
            KMIPByteString wrappingKey) {
        this.cryptographicParameters = cryptographicParameters;
        this.uniqueIdentifier = uniqueIdentifier;
        this.wrappingKey = wrappingKey;
    }

    public CryptographicParameters getCryptographicParameters() {
        return cryptographicParameters;
    }

    public UniqueIdentifier getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public KMIPByteString getWrappingKey() {
        return wrappingKey;
    }
}
