package com.tencent.gsdk.utils;

/**
 * The cloud's kartin switch word: one bit a probe, in SwitchType order (Ping is bit 0). The
 * default word 31 turns all five on.
 */
public class KartinSwitches {
    public enum SwitchType {
        Ping, Export, Routermacs, Direct, NIC
    }

    public static boolean isEnabled(int switches, SwitchType type) {
        return (switches & (1 << type.ordinal())) != 0;
    }
}
