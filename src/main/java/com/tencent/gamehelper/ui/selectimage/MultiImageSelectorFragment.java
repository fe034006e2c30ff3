package com.tencent.gamehelper.ui.selectimage;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.codol.R;
import com.tencent.common.collection.DirManager;
import com.tencent.gamehelper.ui.selectimage.model.SelectImageItem;
import com.tencent.gamehelper.utils.WeakObjectCache;
import com.tencent.gamehelper.view.photoview.ImgUri;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Grid of the device's pictures, newest first, grouped into folders (one per picture directory;
 * the first row of the folder list is "all pictures").
 * Mode 0 picks one picture: with direct select a tap returns its path as "imgUri", otherwise the
 * tap previews it. Mode 1 ticks up to EXTRA_SELECT_COUNT pictures and the commit button returns
 * them as "EXTRA_RESULT" (a list of ImgUri); a tap on a picture previews it in ImageScanActivity,
 * whose selection comes back and replaces this one. The camera cell takes a photo and returns it
 * as the only picture.
 */
public class MultiImageSelectorFragment extends BaseFragment implements View.OnClickListener {

    private static final int REQUEST_PREVIEW = 100;
    private static final int REQUEST_CAMERA = 101;

    private int selectMode = 1;
    private int selectCount = 9;
    private boolean showCamera = true;
    private int gridColumnSize = 3;
    private int gridViewSizeType = 1;
    private int singleCategoryId = 0;
    private String categoryPath;
    private boolean showTime = false;
    private boolean showPreview = true;
    private boolean isDirectSelectMode = false;

    private GridView gridView;
    private ListView folderList;
    private TextView categoryButton;
    private Button commitButton;
    private ImageGridAdapter imageAdapter;
    private ImageFolderAdapter folderAdapter;

