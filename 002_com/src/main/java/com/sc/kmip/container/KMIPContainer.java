package com.sc.kmip.container;

import java.util.ArrayList;

import com.sc.kmip.objects.Authentication;

/**
 * A KMIP request or response message: the header (protocol version, authentication, time
 * stamp, batch count) and its batch items. The batch count written is the one last set by
 * calculateBatchCount() (or setBatchCount); the decoder sets it from the header.
 */
public class KMIPContainer {

    private int protocolVersionMajor = 1;
    private int protocolVersionMinor = 2;
    private Authentication authentication;
    private Long timeStamp;
    private int batchCount;
    private ArrayList<KMIPBatch> batches = new ArrayList<>();

    public void addBatch(KMIPBatch batch) {
        batches.add(batch);
    }

    public void calculateBatchCount() {
        batchCount = batches.size();
    }

    public int getBatchCount() {
        return batchCount;
    }

    public void setBatchCount(int batchCount) {
        this.batchCount = batchCount;
    }

    public KMIPBatch getBatch(int index) {
        return batches.get(index);
    }

    public ArrayList<KMIPBatch> getBatches() {
        return batches;
    }

    public Authentication getAuthentication() {
        return authentication;
    }

    public void setAuthentication(Authentication authentication) {
        this.authentication = authentication;
    }

    public int getProtocolVersionMajor() {
        return protocolVersionMajor;
    }

    public int getProtocolVersionMinor() {
        return protocolVersionMinor;
    }

    public void setProtocolVersion(int major, int minor) {
        this.protocolVersionMajor = major;
        this.protocolVersionMinor = minor;
    }

    /** Response time stamp, seconds since 1970; null means "now" when a response is encoded. */
    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * The result status name of the first batch item ("success" for status 0), or null when the
     * message holds no result.
     */
    public String getResultStatus() {
        return batches.isEmpty() || batches.get(0).getResultStatus() == null ? null
                : batches.get(0).getResultStatus().getValueString();
    }

    /** The result message text of the first batch item, or null. */
    public String getResultMessage() {
        return batches.isEmpty() || batches.get(0).getResultMessage() == null ? null
                : batches.get(0).getResultMessage().getValueString();
    }
}
