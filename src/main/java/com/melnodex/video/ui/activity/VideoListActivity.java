/*
 * Shows a two-row, horizontally scrolling grid of video albums loaded page by page. The two most
 * recently played albums from the local database are placed at the head of the grid and marked as
 * history. onCreate shows a progress overlay and calls loadAlbums, and every parsed response goes
 * to onAlbumsLoaded, which builds the adapter the first time and appends after that. The adapter's
 * load-more footer calls loadAlbums again through onMoreShow. The page counter is shared state: it
 * advances after each parsed response and decides how a failure is shown. A click opens
 * VideoPlayActivity, stamps the album into the database and remembers its position, so onResume
 * can rebuild the history head and scroll back to it.
 */
package com.melnodex.video.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.bean.BaseListModel;
import com.melnodex.video.bean.VideoAlbum;
import com.melnodex.video.constant.JsonUtils;
import com.melnodex.video.db.greendao.VideoAlbumDao;
import com.melnodex.video.http.HttpResult;
import com.melnodex.video.request.ApiEndpoints;
import com.melnodex.video.request.RequestCallbacks;
import com.melnodex.video.request.RequestFactory;
import com.melnodex.video.request.RequestTask;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;

import org.json.JSONObject;

import soldaren.duovideolib.R;

public class VideoListActivity extends FragmentActivity implements RecyclerArrayAdapter.OnErrorListener, RecyclerArrayAdapter.OnMoreListener {
    private AlbumAdapter adapter;
    /**
     * Number of albums asked for in each request.
     */
    private int pageSize = 30;
    /**
     * -1 means no album has been opened yet. onResume scrolls back only when this is set and the
     * rebuilt list is still long enough to contain it.
     */
    private int lastClickedPosition = -1;

    private EasyRecyclerView recyclerView;
    private View progressView;
    private View errorView;

