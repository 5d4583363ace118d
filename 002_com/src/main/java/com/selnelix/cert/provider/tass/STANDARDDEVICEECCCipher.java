package com.selnelix.cert.provider.tass;

import com.selnelix.cert.provider.sinocipher.ZAYKDEVICEECCCipher;

/**
 * SM2 cipher of the TASS device: {x[64]; y[64]; M[32]; int L; C[...]}, x and y right-aligned; the
 * layout of ZAYKDEVICEECCCipher, so the ZAYK cipher decoder reads it too.
 */
public class STANDARDDEVICEECCCipher extends ZAYKDEVICEECCCipher {
}
