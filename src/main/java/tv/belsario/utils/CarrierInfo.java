/*
 * Looks up TelephonyManager once in the constructor and answers both queries from it. A null
 * context, or a null result from getSystemService, leaves the manager null. Both methods then
 * return "" without asking.
 */
package tv.belsario.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The phone's carriers, as TelephonyManager reports them ("" without a context or telephony).
 */
public class CarrierInfo {
    private final TelephonyManager telephonyManager;

    public CarrierInfo(Context context) {
        telephonyManager = context == null ? null
                : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The carrier of the SIM. */
    public String getRegisteredCarriers() {
        return telephonyManager == null ? "" : telephonyManager.getSimOperatorName();
    }

    /** The network the phone is on now. */
    public String getCurrentCarriers() {
        return telephonyManager == null ? "" : telephonyManager.getNetworkOperatorName();
    }
}
