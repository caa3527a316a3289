/*
 * Keeps a timestamped log in memory that is also written to logcat and pushed to one observer.
 * appendlog formats each entry and appends it to a shared buffer. Once toObservale has been
 * subscribed, it emits the whole buffer each time, not just the new line.
 */
package com.youzan.mobile.push

import android.util.Log
import com.youzan.mobile.push.ext.safelyOnNext
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ZanPushLogger {
   internal var TAG = "ZanPush"
      private set
   private val logBuffer = StringBuffer()

   private val dateFormat = SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.CHINA)

   private var logEmitter : ObservableEmitter<String>? = null

   fun appendlog(log: String?) {
      // A null message is dropped without being logged or buffered.
      log ?: return
      val time = dateFormat.format(Date())
      val content = "$time: $log"
      Log.i(TAG, content)

      logBuffer.append("$content\n")
      // Before anyone subscribes, the emitter is null and entries are only buffered.
      logEmitter?.safelyOnNext(logBuffer.toString())
   }

   fun clearlog() {
      logBuffer.delete(0, logBuffer.length)
   }

   fun getlog(): String {
      return logBuffer.toString()
   }

   fun logE(message: String?, throwable: Throwable?) {
      Log.e(TAG, message, throwable)
   }

   fun logI(message: String?) {
      Log.i(TAG, message ?: "")
   }

   private object LogEmitterSubscriber : ObservableOnSubscribe<String> {
      override fun subscribe(emitter: ObservableEmitter<String>) {
         // Only the latest subscriber's emitter is kept, so an earlier subscriber stops receiving
         // entries.
         logEmitter = emitter
      }
   }

   private val logObservable : Observable<String> = Observable.create(LogEmitterSubscriber)

   fun toObservale(): Observable<String> {
      return logObservable
   }

}
