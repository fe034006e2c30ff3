/*
 * Popup window that lists sort options in a ListView and marks the current one with an image.
 * setItems() gives the adapter the options and the selected item. Tapping a row passes the item to
 * the registered listener only when it is not the current selection, and every tap closes the
 * popup.
 */
package com.tencent.gamehelper.ui.contact;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.base.inject.ContentView;
import com.tencent.base.ui.HolderListAdapter;
import com.tencent.base.ui.ViewInflatingHolder;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.ContactCategory;
import com.tencent.gamehelper.utils.InjectView;

import java.util.List;

public class ContactSortPopup extends PopupWindow {

    private ContactSortAdapter sortAdapter;

    private SortItemListener listener = null;

    public ContactSortPopup(Activity context) {
        sortAdapter = new ContactSortAdapter();
        View contentView = context.getLayoutInflater().inflate(R.layout.popup_contact_friend_sort_list, null);
        ListView listView = (ListView) contentView.findViewById(R.id.sort_listview);
        listView.setAdapter(sortAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactCategory.SortItem item = sortAdapter.getItem(position);
                // The check uses reference identity, so a different SortItem object with the same
                // id and name still counts as a new choice.
                if (item != sortAdapter.selectedItem && listener != null) {
                    listener.onSortItemSelected(item);
                }
                dismiss();
            }
        });

        setContentView(contentView);
        // A PopupWindow dismisses on outside touches only when it has a background, so an empty
        // BitmapDrawable is set together with focusable and outside-touchable.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        update();
    }

    public void setItems(List<ContactCategory.SortItem> items, ContactCategory.SortItem curItem) {
        // selectedItem is assigned before the list so rows bound from the new data already compare
        // against the current choice.
        sortAdapter.selectedItem = curItem;
        sortAdapter.setDataList(items);
    }

    public void setOnSortListener(View view, SortItemListener listener) {
        this.listener = listener;
    }

    /**
     * The adapter keeps the selected item itself, because bindView needs it for every row.
     */
    private static class ContactSortAdapter extends HolderListAdapter<ContactSortViewHolder, ContactCategory.SortItem> {

        private ContactCategory.SortItem selectedItem = null;

        @Override
        public void bindView(ContactSortViewHolder holder, ContactCategory.SortItem item, int position) {
            holder.textView.setText(item.name);
            // The check image shows only on the row holding the very instance set as selected.
            holder.imageView.setVisibility(selectedItem == item ? View.VISIBLE : View.GONE);
        }
    }

    @ContentView(R.layout.listitem_contact_friend_sort_list)
    public static class ContactSortViewHolder extends ViewInflatingHolder {
        @InjectView(R.id.textView)
        public TextView textView;

        @InjectView(R.id.imageView)
        public ImageView imageView;
    }

    /**
     * Called with the tapped item only when it differs from the current selection.
     */
    public interface SortItemListener {
        void onSortItemSelected(ContactCategory.SortItem item);
    }
}
