/*
 * One log record; getMessage puts its creation time in front of the detail.
 */
package com.youzan.zanlog

import androidx.annotation.Keep
import com.youzan.mobile.zanloggercpp.util.DateUtil
import java.util.Date

@Keep
data class LogBean(
    var biz: String, var type: Int, var sign: String, var detail: String
) {
    /**
     * Set when the bean is built, so beans rebuilt by LogDao.query take the read time.
     */
    private val time: String = DateUtil.format("yyyy-MM-dd HH:mm:ss.SSS", Date())

    @JvmName("getMessage")
    fun getMessage(): String {
        return "time: $time , detail: $detail"
    }
}
