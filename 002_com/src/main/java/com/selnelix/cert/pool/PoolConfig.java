package com.selnelix.cert.pool;

/**
 * Sizes of an {@link ObjectPool}. Each setter returns this config so calls can be chained.
 * The pool holds partitionSize * minSize objects from the start and at most
 * partitionSize * maxSize. The idle and scavenge settings are kept for callers; this pool
 * does not evict idle objects.
 */
public class PoolConfig {

    private int partitionSize = 4;
    private int minSize = 0;
    private int maxSize = 16;
    private int maxIdleMilliseconds = 300000;
    private int scavengeIntervalMilliseconds = 300000;
    private double scavengeRatio = 0.5;

    public int getPartitionSize() {
        return partitionSize;
    }

    public PoolConfig setPartitionSize(int partitionSize) {
        this.partitionSize = partitionSize;
        return this;
    }

    public int getMinSize() {
        return minSize;
    }

    public PoolConfig setMinSize(int minSize) {
        this.minSize = minSize;
        return this;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public PoolConfig setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public int getMaxIdleMilliseconds() {
        return maxIdleMilliseconds;
    }

    public PoolConfig setMaxIdleMilliseconds(int maxIdleMilliseconds) {
        this.maxIdleMilliseconds = maxIdleMilliseconds;
        return this;
    }

    public int getScavengeIntervalMilliseconds() {
        return scavengeIntervalMilliseconds;
    }

    public PoolConfig setScavengeIntervalMilliseconds(int scavengeIntervalMilliseconds) {
        this.scavengeIntervalMilliseconds = scavengeIntervalMilliseconds;
        return this;
    }

    public double getScavengeRatio() {
        return scavengeRatio;
    }

    public PoolConfig setScavengeRatio(double scavengeRatio) {
        this.scavengeRatio = scavengeRatio;
        return this;
    }
}
