package com.melnodex.video.download;

import java.util.EnumSet;
import java.util.Set;

/**
 * 用于设置缓存模式，主要供下载、播放、播放缓存模块使用
 * 
 */
public enum CacheFlags {

	/**
	 * 缓存
	 */
	Cache(1 << 0),

	/**
	 * 正常下载,直接下载到临时文件，完成再改名
	 */
	Download(1 << 1),

	/**
	 * CAndD = Cache | Download;
	 */
	CAndD(3);

	public int getValue() {
		return _value;
	}

	public boolean contains(CacheFlags other) {
		int value = other.getValue();
		return (_value & value) == value;
	}

	/**
	 * 解析出标志位
	 * 
	 * @return 包含的所有标志
	 */
	public EnumSet<CacheFlags> getFlags() {
		final CacheFlags[] allEnums = CacheFlags.values();
		final int size = allEnums.length; // Cache size to avoid repeated
											// querying.

		// Create a empty EnumSet
		final EnumSet<CacheFlags> result = EnumSet.noneOf(CacheFlags.class);

		// Unpack the bits:
		for (int i = 0; i < size; i++) {
			final CacheFlags flag = allEnums[i];
			final int flagValue = flag.getValue();
			if ((_value & flagValue) == flagValue)
				result.add(flag);
		}
		return result;
	}

	// Stored value:
	private int _value;

	/**
	 * Constructor.
	 * 
	 * @param value
	 *            The bitmask value of one specific enum constant.
	 */
	CacheFlags(int value) {
		_value = value;
	}

	/**
	 * 传过来个int判断属于哪一个enum
	 * 
	 * @param value
	 * @return 对应的enum，无对应时为Download
	 */
	public static CacheFlags getIns(int value) {
		return (value == Cache.getValue()) ? Cache
				: (value == Download.getValue()) ? Download
						: (value == CAndD.getValue()) ? CAndD : Download;
	}

	/**
	 * 传过来一个enumset，返回其组合过后的enum
	 * 
	 * @param modes
	 * @return 组合后的enum
	 */
	public static CacheFlags getIns(Set<CacheFlags> modes) {
		int cacheMode = 0;
		for (CacheFlags m : modes) {
			cacheMode = cacheMode | m.getValue();
		}
		return getIns(cacheMode);
	}

};