    private List<ImgUri> allImages = new ArrayList<>();
    private List<SelectImageItem> folders = new ArrayList<>();
    private List<ImgUri> shownImages = new ArrayList<>();
    private ArrayList<ImgUri> selectedImages = new ArrayList<>();
    private File cameraFile;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multi_image_selector, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            selectMode = args.getInt("EXTRA_SELECT_MODE", 1);
            selectCount = args.getInt("EXTRA_SELECT_COUNT", 9);
            showCamera = args.getBoolean("EXTRA_SHOW_CAMERA", true);
            gridColumnSize = args.getInt("EXTRA_GRIDVIEW_COLUMN", 3);
            gridViewSizeType = args.getInt("EXTRA_GRIDVIEW_NORMAL_TYPE", 1);
            singleCategoryId = args.getInt("EXTRA_SINGLE_CATEGORY", 0);
            categoryPath = args.getString("EXTRA_CATEGORY_PATH");
            showTime = args.getBoolean("EXTRA_SHOW_TIME", false);
            showPreview = args.getBoolean("EXTRA_SHOW_PREVIEW", true);
            isDirectSelectMode = args.getBoolean("EXTRA_IS_DIRECT_SELECT_MODE", false);
        }

        gridView = (GridView) view.findViewById(R.id.grid);
        gridView.setNumColumns(gridColumnSize);
        imageAdapter = new ImageGridAdapter(getActivity(), showCamera, gridColumnSize);
        imageAdapter.setLayoutMode(gridViewSizeType);
        imageAdapter.setGroupByTime(showTime);
        imageAdapter.setSelectable(selectMode == 1);
        imageAdapter.setOnCheckClickListener(this);
        imageAdapter.setSelectedImages(selectedImages);
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onImageClick(imageAdapter.getImageAt(position));
            }
        });

        folderList = (ListView) view.findViewById(R.id.folder_list);
        folderAdapter = new ImageFolderAdapter(getActivity());
        folderList.setAdapter(folderAdapter);
        folderList.setVisibility(View.GONE);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selectFolder(position);
                folderList.setVisibility(View.GONE);
            }
        });

        categoryButton = (TextView) view.findViewById(R.id.category_btn);
        categoryButton.setOnClickListener(this);
        commitButton = (Button) view.findViewById(R.id.commit);
        commitButton.setOnClickListener(this);
        commitButton.setVisibility(selectMode == 1 ? View.VISIBLE : View.GONE);

        loadImages();
    }

    /** Reads the pictures from the media store and groups them by directory. */
    private void loadImages() {
        allImages.clear();
        folders.clear();
        Map<String, SelectImageItem> folderMap = new LinkedHashMap<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                ImgUri image = new ImgUri("0", path);
                image.leftTime = format.format(new Date(cursor.getLong(1) * 1000));
                allImages.add(image);
                File dir = new File(path).getParentFile();
                String dirPath = dir == null ? "" : dir.getAbsolutePath();
                SelectImageItem folder = folderMap.get(dirPath);
                if (folder == null) {
                    folder = new SelectImageItem();
                    folder.imageId = dirPath;
                    folder.displayName = dir == null ? "" : dir.getName();
                    folder.uri = image;
                    folder.imageUris = new ArrayList<>();
                    folderMap.put(dirPath, folder);
                }
                folder.imageUris.add(image);
            }
        } catch (SecurityException e) {
            showToast("没有读取图片的权限");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        folders.addAll(folderMap.values());
        folderAdapter.setFolders(folders);

        // A single category shows only the folder named by EXTRA_CATEGORY_PATH.
        int position = 0;
        if (singleCategoryId != 0 && categoryPath != null) {
            for (int i = 0; i < folders.size(); i++) {
                if (categoryPath.equals(folders.get(i).imageId) || categoryPath.equals(folders.get(i).displayName)) {
                    position = i + 1;
                }
            }
            categoryButton.setVisibility(View.GONE);
        }
        selectFolder(position);
    }

    private void selectFolder(int position) {
        folderAdapter.setSelectedPosition(position);
        SelectImageItem folder = folderAdapter.getFolder(position);
        shownImages = folder == null ? allImages : folder.imageUris;
        categoryButton.setText(folder == null ? getString(R.string.all_pictures) : folder.displayName);
        imageAdapter.setImages(new ArrayList<>(shownImages));
        // setImages drops the selection; the ticked pictures stay ticked across folders.
        imageAdapter.setSelectedImages(selectedImages);
        // The camera cell only makes sense beside the full list.
        imageAdapter.setCameraEnabled(showCamera && folder == null && !showTime);
        updateCommitButton();
    }

    private void onImageClick(ImgUri image) {
        if (image == null || image.isLeftTime || image.isRightEmpty || image.isRightNormalEmpty) {
            return;
        }
        if (image.isCamera) {
            openCamera();
            return;
        }
        if (selectMode == 0 && (isDirectSelectMode || !showPreview)) {
            Intent data = new Intent();
            data.putExtra("imgUri", image.image);
            finishWith(data);
            return;
        }
        if (showPreview) {
            openPreview(image);
        } else {
            toggle(image);
        }
    }

    private void openPreview(ImgUri image) {
        ArrayList<String> paths = new ArrayList<>();
        for (ImgUri uri : shownImages) {
            paths.add(uri.image);
        }
        WeakObjectCache.getInstance().put("IMG_PREVIEW_DATA", paths);
        Intent intent = new Intent(getActivity(), ImageScanActivity.class);
        intent.putExtra("IMG_RESULT_LIST", new ArrayList<>(selectedImages));
        intent.putExtra("IMG_PREVIEW_INDEX", paths.indexOf(image.image));
        intent.putExtra("EXTRA_SELECT_COUNT", selectMode == 1 ? selectCount : 1);
        startActivityForResult(intent, REQUEST_PREVIEW);
    }

    private void toggle(ImgUri image) {
        boolean selected = false;
        for (ImgUri uri : selectedImages) {
            if (uri.image.equals(image.image)) {
                selected = true;
                break;
            }
        }
        if (!selected && selectedImages.size() >= selectCount) {
            showToast("最多只能选择" + selectCount + "张图片");
            return;
        }
        imageAdapter.toggleSelection(image);
        updateCommitButton();
    }

    private void updateCommitButton() {
        commitButton.setEnabled(selectedImages.size() > 0);
        commitButton.setText(getString(R.string.confirm) + "(" + selectedImages.size() + "/" + selectCount + ")");
    }

    private void openCamera() {
        File dir = new File(DirManager.getCameraDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        cameraFile = new File(dir, "tgt_camera_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void commit() {
        Intent data = new Intent();
        data.putExtra("EXTRA_RESULT", new ArrayList<>(selectedImages));
        finishWith(data);
    }

    private void finishWith(Intent data) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.commit) {
            if (selectedImages.size() > 0) {
                commit();
            }
        } else if (v.getId() == R.id.category_btn) {
            folderList.setVisibility(folderList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (v.getTag() instanceof ImgUri) {
            // The checkmark of a picture cell carries its picture.
            toggle((ImgUri) v.getTag());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA && cameraFile != null && cameraFile.exists()) {
            Intent result = new Intent();
            result.putExtra("imgUri", cameraFile.getAbsolutePath());
            ArrayList<ImgUri> images = new ArrayList<>();
            images.add(new ImgUri("0", cameraFile.getAbsolutePath()));
            result.putExtra("EXTRA_RESULT", images);
            finishWith(result);
        } else if (requestCode == REQUEST_PREVIEW && data != null) {
            ArrayList<ImgUri> result = (ArrayList<ImgUri>) data.getSerializableExtra("IMG_RESULT_LIST");
            selectedImages.clear();
            if (result != null) {
                selectedImages.addAll(result);
            }
            if (data.getBooleanExtra("CLICK_COMMIT_BTN", false) && selectedImages.size() > 0) {
                if (selectMode == 0) {
                    Intent single = new Intent();
                    single.putExtra("imgUri", selectedImages.get(0).image);
                    finishWith(single);
                } else {
                    commit();
                }
                return;
            }
            imageAdapter.notifyDataSetChanged();
            updateCommitButton();
        }
    }
}
