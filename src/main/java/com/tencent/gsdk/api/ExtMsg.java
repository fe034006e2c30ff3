/*
 * Holds a fixed set of numeric and address settings, each paired with a DEFAULT_ constant. An
 * instance is built in one step by a constructor that assigns all 23 fields by position, and
 * toString prints them as one comma-separated line. The fields are package-private and there are
 * no setters, so after construction they change only through direct writes from this package.
 */
package com.tencent.gsdk.api;

public class ExtMsg {

    /**
     * Each initializer uses its DEFAULT_ constant, but the only constructor overwrites every
     * field, so these values are replaced as soon as an instance is built.
     */
    int isLog = DEFAULT_IS_LOG;
    int delayAdj = DEFAULT_DELAY_ADJ;
    int delayTop = DEFAULT_DELAY_TOP;
    int autoBreak = DEFAULT_AUTO_BREAK;
    int repTimes = DEFAULT_REPORT_TIMES;
    int testTime = DEFAULT_TESTSPEED_INTERVAL;
    int breakDelay = DEFAULT_BREAK_DELAY;
    int mna = DEFAULT_MNA;
    int diagnose = DEFAULT_DIAGNOSE;
    int qos = DEFAULT_QOS;
    int preMaxDelay = DEFAULT_PRE_MAXDELAY;
    int curMinDelay = DEFAULT_CURR_MINDELAY;
    int jumpDvalue = DEFAULT_JUMP_DVALUE;
    String randomProxy = DEFAULT_RANDOM_PROXY;
    int randomPort = DEFAULT_RANDOM_PORT;
    int startTimeout = DEFAULT_START_TIMEOUT;
    int checkTimeout = DEFAULT_CHECK_TIMEOUT;
    int startCDN = DEFAULT_CDN;
    int doubleSend = DEFAULT_DOUBLE_SEND;
    int useCDNProxy = DEFAULT_USE_CDN_PROXY;
    String cloudSpeedip = DEFAULT_CLOUD_SPEEDIP;
    int cloudSpeedport = DEFAULT_CLOUD_SPEEDPORT;
    int startProcessTimeout = DEFAULT_START_PROCESS_TIMEOUT;

    /**
     * Compile-time constants, so the field initializers above may use them even though they are
     * declared later, and a caller building an ExtMsg can pass them for any setting it does not
     * override.
     */
    public static final int DEFAULT_IS_LOG = 0;
    public static final int DEFAULT_DELAY_ADJ = 10;
    public static final int DEFAULT_DELAY_TOP = 350;
    public static final int DEFAULT_AUTO_BREAK = 0;
    public static final int DEFAULT_REPORT_TIMES = 50;
    public static final int DEFAULT_TESTSPEED_INTERVAL = 3000;
    public static final int DEFAULT_BREAK_DELAY = 350;
    public static final int DEFAULT_MNA = 0;
    public static final int DEFAULT_DIAGNOSE = 0;
    public static final int DEFAULT_QOS = 0;
    public static final int DEFAULT_PRE_MAXDELAY = 300;
    public static final int DEFAULT_CURR_MINDELAY = 300;
    public static final int DEFAULT_JUMP_DVALUE = 100;
    public static final String DEFAULT_RANDOM_PROXY = "0.0.0.0";
    public static final int DEFAULT_RANDOM_PORT = 0;
    public static final int DEFAULT_START_TIMEOUT = 500;
    public static final int DEFAULT_CHECK_TIMEOUT = 1000;
    public static final int DEFAULT_CTRL_RETRY_INTERVAL = 600000;
    public static final int DEFAULT_CDN = 0;
    public static final int DEFAULT_DOUBLE_SEND = 0;
    public static final int DEFAULT_USE_CDN_PROXY = 0;
    public static final String DEFAULT_CLOUD_SPEEDIP = "0.0.0.0";
    public static final int DEFAULT_CLOUD_SPEEDPORT = 0;
    public static final int DEFAULT_CONTROL_SWITCH = 31;
    public static final int DEFAULT_START_PROCESS_TIMEOUT = 0;
    public static final int DEFAULT_ERROR_NO = -1;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("isLog: ");
        sb.append(isLog);
        sb.append(", delayAdj: ");
        sb.append(delayAdj);
        sb.append(", delayTop: ");
        sb.append(delayTop);
        sb.append(",speedInterval:");
        sb.append(testTime);
        sb.append(",autoBreak:");
        sb.append(autoBreak);
        sb.append(",repTimes:");
        sb.append(repTimes);
        sb.append(",breakDelay:");
        sb.append(breakDelay);
        sb.append(", mna:");
        sb.append(mna);
        sb.append(",diagnose:");
        sb.append(diagnose);
        sb.append(", qos:");
        sb.append(qos);
        sb.append(",preMaxDelay:");
        sb.append(preMaxDelay);
        sb.append(", curMinDelay:");
        sb.append(curMinDelay);
        sb.append(", jumpDv:");
        sb.append(jumpDvalue);
        sb.append(", randomProxy:");
        sb.append(randomProxy);
        sb.append(",randomPort:");
        sb.append(randomPort);
        sb.append(", startTimeout:");
        sb.append(startTimeout);
        sb.append(", checkTimeout:");
        sb.append(checkTimeout);
        sb.append(",startCDN:");
        sb.append(startCDN);
        sb.append(", doubleSend:");
        sb.append(doubleSend);
        sb.append(",cdnProxy:");
        sb.append(useCDNProxy);
        sb.append(",speedip:");
        sb.append(cloudSpeedip);
        sb.append(", speedport:");
        sb.append(cloudSpeedport);
        sb.append(",spTimeout:");
        sb.append(startProcessTimeout);
        return sb.toString();
    }

    /**
     * Parameters are positional, and their order differs from the field order in two spots:
     * randomPort comes before randomProxy, and diag fills diagnose. Swapping an int with a String
     * fails to compile, but two adjacent ints passed in the wrong order do not, so callers must
     * follow this list exactly.
     */
    public ExtMsg(int isLog, int delayAdj, int delayTop, int autoBreak,
        int repTimes, int testTime, int breakDelay, int mna, int diag, int qos,
        int preMaxDelay, int curMinDelay, int jumpDvalue, int randomPort,
        String randomProxy, int startTimeout, int checkTimeout, int startCDN,
        int doubleSend, int useCDNProxy, String cloudSpeedip,
        int cloudSpeedport, int startProcessTimeout) {
        this.isLog = isLog;
        this.delayAdj = delayAdj;
        this.delayTop = delayTop;
        this.autoBreak = autoBreak;
        this.repTimes = repTimes;
        this.testTime = testTime;
        this.breakDelay = breakDelay;
        this.mna = mna;
        this.diagnose = diag;
        this.qos = qos;
        this.preMaxDelay = preMaxDelay;
        this.curMinDelay = curMinDelay;
        this.jumpDvalue = jumpDvalue;
        this.randomProxy = randomProxy;
        this.randomPort = randomPort;
        this.startTimeout = startTimeout;
        this.checkTimeout = checkTimeout;
        this.startCDN = startCDN;
        this.doubleSend = doubleSend;
        this.useCDNProxy = useCDNProxy;
        this.cloudSpeedip = cloudSpeedip;
        this.cloudSpeedport = cloudSpeedport;
        this.startProcessTimeout = startProcessTimeout;
    }
}
