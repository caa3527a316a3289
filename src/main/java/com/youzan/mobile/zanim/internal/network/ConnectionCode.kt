/*
 * Numeric codes sent with connection state changes: 200 for success, 501 to 508 naming the stage
 * that failed.
 */
package com.youzan.mobile.zanim.internal.network

internal object ConnectionCode {
    val SUCCESS = 200
    val REQUEST_DISCONNECT = 501
    val CONN_TIME_OUT = 502
    val CONN_IO_EXCEPTION = 503
    val CONN_SECUTIRY_EXCEPTION = 504
    val UNKNOWN_EXCEPTION = 505
    val READ_EXCEPTION = 506
    val WRITE_IO_EXCEPTION = 507
    val WRITE_UNKNOWN_EXCEPTION = 508
}
