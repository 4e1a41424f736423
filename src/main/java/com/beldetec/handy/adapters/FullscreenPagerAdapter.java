package com.beldetec.handy.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drhanadi.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;

/**
 * Full-screen image pages: each element of the array is the url of one image.
 */
public class FullscreenPagerAdapter extends PagerAdapter {

    private Context context;
    private JSONArray images;

    public FullscreenPagerAdapter(Context context, JSONArray images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Picasso.with(context).load(images.optString(position)).placeholder(R.drawable.profile_grey).into(image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return images.length();
    }
}
