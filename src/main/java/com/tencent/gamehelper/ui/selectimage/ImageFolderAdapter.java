/*
 * Feeds a folder list, such as a picker's folder chooser, where row 0 is a made-up "all pictures"
 * entry and rows 1..n show the folders shifted down by one. Row 0 shows the sum of every folder's
 * image count and the first folder's cover. Folder rows are filled through FolderViewHolder, which
 * is stored as the row view's tag so a recycled row reuses its looked-up child views. setFolders
 * swaps the data and setSelectedPosition moves the indicator; both call notifyDataSetChanged to
 * redraw.
 */
package com.tencent.gamehelper.ui.selectimage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.ui.selectimage.model.SelectImageItem;
import com.tencent.gamehelper.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹适配器
 */
public class ImageFolderAdapter extends BaseAdapter
{
    /**
     * Adapter position of the row whose indicator is shown; 0 is the "all pictures" row, so folder
     * k (zero-based) is position k+1.
     */
    private int selectedPosition = 0;//选中的位置
    private List<SelectImageItem> folders = new ArrayList<SelectImageItem>();
    private Context context;

    public ImageFolderAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * A non-empty list is kept by reference, not copied. A null or empty argument clears the list
     * object already held, which may be one a caller passed in earlier.
     */
    public void setFolders(List<SelectImageItem> folders)
    {
        if (folders != null && folders.size() > 0)
        {
            this.folders = folders;
        }
        else
        {
            this.folders.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // The extra row is the "all pictures" entry, so with 3 folders the count is 4, and with
        // none it is still 1.
        return folders.size() + 1;
    }

    /**
     * Undoes the one-row shift: position 0 has no folder and gives null, and position 2 gives
     * folders.get(1).
     */
    public SelectImageItem getFolder(int i)
    {
        if (i == 0)
        {
            return null;
        }
        else
        {
            return folders.get(i - 1);
        }
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public Object getItem(int i)
    {
        return getFolder(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        FolderViewHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.image_folder_item, parent, false);
            holder = new FolderViewHolder(convertView);
        }
        else
        {
            // Relies on the FolderViewHolder constructor having set itself as the tag when the row
            // was first inflated.
            holder = (FolderViewHolder) convertView.getTag();
        }
        if (holder != null)
        {
            if (position == 0)
            {
                //所有图片目录
                holder.name.setText(R.string.all_pictures);
                // With folders holding 3 and 5 images this shows "8张".
                holder.size.setText(getTotalImageCount() + "张");
                // With no folders the cover falls back to the error image.
                if (folders.size() > 0)
                {
                    SelectImageItem firstFolder = folders.get(0);
                    if (firstFolder != null && firstFolder.uri != null)
                    {
                        ImageLoader.getInstance().displayImage("file://" + firstFolder.uri.image, holder.cover, DisplayUtils.errorOptions);
                    }
                    else
                    {
                        holder.cover.setImageResource(R.drawable.mis_default_error);
                    }
                }
                else
                {
                    holder.cover.setImageResource(R.drawable.mis_default_error);
                }
            }
            else
            {
                holder.bind(getFolder(position));
            }

            if (selectedPosition == position)
            {
                holder.indicator.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.indicator.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Folders that are null or have a null imageUris add nothing, so an empty adapter gives 0.
     */
    private int getTotalImageCount()
    {
        int count = 0;
        if (folders != null && folders.size() > 0)
        {
            for (SelectImageItem folder : folders)
            {
                if (folder != null && folder.imageUris != null)
                {
                    count += folder.imageUris.size();
                }
            }
        }
        return count;
    }

    /**
     * Redraws only on a real change, so repeated taps on the same row cause no refresh.
     */
    public void setSelectedPosition(int position)
    {
        if (selectedPosition != position)
        {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    static class FolderViewHolder
    {

        ImageView cover;
        TextView name;
        TextView size;
        ImageView indicator;

        FolderViewHolder(View view)
        {
            cover = (ImageView) view.findViewById(R.id.cover);
            name = (TextView) view.findViewById(R.id.name);
            size = (TextView) view.findViewById(R.id.size);
            indicator = (ImageView) view.findViewById(R.id.indicator);
            // Storing the holder on the row is what lets getView fetch it back when the row is
            // recycled.
            view.setTag(this);
        }

        /**
         * A null folder leaves the recycled row showing whatever it last displayed.
         */
        void bind(SelectImageItem folder)
        {
            if (folder != null)
            {
                name.setText(folder.displayName);
                if (folder.imageUris != null)
                {
                    size.setText(folder.imageUris.size() + "张");
                }
                else
                {
                    // A folder with no image list shows an unknown count instead of 0.
                    size.setText("*张");
                }
                if (folder.uri != null)
                {
                    ImageLoader.getInstance().displayImage("file://" + folder.uri.image, cover, DisplayUtils.errorOptions);
                }
                else
                {
                    cover.setImageResource(R.drawable.mis_default_error);
                }
            }
        }
    }

}
