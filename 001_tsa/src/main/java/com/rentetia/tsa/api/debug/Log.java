/*
 * Writes levelled text lines to one log file per day under a fixed directory, and can dump raw
 * byte arrays into a subdirectory beside it. Each LOG_* call goes through LOG. LOG drops the
 * message if its level number is above the static Level or if the directory is missing, and
 * otherwise hands a label to _Log for the append. Level and writeFile are shared by all callers,
 * and Global's init methods set them. The logging path never creates the directory. writeTransData
 * runs mkdirs, which also creates the log directory above it.
 */
package com.rentetia.tsa.api.debug;

import com.rentetia.tsa.api.provider.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Log {
    
    /**
     * A message is kept when its number is at most this value, and lower numbers are more severe.
     * The default LOG_TRACE (5) keeps all six levels, while LOG_WARN (2) keeps only FATAL, ERROR
     * and WARN.
     */
    private static int  Level = Global.LOG_TRACE;
    private static boolean writeFile = false;
    
    public static void  setLevel(int level){
        Level = level;
    }
    public static int   getLevel(){
        return Level;
    }
    

    public static void setWriteFile(boolean write) {
        writeFile = write;
    }
    public static boolean isWriteFile() {
        return writeFile;
    }
    
    private static String path_home = System.getProperty("user.home");
    /**
     * The home directory or /var/log, plus zayk_log/. The trailing slash lets file names be
     * appended directly.
     */
    private static String path_prefix = (path_home==null?"/var/log":path_home) + "/zayk_log/";
    
    /**
     * Only the date goes into the file name, so every message of one day lands in the same
     * ZAYK_TSA_ file.
     */
    private static SimpleDateFormat dfFilename     = new SimpleDateFormat("yyyy_MM_dd");
    private static SimpleDateFormat dfTime 		   = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS" );
    
    
    public static void LOG_FATAL(String message){
        Log.LOG(message, Global.LOG_FATAL);
    }

    public static void LOG_ERROR(String message){
        Log.LOG(message, Global.LOG_ERR);
    } 
    
    public static void LOG_WARN(String message){
        Log.LOG(message, Global.LOG_WARN);
    } 
    
    public static void LOG_INFO(String message){
        Log.LOG(message, Global.LOG_INFO);
    } 

    public static void LOG_DEBUG(String message){
        Log.LOG(message, Global.LOG_DEBUG);
    }     
    public static void LOG_TRACE(String message){
    	Log.LOG(message, Global.LOG_TRACE);
    }     


    public static boolean isLogEnableFatal(){
    	return isLogEnable(Global.LOG_FATAL);
    }
    public static boolean isLogEnableError(){
    	return isLogEnable(Global.LOG_ERR);
    }
    public static boolean isLogEnableWarn(){
    	return isLogEnable(Global.LOG_WARN);
    }
    public static boolean isLogEnableInfo(){
    	return isLogEnable(Global.LOG_INFO);
    }
    public static boolean isLogEnableDebug(){
    	return isLogEnable(Global.LOG_DEBUG);
    }
    public static boolean isLogEnableTrace(){
    	return isLogEnable(Global.LOG_TRACE);
    }    
    // Logging is enabled only when the level allows it and the log directory exists.
    public static boolean isLogEnable(int logLevel){
    	
    	if(logLevel > getLevel()){
    		return false;
    	}
    	
    	File outputFile = new File( path_prefix );
        boolean isDir = outputFile.isDirectory();
        if ( isDir == false ) {
            return false;
        }
    	return true;
    }
    

    /**
     * Applies the same two tests as isLogEnable. Any value not matched by the first five cases,
     * including LOG_TRACE, is labelled TRACE. Example: with Level 3, LOG_DEBUG (4) returns at the
     * first test.
     */
    public static void LOG(String message, int logLevel){
        
        if(logLevel > getLevel()){
            return;
        }
        
        File outputFile = new File( path_prefix );
        boolean isDir = outputFile.isDirectory();
        if ( isDir == false ){
            return;
        }
        
        if(logLevel <= getLevel()){
            switch(logLevel){
            case Global.LOG_FATAL:
                Log._Log( new Date(), "FATAL", message);
                break;
            case Global.LOG_ERR:
                Log._Log( new Date(), "ERROR", message);
                break;
            case Global.LOG_WARN:
                Log._Log( new Date(), "WARN", message);
                break;
            case Global.LOG_INFO:
                Log._Log( new Date(), "INFO", message);
                break;
            case Global.LOG_DEBUG:
                Log._Log( new Date(), "DEBUG", message);
                break;
            default:
                Log._Log( new Date(), "TRACE", message);
                break;
            }
        }
    }
    
    /**
     * Appends one line of the form "time - LEVEL - message", opening and closing the file on each
     * call and using the platform default charset. It checks neither the level nor the directory.
     * It is synchronized because both SimpleDateFormat fields are shared and not thread-safe. Any
     * exception drops the line silently.
     */
    public synchronized static void _Log( Date date, String level, String message){
        try{
            String dateStr =  dfFilename.format( date );
            

            String FileName = path_prefix +"ZAYK_TSA_" + dateStr + ".log";
            FileOutputStream logFile = new FileOutputStream(FileName, true);
            logFile.write(dfTime.format(date).getBytes());
            logFile.write(" - ".getBytes());
            logFile.write(level.getBytes());
            logFile.write(" - ".getBytes());
            logFile.write(message.getBytes());
            logFile.write("\n".getBytes());
            logFile.close();
        }
        catch(Exception e){
        }
    }




    /**
     * Does nothing unless writeFile is true. It replaces any earlier content of the named file. An
     * IOException is printed to standard error and not thrown.
     */
    public static void writeTransData(byte[] data , String FileName){
    	if(!isWriteFile()) {
    		return ;
    	}
        File dir = new File( path_prefix + "/zayk_test_file/" );
        if ( !dir.isDirectory() ){
        	dir.mkdirs();
        }
        FileOutputStream fos = null;
        try{
        	String fileName = path_prefix + "/zayk_test_file/" + FileName;
            fos = new FileOutputStream(fileName);
            fos.write(data);
        }catch(IOException e){
            e.printStackTrace();
        }finally{
        	try{
        		if(fos != null) {
        			fos.close();
        		}
        	}catch(IOException e){
            
        	}
        }

    }
    

}
