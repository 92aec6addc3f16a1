/*
 * Plays a vertical, one-item-per-screen feed of short videos fetched page by page. onCreate sets
 * up a snapping vertical list and calls loadVideos. Each page that arrives goes to showVideos,
 * which builds the adapter and posts playAt(0) the first time and appends after that. When a
 * scroll settles on a new item, playAt stops the old player and points the shared fields
 * videoView, coverImage, pausedIcon and loadingLayout at the views inside that item. It then
 * configures the player through setupPlayer and starts the item's URL; reaching the last item
 * requests the next page. The lifecycle callbacks pause, resume or stop whichever player those
 * fields currently hold.
 */
package com.melnodex.video.ui.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.device.ToastUtil;
import com.melnodex.video.data.json.ListParser;
import com.melnodex.video.data.json.ShortVideoParser;
import com.melnodex.video.bean.ShortVideo;
import com.melnodex.video.http.HttpResult;
import com.melnodex.video.model.ResultList;
import com.melnodex.video.request.ApiEndpoints;
import com.melnodex.video.request.RequestCallbacks;
import com.melnodex.video.request.RequestFactory;
import com.melnodex.video.storage.PathUtil;
import com.analytics.event.EventStats;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.util.List;

import org.json.JSONObject;

import soldaren.duovideolib.R;

public class ShortVideoActivity extends FragmentActivity {
    /**
     * Points at the player inside whichever item playAt last bound. It stays null until the first
     * item plays, which is why every lifecycle method checks it.
     */
    private PLVideoTextureView videoView = null;
    private EasyRecyclerView videoList;
    /**
     * The next page to request; it only advances when a request succeeds, so a retry after a
     * failure asks for the same page again.
     */
    private int page = 0;
    private int pageSize = 30;
    private ImageView pausedIcon;
    private LinearLayout loadingLayout;
    private FrameLayout container;
    private ProgressBar loadingBar;
    private TextView errorText;
    /**
     * The adapter position that is playing. It starts at -1 so the first settled scroll always
     * differs, and playAt sets it before setupPlayer reads it.
     */
    private int currentPosition = -1;
    private ImageView coverImage;
    private ShortVideoAdapter adapter;
    /**
     * Set while a page request is in flight. Overlapping triggers (last item reached, "more"
     * footer shown, retry tap) then start only one request.
     */
    private boolean loading = false;
    /**
     * Builds a fresh option set on each call: 5 open retries, a 5000 ms timeout, non-live playback
     * and a cache directory from PathUtil.
     */
    public static AVOptions createOptions() {
        AVOptions options = new AVOptions();
        // 解码方式
        options.setInteger("mediacodec", 2);

        options.setInteger("open-retry-times", 5);

        options.setInteger("timeout", 5 * 1000);

        options.setInteger("live-streaming", 0);

        options.setInteger("log-level", 5);

        options.setString("cache-dir", PathUtil.getDir(20));

        return options;
    }

