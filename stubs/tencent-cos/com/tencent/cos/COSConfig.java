/*
 * Stand-in for the old Tencent COS Android SDK (com.tencent.cos, v4), which no registry serves.
 * Only the members the project calls; a put really sends the file to the configured endpoint.
 */
package com.tencent.cos;

import com.tencent.cos.common.COSEndPoint;

public class COSConfig {
    private COSEndPoint endPoint = COSEndPoint.COS_SH;
    private String httpProtocol = "https";
    private int connectionTimeout = 15000;
    private int socketTimeout = 30000;
    private int maxRetryCount = 2;

    public void setEndPoint(COSEndPoint endPoint) {
        this.endPoint = endPoint;
    }

    public void setHttpProtocol(String httpProtocol) {
        this.httpProtocol = httpProtocol;
    }

    /** @param connectionTimeout milliseconds */
    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    /** @param socketTimeout milliseconds */
    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    String baseUrl() {
        return endPoint.address.contains("://") ? endPoint.address : httpProtocol + "://" + endPoint.address;
    }

    int connectionTimeout() {
        return connectionTimeout;
    }

    int socketTimeout() {
        return socketTimeout;
    }

    int maxRetryCount() {
        return maxRetryCount;
    }
}
