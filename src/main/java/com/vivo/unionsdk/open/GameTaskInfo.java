/*
 * Holds the fields of one game task event, filled only through the nested Builder. The Builder
 * writes each setter straight into a single GameTaskInfo, and build hands back that same object.
 * As a result, setters called after build still change the object the caller already holds. The
 * remind-time array and the extra-params map are stored as passed and returned as is, so a caller
 * who changes them later changes the event too.
 */
package com.vivo.unionsdk.open;

import java.util.Map;

/**
 * A game task event: type "3" is an offline notify that carries up to 20 remind times.
 */
public class GameTaskInfo {

    private String id;
    private String type;
    private String status;
    private int progress;
    private int currentPart;
    private int totalPart;
    private long leftTime;
    /**
     * The builder stores the array it is given, and the getter returns that same array; nothing
     * here limits its length.
     */
    private long[] remindTimes;
    private Map<String, String> extraParams;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    public int getCurrentPart() {
        return currentPart;
    }

    public int getTotalPart() {
        return totalPart;
    }

    public long getLeftTime() {
        return leftTime;
    }

    public long[] getRemindTimes() {
        return remindTimes;
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    public static class Builder {

        /**
         * Created once per builder, so each build call returns this same object rather than a
         * fresh one.
         */
        private final GameTaskInfo info = new GameTaskInfo();

        public Builder setId(String id) {
            info.id = id;
            return this;
        }

        public Builder setType(String type) {
            info.type = type;
            return this;
        }

        public Builder setStatus(String status) {
            info.status = status;
            return this;
        }

        public Builder setProgress(int progress) {
            info.progress = progress;
            return this;
        }

        public Builder setCurrentPart(int currentPart) {
            info.currentPart = currentPart;
            return this;
        }

        public Builder setTotalPart(int totalPart) {
            info.totalPart = totalPart;
            return this;
        }

        public Builder setLeftTime(long leftTime) {
            info.leftTime = leftTime;
            return this;
        }

        public Builder setRemindTimes(long[] remindTimes) {
            info.remindTimes = remindTimes;
            return this;
        }

        /**
         * The map is kept by reference; null is stored as null.
         */
        public Builder setExtraParams(Map<String, String> extraParams) {
            info.extraParams = extraParams;
            return this;
        }

        public GameTaskInfo build() {
            return info;
        }
    }
}
