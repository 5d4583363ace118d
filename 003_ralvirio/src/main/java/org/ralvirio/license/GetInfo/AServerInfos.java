package org.ralvirio.license.GetInfo;

import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.bouncycastle.util.encoders.Hex;

/** Identity of this machine, as licences bind to it. */
public class AServerInfos {

	/**
	 * The machine id (/etc/machine-id), else the hardware address of the first non-loopback
	 * network interface by name, as upper-case hex, else the host name. Stable per machine and never contains ':'.
	 */
	public static String getServer()
	{
		for (String f : new String[] { "/etc/machine-id", "/var/lib/dbus/machine-id" })
		{
			try
			{
				String id = new String(Files.readAllBytes(Paths.get(f))).trim();
				if (id.matches("[0-9a-fA-F]+"))
				{
					return id.toUpperCase();
				}
			}
			catch (Exception e)
			{
			}
		}
		try
		{
			List<NetworkInterface> nis = new ArrayList<>(Collections.list(NetworkInterface.getNetworkInterfaces()));
			nis.sort(Comparator.comparing(NetworkInterface::getName));
			for (NetworkInterface ni : nis)
			{
				byte[] mac = ni.getHardwareAddress();
				if (!ni.isLoopback() && mac != null && mac.length > 0)
				{
					return Hex.toHexString(mac).toUpperCase();
				}
			}
		}
		catch (Exception e)
		{
		}
		try
		{
			return java.net.InetAddress.getLocalHost().getHostName().replace(':', '-');
		}
		catch (Exception e)
		{
			return "localhost";
		}
	}
}
