package com.melnodex.video.bean;

/**
 * One short video of the feed: downurl is the clip, snapshot its cover (snapwidth × snapheight),
 * uname its author and desc its caption.
 */
public class ShortVideo {
    public int id;
    public String name;
    public int duration;
    public int playcnt;
    public int share;
    public int praise;
    public String ctime;
    public int uid;
    public int method;
    public String downurl;
    public String uname;
    public String uavatar;
    public String desc;
    public String picl;
    public int width;
    public int height;
    public String snapshot;
    public int snapwidth;
    public int snapheight;
    public String md5;
}
