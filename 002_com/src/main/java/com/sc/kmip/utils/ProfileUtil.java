/*
 * Reads an INI-style text file of [section] headers and key=value lines into the log setup, the
 * protocol, key-store paths and passwords, timeouts and a list of server entries.
 * findConfigFilePath locates the file, then loadConfig pulls each setting through getValue, which
 * rescans the file on every call. Missing keys keep the field defaults, and in SSL mode the stored
 * passwords are Base64-decoded and decrypted with SCCrypto. Each server entry is built from the
 * key-store fields as they stand at that point, so Authentication is read before the KMC sections.
 */
package com.sc.kmip.utils;

import com.sc.kmip.exception.CryptoException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.apache.commons.codec.binary.Base64;

/**
 * 工具类   
 * 主要是解析配置文件
 */
public class ProfileUtil {
	
	/* KMC服务器最大数量 */
	public static int MAX_KMC_COUNT            =      10; 
	
	/* 配置文件信息 */
	final static String DEFAULT_INI_FILE       =      "kmc.ini";

	/**
	 * Port given to a KMC section that has no KMIP_Port key.
	 */
	public static int DEFAULT_CONN_PORT        =      5696;
	
	/**
	 * Static, so all instances share it, and loadConfig adds a file handler only while it has
	 * none.
	 */
	public static Logger logger                =      Logger.getLogger("KMC");
	
	/**
	 * Passed to toLevel when ErrorLog has no level key; 1 maps to SEVERE, so the INFO lines logged
	 * afterwards are dropped.
	 */
	final static int DEFAULT_LOG_LEVEL         =      1;

	final static String DEFAULT_LOG_DIR        =      "/KMCLog";
	final static String DEFAULT_LOG_FILE       =      "/KMC.log";
	/**
	 * Given to every FileHandler here: at most 100000000 bytes per file, rotating through 10
	 * files.
	 */
	public static final int LOGSIZE            =      100000000;
	public static final int LOGCOUNT           =      10; 
	
	/**
	 * One entry per KMC section with an ip key; never cleared, so loading twice repeats entries.
	 */
	private List<KMSInfo> kmsServers           =      new ArrayList<KMSInfo>();	
	/**
	 * These four keep their defaults unless the protocol is SSL and the matching Authentication
	 * key is present.
	 */
	private String keyStore                    =      "jceclient.jks";
	private String keyStorePassword            =      "11111111";
	private String trustKeyStore               =      "tjceclient.jsk";
	private String trustKeyStorePassword       =      "11111111";
	/**
	 * All three timeouts are in milliseconds; the Timeout section gives seconds, multiplied by
	 * 1000 on load.
	 */
	private int    connectTimeOut              =      10000;
	private int    serviceTimeOut              =      20000;
	private int    heartbeat                   =      300000;              
	
	final static int DEFAULT_CONNECT_POOLSIZE  =      10;
	
	/**
	 * Stays 0 unless loadConfig finds a KMC section with an ip, because the ConnectionPool read
	 * happens inside that loop.
	 */
	private int poolsize                       =      0;
	
	// 连接协议
	private String protocolType                =      "http";
	final static String DEFAULT_PROTOCOL       =      "TCP";
	
	// 配置文件解密
	private byte[] CONSTKEY = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	private SCCrypto iSCCrypto                 =      new SCCrypto();
	
	public List<KMSInfo> getServer(){
		return kmsServers;
	}
	
	/**
	 * 连接方式
	 * SSL or TCP
	 * @return
	 */
	public String getProtocolType(){
		return protocolType;
	}
	
	public String getKeyStore() {		
		return keyStore;
	}
	
	public String getKeyStorePassword() {
		return keyStorePassword;
	}
	
	public String getTrustKeyStore() {		
		return trustKeyStore;
	}
	
	public String getTrustKeyStorePassword() {
		return trustKeyStorePassword;
	}
	
	public int getConnectTimeOut() {
		return connectTimeOut;
	}
	
	public int getServiceTimeOut() {
		return serviceTimeOut;
	}
	
	public int getHeartbeat(){
		return heartbeat;
	}
	
	/**
	 * 寻找配置文件
	 * 首先找当前位置
	 * 然后找应用程序所在的路径
	 * @return
	 */
	static public String findConfigFilePath() {	
		// The working directory is checked first, so a kmc.ini there wins over one beside the jar.
		String path = "./" + DEFAULT_INI_FILE;	
		if( new File(path).exists() )
			return path;
		JarUtil util = new JarUtil(ProfileUtil.class);
		path = util.getJarPath() + "/" + DEFAULT_INI_FILE;
		if( new File(path).exists() )
			return path;	
		return null;
	}
	
