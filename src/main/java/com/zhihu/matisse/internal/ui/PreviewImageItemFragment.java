/*
 * Shows one picked still image in a zoomable view that loads the bitmap in tiles. The static
 * factory stores the Item in the fragment arguments, and onCreateView reads it back and hands the
 * image view a URI built from the item's file path.
 */
package com.zhihu.matisse.internal.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.zhihu.matisse.R;
import com.zhihu.matisse.internal.entity.Item;

import java.io.File;

public class PreviewImageItemFragment extends Fragment {

    private static final String ARGS_ITEM = "args_item";

    /**
     * The item goes into the arguments Bundle so that it survives the fragment being destroyed and
     * recreated.
     */
    public static PreviewImageItemFragment newInstance(Item item) {
        PreviewImageItemFragment fragment = new PreviewImageItemFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_preview_image_item, container, false);
        SubsamplingScaleImageView bigImage = (SubsamplingScaleImageView) v.findViewById(R.id.image_view_big);
        Bundle arguments = getArguments();
        // Both missing arguments and a missing item end in the same early return, which leaves the
        // image view with no source.
        Item item = arguments == null ? null : arguments.getParcelable(ARGS_ITEM);
        if (item == null) {
            return v;
        }
        // The image view is made visible only on the path where an image is actually set.
        bigImage.setVisibility(View.VISIBLE);
        // Uri.fromFile turns the local path into a file URI for ImageSource, and the view decodes
        // it in tiles rather than as one full bitmap.
        bigImage.setImage(ImageSource.uri(Uri.fromFile(new File(item.path))));
        return v;
    }
}
