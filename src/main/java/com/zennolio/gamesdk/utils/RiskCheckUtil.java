/*
 * Decides whether the device looks risky by combining RootDetector's individual checks.
 */
package com.zennolio.gamesdk.utils;

import android.content.Context;

public class RiskCheckUtil {

    /**
     * 风险环境校验结果
     *
     * @param context
     */
    public static int getRiskLevel(Context context) {
        // Returns RootDetector's state code unchanged.
        return RootDetector.getRootState(context);
    }

    /**
     * 判断是否是风险环境
     *
     * @param context
     * @return true为风险环境，false为非风险环境
     */
    public static boolean isRiskEnvironment(Context context) {
        // Returns true as soon as any enabled check reports a hit. A disabled check
        // short-circuits, so its detector is never called. False therefore means every check was
        // either disabled or came back clean.
        if (!(RootDetector.isRootCheckEnabled() && RootDetector.isRooted(context)) &&
                !(RootDetector.isEmulatorCheckEnabled() && RootDetector.isEmulator(context)) &&
                !(RootDetector.isHookCheckEnabled() && RootDetector.isHooked(context)) &&
                !(RootDetector.isDebugCheckEnabled() && RootDetector.isDebugged(context)) &&
                !(RootDetector.isVirtualCheckEnabled() && RootDetector.isVirtualEnvironment())) {
            return false;
        }
        return true;
    }
}
