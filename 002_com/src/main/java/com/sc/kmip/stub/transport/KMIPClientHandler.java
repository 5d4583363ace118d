package com.sc.kmip.stub.transport;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class KMIPClientHandler implements Callable<ArrayList<Byte>> {

    /** The logger */
    private static final Logger logger = LoggerFactory.getLogger(KMIPStubTransportLayerSSL.class);

    /** The server port */
    private int port;

    /** The server IP address or host name */
    private String targetHostname;

    /** The connection timeout threshold */
    private int connectTimeOut;

    /** The socket timeout threshold */
    private int serviceTimeOut;

    /** The byte arraylist which contains the data to be sent to the server */
    private ArrayList<Byte> sendData;

    /** The client socket */
    private Socket clientSocket;

    public KMIPClientHandler(String targetHostname, int port, ArrayList<Byte> sendData) {
        this.port = port;
        this.targetHostname = targetHostname;
        this.sendData = sendData;
    }

    public KMIPClientHandler(String targetHostname, int port, ArrayList<Byte> sendData, int connectTimeOut,
            int serviceTimeOut) {
        this.port = port;
        this.targetHostname = targetHostname;
        this.sendData = sendData;
        this.connectTimeOut = connectTimeOut;
        this.serviceTimeOut = serviceTimeOut;
    }

    @Override
    public ArrayList<Byte> call() throws ConnectException {
        try {
            /* Connect to the server and write the data to be sent to it */
            clientSocket = new Socket();
            clientSocket.connect(new InetSocketAddress(targetHostname, port), connectTimeOut);
            clientSocket.setSoTimeout(serviceTimeOut);
            this.writeData(clientSocket);

            /* Read the response from the server and return it */
            ArrayList<Byte> responseFromServer = this.readData();

            /* close cConnection with the server */
            clientSocket.shutdownOutput();
            clientSocket.close();

            return responseFromServer;
        } catch (ConnectException e1) {
            throw new ConnectException("Connection Refused");
        } catch (Exception e) {
            logger.info(" Connect To " + targetHostname + ":" + port + " Error: " + e.getMessage());
        }
        return null;
    }

    /**
     * This method sends the data to the provided client Scoket
     *
     * @param clientSocket the client Socket
     * @throws ConnectException
     */
    private void writeData(Socket clientSocket) throws ConnectException {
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
     * This method reads the full response that is provided by the server
     *
     * @return the response data as byte arraylist
     * @throws ConnectException
     */
    private ArrayList<Byte> readData() throws ConnectException {

        byte[] resultBuff = new byte[0];
        byte[] buff = new byte[1024];
        boolean flag = true;

        try {
            InputStream is = clientSocket.getInputStream();

            int k = -1;
            while ((k = is.read(buff, 0, buff.length)) > -1) {
                byte[] tbuff = new byte[resultBuff.length + k]; // temp buffer size = bytes
                                                                // already read + bytes
                // last read
                System.arraycopy(resultBuff, 0, tbuff, 0, resultBuff.length); // copy previous
                // bytes
                System.arraycopy(buff, 0, tbuff, resultBuff.length, k); // copy current lot
                resultBuff = tbuff; // call the temp buffer as your result buff
                // the reply ends at its TTLV length (8-byte header + length); the server may keep the connection open
                if (resultBuff.length >= 8 && resultBuff.length - 8 >= ByteBuffer.wrap(resultBuff, 4, 4).getInt()) {
                    break;
                }
            }
        } catch (IOException e) {
            throw new ConnectException("Connection Refused");
        }

        ArrayList<Byte> response = new ArrayList<>();
        for (byte b : resultBuff) {
            response.add(b);
        }

        return response;
    }

}
