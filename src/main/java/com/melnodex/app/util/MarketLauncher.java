/*
 * Opens the store details page for packageName, pinned to the first installed store among nine
 * store packages checked in the order of the if-chain below. Each check calls
 * SystemUtils.isAppInstalled until one succeeds. When none of the nine is installed, it hands off
 * to SystemUtils.openMarketPage, whose intent names no package, so the system chooses a handler.
 * The result is false only when an exception is raised inside this method's try block.
 */
package com.melnodex.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class MarketLauncher {
    private static final String OPPO_MARKET = "com.oppo.market";
    private static final String VIVO_APPSTORE = "com.bbk.appstore";
    private static final String HUAWEI_APPMARKET = "com.huawei.appmarket";
    private static final String XIAOMI_MARKET = "com.xiaomi.market";
    private static final String LENOVO_APPSTORE = "com.lenovo.leos.appstore";
    private static final String GIONEE_MARKET = "com.gionee.aora.market";
    private static final String MEIZU_MSTORE = "com.meizu.mstore";
    private static final String LETV_APPSTORE = "com.letv.app.appstore";
    private static final String TENCENT_DOWNLOADER = "com.tencent.android.qqdownloader";
    private static final String BAIDU_APPSEARCH = "com.baidu.appsearch";
    private static final String QIHOO_APPSTORE="com.qihoo.appstore";
    private static final String WANDOUJIA_PHOENIX="com.wandoujia.phoenix2";
    private static final String PP_ASSISTANT="com.pp.assistant";
    private static final String GOAPK_MARKET="cn.goapk.market";

    public static boolean openMarketPage(Context context, String packageName) {
        try {
            Intent localIntent = new Intent("android.intent.action.VIEW");
            localIntent.setData(Uri.parse("market://details?id=" + packageName));

            // hasMarket makes the checks first-match-wins: once a store is chosen, every later
            // test short-circuits before calling isAppInstalled.
            boolean hasMarket = false;
            Map marketInfo = new HashMap();

            if ((false == hasMarket) && (SystemUtils.isAppInstalled(context, OPPO_MARKET))) {
                hasMarket = true;
                marketInfo.put("market", "oppo");
                // setPackage restricts the intent to this store, so no chooser is shown; if that
                // package cannot handle the URI, startActivity throws and the method returns
                // false.
                localIntent.setPackage(OPPO_MARKET);
            }
            if ((false == hasMarket) && (SystemUtils.isAppInstalled(context, VIVO_APPSTORE))) {
                hasMarket = true;
                marketInfo.put("market", "vivo");
                localIntent.setPackage(VIVO_APPSTORE);
            }
            if ((false == hasMarket) && (SystemUtils.isAppInstalled(context, HUAWEI_APPMARKET))) {
                hasMarket = true;
                marketInfo.put("market", "huawei");
                localIntent.setPackage(HUAWEI_APPMARKET);
            }
            if ((false == hasMarket) && (SystemUtils.isAppInstalled(context, XIAOMI_MARKET))) {
                hasMarket = true;
                marketInfo.put("market", "xiaomi");
                localIntent.setPackage(XIAOMI_MARKET);
            }
            if ((false == hasMarket) && (SystemUtils.isAppInstalled(context, LENOVO_APPSTORE))) {
                hasMarket = true;
                marketInfo.put("market", "lenovo");
                localIntent.setPackage(LENOVO_APPSTORE);
            }
            // This check runs before the Gionee and Meizu checks even though its constant is
            // declared after theirs; the order of these blocks, not of the constants, sets
            // priority.
            if ((false == hasMarket) && (SystemUtils.isAppInstalled(context, LETV_APPSTORE))) {
                hasMarket = true;
                marketInfo.put("market", "letv");
                localIntent.setPackage(LETV_APPSTORE);
            }
            if ((false == hasMarket) && (SystemUtils.isAppInstalled(context, GIONEE_MARKET))) {
                hasMarket = true;
                marketInfo.put("market", "jinli");
                localIntent.setPackage(GIONEE_MARKET);
            }
            if ((false == hasMarket) && (SystemUtils.isAppInstalled(context, MEIZU_MSTORE))) {
                hasMarket = true;
                marketInfo.put("market", "meizu");
                localIntent.setPackage(MEIZU_MSTORE);
            }
            if ((false == hasMarket) && (SystemUtils.isAppInstalled(context, TENCENT_DOWNLOADER))) {
                hasMarket = true;
                marketInfo.put("market", "gdt");
                localIntent.setPackage(TENCENT_DOWNLOADER);
            }

            // Reached only when none of the nine stores above is installed.
            if (false == hasMarket) {
                marketInfo.put("market", "others");
                Map report = new HashMap();
                report.put("brand", Build.BRAND);

                Map dGrowingIO = new HashMap();

                // Tests five more store packages in order and records a label for the first one
                // found, or "other" if none is found; the label does not change which page is
                // opened.
                if((false==hasMarket) && (SystemUtils.isAppInstalled(context, BAIDU_APPSEARCH))){
                    dGrowingIO.put("market", "baidu");
                }
                else if((false==hasMarket) && (SystemUtils.isAppInstalled(context, QIHOO_APPSTORE))){
                    dGrowingIO.put("market", "qh360");
                }
                else if((false==hasMarket) && (SystemUtils.isAppInstalled(context, WANDOUJIA_PHOENIX))){
                    dGrowingIO.put("market", "wdj");
                }
                else if((false==hasMarket) && (SystemUtils.isAppInstalled(context, PP_ASSISTANT))){
                    dGrowingIO.put("market", "pp");
                }
                else if((false==hasMarket) && (SystemUtils.isAppInstalled(context, GOAPK_MARKET))){
                    dGrowingIO.put("market", "anzhi");
                }
                else {
                    dGrowingIO.put("market", "other");
                }

                // 未找到指定商店时，交由系统选择
                SystemUtils.openMarketPage(context, packageName);
                // Returns true without checking the hand-off, because SystemUtils.openMarketPage
                // catches its own exceptions.
                return true;
            }

            context.startActivity(localIntent);

        } catch (Exception e) {
            // Any exception from the lookups or startActivity, such as ActivityNotFoundException,
            // ends here and reaches the caller only as false.
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
