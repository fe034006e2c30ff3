package com.tencent.gsdk.core;

/**
 * One probe target with its endpoint and status.
 */
public class ProbeResult {

    public String ip;

    public int port;

    public int status;

    public String host;

    /**
     * A cloud rule: its number, the expression over KartinParams' letters that selects it, the
     * text it gives and the status level it sets.
     */
    public int id;

    public String expression;

    public String reason;

    public int level;
}
