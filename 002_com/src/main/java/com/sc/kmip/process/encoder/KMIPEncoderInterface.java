package com.sc.kmip.process.encoder;

import java.util.ArrayList;

import com.sc.kmip.container.KMIPContainer;

/** Encodes containers into KMIP TTLV messages (see KMIPEncoder). */
public interface KMIPEncoderInterface {

    ArrayList<Byte> encodeRequest(KMIPContainer container);

    ArrayList<Byte> encodeResponse(KMIPContainer container);
}
