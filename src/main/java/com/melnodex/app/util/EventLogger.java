package com.melnodex.app.util;

import android.content.Intent;
import android.net.Uri;

import com.melnodex.app.AppContext;
import com.melnodex.app.log.Logger;

public class EventLogger {

    /** Opens the store page of the package; throws where nothing can start it. */
    public static void openAppStore(String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getApplication().startActivity(intent);
    }

    /** Records a click on a promotion link. */
    public static void log(String link) {
        Logger.info("EventLogger", "link:" + link);
    }
}
