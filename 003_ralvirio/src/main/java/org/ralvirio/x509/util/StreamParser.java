package org.ralvirio.x509.util;

import java.util.Collection;

import org.bouncycastle.x509.util.StreamParsingException;

/**
 * Basic interface for stream parsers.
 *
 */
public interface StreamParser
{
    /**
     * Read a single object from the stream being parsed.
     */
    public Object read()
        throws StreamParsingException;

    /**
     * Return a Collection of the objects in the stream being parsed.
     *
     * @return a Collection of objects present in the parser or
     * an empty collection if no objects are present.
     */
    public Collection readAll()
        throws StreamParsingException;
}
