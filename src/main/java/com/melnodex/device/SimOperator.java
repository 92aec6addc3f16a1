/*
 * Caches SIM state, carrier and subscriber id in static fields filled by loadSimInfo, and the
 * query methods only read this cache. Until loadSimInfo runs the state is 0, so isSimReady and
 * every operator check return false.
 */
package com.melnodex.device;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimOperator {

    public enum OperatorType {
        Unknown, CMCC, CUCC, CTCC
    }

    /**
     * 0 equals TelephonyManager.SIM_STATE_UNKNOWN; isSimReady compares this value with
     * SIM_STATE_READY.
     */
    private static int simState = 0;
    private static String subscriberId = "";
    private static OperatorType operator = OperatorType.Unknown; // 当前sim的运营商

    public static OperatorType getOperator() {
        return operator;
    }

    /**
     * 判断当前运营商类型和指定的运营商类型是否一致，当前运营商为Unknown时也视为一致
     */
    public static boolean isOperator(OperatorType oper) {
        return isOperatorStrict(oper, false);
    }

    public static String getSubscriberId() {
        return subscriberId;
    }

    /**
     * 如果是strictMode模式，要求运营商完全一致，当前运营商为Unknown时不再视为一致，否则和普通模式一致
     */
    public static boolean isOperatorStrict(OperatorType oper, boolean strictMode){
        // Example: with the SIM ready and the operator Unknown, isOperatorStrict(CMCC, false) is
        // true but isOperatorStrict(CMCC, true) is false. With the SIM not ready, both are false.
        boolean ret = false;
        if (isSimReady()){
            if (strictMode){
                ret = (oper == operator);
            }else {
                ret = (oper == operator || operator == OperatorType.Unknown);
            }
        }
        return ret;
    }

    /**
     * 判断sim卡是否准备好了
     */
    public static boolean isSimReady(){
        return simState == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * 读取sim卡中的信息
     */
    public static void loadSimInfo(Context context){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            simState = telephonyManager.getSimState();
            // getSimOperator gives the MCC+MNC code. Codes outside the listed ones leave operator
            // at its previous value, which is Unknown on the first load.
            String operator_str = telephonyManager.getSimOperator();
            if (operator_str != null) {
                if (operator_str.equals("46000") || operator_str.equals("46002") || operator_str.equals("46007")) {
                    // 移动的识别码
                    operator = OperatorType.CMCC;
                } else if (operator_str.equals("46001") || operator_str.equals("46006")) {
                    // 联通的识别码
                    operator = OperatorType.CUCC;
                } else if (operator_str.equals("46003") || operator_str.equals("46005") || operator_str.equals("46011")) {
                    // 电信的识别码
                    operator = OperatorType.CTCC;
                }
            }
            // Failures here, such as a missing phone-state permission, are swallowed and keep the
            // previous subscriberId.
            try {
                subscriberId = telephonyManager.getSubscriberId();
            }catch (Exception e){}
        }
    }

}
