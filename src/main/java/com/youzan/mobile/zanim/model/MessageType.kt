/*
 * Holds the string tags that name each message body type. The values are plain strings, so a type
 * matches only on an exact, case-sensitive equal value. Most values are lowercase words, but
 * SOCKET_PUSH is camel case and SERVICE_CARD is a colon-separated path, so the constant names do
 * not predict the wire values.
 */
package com.youzan.mobile.zanim.model

/**
 * 所有消息体的类型在此处定义
 */
object MessageType {
    /**
     * 服务卡片
     */
    const val SERVICE_CARD = "service_card:self:send"

    /**
     * 文字
     */
    const val TEXT = "text"

    /**
     * 调查问卷、满意度调查
     */
    const val EVALUATION = "evaluation"

    /**
     * 其他应用消息
     */
    const val NOTIFICATION = "notification"

    /**
     * 发送商品
     */
    const val GOODS_TO_SEND = "goods_to_send"

    /**
     * 图片
     */
    const val IMAGE = "image"

    /**
     * 位置
     */
    const val LOCATION = "location"

    /**
     * 系统消息
     */
    const val NOTICE = "notice"

    /**
     * 卡片消息
     */
    const val CARD = "card"

    /**
     * 音频消息
     */
    const val MUSIC = "music"

    /**
     * socket消息
     */
    const val SOCKET_PUSH = "socketPush"

    /**
     * 扫码
     */
    const val SCAN = "scan"

    /**
     * 多图文卡片
     */
    const val MULTICARD = "multicard"

    /**
     * 视频
     */
    const val VIDEO = "video"
    /**
     * This names a body type, unlike MessageSource.FAQ_REPLY, which records where a message came
     * from.
     */
    const val FAQ = "faq"
    const val EVENT = "event"
    /**
     * 拷贝回复聊天内容中的文字
     */
    const val CHECK_CARD_TEXT = "card_text"
    /**
     * The value has no underscore, unlike the constant name.
     */
    const val SOURCE_CARD = "sourcecard"

    /**
     * 求卡卡片消息，自定义
     */
    const val LINK_CARD = "linkcard"

    /**
     * 通知提醒,自定义
     */
    const val PERSIST_NOTICE = "persistnotice"
    const val QRCODE = "qrcode"
    const val LINK = "link"
    const val NEWS = "news"
    const val MINI_PROGRAM = "miniprogrampage"
    /**
     * This is a separate value from MINI_PROGRAM, although the two strings share a suffix.
     */
    const val MINI_PROGRAM_EVALUATION = "evaluation_miniprogrampage"

    /**
     * 语音消息
     */
    const val VOICE = "voice"
    const val PRODUCT_DETAIL = "product_detail"
    const val ORDER_DETAIL = "order_detail"
    const val FILE = "file"
    const val MARKDOWN = "markdown"
    const val CHECK_ORDER = "check_order"
}
