package com.vivo.unionsdk.log;

import java.util.ArrayDeque;

/**
 * A bounded queue of log lines: when full, the oldest line is dropped for the new one.
 */
public class EventCache<T> {

    private final int limit;
    private final ArrayDeque<T> items = new ArrayDeque<>();

    public EventCache(int limit) {
        this.limit = limit;
    }

    public synchronized void offer(T item) {
        // A limit of zero or below keeps nothing.
        if (limit <= 0) {
            return;
        }
        // For example, limit 3 holding 3 lines: the oldest is dropped and the new one added, so
        // the size stays 3.
        while (items.size() >= limit) {
            items.pollFirst();
        }
        items.offerLast(item);
    }

    public synchronized void clear() {
        items.clear();
    }

    /**
     * The items in order, one after another.
     */
    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder();
        for (T item : items) {
            sb.append(item);
        }
        return sb.toString();
    }
}
