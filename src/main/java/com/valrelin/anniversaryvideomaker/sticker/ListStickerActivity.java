/*
 * Lets the user pick a sticker from the "Sticker" node of Firebase Realtime Database and returns
 * the chosen sticker's turl to the calling activity. LoadData reads the node once and turns each
 * child into a StickerModel. showStickers reverses that list and shows it in a three-column grid
 * through TemplateAdapter. Tapping a cell returns its turl as the "sticker" extra with RESULT_OK
 * and finishes. Three panels take turns being visible: progressbar while loading, rl_tab_vp for
 * the grid, and no_internet_fragment for retry. columnWidth is set in onCreate and is read by
 * every bind.
 */
package com.valrelin.anniversaryvideomaker.sticker;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valrelin.anniversaryvideomaker.BannerUtils;
import com.valrelin.anniversaryvideomaker.R;
import com.valrelin.anniversaryvideomaker.theme.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class ListStickerActivity extends AppCompatActivity implements View.OnClickListener {
    public LinearLayout mBannerAdView, progressbar, no_internet_fragment;
    public RelativeLayout rl_tab_vp;
    /**
     * Cell side in pixels. It is set in onCreate before LoadData and read by onBindViewHolder to
     * make each thumbnail square.
     */
    public int columnWidth;
    public RecyclerView rv_sticker;
    public TextView top_bar_title_text, taptoretry;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sticker_list_activity);
        mBannerAdView = (LinearLayout) findViewById(R.id.ll_banner_adview);
        BannerUtils.BannerKey().Installation(this, mBannerAdView);

        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        top_bar_title_text = (TextView) findViewById(R.id.top_bar_title_text);

        progressbar = (LinearLayout) findViewById(R.id.progressbar);
        no_internet_fragment = (LinearLayout) findViewById(R.id.no_internet_fragment);

        taptoretry = (TextView) findViewById(R.id.taptoretry);
        // Routes taps on the retry text to onClick below, which checks connectivity again before
        // reloading.
        taptoretry.setOnClickListener(this);

        rl_tab_vp = (RelativeLayout) findViewById(R.id.rl_tab_vp);

        rv_sticker = (RecyclerView) findViewById(R.id.rv_sticker);
        Resources resources = getResources();
        // One third of the screen width less a margin, so three square cells fit per row; on a
        // 1080 px screen that is 360 px before the margin. getDimension already gives pixels.
        this.columnWidth = (resources.getDisplayMetrics().widthPixels / 3) - (int) resources.getDimension(R.dimen.four);


        // This runs after columnWidth is set, so cells bound from the loaded data are sized
        // correctly.
        LoadData();
    }

    public void Click_Sticker(String url) {

    }

    /**
     * Before any read, retry and grid are hidden and only the spinner shows. The read is skipped
     * entirely when Util.isOnline reports no connection.
     */
    public void LoadData() {
        if (Util.isOnline(this)) {
            no_internet_fragment.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.VISIBLE);
            rl_tab_vp.setVisibility(View.INVISIBLE);

            // A single-value listener delivers one snapshot and then detaches, so later database
            // changes do not update the grid until LoadData runs again.
            FirebaseDatabase.getInstance().getReference("Sticker").addListenerForSingleValueEvent(new ValueEventListener() {
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    ArrayList<StickerModel> itemList = new ArrayList<>();
                    // Children are visited in the order the snapshot yields them; showStickers
                    // later reverses this order.
                    for (DataSnapshot templateSnapshot : dataSnapshot.getChildren()) {
                        itemList.add(templateSnapshot.getValue(StickerModel.class));
                    }
                    if (itemList.size() >= 1) {
                        showStickers(itemList);
                    } else {
                        // An empty node only hides the spinner. The grid and the retry panel both
                        // stay invisible, leaving the content area blank.
                        progressbar.setVisibility(View.INVISIBLE);
                    }
                }

                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // A refused or dropped read shows the retry panel, as offline does.
                    progressbar.setVisibility(View.INVISIBLE);
                    no_internet_fragment.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Offline shows the same retry panel as a cancelled read.
            rl_tab_vp.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.INVISIBLE);
            no_internet_fragment.setVisibility(View.VISIBLE);
        }
    }

    public final void showStickers(ArrayList<StickerModel> templateList) {
        // Reverses the caller's list in place. The adapter holds this same list, so the cell that
        // was last in the snapshot appears first.
        Collections.reverse(templateList);
        progressbar.setVisibility(View.INVISIBLE);
        rl_tab_vp.setVisibility(View.VISIBLE);

        // Three spans, vertical, not reversed.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        // Item changes do not resize the RecyclerView itself, and with nested scrolling off the
        // grid does not pass its scrolling to parent layouts.
        rv_sticker.setHasFixedSize(true);
        rv_sticker.setNestedScrollingEnabled(false);
        // Each successful load installs a new layout manager and, below, a new adapter, replacing
        // whatever a previous retry set up.
        rv_sticker.setLayoutManager(gridLayoutManager);
        if (templateList.size() >= 1) {
            TemplateAdapter categoryAdapter = new TemplateAdapter(templateList);
            rv_sticker.setAdapter(categoryAdapter);
        }
    }

    /**
     * Keeps a reference to the reversed list rather than a copy. Positions index straight into it.
     */
    public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<StickerModel> template_list;

        public TemplateAdapter (ArrayList<StickerModel> template_list) {
            this.template_list = template_list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot is false because RecyclerView adds the item view to itself; attaching
            // it here as well would give it a parent too early.
            return new ViewHolder(inflateItem(parent, R.layout.item_layout_sticker, parent, false));
        }

        public View inflateItem(ViewGroup parent, int layoutResId, ViewGroup container, boolean attachToRoot) {
            return LayoutInflater.from(parent.getContext()).inflate(layoutResId, container, attachToRoot);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // The premium badge and the position and views overlays from the shared item layout
            // are hidden on every sticker cell.
            viewHolder.iv_prmium.setVisibility(View.GONE);
            viewHolder.rlposition.setVisibility(View.GONE);
            viewHolder.rlviews.setVisibility(View.GONE);
            // The image is loaded from the turl string through Fresco's SimpleDraweeView. The
            // holder's current adapter position is used to pick the item.
            viewHolder.thumb_view.setImageURI(template_list.get(holder.getAdapterPosition()).getTurl());
            viewHolder.thumb_view.getLayoutParams().height = columnWidth;
            viewHolder.thumb_view.getLayoutParams().width = columnWidth;
            // Recycled views keep the params they were given before, so the new square size only
            // takes effect after a layout request.
            viewHolder.thumb_view.requestLayout();

            // A new tint is drawn on every bind, so a cell can change colour when it scrolls off
            // screen and back.
            viewHolder.fl_video_thumb.setBackgroundColor(randomBackgroundColor());

            viewHolder.fl_video_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The click reads the position at tap time, so it returns the item currently
                    // shown in that holder.
                    intent.putExtra("sticker", template_list.get(holder.getAdapterPosition()).getTurl());
                    setResult(RESULT_OK, intent);
                    // Finishing hands the result intent back to whichever activity started this
                    // one for a result.
                    finish();
                }
            });
        }

        /**
         * Each channel lands in 127 to 255. For example, a random value of 100 gives (255 + 100) /
         * 2 = 177. Alpha 50 out of 255 makes the tint about one fifth opaque over what lies behind
         * it.
         */
        public int randomBackgroundColor() {
            int baseColor = Color.WHITE;

            int baseRed = Color.red(baseColor);
            int baseGreen = Color.green(baseColor);
            int baseBlue = Color.blue(baseColor);

            // Each channel is the mean of white and a random value, a light tint.
            Random random = new Random();
            int red = (baseRed + random.nextInt(256)) / 2;
            int green = (baseGreen + random.nextInt(256)) / 2;
            int blue = (baseBlue + random.nextInt(256)) / 2;

            return Color.argb(50, red, green, blue);
        }

        @Override
        public int getItemCount() {
            return this.template_list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final SimpleDraweeView thumb_view;
            public final FrameLayout fl_video_thumb;
            public RelativeLayout rlposition, rlviews;
            public ImageView iv_prmium;

            /**
             * Child views are looked up once per inflated item and then reused on every rebind of
             * this holder.
             */
            public ViewHolder(View view) {
                super(view);
                this.thumb_view = (SimpleDraweeView) view.findViewById(R.id.thumb_view);
                this.fl_video_thumb = (FrameLayout) view.findViewById(R.id.fl_video_thumb);
                this.iv_prmium = (ImageView) view.findViewById(R.id.iv_prmium);
                this.rlposition = (RelativeLayout) view.findViewById(R.id.rlposition);
                this.rlviews = (RelativeLayout) view.findViewById(R.id.rlviews);

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * One handler serves both the back button and the retry text. When still offline, retry shows
     * a toast and leaves the retry panel in place.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_back_button:
                onBackPressed();
                break;
            case R.id.taptoretry:
                if (Util.isOnline(this)) {
                    LoadData();
                } else {
                    Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
