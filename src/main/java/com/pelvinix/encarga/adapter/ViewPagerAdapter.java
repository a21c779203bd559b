/*
 * Supplies ViewPager pages, one for each string in images, each showing the image at that string
 * loaded through Glide into the row_item_viewpager layout. instantiateItem builds the page, adds
 * it to the container and returns the view itself as the page key, so isViewFromObject compares by
 * identity and destroyItem removes that same view.
 */
package com.pelvinix.encarga.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.pelvinix.encarga.R;

public class ViewPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private Activity activity;
    private String[] images;


    public ViewPagerAdapter(Activity activity, String[] images) {
        this.activity = activity;
        this.images = images;
    }


    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view, so identity comparison matches
        // each page to its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.row_item_viewpager, container, false);
        ImageView imageView = (ImageView) v.findViewById(R.id.imageView);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Glide.with(activity) ties the image request to the activity's lifecycle, and the view is
        // added to the container before being returned as the key.
        Glide.with(activity).load(images[position]).into(imageView);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The object is the view returned by instantiateItem, so it can be cast and removed
        // directly.
        container.removeView((View) object);

    }
}
