/*
 * Declares creating, destroying and validating objects of type T.
 */
package com.selnelix.cert.pool;

public interface ObjectFactory<T> {
	T create() throws Exception;
	void destroy(T t) throws Exception;
	boolean validate(T t);
}
