/*
 * A singleton that resolves the app theme style from the current game id, applies it to a stored
 * context and pushes theme changes out to registered views. Views parsed with scope 0 go into one
 * app-wide weak list, which changeTheme refreshes; views with other scopes go into per-context
 * lists, which setTheme refreshes. Single attributes bound with addSkinAttr are re-resolved from
 * APP_STYLEABLE against the stored context on each theme change. init must run first, because
 * changeTheme, applySkinAttr, refreshTheme and getResId without a context all use the stored
 * context.
 */
package com.tencent.skin;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.SkinRes;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.ui.skin.StatusBarUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SkinThemeManager {

  /**
   * Set only by init, and read as the theme source by refreshTheme, changeTheme, applySkinAttr and
   * resolveResId when no context is given.
   */
  private Context context;
  private static volatile SkinThemeManager instance = null;

  /**
   * Holds scope-0 Skinnable views weakly; cleared entries are pruned after each notifyViews.
   */
  private final List<WeakReference<View>> viewRefs = new ArrayList<>();
  /**
   * Holds one binding per target; a later addSkinAttr for the same target replaces its styleIds
   * instead of adding an entry.
   */
  private final List<SkinTarget> skinAttrs = new ArrayList<>();
  /**
   * Keys are weak context wrappers; pruneContexts drops keys whose context was collected.
   */
  private final Map<ContextRef, List<WeakReference<View>>> contextViews = new HashMap<>();
  /**
   * Holds the style last resolved by applyTheme or changeTheme; changeTheme compares against it to
   * skip switching to the same theme.
   */
  private int themeId;

  public static SkinThemeManager getInstance() {
    // Double-checked locking; because instance is volatile, threads that skip the lock still see a
    // fully built object.
    if (instance == null) {
      synchronized (SkinThemeManager.class) {
        if (instance == null) {
          instance = new SkinThemeManager();
        }
      }
    }
    return instance;
  }

  public int getThemeId() {
    return themeId;
  }

  <T extends View & Skinnable> int[] parseSkinAttrs(AttributeSet attrs, Map<String, String> extraAttrs, Context context, T view) {
    // Without attributes, the view is neither registered nor given a styleable.
    if (attrs == null) {
      return null;
    }
    int skinScope = 0;
    for (int i = 0, n = attrs.getAttributeCount(); i < n; i++) {
      String attributeName = attrs.getAttributeName(i);
      String attributeValue = attrs.getAttributeValue(i);
      // Theme attribute references, whose values start with "?", are handed back to the caller
      // through extraAttrs.
      if (attributeValue.startsWith("?")) {
        extraAttrs.put(attributeName, attributeValue);
      }
      if (TextUtils.equals(attributeName, "skin_scopes")) {
        // parseInt throws NumberFormatException on a non-numeric skin_scopes value; when the
        // attribute is absent, the scope stays 0.
        skinScope = Integer.parseInt(attributeValue);
      }
    }
    // scope 0 means app-wide, otherwise the view is bound to its context
    if (skinScope == 0) {
      registerView(view);
      return SkinThemeResolver.getDefaultStyleable();
    } else {
      registerViewForContext(view, context);
      // The context's simple class name picks the styleable, so HomePageActivity gets
      // HOME_PAGE_STYLEABLE and any unmapped name yields null.
      String scopeName = context.getClass().getSimpleName();
      return SkinThemeResolver.getStyleableFor(scopeName);
    }
  }

  /**
   * Looks up getThemeResId on Context by reflection and invokes it on the activity; any failure
   * prints the stack trace and returns 0.
   */
  public static int getActivityThemeResId(Activity activity) {
    int resId = 0;
    try {
      Method method = Context.class.getMethod("getThemeResId");
      method.setAccessible(true);
      resId = (int) method.invoke(activity);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return resId;
  }

  /**
   * Parses the theme after its first character, so "?7" becomes 7, and returns that value's index
   * in themeStyles ({3, 7} gives 1). Returns -1 for an empty theme or a null array, and 0 when
   * nothing matches, the same as a match at index 0.
   */
  static int indexOfTheme(String theme, int[] themeStyles) {
    if (TextUtils.isEmpty(theme) || (themeStyles == null)) {
      return -1;
    }
    int style = Integer.parseInt(theme.substring(1));
    for (int i = 0; i < themeStyles.length; i++) {
      if (style == themeStyles[i]) {
        return i;
      }
    }
    return 0;
  }

  /**
   * index is a position in APP_STYLEABLE, resolved against the given context's theme; an unset
   * attribute yields 0.
   */
  public int getThemeColor(Context context, int index) {
    int[] appStyle = SkinRes.Styleable.APP_STYLEABLE;
    TypedArray ta = context.obtainStyledAttributes(appStyle);
    int color = ta.getColor(index,0);
    ta.recycle();
    return color;
  }

  public void init(Context context) {
    applyTheme(context, true);
    TLog.d("dirk|SkinThemeManager", "App初始化主题：" + themeId + "游戏Id：" + GlobalConfig.gameId);
  }

  /**
   * Applies the current game's style to the given context only; the stored context stays as it
   * was, and refreshTheme still works on it.
   */
  public void release(Context context) {
    applyTheme(context, false);
    TLog.d("dirk|SkinThemeManager", "App注销后主题：" + themeId + "游戏Id：" + GlobalConfig.gameId);
  }

  private void applyTheme(Context context, boolean persistent) {
    // Recomputed from GlobalConfig.gameId on every call, so calling init after a game change picks
    // up the new style.
    themeId = SkinThemeResolver.getThemeStyle(GlobalConfig.gameId);
    if (persistent) {
      this.context = context;
      this.context.setTheme(themeId);
    } else {
      context.setTheme(themeId);
    }

    // refreshTheme works on the stored context, so release needs an earlier init.
    refreshTheme();
  }

  private <T extends View & Skinnable> void registerView(T view) {
    // There is no duplicate check, so a view registered twice gets applySkin twice per change.
    if (view == null) {
      return;
    }

    WeakReference<View> ref = new WeakReference<View>(view);
    viewRefs.add(ref);
  }

  // 修改皮肤,通过传入activity和皮肤对应的游戏Id
  public void changeTheme(Activity activity, int gameId) {
    if (activity == null) return;
    TLog.d("dirk|SkinThemeManager", "修改主题为GameID：" + gameId);
    int goalTheme = SkinThemeResolver.getThemeStyle(gameId);
    TLog.d("dirk|SkinThemeManager", "goalTheme"+goalTheme);
    // Order matters: the stored context gets the new style and its cached theme is cleared before
    // views and bindings re-read it, otherwise they would resolve the old style. For example,
    // gameId 20001 maps to SmobaTheme, and if that is already themeId nothing happens.
    if (goalTheme != themeId) {
      themeId = goalTheme;
      TLog.d("dirk|SkinThemeManager", "修改主题ID："+themeId);
      context.setTheme(themeId);
      refreshTheme();

      // The activity gets the same style so that lookups through it agree with the stored context.
      activity.setTheme(themeId);
      notifyViews();
      reapplySkinAttrs();
    } else {
      TLog.d("dirk|SkinThemeManager", "同主题，不用切换");
    }
  }

  private void notifyViews() {
    if (viewRefs.size() == 0) return;
    synchronized (viewRefs) {
      for (WeakReference<View> ref : viewRefs) {
        View view = ref.get();
        // The cast holds because registerView only accepts Skinnable views.
        if (view != null) {
          ((Skinnable) view).applySkin();
        }
      }
    }

    // Drops references whose views were collected, which keeps the list from growing.
    pruneViews();
  }

  private void pruneViews() {
    synchronized (viewRefs) {
      Iterator<WeakReference<View>> iterator = viewRefs.iterator();
      while (iterator.hasNext()) {
        WeakReference<View> ref = iterator.next();
        View v = ref.get();
        if (v == null) {
          iterator.remove();
        }
      }
    }
  }

  /**
   * Binds style indices to a view and applies them at once, so the current theme shows without
   * waiting for a change.
   */
  public void addSkinAttr(View view, int[] styleIds, SkinSupportType type) {
    WeakReference<View> viewRef = new WeakReference<>(view);
    SkinTarget skinTarget = new SkinTarget(viewRef, styleIds, type);
    mergeSkinAttr(skinTarget);
    applySkinAttr(skinTarget);
  }

  private void mergeSkinAttr(SkinTarget target) {
    for (SkinTarget t : skinAttrs) {
      // Only styleIds are replaced; the existing entry keeps its original supportType.
      if (t.isSameTarget(target)) {
        t.styleIds = target.styleIds;

        return;
      }
    }
    skinAttrs.add(target);
  }

  private void reapplySkinAttrs() {
    if (skinAttrs.size() == 0) return;
    for (SkinTarget target : skinAttrs) {
      applySkinAttr(target);
    }
    pruneSkinAttrs();
  }

  private void pruneSkinAttrs() {
    synchronized (skinAttrs) {
      Iterator<SkinTarget> iterator = skinAttrs.iterator();
      while (iterator.hasNext()) {
        SkinTarget t = iterator.next();
        View view = t.viewRef.get();
        if (view == null) {
          iterator.remove();
        }
      }
    }
  }

  /**
   * Each styleIds value is an index into APP_STYLEABLE, resolved against the stored context. A
   * length other than the one a case expects (4 for TextDrawable, 1 for the rest) leaves the view
   * unchanged.
   */
  private void applySkinAttr(SkinTarget target) {
    View view = target.viewRef.get();
    if (view == null) return;

    int[] appStyle = SkinRes.Styleable.APP_STYLEABLE;
    TypedArray ta = context.obtainStyledAttributes(appStyle);

    // The casts assume the view matches the type: Src needs an ImageView, and the text types need
    // a TextView.
    switch (target.supportType) {
      case Src:
        if (1 == target.styleIds.length) {
          ((ImageView) view).setImageResource(ta.getResourceId(target.styleIds[0], 0));
        }
        break;
      case Background:
        if (1 == target.styleIds.length) {
          view.setBackgroundResource(ta.getResourceId(target.styleIds[0], 0));
        }
        break;
      case TextColor:
        if (1 == target.styleIds.length) {
          ((TextView) view).setTextColor(ta.getColor(target.styleIds[0], 0));
        }
        break;
      case Text:
        if (1 == target.styleIds.length) {
          ((TextView) view).setText(ta.getString(target.styleIds[0]));
        }
        break;
      case TextDrawable:
        // Slots are left, top, right and bottom, and -1 means no drawable; {5, -1, -1, -1} sets
        // only the left drawable.
        if (4 == target.styleIds.length) {
          ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(target.styleIds[0] == -1 ? null : ta.getDrawable(target.styleIds[0]), target.styleIds[1] == -1 ? null : ta.getDrawable(target.styleIds[1]), target.styleIds[2] == -1 ? null : ta.getDrawable(target.styleIds[2]), target.styleIds[3] == -1 ? null : ta.getDrawable(target.styleIds[3]));
        }
        break;
      case Button:
        if (1 == target.styleIds.length) {
          // Button bindings on views other than CheckBox or RadioButton are ignored.
          if (view instanceof CheckBox) {
            ((CheckBox) view).setButtonDrawable(ta.getResourceId(target.styleIds[0], 0));
          } else if (view instanceof RadioButton) {
            ((RadioButton) view).setButtonDrawable(ta.getResourceId(target.styleIds[0], 0));
          }
        }
        break;
      case TextDrawableLeft:
        if (1 == target.styleIds.length) {
          ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(target.styleIds[0] == -1 ? null : ta.getDrawable(target.styleIds[0]), null, null, null);
        }
        break;
      case TextDrawableRight:
        if (1 == target.styleIds.length) {
          ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(null, null, target.styleIds[0] == -1 ? null : ta.getDrawable(target.styleIds[0]), null);
        }
        break;
      case TextDrawableTop:
        if (1 == target.styleIds.length) {
          ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(null, target.styleIds[0] == -1 ? null : ta.getDrawable(target.styleIds[0]), null, null);
        }
        break;
      case TextDrawableBottom:
        if (1 == target.styleIds.length) {
          ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(null, null, null, target.styleIds[0] == -1 ? null : ta.getDrawable(target.styleIds[0]));
        }
        break;
      default:
        TLog.e("dirk|SkinThemeManager", "暂不支持类型");
        break;
    }

    // Recycled after every case, including unsupported types.
    ta.recycle();
  }

  @Deprecated
  public int getResId(int targetResId) {
    // Resolves against the stored context.
    return getResId(targetResId, null);
  }

  public int getResId(int targetResId, Context context) {
    int resId = resolveResId(targetResId, context);
    // A 0 result triggers one theme refresh and a retry; if the attribute still does not resolve,
    // 0 is returned.
    if (resId == 0) {
      refreshTheme();
      resId = resolveResId(targetResId, context);
      TLog.d("dirk|SkinThemeManager", "我来过，留个痕迹， resID：" + resId);
    }
    return resId;
  }


  private int resolveResId(int targetResId, Context context) {
    int[] appStyle = SkinRes.Styleable.APP_STYLEABLE;
    // A null context falls back to the stored one.
    TypedArray ta = (null == context ? this.context : context).obtainStyledAttributes(appStyle);
    int resId = ta.getResourceId(targetResId, 0);
    ta.recycle();
    return resId;
  }

  /**
   * Works only on the stored context, which is the one changeTheme, applySkinAttr and resolveResId
   * read from.
   */
  private void refreshTheme() {
    // refresh Theme: clear the cached mTheme of the base context so it is rebuilt
    Object mBase = ReflectHelper.getField(context, ReflectHelper.findSuperclass(context, "ContextWrapper"), "mBase");
    ReflectHelper.setField(mBase, "mTheme", null);
    // Calling getTheme right away rebuilds the theme from the style last passed to setTheme.
    context.getTheme();
    TLog.d("dirk|SkinThemeManager", "必须搞一次哈");
  }

  private <T extends View & Skinnable> void registerViewForContext(T view, Context context) {
    if (view == null || context == null) return;

    // The per-context list is created on first use, so no setup is needed per context.
    List<WeakReference<View>> viewRefs = getViewsForContext(context);
    viewRefs.add(new WeakReference<View>(view));
  }

  public void unregisterView(View view, Context context) {
    if (view == null || context == null) return;

    // getViewsForContext creates an empty list when none exists, so unregistering from an unknown
    // context still adds a map entry.
    List<WeakReference<View>> viewRefs = getViewsForContext(context);
    removeViewFromList(viewRefs, view);
  }

  private void removeViewFromList(List<WeakReference<View>> viewRefs, View view) {
    if (viewRefs == null || viewRefs.size() == 0 || view == null) return;

    Iterator<WeakReference<View>> iterator = viewRefs.iterator();
    while (iterator.hasNext()) {
      WeakReference<View> ref = iterator.next();
      View v = ref.get();
      // Compares by identity, and only the first matching reference is removed.
      if (v != null && v == view) {
        // Removing through the list rather than the iterator works only because the loop returns
        // right after.
        viewRefs.remove(ref);
        return;
      }
    }
  }

  /**
   * Only views registered for this context are notified; themeId and the app-wide list are left
   * untouched.
   */
  public void setTheme(Context context, int resId) {
    if (context == null) return;
    context.setTheme(resId);
    notifyContextViews(context);
  }



  private void notifyContextViews(Context context) {
    List<WeakReference<View>> viewRefs = getViewsForContext(context);
    if (viewRefs == null || viewRefs.size() == 0) return;
    synchronized (contextViews) {
      for (WeakReference<View> ref : viewRefs) {
        View view = ref.get();
        if (view != null) {
          ((Skinnable) view).applySkin();
        }
      }
    }

    // Removes map entries whose contexts were collected; cleared view references inside lists that
    // are still live are kept.
    pruneContexts();
  }

  private List<WeakReference<View>> getViewsForContext(Context context) {
    // A fresh ContextRef on each lookup still finds the existing entry, because ContextRef
    // equality and hash follow the live context.
    ContextRef key = new ContextRef(context);
    List<WeakReference<View>> viewRefs = contextViews.get(key);
    if (viewRefs == null) {
      viewRefs = new ArrayList<>();
      contextViews.put(key, viewRefs);
    }
    return viewRefs;
  }

  private void pruneContexts() {
    synchronized (contextViews) {
      Iterator<ContextRef> iterator = contextViews.keySet().iterator();
      while (iterator.hasNext()) {
        ContextRef ref = iterator.next();
        Context ctx = ref.getContext().get();
        if (ctx == null) {
          iterator.remove();
        }
      }
    }
  }

  public void applyGameSkin(Activity act) {
    GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
    // Game 20001 gets status bar mode true; any other game, or no current game, gets false.
    if (null != gameItem && gameItem.f_gameId == 20001) {
      StatusBarUtil.setStatusBarMode(act,true);
    } else {
      StatusBarUtil.setStatusBarMode(act,false);
    }
  }
}
