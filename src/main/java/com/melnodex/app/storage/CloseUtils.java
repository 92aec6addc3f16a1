package com.melnodex.app.storage;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtils {

    /** Closes each one that is not null, quietly. */
    public static void closeAll(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            try {
                if (closeable != null) {
                    closeable.close();
                }
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }
}
