/*
 * Keeps a pool of TCP connections to one or more devices, whose addresses come from a config file
 * or from system properties, and sends each request over one pooled channel and returns the reply.
 * init reads the settings into static fields and Global, then ZAYK_Init opens Global.SOCKETNUM
 * sockets per device into Global's socket and stream arrays and creates the semaphores.
 * ZAYK_SendAndReceive picks a device from a random start and retries failed devices after a delay.
 * It locks a random free channel and runs ZAYK_Send, then ZAYK_Receive, which reads one reply
 * framed by a DER length header. Failed I/O goes through ZAYK_Repair, which closes and reopens the
 * channel; a device is marked failed by storing a timestamp in HsmState, and all of this state is
 * static and shared by every calling thread.
 */
package com.rentetia.tsa.api.socket;

import com.rentetia.tsa.api.debug.Log;
import com.rentetia.tsa.api.exception.ZAYKException;
import com.rentetia.tsa.api.provider.Global;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Properties;
import java.util.concurrent.Semaphore;

public class SocketService {

    /**
     * @parameter
     * socketLock 可用信号量 socketLock[HsmNum][socketNum]
     * HsmLock 可用信号量 HsmLock[HsmNum]
     * HsmState 每台加密机的状态，0表示正常，不为0表示异常，并记录异常的时间
     * serverIP 加密机=》IP保存，使用","分隔
     * localPlatPort 加密机端口
     * socketnum 每个加密机启用的socket通道数
     * socketTimeOut 通信超时时间
     * selectTime 加密机，socket选择超时时间定义
     * configPath 配置文件存放路径
     * Global.HSMNUM 加密机数量
     */
    /* 多线程信号定义 */
    private static Semaphore socketLock[][] = new Semaphore[Global.HSMNUM][Global.SOCKETNUM];
    /**
     * These arrays are sized from Global.HSMNUM and Global.SOCKETNUM as they stand when the class
     * is loaded, because static field initializers run before the static block below calls init,
     * which sets both values. HsmLock is only taken with tryAcquire, so at most one thread at a
     * time checks or repairs a failed device while other threads move on.
     */
    private static Semaphore HsmLock[] = new Semaphore[Global.HSMNUM];
    /**
     * Written with the current time by ZAYK_Send, ZAYK_Receive and failed repairs, reset to 0 by
     * ZAYK_Init and by a successful repair, and compared with the retry delay in
     * ZAYK_SendAndReceive.
     */
    private static long HsmState[] = new long[Global.HSMNUM];
    /* if HSMSTATE==0 ok ,else err time */

    /* 加密机连接参数 */
    private static String serverIP[] = null;
    /**
     * Kept as text because ZAYK_Create parses it on every connect, including reconnects from
     * ZAYK_Repair.
     */
    private static String localPlatPort = null;
    /**
     * Read only by init, which turns it into Global.SOCKETNUM.
     */
    private static String socketnum = null;
    /**
     * Turned into Global.SELECTTIME by init; ZAYK_SendAndReceive scales it by 900 ms as the budget
     * for finding a free channel.
     */
    private static String selectTime = null;
    /**
     * Both init methods overwrite this with SocketTimeOut (default 60) before ZAYK_Init runs; it
     * is in seconds and is multiplied by 1000 for setSoTimeout.
     */
    private static int socketTimeOut = 5;       //默认通信超时为5秒

    /* 读取配置文件参数 */
    private static String configPath = System.getProperty("user.home") + "/zayksvs.ini";

    static {
        // Loading the class connects at once: a file path in Global wins, otherwise Global.HsmIp
        // and Global.HsmPort are used. The return code of init is ignored here, so a failed setup
        // shows only in the log.
        if (Global.configPath != null) {
            SocketService.init(Global.configPath);
        } else {
            SocketService.init(Global.HsmIp, Global.HsmPort);
        }
    }

