/*
 * Backs an image-picking grid in which an optional camera cell comes first, then the images. When
 * time grouping is on, the images are rearranged so each time value gets a header cell and a
 * filler cell, with padding so every header starts a new row. Selection is kept in selectedImages
 * and matched by path string, and getItemViewType maps each cell to one of five layouts.
 * ImageGridViewHolder binds thumbnails through ImageLoaderSingleton and checks the view's tag so
 * late loads skip recycled cells. Call setGroupByTime, setSelectable and setOnCheckClickListener
 * before setImages or before views are made, and setSelectedPaths after setImages.
 */
package com.tencent.gamehelper.ui.selectimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.utils.BitmapUtils;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.view.photoview.ImgUri;
import com.tencent.skin.SkinSupportType;
import com.tencent.skin.SkinThemeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 图片适配器
 */
public class ImageGridAdapter extends BaseAdapter
{
    private Context context;
    private boolean cameraEnabled = true;//Enable Camera, 列表第一项是否为相机
    private boolean selectable;//图片是否可选择
    private boolean groupByTime = false;
    /**
     * Value 1 picks the square layouts; any other value picks the second layouts, and value 2 also
     * makes bindImage size each cell's height from the image's aspect ratio.
     */
    private int layoutMode = 1;

    private List<ImgUri> images = new ArrayList<ImgUri>();//当前需要显示的所有的图片数据
    private List<ImgUri> selectedImages = new ArrayList<ImgUri>();//被选中的图片数据

    private View.OnClickListener checkClickListener;
    
    private int columnCount;
    private int itemWidth;
    private int itemHeight;

    public ImageGridAdapter(Context context, boolean showCamera, int columnCount)
    {
        this.context = context;
        this.cameraEnabled = showCamera;
        float itemSpace = context.getResources().getDimension(R.dimen.image_gridview_horizontal_space);
        // Splits the screen width minus the gaps between columns evenly: a 1080 px screen, 10 px
        // gaps and 3 columns give (1080 - 20) / 3 = 353, rounded down by integer division.
        this.itemWidth = (int)((DisplayUtils.screenWidth(context) - (columnCount -1)*itemSpace)) / columnCount;
        // Cells are square by default, and this height is also used as the decode target size for
        // thumbnails.
        this.itemHeight = this.itemWidth;
        this.columnCount = columnCount;
    }
    
    public void setLayoutMode(int layoutMode) {
    	this.layoutMode = layoutMode;
    }

    public void setGroupByTime(boolean groupByTime)
    {
        this.groupByTime = groupByTime;
    }

    public boolean isGroupByTime()
    {
        return groupByTime;
    }

    public void setSelectable(boolean selectable)
    {
        this.selectable = selectable;
    }

    public void setOnCheckClickListener(View.OnClickListener listener)
    {
        this.checkClickListener = listener;
    }