	/**
	 * 加载配置文件
	 * @param filePath
	 */
	public void loadConfig(String filePath) {	
		
		// 日志配置
		int levelInt = 0;
		
		String value = getValue(filePath,"ErrorLog","logfile");
		
		// Once a handler exists nothing here changes the log target, even if this file names a
		// different logfile.
		if( logger.getHandlers().length > 0 ){
			;
		} else {
			if( value == null) {
				// The mkdir result is ignored; if the directory cannot be made, the FileHandler
				// constructor throws and the logger gets no file handler.
				File file= new File("/KmcLohg");
				file.mkdir();
				FileHandler fh = null;
				try {
					// Append mode keeps earlier content across restarts, and with a count above 1
					// FileHandler adds a generation number to the name.
					fh = new FileHandler( "/KmcLohg"+DEFAULT_LOG_FILE,LOGSIZE,LOGCOUNT,true);
				} catch (Exception e) {
					System.out.println("Create log file handle failed:"+e.getMessage());
				}
				if( fh != null ){
					fh.setFormatter(new SimpleFormatter());
					logger.addHandler(fh);
				}
				logger.log(Level.INFO,"[ErrorLog] : logfile default");
			}else {
				FileHandler fh = null;
				try {
					// Absolute names are used as given; "/opt/app/kmc.ini" with logfile "a.log"
					// gives "/opt/app/KmcLohg/a.log".
					if( isFullPath(value) )
						fh = new FileHandler( value ,LOGSIZE,LOGCOUNT,true);
					else{
						File file = new File(getParentPath(filePath) + "/KmcLohg");
						file.mkdir();	
						String path = getParentPath(filePath) + "/KmcLohg/" + value;
						fh = new FileHandler( path,LOGSIZE,LOGCOUNT,true);
					}
				} catch (Exception e) {
					System.out.println("Create log file handle failed:"+e.getMessage());
				}
				if( fh != null ){
					fh.setFormatter(new SimpleFormatter());
					logger.addHandler(fh);
				}
			}
		}

		// "3" gives INFO; a number outside 0 to 8 gives null, so the logger inherits its parent's
		// level, and a non-number keeps the current level.
		value = getValue(filePath,"ErrorLog","level");
		if (value == null) {
			levelInt = DEFAULT_LOG_LEVEL;
			logger.setLevel(toLevel(levelInt));
			logger.log(Level.INFO,"[ErrorLog] : level = " + toLevel(levelInt) + "[default]");
		}else{
			try {
				levelInt = Integer.parseInt(value);
				logger.setLevel(toLevel(levelInt));
				logger.log(Level.INFO,"[ErrorLog] : level = " + toLevel(levelInt));
			} catch (Exception e) {
				logger.log(Level.SEVERE,"[ErrorLog] : level isn't number");
			}
		}	
		
		// 协议读取配置
		value = getValue(filePath,"Global","Protocol");
		if( value == null ){
			value = DEFAULT_PROTOCOL;
			protocolType = value;
			logger.info("[Global] : Protocol = " + value + "[default]");
		}else{
			// Only SSL, in any case, selects SSL: "ssl" gives SSL and "TLS" gives TCP, though the
			// log line shows the raw text.
			if("SSL".equalsIgnoreCase(value)) {
				protocolType = "SSL";	
			} else {
				protocolType = "TCP";
			}
			logger.info("[Global] : Protocol = " + value);
		}
		
		// 验证配置读取
		if (protocolType.equalsIgnoreCase("SSL"))
		{
			// In SSL mode a missing Authentication key only logs SEVERE and leaves the field
			// default.
			value = getValue(filePath,"Authentication","KeyStore");
			if( value == null )	{
				logger.severe("[Authentication] : KeyStore = null, It must be set on SSL protocol. ");
			} else {	
				// A "./" prefix is resolved against the ini file's directory: "/etc/kmc/kmc.ini"
				// with "./c.jks" gives "/etc/kmc/c.jks".
				if( value.startsWith("./") ){
					value = iniDirectory(filePath) + value.substring(2, value.length());	
				} 
				keyStore = value;	
				logger.info("[Authentication] : KeyStore = " + keyStore);
			}
			
			value = getValue(filePath,"Authentication","KeyStorePassword");
			if( value == null ){
				logger.severe("[Authentication] : KeyStorePassword = null, It must be set on SSL protocol. ");
			}else{
				try{
					// If decryption throws, the error is logged and the undecrypted text is stored
					// as the password.
					value = decryptPwd(value);
				}catch(CryptoException e){
					logger.severe("[Authentication] : KeyStorePassword decrypt Error = " + e.getMessage());
				}
				keyStorePassword = value;
				String masked = "";
				for( int i=0; i< keyStorePassword.length();i++)
					masked += '*';	
				logger.info("[Authentication] : KeyStorePassword = " + masked);
			}
			
			value = getValue(filePath,"Authentication","KeyStorePassword");
			if( value == null ){
				logger.severe("[Authentication] : KeyStorePassword = null, It must be set on SSL protocol. ");
			}else{
				try{
					value = decryptPwd(value);
				}catch(CryptoException e){
					logger.severe("[Authentication] : KeyStorePassword decrypt Error = "+ e.getMessage());
				}	
				keyStorePassword = value;
				String masked = "";
				for( int i=0; i< keyStorePassword.length();i++)
					masked += '*';
				logger.info("[Authentication] : KeyStorePassword = " + masked);
			
			}
			
			value = getValue(filePath,"Authentication","TrustKeyStore");
			if( value == null ) {
				logger.severe("[Authentication] : TrustKeyStore = null, It must be set on SSL protocol. ");
			}else{		
				if( value.startsWith("./")){
					value = iniDirectory(filePath) + value.substring(2, value.length());	
				}
				trustKeyStore = value;
				logger.info("[Authentication] : TrustKeyStore = " + trustKeyStore);
			}
			
			value = getValue(filePath,"Authentication","TrustKeyStorePassword");
			if( value == null ){
				logger.severe("[Authentication] : TrustKeyStorePassword = null, It must be set on SSL protocol. ");		
			}else{
				try{
					value = decryptPwd(value);
				}catch(CryptoException e){	
					logger.severe("[Authentication] : TrustKeyStorePassword decrypt Error = " + e.getMessage());		
				}
				trustKeyStorePassword = value;
				String masked = "";
				for( int i=0; i< trustKeyStorePassword.length();i++)
					masked += '*';	
				logger.info("[Authentication] : TrustKeyStorePassword = " + masked);
			}	
		}
		
		// Sections KMC1 to KMC10 are probed in turn and gaps are allowed: KMC1 and KMC3 alone give
		// entries numbered 1 and 3.
		for( int i=1; i<=MAX_KMC_COUNT; i++ ) {
			String item = "KMC" + i ;
			String ip =getValue(filePath,item,"ip");

			if(ip == null){
				logger.info("[" + item + "] : ip not found");
				continue;		
			} else {			
				logger.info("[" + item + "] : ip = " + ip);
			}

			String port = null;
			value = getValue(filePath,item,"KMIP_Port");
			if( value == null ) {
				port = String.valueOf(DEFAULT_CONN_PORT);
				logger.info("[" + item + "] : KMIP_Port = " + port  + "[default]");
			}else{
				port = value;
				logger.info("[" + item + "] : KMIP_Port = " + value);
			}	
			
			// 连接池配置
			 value =getValue(filePath,"ConnectionPool","poolsize");
			if(value==null) {
				poolsize=DEFAULT_CONNECT_POOLSIZE;		
				logger.info("[ConnectionPool] : poolsize = "+poolsize+"[default]");
			}else{	
				try {		 	
					poolsize=Integer.parseInt(value);
				} catch (Exception e) {
					logger.log(Level.SEVERE,"[ConnectionPool] : poolsize isn't number");		 		
				}
				logger.info("[ConnectionPool] : poolsize = "+poolsize);
			}	

			value = getValue(filePath,"Timeout","connect");
			if( value == null ){
				logger.severe("[Timeout] : connectTimeOut = null , default = 10s ");	
			}else{
				// Seconds become milliseconds, "5" giving 5000; unlike the pool and level keys, a
				// non-number here throws NumberFormatException out of loadConfig.
				connectTimeOut = Integer.parseInt(value)*1000;
				logger.info("[Timeout] : connectTimeOut = " + value + "s");
			}
		    
			value = getValue(filePath,"Timeout","service");
			if( value == null ){
				logger.severe("[Timeout] : serviceTimeOut = null , default = 20s ");	
			}else{
				serviceTimeOut = Integer.parseInt(value)*1000;
				logger.info("[Timeout] : serviceTimeOut = "+ value + "s");
			}	
			
			value = getValue(filePath,"Timeout","heartbeat");
			if( value == null ){
				logger.severe("[Timeout] : heartbeat = null , default = 30s ");	
			}else{
				heartbeat = Integer.parseInt(value)*1000;
				logger.info("[Timeout] : heartbeat = "+ value + "s");
			}	
			// The entry takes the key-store fields as they are now; under TCP these are the field
			// defaults.
			KMSInfo info          = new KMSInfo(i,ip,port,keyStore,keyStorePassword,trustKeyStore,trustKeyStorePassword);
			kmsServers.add(info);
		}

	}
	
