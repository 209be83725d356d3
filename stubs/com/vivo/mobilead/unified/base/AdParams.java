// Stand-in: the ad service SDK's ad request parameters (position id and the bid floor the media sets).
package com.vivo.mobilead.unified.base;

public class AdParams {
    private final String positionId;
    private final int floorPrice;

    private AdParams(Builder builder) {
        this.positionId = builder.positionId;
        this.floorPrice = builder.floorPrice;
    }

    public String getPositionId() {
        return positionId;
    }

    public int getFloorPrice() {
        return floorPrice;
    }

    public static class Builder {
        private final String positionId;
        private int floorPrice;

        public Builder(String positionId) {
            this.positionId = positionId;
        }

        public Builder setFloorPrice(int floorPrice) {
            this.floorPrice = floorPrice;
            return this;
        }

        public AdParams build() {
            return new AdParams(this);
        }
    }
}
