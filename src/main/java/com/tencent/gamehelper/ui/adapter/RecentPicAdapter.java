package com.tencent.gamehelper.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;

import java.util.List;

/**
 * Recent pictures of the chat input panel. The adapter reads the list it was given, so callers
 * refill that list and call notifyDataSetChanged. One picture at a time can be ticked; ticking
 * it again clears the choice. The listener hears the chosen path, or null when none is chosen.
 */
public class RecentPicAdapter extends BaseAdapter {

    public interface OnSelectListener {
        void onSelected(String imagePath);
    }

    private Context context;
    private List<String> imagePaths;
    private String selectedPath;
    private OnSelectListener selectListener;

    public RecentPicAdapter(Context context, List<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    public void setSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    public String getSelectedPath() {
        return selectedPath;
    }

    public void clearSelection() {
        select(null);
    }

    private void select(String path) {
        selectedPath = path;
        notifyDataSetChanged();
        if (selectListener != null) {
            selectListener.onSelected(path);
        }
    }

    @Override
    public int getCount() {
        return imagePaths == null ? 0 : imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.recent_pic_item, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.recent_pic);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.recent_pic_check);
        final String path = imagePaths.get(position);
        ImageLoader.getInstance().displayImage("file://" + path, imageView);
        checkBox.setChecked(path.equals(selectedPath));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(path.equals(selectedPath) ? null : path);
            }
        });
        return convertView;
    }
}
