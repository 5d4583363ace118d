/*
 * Deep-copies objects by serializing them to an in-memory byte array and reading them back, so the
 * copy shares no mutable state with the source. Every object in the graph must be Serializable.
 * Any IO or class-resolution failure is wrapped in a RuntimeException that keeps the cause.
 */
package com.selnelix.common.core.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;

public class CloneUtils
{
  /**
   * A null obj serializes as null and comes back as null.
   */
  @SuppressWarnings("unchecked")
  public static <T extends Serializable> T clone(T obj)
  {
    try
    {
      try (ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
          ObjectOutputStream objectOut = new ObjectOutputStream(byteOut))
      { 
	    objectOut.writeObject(obj);
        try (ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream objectIn = new ObjectInputStream(byteIn))
        { 
          return (T) objectIn.readObject();
        }
      }
    }
    catch (Exception e)
    {
      throw new RuntimeException("Clone object exception", e);
    }
  }
  
/**
 * Takes the Collection interface, which is not Serializable, so the concrete collection class must
 * itself be serializable or writeObject fails and the error is wrapped below.
 */
public static <T extends Serializable> Collection<T> clone(Collection<T> collection)
  {
    try
    {
      try (ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
          ObjectOutputStream objectOut = new ObjectOutputStream(byteOut))
      {
        objectOut.writeObject(collection);
        try (ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
             ObjectInputStream objectIn = new ObjectInputStream(byteIn))
        { 
          return (Collection<T>) objectIn.readObject();
        }
      }
    }
    catch (Exception e)
    {  
		throw new RuntimeException("Clone collection exception", e);

    }
  }
  
  
}
