/*
 * Holds public references to the views of one grid item: a function area with icon and
 * description, a checkbox toggle inside its own container, a hint text and an exception icon. The
 * class annotation names the item layout and each field annotation names the view id bound to that
 * field, so renaming an id in the layout means changing the matching annotation.
 */
package com.tencent.gamehelper.ui.auxiliary;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.base.inject.ContentView;
import com.tencent.base.ui.ViewInflatingHolder;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.utils.InjectView;

@ContentView(R.layout.layout_auxiliary_grid_item)
public class AuxiliaryGridItemHolder extends ViewInflatingHolder {

    @InjectView(R.id.func_layout)
    public ViewGroup funcLayout;
    @InjectView(R.id.func_icon)
    public ImageView funcIcon;
    @InjectView(R.id.func_desc)
    public TextView funcDesc;
    @InjectView(R.id.func_switch)
    public CheckBox funcSwitch;
    @InjectView(R.id.switch_layout)
    public View switchLayout;
    @InjectView(R.id.hint_text)
    public TextView hintText;
    @InjectView(R.id.exception_icon)
    public ImageView exceptionIcon;

}
