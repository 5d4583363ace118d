package com.selnelix.cert.service;

/**
 * The same class as com.selnelix.cert.BitOperator, under the name the device services import.
 */
public class BitOperator extends com.selnelix.cert.BitOperator {
}
