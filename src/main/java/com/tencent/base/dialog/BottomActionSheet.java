/*
 * Builds bottom sheets of tappable actions on top of BottomDialog and shows them at once. Each
 * builder turns its input into BottomItem objects and gives each item a click handler that
 * dismisses the sheet before acting. It then passes the list to setItems and calls show. The
 * friend sheet filters actions by the relationship record AppFriendShipManager returns for the two
 * ids, the menu sheet keeps its map's order, and the photo sheet has two fixed entries that call
 * the ImageChooser directly.
 */
package com.tencent.base.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.ui.clipimage.ImageChooser;
import com.tencent.gamehelper.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BottomActionSheet {

    /**
     * allActions holds one-key objects: the key is the numeric type and the value is the title. A
     * null array shows nothing, and entries that are not objects or have no keys are skipped.
     */
    public static void showFriendActionSheet(Context ctx, JSONArray allActions, final long selfId, final long toId, final BottomDialog.ItemClickListener listener) {
        if (allActions != null) {
            final BottomDialog sheet = new BottomDialog(ctx);

            List<BottomDialog.BottomItem> items = new ArrayList<>();

            // Looked up with toId first and selfId second. A null result turns off the filtering
            // below.
            AppFriendShip ship = AppFriendShipManager.getInstance().getShip(toId, selfId);

            for (int index = 0; index < allActions.length(); index++) {
                JSONObject actions = allActions.optJSONObject(index);
                if ( actions != null ) {
                    final BottomDialog.BottomItem item = new BottomDialog.BottomItem();
                    Iterator iterator = actions.keys();
                    // Only the first key of each object is read; any further keys are ignored.
                    if ( iterator.hasNext() ){
                        String type = (String)iterator.next();
                        item.type = StringUtils.parseInt(type);
                        // With ship.f_type 1, type 3 is dropped and type 2 kept. With f_type 2,
                        // both are dropped, and other f_type values keep both. For example,
                        // [{"2":"A"},{"3":"B"}] with f_type 1 shows only A.
                        if (item.type == 2 && ship != null && ship.f_type == 2) {
                            continue;
                        } else if (item.type == 3 && ship != null && (ship.f_type == 1 || ship.f_type == 2)) {
                            continue;
                        } else {
                            item.title = actions.optString(type);
                            // The handler reads type from the captured final item, so each row
                            // reports its own type.
                            item.listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sheet.dismiss();
                                    if (listener != null) {
                                        listener.onItemClick(item.type);
                                    }
                                }
                            };
                            items.add(item);
                        }
                    }
                }
            }


            // If every entry was filtered out, setItems returns on the empty list and no rows are
            // added before show.
            sheet.setItems(items);

            sheet.show();
        }
    }

    /**
     * Both entries share type 1; their handlers call openCamera or openAlbum directly, so type
     * plays no part. A null imageChooser still shows the sheet, and taps only dismiss it.
     */
    public static void showPhotoPickerSheet(Context ctx, final ImageChooser imageChooser) {
        final BottomDialog sheet = new BottomDialog(ctx);

        List<BottomDialog.BottomItem> items = new ArrayList<>();
        BottomDialog.BottomItem item = new BottomDialog.BottomItem();
        item.title = "拍照";
        item.type = 1;
        item.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheet.dismiss();
                if (imageChooser != null) {
                    imageChooser.openCamera();
                }
            }
        };
        items.add(item);

        item = new BottomDialog.BottomItem();
        item.title = "从手机相册选择";
        item.type = 1;
        item.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheet.dismiss();
                if (imageChooser != null) {
                    imageChooser.openAlbum();
                }
            }
        };
        items.add(item);

        sheet.setItems(items);

        sheet.show();
    }
    /**
     * Rows follow the map's insertion order, and entries with a null or empty title are left out.
     * A null map shows nothing.
     */
    public static void showMenuSheet(Context ctx, final LinkedHashMap<Integer, String> allActions, final BottomDialog.ItemClickListener listener){
        if (allActions != null) {
            final BottomDialog sheet = new BottomDialog(ctx);

            List<BottomDialog.BottomItem> items = new ArrayList<>();

            for ( Map.Entry<Integer, String> entry : allActions.entrySet()){
                Integer type = entry.getKey();
                String title = entry.getValue();
                if ( !TextUtils.isEmpty(title) ){
                    final BottomDialog.BottomItem item = new BottomDialog.BottomItem();
                    item.type = type;
                    item.title = title;
                    item.listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sheet.dismiss();
                            if (listener != null) {
                                listener.onItemClick(item.type);
                            }
                        }
                    };
                    items.add(item);
                }
            }
            sheet.setItems(items);
            sheet.show();
        }

    }
}
