package com.youzan.mobile.tools;

/**
 * Error of the key/value stores (database and file).
 */
public class ClusterException extends Exception {

    public ClusterException(String message) {
        super(message);
    }
}
