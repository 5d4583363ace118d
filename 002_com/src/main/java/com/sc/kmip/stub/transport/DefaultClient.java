/*
 * Runs a background client that keeps one TCP connection to a key-management peer, receives KMIP
 * responses carrying keys, imports them through the SDF interface and reports each outcome back.
 * The run loop is a state machine on currentState: READY calls connectMaster, and TRANSFER calls
 * transferFromMaster, which first sends a DISCOVER_VERSIONS heartbeat when no successful read
 * happened within heartbeatInterval and then reads framed responses with readData. Decoded GET
 * batches go to processRequestBatch, which imports the key and answers with a PUT built by
 * reportImportResults. A failed write or read, or an exception that reaches run(), leads to
 * closeMaster, which drops the socket and sets the state back to READY so the loop reconnects.
 */
package com.sc.kmip.stub.transport;

import com.selnelix.cert.impl.ZAYKMMKSDFInterfaceImpl;
import com.selnelix.cert.provider.sinocipher.MMKSDFLibrary;
import com.selnelix.cert.service.SDFMMKInterface;
import com.sc.kmip.attributes.ObjectType;
import com.sc.kmip.attributes.UniqueIdentifier;
import com.sc.kmip.container.KMIPBatch;
import com.sc.kmip.container.KMIPContainer;
import com.sc.kmip.kmipenum.EnumObjectType;
import com.sc.kmip.kmipenum.EnumOperation;
import com.sc.kmip.objects.KeyMaterial;
import com.sc.kmip.objects.base.Attribute;
import com.sc.kmip.objects.base.KeyBlock;
import com.sc.kmip.objects.managed.ManagedObject;
import com.sc.kmip.objects.managed.PrivateKey;
import com.sc.kmip.objects.managed.SymmetricKey;
import com.sc.kmip.process.decoder.KMIPDecoder;
import com.sc.kmip.process.decoder.KMIPDecoderException;
import com.sc.kmip.process.decoder.KMIPDecoderInterface;
import com.sc.kmip.process.decoder.KMIPPaddingExpectedException;
import com.sc.kmip.process.decoder.KMIPProtocolVersionException;
import com.sc.kmip.process.decoder.KMIPUnexpectedAttributeNameException;
import com.sc.kmip.process.decoder.KMIPUnexpectedTagException;
import com.sc.kmip.process.decoder.KMIPUnexpectedTypeException;
import com.sc.kmip.process.encoder.KMIPEncoder;
import com.sc.kmip.process.encoder.KMIPEncoderInterface;
import com.sc.kmip.stub.util.RemotingHelper;
import com.sc.kmip.stub.util.ServiceThread;
import com.sc.kmip.types.KMIPTextString;
import com.sc.kmip.utils.KMIPUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs as a ServiceThread: run() below is the thread body, and isStopped, waitForRunning and the
 * base shutdown come from that class.
 */
public class DefaultClient extends ServiceThread implements Client {
    private static final Logger log = LoggerFactory.getLogger(DefaultClient.class);

    /**
     * Holds the peer address as "host:port". connectMaster parses it with
     * RemotingHelper.string2SocketAddress, and a null value makes connectMaster skip connecting.
     */
    private final AtomicReference<String> masterHaAddress = new AtomicReference<>();
    /**
     * Epoch milliseconds of the last successful response or heartbeat send, which isToReportHeart
     * compares against heartbeatInterval. closeMaster sets it to 0, and connectMaster resets it to
     * the current time.
     */
    private long lastReadTimestamp = System.currentTimeMillis();
    /**
     * Volatile because public methods such as shutdown write it while run() reads it at the top of
     * each loop pass.
     */
    private volatile ConnectionState currentState = ConnectionState.READY;
    private KMIPEncoderInterface encoder;
    private KMIPDecoderInterface decoder;
    private int port;
    private String masterHostname;
    private int connectTimeOut;
    /**
     * Null means there is no connection: closeMaster nulls it, and connectMaster only connects
     * while it is null.
     */
    private Socket clientSocket;
    private SDFMMKInterface sdfmmkInterface;

    // 定期发送心跳包
    private int heartbeatInterval = 1000 * 30;

