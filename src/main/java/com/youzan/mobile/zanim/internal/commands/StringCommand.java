/*
 * Message command carrying one string payload, typed COMMAND_MSG.
 */
package com.youzan.mobile.zanim.internal.commands;

public class StringCommand extends Command {
    private String data;

    public String getData() {
        return data;
    }

    public StringCommand(String data) {
        super(COMMAND_MSG);
        this.data = data;
    }
}
