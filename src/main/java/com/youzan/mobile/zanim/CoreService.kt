/*
 * Relays between client processes and a network connection run by CommandCenter, as a bound
 * Android service. Clients send Messages to the Messenger returned by onBind, and messageHandler
 * dispatches them by their what code: connect, disconnect, check the connection, register a client
 * messenger, or send a string command. Connection state changes and received data strings are
 * packed into Messages and posted to broadcastHandler, which delivers a copy to every registered
 * client. connectState is the shared gate: connecting is allowed only from DISCONNECTED, and
 * disconnecting and sending only when not DISCONNECTED. The lateinit fields are set in onCreate,
 * so no request can be handled before it runs.
 */
package com.youzan.mobile.zanim

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.Parcelable
import android.os.RemoteCallbackList
import android.os.RemoteException
import android.util.Log
import com.google.gson.Gson
import com.youzan.mobile.zanim.internal.commands.StringCommand
import com.youzan.mobile.zanim.internal.network.CommandCenter
import com.youzan.mobile.zanim.internal.network.ConnectionCode
import com.youzan.mobile.zanim.internal.network.OnConnectStateChangedListener
import com.youzan.mobile.zanim.internal.network.Parser
import com.youzan.mobile.zanim.internal.network.ProtocolParser
import com.youzan.mobile.zanim.util.MessengerWrapper

internal class CoreService : Service(), Parser, OnConnectStateChangedListener {
    // 2 means disconnected
    private var connectState = OnConnectStateChangedListener.DISCONNECTED
    /**
     * Filled only by the register request (what 5) and read only between beginBroadcast and
     * finishBroadcast in broadcastMessage.
     */
    private lateinit var clientMessengers:RemoteCallbackList<MessengerWrapper>
    private lateinit var serviceMessenger:Messenger
    /**
     * Opened on a connect request, and closed when the state becomes DISCONNECTED and again in
     * onDestroy.
     */
    private lateinit var commandManager:CommandCenter

