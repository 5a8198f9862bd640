/*
 * Shows one picked GIF full-screen and plays its animation. The static factory stores the Item in
 * the fragment arguments, and onCreateView reads it back to point a Fresco controller at the file.
 */
package com.zhihu.matisse.internal.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zhihu.matisse.R;
import com.zhihu.matisse.internal.entity.Item;

public class PreviewGifItemFragment extends Fragment {

    private static final String ARGS_ITEM = "args_item";

    /**
     * Keeping the item in the arguments Bundle rather than a field lets the framework rebuild the
     * fragment with the same item.
     */
    public static PreviewGifItemFragment newInstance(Item item) {
        PreviewGifItemFragment fragment = new PreviewGifItemFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_gif_preview, container, false);
        SimpleDraweeView gifImageView = (SimpleDraweeView) v.findViewById(R.id.gif_image);
        Item item = getArguments().getParcelable(ARGS_ITEM);
        // Without an item the inflated layout is returned with no controller, so nothing is
        // loaded.
        if (item == null) {
            return v;
        }
        // Item.path is a bare file-system path, so the file scheme is added to form a URI that
        // Fresco can load.
        String path = "file://" + item.path;
        // Auto-play starts the GIF as soon as its frames are decoded, with no tap needed.
        gifImageView.setController(Fresco.newDraweeControllerBuilder().setUri(path)
                .setAutoPlayAnimations(true)
                .build());
        return v;
    }
}
