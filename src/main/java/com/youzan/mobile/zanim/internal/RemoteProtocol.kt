/*
 * Defines the integer request types, status codes, message-field keys and push-notice strings for
 * the IM protocol, plus two lookups that turn codes into Chinese display text. protocolMessage
 * labels a request type and StatusMapper.map labels a status code; both return a fallback string
 * for unknown values instead of throwing. The only stored lookup state is the SparseArray that
 * StatusMapper fills once in its initializer and then only reads.
 */
package com.youzan.mobile.zanim.internal

import android.util.SparseArray

/**
 * @suppress
 */
object RemoteProtocol {
    /**
     * Request types are distinct ints with gaps (16, 17, 24, 26, 27 and others have no constant),
     * and any value without a constant falls to the else branch of protocolMessage.
     */
    const val REQ_TYPE_WEB_CONNECT = 0 // web连接鉴权
    const val REQ_TYPE_HEARTBEAT = 1 // 心跳
    const val REQ_TYPE_GET_HISTORY_MESSAGE = 2 // 获取历史消息
    const val REQ_TYPE_GET_CONVERSATION_LIST = 3 //获取会话列表
    const val REQ_TYPE_SEND_MESSAGE = 4 //发送消息
    const val REQ_TYPE_MESSAGE_MAKEUP = 5 //消息补偿
    const val REQ_TYPE_CLOSE_SIGNAL = 6 //关闭信号
    const val REQ_TYPE_AUTH = 7 // 统一连接鉴权
    const val REQ_TYPE_TIMEOUT = 8 // 踢用户下线
    const val REQ_TYPE_OFFLINE = 9 // 服务端踢用户下线
    const val REQ_TYPE_REGISTER_PROCESS = 10 // 注册进程
    const val REQ_TYPE_RECEIVER_MSG = 11 // 接收消息
    const val REQ_TYPE_GET_UNREAD_NUM = 12 // 获取未读消息数
    const val REQ_TYPE_GET_CONVERSATIONID = 13 // 获取会话id
    const val REQ_TYPE_CLEAR_UNREAD = 14 // 未读数清0
    const val REQ_TYPE_CUSTOMER = 15 // 回复客户
    const val REQ_TYPE_GET_RECEPTION = 18 //获取用户在线状态
    const val REQ_TYPE_DELETE_CONVERSATION = 19//删除会话
    const val REQ_TYPE_GET_NEXT_RECEIVER = 20//获取下一个接待人
    const val REQ_TYPE_QUIT_RECEIVE = 21//主动退出接待
    const val REQ_TYPE_RECEIVE_CUSTOM = 22//主动接待客户
    const val REQ_TYPE_GET_RECEIVE_CUSTOM_LIST = 23//获取待接待列表
    const val REQ_TYPE_SET_MAX_RECEIVE_COUNT = 25//设置最大接待数
    const val REQ_TYPE_INIT_RECEIVE_WHEN_LOGIN = 28//登录时初始化接待
    const val REQ_TYPE_GET_HISTORY_RECEIVE_LIST = 33//获取接待列表
    const val REQ_TYPE_FETCH_RECEPTION_LIST = 34//获取接待客服列表
    const val REQ_TYPE_SET_WEB_OFFLINE = 35 //WEB踢用户下线
    /**
     * INVITE_ADMIN is a request type like the REQ_TYPE_ codes and gets its own branch in
     * protocolMessage, even though its name lacks the prefix.
     */
    const val INVITE_ADMIN = 44//邀请客服加入
    const val REQ_TYPE_GET_UNREAD_NUM_AND_LAST_MSGID = 41 // 获取未读消息数和最后一条消息ID
    const val REQ_TYPE_RECEPTION_STATUS = 47 // 获取接待状态
    const val REQ_TYPE_SET_ONLINE_STATUS = 48 // 设置在线状态
    const val REQ_TYPE_TRANSFER_CUSTOMER = 49 // 转接给其他管理员
    const val REQ_TYPE_BATCH_KICK_CUSTOMER = 59 // 批量结束会话

    const val REQ_TYPE_CLICK_FAQ = 70 // 点击常见问题(FAQ)

    /**
     * The event-push codes 100 and 101 are the only ones that protocolMessage labels in English.
     */
    const val REQ_TYPE_RECV_EVENT_PUSH = 100 // 接收events Push
    const val REQ_TYPE_BIND_EVENT_PUSH = 101   //绑定events Push

