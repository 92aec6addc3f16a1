/*
 * Category names that callers pass to the cache as directory names.
 */
package com.melnodex.video.data.cache;

public interface CacheCategory {
  public static final String CATEGORY_HTTP = "HTTP_CACHE";
  public static final String CATEGORY_SMALLPIC = "SMALLPIC_CACHE";
}
