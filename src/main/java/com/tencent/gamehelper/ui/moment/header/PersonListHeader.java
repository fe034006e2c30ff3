/*
 * Shows a row of people returned by SquareTagUsersScene for the bound game and target user,
 * turning each element of the response's "data" array into a PersonItem. When one to three people
 * come back, parseItems also computes left margins that spread them across the screen width.
 * bindItemView applies those margins to each item's content view. Clicking an item opens that
 * person through MomentNavigator and reports a stat event.
 */
package com.tencent.gamehelper.ui.moment.header;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.SquareTagUsersScene;
import com.tencent.gamehelper.ui.moment.MomentNavigator;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态-水平人脉集合
 *
 */
public class PersonListHeader extends HorizontalListHeader {

  private int contentPadding;
  /**
   * Largest count for which margins are recomputed; with more people, the margin fields keep their
   * earlier values.
   */
  private final int maxItems = 3;
  private int availableWidth;
  private int itemSpacing = 0;
  private int itemWidth;
  /**
   * firstItemMargin goes on position 0 and itemMargin on every later position. Both are set in
   * parseItems and read during binding.
   */
  private int firstItemMargin = 0;
  private int itemMargin = 0;

  public PersonListHeader(Activity activity) {
    super(activity);
    itemWidth = activity.getResources().getDimensionPixelSize(R.dimen.moment_person_width);
    contentPadding = activity.getResources().getDimensionPixelSize(R.dimen.feed_content_padding);
    // Width between the two feed paddings, e.g. a 1080 px screen with 30 px padding gives 1020 px.
    availableWidth = DisplayUtils.screenWidth(activity) - contentPadding * 2;
    // Default gap, kept until a parse of one to three people overwrites it.
    itemMargin = contentPadding / 2;
  }

  @Override
  protected BaseNetScene createScene() {
    SquareTagUsersScene scene = new SquareTagUsersScene(momentContext.gameId, momentContext.targetUserId);
    // The target user id is attached as the scene's user data as well as passed to its
    // constructor.
    scene.setUserData(momentContext.targetUserId);
    return scene;
  }

  @Override
  public List<Object> parseItems(JSONObject data) {
    List<Object> persons = new ArrayList<>();
    try {
      // getJSONArray throws when "data" is missing or not an array, which leaves persons empty. An
      // error partway through keeps the people parsed so far.
      JSONArray list = data.getJSONArray("data");
      for (int i = 0 ; i < list.length() ; ++i) {
        JSONObject json = list.getJSONObject(i);
        PersonItem item = new PersonItem(json);
        persons.add(item);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    int count = persons.size();
    // Zero people, or more than three, skip the layout math and leave the previous margins in
    // place.
    if (count > maxItems || count <= 0) {
      return persons;
    }

    // Spread the few items over the free width
    int restWidth = availableWidth - itemWidth * count;
    // Worked example with 1020 px available and 200 px items: two people leave 620 px, split into
    // three gaps of 206; three leave 420 px, split into two gaps of 210; one leaves 820 px, halved
    // to 410.
    itemSpacing = count == 2 ? (restWidth / (count + 1)) : (restWidth / 2);
    // Gaps narrower than the padding drop to zero. For example, three 330 px items in 1020 px
    // leave 30 px, giving 15 px gaps, below a 30 px padding.
    itemSpacing = (itemSpacing < contentPadding) ? 0 : itemSpacing;

    // With one or two people the first item is pushed in by a gap plus the padding (236 px for two
    // in the example above); with three it gets no extra margin. With one person, itemMargin
    // becomes zero.
    firstItemMargin = count <= 2 ? (itemSpacing + contentPadding) : 0;
    itemMargin = count >= 2 ? itemSpacing : 0;

    return persons;
  }

  @Override
  protected int getItemLayoutId() {
    return R.layout.moment_person_header;
  }

  @Override
  public AdapterView.OnItemClickListener createItemClickListener() {
    return new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object data = adapter.getItem(position);
        if (data != null && data instanceof PersonItem) {
          PersonItem person = (PersonItem) data;
          // Navigation passes the person's own jumpType along with the stored MomentParams.
          MomentNavigator.openFromParams(activity, momentContext, person.userId, person.jumpType);
        }
        // Reported on every click, even when the item is not a PersonItem.
        GameStatReporter.reportEvent23401();
      }
    };
  }

  @Override
  protected void bindItemView(int position, View view, Object data) {
    // Items that are not a PersonItem leave the reused view exactly as it was.
    if (data == null || !(data instanceof PersonItem)) {
      return;
    }
    PersonItem person = (PersonItem) data;
    ImageView avatarView = (ImageView)ViewHolderUtil.findViewCached(view, R.id.avatar);
    ImageView cornerView = (ImageView)ViewHolderUtil.findViewCached(view, R.id.corner);
    ImageView sexView = (ImageView)ViewHolderUtil.findViewCached(view, R.id.sex);
    TextView nameView = (TextView)ViewHolderUtil.findViewCached(view, R.id.name);
    RelativeLayout content = (RelativeLayout)ViewHolderUtil.findViewCached(view, R.id.content);

    nameView.setText(person.nickname);
    ImageLoader.getInstance().displayImage(person.avatarUrl, avatarView, DisplayUtils.avatarOptions);
    ImageLoader.getInstance().displayImage(person.cornerUrl, cornerView, DisplayUtils.emptyOptions);
    // Values 1 and 2 pick the male and female icons. Any other value clears the icon, so a reused
    // view does not keep an old one.
    if (person.sex == 1) {
      sexView.setImageResource(R.drawable.contact_male);
    } else if (person.sex == 2) {
      sexView.setImageResource(R.drawable.contact_female);
    } else {
      sexView.setImageDrawable(null);
    }

    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
    // A zero margin leaves leftMargin untouched, so a reused view keeps whatever margin it last
    // had. Reassigning the params requests a new layout.
    if (position == 0 && firstItemMargin > 0){
      params.leftMargin = firstItemMargin;
    } else if (position > 0 && itemMargin > 0) {
      params.leftMargin = itemMargin;
    }
    content.setLayoutParams(params);
  }

  public static class PersonItem {
    public long userId;
    public String avatarUrl;
    public String nickname;
    public int sex;
    public String cornerUrl;
    public int jumpType;

    /**
     * Missing keys fall back to the optX defaults: 0 for numbers and the empty string for strings.
     */
    public PersonItem(JSONObject json) {
      userId = json.optLong("userId");
      avatarUrl = json.optString("avatar");
      nickname = json.optString("nickname");
      sex = json.optInt("sex");
      cornerUrl = json.optString("corner");
      jumpType = json.optInt("jumpType");
    }
  }

}
