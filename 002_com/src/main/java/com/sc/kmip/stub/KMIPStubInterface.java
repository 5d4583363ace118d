package com.sc.kmip.stub;

import java.net.ConnectException;

import com.sc.kmip.container.KMIPContainer;
import com.sc.kmip.process.decoder.KMIPDecoderException;

/** Sends a request container to a KMS server and returns the decoded reply. */
public interface KMIPStubInterface {

    KMIPContainer processRequest(KMIPContainer request) throws ConnectException, KMIPDecoderException;
}