    /**
     * Any previous selection is dropped first, so setSelectedPaths must come after this call.
     * Grouping is applied only here, so changing setGroupByTime later has no effect until the
     * images are set again.
     */
    public void setImages(List<ImgUri> images)
    {
        //清空之前选中的图片
        selectedImages.clear();
        if (images != null && images.size() > 0)
        {
            if (groupByTime)
            {
                this.images = groupByTime(images);
            }
            else
            {
                this.images = images;
            }
        }
        else
        {
            // As with the stored list, an empty argument clears the list object held, which may be
            // one passed in earlier.
            this.images.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Builds a new list for the grid. Each first-seen time adds, in order: padding cells to finish
     * the current row, a time-header cell and a right-empty cell, and then the image follows. With
     * 4 columns and images A(t1), B(t2): A gives header, empty, A (size 3); B pads 1 cell (3 % 4 =
     * 3, so 4 - 3 = 1), then header, empty, B. Because times seen earlier are remembered in a set,
     * the input must already be ordered by time for each group to hold its own images.
     */
    private List<ImgUri> groupByTime(List<ImgUri> images)
    {
        Set<String> times = new HashSet<String>();
        List<ImgUri> realImages = new ArrayList<ImgUri>();
        if (images != null && images.size() > 0)
        {
            for (ImgUri image : images)
            {
                if (!times.contains(image.leftTime))
                {
                    times.add(image.leftTime);
                    int mListFull = realImages.size() % columnCount;
                    if (mListFull != 0)
                    {
                    	int supplementCount = columnCount - mListFull;
                    	for (int i=0; i<supplementCount; i++) {
	                        ImgUri dummy = new ImgUri("0","");
	                        dummy.isRightNormalEmpty = true;
	                        realImages.add(dummy);
                    	}
                    }
                    ImgUri time = new ImgUri("0", "");
                    time.isLeftTime = true;
                    time.leftTime = image.leftTime;
                    realImages.add(time);

                    ImgUri empty = new ImgUri("0","");
                    empty.isRightEmpty = true;
                    realImages.add(empty);
                }
                realImages.add(image);
            }
        }
        return realImages;
    }

    /**
     * Matches ignore case and only the first image with that path is taken. Results are appended
     * to the current selection without clearing it and without checking for duplicates.
     */
    public void setSelectedPaths(List<String> paths)
    {
        for (String path : paths)
        {
            ImgUri image = findImageByPath(path);
            if (image != null)
            {
                selectedImages.add(image);
            }
        }
        if (selectedImages.size() > 0)
        {
            notifyDataSetChanged();
        }
    }

    private ImgUri findImageByPath(String path)
    {
        if (images != null && images.size() > 0)
        {
            for (ImgUri image : images)
            {
                if (image.image.equalsIgnoreCase(path))
                {
                    return image;
                }
            }
        }
        return null;
    }

    public void setCameraEnabled(boolean enabled)
    {
        if (this.cameraEnabled != enabled)
        {
            this.cameraEnabled = enabled;
            notifyDataSetChanged();
        }
    }

    public boolean isCameraEnabled()
    {
        return cameraEnabled;
    }

    public List<ImgUri> getImages()
    {
        return images;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list change what is drawn as
     * selected.
     */
    public void setSelectedImages(ArrayList<ImgUri> selectedImages) {
        this.selectedImages = selectedImages;
        notifyDataSetChanged();
    }

    /**
     * The loop walks a copy, so removing the match from selectedImages cannot break iteration.
     * Matching here is by exact path, unlike the case-insensitive lookup in setSelectedPaths. The
     * redraw happens even when image is null.
     */
    public void toggleSelection(ImgUri image)
    {
    	if (image != null) {
    	    List<ImgUri> copySelectImages = new ArrayList<ImgUri>();
    	    copySelectImages.addAll(selectedImages);
    	    boolean isSelected = false;
    	    for (ImgUri temp :copySelectImages) {
                if (TextUtils.equals(image.image, temp.image))
                 {
                	//已被选中, 删除
                    selectedImages.remove(temp);
                    isSelected = true;
                    break;
                }
    	    }
    	    
    	    if (!isSelected) {
    	    	//没有选中, 添加
    	    	selectedImages.add(image);
    	    }
    	}

        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // The camera takes a cell of its own, so every image index is shifted by one while it is
        // shown.
        return cameraEnabled ? images.size() + 1 : images.size();
    }

    public ImgUri getImageAt(int index)
    {
        if (cameraEnabled)
        {
            if (index == 0)
            {
                // A new marker object is built on each call, so camera cells can't be told apart
                // by identity.
                ImgUri camera = new ImgUri("0", "");
                camera.isCamera = true;
                return camera;
            }
            else
            {
                return images.get(index - 1);
            }
        }
        else
        {
            return images.get(index);
        }
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public Object getItem(int position)
    {
        return getImageAt(position);
    }

    /**
     * Types: 0 camera, 1 image, 2 time header, 3 right-empty filler, 4 row padding. While the
     * camera is on, only 0 or 1 is returned and the grouping markers are not checked.
     */
    @Override
    public int getItemViewType(int position)
    {
        if (cameraEnabled)
        {
            if (position == 0)
            {
                return 0;
            }
            else
            {
                return 1;
            }
        }
        else
        {
            ImgUri image = getImageAt(position);
            if (image.isLeftTime)
            {
                return 2;
            }
            else if (image.isRightEmpty)
            {
                return 3;
            }
            else if (image.isRightNormalEmpty) {
            	return 4;
            }
            else
            {
                return 1;
            }
        }
    }

    @Override
    public int getViewTypeCount()
    {
        // Must match the number of type codes 0 to 4, so that the list recycles each layout only
        // into cells of the same type.
        return 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int type = getItemViewType(position);
        ImageGridViewHolder holder = null;
        if (convertView == null)
        {
            if (type == 0)
            {
                // Camera and right-empty cells get no holder, so on reuse their tag is null and
                // nothing is bound.
                convertView = LayoutInflater.from(context).inflate(R.layout.image_select_camera_item, parent, false);
            }
            else if (type == 2)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.image_select_left_time_item, parent, false);
                holder = new ImageGridViewHolder(convertView);
            }
            else if (type == 3)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.image_select_right_empty_item, parent, false);
            }
            else if (type == 4) {
            	View v;
            	if (layoutMode == 1)
            	{
            		v = LayoutInflater.from(context).inflate(R.layout.image_select_normal_empty_item, parent, false);
            	}
            	else
            	{
            		v = LayoutInflater.from(context).inflate(R.layout.image_select_normal_item_empty_type2, parent, false);
            		
            		ViewGroup.LayoutParams lp = v.getLayoutParams();
                    if((position - 1)>= 0)
                    {
                        ImgUri image = getImageAt(position - 1);
                        
                        int[] imageSize = BitmapUtils.getImageSize(image.image);
                        // The padding cell copies the height of the cell before it: with itemWidth
                        // 353 and a 1000×1500 image, 353 * 1500 / 1000 = 529. This runs only when
                        // the view is inflated, so a recycled padding view keeps its earlier
                        // height.
                        int itemHeight = itemWidth * imageSize[1] / imageSize[0];

                        lp.height = itemHeight;
                        v.setLayoutParams(lp);	
                    }	
            	}
            	
            	// Padding cells get a holder, but getView binds only types 1 and 2, so it is never
            	// filled.
            	holder = new ImageGridViewHolder(v);
            	convertView = v;
            }
            else
            {
            	View v;
            	if (layoutMode == 1)
            	{
            		v = LayoutInflater.from(context).inflate(R.layout.image_select_normal_item, parent, false);
            	}
            	else
            	{
            		v = LayoutInflater.from(context).inflate(R.layout.image_select_normal_item_type2, parent, false);	
            	}
            	 
                holder = new ImageGridViewHolder(v);
                convertView = v;
            }
        }
        else
        {
            Object tag = convertView.getTag();
            if (tag != null && tag instanceof ImageGridViewHolder)
            {
                holder = (ImageGridViewHolder) convertView.getTag();
            }
        }

        // Binding is done on every call, both new and recycled, so each cell shows its current
        // position's data.
        if (holder != null && type == 1)
        {

            holder.bindImage(getImageAt(position));
        }
        if (holder != null && type == 2)
        {
            holder.bindTime(getImageAt(position));
        }
        return convertView;
    }