    /**
     * Zero-based index of the next page to request. It stays 0 until the first response is parsed,
     * so the error handler uses it to tell a failed first load from a failed later page.
     */
    private int page = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 28 and above, the layout may extend into a short-edge display cutout. Together
        // with the fullscreen layout flags below, content draws behind the status bar, and the
        // status bar uses dark icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_video_list);
        recyclerView = (EasyRecyclerView) findViewById(R.id.rv_video_list);
        // The overlay stays up until onAlbumsLoaded builds the adapter, or until the first request
        // fails.
        showProgress();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadAlbums();
    }

    @Override
    public void onMoreClick() {
    }

    @Override
    public void onMoreShow() {
        // Called when the footer comes into view. page was already advanced by the previous
        // response, so this asks for the following page.
        loadAlbums();
    }

    @Override
    public void onErrorShow() {

    }

    @Override
    public void onErrorClick() {
        // After pauseMore in the error handler, the footer shows the view_more_error layout.
        // Tapping it restores the load-more footer so that onMoreShow can fire again.
        adapter.resumeMore();
    }

    public void loadAlbums() {
        RequestTask task = ApiEndpoints.getAlbumList(26, page, pageSize);
        // Both callbacks parse the JSON into a BaseListModel and pass its items and hasmore flag
        // on, then advance page.
        RequestFactory.createJsonRequest().executeWithCache(task, new RequestCallbacks.SuccessListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                BaseListModel model = JsonUtils.parseListModel(result.toString(), VideoAlbum.class);
                onAlbumsLoaded(model.list, model.hasmore);
                // page is incremented only after onAlbumsLoaded returns, so during that call it
                // still holds the index of the page just shown.
                page++;
            }
        }, true, new RequestCallbacks.ResultListener<JSONObject>() {
            @Override
            public void onResult(JSONObject result) {
                BaseListModel model = JsonUtils.parseListModel(result.toString(), VideoAlbum.class);
                onAlbumsLoaded(model.list, model.hasmore);
                page++;
            }

            @Override
            public void onComplete() {

            }
        }, new RequestCallbacks.ErrorListener() {
            @Override
            public void onError(HttpResult errorResponse) {
                // On the first page there is no list yet, so the whole screen switches to the
                // error view. On later pages only the footer is paused.
                if (page == 0) {
                    hideProgress();
                    showError();
                } else {
                    adapter.pauseMore();
                }
            }
        });
    }

    public void showProgress() {
        if (progressView == null) {
            // Inflated once and added straight to the window's decor view, centered over the
            // content layout. Later calls only make it visible again.
            progressView = LayoutInflater.from(this).inflate(R.layout.view_progress, null);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            progressView.setLayoutParams(lp);
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            decorView.addView(progressView);
        } else {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    public void showError() {
        if (errorView == null) {
            // Looked up lazily from the content layout. The retry click listener is attached once,
            // on first use.
            errorView = findViewById(R.id.view_error);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retry();
                }
            });
        }
        errorView.setVisibility(View.VISIBLE);
    }

    public void hideError() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * page is still 0 when the error view is showing, so the retry asks for the same first page
     * again.
     */
    protected void retry() {
        hideError();
        showProgress();
        loadAlbums();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // adapter is null until the first page arrives, so the resume right after onCreate does
        // nothing. The history head is rebuilt only when coming back, for example from the player.
        if (adapter != null) {
            // Drop the history entries at the head of the list and put the current ones there
            List<VideoAlbum> dataList = adapter.getAllData();
            // Up to two leading history entries are removed, which matches the limit in
            // loadHistory. Example: [H1, H2, A, B] becomes [A, B], and then the current history is
            // put back in front.
            if (dataList.size() > 0 && adapter.getItem(0).isHistory) {
                dataList.remove(0);
            }
            if (dataList.size() > 0 && dataList.get(0).isHistory) {
                dataList.remove(0);
            }
            List<VideoAlbum> history = loadHistory();
            if (history != null && history.size() > 0) {
                for (int i = 0; i < history.size(); i++) {
                    history.get(i).isHistory = true;
                }
                dataList.addAll(0, history);
            }
            // A new adapter and layout manager replace the old ones, so the footers and click
            // listener are set up again. The spacing decoration was added once in onAlbumsLoaded
            // and is not added twice.
            setupAdapter(dataList);
            recyclerView.setAdapter(adapter);
            // lastClickedPosition counts history entries too, so the scroll target is the same
            // index in the rebuilt list.
            if (lastClickedPosition != -1 && adapter.getCount() > lastClickedPosition) {
                recyclerView.scrollToPosition(lastClickedPosition);
            }
        }
    }

    private void onAlbumsLoaded(List<VideoAlbum> albums, boolean hasmore) {
        // On the first response the adapter is built with the history prepended, and the
        // decoration is added once. Every later response only appends to it.
        if (adapter == null) {
            hideProgress();
            List<VideoAlbum> history = loadHistory();
            if (history != null && history.size() > 0) {
                for (int i = 0; i < history.size(); i++) {
                    history.get(i).isHistory = true;
                }
                // This inserts the history into the parsed list itself, ahead of the server's
                // albums.
                albums.addAll(0, history);
            }
            setupAdapter(albums);
            recyclerView.addItemDecoration(new SpacingItemDecoration());
            recyclerView.setAdapter(adapter);
        } else {
            adapter.addAll(albums);
        }
        // When hasmore is false, stopMore switches the footer to the view_nomore layout, and the
        // adapter stops asking for more pages.
        if (!hasmore) {
            adapter.stopMore();
        }
    }

    private void setupAdapter(List<VideoAlbum> albums) {
        adapter = new AlbumAdapter(this, albums);
        adapter.setMore(R.layout.view_more, this);
        adapter.setError(R.layout.view_more_error, this);
        adapter.setNoMore(R.layout.view_nomore);

        // Two spans in a horizontal grid give two rows. The adapter's span lookup lets its footer
        // views take both rows.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        layoutManager.setSpanSizeLookup(adapter.obtainGridSpanSizeLookUp(2));
        recyclerView.setLayoutManager(layoutManager);

        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                Intent intent = new Intent(VideoListActivity.this, VideoPlayActivity.class);
                // The album id is sent as the "cid" extra, which VideoPlayActivity uses to choose
                // the channel list.
                intent.putExtra("cid", adapter.getItem(i).id.intValue());
                startActivity(intent);
                // Setting the timestamp to now before insertOrReplace makes loadHistory, which
                // orders by timestamp descending, return this album first.
                adapter.getItem(i).timestamp = System.currentTimeMillis();
                DuoVideoLib.mDaoSession.getVideoAlbumDao().insertOrReplace(adapter.getItem(i));
                lastClickedPosition = i;
            }
        });
    }

    // The two most recently played albums, or null when the database is not available
    private List<VideoAlbum> loadHistory() {
        List<VideoAlbum> albums = null;
        if (DuoVideoLib.mDaoSession != null && DuoVideoLib.mDaoSession.getVideoAlbumDao() != null) {
            // detachAll clears the DAO's identity scope. The query then builds fresh entity
            // objects instead of handing back instances held from earlier loads.
            DuoVideoLib.mDaoSession.getVideoAlbumDao().detachAll();
            albums = DuoVideoLib.mDaoSession.getVideoAlbumDao().queryBuilder()
                    .orderDesc(VideoAlbumDao.Properties.Timestamp)
                    .limit(2).list();
        }
        return albums;
    }

    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // In the two-row grid, odd positions fall on the second row and are moved 7dp down.
            // Every item gets 16dp of space on its right.
            if (parent.getChildAdapterPosition(view) % 2 == 1) {
                outRect.top = dpToPx(VideoListActivity.this, 7);
            } else {
                outRect.top = dpToPx(VideoListActivity.this, 0);
            }
            outRect.right = dpToPx(VideoListActivity.this, 16);
        }
    }

    public int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. Example: 7dp at density 2.75
        // gives 19.25, plus 0.5 is 19.75, which truncates to 19.
        return (int) (dp * scale + 0.5f);
    }

    private class AlbumAdapter extends RecyclerArrayAdapter<VideoAlbum> {

        public AlbumAdapter(Context context, List<VideoAlbum> objects) {
            super(context, objects);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(VideoListActivity.this).inflate(R.layout.item_album_list, parent, false);
            return new AlbumViewHolder(view);
        }
    }

    private class AlbumViewHolder extends BaseViewHolder {
        ImageView coverImage;
        TextView nameText;
        ImageView historyBadge;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) $(R.id.iv_video_album);
            nameText = (TextView) $(R.id.tv_album_name);
            historyBadge = (ImageView) $(R.id.ic_history);
        }

        @Override
        public void setData(Object data) {
            bind((VideoAlbum) data);
        }

        public void bind(VideoAlbum album) {
            super.setData(album);
            Glide.with(VideoListActivity.this)
                    .load(album.pic)
                    .apply(new RequestOptions().placeholder(R.drawable.default_story))
                    .into(coverImage);
            nameText.setText(album.name);
            // Holders are recycled, so the badge visibility is set on every bind, both on and off.
            if (album.isHistory) {
                historyBadge.setVisibility(View.VISIBLE);
            } else {
                historyBadge.setVisibility(View.GONE);
            }
        }
    }
}
