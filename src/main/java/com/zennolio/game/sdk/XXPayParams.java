/*
 * Mutable bean carrying one purchase through the pay flow. The game fills the product, role and
 * server fields, and the order fields are set later. It is Serializable so it can go in a Bundle,
 * which is why DisCount and Order.ShowObj, the field types, also implement Serializable. Every
 * field starts as null or 0 until a setter runs.
 */
package com.zennolio.game.sdk;

import com.zennolio.game.sdk.order.DisCount;
import com.zennolio.game.sdk.order.Order;

import java.io.Serializable;

/**
 * 支付参数：游戏传入商品和角色，下单后补上订单号、折扣和支付页文字（经 Bundle 传给支付框）
 */
public class XXPayParams implements Serializable {
    private String serverId;
    private String serverName;
    private String extension;
    private String productId;
    private String productName;
    private String productDesc;
    private String roleId;
    private String roleName;
    /**
     * The amount as a float, with no currency or unit stored here.
     */
    private float price;
    // 每单一件，与 simulatePay 上报的数量相同
    private int buyNum = 1;
    private String orderID;
    /**
     * There is a setter but no getter, so no code here reads this value back.
     */
    private String ntfUrl;
    private String payChannel;
    /**
     * Both stay null until their setters run, so readers must handle missing discount and display
     * text.
     */
    private DisCount discount;
    private Order.ShowObj showObj;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    /**
     * There is no setter, so this always returns the initial 1.
     */
    public int getBuyNum() {
        return buyNum;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setNtfUrl(String ntfUrl) {
        this.ntfUrl = ntfUrl;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public DisCount getDiscount() {
        return discount;
    }

    public void setDiscount(DisCount discount) {
        this.discount = discount;
    }

    public Order.ShowObj getShowObj() {
        return showObj;
    }

    public void setShowObj(Order.ShowObj showObj) {
        this.showObj = showObj;
    }

    @Override
    public String toString() {
        // Includes the product, role, server and order fields. It leaves out buyNum, ntfUrl,
        // discount and showObj.
        return "XXPayParams{serverId=" + serverId + ", serverName=" + serverName + ", extension=" + extension
                + ", productId=" + productId + ", productName=" + productName + ", productDesc=" + productDesc
                + ", roleId=" + roleId + ", roleName=" + roleName + ", price=" + price + ", orderID=" + orderID
                + ", payChannel=" + payChannel + "}";
    }
}
