package com.bun.miitmdid.interfaces;

/** Stand-in for the OAID SDK's id holder (see MdidSdkHelper). */
public interface IdSupplier {
    String getOAID();
}
