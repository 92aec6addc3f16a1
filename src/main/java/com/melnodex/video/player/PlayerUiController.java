package com.melnodex.video.player;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.core.base.ResultCallback;
import com.melnodex.video.constant.FormatUtils;
import com.melnodex.video.model.MediaItem;
import com.melnodex.video.model.ResultList;
import com.melnodex.video.player.data.PlayState;
import com.melnodex.video.player.manager.PlayerManager;

import java.util.List;

import soldaren.duovideolib.R;

/**
 * The player's on-screen UI: title, play controls, seek bar, channel bar, item list and
 * recommendations, over the video.
 */
public class PlayerUiController implements PlayerView, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private final Activity activity;
    private final PlayerController host;
    private final View root;
    private final View controls, loading, error;
    private final TextView title, position, duration;
    private final Button play;
    private final SeekBar seekBar;
    private final ViewGroup channels, items, recommend;
    private final Button more;

    private PlayerControl control;
    private ResultCallback<Object> pendingStart;
    private boolean userPaused = false;
    private boolean seeking = false;

    public PlayerUiController(Activity activity, PlayerController host) {
        this.activity = activity;
        this.host = host;
        root = LayoutInflater.from(activity).inflate(R.layout.layout_player_ui, null);
        controls = root.findViewById(R.id.player_controls);
        loading = root.findViewById(R.id.player_loading);
        error = root.findViewById(R.id.player_error);
        title = (TextView) root.findViewById(R.id.player_title);
        position = (TextView) root.findViewById(R.id.player_position);
        duration = (TextView) root.findViewById(R.id.player_duration);
        play = (Button) root.findViewById(R.id.player_play);
        seekBar = (SeekBar) root.findViewById(R.id.player_seek);
        channels = (ViewGroup) root.findViewById(R.id.player_channels);
        items = (ViewGroup) root.findViewById(R.id.player_items);
        recommend = (ViewGroup) root.findViewById(R.id.player_recommend);
        more = new Button(activity);
        more.setText(R.string.player_more);
        more.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        for (int id : new int[]{R.id.player_root, R.id.player_exit, R.id.player_prev, R.id.player_play, R.id.player_next, R.id.player_retry}) {
            root.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.player_root) {
            setControlsVisible(controls.getVisibility() != View.VISIBLE);
        } else if (id == R.id.player_exit) {
            host.exit();
        } else if (id == R.id.player_play) {
            if (pendingStart != null) {
                userPaused = false;
                ResultCallback<Object> start = pendingStart;
                pendingStart = null;
                start.onResult(null, null);
            } else if (control != null) {
                control.pauseOrResume();
                userPaused = !control.isPlaying();
            }
            play.setText(userPaused ? R.string.player_play : R.string.player_pause);
        } else if (id == R.id.player_retry) {
            error.setVisibility(View.GONE);
            if (control != null) {
                control.retryPlay();
            }
        } else if (v == more) {
            items.removeView(more);
            host.loadMore();
        } else {
            userPaused = false;
            if (id == R.id.player_prev) {
                host.previous();
            } else if (id == R.id.player_next) {
                host.next();
            } else if (v.getParent() == channels) {
                host.loadChannel((Integer) v.getTag(), true);
            } else {
                host.playAt(items.indexOfChild(v));
            }
        }
    }

    private TextView addItem(ViewGroup list, MediaItem item) {
        TextView view = new TextView(activity);
        view.setText(item.title);
        view.setTextColor(activity.getResources().getColor(R.color.player_text));
        view.setPadding(16, 12, 16, 12);
        view.setTag(item.tableId);
        list.addView(view);
        return view;
    }

    private void select(ViewGroup list, int index) {
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).setBackgroundColor(i == index ? activity.getResources().getColor(R.color.player_selected) : 0);
        }
    }

    private void addItems(List<MediaItem> list, boolean hasMore) {
        items.removeView(more);
        if (list != null) {
            for (MediaItem item : list) {
                addItem(items, item).setOnClickListener(this);
            }
        }
        if (hasMore) {
            items.addView(more);
        }
    }

    private static String time(int ms) {
        return FormatUtils.formatSecondsMillis(Math.max(ms, 0));
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void setVideoSize(int width, int height) {
    }

    @Override
    public void setResultListener(ResultCallback<Object> listener) {
        if (userPaused || isAdShowing()) {
            pendingStart = listener;
        } else {
            pendingStart = null;
            listener.onResult(null, null);
        }
    }

    @Override
    public void loadPlaylist(ResultList<MediaItem> playlist, int position) {
        channels.removeAllViews();
        for (MediaItem item : playlist) {
            addItem(channels, item).setOnClickListener(this);
            if (item.tableId == position) {
                select(channels, channels.getChildCount() - 1);
            }
        }
    }

    @Override
    public void startPlaylist(ResultList<MediaItem> playlist, int position, boolean userMode) {
        items.removeAllViews();
        addItems(playlist, userMode);
        select(items, position);
    }

    @Override
    public void appendPlaylist(ResultList<MediaItem> resList, boolean more) {
        PlayerManager.getInstance().appendList(resList, more);
        addItems(resList, more);
    }

    @Override
    public void setPlayState(PlayState state) {
        loading.setVisibility(state == PlayState.PREPAREING || state == PlayState.BUFFERING ? View.VISIBLE : View.GONE);
        if (state == PlayState.PREPAREING) {
            error.setVisibility(View.GONE);
            MediaItem item = PlayerManager.getInstance().getCurrentBean();
            if (item != null) {
                setTitle(item.title);
            }
            select(items, PlayerManager.getInstance().getCurIndex());
        } else if (state == PlayState.PLAYING) {
            play.setText(R.string.player_pause);
        } else if (state == PlayState.ERROR) {
            error.setVisibility(View.VISIBLE);
        } else if (state == PlayState.COMPLETED) {
            host.next();
        }
    }

    @Override
    public void attachHost(PlayerControl host) {
        control = host;
    }

    @Override
    public void setTitle(String title) {
        this.title.setText(title);
    }

    @Override
    public void setItems(List<MediaItem> resList) {
        while (recommend.getChildCount() > 1) {
            recommend.removeViewAt(1);
        }
        if (resList != null) {
            for (MediaItem item : resList) {
                addItem(recommend, item);
            }
        }
    }

    @Override
    public void setControlsVisible(boolean visible) {
        controls.setVisibility(visible ? View.VISIBLE : View.GONE);
        host.setTopBarVisible(visible);
    }

    @Override
    public void setBuffering(boolean buffering) {
        loading.setVisibility(buffering ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isUserPaused() {
        return userPaused;
    }

    @Override
    public boolean showError(int what, int extra) {
        loading.setVisibility(View.GONE);
        error.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public void setProgress(int percent) {
        if (!seeking) {
            seekBar.setProgress(percent);
            position.setText(time(percent));
        }
    }

    @Override
    public boolean isFullscreen() {
        return false;
    }

    @Override
    public void setDuration(int durationMs) {
        seekBar.setMax(Math.max(durationMs, 0));
        duration.setText(time(durationMs));
    }

    @Override
    public void setBufferPercent(int percent) {
        seekBar.setSecondaryProgress((int) ((long) seekBar.getMax() * percent / 100));
    }

    @Override
    public void setPosition(int positionMs) {
        setProgress(positionMs);
    }

    @Override
    public void detachHost() {
        control = null;
    }

    @Override
    public void reset() {
        root.requestLayout();
    }

    @Override
    public boolean isAdShowing() {
        return false;
    }

    @Override
    public void onSeekComplete() {
        seeking = false;
    }

    @Override
    public void release() {
        pendingStart = null;
    }

    @Override
    public void finish() {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            position.setText(time(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
        if (control != null && control.canSeek()) {
            control.changeProgress(seekBar.getProgress());
        }
    }
}
