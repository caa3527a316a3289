/*
 * Keeps one PublishSubject for each business and event type, binds each business type on the
 * server, and sends incoming pushes to the matching subject. The first entry of a business type
 * starts the shared push subscription and the bind proxy if they are missing, then sends a bind. A
 * failed bind removes that entry. onImResume rebuilds the map but keeps the existing subjects, so
 * subscribers keep receiving after a re-bind.
 */
package com.youzan.mobile.zanim.eventpush

import android.annotation.SuppressLint
import com.youzan.mobile.zanim.IMFactory
import com.youzan.mobile.zanim.api.ApiFactory
import com.youzan.mobile.zanim.model.EventPush
import com.youzan.mobile.zanim.model.EventPushBindRequestBody
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.Collections

@SuppressLint("CheckResult")
object IMEventPush {

  internal val registerMap: MutableMap<String, PushRegitry> =
    Collections.synchronizedMap(LinkedHashMap<String, PushRegitry>())
  private var subscription: Disposable? = null
  private var bindApi: EventPushBindApi? = null

  private fun getOrCreateSubject(
    bizType: String,
    eventType: String,
    subject: PublishSubject<String>? = null
  ): PublishSubject<String> {
    // There is no separator, so bizType "ab" with eventType "c" and bizType "a" with "bc" both
    // give the key "abc" and share a subject.
    val key = "$bizType$eventType"
    return synchronized(registerMap) { if (registerMap.containsKey(key)) {
      // For a key that is already registered, the passed subject is ignored and the stored one is
      // returned.
      registerMap[key]?.observable ?: PublishSubject.create()
    } else {
      val observable = subject ?: PublishSubject.create()
      val pushRegitry = PushRegitry(bizType, eventType, observable)
      // Bind on the server only once per business type
      val item = registerMap.values.find { it.bizType == bizType }
      if (item == null) {
        val api = IMFactory.get().getApi()
        val gson = IMFactory.get().getGson()
        if (null == subscription) {
          subscription = IMFactory.get().getApi().eventPushObservable
            .observeOn(Schedulers.io())
            .subscribe(DispatchConsumer(this::dispatchEvent), IgnoreErrorConsumer)
        }

        if (null == bindApi) {
          bindApi = ApiFactory(api.coreClient, gson).create(EventPushBindApi::class.java)
        }

        bindApi?.let {
          val body = gson.toJson(EventPushBindRequestBody(bizType, null))

          val bindingObservable = it.bindPush(EVENT_PUSH_CHANNEL, body)
          bindingObservable.subscribe(IgnoreValueConsumer, RemoveOnErrorConsumer(key))
        }
      }
      registerMap[key] = pushRegitry
      pushRegitry.observable

    }
    }
  }

  private fun dispatchEvent(eventPush: EventPush) {
    // The key is built exactly as in getOrCreateSubject. Pushes with null content, and pushes with
    // no registered key, are dropped.
    registerMap["${eventPush.bizType}${eventPush.eventType}"]?.run {
      val content = eventPush.content
      if (null != content) {
        observable.onNext(content)
      }
    }
  }

  fun onImResume() {
    synchronized(registerMap) {
      // Takes a snapshot in insertion order and then clears the map, so each business type looks
      // unbound again and gets one new bind. Each old subject is passed back in.
      val old = registerMap.toList()
      registerMap.clear()
      old.forEach { (_, item) ->
        getOrCreateSubject(item.bizType, item.eventType, item.observable)
      }
    }
  }

  fun registerByType(bizType: String, eventType: String): PublishSubject<String> =
    getOrCreateSubject(bizType, eventType)

  data class PushRegitry(
    val bizType: String,
    val eventType: String,
    val observable: PublishSubject<String>
  )
}
