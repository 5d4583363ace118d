/*
 * Declares the two decoding entry points, one for request messages and one for response messages,
 * each turning a list of message bytes into a KMIPContainer or failing with a decoder exception.
 */
package com.sc.kmip.process.decoder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import com.sc.kmip.container.KMIPContainer;

/** Decodes KMIP TTLV messages into containers (see KMIPDecoder). */
public interface KMIPDecoderInterface {

    /**
     * Every exception listed after UnsupportedEncodingException extends KMIPDecoderException, so
     * callers can catch that one type.
     */
    KMIPContainer decodeRequest(ArrayList<Byte> message) throws UnsupportedEncodingException, KMIPUnexpectedTypeException,
            KMIPPaddingExpectedException, KMIPUnexpectedTagException, KMIPProtocolVersionException,
            KMIPUnexpectedAttributeNameException, KMIPDecoderException;

    KMIPContainer decodeResponse(ArrayList<Byte> message) throws UnsupportedEncodingException, KMIPUnexpectedTypeException,
            KMIPPaddingExpectedException, KMIPUnexpectedTagException, KMIPProtocolVersionException,
            KMIPUnexpectedAttributeNameException, KMIPDecoderException;
}
