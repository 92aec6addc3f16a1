/*
 * Groups video quality enums: definition levels, plus two enums declaring no constants.
 */
package com.melnodex.video.player.data;

public class Quality {
    /**
     * Definition for video resource
     */
    public enum Definition {
        STANDARD, HEIGHT, SUPER,P1080
    }

    public enum Category {
    }

    public enum Option {

    }
}
