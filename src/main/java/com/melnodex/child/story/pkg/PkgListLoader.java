/*
 * Reads the bundled asset pkglist.txt as a JSON array of strings and returns the parsed list, or
 * an empty list if reading the asset throws an IOException.
 */
package com.melnodex.child.story.pkg;

import com.melnodex.video.constant.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.App;

public class PkgListLoader {
  public static List<String> loadPackageList() {
    List<String> pkgList = new ArrayList<>();
    try {
      InputStream is = App.getContext().getAssets().open("pkglist.txt");
      ByteArrayOutputStream outStream = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int len = -1;
      // Copies the asset in 1024-byte chunks until read returns -1, so the whole file is gathered
      // before it is decoded and parsed.
      while ((len = is.read(buffer)) != -1) {
        outStream.write(buffer, 0, len);
      }
      String json = outStream.toString();
      is.close();
      pkgList = JsonUtils.parseArray(json, String.class);
    } catch (IOException e) {
      e.printStackTrace();
    }

    return pkgList;
  }
}
