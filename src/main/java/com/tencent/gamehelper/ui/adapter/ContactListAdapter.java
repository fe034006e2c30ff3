/*
 * Renders a list of mixed contact objects as avatar rows, pulling the sex value and icon from
 * either a Contact or an AppContact and showing them through a sex drawable and ImageLoader.
 * Recycled rows are reused, so each per-row setting is written on every call.
 */
package com.tencent.gamehelper.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;

import java.util.List;

public class ContactListAdapter extends BaseAdapter
{

    private Context context;
    private List<Object> contacts;
    /**
     * Left padding for the first row: 10dp, converted to pixels once in the constructor.
     */
    private int padding;

    public ContactListAdapter(Context context, List<Object> contacts)
    {
        this.context = context;
        this.contacts = contacts;
        padding = DisplayUtils.dipToPx(this.context, 10);
    }

    @Override
    public int getCount()
    {
        return this.contacts.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.contacts.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A row offered for reuse is kept, so inflation only happens for a fresh row.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_invoke_contact, null, false);

        ImageView avatar = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.avatar);
        ImageView sex = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.sex);

        Object contact = getItem(position);

        // These defaults apply when the item is neither a Contact nor an AppContact; sex 0 clears
        // the sex icon.
        int nSex = 0;
        String icon = "";
        if(contact instanceof Contact){
            nSex = ((Contact)contact).f_userSex;
            icon = ((Contact)contact).f_roleIcon;
        }else if(contact instanceof AppContact){
            nSex = ((AppContact)contact).f_sex;
            icon = ((AppContact)contact).f_avatar;
        }

        if(nSex == 1){
            sex.setImageResource(R.drawable.contact_male);
        }else if(nSex == 2){
            sex.setImageResource(R.drawable.contact_female);
        }else{
            // The icon is cleared rather than left alone because a recycled row may still show the
            // previous item's icon.
            sex.setImageDrawable(null);
        }

        ImageLoader.getInstance().displayImage(icon, avatar);

        // Only the first item gets a left padding
        if (position == 0)
        {
            convertView.setPadding(padding, 0, 0, 0);
        } else
        {
            // The padding is reset so that a recycled former first row loses its left padding.
            convertView.setPadding(0, 0, 0, 0);
        }
        // The row carries its item under the R.id.contact tag, so code holding only the view can
        // recover the contact.
        convertView.setTag(R.id.contact, contact);
        return convertView;
    }
}
