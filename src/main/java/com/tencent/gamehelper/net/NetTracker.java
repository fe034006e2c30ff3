package com.tencent.gamehelper.net;

/**
 * Remembers the command of the request that is going out, so reports made while it runs
 * (failures, timings) can name it.
 */
public class NetTracker {
    private static volatile String currentCommand = "";

    public static void setCurrentCommand(String command) {
        currentCommand = command == null ? "" : command;
    }

    public static String getCurrentCommand() {
        return currentCommand;
    }
}
