/*
 * Binds subjects into a horizontal strip of cards, each with title, subtitle and a center-cropped
 * cover. Every card is sized from the screen width at 16:9.
 */
package com.cytedex.comic.ui.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.acgmonster.manga.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cytedex.comic.model.Subject;
import com.cytedex.comic.util.AppUtils;

public class SubjectAdapter extends SimpleQuickAdapter  {
    public SubjectAdapter() {
        super(R.layout.bo);
    }

    protected void bindSubject(BaseViewHolder helper, Subject subject) {
        helper.setText(R.id.title, subject.title)
            .setText(R.id.h7, subject.subTitle);

        ImageView imageView = (ImageView) helper.getView(R.id.en);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        // Card width is the screen width times a fraction stored as a string resource and parsed
        // as a float: a 1080 px screen and a 0.8 fraction give 864 px.
        lp.width = (int) (AppUtils.getScreenWidth(imageView.getContext()) * Float.parseFloat(imageView.getResources().getString(R.string.d1)));
        // Height keeps 16:9 with integer math: 864 * 9 / 16 = 486.
        lp.height = lp.width * 9 / 16;

        Glide.with(imageView.getContext())
                .load(subject.cover)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(imageView);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object data) {
        bindSubject(helper, (Subject) data);
    }
}
