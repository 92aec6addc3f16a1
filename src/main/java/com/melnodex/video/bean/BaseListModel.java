package com.melnodex.video.bean;

import java.util.List;

public class BaseListModel<T> {
    public List<T> list;
    public boolean hasmore;
}
