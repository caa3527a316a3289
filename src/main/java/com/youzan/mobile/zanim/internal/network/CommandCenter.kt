/*
 * Moves connect, send and disconnect work onto one background thread. open creates a fresh queue,
 * enqueues a ConnectCommand first, and starts an Exec loop that takes commands in FIFO order and
 * drives the Channel. Callers enqueue messages with offer from any thread. close enqueues a
 * disconnect that runs after everything queued before it. pendingToWork records whether an open is
 * outstanding, so a repeated open or close only logs and returns.
 */
package com.youzan.mobile.zanim.internal.network

import android.util.Log
import com.google.gson.Gson
import com.youzan.mobile.zanim.internal.commands.Command
import com.youzan.mobile.zanim.internal.commands.ConnectCommand
import com.youzan.mobile.zanim.internal.commands.StringCommand
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue

internal class CommandCenter {
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Null until the first open; a command offered before then is dropped.
     */
    private var commands: LinkedBlockingQueue<Command>? = null
    private val protocolParser = ProtocolParser(Gson(), false)
    private var pendingToWork: Boolean = false

    val channel = Channel()

    fun addParser(parser: Parser) {
        channel.addParser(parser)
    }

    private fun closeChannel() {
        channel.close()
    }

    fun close() {
        val isQuit = pendingToWork
        pendingToWork = false

        if (!isQuit) {
            Log.i(TAG, "command center close error: pendingToWork = $pendingToWork")
            return
        }

        // quit command
        offer(Command(Command.COMMAND_DISCONNECT))
    }

    fun isConnected() = channel.isConnected()

    /**
     * The queue is created unbounded, so offer does not block the caller.
     */
    fun offer(command: Command) {
        commands?.offer(command)
    }

    fun open(address: String, port: Int) {
        if (pendingToWork) {
            Log.i(TAG, "command center open error: pendingToWork = $pendingToWork")
            return
        }

        pendingToWork = true
        val commandQueue = LinkedBlockingQueue<Command>()
        commands = commandQueue
        // Queued before Exec starts, so the connect is the first command handled and any message
        // offered afterwards waits behind it.
        offer(ConnectCommand(address, port))
        // Single-thread executor, so an Exec from an earlier open must exit before this one runs.
        executor.submit(Exec(commandQueue))
    }

    fun removeParser(parser: Parser) {
        channel.removeParser(parser)
    }

    fun setOnConnectStateChangedListener(listener: OnConnectStateChangedListener) {
        channel.setOnConnectionStateChangedListener(listener)
    }

    /**
     * An inner class so it can reach channel and protocolParser. It consumes the queue it was
     * given, not whatever the commands field later points to.
     */
    inner class Exec constructor(private val queue: LinkedBlockingQueue<Command>) : Runnable {
        override fun run() {
            var running = true
            while (running) {
                try {
                    // Block and wait for command
                    val command: Command = queue.take()

                    // A command whose type matches none of these branches is taken and ignored.
                    when (command.type) {
                        // connect
                        Command.COMMAND_CONNECT -> {
                            // The cast throws ClassCastException if the type code does not match
                            // the subclass, which ends the loop through the catch below.
                            command as ConnectCommand
                            channel.connect(command.host, command.port)
                        }

                        // send a line of data
                        Command.COMMAND_MSG -> {
                            command as StringCommand
                            // CRLF ends each message as one line; for example, data {"a":1} is
                            // sent as {"a":1}\r\n.
                            val data = "${command.data}\r\n"
                            protocolParser.parse(data)
                            channel.write(data.toByteArray())
                        }

                        // quit
                        Command.COMMAND_DISCONNECT -> {
                            closeChannel()
                            running = false
                        }

                    }

                } catch (exception: Exception) {
                    Log.e(TAG, "Error occured", exception)
                    // Any exception ends this Exec; commands still waiting are then cleared.
                    running = false
                }
            }

            // Drops any commands still queued at exit, including those offered after the
            // disconnect.
            queue.clear()
            Log.d(TAG, "command queue exist")
        }
    }

    companion object {
        val TAG = "ZanIM"
    }
}
