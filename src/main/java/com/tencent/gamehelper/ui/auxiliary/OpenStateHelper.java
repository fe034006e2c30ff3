/*
 * Groups small value types: HonorPicEntry pairs a name, index and enabled flag with a
 * HonorPicInfo, OpenStateInfo holds an enabled flag with a string-keyed extras map, and
 * OpenFlagHolder wraps one boolean. Only OpenStateInfo exposes public fields; the others keep
 * package-private fields, so only code in this package can read them.
 */
package com.tencent.gamehelper.ui.auxiliary;

import com.tencent.honor_img.HonorPicInfo;

import java.util.Map;
import java.util.Properties;

public class OpenStateHelper {

    public static class HonorPicEntry {
        String name;
        int index;
        boolean enabled;
        HonorPicInfo picInfo;

        public HonorPicEntry(String name, int index, boolean enabled, HonorPicInfo picInfo) {
            this.name = name;
            this.index = index;
            this.enabled = enabled;
            this.picInfo = picInfo;
        }
    }

    public static class OpenStateInfo {
        public boolean enabled;
        public Map<String, Object> extras;
    }

    public static void saveOpenState(String key, boolean isOpen) {
        Properties properties = new Properties();
        properties.put("isOpen", isOpen);
    }

    public static class OpenFlagHolder {
        boolean enabled = false;

        public OpenFlagHolder(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
