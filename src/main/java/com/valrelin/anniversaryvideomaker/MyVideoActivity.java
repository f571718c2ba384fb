/*
 * Hosts three pages of saved media (status videos, slideshows and photos) in a ViewPager2 that
 * cannot be swiped, so the tab bar is the only way to switch. A tab click sets the title and the
 * page, and the page callback then highlights that tab through selectTab. onActivityResult
 * finishes deletes that a page handed to the system: on RESULT_OK it removes the row at the
 * adapter's saved position from the matching fragment's list and shows that page's empty message
 * when nothing is left.
 */
package com.valrelin.anniversaryvideomaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

public class MyVideoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Fresh instances are replaced in onCreate by restored ones when the activity is rebuilt, so
     * onActivityResult reaches the fragments actually on screen.
     */
    MyStatusFragment MyStatus;
    MySlideshowFragment MySlideshow;
    MyPhotoFragment MyPhoto;

    ImageView img_status,img_story;
    ImageView img_photo;
    public TextView top_bar_title_text;

    TextView txt_status,txt_story,txt_photo;
    LinearLayout ll_status_back,ll_story_back,ll_photo_back;

    public LinearLayout mBannerAdView;

    ViewPager2 viewpager;
    SlidePagerAdapter slidePagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.studio_my_activity);
        mBannerAdView = findViewById(R.id.ll_banner_adview);
        // The banner container is handed to BannerUtils together with this activity.
        BannerUtils.BannerKey().Installation(MyVideoActivity.this,mBannerAdView);
        top_bar_title_text = findViewById(R.id.top_bar_title_text);
        MyPhoto = new MyPhotoFragment();
        MyStatus = new MyStatusFragment();
        MySlideshow = new MySlideshowFragment();
        if (savedInstanceState != null) {
            // A rebuilt activity's pager serves the pages that the fragment manager restored,
            // tagged "f" + page, so the fields take those where they exist.
            Fragment status = getSupportFragmentManager().findFragmentByTag("f0");
            Fragment slideshow = getSupportFragmentManager().findFragmentByTag("f1");
            Fragment photo = getSupportFragmentManager().findFragmentByTag("f2");
            if (status != null) MyStatus = (MyStatusFragment) status;
            if (slideshow != null) MySlideshow = (MySlideshowFragment) slideshow;
            if (photo != null) MyPhoto = (MyPhotoFragment) photo;
        }
        findViewById(R.id.ll_status).setOnClickListener(this);
        findViewById(R.id.ll_story).setOnClickListener(this);
        findViewById(R.id.ll_photo).setOnClickListener(this);
        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        img_status = findViewById(R.id.img_status);
        img_story = findViewById(R.id.img_story);
        img_photo = findViewById(R.id.img_photo);
        txt_status = findViewById(R.id.txt_status);
        txt_story = findViewById(R.id.txt_story);
        txt_photo = findViewById(R.id.txt_photo);
        ll_status_back = findViewById(R.id.ll_status_back);
        ll_story_back = findViewById(R.id.ll_story_back);
        ll_photo_back = findViewById(R.id.ll_photo_back);

        viewpager = (ViewPager2) findViewById(R.id.viewpager);
        // for stop swiping view pager
        viewpager.setUserInputEnabled(false);

        // The order of adding fixes the page index: 0 is status, 1 is slideshow, 2 is photo,
        // matching both onClick and onPageSelected.
        slidePagerAdapter = new SlidePagerAdapter(this);
        slidePagerAdapter.AddFragment(MyStatus);
        slidePagerAdapter.AddFragment(MySlideshow);
        slidePagerAdapter.AddFragment(MyPhoto);

        viewpager.setAdapter(slidePagerAdapter);
        viewpager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (position == 0){
                    selectTab(img_status,txt_status,ll_status_back);
                }else if (position == 1){
                    selectTab(img_story,txt_story,ll_story_back);
                }else if (position == 2){
                    selectTab(img_photo,txt_photo,ll_photo_back);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Resets all three tabs to the accent tint with hidden labels and no background, then gives
     * the chosen tab the selected background, its label and a white icon.
     */
    public void selectTab(ImageView img, TextView txt, LinearLayout ll_back_layout) {

        ll_status_back.setBackground(getResources().getDrawable(R.drawable.home_selected_drawable));

        img_status.setColorFilter(getResources().getColor(R.color.colorAccent1));
        img_story.setColorFilter(getResources().getColor(R.color.colorAccent1));
        img_photo.setColorFilter(getResources().getColor(R.color.colorAccent1));

        txt_status.setVisibility(View.GONE);
        txt_story.setVisibility(View.GONE);
        txt_photo.setVisibility(View.GONE);

        ll_status_back.setBackground(null);
        ll_story_back.setBackground(null);
        ll_photo_back.setBackground(null);

        ll_back_layout.setBackground(getResources().getDrawable(R.drawable.home_selected_drawable));

        txt.setVisibility(View.VISIBLE);
        // A null icon skips only the white tint; the label and background still change.
        if (img != null) {
            img.setColorFilter(getResources().getColor(R.color.whites));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_bar_back_button) {
            onBackPressed();

        } else if (id == R.id.ll_status) {
            top_bar_title_text.setText("My Status");
            // The title is set here only and not in onPageSelected, so it changes on tab clicks.
            viewpager.setCurrentItem(0);

        } else if (id == R.id.ll_story) {
            top_bar_title_text.setText("My Slideshow");
            viewpager.setCurrentItem(1);

        } else if (id == R.id.ll_photo) {
            top_bar_title_text.setText("My Photo");
            viewpager.setCurrentItem(2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Branches are tried in order and the first matching request code wins; a result other
        // than RESULT_OK leaves every list unchanged.
        if (requestCode == MyStatus.STATUS_DELETE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            // Removing from videoslist also removes from the adapter, which holds the same list;
            // getPos returns the row saved when the delete request was started.
            MyStatus.videoslist.remove(MyStatus.mAdapter.getPos());
            MyStatus.mAdapter.notifyItemRemoved(MyStatus.mAdapter.getPos());
            MyStatus.mAdapter.notifyDataSetChanged();
            if (MyStatus.videoslist.isEmpty()) {
                MyStatus.no_data_found.setVisibility(View.VISIBLE);
            }

        }else if (requestCode == MySlideshow.SLIDESHOW_DELETE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            MySlideshow.videoslist.remove(MySlideshow.mAdapter.getPos());
            MySlideshow.mAdapter.notifyItemRemoved(MySlideshow.mAdapter.getPos());
            MySlideshow.mAdapter.notifyDataSetChanged();
            if (MySlideshow.videoslist.isEmpty()) {
                MySlideshow.no_data_found.setVisibility(View.VISIBLE);
            }

        }else if (requestCode == MyPhoto.PHOTO_DELETE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            // The photo page keeps its items in photolist rather than videoslist.
            MyPhoto.photolist.remove(MyPhoto.mAdapter.getPos());
            MyPhoto.mAdapter.notifyItemRemoved(MyPhoto.mAdapter.getPos());
            MyPhoto.mAdapter.notifyDataSetChanged();
            if (MyPhoto.photolist.isEmpty()) {
                MyPhoto.no_data_found.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Serves the fragment objects added to it rather than building new ones, so createFragment
     * returns the same instance for a given position.
     */
    private class SlidePagerAdapter extends FragmentStateAdapter {
        private final List<Fragment> list_fragment = new ArrayList<>();

        public SlidePagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        public void AddFragment(Fragment fragment) {
            list_fragment.add(fragment);
        }

        @Override
        public Fragment createFragment(int position) {
            return list_fragment.get(position);
        }

        @Override
        public int getItemCount() {
            return list_fragment.size();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
