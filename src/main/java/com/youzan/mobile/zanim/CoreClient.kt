/*
 * Binds to CoreService and exchanges Android Messages with it, sending requests as a `what` code
 * plus a Bundle and receiving replies on a main-looper Handler. Outgoing requests pass through
 * `dispatchMessage`, which holds them in one queue until the service is bound and, if they need
 * auth, in a second queue until the remote auth succeeds. Replies are JSON responses routed by
 * `reqType` to the heartbeat, the auth logic, the push subjects, or per-request callbacks keyed by
 * request id. Connection-state messages update shared flags, emit Rx events and schedule delayed
 * reconnects. The expected order is `startUp` to bind, `connect` to reach the server, `auth` to
 * authenticate, and `shutdown` to reset and unbind.
 */
package com.youzan.mobile.zanim

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.annotation.VisibleForTesting
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.MalformedJsonException
import com.youzan.mobile.core.R
import com.youzan.mobile.growinganalytics.AnalyticsAPI
import com.youzan.mobile.zanim.api.ApiFactory
import com.youzan.mobile.zanim.internal.PendingParameter
import com.youzan.mobile.zanim.internal.RemoteProtocol
import com.youzan.mobile.zanim.internal.network.Callback
import com.youzan.mobile.zanim.internal.network.ConnectionCode
import com.youzan.mobile.zanim.model.EventPush
import com.youzan.mobile.zanim.state.AdminIdStore
import com.youzan.mobile.zanim.util.NetworkUtil
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.io.IOException
import java.util.Collections
import java.util.UUID
import kotlin.jvm.JvmOverloads
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the ServiceConnection for its own binding and as the HeartbeatDial the Heartbeat uses to
 * send pings and report breakdowns; `gson` both encodes requests and decodes responses.
 */