    /**
     * Picks the label with a when over the constants; because every value is distinct, branch
     * order does not change the result, and an unlisted type such as 16 returns the fallback text
     * with the number embedded.
     */
    fun protocolMessage(reqType: Int) : String {
        return when(reqType) {
            REQ_TYPE_WEB_CONNECT -> "Web连接鉴权"
            REQ_TYPE_HEARTBEAT -> "心跳"
            REQ_TYPE_GET_HISTORY_MESSAGE -> "获取历史消息"
            REQ_TYPE_GET_CONVERSATION_LIST -> "获取会话列表"
            REQ_TYPE_SEND_MESSAGE -> "发送消息"
            REQ_TYPE_MESSAGE_MAKEUP -> "消息补偿"
            REQ_TYPE_CLOSE_SIGNAL -> "关闭信号"
            REQ_TYPE_AUTH -> "统一连接鉴权"
            REQ_TYPE_TIMEOUT -> "踢用户下线"
            REQ_TYPE_OFFLINE -> "服务端踢用户下线"
            REQ_TYPE_REGISTER_PROCESS -> "注册进程"
            REQ_TYPE_RECEIVER_MSG -> "接收消息"
            REQ_TYPE_GET_UNREAD_NUM -> "获取未读消息数"
            REQ_TYPE_GET_CONVERSATIONID -> "获取会话id"
            REQ_TYPE_CLEAR_UNREAD -> "未读数清0"
            REQ_TYPE_CUSTOMER -> "回复客户"
            REQ_TYPE_GET_RECEPTION -> "获取用户在线状态"
            REQ_TYPE_DELETE_CONVERSATION -> "删除会话"
            REQ_TYPE_GET_NEXT_RECEIVER -> "获取下一个接待人"
            REQ_TYPE_QUIT_RECEIVE -> "主动退出接待"
            REQ_TYPE_RECEIVE_CUSTOM -> "主动接待客户"
            REQ_TYPE_GET_RECEIVE_CUSTOM_LIST -> "获取待接待列表"
            REQ_TYPE_SET_MAX_RECEIVE_COUNT -> "设置最大接待数"
            REQ_TYPE_INIT_RECEIVE_WHEN_LOGIN -> "登录时初始化接待"
            REQ_TYPE_GET_HISTORY_RECEIVE_LIST -> "获取历史接待列表（我的客户）"
            REQ_TYPE_FETCH_RECEPTION_LIST -> "获取当前会话的接待客服列表"
            REQ_TYPE_SET_WEB_OFFLINE -> "将web端踢下线"
            INVITE_ADMIN -> "邀请客服加入"
            REQ_TYPE_GET_UNREAD_NUM_AND_LAST_MSGID -> "获取未读消息数和最后一条msg_id"
            REQ_TYPE_RECEPTION_STATUS -> "获取接待状态 (最大接入、已接入、排队中)"
            REQ_TYPE_SET_ONLINE_STATUS -> "设置用户在线状态"
            REQ_TYPE_TRANSFER_CUSTOMER -> "转接客户给其他管理员"
            REQ_TYPE_BATCH_KICK_CUSTOMER -> "批量结束会话"
            REQ_TYPE_RECV_EVENT_PUSH -> "eventPush"
            REQ_TYPE_CLICK_FAQ -> "点击常见问题(FAQ)"
            REQ_TYPE_BIND_EVENT_PUSH -> "BindEventPush"
            else -> "未知协议 - reqType: $reqType"
        }
    }

    /**
     *  交互接口响应标识
     */
    object StatusCode {
        /**
         * These are plain vals, not const, so Java code reaches them through
         * RemoteProtocol.StatusCode.INSTANCE getters.
         */
        val SERVER_CODE_REQUEST_SUCCESS = 0 //请求成功
        val SERVER_CODE_REQUEST_FAIL = 1 //请求失败
        val SERVER_CODE_PARAM_ERROR = 2 //入参错误
        val SERVER_CODE_REQUEST_TIMEOUT = 3 //请求超时
        val SERVER_CODE_USER_STATUS_ERROR = 4 //用户状态丢失
        val MINIPROGRAM_SEND_LIMIT = 8//小程序消息发送限制
        val OUT_DATED = 9
        /**
         * The send-state values form a separate scale: IM_SEND_SUCCESS shares value 1 with
         * SERVER_CODE_REQUEST_FAIL, so StatusMapper.map(1) gives the failure text and is meant for
         * server and local error codes only.
         */
        val IM_SENDING = -1//消息发送中
        val IM_SEND_FAILURE = -2//消息发送失败
        val IM_SEND_SUCCESS = 1//消息发送成功

        /**
         * Codes from 2001 up describe failures detected on the client (network, timeout,
         * parameters, JSON, empty body, socket), so they never overlap the small server codes.
         */
        val CODE_NETWORK_DISCONNECT = 2001 //网络断开
        val CODE_REQUEST_TIMEOUT = 2002 //本地请求超时
        val CODE_PARAM_ERROR = 2003 //本地入参错误
        val CODE_JSON_DECODE_ERROR = 2004 //JSON解析错误
        val CODE_BODY_IS_NULL = 2005 //返回数据为空
        val CODE_SOCKET_DISCONNECT = 2006//socket断开连接

        /**
         * The 21xx range covers file and IO failures, and 2901 covers failure to open the socket.
         */
        val CODE_IO_EXCEPTION = 2101 //读写IO异常
        val CODE_FILEUPLOAD_NOFILE = 2102//上传文件为空

