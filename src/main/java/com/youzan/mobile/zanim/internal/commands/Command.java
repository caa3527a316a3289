/*
 * Base message for the IM connection, tagged with one of three fixed type codes; subclasses add
 * the payload for connect and message commands.
 */
package com.youzan.mobile.zanim.internal.commands;

public class Command {
    public static final int COMMAND_CONNECT = 0;
    public static final int COMMAND_MSG = 1;
    public static final int COMMAND_DISCONNECT = 2;
    private int type;

    public int getType() {
        return type;
    }

    public Command(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Command{" +
                "type=" + type +
                '}';
    }
}
