/*
 * Accumulates a byte count and a time in milliseconds for a transfer; the no-argument constructor
 * starts both at zero, and the add methods add to the running totals rather than replace them, so
 * adding 100 then 50 bytes yields 150. MultipartBody builds one from its file range length and
 * write time.
 */
package com.a.a.a.a.model;

public class TransferStats {

    private long transferByteSize;
    private long transferTimeMillis;

    public TransferStats() {
        this.transferByteSize = 0L;
        this.transferTimeMillis = 0L;
    }

    public TransferStats(long transferByteSize, long transferTimeMillis) {
        this.transferByteSize = transferByteSize;
        this.transferTimeMillis = transferTimeMillis;
    }

    public long getTransferByteSize() {
        return transferByteSize;
    }

    public void addTransferByteSize(long transferByteSize) {
        this.transferByteSize += transferByteSize;
    }

    public long getTransferTimeMillis() {
        return transferTimeMillis;
    }

    public void addTransferTimeMillis(long transferTimeMillis) {
        this.transferTimeMillis += transferTimeMillis;
    }

    @Override
    public String toString() {
        return TransferStats.class.getSimpleName() +
                "{transferByteSize=" + transferByteSize +
                ", transferTimeMillis=" + transferTimeMillis + "}";
    }
}
