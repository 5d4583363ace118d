/*
 * Declares a class with no fields and no methods, only the implicit default constructor.
 */
package com.sc.kmls.exception;

public class KLMSPolicyManager {


}
