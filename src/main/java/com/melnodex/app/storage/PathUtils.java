package com.melnodex.app.storage;

import java.io.File;

public class PathUtils {

    public static String join(String... args) {
        StringBuilder found = new StringBuilder();
        for (String arg : args) {
            if (arg == null) {
                continue;
            }
            if (arg.endsWith(File.separator)) {
                arg = arg.substring(0, arg.length() - 1);
            }
            if (!arg.startsWith(File.separator)) {
                found.append(File.separator);
            }
            found.append(arg);
        }

        return found.toString();
    }
}
