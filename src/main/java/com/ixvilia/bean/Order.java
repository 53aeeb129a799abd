/*
 * A fixed order, built once by its constructor and only read afterwards. MainActivity's Order(...,
 * 1, 600) comes to 1 × 600 = 600 fen, which is 6 yuan.
 */
package com.ixvilia.bean;

/**
 * An order the game hands to ZzManager.pay. price is in fen (1/100 yuan) per item, so the order's
 * total is amount × price fen.
 */
public class Order {
    private String orderNo;
    private String goodsId;
    private String goodsName;
    private int amount;
    private int price;

    /**
     * All five values are stored exactly as given, with no check on them.
     */
    public Order(String orderNo, String goodsId, String goodsName, int amount, int price) {
        this.orderNo = orderNo;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.amount = amount;
        this.price = price;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public int getAmount() {
        return amount;
    }

    public int getPrice() {
        return price;
    }
}