    /*从配置文件中读取加密机参数设置*/
    public static String[] ZAYK_ReadConfig(String Item) {
        String Path = null;
        // 获取文件路径
        Log.LOG_DEBUG("==========>ZAYKSocketService.ZAYK_ReadConfig().");
        // Reads configPath in the user's home directory, not Global.configPath and not the path
        // given to init.
        Path = configPath;
        Properties prop = new Properties();
        try {
            InputStream in = new BufferedInputStream(new FileInputStream(Path));
            // 装入标准化格式类文件
            prop.load(in);
            for (String key : prop.stringPropertyNames()) {
                // Keys match regardless of case; if several keys differ only in case, set
                // iteration order decides which one is used.
                if (key.equalsIgnoreCase(Item)) {
                    String str = prop.getProperty(key);
                    // Only the text before the first ';' is kept, e.g. "a,b;x" for HsmIp gives
                    // {"a","b"}, and any other item gives a one-element array. Without a ';',
                    // indexOf returns -1, the array size is negative, and the catch prints the
                    // exception and null is returned.
                    int semicolon = str.indexOf(";");
                    byte[] content = new byte[semicolon];
                    System.arraycopy(str.getBytes(), 0, content, 0, content.length);
                    in.close();
                    String[] itemStr = null;
                    Log.LOG_DEBUG("==========>ZAYKSocketService.ZAYK_ReadConfig()" + Item + "=" + new String(content));
                    if (Item.equalsIgnoreCase("HsmIp")) {
                        itemStr = new String(content).split(",");
                    } else {
                        itemStr = new String[1];
                        itemStr[0] = new String(content);
                    }
                    return itemStr;
                }
            }
            // No matching key also ends in null.
            in.close();
        } catch (Exception e) {
            System.out.println(e);
        }
        return null;
    }

    /*创建与加密机的连接*/
    private static int ZAYK_Create(String[] IP, String port, int HsmNum, int SocketNum) throws Exception {
        // Returns 0 when the socket and both streams are stored in Global, and 1 when the device's
        // address is null or the connect fails; neither case throws.
        Log.LOG_DEBUG("==========>ZAYKSocketService.ZAYK_Create() => SocketNum: " + SocketNum + " & HsmNum:" + HsmNum);
        if (IP[HsmNum] == null) {
            Log.LOG_ERROR("----------> serverIP[HsmNum] == null");
            return 1;
        }
        // Parsed outside the try, so a non-numeric port throws NumberFormatException to the caller
        // instead of returning 1.
        int ServerPort = Integer.parseInt(port);
        try {
            Log.LOG_DEBUG("==========>ZAYKSocketService.ZAYK_Create() => Server_IP : " + IP[HsmNum]);
            Log.LOG_DEBUG("==========>ZAYKSocketService.ZAYK_Create() => Server_Port : " + ServerPort);
            Log.LOG_DEBUG("==========>ZAYKSocketService.ZAYK_Create() => HsmNum : " + HsmNum);
            Log.LOG_DEBUG("==========>ZAYKSocketService.ZAYK_Create() => SocketNum : " + SocketNum);
            // NO_PROXY makes the connection go directly to the device even when the JVM has proxy
            // settings.
            Global.ZAYK_Socket[HsmNum][SocketNum] = new Socket(Proxy.NO_PROXY);
            // The connect waits at most 2000 ms; the read timeout is set afterwards by ZAYK_Init
            // or ZAYK_Repair.
            Global.ZAYK_Socket[HsmNum][SocketNum].connect(new InetSocketAddress(IP[HsmNum], ServerPort), 2000);
            Global.ZAYK_InputStreams[HsmNum][SocketNum] = Global.ZAYK_Socket[HsmNum][SocketNum].getInputStream();
            Global.ZAYK_OutputStreams[HsmNum][SocketNum] = Global.ZAYK_Socket[HsmNum][SocketNum].getOutputStream();

        } catch (Exception e) {
            Global.ZAYK_Socket[HsmNum][SocketNum] = null;
            Log.LOG_ERROR("---------->> ZAYKSocketService.ZAYK_Create() => Error! SocketNum " + SocketNum + ",HsmNum " + HsmNum + " IP:" + IP[HsmNum] + " port :" + ServerPort + "  " + e.getMessage());
            return 1;
        }
        return 0;
    }

    /**
     * On any write failure the channel is rebuilt once and the whole request is written again. If
     * that also fails, the device is marked failed with the current time and a ZAYKException is
     * thrown, so ZAYK_SendAndReceive releases the channel and moves on to the next device.
     */
    private static void ZAYK_Send(byte[] SendData, int HsmNum, int SocketNum) throws IOException, ZAYKException {

        long time2 = 0;

        Log.LOG_DEBUG("==========>ZAYKSocketService.ZAYK_Send() => SocketNum: " + SocketNum + " HsmNum:" + HsmNum + " Length : " + SendData.length);

        try {
            Global.ZAYK_OutputStreams[HsmNum][SocketNum].write(SendData);
            Global.ZAYK_OutputStreams[HsmNum][SocketNum].flush();
        } catch (Exception e) {
            Log.LOG_ERROR("---------->> ZAYKSocketService.ZAYK_Send() => Error! " + e.getMessage());
            try {
                ZAYK_Repair(HsmNum, SocketNum);
                Global.ZAYK_OutputStreams[HsmNum][SocketNum].write(SendData);
                Global.ZAYK_OutputStreams[HsmNum][SocketNum].flush();
            } catch (Exception ee) {
                time2 = System.currentTimeMillis();
                HsmState[HsmNum] = 0;
                HsmState[HsmNum] = time2;
                throw new ZAYKException("Send Data Error!" + ee.getMessage());
            }
        }
    }