    /**
     * Leaves connectTimeOut at 0 and keeps the default 30 s heartbeat interval. Both constructors
     * create their own encoder, decoder and SDF interface instance.
     */
    public DefaultClient(String masterHostname, int port) {
        this.port = port;
        this.masterHostname = masterHostname;
        // 获取源地址
        String currentAddr = this.masterHaAddress.get();
        // The reference is null in a new object, so currentAddr is null and the compare-and-set
        // always stores "host:port". For example, hostname "kms" and port 5696 give "kms:5696".
        if (this.masterHaAddress.compareAndSet(currentAddr,
                String.format("%s:%s", this.masterHostname, this.port))) {
            log.info("update master ha address, OLD: " + currentAddr + " NEW: "
                    + String.format("%s:%s", this.masterHaAddress, this.port));
        }
        encoder = new KMIPEncoder();
        decoder = new KMIPDecoder();
        sdfmmkInterface = new ZAYKMMKSDFInterfaceImpl();
    }

    /**
     * Same setup as the two-argument constructor, but it takes a connect timeout passed to
     * RemotingHelper.connect and a heartbeat interval in milliseconds used by isToReportHeart.
     */
    public DefaultClient(String targetHostname, int port, int connectTimeOut, int heartbeatInterval) {
        this.port = port;
        this.masterHostname = targetHostname;
        this.connectTimeOut = connectTimeOut;
        this.heartbeatInterval = heartbeatInterval;
        // 获取源地址
        String currentAddr = this.masterHaAddress.get();
        if (this.masterHaAddress.compareAndSet(currentAddr,
                String.format("%s:%s", masterHostname, this.port))) {
            log.info("update master ha address, OLD: " + currentAddr + " NEW: "
                    + String.format("%s:%s", this.masterHaAddress, this.port));
        }
        encoder = new KMIPEncoder();
        decoder = new KMIPDecoder();
        sdfmmkInterface = new ZAYKMMKSDFInterfaceImpl();
    }

    // 建立通道后,循环监听通道读事件
    private boolean transferFromMaster() throws IOException {
        // 是否上报心跳
        if (this.isToReportHeart()) {
            // 获取源地址
            String currentAddr = this.masterHaAddress.get();
            log.info("client report Heart packet {}", currentAddr);
            // A failed send has already closed the socket inside sendHeartbeatPacket, so returning
            // false only makes run() wait before reconnecting.
            boolean result = this.sendHeartbeatPacket();
            if (!result) {
                return false;
            }
        }
        // 处理读事件
        boolean result = this.processReadEvent();
        if (!result) {
            return false;
        }
        return true;
    }

    // 是否上报心跳
    private boolean isToReportHeart() {
        // Example: with the default 30000 ms interval and a last read at t=1000, a heartbeat is
        // due from t=31001 on, because the comparison is strictly greater.
        long interval = System.currentTimeMillis() - lastReadTimestamp;
        return interval > heartbeatInterval;
    }

    // 发送心跳包
    private boolean sendHeartbeatPacket() {
        try {
            // Builds a one-batch DISCOVER_VERSIONS request. processRequestBatch only logs the
            // peer's answer to it, so the exchange keeps the connection active and refreshes
            // lastReadTimestamp.
            KMIPContainer container = new KMIPContainer(); //创建容器
            // 创建批次
            KMIPBatch batch = new KMIPBatch();
            // 设置批次
            container.addBatch(batch);
            // 计算请求批次的数量
            container.calculateBatchCount();
            log.info("Operation =  DiscoverVersions");
            batch.setOperation(EnumOperation.DISCOVER_VERSIONS);
            ArrayList<Byte> sendData = encoder.encodeRequest(container);
            this.writeData(clientSocket, sendData);
        } catch (ConnectException e1) {
            log.error(this.getServiceName() + "sendHeartbeatPacket this.writeData write exception", e1);
            this.closeMaster();
            return false;
        }
        // 修改时间戳
        lastReadTimestamp = System.currentTimeMillis();
        return true;
    }

