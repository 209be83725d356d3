package com.vivo.unionsdk.open;

/**
 * The result data of one order: the game's order number, the vendor's trans no and the price.
 */
public class OrderResultInfo {

    private String cpOrderNumber;
    private String transNo;
    private String productPrice;

    public String getCpOrderNumber() {
        return cpOrderNumber;
    }

    public String getTransNo() {
        return transNo;
    }

    public String getProductPrice() {
        return productPrice;
    }

    /**
     * Built from the order the game sent; a missing order gives an empty result so the callback
     * still hears about it.
     */
    public static OrderResultInfo fromOrderResultInfo(VivoPayInfo payInfo) {
        Builder builder = new Builder();
        if (payInfo != null) {
            // transNo is not filled from the pay info and stays null. The price is whatever the
            // pay info holds now: fen, or yuan if unitConvert() already ran.
            builder.cpOrderNumber(payInfo.getCpOrderNo()).productPrice(payInfo.getProductPrice());
        }
        return builder.build();
    }

    @Override
    public String toString() {
        return "OrderResultInfo{cpOrderNumber=" + cpOrderNumber + ", transNo=" + transNo
                + ", productPrice=" + productPrice + "}";
    }

    /**
     * setters write into one instance and build() returns it. Changes after build() show in the
     * built result.
     */
    public static class Builder {

        private final OrderResultInfo info = new OrderResultInfo();

        public Builder cpOrderNumber(String cpOrderNumber) {
            info.cpOrderNumber = cpOrderNumber;
            return this;
        }

        public Builder transNo(String transNo) {
            info.transNo = transNo;
            return this;
        }

        public Builder productPrice(String productPrice) {
            info.productPrice = productPrice;
            return this;
        }

        public OrderResultInfo build() {
            return info;
        }
    }
}
