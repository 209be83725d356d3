package com.vivo.unionsdk.open;

import java.util.List;

/**
 * Receives the results of orders whose pay result the game missed.
 */
public interface MissOrderEventHandler {

    /**
     * One call can carry several orders at once.
     */
    void process(List<OrderResultInfo> orderResultInfos);
}
