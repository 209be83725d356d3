package com.vivo.unionsdk.dynamic.stability.record;

/**
 * What one SDK init took and how it ended.
 */
public class StabilityRecord {

    /**
     * Time spent in init until the client chain was started.
     */
    public long costMillis;
    /**
     * Time from the start of init until a client was ready.
     */
    public long loadMillis;
    /**
     * The code is printed as is, and as "null" when unset.
     */
    public String loadCode;

    @Override
    public String toString() {
        return "StabilityRecord{costMillis=" + costMillis + ", loadMillis=" + loadMillis
                + ", loadCode=" + loadCode + "}";
    }
}
