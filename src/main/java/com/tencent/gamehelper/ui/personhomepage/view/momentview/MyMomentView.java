/*
 * Moment banner for the user's own page: it shows an avatar and a tip built from a tagged moment,
 * and lets the user close the tip. Closing the tip and end-index callbacks both set flags through
 * the presenter, and every non-null moment is passed to the presenter before it is displayed.
 */
package com.tencent.gamehelper.ui.personhomepage.view.momentview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.ui.moment.model.TaggedText;
import com.tencent.gamehelper.utils.DisplayUtils;

public class MyMomentView extends BaseMomentView implements View.OnClickListener{

    private TextView tipView;

    private View closeButton;

    private ImageView avatarView;

    public MyMomentView(Context context,ViewGroup parent,int viewType) {
        super(context,parent,viewType);
    }

    @Override
    public void bindViews(View root) {
        avatarView=root.findViewById(R.id.moment_avatar);
        tipView=root.findViewById(R.id.my_moment_tip);
        closeButton=root.findViewById(R.id.my_moment_tip_close);
        closeButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.my_moment_view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_moment_tip_close:
                // Closing the tip sets the same flags as an end index of 8.
                presenter.setFlags(false, true);
                break;
        }
    }

    @Override
    public void onMoment(TaggedText text) {
        if(text==null){
            return;
        }
        presenter.onMomentChanged(text);

        // Only moments whose textSize is 1 are rendered; other moments still reach the presenter
        // above.
        if (text.textSize == 1) {
            ImageLoader.getInstance().displayImage(text.icon, avatarView, DisplayUtils.avatarOptions);
            int size=DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 23);
            // Emoji are drawn at 23dp square, and leading blanks are trimmed after parsing.
            CharSequence charSequence = EmojiParser.parse(text.text, text.links, size,size);
            if (charSequence != null) {
                charSequence=trimStart(charSequence);
                tipView.setText(charSequence);
            }
        }
    }

    @Override
    public boolean isMine() {
        return true;
    }

    @Override
    public void onEndIndex(int index) {
        // Index 8 sets the flags to false and true, index 0 sets them to true and true, and any
        // other index changes nothing.
        if(index==8){
            presenter.setFlags(false,true);
        }else if(index==0){
            presenter.setFlags(true,true);
        }
    }
}
