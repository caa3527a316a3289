package com.youzan.mobile.zanim.model

/**
 * 消息来源
 */
object MessageSource {

    /**
     * 智能托管
     */
    const val HOSTING = "hosting"
    /**
     * 自动回复
     */
    const val AUTO_REPLY = "auto_reply"
    /**
     * 实时托管回复
     */
    const val REAL_TIME_REPLY = "realtime_reply"
    /**
     * 微信推送
     */
    const val WECHAT_PUSH = "wechat_push"
    /**
     * 微信模板推送
     */
    const val WECHAT_TEMPLATE_PUSH = "wechat_template_push"
    /**
     * 客服下班提示
     */
    const val OFF_WORK_REPLY = "off_work_reply"
    /**
     * 客服欢迎语
     */
    const val WELCOME_REPLY = "welcome_reply"
    /**
     * 客服等待回复
     */
    const val WAITING_REPLY = "waiting_reply"
    /**
     * 商品消息
     */
    const val GOODS = "goods"
    /**
     * 订单消息
     */
    const val ORDER = "order"
    /**
     * 页面消息
     */
    const val PAGE = "page"
    /**
     * 问题列表回复
     */
    const val FAQ_REPLY = "faq_reply"
    /**
     * 会话超时通知
     */
    const val CONSULATION_TIMEOUT = "consultation_timeout"

}