open class CoreClient @JvmOverloads constructor(
    /**
     * global context do not hold Activity context
     */
    val context: Context,
    private val host: String,
    private val port: Int,
    private val gson: Gson) : ServiceConnection, HeartbeatDial {

  //最大可重试次数
  private val maxRetryTimes = 30

  //重试间隔
  private val reconnectDelay = 3000L

  /**
   * Pending result callbacks keyed by request id: added by `sendToServer`, removed when a response
   * with that id arrives or by `dropRequest`, and cleared by `resetState`.
   */
  private val callbacks = mutableMapOf<String, Callback>()

  // 2: disconnected
  private val connectSubject = BehaviorSubject.createDefault(2)
  /**
   * Publish subjects deliver only later events to new subscribers, while `connectSubject` replays
   * its latest value.
   */
  private val eventPushSubject = PublishSubject.create<EventPush>()
  private val responseSubject = PublishSubject.create<Response>()
  private val stateChangeSubject = PublishSubject.create<StateChange>()
  /**
   * Carries both the states reported by the service and the auth, kick-off and server-invalid
   * values this class pushes itself.
   */
  val connectObservable: Observable<Int> = connectSubject
  val pushObservable: Observable<Response> = responseSubject
  val connectChangeObservable: Observable<StateChange> = stateChangeSubject
  val eventPushObservable: Observable<EventPush> = eventPushSubject

  /**
   * Set as `replyTo` on every outgoing message and registered with the service on bind; its
   * handler runs on the main looper, so all replies are handled on the main thread.
   */
  private val replyMessenger: Messenger = Messenger(MainHandler(Looper.getMainLooper()))
  /**
   * Holds every dispatch made while the service is unbound; drained in insertion order by
   * `onServiceConnected`.
   */
  private val serviceConnectPendingQueue =
      Collections.synchronizedList(mutableListOf<PendingParameter>())
  /**
   * Plain list guarded by `synchronized(remoteAuthPendingQueue)` blocks; holds requests that need
   * auth until auth succeeds, and is emptied on auth failure.
   */
  private val remoteAuthPendingQueue = arrayListOf<PendingParameter>()
  @VisibleForTesting
  internal val heartbeat: Heartbeat
  /**
   * Saved by each auth call so `reconnectWithAuth` can resend the same credentials; `resetState`
   * keeps them.
   */
  private var token: String? = null
  private var channelTypes: String? = null
  private var connectState = State.IM_DISCONNECTED
  private val mainHandler = Handler(Looper.getMainLooper())
  /**
   * Counts reconnect attempts toward `maxRetryTimes`; reset to 0 on CONNECTED and in `resetState`.
   */
  private var retryConnectTimes: Int = 0
  private var serviceMessenger: Messenger? = null
  private var connectedToService: Boolean = false
  private var connectedToRemote: Boolean = false
  /**
   * Set to true by `connect` and to the argument of `disconnect`; read when a DISCONNECTED state
   * arrives to decide whether to schedule a reconnect.
   */
  @Volatile
  private var preferToReconnect: Boolean = false
  private var authenticated: Boolean = false
  private var started: Boolean = false

  /**
   * Called with the context, admin id and kdt id once remote auth succeeds
   */
  var authTrigger: ((Context, String, String) -> Unit)? = null

  val isConnected: Boolean
    get() = this.connectedToRemote && this.connectedToService

  val isAuthenticated: Boolean
    get() = this.authenticated

  init {
    this.heartbeat = Heartbeat(this)
  }

  /**
   * Returns to the unbound, unauthenticated state. Queued requests and registered callbacks are
   * dropped without being notified. `token`, `channelTypes` and `preferToReconnect` are left as
   * they are.
   */
  private fun resetState() {
    started = false
    serviceMessenger = null
    authenticated = false
    connectedToRemote = false
    connectedToService = false
    callbacks.clear()
    serviceConnectPendingQueue.clear()
    remoteAuthPendingQueue.clear()
    retryConnectTimes = 0
    heartbeat.stop()
    connectState = State.IM_DISCONNECTED
  }

  /**
   * Queues or sends the connect request before the auth request, so the service receives them in
   * that order. Both use `needAuth = false` and are not held back for auth.
   */
  private fun reconnectWithAuth() {
    connect()
    val localToken: String? = token
    val localChannelTypes: String? = channelTypes
    if (null != localToken && null != localChannelTypes) {
      sendAuthRequest(localToken, localChannelTypes)
    }
  }

  /**
   * Each item is removed only after it is dispatched. Draining the service queue after
   * `connectedToService` is set can move needAuth items into the auth queue. For example, a ping
   * queued before binding, with auth still pending, ends up in `remoteAuthPendingQueue`.
   */
  private fun sendPendingParameters(
      iterable: MutableIterable<PendingParameter>) {
    try {
      val iterator = iterable.iterator()
      while (iterator.hasNext()) {
        val item = iterator.next()
        dispatchMessage(item.what, item.reqId, item.args, item.needAuth)
        iterator.remove()
      }
    } catch (e: RemoteException) {
      Log.e(ApiFactory.TAG, "call remote produces exception", e)
    }
  }

  /**
   * No callback is registered; the result is handled in the REQ_TYPE_AUTH branch of
   * `handleResponse`. The request is sent as `what` 4 with the serialized Request under "DATA",
   * bypassing the auth queue.
   */
  private fun sendAuthRequest(token: String, channelTypes: String) {
    //save local to reconnect
    this.token = token
    this.channelTypes = channelTypes
    //request auth
    val reqId = createUniqueId()
    // 7: auth request
    val authRequest =
        Request(RemoteProtocol.IM_VERSION, RemoteProtocol.REQ_TYPE_AUTH, reqId, channelTypes,
            gson.toJson(mapOf(RemoteProtocol.IM_ENDPOINT to RemoteProtocol.IM_ANDROID,
                RemoteProtocol.IM_TOKEN to token)))
    val bundle = Bundle()
    bundle.putString("DATA", gson.toJson(authRequest))
    dispatchMessage(4, reqId, bundle, false)
  }

  /**
   * `name` is used only for logging. When `serviceMessenger` is null the safe call skips the send
   * and the message is lost.
   */
  private fun sendToService(what: Int, bundle: Bundle?) {
    val name = when (what) {
      2 -> "REQUEST_CONNECT_SERVER"
      3 -> "REQUEST_DISCONNECT_SERVER"
      4 -> "REQUEST_MSG"
      5 -> "REQUEST_CLIENT_MESSENGER"
      else -> "ELSE"
    }
    val msg = Message.obtain()
    msg.what = what
    msg.replyTo = replyMessenger
    msg.data = bundle
    try {
      Log.d(ApiFactory.TAG, name + ": from client, send to server")
      if (null == serviceMessenger) Log.i("ZanIM", "serviceMessenger == null")
      serviceMessenger?.send(msg)
    } catch (e: RemoteException) {
      Log.e(ApiFactory.TAG, "send to server onError", e)
    }
  }

  /**
   * Every state goes to `connectSubject`, but only four transitions produce a StateChange. For
   * example, CONNECTED followed by CONNECTED emits nothing on `stateChangeSubject`.
   */
  private fun updateConnectState(newState: Int) {
    val oldState = connectState
    connectState = newState
    connectSubject.onNext(newState)

    if (oldState == State.IM_CONNECTING && newState == State.IM_CONNECTED) {
      stateChangeSubject.onNext(StateChange.CONNECTING_TO_CONNECTED)
    } else if (oldState == State.IM_CONNECTED && newState == State.IM_DISCONNECTED) {
      stateChangeSubject.onNext(StateChange.CONNECTED_TO_DISCONNECTED)
    } else if (oldState == State.IM_DISCONNECTED && newState == State.IM_CONNECTING) {
      stateChangeSubject.onNext(StateChange.DISCONNECTED_TO_CONNECTING)
    } else if (oldState == State.IM_CONNECTING && newState == State.IM_DISCONNECTED) {
      stateChangeSubject.onNext(StateChange.CONNECTING_TO_DISCONNECTED)
    }
  }

  /**
   * A body that fails to parse throws out of here to MainHandler, which discards the exception.
   */
  private fun handleResponse(json: String) {
    val response = gson.fromJson(json, Response::class.java)
    when (response.reqType) {
      // pong
      RemoteProtocol.REQ_TYPE_HEARTBEAT -> {
        heartbeat.pong()
      }
      // On success the heartbeat starts and the stored ids are refreshed before the queued
      // requests are flushed.
      RemoteProtocol.REQ_TYPE_AUTH -> {
        //remote auth result
        if (response.status == RemoteProtocol.StatusCode.SERVER_CODE_REQUEST_SUCCESS) {
          this.authenticated = true
          connectSubject.onNext(State.IM_AUTH_OK)
          heartbeat.start()
          // If the body lacks `admin_id` or `kdt_id`, AdminIdStore keeps its previous value, so
          // the tracking and trigger below may see older ids.
          saveAdminId(response.body)
          saveKdtId(response.body)
          var roleType = IMFactory.get().api.role()?.type ?: "未知"
          var userId = AdminIdStore.adminId ?: "未知"
          var kdtId = AdminIdStore.kdtId ?: "未知"
          AnalyticsAPI.get(context)
              .buildEvent(AnalysisInternal.ZIM_ACTIVE_USER)
              .params(mapOf(
                  "roletype" to roleType,
                  "userid" to userId,
                  "sourceType" to "ZIMSDK",
                  "kdtid" to kdtId
              )).track()
          val adminId = AdminIdStore.adminId
          val storedKdtId = AdminIdStore.kdtId
          // `authTrigger` fires only when both ids are non-null.
          if (adminId != null && storedKdtId != null) {
            authTrigger?.also {
              it.invoke(context, adminId, storedKdtId)
            }
          }
          // `authenticated` is already true at this point, so `dispatchMessage` sends each drained
          // item directly instead of queueing it again.
          synchronized(remoteAuthPendingQueue) {
            sendPendingParameters(remoteAuthPendingQueue)
          }
        } else {
          // Queued requests are discarded, but their callbacks stay in `callbacks` until
          // `dropRequest` or `resetState`.
          authenticated = false
          connectSubject.onNext(State.IM_AUTH_FAILED)
          synchronized(remoteAuthPendingQueue) {
            remoteAuthPendingQueue.clear()
          }
        }
      }
      // `disconnect(false)` clears `preferToReconnect`, so the DISCONNECTED state that follows
      // does not schedule a reconnect.
      RemoteProtocol.REQ_TYPE_OFFLINE -> {
        //被踢下线
        connectSubject.onNext(State.IM_KICK_OFF)
        heartbeat.stop()
        disconnect(false)
      }
      // server push
      RemoteProtocol.REQ_TYPE_RECEIVER_MSG -> {
        responseSubject.onNext(response)
      }
      // event push
      RemoteProtocol.REQ_TYPE_RECV_EVENT_PUSH -> {
        // Event pushes whose body fails to decode are silently skipped.
        try {
          eventPushSubject.onNext(
              gson.fromJson<EventPush>(response.body, object : TypeToken<EventPush>() {}.type))
        } catch (ignored: Exception) {
        }

      }
      else -> {
        //request result
        val callback = removeCallback(response.reqId) ?: return
        // Reached only when a callback was registered for this reqId. It has already been removed,
        // so each request is answered at most once. Responses with no callback, such as unmatched
        // ids, return early.
        val status = response.status
        try {
          //request fail
          if (status != RemoteProtocol.StatusCode.SERVER_CODE_REQUEST_SUCCESS) {
            // A failure with no body uses the message mapped from the status code.
            if (TextUtils.isEmpty(response.body)) {
              throw MessageException(status, RemoteProtocol.StatusMapper.map(status))
            }
            //code and body msg
            when {
              // `&&` binds tighter than `||`, and an empty body has already thrown, so this branch
              // covers every status except MINIPROGRAM_SEND_LIMIT and OUT_DATED. Both branches
              // read "msg" the same way. For example, OUT_DATED with body {"msg":"x"} throws
              // MessageException(OUT_DATED, "x").
              TextUtils.isEmpty(response.body)
                  || status != RemoteProtocol.StatusCode.MINIPROGRAM_SEND_LIMIT
                  && status != RemoteProtocol.StatusCode.OUT_DATED -> {
                //标准错误消息
                val parser = JSONObject(response.body)
                val errMsg = if (parser.has("msg")) parser["msg"] as String else ""
                throw MessageException(status, errMsg)
              }

              else -> {
                //小程序错误码特殊处理
                val parser = JSONObject(response.body)
                val errMsg = if (parser.has("msg")) parser["msg"] as String else ""
                throw MessageException(status, errMsg)
              }
            }
          }

          // The body is decoded with the adapter for the callback's declared type. A successful
          // response with an empty body is reported as CODE_BODY_IS_NULL.
          val typeAdapter = gson.getAdapter(callback.type)
          if (TextUtils.isEmpty(response.body)) {
            //body is null
            val code = RemoteProtocol.StatusCode.CODE_BODY_IS_NULL
            throw MessageException(code, RemoteProtocol.StatusMapper.map(code))
          }
          val decodeResponse = typeAdapter.fromJson(response.body)
          callback.call(decodeResponse)
        } catch (e: MessageException) {
          callback.onError(e)
        } catch (e: MalformedJsonException) {
          val code = RemoteProtocol.StatusCode.CODE_IO_EXCEPTION
          callback.onError(MessageException(code))
          Log.e(ApiFactory.TAG, "gson convert produce MalformedJsonException", e)
        } catch (e: IllegalStateException) {
          val code = RemoteProtocol.StatusCode.CODE_IO_EXCEPTION
          callback.onError(MessageException(code))
          Log.e(ApiFactory.TAG, "gson convert produce IllegalStateException", e)
        } catch (e: IOException) {
          val code = RemoteProtocol.StatusCode.CODE_IO_EXCEPTION
          callback.onError(MessageException(code))
          Log.e(ApiFactory.TAG, "gson convert produce IOException", e)
        } catch (e: JSONException) {
          val code = RemoteProtocol.StatusCode.CODE_IO_EXCEPTION
          callback.onError(MessageException(code))
          Log.e(ApiFactory.TAG, "json parse produce JSONException", e)
        } catch (e: JsonParseException) {
          val code = RemoteProtocol.StatusCode.CODE_IO_EXCEPTION
          callback.onError(MessageException(code))
          Log.e(ApiFactory.TAG, "gson convert produce JsonParseException", e)
        }
      }
    }
  }

  /**
   * A missing key leaves the stored value unchanged; any exception while parsing stores an empty
   * string.
   */
  private fun saveKdtId(json: String?) {
    try {
      val parser = JSONObject(json)
      if (parser.has("kdt_id")) {
        AdminIdStore.kdtId = parser.getString("kdt_id") ?: ""
      }
    } catch (ignored: Exception) {
      AdminIdStore.kdtId = ""
    }
  }

  private fun saveAdminId(json: String?) {
    try {
      val parser = JSONObject(json)
      if (parser.has("admin_id")) {
        AdminIdStore.adminId = parser.getString("admin_id") ?: ""
      }
    } catch (ignored: Exception) {
      AdminIdStore.adminId = ""
    }
  }

  /**
   * A null or empty id returns null without touching the map.
   */
  private fun removeCallback(reqId: String?): Callback? {
    return if (!TextUtils.isEmpty(reqId)) callbacks.remove(reqId) else null
  }

  private fun putCallback(reqId: String, callback: Callback) {
    callbacks.put(reqId, callback)
  }

  /**
   * Once the count reaches 30, reconnecting stops with IM_SERVER_INVALID and a toast. Only
   * failures that are not timeouts, with the network available, add to the count. Timeouts and
   * offline periods retry every 3 s without limit. With 30 straight counted failures, the 31st
   * DISCONNECTED stops retrying.
   */
  private fun scheduleReconnect(timeout: Boolean) {
    //不立即重试
    if (retryConnectTimes >= maxRetryTimes) {
      connectSubject.onNext(State.IM_SERVER_INVALID)
      Log.e("ZanIM", "IM_SERVER_INVALID")
      Toast.makeText(context, R.string.zanim_connect_im_server_failed, Toast.LENGTH_LONG).show()
      return
    }
    if (NetworkUtil.isNetWorkAvailable(context) && !timeout) {
      retryConnectTimes++
    }

    val delayRunnable = object : Runnable {
      override fun run() {
        Log.i("ZanIM", "try to reconnect")
        reconnectWithAuth()
      }
    }
    mainHandler.postDelayed(delayRunnable, reconnectDelay)
  }

  /**
   * Two gates apply in order. An unbound service queues everything, whatever `needAuth` is. A
   * bound but unauthenticated client queues only `needAuth` requests. Connect, disconnect and auth
   * pass `false`, so they go out before auth.
   */
  private fun dispatchMessage(
      what: Int, reqId: String, bundle: Bundle?, needAuth: Boolean) {
    val name = when (what) {
      2 -> "REQUEST_CONNECT_SERVER"
      3 -> "REQUEST_DISCONNECT_SERVER"
      4 -> "REQUEST_MSG"
      else -> "ELSE"
    }

    //service not connect
    if (!connectedToService) {
      Log.i("ZanIM", "enter serviceConnectPendingQueue, what = $what")
      val pendingParameter = PendingParameter(what, reqId, needAuth, bundle)
      serviceConnectPendingQueue.add(pendingParameter)
      Log.d(ApiFactory.TAG, name + ": from client into service queue")
      return
    }
    //remote hasn't authed
    if (!authenticated && needAuth) {
      Log.i("ZanIM", "enter remoteAuthPendingQueue, what = $what")
      val pendingParameter = PendingParameter(what, reqId, needAuth, bundle)
      synchronized(remoteAuthPendingQueue) {
        remoteAuthPendingQueue.add(pendingParameter)
      }
      Log.d(ApiFactory.TAG, name + ": from client into auth queue")
      return
    }

    sendToService(what, bundle)
  }

  fun auth(token: String, channelTypes: String) {
    sendAuthRequest(token, channelTypes)
  }

  /**
   * Passing `true` makes the resulting DISCONNECTED state schedule a reconnect.
   */
  override fun breakDown() {
    Log.i("ZanIM", "heart beat breakdown")
    disconnect(true)
  }

  /**
   * `preferToReconnect` is set even when already connected. The connect request carries host and
   * port and may wait in the service queue if the service is not yet bound.
   */
  fun connect() {
    Log.i("ZanIM", "connect")
    preferToReconnect = true
    Log.i("ZanIM", "connectedToRemote = $connectedToRemote, connectedToService = $connectedToService")
    if (!connectedToRemote) {
      val bundle = Bundle()
      bundle.putString("HOST", host)
      bundle.putInt("PORT", port)
      dispatchMessage(2, createUniqueId(),
          bundle, false)
    }
  }

  /**
   * Random UUID strings serve as request ids for callbacks and queue entries.
   */
  fun createUniqueId(): String {
    return UUID.randomUUID().toString()
  }

  /**
   * The flag is set even when no request is sent. The local connection flags are cleared only when
   * the service later reports DISCONNECTED.
   */
  fun disconnect(preferToReconnect: Boolean = false) {
    this.preferToReconnect = preferToReconnect
    if (connectedToRemote) {
      dispatchMessage(3, createUniqueId(),
          Bundle.EMPTY, false)
    }
  }

  /**
   * After this, a late response for the id finds no callback and is ignored. Only the first
   * matching entry in the auth queue is removed; requests already sent or still in the service
   * queue are not recalled.
   */
  fun dropRequest(requestId: String) {
    removeCallback(requestId)
    synchronized(remoteAuthPendingQueue) {
      val iterator = remoteAuthPendingQueue.listIterator()
      while (iterator.hasNext()) {
        if (iterator.next().reqId == requestId) {
          iterator.remove()
          break
        }
      }
    }
  }

  /**
   * Resets state like `shutdown` but does not unbind.
   */
  override fun onBindingDied(name: ComponentName?) {
    resetState()
  }

  /**
   * `connectedToService` is set before draining, so drained items reach the service. The messenger
   * is registered with `what` 5 first, so the service can reply before the queued requests are
   * sent.
   */
  override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
    Log.d(ApiFactory.TAG, "onServiceConnected")
    val serverMessenger = Messenger(service).also {
      this.serviceMessenger = it
    }
    this.connectedToService = true

    try {
      val msg = Message.obtain()
      // 5: register client messenger
      msg.what = 5
      msg.data.putParcelable("DATA", replyMessenger)
      serverMessenger.send(msg)
    } catch (e: Exception) {
      Log.e("CoreClient", "onServiceConnected", e)
    }

    sendPendingParameters(serviceConnectPendingQueue)
  }

  override fun onServiceDisconnected(name: ComponentName?) {
    Log.d(ApiFactory.TAG, "onServiceDisconnected")
    resetState()
  }

  /**
   * The Bundle's request id and the Request's id are separate UUIDs. No callback is registered;
   * the pong is handled by the REQ_TYPE_HEARTBEAT branch. `needAuth = true` keeps pings waiting
   * until auth succeeds.
   */
  override fun ping() {
    val uuid = createUniqueId()
    // 1: ping request
    val request = Request(RemoteProtocol.IM_VERSION, RemoteProtocol.REQ_TYPE_HEARTBEAT, createUniqueId())
    val bundle = Bundle()
    bundle.putString("DATA", gson.toJson(request))
    dispatchMessage(4, uuid, bundle, true)
  }

  /**
   * Registering the callback before dispatching ensures a response cannot arrive before its
   * callback exists.
   */
  internal open fun sendToServer(what: Int, reqId: String, args: Bundle, callback: Callback) {
    putCallback(reqId, callback)
    dispatchMessage(what, reqId, args, true)
  }

  /**
   * Does nothing unless `startUp` ran; `resetState` clears `started` before unbinding.
   */
  fun shutdown() {
    if (!started) return
    Log.i("ZanIM", "shutdown")
    resetState()
    context.unbindService(this)
  }

  /**
   * The `started` guard makes repeated calls bind once. BIND_AUTO_CREATE creates the service if it
   * is not running.
   */
  fun startUp() {
    if (started) return
    started = true
    Log.d(ApiFactory.TAG, "CoreClient startUp")
    val intent = Intent(context, CoreService::class.java)
    context.bindService(intent, this, Context.BIND_AUTO_CREATE)
  }

  /**
   * Handles `what` 1 as a connection-state update and `what` 2 as a JSON response; other codes are
   * ignored.
   */
  private inner class MainHandler(looper: Looper) : Handler(looper) {
    override fun handleMessage(msg: Message) {
      super.handleMessage(msg)
      val what = msg.what
      val data = msg.data
      when (what) {
        // connection state update
        1 -> {
          // `getInt` returns 0 when a key is absent.
          val connectState = data.getInt("CONNECTION_STATE")
          val connectMessage = data.getString("CONNECTION_MESSAGE") ?: "none message"
          val connectCode = data.getInt("CONNECTION_CODE")
          updateConnectState(connectState)
          // 2: disconnected, 1: connected
          if (connectState == State.IM_DISCONNECTED) {
            Log.d(ZanIM.TAG,
                "Change To DISCONNECTED: $connectMessage, preferToReconnect = $preferToReconnect")
            authenticated = false
            connectedToRemote = false
            heartbeat.stop()
            if (preferToReconnect) {
              scheduleReconnect(connectCode == ConnectionCode.CONN_TIME_OUT)
            }
          } else if (connectState == State.IM_CONNECTED) {
            Log.d(ZanIM.TAG, "Change To CONNECTED: $connectMessage")
            this@CoreClient.connectedToRemote = true
            retryConnectTimes = 0
          } else {
            Log.d(ZanIM.TAG, "Change To CONNECTING: $connectMessage")
          }
        }
        // response from server
        2 -> {
          // Any exception from parsing or routing the response is discarded here.
          val json = data.getString("DATA")
          try {
            this@CoreClient.handleResponse(json)
          } catch (e: Exception) {
          }
        }
        else -> {
        }
      }
    }
  }
}
