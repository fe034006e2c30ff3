package com.tencent.common.util;

import com.tencent.common.collection.MtaHelper;

/**
 * Event reports, as MtaHelper sends them.
 */
public class ReportUtil extends MtaHelper {
}
