/*
 * Backs the row recycling of CommonAdapter. get() inflates a row and stores the holder as its tag
 * on first use, and returns that tag when a row is reused. getView looks up each child id once and
 * caches the result, and setImageByUrl hands a file path to the image loader with a placeholder
 * resource.
 */
package com.briririx.takeauto.multipic;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briririx.takeauto.R;
import com.briririx.takeauto.tools.ImageTools;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Holds one inflated row and caches its child views by id. It is kept as the row's tag, so a
 * recycled row is found again with get().
 */
public class ViewHolder
{
    private final SparseArray<View> mViews;
    private View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId)
    {
        mViews = new SparseArray<View>();
        // Inflated against parent without attaching it, so the layout params suit the parent while
        // the adapter view adds the row itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get() finds this holder again. A convertView built any other way would
        // fail the cast in get().
        mConvertView.setTag(this);
    }

    /**
     * Returns the holder of convertView, or a new one with a newly inflated row.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId)
    {
        if (convertView == null)
        {
            return new ViewHolder(context, parent, layoutId);
        }
        // The layoutId is not checked for a reused row, so one adapter must use a single layout.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView()
    {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId)
    {
        View view = mViews.get(viewId);
        if (view == null)
        {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so a wrong T fails with ClassCastException where the caller
        // assigns the result.
        return (T) view;
    }

    public ViewHolder setImageResource(int viewId, int drawableId)
    {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
        return this;
    }

    /**
     * Loads a local image file (absolute path) into the ImageView.
     */
    public ViewHolder setImageByUrl(int viewId, String path)
    {
        ImageView view = getView(viewId);
        // The absolute path becomes a file URL for the loader, and pictures_no is passed to the
        // default options builder.
        ImageLoader.getInstance().displayImage(ImageTools.getLoaderUrl(path), view,
                ImageTools.getDefaultImageOptions(R.drawable.pictures_no));
        return this;
    }
}
