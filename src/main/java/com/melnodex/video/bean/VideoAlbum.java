/*
 * Holds one video album entry: its id, name, picture address, method, resource type, track count,
 * play count, a history flag and a timestamp. Every field is public and also has a getter and
 * setter over the same storage, so direct access and accessors see the same values. Instances
 * implement Serializable.
 */
package com.melnodex.video.bean;

import java.io.Serializable;

public class VideoAlbum implements Serializable {
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -6545845431100776483L;
	
	public VideoAlbum(){}
	
	/**
	 * Assigns every field. The id is a boxed Long, so it may be passed as null.
	 */
	public VideoAlbum(Long id,String name, String pic,int method, String restype,
			int tracks, int playcnt,boolean isHistory,long timestamp) {
		super();
		this.id  = id;
		this.name = name;
		this.pic = pic;
		this.method = method;
		this.restype = restype;
		this.tracks = tracks;
		this.playcnt = playcnt;
		this.isHistory = isHistory;
		this.timestamp = timestamp;
	}
	public Long id;
	public String name;// 专辑名
	public String pic;// 图片网址
	public int    method;
	public String restype; // 资源的类型
	public int    tracks;
	public int    playcnt;// 播放计数
	/**
	 * The no-arg constructor leaves this false until a setter or direct assignment changes it.
	 */
	public boolean isHistory = false;
	public long timestamp;

	public Long getId() {
		return id;
	}
 
	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public String getRestype() {
		return restype;
	}

	public void setRestype(String restype) {
		this.restype = restype;
	}

	public int getTracks() {
		return tracks;
	}

	public void setTracks(int tracks) {
		this.tracks = tracks;
	}

	public int getPlaycnt() {
		return playcnt;
	}

	public void setPlaycnt(int playcnt) {
		this.playcnt = playcnt;
	}

	/**
	 * Named getIsHistory rather than isHistory. Code that looks up accessors by bean naming must
	 * use this name.
	 */
	public boolean getIsHistory() {
		return isHistory;
	}

	public void setIsHistory(boolean isHistory) {
		this.isHistory = isHistory;
	}
	
	public long getTimestamp() {
	return timestamp;
	}
	
	public void setTimestamp(long timestamp) {
	this.timestamp = timestamp;
	}
	
	
}
