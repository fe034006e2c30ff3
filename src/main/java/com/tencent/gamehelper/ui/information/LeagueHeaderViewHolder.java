/*
 * Holds references to the child views of one league item, looked up once by id so that bindItem
 * can fill them without searching again. The large and the small item layouts both go through this
 * holder, so each field points to whichever view carries that id in the layout it was given.
 */
package com.tencent.gamehelper.ui.information;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;

class LeagueHeaderViewHolder {

    // header 标签
    TextView tagView;

    // header name
    TextView nameView;

    // header time
    TextView timeView;

    // header 左边比分
    TextView leftScoreView;

    // header 右边比分
    TextView rightScoreView;

    // 未开始的 vs 图标
    ImageView vsIcon;

    // header 左边队伍名称
    TextView leftNameView;

    // header 左队 logo
    ImageView leftLogoView;

    // header 右队 logo
    ImageView rightLogoView;

    // header 右边队伍名称
    TextView rightNameView;

    // 直播文字
    TextView videoTextView;

    // 阴影
    View shadowView;

    // 比分布局
    View scoreLayout;

    // 中间冒号
    ImageView colonIcon;

    // 比分背景
    View leftScoreBackground, rightScoreBackground;

    /**
     * findViewById gives null for an id the layout lacks, and the field keeps that null; bindItem
     * then fails when it uses that field. Each cast also requires the id to name a view of the
     * declared type.
     */
    LeagueHeaderViewHolder(View itemView) {
        tagView = (TextView) itemView.findViewById(R.id.league_tag);
        nameView = (TextView) itemView.findViewById(R.id.league_name);
        timeView = (TextView) itemView.findViewById(R.id.league_time);

        leftScoreView = (TextView) itemView.findViewById(R.id.left_team_score);
        rightScoreView = (TextView) itemView.findViewById(R.id.right_team_score);

        vsIcon = (ImageView) itemView.findViewById(R.id.league_vs);

        leftNameView = (TextView) itemView.findViewById(R.id.left_team_name);
        leftLogoView = (ImageView) itemView.findViewById(R.id.left_team_logo_view);
        rightLogoView = (ImageView) itemView.findViewById(R.id.right_team_logo_view);
        rightNameView = (TextView) itemView.findViewById(R.id.right_team_name);
        videoTextView = (TextView) itemView.findViewById(R.id.league_video_text);
        shadowView = itemView.findViewById(R.id.shadow_view);
        scoreLayout = itemView.findViewById(R.id.league_score_layout);
        colonIcon = (ImageView) itemView.findViewById(R.id.league_colon);
        leftScoreBackground = itemView.findViewById(R.id.left_team_score_bkg);
        rightScoreBackground = itemView.findViewById(R.id.right_team_score_bkg);
    }
}