    // 处理读事件
    private boolean processReadEvent() {
        try {
            // Reads framed messages one after another until readData throws. Each successful
            // response refreshes the timestamp, and each of its batches goes to
            // processRequestBatch.
            while (true) {
                byte[] responseFromServer = readData(clientSocket.getInputStream());
                log.info("method is【processReadEvent】 Data is received from the server, length {}", responseFromServer.length);
                if (responseFromServer.length > 0) {
                    ArrayList<Byte> response = KMIPUtils.convertByteArrayToArrayList(responseFromServer);
                    KMIPContainer responseContainer = this.decodeResponse(response);
                    // A non-success status is only logged: the connection stays open,
                    // lastReadTimestamp is not refreshed and no batch is processed.
                    if ("success".equalsIgnoreCase(responseContainer.getResultStatus()))
                    {
                        // 更新时间戳
                        lastReadTimestamp = System.currentTimeMillis();
                        int batchCount = responseContainer.getBatchCount();
                        for (int i = 0; i < batchCount; i++) {
                            KMIPBatch responseBatch = responseContainer.getBatch(i);
                            this.processRequestBatch(responseBatch);
                        }
                    }else {
                        log.info("Client, response FromServer KMIPContainer error ResultMessage {}", responseContainer.getResultMessage());
                    }

                } else {
                    log.info("Client, processReadEvent read socket < 0");
                    return false;
                }
            }
        } catch (SocketTimeoutException e) {
            // 读超时：返回以检查是否需要发送心跳
            return true;
        } catch (IOException e) {
            // 连接已关闭或读失败：关闭通道后重连
            log.info("Client, processReadEvent read failed: {}", e.getMessage());
            // This catch also receives the SocketException that readData raises at end of stream
            // and its wrong-format length error. Returning false makes run() close the socket and
            // reconnect.
            return false;
        } catch (KMIPDecoderException e) {
            log.error("Client, processReadEvent KMIPDecoderException ", e);
            return false;
        }
    }

    /**
     * Copies the list into a byte array and writes it in one call. Any IOException is rethrown as
     * ConnectException, so callers treat every write error as a lost connection.
     */
    private void writeData(Socket clientSocket, ArrayList<Byte> sendData) throws ConnectException {
        try {
            DataOutputStream outToServer = new DataOutputStream(clientSocket.getOutputStream());
            byte[] b = new byte[sendData.size()];
            for (int i = 0; i < sendData.size(); ++i) {
                b[i] = sendData.get(i);
            }
            outToServer.write(b);
            outToServer.flush();
        } catch (IOException e) {
            throw new ConnectException("Connection Refused");
        }
    }

    /**
     * Sends a PUT request carrying up to three UniqueIdentifier attributes in a fixed order: the
     * jobId, the result code as text, then the stack-trace text when present. Example: an import
     * that threw reports 1 plus the trace, while one that returned reports the SDF return code
     * alone.
     */
    private void reportImportResults(int result, String jobId, String exceptionMessage) {
        try {
            // Operation
            KMIPContainer container = new KMIPContainer(); //创建容器
            // 创建批次
            KMIPBatch batch = new KMIPBatch();
            // 设置批次
            container.addBatch(batch);
            // 计算请求批次的数量
            container.calculateBatchCount();
            log.info("Operation =  Put + jobId " + jobId);
            batch.setOperation(EnumOperation.PUT);
            // 设置jobId 唯一标识符
            Attribute jobIdAttribute = new UniqueIdentifier(new KMIPTextString(jobId));
            batch.addAttribute(jobIdAttribute);
            // result 最后结果 0: 标识成功 ， 1 标识失败
            batch.addAttribute(new UniqueIdentifier(new KMIPTextString(String.valueOf(result))));
            // 失败错误异常信息
            if (!Objects.isNull(exceptionMessage)) {
                batch.addAttribute(new UniqueIdentifier(new KMIPTextString(exceptionMessage)));
            }
            ArrayList<Byte> sendData = encoder.encodeRequest(container);
            this.writeData(clientSocket, sendData);
        } catch (IOException e1) {
            this.closeMaster();
        }
    }

    // 关闭通道
    public void closeMaster() {
        // A repeated call after the socket is gone returns here, so the state is left unchanged.
        if (null == clientSocket) {
            return;
        }
        try {
            RemotingHelper.closeChannel(clientSocket);
            clientSocket = null;
            // READY makes the run loop call connectMaster on its next pass.
            this.changeCurrentState(ConnectionState.READY);
            log.info("Client close connection with master {}", this.masterHaAddress.get());
            // connectMaster replaces this 0 with the current time on its next attempt.
            this.lastReadTimestamp = 0;
        } catch (IOException e) {
            log.warn("closeMaster exception. ", e);
        }
    }