    /**
     * Returns one reply, or null when the first read yields no data (-1 at end of stream). Any
     * exception, including a SocketTimeoutException from the read timeout, rebuilds the channel
     * and still throws a ZAYKException, so the caller tries another device while later calls can
     * use the rebuilt channel.
     */
    private static byte[] ZAYK_Receive(int HsmNum, int SocketNum) throws IOException, ZAYKException, SocketTimeoutException {
        long time2 = 0;
        Log.LOG_DEBUG("==========>ZAYKSocketService.ZAYK_Receive() => SocketNum: " + SocketNum + " HsmNum:" + HsmNum + ".");
        try {
            // The first read takes at most 1024 bytes, while later reads may fill all 2048.
            int firstReadLen = 1024;
            byte[] reply = new byte[2048];
            byte[] replyTmp = null;

            int replyTmpLen = 0;
            int receiveAllLen = 0;
            int recvlen = Global.ZAYK_InputStreams[HsmNum][SocketNum].read(reply, 0, firstReadLen);
            if (recvlen < 1) {
                Log.LOG_ERROR("---------->> ZAYKSocketService.ZAYK_Receive() => Error! recvlen=" + recvlen);
                return null;
            }
            replyTmpLen = recvlen;

            /* 从字节数组里，获取TLV值的方法 */
            // The total length comes from the DER header: tag, length octets, content. Example:
            // 30 82 0B B8 gives 3000, so 3004 bytes are expected and replyTmp holds the first read
            // + 3004 + 128 bytes. A first read shorter than that is part of a longer reply.
            int lenOctets = (reply[1] & 0x80) != 0 ? (reply[1] & 0x7f) : 0;
            // In the short form, bit 7 of the second byte is clear and that byte is the content
            // length itself: 30 10 gives 16, so receiveAllLen is 18.
            int dataLen = lenOctets == 0 ? reply[1] : 0;
            for (int k = 0; k < lenOctets; k++) {
                dataLen = (dataLen << 8) | (reply[2 + k] & 0xff);
            }
            // The total is the content plus the tag byte, the first length byte and any extra
            // length octets.
            receiveAllLen = dataLen + 2 + lenOctets;
            if (recvlen < receiveAllLen) {
                /* 申请足够的长度的空间 */
                replyTmp = new byte[recvlen + receiveAllLen + 128];
                System.arraycopy(reply, 0, replyTmp, 0, recvlen);
                // Each further read is appended at replyTmpLen until at least receiveAllLen bytes
                // are held. getData below keeps replyTmpLen bytes, which can be more than
                // receiveAllLen if the device sent extra data.
                while (receiveAllLen > replyTmpLen) {
                    recvlen = Global.ZAYK_InputStreams[HsmNum][SocketNum].read(reply, 0, reply.length);
                    System.arraycopy(reply, 0, replyTmp, replyTmpLen, recvlen);
                    replyTmpLen += recvlen;
                }
            } else {
                //整个应答已在首次读取中，直接拷贝
                replyTmp = new byte[recvlen];
                System.arraycopy(reply, 0, replyTmp, 0, recvlen);
            }

            Log.LOG_DEBUG("==========>ZAYKSocketService.ZAYK_Receive() => replyTmpLen:" + replyTmpLen);

            byte[] getData = new byte[replyTmpLen];
            System.arraycopy(replyTmp, 0, getData, 0, replyTmpLen);
            return getData;
        } catch (Exception e) {
            Log.LOG_ERROR("---------->> ZAYKSocketService.ZAYK_Receive() => Error! " + e.getMessage());
            try {
                // If the repair itself fails, the device is marked failed before the exception is
                // thrown.
                ZAYK_Repair(HsmNum, SocketNum);
            } catch (Exception mm) {
                time2 = System.currentTimeMillis();
                HsmState[HsmNum] = time2;
                throw new ZAYKException("Receive Data from HSM Error!" + e.getMessage());
            }
            throw new ZAYKException("Receive Data from HSM Error!" + e.getMessage());
        }
    }

