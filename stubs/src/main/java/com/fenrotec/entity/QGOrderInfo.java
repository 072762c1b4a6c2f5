// Stand-in for the channel SDK core's order.
package com.fenrotec.entity;

public class QGOrderInfo {
    private final String orderSubject;
    private final String productOrderId;
    private final int count;

    public QGOrderInfo(String orderSubject, String productOrderId, int count) {
        this.orderSubject = orderSubject;
        this.productOrderId = productOrderId;
        this.count = count;
    }

    public String getOrderSubject() {
        return orderSubject;
    }

    public String getProductOrderId() {
        return productOrderId;
    }

    public int getCount() {
        return count;
    }
}