    companion object {
        var TAG = "ZanIM"
            private set
    }
    /*
     * handler for Request from client
     */
    private val messageHandler = object : Handler() {
        // Each branch returns early when its state check fails. Only a RemoteException from
        // sending a reply is caught here.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            try {
                msg.let {
                    when (it.what) {
                        // A disconnect request goes through onStateChanged, so clients are told
                        // first and the connection is closed after that.
                        3 -> {
                            Log.d(TAG, "REQUEST_DISCONNECT_SERVER")
                            if (connectState == OnConnectStateChangedListener.DISCONNECTED) {
                                Log.i(TAG, "CoreService: REQUEST_DISCONNECT_SERVER error, connectState == DISCONNECTED")
                                return
                            }
                            Log.d(TAG, "REQUEST_DISCONNECT_SERVER START")
                            onStateChanged(OnConnectStateChangedListener.DISCONNECTED, ConnectionCode.REQUEST_DISCONNECT, "request disconnect server")
                        }

                        // The state is set to CONNECTING before open is called, so a second
                        // connect request arriving in the meantime fails the DISCONNECTED check
                        // and is dropped. HOST and PORT are read from the request bundle.
                        2 -> {
                            Log.d(TAG, "REQUEST_CONNECT_SERVER")
                            if (connectState != OnConnectStateChangedListener.DISCONNECTED) {
                                Log.i(TAG, "CoreService: REQUEST_CONNECT_SERVER error, connectState != DISCONNECTED")
                                return
                            }
                            Log.d(TAG, "REQUEST_CONNECT_SERVER START")
                            onStateChanged(OnConnectStateChangedListener.CONNECTING, ConnectionCode.SUCCESS, "request connect server")
                            val data = it.data
                            val host = data.getString("HOST")
                            val port = data.getInt("PORT")
                            commandManager.open(host, port)
                        }

                        // The answer goes only to the sender's replyTo, not to all clients. It
                        // carries what 0 and the boolean under REQUEST_CHECK_CONNECT.
                        1 -> {
                            //检测当前连接状态
                            val sender = it.replyTo
                            val reply = Message.obtain()
                            val replyData = Bundle()
                            replyData.putBoolean("REQUEST_CHECK_CONNECT", commandManager.isConnected())
                            reply.data = replyData
                            sender.send(reply)
                        }

                        // The sender passes its own Messenger in the bundle under DATA, and it is
                        // wrapped so RemoteCallbackList can hold it.
                        5 -> {
                            val messenger = it.data.getParcelable<Parcelable>("DATA") as Messenger
                            clientMessengers.register(MessengerWrapper(messenger))
                        }

                        // Commands are dropped while DISCONNECTED. CONNECTING passes this check,
                        // so commands can be offered before the connection is up.
                        4 -> {
                            Log.d(TAG, "REQUEST_MSG")
                            if (connectState == OnConnectStateChangedListener.DISCONNECTED) {
                                return
                            }
                            val data = it.data.getString("DATA")
                            val command = StringCommand(data)
                            Log.d(TAG, "REQUEST_MSG: $data")
                            commandManager.offer(command)
                        }
                        else -> {
                        }
                    }

                }

            } catch (e: RemoteException) {
                Log.e(TAG, "Call Remote Method Error", e)
            }
        }
    }
    /*
     * handler for send to client response data or connect state, ensure thread safe
     */
    private val broadcastHandler = Handler(Handler.Callback { message ->
        broadcastMessage(message)
        // Returning true marks the message as consumed, so the Handler's own handleMessage is not
        // called.
        true
    })
    /**
     * broadcast method
     */
    private fun broadcastMessage(message: Message) {
        try {
            // beginBroadcast must always be paired with the finishBroadcast in finally. A
            // RemoteException from one client does not stop the loop for the clients after it.
            val size = clientMessengers.beginBroadcast()
            // When size is 0 the range is empty and only finishBroadcast runs.
            for (i in 0..size - 1) {
                val msger = clientMessengers.getBroadcastItem(i)
                try {
                    // Each client gets its own copy from Message.obtain(message), because the
                    // Looper recycles the original once this callback returns.
                    msger.messenger.send(Message.obtain(message))
                } catch (e: RemoteException) {
                    Log.e(TAG, "Remote Exception", e)
                }
            }
        } catch (e: RemoteException) {
            Log.e(TAG, "Remote Exception", e)
        } catch (e: IllegalStateException) {
            Log.e(TAG, "IllegalState Exception", e)
        } finally {
            clientMessengers.finishBroadcast()
        }
    }

    /**
     * All clients share this one binder, so every request arrives at messageHandler.
     */
    override fun onBind(intent: Intent): IBinder? {
        Log.d(TAG, "onBind")
        return serviceMessenger.binder
    }

    /**
     * The state listener and both parsers are registered here, before any connect request can call
     * open.
     */
    override fun onCreate() {
        super.onCreate()
        serviceMessenger = Messenger(messageHandler)
        clientMessengers = RemoteCallbackList()
        commandManager = CommandCenter()
        commandManager.setOnConnectStateChangedListener(this)
        commandManager.addParser(this)
        commandManager.addParser(ProtocolParser(Gson(), true))
    }

    /**
     * Pending requests are discarded, then kill unregisters all clients, and finally the
     * connection is closed.
     */
    override fun onDestroy() {
        messageHandler.removeCallbacksAndMessages(null)
        clientMessengers.kill()
        commandManager.close()
        super.onDestroy()
    }

    /**
     * on connection state changed, notify the clients
     */
    override fun onStateChanged(state: Int, code: Int, message: String) {
        if (connectState == state) {
            Log.i(TAG, "CoreService: onStateChanged error, connectState = $connectState, state = $connectState")
            return
        }
        connectState = state
        val msg = Message.obtain()
        val data = Bundle()
        msg.what = 1
        data.putString("CONNECTION_MESSAGE", message)
        data.putInt("CONNECTION_STATE", state)
        data.putInt("CONNECTION_CODE", code)
        msg.data = data
        sendMessageToClient(msg)
        // The connection is closed only after the DISCONNECTED notice has been queued for clients.
        if (connectState == OnConnectStateChangedListener.DISCONNECTED) {
            commandManager.close()
            Log.i(TAG, "disconnect message state sent to client")
        }
    }

    override fun onUnbind(intent: Intent): Boolean {
        Log.d(TAG, "onUnbind")
        // Returning false means onRebind is not called when clients bind again.
        return false
    }

    /**
     * The received string is forwarded unchanged to every client under DATA, with what 2.
     */
    override fun parse(data: String) {
        val message = Message.obtain()
        val bundle = Bundle()
        bundle.putString("DATA", data)
        message.what = 2
        message.data = bundle
        sendMessageToClient(message)
    }

    /**
     * Posting to broadcastHandler instead of sending directly makes every broadcast run in order
     * on that handler's thread, whatever thread calls this.
     */
    fun sendMessageToClient(message: Message) {
        broadcastHandler.sendMessage(message)
    }
}