    /* 在0--total中随机选取一个数字 */
    private static int ZAYK_Select(int i) {
        double r;
        r = 1;
        while (r == 1) {
            r = Math.random();
        }
        // Scaling and truncating gives a value from 0 to i-1, e.g. i = 3 and r = 0.7 give 2.1, so
        // 2; callers use it as the start device or a channel index.
        r = r * i;
        i = (int) r;
        return i;
    }

    /* 关闭连接正常的socket */
    private static void ZAYK_Clear(int HsmNum, int SocketNum) throws Exception {
        // Closes input, output and socket in that order. If any close throws, for example on a
        // slot that never connected and still holds null, the remaining closes are skipped, the
        // thread sleeps 500 ms and all three references are set to null anyway so the slot reads
        // as empty.
        Log.LOG_DEBUG("==========>ZAYKSocketService.ZAYK_Clear() => SocketNum: " + SocketNum + " HsmNum:" + HsmNum + ".");
        try {
            Global.ZAYK_InputStreams[HsmNum][SocketNum].close();
            Global.ZAYK_OutputStreams[HsmNum][SocketNum].close();
            Global.ZAYK_Socket[HsmNum][SocketNum].close();
            Global.ZAYK_InputStreams[HsmNum][SocketNum] = null;
            Global.ZAYK_OutputStreams[HsmNum][SocketNum] = null;
            Global.ZAYK_Socket[HsmNum][SocketNum] = null;
        } catch (Exception e) {
            /* 睡眠500ms清除sockt */
            Thread.sleep(500);
            Global.ZAYK_InputStreams[HsmNum][SocketNum] = null;
            Global.ZAYK_OutputStreams[HsmNum][SocketNum] = null;
            Global.ZAYK_Socket[HsmNum][SocketNum] = null;
            Log.LOG_ERROR("---------->> ZAYKSocketService.ZAYK_Clear() => Error! " + e.getMessage());
        }
    }

    /* socket异常后的操作 */
    private static void ZAYK_Repair(int HsmNum, int Socketnum) throws ZAYKException {
        // Does not touch socketLock, so callers hold the channel's semaphore while it runs: Send
        // and Receive run under the lock taken in ZAYK_SendAndReceive, and the repair loop there
        // acquires it first.
        Log.LOG_DEBUG("==========>ZAYKSocketService.ZAYK_Repair() => SocketNum: " + Socketnum + " HsmNum:" + HsmNum);
        try {
            // Clear runs first so the old socket is closed before ZAYK_Create overwrites the slot.
            ZAYK_Clear(HsmNum, Socketnum);
            ZAYK_Create(serverIP, localPlatPort, HsmNum, Socketnum);
            // The return value of ZAYK_Create is not checked; a failed connect leaves the slot
            // null, so this call throws and the catch reports it as a ZAYKException.
            Global.ZAYK_Socket[HsmNum][Socketnum].setSoTimeout(socketTimeOut * 1000);
            Log.LOG_DEBUG("==========>ZAYKSocketService.ZAYK_Repair() OK => SocketTimeOut: " + socketTimeOut + " seconds.");
        } catch (Exception e) {
            Log.LOG_ERROR("---------->> ZAYKSocketService.ZAYK_Repair() => Connecting Error! " + e.getMessage());
            throw new ZAYKException("Connecting HSM Error!" + e.getMessage());
        }
    }