    /**
     * Inner, not static, because it reads the adapter's selection state, sizes, layout mode and
     * click listener.
     */
    class ImageGridViewHolder
    {
        ImageView imageView;
        ImageView checkmark;
        View mask;

        TextView timeText;

        ImageGridViewHolder(View itemView)
        {
            imageView = (ImageView) itemView.findViewById(R.id.image);
            checkmark = (ImageView) itemView.findViewById(R.id.checkmark);

            if (checkmark != null)
            {
                // The listener is taken when the holder is built, so one set later reaches only
                // cells created after that.
                checkmark.setOnClickListener(checkClickListener);
            }

            mask = itemView.findViewById(R.id.mask);
            timeText = (TextView) itemView.findViewById(R.id.time_text);
            itemView.setTag(this);
        }

        void bindTime(ImgUri image)
        {
            if (image != null && timeText != null)
            {
                timeText.setText(image.leftTime);
            }
        }

        void bindImage(final ImgUri image)
        {
            if (image != null)
            {
                if (selectable)
                {
                    checkmark.setVisibility(View.VISIBLE);
                    // The image is put on the checkmark's tag so the shared click listener can
                    // tell which image was tapped.
                    checkmark.setTag(image);
                    boolean isSelected = false;
                    for (ImgUri temp : selectedImages)
                    {
                        if (TextUtils.equals(image.image, temp.image))
                        {
                        	SkinThemeManager themeManager = SkinThemeManager.getInstance();
                        	// Selected cells get this skin attribute on the checkmark and show the
                        	// mask; unselected cells get the other attribute below and hide the
                        	// mask.
                        	int[] attrs = new int[]{98};
                        	themeManager.addSkinAttr(checkmark, attrs, SkinSupportType.Src);
                            mask.setVisibility(View.VISIBLE);
                            isSelected = true;
                            // Also writes the result back onto the image object, so the model
                            // reflects what the cell shows.
                            image.isSelected = true;
                            break;
                        }
                    }
                    if (!isSelected)
                    {
                    	SkinThemeManager themeManager = SkinThemeManager.getInstance();
                    	int[] attrs = new int[]{99};
                    	themeManager.addSkinAttr(checkmark, attrs, SkinSupportType.Src);
                        mask.setVisibility(View.GONE);
                        image.isSelected = false;
                    }
                }
                else
                {
                    checkmark.setVisibility(View.GONE);
                }

                File file = new File(image.image);
                
                if(layoutMode == 2)
                {
                    int[] imageSize = BitmapUtils.getImageSize(image.image);

                    // Keeps the image's aspect ratio at the column width, as in the padding-cell
                    // case above.
                    int itemHeight = itemWidth * imageSize[1] / imageSize[0];

                    ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                    lp.height = itemHeight;
                    imageView.setLayoutParams(lp);
                }
                if (file.exists())
                {
                	int targetWidth = ImageGridAdapter.this.itemWidth;
                	int targetHeight = ImageGridAdapter.this.itemHeight;
                    // Decodes to the cell size instead of the full image, which keeps memory use
                    // down.
                    ImageSize iSize = new ImageSize(targetWidth, targetHeight);
                    // Set before the load starts; the completion callback compares against it.
                    imageView.setTag("file://" + image.image);
                    ImageLoaderSingleton.getInstance().loadImage("file://" + image.image, iSize, DisplayUtils.errorOptions, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							// 只在视图仍对应该图片时设置，避免复用错位
							Object tag = imageView.getTag();
							if (tag != null && tag instanceof String) {
								if (TextUtils.equals(imageUri, (String)tag)) {
									imageView.setImageBitmap(loadedImage);
								}
							}
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
                }
                else
                {
                    // Clearing the tag makes any pending load for the old image fail the tag
                    // check, so it cannot overwrite the error picture.
                    imageView.setTag(null);
                    imageView.setImageResource(R.drawable.mis_default_error);
                }
            }
        }
    }

}
