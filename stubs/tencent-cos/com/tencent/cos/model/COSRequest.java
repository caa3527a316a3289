/*
 * Stand-in for the old Tencent COS Android SDK (com.tencent.cos, v4), which no registry serves.
 * Only the members the project calls; a put really sends the file to the configured endpoint.
 */
package com.tencent.cos.model;

public class COSRequest {
}