	// 配置文件所在目录（含结尾的分隔符），配置文件可以是任意文件名
	private String iniDirectory(String filePath) {
		// "/etc/kmc/kmc.ini" gives "/etc/kmc" plus File.separator; a bare name with no parent
		// gives "", leaving the joined path relative.
		String parent = getParentPath(filePath);
		return parent == null ? "" : parent + File.separator;
	}
	
	private String getParentPath(String filePath) {	 
		File f = new File(filePath);
		return f.getParent() ; 
	}
	
	private boolean isFullPath(String filePath) {
		// StringEx lowercases the path; the second test accepts a drive-letter form such as
		// "C:\logs\a.log", whose text after the first character starts with ":\".
		StringEx path = new StringEx(filePath);	
		if( path.startsWith("/") )
			return true;
		if( path.contains(":\\") && path.substring(1).startsWith(":\\") )
			return true;
		return false;
	}
	
	/**
	 * Maps 0 to 8 onto OFF through ALL in order of increasing detail; any other number returns
	 * null.
	 */
	private Level toLevel(int n) {	
		Level level = null;
		switch (n) {
		case 0:
			level = Level.OFF;
			break;
		case 1:
			level = Level.SEVERE;
			break;
		case 2:
			level = Level.WARNING;
			break;
		case 3:
			level = Level.INFO;
			break;
		case 4:
			level = Level.CONFIG;
			break;
		case 5:
			level = Level.FINE;
			break;
		case 6:
			level = Level.FINER;
			break;
		case 7:
			level = Level.FINEST;
			break;
		case 8:
			level = Level.ALL;
			break;
		}
		return level;
	}
	/**
	 * 读取配置文件内容
	 * @param filePath
	 * @param item
	 * @param key
	 * @return
	 */
	public String getValue( String filePath, String item, String key ){
		// A section starts at any line containing "[item]"; after it, the first line whose trimmed
		// text before its first '=' equals key supplies the value, and the next line containing
		// '[' ends the search. A missing file or read error gives null.
		String str  =  null;
		item        =  "[" + item + "]";
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));		
			String line       =  null;
			boolean findItem  =  false;
			while( (line=br.readLine())!=null ){		
				if(line.trim().equals(""))
					continue;
				
				String strex = new String(line);
				
				// Only a '#' in the first column marks a comment; blank lines were skipped above,
				// so charAt(0) exists.
				if(line.charAt(0)=='#' )
					continue;
				if( strex.contains( item ))
					findItem = true;
				else {
					// 键名须与“=”前的名称完全一致（KeyStore 不匹配 TrustKeyStore=）
					if( findItem && strex.indexOf('=') > 0 && strex.substring(0, strex.indexOf('=')).trim().equals(key) ) {
						str = line.substring( line.indexOf("=")+1 );
						str = str.trim();
						break;
					}else if( findItem && strex.contains("[")) 
						break;
				}
			}
			br.close();	
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		}

		return str;
	}
	
	/**
	 * Base64-decoded, decrypted in ECB mode, where the iv is ignored, then cut at the first zero
	 * byte; a decoded length not a multiple of 16 makes SCCrypto throw.
	 */
	private String decryptPwd(String encryptedPwd) throws CryptoException {
		//base 64
		byte[] decBase64Str=Base64.decodeBase64(encryptedPwd);

		//sms4 ecb decrypt
		byte[] iv = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
		byte[] plainPwd = iSCCrypto.decrypt(SCCrypto.ECB, CONSTKEY, iv , decBase64Str);

		//去掉填充区   // 0x00
		int strLength = plainPwd.length;
		// For a 16-byte result "abc" followed by 13 zero bytes, strLength becomes 3; with no zero
		// byte the whole result is kept.
		for( int i=0; i<plainPwd.length;i++) {
			if( plainPwd[i] == 0 ) {
				strLength = i;
				break;
			}
		}

		byte[] unPadPwd = new byte[strLength];
		System.arraycopy(plainPwd, 0, unPadPwd, 0, strLength);

		return new String(unPadPwd);
	}
}
