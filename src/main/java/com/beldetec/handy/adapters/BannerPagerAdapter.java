package com.beldetec.handy.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beldetec.handy.models.BannerItem;
import com.drhanadi.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Banner pages: each shows an ad's image and reports the ad's link url when tapped. The ads come
 * either as the server's advertisement rows (keys "image" and "url") or as BannerItems, which
 * carry an image only and report an empty url.
 */
public class BannerPagerAdapter extends PagerAdapter {

    public interface BannerClickListener {
        void onBannerClick(int position, View view, String url);
    }

    private Context context;
    private JSONArray advertisements;
    private ArrayList<BannerItem> bannerItems;
    private BannerClickListener bannerClickListener;

    public BannerPagerAdapter(Context context, JSONArray advertisements) {
        this.context = context;
        this.advertisements = advertisements;
    }

    /**
     * The list is read on every count, so items added later show after notifyDataSetChanged.
     */
    public BannerPagerAdapter(Context context, ArrayList<BannerItem> bannerItems) {
        this.context = context;
        this.bannerItems = bannerItems;
    }

    public void setOnBannerClickListener(BannerClickListener bannerClickListener) {
        this.bannerClickListener = bannerClickListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View layout = LayoutInflater.from(context).inflate(R.layout.row_banner, container, false);
        ImageView bannerImage = (ImageView) layout.findViewById(R.id.imgBanner);
        String image;
        final String url;
        if (bannerItems != null) {
            image = bannerItems.get(position).getImageUrl();
            url = "";
        } else {
            JSONObject advertisement = advertisements.optJSONObject(position);
            image = advertisement.optString("image");
            url = advertisement.optString("url");
        }
        Picasso.with(context).load(image).into(bannerImage);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerClickListener != null)
                    bannerClickListener.onBannerClick(position, v, url);
            }
        });
        container.addView(layout);
        return layout;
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
        return bannerItems != null ? bannerItems.size() : advertisements.length();
    }
}
