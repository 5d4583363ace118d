/*
 * Builds the Cryptographic Parameters structure as five enumeration fields whose tags are fixed at
 * construction. Each setter writes one slot of the inherited values array, so the slot each setter
 * uses must match the position of its tag in the list passed to the superclass.
 */
package com.sc.kmip.attributes;

import com.sc.kmip.kmipenum.EnumBlockCipherMode;
import com.sc.kmip.kmipenum.EnumCryptographicAlgorithm;
import com.sc.kmip.kmipenum.EnumHashingAlgorithm;
import com.sc.kmip.kmipenum.EnumKeyRoleType;
import com.sc.kmip.kmipenum.EnumPaddingMethod;
import com.sc.kmip.kmipenum.EnumTag;
import com.sc.kmip.kmipenum.EnumType;
import com.sc.kmip.objects.base.Attribute;

/** KMIP attribute "Cryptographic Parameters" (the fields KMIP 1.2 lists first). */
public class CryptographicParameters extends Attribute {

    public CryptographicParameters() {
        // The tag and type arrays run in parallel. Slot 0 is block cipher mode, 1 is padding, 2 is
        // hashing, 3 is key role and 4 is algorithm, and every slot is typed as an enumeration.
        super("Cryptographic Parameters", EnumTag.CRYPTOGRAPHIC_PARAMETERS,
                new int[] { EnumTag.BLOCK_CIPHER_MODE, EnumTag.PADDING_METHOD, EnumTag.HASHING_ALGORITHM,
                        EnumTag.KEY_ROLE_TYPE, EnumTag.CRYPTOGRAPHIC_ALGORITHM },
                new int[] { EnumType.ENUMERATION, EnumType.ENUMERATION, EnumType.ENUMERATION,
                        EnumType.ENUMERATION, EnumType.ENUMERATION });
    }

    public void setBlockCipherMode(EnumBlockCipherMode mode) {
        values[0] = mode;
    }

    public void setPaddingMethod(EnumPaddingMethod padding) {
        values[1] = padding;
    }

    public void setHashingAlgorithm(EnumHashingAlgorithm hashing) {
        values[2] = hashing;
    }

    public void setKeyRoleType(EnumKeyRoleType role) {
        values[3] = role;
    }

    public void setCryptographicAlgorithm(EnumCryptographicAlgorithm algorithm) {
        values[4] = algorithm;
    }
}
