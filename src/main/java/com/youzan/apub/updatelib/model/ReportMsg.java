/*
 * A code and message pair that is set once in the constructor and has no getters.
 */
package com.youzan.apub.updatelib.model;

public class ReportMsg {
    private int code;
    private String msg;

    public ReportMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