    /**
     * Only GET responses trigger work. DISCOVER_VERSIONS replies are logged, and any other
     * operation is ignored.
     */
    public void processRequestBatch(KMIPBatch responseBatch) {
        switch (responseBatch.getOperation().getValue()) {
            // Get Operation
            case EnumOperation.GET: {
                 ArrayList<Attribute> attributes = responseBatch.getAttributes();

                // Each ObjectType attribute triggers one import. The key, its index and the jobId
                // always come from the batch's managed object, its attribute at index 1 and its
                // result message.
                for (Attribute attribute : attributes) {
                    if (attribute instanceof ObjectType) {
                        int returnCode = 0;
                        String exceptionMessage = null;
                        byte[] keyMaterialByte = null;
                        // 类型是symmetric key 2 按照对称密钥方式解析
                        switch (((ObjectType) attribute).getObjectType()) {
                            // Symmetric Key 2
                            case EnumObjectType.SYMMETRIC_KEY: {
                                // SYMMETRIC_KEY
                                ManagedObject managedObject = responseBatch.getManagedObject();
                                // 解析出密钥 获取key block 密钥内部
                                KeyBlock keyBlock = ((SymmetricKey) managedObject).getKeyBlock();
                                // 获取 key 长度
                                String cryptographicLength = keyBlock.getCryptographicLength().getValues()[0].getValueString();
                                // 获取密钥索引
                                UniqueIdentifier keyUniqueIdentifier = (UniqueIdentifier) responseBatch.getAttributes().get(1);
                                // The second attribute must be a UniqueIdentifier holding a
                                // decimal string. Otherwise the cast or the parse throws, and
                                // run() catches it and closes the connection.
                                int keyIndex = Integer.valueOf(keyUniqueIdentifier.getValues()[0].getValueString());
                                // 获取keyMaterial
                                KeyMaterial keyMaterial = keyBlock.getKeyValue().getKeyMaterial();
                                // 从keyMaterial中获取字节数组数据key material byte string
                                String keymaterialString = keyMaterial.getKeyMaterialByteString().getValueString();
                                // The key material arrives as a hex string and is converted to raw
                                // bytes before the import.
                                keyMaterialByte = KMIPUtils.convertHexStringToByteArray(keymaterialString);

                                // The cryptographic length is in bits; for example, 128 gives a
                                // uiKeyLength of 16 bytes.
                                int uiKeyLength = Integer.valueOf(cryptographicLength) / 8;
                                // 获取响应消息中的 jobID
                                String jobId = responseBatch.getResultMessage().getValueString();
                                try {
                                    // An exception from the import becomes result 1 with the stack
                                    // trace as its message, so a report is sent after every import
                                    // attempt.
                                    returnCode = sdfmmkInterface.SDF_ImportKey_Ex(keyIndex, keyMaterialByte, uiKeyLength);
                                    log.info(" SDF_ImportKey_Ex reult {} ", returnCode);
                                } catch (Exception e) {
                                    log.error("processRequestBatch, SDF_ImportKey_Ex errot  ", e);
                                    // 错误信息
                                    exceptionMessage = getExceptionMessage(e);
                                    returnCode = 1;
                                }
                                this.reportImportResults(returnCode, jobId, exceptionMessage);
                                break;
                            }
                            // ObjectType 4 按照非对称密钥方式解析
                            case EnumObjectType.PRIVATE_KEY: {
                                // ObjectType 的值为4 表示是非对称密钥，那么先获取非对称密钥
                                ManagedObject managedObject = responseBatch.getManagedObject();
                                // 解析出密钥 获取key block 密钥内部信息
                                KeyBlock keyBlock = ((PrivateKey) managedObject).getKeyBlock();
                                // 获取 key 长度
                                String cryptographicLength = keyBlock.getCryptographicLength().getValues()[0].getValueString();
                                // 获取密钥索引
                                UniqueIdentifier privateKeyIndex = (UniqueIdentifier) responseBatch.getAttributes().get(1);
                                int uiKeyIndex = Integer.valueOf(privateKeyIndex.getValues()[0].getValueString());
                                // 获取keyMaterial
                                KeyMaterial privateKey = keyBlock.getKeyValue().getKeyMaterial();
                                // 从keyMaterial中获取字节数组数据key material byte string
                                String privateKeyString = privateKey.getKeyMaterialByteString().getValueString();
                                log.info(" SM2  private KeIndex \u3010{}\u3011 ", uiKeyIndex);
                                keyMaterialByte = KMIPUtils.convertHexStringToByteArray(privateKeyString);
                                String priKeyJobId = responseBatch.getResultMessage().getValueString();
                                try {
                                    // The incoming index selects both algorithm and slot: even
                                    // values use SGD_SM2_3, odd values SGD_SM2_1, and the slot is
                                    // index / 2. Example: index 6 imports to slot 3 with
                                    // SGD_SM2_3, and index 7 to slot 3 with SGD_SM2_1.
                                    int uiAlgID = 0;
                                    // 根据索引奇偶选择算法标识
                                    if (uiKeyIndex % 2 == 0) {
                                        uiAlgID = MMKSDFLibrary.SGD_SM2_3;
                                    } else {
                                        uiAlgID = MMKSDFLibrary.SGD_SM2_1;
                                    }
                                    // 密钥对索引除以2
                                    uiKeyIndex = uiKeyIndex / 2;
                                    returnCode = sdfmmkInterface.SDF_ImportKeyPair_ECC(uiKeyIndex, uiAlgID, keyMaterialByte);
                                    log.info(" SDF_ImportKeyPair_ECC reult {} ", returnCode);
                                } catch (Exception e) {
                                    log.error("processRequestBatch, SDF_ImportKey_Ex errot  ", e);
                                    // 错误信息
                                    exceptionMessage = getExceptionMessage(e);
                                    returnCode = 1;
                                }
                                // Reports the ECC import outcome against the jobId read from this
                                // batch's result message.
                                this.reportImportResults(returnCode, priKeyJobId, exceptionMessage);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                }
                break;
            }
            // Discover Versions Operation
            case EnumOperation.DISCOVER_VERSIONS:
                log.info("接收到心跳数据响应！");
                break;
            default: {
                break;
            }
        }
    }

    /**
     * Returns the whole printStackTrace output, including any cause chain, as one string for the
     * failure report.
     */
    public static String getExceptionMessage(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw, true));
        return sw.toString();
    }

    /**
     * Reads one frame: an 8-byte header whose bytes 4 to 7 hold the big-endian body length,
     * followed by exactly that many body bytes. The returned array includes the header, so its
     * length is 8 + len.
     */
    private static byte[] readData(InputStream is) throws IOException {
        byte[] ttl = new byte[8];
        int rlen = 0;
        int k = 0;
        // The loop is needed because read can return fewer bytes than requested. It stops once 8
        // bytes are in or the stream ends.
        while ((k = is.read(ttl, rlen, 8 - rlen)) > -1) {
            rlen += k;
            if (rlen >= 8) {
                break;
            }
        }

        // End of stream before a full header means the peer closed the connection.
        if (k == -1) {
            throw new SocketException("Peer socket is closed, peer try to connect.");
        }
        // Example: header bytes 4 to 7 of 00 00 01 08 give len = 264, so 264 more bytes are read
        // and 272 are returned.
        int len = ((ttl[4] & 0xFF) << 24) + ((ttl[5] & 0xFF) << 16) + ((ttl[6] & 0xFF) << 8) + (ttl[7] & 0xFF);
        // A length of zero is rejected, and so is one with the top bit set, which reads as a
        // negative int.
        if (len <= 0) {
            throw new IOException("wrong format");
        }
        ByteArrayOutputStream resultData = new ByteArrayOutputStream();
        resultData.write(ttl, 0, 8);
        // The buffer is capped at 1024 bytes, and each read asks for at most the remaining count,
        // so no bytes of a following frame are consumed.
        byte[] buff = new byte[Math.min(len, 1024)];
        int remaining = len;
        while (remaining > 0 && (k = is.read(buff, 0, Math.min(buff.length, remaining))) > -1) {
            resultData.write(buff, 0, k);
            remaining -= k;
        }
        // k is -1 here only if the stream ended before remaining reached 0, meaning the body was
        // cut short.
        if (k == -1) {
            throw new SocketException("Peer socket is closed.");
        }
        return resultData.toByteArray();
    }

    @Override
    public void changeCurrentState(ConnectionState currentState) {
        log.info("change state to {}", currentState);
        this.currentState = currentState;
    }

    /**
     * Connects only when no socket exists, and on success the state becomes TRANSFER. The
     * timestamp is reset on every attempt, so the first heartbeat after a connect is due one
     * interval later.
     */
    public boolean connectMaster() throws ClosedChannelException {
        if (null == clientSocket) {
            String addr = this.masterHaAddress.get();
            if (addr != null) {
                SocketAddress socketAddress = RemotingHelper.string2SocketAddress(addr);
                clientSocket = RemotingHelper.connect(socketAddress, this.connectTimeOut);
                if (clientSocket != null) {
                    log.info("Client connect to master {}", addr);
                    this.changeCurrentState(ConnectionState.TRANSFER);
                }
            }
            this.lastReadTimestamp = System.currentTimeMillis();
        }

        return this.clientSocket != null;
    }

    @Override
    public void run() {
        log.info(this.getServiceName() + " service started");

        // currentState is read fresh on every pass, so a change made by shutdown or closeMaster
        // takes effect on the next iteration.
        while (!this.isStopped()) {
            try {
                switch (this.currentState) {
                    case SHUTDOWN:
                        return;
                    case READY:
                        if (!this.connectMaster()) {
                            log.warn("Client connect to master {} failed", this.masterHaAddress.get());
                            // A failed connect stays in READY and retries after
                            // waitForRunning(5000).
                            this.waitForRunning(1000 * 5);
                        }
                        continue;

                    case TRANSFER:
                        if (!this.transferFromMaster()) {
                            // closeMasterAndWait sets the state back to READY, so the next pass
                            // tries to reconnect.
                            this.closeMasterAndWait();
                            continue;
                        }
                        break;
                    default:
                        // HANDSHAKE and SUSPEND have no handling of their own; the loop waits 2000
                        // ms and checks the state again.
                        this.waitForRunning(1000 * 2);
                        continue;
                }
            } catch (Exception e) {
                // An unchecked exception from connecting, decoding or importing ends the current
                // connection but not the thread.
                log.warn(this.getServiceName() + " service has exception. ", e);
                this.closeMasterAndWait();
            }
        }

        log.info(this.getServiceName() + " service end");
    }

    /**
     * Returns the decoded container, or null after printing the stack trace when one of the listed
     * exceptions is caught.
     */
    private KMIPContainer decodeResponse(ArrayList<Byte> responseFromServer) throws KMIPDecoderException {
        KMIPContainer decodedContainer = null;
        try {
            // 解析响应数据包
            decodedContainer = decoder.decodeResponse(responseFromServer);
            return decodedContainer;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (KMIPUnexpectedTypeException e) {
            e.printStackTrace();
        } catch (KMIPPaddingExpectedException e) {
            e.printStackTrace();
        } catch (KMIPUnexpectedTagException e) {
            e.printStackTrace();
        } catch (KMIPProtocolVersionException e) {
            e.printStackTrace();
        } catch (KMIPUnexpectedAttributeNameException e) {
            e.printStackTrace();
        }
        return decodedContainer;
    }

    /**
     * Called after each failed transfer and each caught loop exception, so that reconnect attempts
     * are separated by the 5000 ms wait.
     */
    public void closeMasterAndWait() {
        this.closeMaster();
        this.waitForRunning(1000 * 5);
    }

    @Override
    public long getLastReadTimestamp() {
        return this.lastReadTimestamp;
    }

    @Override
    public ConnectionState getCurrentState() {
        return this.currentState;
    }

    @Override
    public void shutdown() {
        this.changeCurrentState(ConnectionState.SHUTDOWN);
        this.closeMaster();
        super.shutdown();
    }

    @Override
    public String getServiceName() {
        return DefaultClient.class.getSimpleName();
    }
}
