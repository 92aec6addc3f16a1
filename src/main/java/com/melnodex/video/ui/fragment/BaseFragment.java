package com.melnodex.video.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

/**
 * A fragment that can take the key events of its activity.
 */
public class BaseFragment extends Fragment {

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
