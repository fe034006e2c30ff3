package com.tencent.gsdk.core;

/**
 * One probe target with its endpoint and status.
 */
public class ProbeResult {

    public String ip;

    public int port;

    public int status;

    public String host;
}
