package com.selnelix.cert.provider.tass;

import com.selnelix.cert.sanwei.SDFJna;

/**
 * Device information of the TASS device, the 100-byte layout of SDFJna.DEVICEINFO.
 */
public class DEVICEINFO extends SDFJna.DEVICEINFO {
}
