/*
 * Binds ad entries into grid cells, showing title, price and sales and loading a cover with Glide.
 * The column count chosen at construction picks the cover: one column uses the horizontal cover,
 * and any other count uses the vertical one. It also sizes cells in fit-width mode. One layout
 * gets that fit-width load, which resizes the image view to the picture's aspect ratio and scales
 * the bitmap to match. Every other layout gets a center-cropped load.
 */
package com.cytedex.comic.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.acgmonster.manga.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cytedex.comic.ComicApplication;
import com.cytedex.comic.model.Ad;
import com.cytedex.comic.util.AppUtils;

public class AdAdapter extends SimpleQuickAdapter  {
    /**
     * Number of grid columns the adapter is shown in; it divides the screen width in
     * loadFitWidthImage.
     */
    private int columns;

    public AdAdapter(int layoutResId, int columns) {
        super(layoutResId);
        this.columns = columns;
    }

    /**
     * Stretches origin to exactly newWidth by newHeight with filtering; each axis scales on its
     * own, so the aspect ratio holds only if the caller keeps it. A 400x600 source scaled to
     * 360x540 uses 0.9 on both axes.
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);// 使用后乘
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    /**
     * DiskCacheStrategy.ALL keeps both the downloaded source and the cropped result on disk.
     */
    void loadImage(ImageView imageView, String url) {
        Glide.with(imageView.getContext())
                .load(url)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(imageView);
    }

    protected void bindAd(BaseViewHolder holder, Ad ad) {
        holder.setText(R.id.title, ad.title)
                .setText(R.id.fj, String.format(mContext.getString(R.string.fu), String.valueOf(ad.price)))
                .setText(R.id.fk, String.format(mContext.getString(R.string.e6), String.valueOf(ad.sales)));
        // A zero price or sales count hides that label instead of showing zero.
        holder.setVisible(R.id.fj, ad.price != 0);
        holder.setVisible(R.id.fk, ad.sales != 0);

        ImageView imageView = (ImageView) holder.getView(R.id.en);
        String cover = ad.vCover();
        if (columns == 1) {
            cover = ad.hCover();
        }
        // Only this layout takes the fit-width path; HomeAdapter builds its ad grids with a
        // different layout, so they get the center-crop load.
        if (mLayoutResId == R.layout.cl) {
            loadFitWidthImage(imageView, cover);
        } else {
            loadImage(imageView, cover);
        }
    }

    void loadFitWidthImage(final ImageView imageView, final String cover) {
        try {
            Glide.with(imageView.getContext())
                    .load(cover)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    // A target kept on the view, so the next load into this view cancels this one.
                    .into(new ViewTarget<ImageView, Bitmap>(imageView) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation transition) {
                            // The image view's parent must use RelativeLayout params for this cast
                            // to succeed.
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                            // Width is screen width divided by columns and height keeps the
                            // bitmap's ratio: a 400x600 bitmap, 1080 px screen and 3 columns give
                            // 600 / 400 * 1080 / 3 = 540 high and 360 wide.
                            lp.height = (int) (bitmap.getHeight() / ((float) bitmap.getWidth()) * AppUtils.getScreenWidth(ComicApplication.instance) / columns);
                            lp.width = AppUtils.getScreenWidth(ComicApplication.instance) / columns;
                            imageView.setLayoutParams(lp);
                            Bitmap scaledImage = scaleBitmap(bitmap, lp.width, lp.height);
                            imageView.setImageBitmap(scaledImage);
                        }
                    });
        } catch (Exception e) {
            // Errors thrown while the request is built and started fall back to the plain
            // center-crop load of the same cover.
            e.printStackTrace();
            loadImage(imageView, cover);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Object data) {
        bindAd(helper, (Ad) data);
    }
}