    /**
     * Configures the freshly bound player. The cover and buffering views passed in belong to the
     * same item, so they change with every playAt call.
     */
    private void setupPlayer() {
        if (videoView != null) {
            videoView.setAVOptions(createOptions());
            applyAspectRatio();
            videoView.setKeepScreenOn(true);
            // Looping is off so that each playthrough reaches the completion listener, which
            // reports the event and then restarts playback by hand.
            videoView.setLooping(false);
            videoView.setCoverView(coverImage);
            videoView.setBufferingIndicator(loadingLayout);
            videoView.setOnPreparedListener(new PLOnPreparedListener() {
                @Override
                public void onPrepared(int i) {
                    Log.i("videoView", "onPrepared");
                    // 准备完毕时上报播放开始事件
                    EventStats.onEvent(ShortVideoActivity.this, "play_short_video", "start");
                }
            });

            videoView.setOnCompletionListener(new PLOnCompletionListener() {
                @Override
                public void onCompletion() {
                    // 播放完毕后上报事件并重新开始播放
                    EventStats.onEvent(ShortVideoActivity.this, "play_short_video", "completion");
                    videoView.start();
                }
            });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_video);
        // On Lollipop and later, layout extends under a transparent status bar, so the video fills
        // the whole screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        container = (FrameLayout) findViewById(R.id.container);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        errorText = (TextView) findViewById(R.id.tv_error);
        videoList = (EasyRecyclerView) findViewById(R.id.rv_video_list);
        // The snap helper settles each fling on exactly one item, and the scroll listener relies
        // on this to find the page now on screen.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(videoList.getRecyclerView());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        videoList.setLayoutManager(layoutManager);
        videoList.getRecyclerView().setHasFixedSize(true);
        videoList.setVerticalScrollBarEnabled(false);
        videoList.addOnScrollListener(scrollListener);
        loadVideos();
        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The error text shows only when the first page failed and no adapter exists yet,
                // so tapping the screen retries only in that state.
                if(errorText.getVisibility()==View.VISIBLE){
                    errorText.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                    loadVideos();
                }
            }
        });
    }

    /**
     * Requests one page of pageSize items, starting at offset page. On success it advances page
     * and passes the parsed list to showVideos. On failure before any page has loaded it shows the
     * full-screen error; after that it shows a toast and the adapter's error footer.
     */
    private void loadVideos() {
        if(!loading) {
            loading = true;
            RequestFactory.getInstance().execute(ApiEndpoints.getUserVideos(page, pageSize), new RequestCallbacks.ResultListener<JSONObject>() {

                @Override
                public void onResult(JSONObject result) {
                    loadingBar.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                    page++;
                    ListParser<ShortVideo> listParser = new ListParser<ShortVideo>();
                    // Parses the array under the "list" key of the response into ShortVideo items.
                    ResultList<ShortVideo> resultList = listParser.parseList(result, "list", new ShortVideoParser(), null, null);

                    showVideos(resultList);
                    // Cleared only after showVideos, so a loadVideos call made while the new items
                    // are added is still ignored.
                    loading=false;
                }

                @Override
                public void onComplete() {

                }
            }, new RequestCallbacks.ErrorListener() {

                @Override
                public void onError(HttpResult error) {
                    loading=false;
                    if(adapter==null) {
                        loadingBar.setVisibility(View.GONE);
                        errorText.setVisibility(View.VISIBLE);
                    }else{
                        ToastUtil.show("加载失败，请重试");
                        // Swaps the "more" footer for the error footer, whose click calls
                        // resumeMore below.
                        adapter.pauseMore();
                    }
                }
            });
        }
    }
    /**
     * The first page creates the adapter and its footers; later pages are only appended to it.
     */
    private void showVideos(ResultList<ShortVideo> resultList){
        if(adapter==null) {
            adapter = new ShortVideoAdapter(this, resultList);
            videoList.setAdapter(adapter);
            adapter.setNoMore(R.layout.view_nomore);
            adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnMoreListener() {
                @Override
                public void onMoreShow() {
                    Log.i("onMoreShow", "onMoreShow");
                    loadVideos();
                }

                @Override
                public void onMoreClick() {

                }
            });

            adapter.setError(R.layout.view_more_error, new RecyclerArrayAdapter.OnErrorListener() {
                @Override
                public void onErrorShow() {

                }

                @Override
                public void onErrorClick() {
                    adapter.resumeMore();
                }
            });
            // Posted so that the items are laid out and tagged before playAt looks one up.
            // playAt(0) sets currentPosition to 0, so the first idle scroll event on item 0 does
            // not restart it.
            videoList.post(new Runnable() {
                @Override
                public void run() {
                    playAt(0);
                }
            });
        }else{
            adapter.addAll(resultList);

        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys change the music stream and return true so the system does not handle
        // them again; every other key goes to the superclass.
        boolean handled = true;
        AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {

            case KeyEvent.KEYCODE_VOLUME_UP:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
                break;

            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return  handled;

    }
    @Override
    public void onResume() {
        super.onResume();

        // Restarts whichever item was bound when the activity paused, and clears its paused icon
        // because playback resumes without a tap.
        if (videoView != null) {
            if(pausedIcon!=null){
                pausedIcon.setVisibility(View.GONE);
            }

            videoView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * Switches playback when scrolling stops on a different item.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // With full-screen snapped pages, the last completely visible item is the page on
                // screen. The result is -1 when no item is fully visible, and the index check
                // below skips that case.
                int index = ((LinearLayoutManager) videoList.getRecyclerView().getLayoutManager()).findLastCompletelyVisibleItemPosition();

                if (index >= 0 &&currentPosition != index) {
                    // These still point at the previous item's views: its cover is shown again and
                    // its paused icon hidden before playAt rebinds the fields.
                    if (coverImage != null) {
                        coverImage.setVisibility(View.VISIBLE);
                    }
                    if(pausedIcon!=null){
                        pausedIcon.setVisibility(View.GONE);
                    }
                    currentPosition = index;
                    playAt(currentPosition);
                }
            }
        }
    };
    /**
     * True for large and extra-large screen size classes, because the masked size value is
     * compared with LARGE using >=.
     */
    private boolean isTablet(){
        Configuration configuration = getResources().getConfiguration();
        return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    // 平板或横向视频使用显示比例1，其余使用2
    private void applyAspectRatio(){
        // Reads the item at currentPosition, so playAt must set that field before calling
        // setupPlayer. For example, on a phone a 1280x720 snapshot fits the parent, while
        // 720x1280, a square, or a missing dimension fills the screen.
        ShortVideo video = adapter.getItem(currentPosition);
        if(isTablet()){

            videoView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_FIT_PARENT);
        }else {
            if (video == null ||
                    video.snapheight == 0 ||
                    video.snapwidth == 0) {
                videoView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_PAVED_PARENT);
            } else {
                if (video.snapwidth > video.snapheight) {
                    videoView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_FIT_PARENT);
                } else {
                    videoView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_PAVED_PARENT);
                }
            }
        }
    }
    /**
     * Stops the current player first, then finds the item view by the string tag set in
     * OnBindViewHolder. If that view is not attached, nothing starts, but currentPosition still
     * moves to the new position.
     */
    private void playAt(int position){
        currentPosition=position;
        if(videoView!=null) {
            videoView.stopPlayback();
        }
        View view = videoList.findViewWithTag("" + position);
        if (view != null) {
            ViewGroup parent = (ViewGroup) view;
            // Tapping the item toggles between pause and resume based on the player's current
            // playing state.
            parent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    videoView.getPlayerState();
                    if (videoView.isPlaying()) {
                        pausePlayback();
                    } else {
                        resumePlayback();
                    }
                }
            });
            // Rebinds the shared view fields to this item's views. After this point, pause, resume
            // and the lifecycle methods all act on this item.
            pausedIcon = (ImageView) parent.findViewById(R.id.iv_video_paused);
            loadingLayout = (LinearLayout) parent.findViewById(R.id.ll_loading);
            coverImage = (ImageView) parent.findViewById(R.id.cover_image);
            videoView = (PLVideoTextureView) parent.findViewById(R.id.videoView);
            setupPlayer();

            // The loading overlay shows right away, before the player starts buffering, and is
            // hidden again by pausePlayback.
            loadingLayout.setVisibility(View.VISIBLE);
            pausedIcon.setVisibility(View.GONE);
            videoView.setVideoPath(adapter.getItem(position).downurl);
            videoView.start();
            // Reaching the last loaded item asks for the next page; the loading flag drops the
            // request if one is already running.
            if(position==adapter.getCount()-1){
                loadVideos();
            }
        }
    }
    /**
     * Hides the paused icon and starts the bound player again.
     */
    private void resumePlayback(){
        pausedIcon.setVisibility(View.GONE);
        videoView.start();
    }
    /**
     * Hides the loading overlay so it does not cover the paused icon while the player is paused.
     */
    private void pausePlayback(){
        loadingLayout.setVisibility(View.GONE);
        pausedIcon.setVisibility(View.VISIBLE);
        videoView.pause();
    }

    /**
     * List adapter that inflates one full-screen item view per video.
     */
    private class ShortVideoAdapter extends RecyclerArrayAdapter<ShortVideo> {
        public ShortVideoAdapter(Context context, List<ShortVideo> items) {
            super(context, items);
        }

        // 创建视频条目的ViewHolder
        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShortVideoViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_video, parent, false));
        }


        @Override
        public void OnBindViewHolder(BaseViewHolder holder, int position) {
            super.OnBindViewHolder(holder, position);
            // The string tag "" + position is the key playAt passes to findViewWithTag. It is set
            // again on each bind so that recycled views carry their current position.
            holder.itemView.setTag(""+position);
        }
    }

    /**
     * Holds the cover, user name and description views of one item; the cover image view is the
     * same one playAt later passes to the player as its cover.
     */
    private class ShortVideoViewHolder extends BaseViewHolder {

        private ImageView coverView;
        private TextView nameView;
        private TextView descView;
        @Override
        public void setData(Object data) {
            bindVideo((ShortVideo)data);
        }

        public ShortVideoViewHolder(View itemView) {
            super(itemView);
            this.coverView = (ImageView) itemView.findViewById(R.id.cover_image);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_uname);
            this.descView = (TextView) itemView.findViewById(R.id.tv_desc);
        }

        /**
         * Chooses the cover's Glide scaling with the same rule as applyAspectRatio: fitCenter for
         * tablets and landscape snapshots, centerCrop otherwise. The cover then lines up with how
         * the video will be displayed.
         */
        public void bindVideo(ShortVideo video){
            this.nameView.setText(video.uname);
            this.descView.setText(video.desc);
            if(isTablet()){
                Glide.with(ShortVideoActivity.this)
                        .load(video.snapshot)
                        .apply(new RequestOptions().fitCenter())
                        .into(this.coverView);
            }else {
                if (video == null ||
                        video.snapheight == 0 ||
                        video.snapwidth == 0) {
                    Glide.with(ShortVideoActivity.this)
                            .load(video.snapshot)
                            .apply(new RequestOptions().centerCrop())
                            .into(this.coverView);
                } else {
                    if (video.snapwidth > video.snapheight) {
                        Glide.with(ShortVideoActivity.this)
                                .load(video.snapshot)
                                .apply(new RequestOptions().fitCenter())
                                .into(this.coverView);
                    } else {
                        Glide.with(ShortVideoActivity.this)
                                .load(video.snapshot)
                                .apply(new RequestOptions().centerCrop())
                                .into(this.coverView);
                    }
                }
            }
        }
    }
}
