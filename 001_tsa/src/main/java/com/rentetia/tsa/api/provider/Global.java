/*
 * Keeps process-wide settings in static fields: log level codes, a request size limit, socket and
 * stream tables, the connection address and a version number. Either init method fills these
 * fields and pushes log settings into Log. The path-based init reads a properties file through
 * _ReadConfig, opening it once per key. Both return 0 on success and -1 when they catch an
 * exception, and whichever runs later wins for the fields both set.
 */
package com.rentetia.tsa.api.provider;

import com.rentetia.tsa.api.debug.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Properties;

public class Global {

    /*************************************************************************/
    /*                            LOG运行参数                                            */
    public static final int LOG_FATAL = 0;
    /**
     * The levels run from most severe (0) to most verbose (5), and Log drops any message whose
     * code is above its current level.
     */
    public static final int LOG_ERR   = 1;
    public static final int LOG_WARN  = 2;
    public static final int LOG_INFO  = 3;
    public static final int LOG_DEBUG = 4;
    public static final int LOG_TRACE = 5;
    

    //----------------------------------------------------------------------
    /**
     * 最大请求数据包长.
     */
    public static int MaxDataLen            = 1024 * 1024 * 100;

    public static int SOCKETNUM = 300;
    public static int HSMNUM = 10;
    
    /**
     * These four tables are indexed the same way and are allocated as 10×300 when the class loads,
     * so changing HSMNUM or SOCKETNUM afterwards does not resize them.
     */
    public static Socket     [][]ZAYK_Socket          = new Socket     [HSMNUM][SOCKETNUM];
    public static InputStream[][]ZAYK_InputStreams    = new InputStream[HSMNUM][SOCKETNUM];
    public static OutputStream[][]ZAYK_OutputStreams  = new OutputStream[HSMNUM][SOCKETNUM];
    public static int        [][]ZAYK_SocketState     = new int        [HSMNUM][SOCKETNUM];
    
 
    public static int GETKEYDEVICE = 0;
    public static int JCEVERSION = 1;

    public static int TIMEOUT = 0;
    public static int SELECTTIME = 0;
    
    public static String HsmIp = null;
    public static int    HsmPort = 0;
    
    public static String configPath = null;
    private static String defConfigPath = System.getProperty("user.home") + "/zayktsa.ini";
    

    /**
     * Uses no file. Logging is reset to trace with file dumps off and JCEVERSION is set to 1,
     * overwriting what init(cfgPath) loaded.
     */
    public static int init( String ip, int port) {

        try {
            HsmIp    = ip;
            HsmPort  = port;

        	Log.setLevel(Global.LOG_TRACE);
        	Log.setWriteFile(false);
        	JCEVERSION = 1;

			Log.LOG_WARN("======================>>>> Global.init ip port() => jceVersion = " + JCEVERSION);
			
            return 0;
        } catch (Exception e) {
        	Log.LOG_ERROR("----------------->>>> Global.init ip port() => Error! " + e.getMessage());
        	return -1;
        }
     }

	/**
	 * A null or empty path falls back to zayktsa.ini in the home directory. If LogLevel is not an
	 * integer, Integer.valueOf throws before writeFile and JCEVERSION are set, and the method
	 * returns -1. An unreadable file makes every read return null, so this same parse fails and
	 * HsmIp stays null.
	 */
	public static int init(String cfgPath) {
		try {
			if(cfgPath == null || cfgPath.length() == 0) 
				cfgPath = defConfigPath;
			
			configPath = cfgPath;
			String logLevel = null;
			String writeFile = null;
				
			String jceVersion = null;

				// Whether com.rentetia.svs.HsmIp is present decides which key set is read. If it is
				// absent, the plain keys are used. If it is present, the com.rentetia.tsa.-prefixed
				// keys are used, including for HsmIp itself.
				HsmIp = _ReadConfig(cfgPath, "com.rentetia.svs.HsmIp", null);
				if(HsmIp == null) {
					HsmIp = _ReadConfig(cfgPath, "HsmIp", null);
					logLevel = _ReadConfig(cfgPath, "LogLevel", String.valueOf(Global.LOG_TRACE));
					writeFile = _ReadConfig(cfgPath, "writeFile", "false");
					
					jceVersion = _ReadConfig(cfgPath, "jceVersion", "1");
				} else {
					HsmIp = _ReadConfig(cfgPath, "com.rentetia.tsa.HsmIp", null);
					logLevel = _ReadConfig(cfgPath, "com.rentetia.tsa.LogLevel", String.valueOf(Global.LOG_TRACE));
					writeFile = _ReadConfig(cfgPath, "com.rentetia.tsa.writeFile", "false");
					
					jceVersion = _ReadConfig(cfgPath, "com.rentetia.tsa.jceVersion", "1");
					
				}
				Log.setLevel(Integer.valueOf(logLevel));
				// Only "true", in any case, turns dumps on. Any other value, or a missing key,
				// gives false.
				Log.setWriteFile(Boolean.parseBoolean( writeFile));
				
				
			JCEVERSION = Integer.valueOf(jceVersion);
			// This line is written only if the newly set level is at least LOG_WARN and the log
			// directory exists.
			Log.LOG_WARN("======================>>>> Global.readConfig() => jceVersion = " + JCEVERSION);
				
			return 0;
		} catch (Exception e) {
			Log.LOG_ERROR("----------------->>>> Global.readConfig() => Error! " + e.getMessage());
			return -1;
		}

	}
	/**
	 * Returns defaultValue when the key is absent. If the file cannot be opened or parsed, it
	 * returns null, because the exception skips getProperty.
	 */
	public static String _ReadConfig(String path, String item, String defaultValue) {
		Log.LOG_DEBUG("==================>Global._ReadConfig().");
		
		Properties prop = new Properties();
		InputStream in = null;
		String value = null;
		try {
			in = new FileInputStream(path);
			prop.load(in);
			value = prop.getProperty(item, defaultValue);
		} catch (Exception e) {
			Log.LOG_ERROR("==================>Global._ReadConfig() = " + e.getMessage());
		}finally{
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
		return value;
	}    
   
}
