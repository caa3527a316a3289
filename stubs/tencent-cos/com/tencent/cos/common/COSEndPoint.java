/*
 * Stand-in for the old Tencent COS Android SDK (com.tencent.cos, v4), which no registry serves.
 * Only the members the project calls; a put really sends the file to the configured endpoint.
 */
package com.tencent.cos.common;

public enum COSEndPoint {
    COS_SH("cos-sh.example");

    /**
     * Host of the region, or a whole base URL ("http://127.0.0.1:8080"), which then also sets the
     * protocol.
     */
    public String address;

    COSEndPoint(String address) {
        this.address = address;
    }
}
