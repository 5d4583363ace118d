package com.selnelix.cert.provider.sanwei;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Run status of the swsds device, filled by SDF_GetDeviceRunStatus: eight status words. No
 * caller reads them.
 */
public class DEVICE_RUN_STATUS extends Structure{
	public int[] status = new int[8];
	protected List<String> getFieldOrder(){
		return Arrays.asList(new String[] {
				"status"
		});
	}
}
