/*
 * Loads images into ImageViews through a fluent builder in which load, resize and placeholder only
 * set fields, and into or intoP start the request. into uses Picasso with a default placeholder
 * and one retry on error. intoP uses Glide with resource disk caching and no animation. preload
 * fetches a list at 200 by 200 into Picasso's cache. Each URL is percent-encoded first, keeping
 * :/=&? unescaped so the scheme, path and query stay intact.
 */
package israel14.androidradio.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import israel14.androidradio.R;

import java.util.List;

/**
 * with() always hands back one shared instance, so load, resize and placeholder values carry over
 * between calls until they are set again. The application Context of the first call's is the one
 * kept, so no screen is held or handed to Glide after it is destroyed.
 */
public class ImageCacheUtil {
    private static Picasso mPicasso;
    private static ImageCacheUtil mInstance;
    Context mContext;
    String mImageUrl;
    int mWidth = 0;
    int mHeight = 0;
    boolean mMemoryCacheUsage = true;
    boolean mDiskCacheUsage = true;
    int mPlaceholder = 0;

    public ImageCacheUtil(Context context) {
        this.mContext = context;
    }

    public static ImageCacheUtil with(Context context) {
        if (mInstance == null) {
            mInstance = new ImageCacheUtil(context.getApplicationContext());
            if (mPicasso == null) {
                mPicasso = Picasso.get();
            }
        }
        return mInstance;
    }

    public ImageCacheUtil preload(List<String> imageUrlList) {
        for (final String imageUrl : imageUrlList) {
            // Uri.encode leaves letters, digits, the unreserved marks and the listed characters as
            // they are, so a space becomes %20.
            String imageUrlModified = Uri.encode(imageUrl, ":/=&?");
            // fetch fills Picasso's cache without showing anything; the callbacks below only log
            // the outcome.
            Picasso.get()
                    .load(imageUrlModified)
                    .resize(200, 200)
                    .fetch(new Callback() {
                        @Override
                        public void onSuccess() {
                            Log.i("DevoloTest", "imageUrl:::");

                        }

                        @Override
                        public void onError(Exception e) {
                            Log.i("DevoloTest", "imageUrl: " + e.getMessage());
                        }
                    });
        }
        return this;
    }

    public ImageCacheUtil load(String imageUrl) {
        this.mImageUrl = imageUrl;
        return this;
    }

    public ImageCacheUtil cacheUsage(boolean memoryCacheUsage, boolean diskCacheUsage) {
        this.mMemoryCacheUsage = memoryCacheUsage;
        this.mDiskCacheUsage = diskCacheUsage;
        return this;
    }

    public ImageCacheUtil resize(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
        return this;
    }

    public ImageCacheUtil placeholder(int placeholder) {
        this.mPlaceholder = placeholder;
        return this;
    }

    public boolean intoP(ImageView imageView) {
        String imageUrl = Uri.encode(this.mImageUrl, ":/=&?");

        // A width or height of 0 counts as unset and becomes 200, and that value is written back
        // into the shared instance for later calls.
        this.mWidth = mWidth == 0 ? 200 : mWidth;
        this.mHeight = mHeight == 0 ? 200 : mHeight;

        if (mPlaceholder != 0) {
            RequestOptions options = new RequestOptions();
            options.override(this.mWidth, this.mHeight) // resizing
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .dontAnimate()
                    .placeholder(mPlaceholder);
            // Glide.with on the application context ties the request to the app's lifecycle, not
            // to any screen's.
            Glide.with(mContext)
                    .load(imageUrl)
                    .apply(options)
                    .into(imageView);
        } else {
            RequestOptions options = new RequestOptions();
            options.override(this.mWidth, this.mHeight) // resizing
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .dontAnimate()
                    .placeholder(mPlaceholder);
            Glide.with(mContext)
                    .load(imageUrl)
                    .apply(options)
                    .into(imageView);
        }
        // Returns true as soon as the request is queued; the image arrives later.
        return true;
    }

    public void into(final ImageView imageView) {
        final String imageUrl = Uri.encode(this.mImageUrl, ":/=&?");


        Log.i("DevoloTest", "imageUrl - URL: " + imageUrl);

        // A zero placeholder is replaced by the channel placeholder drawable, and that choice
        // stays on the shared instance.
        this.mPlaceholder = mPlaceholder == 0 ? R.drawable.channel_placeholder : mPlaceholder;

        this.mWidth = mWidth == 0 ? 200 : mWidth;
        this.mHeight = mHeight == 0 ? 200 : mHeight;

        Picasso.get().load(imageUrl).resize(mWidth, mHeight)
                .placeholder(mPlaceholder).into(imageView, new Callback() {
            // Nothing is needed on success, because Picasso has already set the image on the view.
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {
                // Retry once, showing the placeholder if it fails again
                Picasso.get().load(imageUrl).resize(mWidth, mHeight)
                        .error(mPlaceholder).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
        });
    }
}
