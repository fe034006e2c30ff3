package com.tencent.rtmp.net;

final class ServerConfigResetTask implements Runnable {
    final ServerConfig owner;
    ServerConfigResetTask(ServerConfig paramServerConfig) { owner = paramServerConfig; }

    public final void run() {
        owner.fetching = false;
    }
}
