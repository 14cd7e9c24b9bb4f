package com.xiaomi.mipush.sdk;

/**
 * Stand-in for Xiaomi MiPush's MiPushCommandMessage: a command ("register", "set-alias", ...) and
 * its result code (0 = success).
 */
public class MiPushCommandMessage {

    private final String command;
    private final long resultCode;

    public MiPushCommandMessage(String command, long resultCode) {
        this.command = command;
        this.resultCode = resultCode;
    }

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "command={" + command + "}, resultCode={" + resultCode + "}";
    }
}
