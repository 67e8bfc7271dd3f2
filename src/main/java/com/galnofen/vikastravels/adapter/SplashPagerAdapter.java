package com.galnofen.vikastravels.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnofen.vikastravels.model.Banner;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * The pages of the gallery slideshow: one image per banner, loaded in the background from the
 * address in the banner's detail.
 */
public class SplashPagerAdapter extends PagerAdapter {
    Activity activity;
    List<Banner> slides;

    public SplashPagerAdapter(Activity activity, List<Banner> slides) {
        this.activity = activity;
        this.slides = slides;
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(image);
        new ImageTask(image).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, slides.get(position).detail);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** Loads one image; a page whose image can't be had stays blank. */
    static class ImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView image;

        ImageTask(ImageView image) {
            this.image = image;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            try (InputStream in = new URL(params[0]).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            }
        }
    }
}