        val CODE_SOCKET_FAIL = 2901//socket连接失败
    }

    /**
     * 消息类型
     */
    object MsgType {
        /**
         * Values expected in the msg_type field named by Param.IM_MSG_TYPE.
         */
        val TEXT = "text"
        val IMAGE = "image"
        val VOICE = "voice"
    }

    /**
     * Maps status codes to user-facing error text; codes never put into the table, such as 0, 8, 9
     * or the send states, return the default "未定义的错误".
     */
    object StatusMapper {
        /**
         * An int-keyed Android SparseArray, so this object needs the Android runtime; it is filled
         * once when the object is first accessed and only read afterwards.
         */
        private val statusMessages = SparseArray<String>()

        /**
         * with(StatusCode) lets the code names resolve without a prefix; every key is different,
         * so no put overwrites another.
         */
        init {
            with(StatusCode){
                statusMessages.put(SERVER_CODE_REQUEST_FAIL, "请求失败！")
                statusMessages.put(SERVER_CODE_PARAM_ERROR, "入参错误！")
                statusMessages.put(SERVER_CODE_REQUEST_TIMEOUT, "请求超时！")
                statusMessages.put(SERVER_CODE_USER_STATUS_ERROR, "用户状态丢失！")
                statusMessages.put(CODE_NETWORK_DISCONNECT, "网络断开！")
                statusMessages.put(CODE_REQUEST_TIMEOUT, "本地请求超时！")
                statusMessages.put(CODE_PARAM_ERROR, "本地入参错误！")
                statusMessages.put(CODE_JSON_DECODE_ERROR, "JSON解析错误！")
                statusMessages.put(CODE_BODY_IS_NULL, "返回数据为空！")
                statusMessages.put(CODE_IO_EXCEPTION, "读写IO异常！")
                statusMessages.put(CODE_SOCKET_FAIL, "Socket连接失败！")
                statusMessages.put(CODE_SOCKET_DISCONNECT, "Socket连接被断开!")
                statusMessages.put(CODE_FILEUPLOAD_NOFILE, "文件上传时，文件为空!")
            }
        }

        /**
         * 根据状态码获取提示信息
         * @param `status` 状态码
         * @return 提示信息
         */
        fun map(status: Int): String = statusMessages.get(status, "未定义的错误")
    }

    /**
     * JSON keys for the fields of one chat message, kept together so that readers and writers of a
     * message use the same names.
     */
    object Param {
        val IM_SENDER_ID = "sender_id"
        val IM_MSG_TYPE = "msg_type"
        val IM_SENDER_NICKNAME = "sender_nickname"
        val IM_SENDER_AVATAR = "sender_avatar"
        val IM_CONTENT = "content"
        val IM_CREATE_TIME = "create_time"
        val IM_OPERATE_TIME = "operate_time"
        val IM_CONVERSATION_ID = "conversation_id"
        val IM_IS_SELF = "is_self"
        val IM_MSG_REQ_ID = "msg_req_id"
        val IM_MSG_SOURCE = "source"
        val IM_MSG_ID = "msg_id"
    }

    val IM_VERSION = 8
    val IM_ENDPOINT = "endpoint"
    val IM_TOKEN = "token"
    val IM_ANDROID = "android"
    /**
     * These three values are bare integers; nothing here states their unit, so callers must supply
     * it.
     */
    val IM_SERVICE_TIMEOUT = 10000//chat service 请求时间
    val TIMER_TASK_TIMEOUT = 15000 //定时扫描时间
    val TIMER_SLEEP_STAMPS = 5000//扫描间隔时间

    /////// ********** 服务端主动推送事件或通知  begin ********** ///////

    //离开了客服
    @JvmStatic
    val NOTICE_TYPE_ADMIN_LEAVE = "quitReception"
    //进入了客服
    @JvmStatic
    val NOTICE_TYPE_ADMIN_INVITE = "entertain"
    //用户在线状态变更
    @JvmStatic
    val NOTICE_TYPE_ONLINE_STATUS_CHANGED = "onlineStatusChanged"
    //未读数被清空
    @JvmStatic
    val NOTICE_TYPE_CLEAR_UNREAD = "cleanUnread"
    //推送最大接待数修改
    @JvmStatic
    val NOTICE_TYPE_MAX_RECEIVED_CHANGED = "maxReceiveChanged"
    //转接给其他管理员
    @JvmStatic
    val NOTICE_TYPE_TRANSFER_CUSTOMER = "transfer"
    //等待队列增加
    @JvmStatic
    val NOTICE_TYPE_ADD_WAITING = "waitingAdded"
    //等待队列减少
    @JvmStatic
    val NOTICE_TYPE_REDUCE_WAITING = "waitingReduced"
    //未知通知类型
    @JvmStatic
    val NOTICE_TYPE_UNKNOWN = "unknown"

    /////// ********** 服务端主动推送事件或通知  end ********** ///////

}
