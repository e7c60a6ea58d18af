/*
 * Shows a horizontally paged banner of images that can advance by itself. Each bind method wraps
 * the given images in centre-cropped ImageViews, appends them to the shared mViewList, adds six
 * random-colour placeholders if the list is still empty and installs an adapter over that list.
 * startBunnerScroll runs a task on one background thread every duration milliseconds; it moves
 * currentItem on by one, wrapping at the end, and posts the page change through the handler.
 * Swipes by the user update currentItem in onPageScrolled, so automatic scrolling carries on from
 * the page shown.
 */
package com.pridevel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Bunner extends ViewPager {

    private static int sampleSize = 6;

    /**
     * Milliseconds between automatic page changes; read only when startBunnerScroll schedules the
     * task, so set it before that call.
     */
    private int duration = 2000;

    /**
     * Not cleared between bind calls, so binding again appends pages to the existing ones instead
     * of replacing them.
     */
    ArrayList<View> mViewList = new ArrayList<View>();
    /**
     * volatile because the scroll thread and onPageScrolled both write it.
     */
    volatile int currentItem = 0;

    public Bunner(Context context) {
        super(context);
    }

    public Bunner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void bindImageBitmap(ArrayList<Bitmap> images) {
        for (int i = 0; i < images.size(); i++) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageBitmap(images.get(i));
            mViewList.add(image);
        }

        fillSampleImages();
        setAdapter();
    }

    public void bindImageDrawable(ArrayList<Drawable> images) {
        for (int i = 0; i < images.size(); i++) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageDrawable(images.get(i));
            mViewList.add(image);
        }

        fillSampleImages();
        setAdapter();
    }

    public void bindImageResource(ArrayList<Integer> images) {
        for (int i = 0; i < images.size(); i++) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageResource(images.get(i));
            mViewList.add(image);
        }

        fillSampleImages();
        setAdapter();
    }

    // Fills the pager with randomly coloured placeholders when no images were bound
    private void fillSampleImages() {
        if (mViewList.isEmpty()) {
            Random rand = new Random();
            for (int i = 0; i < Bunner.sampleSize; i++) {
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // nextInt(255) yields 0 to 254 for each colour channel.
                image.setBackgroundColor(Color.rgb(rand.nextInt(255), rand.nextInt(255), rand.nextInt(255)));
                mViewList.add(image);
            }
        }
    }

    private void setAdapter() {
        setAdapter(new PagerAdapter() {

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each position maps to one fixed view in the list, which is added to and removed
                // from the container but never recreated.
                container.addView(mViewList.get(position));
                return mViewList.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(mViewList.get(position));

            }

            @Override
            public boolean isViewFromObject(View view, Object obj) {
                return view == obj;
            }

            @Override
            public int getCount() {
                return mViewList.size();
            }

        });
    }

    /**
     * Created with the view; once stopBunnerScroll has shut it down, a later startBunnerScroll
     * call is rejected with RejectedExecutionException.
     */
    private ScheduledExecutorService scheduledExecutorService = Executors
            .newSingleThreadScheduledExecutor();

    public void startBunnerScroll() {
        // The initial delay is 1 ms, so the first page change comes almost at once, then every
        // duration ms.
        scheduledExecutorService.scheduleAtFixedRate(
                new ScrollTask(), 1, duration, TimeUnit.MILLISECONDS);
    }

    public void stopBunnerScroll() {
        scheduledExecutorService.shutdown();
    }

    /**
     * Bound to the looper of the thread that constructs the view, so posted page changes run on
     * that thread.
     */
    private Handler handler = new Handler();

    private class ScrollTask implements Runnable {
        @Override
        public void run() {
            synchronized (this) {
                System.out.println("currentItem: " + currentItem);
                // Example: with 6 pages, 5 becomes (5 + 1) % 6 = 0 and wraps to the first page.
                // Bind images before starting, so the list is not empty when the modulo runs.
                currentItem = (currentItem + 1) % mViewList.size();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads currentItem when the posted runnable runs, so a swipe in between
                        // changes which page is chosen.
                        setCurrentItem(currentItem);
                    }
                });
            }
        }
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // Keeps the automatic sequence in step with pages the user scrolls to.
        currentItem = position;
    }

}
