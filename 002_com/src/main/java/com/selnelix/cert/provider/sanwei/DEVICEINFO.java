package com.selnelix.cert.provider.sanwei;

import com.selnelix.cert.sanwei.SDFJna;

/**
 * Device information of the swsds device, the 100-byte layout of SDFJna.DEVICEINFO.
 */
public class DEVICEINFO extends SDFJna.DEVICEINFO {
}
