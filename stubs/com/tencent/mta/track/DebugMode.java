// Stand-in for the MTA visual tracking SDK's debug modes (com.tencent.mta.track).
package com.tencent.mta.track;

public enum DebugMode {
    DEBUG_OFF, DEBUG_ONLY, DEBUG_AND_TRACK
}
