/*
 * A purchase order record with public fields. The no-arg constructor stamps the date as the
 * current epoch milliseconds in string form and sets the status to CREATED. The full constructor
 * chains to it first, then fills in the remaining fields. toString joins every field into one
 * pipe-separated line.
 */
package com.solvetor.backendshared.objects.users;

import com.badlogic.gdx.utils.TimeUtils;

import java.io.Serializable;

public class Order implements Serializable
{
    public String orderId;
    public String store;
    public String productCode;
    public String date;
    public int quantity;
    public PurchaseType purchaseType;
    public OrderStatus status;

    public Order(){
    	this.date = Long.toString(TimeUtils.millis());
    	this.status = OrderStatus.CREATED;
    }

    public Order(String orderId, String store, String productCode, int quantity, PurchaseType purchaseType) {
        this();
    	this.orderId = orderId;
        this.store = store;
        this.productCode = productCode;
        this.quantity = quantity;
        this.purchaseType = purchaseType;
    }

	@Override
	public String toString()
	{
		return "OrderId " + orderId + " | store " + store + " | productCode " + productCode + " | date " + date + " | quantity " + Integer.toString(quantity) + " | purchaseType " + purchaseType.toString() + " | status " + status.toString();
	}

}