    /**
     * Runs per instance but clears the shared static slots; an exception stops only the remaining
     * sockets of that device.
     */
    @Override
    protected void finalize() {
        Log.LOG_DEBUG("finalize().");
        for (int j = 0; j < Global.HSMNUM; j++) {
            try {
                for (int i = 0; i < Global.SOCKETNUM; i++) {
                    ZAYK_Clear(j, i);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 选择可用的加密机和通道，发送数据并接收应答
     */
    public static byte[] ZAYK_SendAndReceive(byte[] SendData) throws Exception, ZAYKException {
        int socketNum = 0;            //选择的通道号
        int HsmNum = 0;               //选择的机器号
        int runFlag = 0;              //当前运行到哪一步，使用信号量时使用
        int lockTryTimes = 0;         //尝试使用信号量次数
        int i = 0;
        int selectDevice = 0;
        int selectHsm = 0;
        int reqKeyFlag = 0;         //去取密钥标志，0表示非申请密钥，其它表示申请密钥
        byte[] ReceiveData = new byte[16];
        long time1 = 0;
        long time2 = 0;
        long time3 = 0;
        long time4 = 0;

        int linkToJmj = 0;

        Log.LOG_DEBUG("==========>ZAYKSocketService.ZAYK_SendAndReceive() begin.");

        // Returns null when there are no devices, when no device can be selected, when no free
        // channel is found in time, or when the reply read is empty. It throws once a failed
        // attempt has already moved past the last device.
        if (Global.HSMNUM == 0) {
            Log.LOG_ERROR("---------->> ZAYKSocketService.ZAYK_Transport() => ZAYKJceGlobal.HSMNUM==0");
            return null;
        }

        // reqKeyFlag stays 0 in this method, so only the elapsed time since a failure can trigger
        // a repair.
        reqKeyFlag = 0;
        // The random start spreads requests across devices; the GETKEYDEVICE value of HsmNum is
        // replaced in the loop before any use.
        selectDevice = ZAYK_Select(Global.HSMNUM);
        HsmNum = Global.GETKEYDEVICE;

        /* 选通道 */
        while (true) {
            // Each pass of this loop is one attempt; selectHsm carries over between passes, so no
            // device is tried twice in one call.
            runFlag = 0;
            socketNum = 0;
            time4 = System.currentTimeMillis();

            /* 选择机器 */
            if (selectHsm > Global.HSMNUM - 1) {
                Log.LOG_ERROR("---------->> ZAYKSocketService ZAYK_SendAndReceive=> Select Hsm Err  ");
                throw new Exception("ZAYK_SendAndReceive Select Hsm Err ");
            }
            try {
                while (selectHsm < Global.HSMNUM) {
                    HsmNum = (selectDevice + selectHsm) % Global.HSMNUM;            //HsmNum为轮询次序中，能用的加密机序号
                    if (HsmState[HsmNum] == 0) {
                        //加密机使用正常，直接选用
                        break;
                    } else {
                        // tryAcquire does not wait; if another thread holds the lock, this device
                        // is skipped with the log below.
                        if (HsmLock[HsmNum].tryAcquire() == true) {
                            // Checked again after acquiring, since the previous holder may just
                            // have repaired the device.
                            if (HsmState[HsmNum] == 0) {
                                //加密机正常
                                HsmLock[HsmNum].release();
                                break;
                            }
                            //若加密机为异常，通过发送时间判断加密机是否恢复，超过TIMEOUT*1000+10000ms启动加密机恢复
                            time2 = System.currentTimeMillis();
                            // With Global.TIMEOUT = 5 a repair starts once the failure is more
                            // than 15000 ms old; a younger failure only releases the lock and
                            // skips the device.
                            if (time2 - HsmState[HsmNum] > Global.TIMEOUT * 1000 + 10000 || reqKeyFlag == 1) {
                                Log.LOG_DEBUG("ZAYK_SendAndReceive try repair device ! " + " " + HsmNum);
                                i = 0;
                                for (i = 0; i < Global.SOCKETNUM; i++) {

                                    Log.LOG_DEBUG("ZAYK_SendAndReceive try repair SOCKETNUM =  " + Global.SOCKETNUM + " socket =" + i);

                                    // A slot that failed to connect in ZAYK_Init has no lock and is
                                    // never used, so there is nothing to repair.
                                    if (Global.ZAYK_SocketState[HsmNum][i] == 1) {
                                        continue;
                                    }
                                    lockTryTimes = 0;
                                    // Up to four tryAcquire calls with 40 ms sleeps between them,
                                    // about 120 ms; lockTryTimes passes 3 only when all four fail.
                                    while (socketLock[HsmNum][i].tryAcquire() == false) {
                                        if (++lockTryTimes > 3) {                        //尝试3次
                                            break;
                                        }
                                        Thread.sleep(40);
                                    }
                                    if (lockTryTimes > 3) {
                                        //加密机忙，不能恢复
                                        Log.LOG_ERROR("---------->> ZAYKSocketService.ZAYK_SendAndReceive() try too repair HsmNum =>" + HsmNum + "socket =>" + i);
                                        // Leaving the loop early keeps i below SOCKETNUM, so the
                                        // device counts as not repaired.
                                        break;
                                    }

                                    //加密机未忙，开始恢复
                                    try {
                                        // The channel lock is held during the reconnect, so no
                                        // request uses the channel half rebuilt.
                                        ZAYK_Repair(HsmNum, i);
                                    } catch (Exception e) {
                                        //加密机恢复失败
                                        socketLock[HsmNum][i].release();
                                        Log.LOG_ERROR("---------->> ZAYKSocketService.ZAYK_SendAndReceive() repair ERR =>" + HsmNum);
                                        break;
                                    }
                                    socketLock[HsmNum][i].release();
                                }
                                HsmLock[HsmNum].release();
                                // i equals SOCKETNUM only when the loop ran to its end without a
                                // break; skipped slots that never connected count as done.
                                if (i == Global.SOCKETNUM) {
                                    //恢复成功，将加密机状态置为正常
                                    HsmState[HsmNum] = 0;
                                    Log.LOG_DEBUG("==========>> ZAYKSocketService.ZAYK_SendAndReceive() repair OK =>" + HsmNum);
                                    break;
                                }
                                //恢复失败，继续检测下一加密机
                                time2 = System.currentTimeMillis();
                                // A new timestamp makes the next repair wait a full delay again.
                                HsmState[HsmNum] = time2;
                                Log.LOG_ERROR("---------->> ZAYKSocketService.ZAYK_SendAndReceive() repair Err=>" + HsmNum);
                            } else {
                                //加密机状态为异常，将其Lock释放，使用下一加密机。
                                HsmLock[HsmNum].release();
                            }
                        } else {
                            Log.LOG_ERROR("---------->> ZAYKSocketService.ZAYK_SendAndReceive() add lock err ");
                        }
                    }
                    selectHsm++;
                }

                /* 超过最大轮询次数，说明没有符合条件的加密机 */
                if (selectHsm == Global.HSMNUM) {
                    Log.LOG_ERROR("---------->ZAYK_SendAndReceive not selected ok device");
                    return null;
                }
                //runFlag置为2，注意异常退出时有多处catch至此
                runFlag = 2;

                /* 开始选择通道 */
                //选socket的开销
                time3 = System.currentTimeMillis();
                socketNum = ZAYK_Select(Global.SOCKETNUM);
                // The state check comes first because slots marked 1 have no semaphore; the search
                // gives up after SELECTTIME * 900 ms, e.g. 5 gives 4500 ms.
                while (Global.ZAYK_SocketState[HsmNum][socketNum] == 1 || socketLock[HsmNum][socketNum].tryAcquire() == false) {
                    socketNum = ZAYK_Select(Global.SOCKETNUM);
                    time4 = System.currentTimeMillis();
                    if (time4 - time3 > (Global.SELECTTIME) * 900) //超过设定时间
                    {
                        Log.LOG_ERROR("---------->> ZAYKSocketService.ZAYK_SendAndReceive SelectHsm => Error!select  socket too much");
                        return null;
                    }

                }
                if (runFlag == 2) {
                    linkToJmj++;

                    //出错重试时从下一台加密机开始
                    selectHsm++;

                    Log.LOG_DEBUG("==========>ZAYKSocketService.ZAYK_SendAndReceive() => SocketNum: " + socketNum + " HsmNum:" + HsmNum);
                    time1 = System.currentTimeMillis();

                    // Send and Receive run on the same locked channel; an exception from either
                    // goes to the catch, which releases the lock, and the outer loop retries at
                    // once on the next device.
                    ZAYK_Send(SendData, HsmNum, socketNum);
                    ReceiveData = ZAYK_Receive(HsmNum, socketNum);

                    time2 = System.currentTimeMillis();
                    Log.LOG_DEBUG("==========>ZAYK_SendAndReceive send an receive " + (time2 - time1));

                    // Released only after the reply is read, so another thread cannot send on this
                    // channel while a reply is still pending.
                    socketLock[HsmNum][socketNum].release();
                    Log.LOG_DEBUG("==========>ZAYKSocketService.ZAYK_SendAndReceive() => SocketNum : " + socketNum + " HsmNum:" + HsmNum + " end.");
                    time3 = System.currentTimeMillis();
                    Log.LOG_DEBUG("==========>ZAYK_SendAndReceive Time Is：   " + (time3 - time2));
                    break;
                }

            } catch (Exception e) {
                // Releases only the channel this pass locked; exceptions before a channel is
                // locked come only from the device loop, which holds no channel lock when it
                // throws.
                if (runFlag == 2) {
                    socketLock[HsmNum][socketNum].release();
                }
                Log.LOG_ERROR("---------->> ZAYKSocketService.ZAYK_SendAndReceive() => Error! " + e.getMessage());
            }
        }

        return ReceiveData;
    }

    /* 初始化连接待加密机，加密机的个数由文件决定，循环创建 */
    public synchronized static void ZAYK_Init() throws Exception {
        // Counts slots that could not be connected.
        int HsmSocketNum = 0;
        if (Global.HSMNUM == 0) {
            Log.LOG_ERROR("---------->>>> ZAYKSocketService.ZAYK_Init() => ZAYKJceGlobal.HSMNUM==0");
            return;
        }
        try {
            int m = 0;
            int j = 0;
            int i = 0;

            Log.LOG_DEBUG("==========>ZAYKSocketService.ZAYK_Init()");

            for (j = 0; j < Global.HSMNUM; j++) {
                HsmLock[j] = new Semaphore(1, true);
                HsmState[j] = 0;
                for (i = 0; i < Global.SOCKETNUM; i++) {
                    try {
                        Log.LOG_DEBUG("==========>ZAYKSocketService.ZAYK_Init():j=" + j + ",i=" + i);
                        // Slots that already hold a socket keep it and keep their state and
                        // semaphore, so a repeated call only fills empty slots.
                        if (Global.ZAYK_Socket[j][i] == null) {
                            Global.ZAYK_SocketState[j][i] = 0;
                            m = ZAYK_Create(serverIP, localPlatPort, j, i);
                            if (m != 0) {
                                HsmSocketNum++;
                                // State 1 means no semaphore was created; channel selection and
                                // device repair both skip such a slot.
                                Global.ZAYK_SocketState[j][i] = 1;
                            } else {
                                Log.LOG_DEBUG("==========>ZAYKSocketService.ZAYK_Init() => SocketTimeOut: " + socketTimeOut + " seconds.");
                                // Read timeout, e.g. 60 seconds gives 60000 ms, which bounds each
                                // read in ZAYK_Receive.
                                Global.ZAYK_Socket[j][i].setSoTimeout(socketTimeOut * 1000);
                                socketLock[j][i] = new Semaphore(1, true);
                            }
                        }
                    } catch (Exception e) {
                        HsmSocketNum++;
                        Global.ZAYK_SocketState[j][i] = 1;
                        Log.LOG_ERROR("---------->> ZAYKSocketService.ZAYK_Init() => Connecting HSM Error! " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

            // Raised when every slot failed, e.g. 2 devices with 5 sockets each and 10 failures;
            // the outer catch only logs it.
            if (HsmSocketNum == Global.HSMNUM * Global.SOCKETNUM) {
                throw new ZAYKException("Connecting All HSM Error!");
            }
        } catch (Exception e) {
            Log.LOG_ERROR("---------->> ZAYKSocketService.ZAYK_Init() => ZAYK_Init Error! " + e.getMessage());
        }
    }

    /*清除创建的socket*/
    public synchronized static void ZAYK_End() {
        // Shares the class monitor with ZAYK_Init, so the two never overlap; semaphores and
        // HsmState are left as they are.
        int j = 0;
        int i = 0;
        Log.LOG_WARN("ZAYKSocketService.ZAYK_End().");
        for (j = 0; j < Global.HSMNUM; j++) {
            try {
                for (i = 0; i < Global.SOCKETNUM; i++) {
                    if (Global.ZAYK_Socket[j][i] != null) {
                        ZAYK_Clear(j, i);
                        Global.ZAYK_Socket[j][i] = null;
                    }
                }
            } catch (Exception e) {
                Log.LOG_ERROR("---------->>>> ZAYKSocketService.ZAYK_End() => Error! " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public static String _ReadConfig(String path, String item, String defaultvalue) {
        // The default applies only to a missing key; if the file cannot be opened or parsed, null
        // is returned whatever the default.
        Log.LOG_DEBUG("==========>ZAYKSocketService._ReadConfig().");
        Properties prop = new Properties();
        InputStream in = null;
        String value = null;
        try {
            in = new FileInputStream(path);
            prop.load(in);
            value = prop.getProperty(item, defaultvalue);
        } catch (Exception e) {
            Log.LOG_ERROR("==========>ZAYKSocketService._ReadConfig() = " + e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ioe) {
                //do nothing
            }
        }
        return value;
    }

    /* 通过配置文件初始化 */
    public static int init(String path) {
        try {
            // A null or empty path falls back to the zayksvs.ini file in the user's home
            // directory.
            if (path == null || path.length() == 0) {
                path = configPath;
            }
            String strServerIP = null;
            String timeOutStr = null;
            strServerIP = _ReadConfig(path, "com.rentetia.svs.HsmIp", null);
            // The prefixed keys are used as a set, chosen by whether com.rentetia.svs.HsmIp is
            // present.
            if (strServerIP == null) {
                // Without the prefixed key, the plain keys are read from the same file, with the
                // same defaults.
                strServerIP = _ReadConfig(path, "HsmIp", null);
                timeOutStr = _ReadConfig(path, "SocketTimeOut", "60");
                localPlatPort = _ReadConfig(path, "HsmPort", "13559");
                socketnum = _ReadConfig(path, "ConnectCount", "5");
                selectTime = _ReadConfig(path, "selectTime", "5");
            } else {
                strServerIP = _ReadConfig(path, "com.rentetia.svs.HsmIp", null);
                timeOutStr = _ReadConfig(path, "com.rentetia.svs.SocketTimeOut", "60");
                localPlatPort = _ReadConfig(path, "com.rentetia.svs.HsmPort", "13559");
                socketnum = _ReadConfig(path, "com.rentetia.svs.ConnectCount", "5");
                selectTime = _ReadConfig(path, "com.rentetia.svs.selectTime", "5");
            }

            // An unreadable file leaves timeOutStr null and a non-numeric value is invalid too;
            // both throw here, init returns -1, and nothing in Global has been changed yet.
            socketTimeOut = Integer.valueOf(timeOutStr);

            Log.LOG_WARN("==========>>>> ZAYKSocketService.readConfig() => strServerIP = " + strServerIP);
            Log.LOG_WARN("==========>>>> ZAYKSocketService.readConfig() => localPlatPort = " + localPlatPort);
            Log.LOG_WARN("==========>>>> ZAYKSocketService.readConfig() => socketNum = " + socketnum);
            Log.LOG_WARN("==========>>>> ZAYKSocketService.readConfig() => selectTime = " + selectTime);
            Log.LOG_WARN("==========>>>> ZAYKSocketService.readConfig() => socketTimeOut = " + socketTimeOut);

            Global.SOCKETNUM = Integer.valueOf(socketnum);
            // Counts outside 1 to 1000 fall back to 5, e.g. 0 gives 5.
            if (Global.SOCKETNUM > 1000 || Global.SOCKETNUM < 1) {
                Global.SOCKETNUM = 5;
            }

            // With no address HSMNUM becomes 0, so ZAYK_Init returns at once and
            // ZAYK_SendAndReceive returns null.
            if (strServerIP == null) {
                Global.HSMNUM = 0;
            } else {
                // Each comma-separated address is one device, e.g. "a,b" gives HSMNUM 2.
                serverIP = strServerIP.split(",");
                Global.HSMNUM = serverIP.length;
            }

            Global.SELECTTIME = Integer.valueOf(selectTime);
            // Values outside 1 to 100 fall back to 5.
            if (Global.SELECTTIME > 100 || Global.SELECTTIME < 1) {
                Global.SELECTTIME = 5;
            }

            // Runs last, after every Global value it reads has been set.
            ZAYK_Init();

        } catch (Exception e) {
            Log.LOG_ERROR("---------->>>> ZAYKSocketService.readConfig() => Error! " + e.getMessage());
            return -1;
        }

        return 0;
    }

    /**
     * Takes the address list and port from the caller instead of a file; returns -1 on a missing
     * address or a non-numeric property, else 0.
     */
    public static int init(String ip, int port) {
        try {
            if (ip == null || ip.length() < 1) {
                Log.LOG_ERROR("---------->>>> ZAYKSocketService.init ip == null");
                return -1;
            }

            localPlatPort = String.valueOf(port);
            // Without a file, the same settings come from system properties with the com.rentetia.svs.
            // prefix, using the same defaults.
            socketnum = System.getProperty("com.rentetia.svs.ConnectCount", "5");
            selectTime = System.getProperty("com.rentetia.svs.selectTime", "5");
            socketTimeOut = Integer.valueOf(System.getProperty("com.rentetia.svs.SocketTimeOut", "60"));

            Global.SOCKETNUM = Integer.valueOf(socketnum);
            if (Global.SOCKETNUM > 1000 || Global.SOCKETNUM < 1) {
                Global.SOCKETNUM = 5;
            }

            // As in the file-based init, each comma-separated entry becomes one device.
            serverIP = ip.split(",");
            Global.HSMNUM = serverIP.length;

            Global.SELECTTIME = Integer.valueOf(selectTime);
            if (Global.SELECTTIME > 100 || Global.SELECTTIME < 1) {
                Global.SELECTTIME = 5;
            }

            ZAYK_Init();
        } catch (Exception e) {
            Log.LOG_ERROR("---------->>>> ZAYKSocketService.init ip port() => Error! " + e.getMessage());
            return -1;
        }

        return 0;
    }
}
