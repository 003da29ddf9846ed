package com.solvetor.gamebase.iap;

public enum ConsumptionType {
   UNKNOWN, INSTANT, //This is a typical purchase which should be consumed immediately and then only owned once
   NEVER //Owned items are never consumed
}
