package com.beldetec.handy.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beldetec.handy.UserDetailsFragment.Productviewpagerfullscreen;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One page per object of the images array, each showing the picture at its "image" URL. A tap on
 * a page opens the images full screen at that page, unless they are shown full screen already.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private JSONArray images;
    private Context context;

    public ViewPagerAdapter(JSONArray images, Context context) {
        this.images = images;
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // An entry without "image" is only logged and its page stays empty.
        try {
            Picasso.with(context).load(images.getJSONObject(position).getString("image")).into(imageView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!(context instanceof Productviewpagerfullscreen)) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ARRAYLIST", images.toString());
                    context.startActivity(new Intent(context, Productviewpagerfullscreen.class)
                            .putExtra("BUNDLE", bundle).putExtra("positionviewpager", position));
                }
            });
        }
        container.addView(imageView);
        return imageView;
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
