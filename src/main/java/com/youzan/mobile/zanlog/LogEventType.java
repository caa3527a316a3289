/*
 * Enum of log event kinds, each carrying the string that getEventType returns, "UserEvent" or
 * "NetEvent".
 */
package com.youzan.mobile.zanlog;

/**
 * 事件类型
 *
 */
public enum LogEventType {

    /**
     * 用户行为，例如点击动作等等
     */
    USER_EVENT ("UserEvent"),

    /**
     * 网络状况
     */
    NET_EVENT ("NetEvent");

    String mEventType;

    LogEventType(String type){
        mEventType = type;
    }

    public String getEventType(){
        return mEventType;
    }
}
