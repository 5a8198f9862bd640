/*
 * Turns each media item in the list into the page fragment that can show it.
 * FragmentStatePagerAdapter keeps only the nearby pages alive and saves the state of the rest.
 */
package cn.galbelor.zuiyouLite.ui.media2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.galbelor.zuiyouLite.ui.preview.enitity.ImageViewInfo;
import cn.galbelor.zuiyouLite.ui.preview.fragment.PhotoPreviewFragment;

import java.util.List;

public class MediaPagerAdapter extends FragmentStatePagerAdapter {
    List<ImageViewInfo> images;

    public MediaPagerAdapter(FragmentManager fm, List<ImageViewInfo> images) {
        super(fm);
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        ImageViewInfo imageInfo = images.get(position);
        // True only for a list of exactly one item; it is passed on as each fragment's third
        // argument.
        boolean isOnly1Image = images.size() == 1;

        // The checks run in order and the first match wins, so an item that is both a GIF-style
        // MP4 and a long photo gets GifVideoFragment.
        if (imageInfo.imageIsGifMp4()) {
            return GifVideoFragment.newInstance(imageInfo, false, isOnly1Image, false);
        } else if (imageInfo.isLongPhoto()) {
            return ImageFragment.newInstance(imageInfo, false, isOnly1Image, false);
        } else if (imageInfo.imageIsVideo()) {
            return MediaVideoFragment.newInstance(imageInfo, false, isOnly1Image, false);
        } else if (imageInfo.imageIsGif()) {
            return GifFragment.newInstance(imageInfo);
        } else {
            return PhotoPreviewFragment.newInstance(PhotoPreviewFragment.class, imageInfo, false, isOnly1Image, false);
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager shows nothing.
        return images == null ? 0 : images.size();
    }
}
