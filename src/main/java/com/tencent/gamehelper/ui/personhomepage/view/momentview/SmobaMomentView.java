/*
 * Moment banner for other users' pages, and for the user's own page when isMySmoba is set; it
 * shows only a type text line. Each non-null moment goes to the presenter first and is then
 * rendered like MyMomentView's tip, without an avatar.
 */
package com.tencent.gamehelper.ui.personhomepage.view.momentview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.ui.moment.model.TaggedText;
import com.tencent.gamehelper.utils.DisplayUtils;

public class SmobaMomentView extends BaseMomentView {

    private TextView typeText;

    public SmobaMomentView(Context context,ViewGroup parent,int viewType) {
        super(context,parent,viewType);
    }

    @Override
    public void bindViews(View root) {
        typeText=root.findViewById(R.id.moment_type_text);
    }

    @Override
    public int getLayoutId() {
        return R.layout.smoba_moment_view;
    }

    @Override
    public void onMoment(TaggedText text) {
        if(text==null){
            return;
        }
        presenter.onMomentChanged(text);
        // The text is set only when textSize is 1; emoji are drawn at 23dp and leading blanks are
        // removed with trimStart.
        if (text.textSize == 1) {
            int size=DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 23);
            CharSequence charSequence = EmojiParser.parse(text.text, text.links, size,size);
            if (charSequence != null) {
                charSequence=trimStart(charSequence);
                typeText.setText(charSequence);
            }
        }
    }

}
