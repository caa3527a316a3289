/*
 * Connect request carrying the target host and port; its only constructor fixes the type to
 * COMMAND_CONNECT.
 */
package com.youzan.mobile.zanim.internal.commands;

public class ConnectCommand extends Command {
    private String host;
    private int port;

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public ConnectCommand(String host, int port) {
        super(COMMAND_CONNECT);
        this.host = host;
        this.port = port;
    }
}
