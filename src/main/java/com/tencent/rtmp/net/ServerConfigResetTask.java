/*
 * Clears ServerConfig's static fetching flag, which lets the next startFetch call launch a new
 * fetch thread.
 */
package com.tencent.rtmp.net;

final class ServerConfigResetTask implements Runnable {
    final ServerConfig owner;
    ServerConfigResetTask(ServerConfig owner) { this.owner = owner; }

    public final void run() {
        owner.fetching = false;
    }
}
