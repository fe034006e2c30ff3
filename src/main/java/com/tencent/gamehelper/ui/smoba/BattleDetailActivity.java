/*
 * Shows the detail screen for one match. start() packs the match identifiers into an Intent, and
 * onCreate reads them back. onCreate then builds two or three tab titles, binds a tab indicator to
 * a ViewPager whose page count follows those titles, and sends a GetPlayDetailScene request. On
 * the UI thread, the response is parsed into a match summary, two team records and per-player
 * records. fillBattleItems then orders the players with the viewer's own entry first and hands
 * them to the page-0 fragment. The share button's action depends on which fragment the pager
 * currently shows.
 */
package com.tencent.gamehelper.ui.smoba;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tencent.base.ui.ValueCallback;
import com.tencent.common.collection.ActivityHelper;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.GetPlayDetailScene;
import com.tencent.gamehelper.ui.share.ImageShareActivity;
import com.tencent.gamehelper.ui.smoba.model.BattleData;
import com.tencent.gamehelper.ui.smoba.model.BattleGlobalData;
import com.tencent.gamehelper.ui.smoba.model.EffectTeamItem;
import com.tencent.gamehelper.ui.smoba.model.EquipInfoData;
import com.tencent.gamehelper.ui.smoba.model.GamerData;
import com.tencent.gamehelper.ui.smoba.model.SmobaBattleFragmentData;
import com.tencent.gamehelper.ui.smoba.model.TeamEffectData;
import com.tencent.gamehelper.ui.smoba.model.TeamInfoData;
import com.tencent.gamehelper.utils.RoleCardUtils;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.ShareDialog;
import com.tencent.gamehelper.view.TGTProgressDialog;
import com.tencent.gamehelper.view.TabIndicator;
import com.tencent.gamehelper.webview.WebViewFragment;
import com.tencent.gamehelper.webview.DownloadConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BattleDetailActivity extends BaseActivity {

    /**
     * Nests every identifier in one Bundle stored under the class-name key, using the same keys as
     * the Intent extras so that onRestoreInstanceState can read them back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mSavedState.putInt("GAMEID_DATA", gameId);
        mSavedState.putLong("ROLEID_DATA", roleId);
        mSavedState.putInt("GAMESVRID_DATA", gameSvrId);
        mSavedState.putInt("RELAYSVRID_DATA", relaySvrId);
        mSavedState.putInt("GAMESEQ_DATA", gameSeq);
        mSavedState.putInt("PVPTPYE_DATA", pvpType);
        mSavedState.putBoolean("IS_OWNER_DATA", isOwner);
        mSavedState.putString("ANALYSIS_URL_DATA", analysisUrl);


        outState.putBundle("BattleDetailActivity", mSavedState);
    }

    /**
     * Android calls this after onCreate. By then, tabs were built and the request was sent with
     * the values read from the Intent, so values restored here replace the fields only from this
     * point on.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            mSavedState = savedInstanceState.getBundle("BattleDetailActivity");

            if (mSavedState != null) {
                gameId = mSavedState.getInt("GAMEID_DATA");
                roleId = mSavedState.getLong("ROLEID_DATA");
                gameSvrId = mSavedState.getInt("GAMESVRID_DATA");
                relaySvrId = mSavedState.getInt("RELAYSVRID_DATA");
                gameSeq = mSavedState.getInt("GAMESEQ_DATA");
                pvpType = mSavedState.getInt("PVPTPYE_DATA");
                // A missing key restores as 0 for the numbers and null for the URL.
                isOwner = mSavedState.getBoolean("IS_OWNER_DATA", false);
                analysisUrl = mSavedState.getString("ANALYSIS_URL_DATA");
            }
        }


    }

    /**
     * Builds the Intent that opens this screen. When both an analysis URL and a share object are
     * given, the URL passed on is replaced by the title of a DownloadConfig. A game message is
     * built when roleId is the current account role, and a role message is built otherwise. If
     * either argument is missing, the URL is passed through unchanged.
     */
    public static void start(Context context, int gameId, long roleId, int gameSvrId, int relaySvrId, int gameSeq, int pvpTpye, boolean isOwner, String analysisUrl,
                             JSONObject shareObject) {
        Intent intent = new Intent(context, BattleDetailActivity.class);
        if (!TextUtils.isEmpty(analysisUrl)) {
            if (shareObject != null) {
                DownloadConfig downloadConfig = null;
                if (AccountMgr.getInstance().getCurrentRole().f_roleId == roleId) {
                    downloadConfig = RoleCardUtils.buildGameMessage(gameId, shareObject,
                            analysisUrl);
                } else {
                    downloadConfig = RoleCardUtils.buildRoleMessage(shareObject,
                            shareObject.optString("roleId"), shareObject.optString("jobName"), analysisUrl);
                }
                // A null config from RoleCardUtils leaves analysisUrl as the caller gave it.
                if (downloadConfig != null) {
                    analysisUrl = downloadConfig.title;
                }
            }

        }


        intent.putExtra("GAMEID_DATA", gameId);
        intent.putExtra("ROLEID_DATA", roleId);
        intent.putExtra("GAMESVRID_DATA", gameSvrId);
        intent.putExtra("RELAYSVRID_DATA", relaySvrId);
        intent.putExtra("GAMESEQ_DATA", gameSeq);
        intent.putExtra("PVPTPYE_DATA", pvpTpye);
        intent.putExtra("IS_OWNER_DATA", isOwner);
        intent.putExtra("ANALYSIS_URL_DATA", analysisUrl);

        // userId is looked up from the platform account only when RoleManager knows this roleId
        // locally. Otherwise, or when account info is absent, 0 is sent as TO_USER_ID.
        Role role = RoleManager.getInstance().getRoleByRoleId(roleId);
        long userId = 0;
        if (role != null) {
            AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
            if (platformAccountInfo != null) {
                // StringUtils.parseLong converts the account's string userId into the long sent as
                // an extra.
                userId = StringUtils.parseLong(platformAccountInfo.userId);
            }
        }
        intent.putExtra("TO_USER_ID", userId);


        Log.i("robin", String.format("gameId:%d, roleId:%d, gameSvrId:%d, relaySrvId:%d, gameSeq:%d, pvpType:%d",
                gameId, roleId, gameSvrId, relaySvrId, gameSeq, pvpTpye));


        context.startActivity(intent);
    }

    /**
     * Identify the match to fetch; requestBattleDetail passes roleId, gameSvrId, relaySvrId,
     * gameSeq and pvpType to GetPlayDetailScene unchanged.
     */
    private int gameId;
    public long roleId;
    public int gameSvrId;
    public int relaySvrId;
    public int gameSeq;
    public int pvpType;

    private ViewPager viewPager;
    private TabIndicator<String> tabIndicator;
    private List<String> tabTitles;


    private BattlePagerAdapter pagerAdapter;

    /**
     * Reused across saves: each save overwrites the same keys in this one Bundle, and a restore
     * replaces it with the bundle read back.
     */
    private Bundle mSavedState = new Bundle();


    /**
     * Returns the live list rather than a copy, with the viewer's own player first when found. It
     * is empty until a response arrives.
     */
    public List<BattleData> getBattleItems() {
        return battleItems;
    }

    /**
     * Number of players in the viewer's own camp, as set by fillBattleItems. It stays 0 when the
     * camp is neither blue nor red.
     */
    public int getTeamCount() {
        return teamCount;
    }

    /**
     * Rebuilt from each successful response. team stats are replaced wholesale by parseTeamStats,
     * so the initial empty TeamInfoData objects show only before the first response.
     */
    private List<BattleData> battleItems = new ArrayList<>();
    private BattleGlobalData battleSummary = new BattleGlobalData();
    private TeamInfoData blueTeamStats = new TeamInfoData();
    private TeamInfoData redTeamStats = new TeamInfoData();

    private int teamCount = 0;

    private String equipmentUrl;
    private String analysisUrl;

    private boolean isOwner = false;

    /**
     * Hero URL from the last response, or null before one arrives.
     */
    public String getHeroUrl() {
        return heroUrl;
    }

    private String heroUrl;
    private String equiDetailUrl;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battle_detail);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Missing extras default to 0, false or null, so a launch that bypasses start() requests a
        // match with all-zero identifiers.
        gameId = getIntent().getIntExtra("GAMEID_DATA", 0);
        roleId = getIntent().getLongExtra("ROLEID_DATA", 0);
        gameSvrId = getIntent().getIntExtra("GAMESVRID_DATA", 0);
        relaySvrId = getIntent().getIntExtra("RELAYSVRID_DATA", 0);
        gameSeq = getIntent().getIntExtra("GAMESEQ_DATA", 0);
        pvpType = getIntent().getIntExtra("PVPTPYE_DATA", 0);
        isOwner = getIntent().getBooleanExtra("IS_OWNER_DATA", false);
        analysisUrl = getIntent().getStringExtra("ANALYSIS_URL_DATA");
        // Order matters: initViews sizes the pager from tabTitles, and requestBattleDetail needs
        // pagerAdapter and viewPager to exist before its response reaches page 0.
        initTabs();
        initViews();
        requestBattleDetail();
    }


    //初始化按钮
    private void initTabs() {
        // Clearing first lets this run more than once without duplicating titles.
        if (tabTitles == null) {
            tabTitles = new ArrayList<>();
        }

        if (tabTitles.size() != 0) {
            tabTitles.clear();
        }
        tabTitles.add("战绩");
        tabTitles.add("数据");
        // The third tab appears only with a non-empty analysis URL. Its count feeds setPageCount,
        // so two or three pages exist.
        if (!TextUtils.isEmpty(analysisUrl)) {
            tabTitles.add("分析");
        }

    }


    private void initViews() {
        tabIndicator = (TabIndicator<String>) findViewById(R.id.wzryPageIndicator);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final View shareView = findViewById(R.id.viewShare);
        // Only the owner sees the share button. INVISIBLE rather than GONE keeps its space in the
        // layout.
        if (isOwner) {
            shareView.setVisibility(View.VISIBLE);
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareCurrentPage();
                }
            });
        } else {
            shareView.setVisibility(View.INVISIBLE);
        }

        // Selected tabs get one colour and fake bold text, and unselected tabs get another colour
        // without it. Titles come from each tab's data object.
        tabIndicator.setTabLayout(R.layout.tab_smoba_battle_detail, new TabIndicator.TabBinder() {
            @Override
            public void onBindTab(View view, int index, Object data, boolean isSelect) {
                view.setSelected(isSelect);
                if (data != null) {
                    TextView tabName = (TextView) view.findViewById(R.id.tabName);
                    tabName.setText(data.toString());
                    if (isSelect) {
                        tabName.setTextColor(Color.parseColor("#C39054"));
                        tabName.getPaint().setFakeBoldText(true);
                    } else {
                        tabName.setTextColor(Color.parseColor("#494949"));
                        tabName.getPaint().setFakeBoldText(false);
                    }
                }
            }
        });
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {
                // For owners, the share button is hidden while the third page is selected and
                // shown on the other pages.
                if (isOwner) {
                    if (index == 2) {
                        shareView.setVisibility(View.INVISIBLE);
                    } else {
                        shareView.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabIndicator.setTabs(tabTitles);

        pagerAdapter = new BattlePagerAdapter(getSupportFragmentManager());
        // The adapter receives the analysis URL and gameId for the web page, and a page count
        // matching the tab titles.
        pagerAdapter.setWebParams(analysisUrl, gameId);
        pagerAdapter.setPageCount(tabTitles.size());
        viewPager.setAdapter(pagerAdapter);
        // With at most three pages, a limit of two on each side keeps every page's fragment alive
        // once created.
        viewPager.setOffscreenPageLimit(2);
        tabIndicator.setViewPager(viewPager);


    }

    /**
     * Dispatches on the type of the current fragment. For performance and battle fragments, a
     * progress dialog stays up until the fragment's bitmap callback arrives, then the image share
     * screen opens. A null bitmap just closes the dialog. For the web view page, a ShareDialog
     * opens for the analysis URL.
     */
    private void shareCurrentPage() {
        Fragment fragment = pagerAdapter.getCurrentFragment();

        final TGTProgressDialog progressDialog = TGTProgressDialog.showDialog(this, "正在加载");

        if (fragment instanceof SmobaPeformanceFragment) {
            SmobaPeformanceFragment peformanceFragment = (SmobaPeformanceFragment) fragment;

            progressDialog.show();
            peformanceFragment.generateShareBitmap(new ValueCallback<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) {
                    progressDialog.dismiss();
                    if (bitmap != null) {
                        ImageShareActivity.launchWithBitmap(BattleDetailActivity.this, "我的表现", bitmap);
                    }
                }
            });

        } else if (fragment instanceof SmobaBattleFragment) {
            SmobaBattleFragment battleFragment = (SmobaBattleFragment) fragment;

            progressDialog.show();
            battleFragment.generateShareImage(new ValueCallback<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) {
                    progressDialog.dismiss();
                    if (bitmap != null) {
                        ImageShareActivity.launchWithBitmap(BattleDetailActivity.this, "我的战绩", bitmap);
                    }
                }
            });

        } else if (fragment instanceof WebViewFragment) {
            // The web page share needs no bitmap, so the progress dialog closes at once.
            progressDialog.dismiss();
            ShareDialog shareDialog = new ShareDialog(this, roleId);
            shareDialog.setShareImage(new int[]{8, 5, 1, 2, 3, 4}, analysisUrl, null);
            shareDialog.show();
        }

    }


    /**
     * Sends the detail request through SceneCenter. The listener may run off the main thread, so
     * all parsing and view updates are posted with runOnUiThread.
     */
    private void requestBattleDetail() {
        GetPlayDetailScene getPlayDetailScene = new GetPlayDetailScene(roleId, gameSvrId, relaySvrId, gameSeq, pvpType);
        getPlayDetailScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errType, final int errCode, final String errMsg, final JSONObject resultData, final Object extra) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any non-zero error type or code, or a null result, is dropped without
                        // feedback, and so is a response that arrives after the activity finished.
                        if (errType == 0 && errCode == 0 && resultData != null) {
                            if (ActivityHelper.isActivityFinished(BattleDetailActivity.this)) {
                                return;
                            }

                            JSONObject dataObject = resultData.optJSONObject("data");

                            if (dataObject != null) {
                                // Cleared so that a repeated response rebuilds the list instead of
                                // appending a second copy.
                                battleItems.clear();

                                battleSummary.eventTime = dataObject.optString("eventtime");
                                battleSummary.usedTime = dataObject.optInt("usedtime");
                                battleSummary.pvpTypeName = dataObject.optString("pvpTypename");
                                battleSummary.mapName = dataObject.optString("mapName");

                                // Expected to be "blue" or "red"; fillBattleItems uses it to
                                // decide which camp is listed first.
                                String selfCamp = dataObject.optString("myPlayCamp");
                                heroUrl = dataObject.optString("heroUrl");
                                // Must be set before parsePlayers runs, because parseEquipments
                                // builds every equipment icon from it.
                                equipmentUrl = dataObject.optString("equipmentUrl");
                                equiDetailUrl = dataObject.optString("equiDetailUrl");


                                JSONObject dataBlue = dataObject.optJSONObject("dataBlue");
                                // Replaces the team objects. The win flags are set on the new
                                // objects just after, so parseTeamStats leaves isSuccess at its
                                // default.
                                blueTeamStats = parseTeamStats(dataBlue, true);

                                JSONObject dataRed = dataObject.optJSONObject("dataRed");
                                redTeamStats = parseTeamStats(dataRed, false);
                                // the winning camp, named as in the battle list ("wincamp")
                                blueTeamStats.isSuccess = "blue".equals(dataObject.optString("wincamp"));
                                redTeamStats.isSuccess = "red".equals(dataObject.optString("wincamp"));

                                JSONArray acntcampBlue = dataObject.optJSONArray("acntcampBlue");
                                List<GamerData> blueGameData = parsePlayers(acntcampBlue);

                                JSONArray acntcampRed = dataObject.optJSONArray("acntcampRed");
                                List<GamerData> redGameData = parsePlayers(acntcampRed);

                                fillBattleItems(blueGameData, redGameData, selfCamp);


                                // Gets the page-0 fragment from the adapter and casts it, then
                                // gives it the parsed list, own-team size, URLs, owner flag and
                                // match summary.
                                SmobaBattleFragment smobaBattleFragment = (SmobaBattleFragment) pagerAdapter.instantiateItem(viewPager, 0);

                                SmobaBattleFragmentData fragmentData = new SmobaBattleFragmentData();
                                fragmentData.setBattleData(battleItems);
                                fragmentData.setSelfTeamSize(teamCount);
                                fragmentData.setHeroUrl(heroUrl);
                                fragmentData.setEquipDetailUrl(equiDetailUrl);
                                fragmentData.setOwner(isOwner);
                                fragmentData.setGlobalData(battleSummary);
                                smobaBattleFragment.setBattleData(fragmentData);
                            }
                        }
                    }
                });
            }
        });
        SceneCenter.getInstance().send(getPlayDetailScene);
    }


    /**
     * Orders players with the viewer's own camp first, then puts the viewer's entry at the head of
     * battleItems, marked with teamEffectState true. For example, selfCamp "blue" with five blue
     * players (self at index 2) and five red players gives sorted indices 0-4 blue and 5-9 red,
     * with myIndex 2 and teamCount 5. The output is blue[2] first, then blue 0, 1, 3 and 4, then
     * red 0 to 4.
     */
    private void fillBattleItems(List<GamerData> blueGameData, List<GamerData> redGameData, String selfCamp) {

        List<GamerData> sortedGamerData = new ArrayList<>();
        int myIndex = -1;
        boolean isBlue = true;

        // For any other camp value, the sorted list stays empty, teamCount keeps its old value and
        // battleItems ends up empty.
        if (TextUtils.equals(selfCamp, "blue")) {
            myIndex = findSelfIndex(blueGameData);
            sortedGamerData.addAll(blueGameData);
            sortedGamerData.addAll(redGameData);
            teamCount = blueGameData.size();
            isBlue = true;
        } else if (TextUtils.equals(selfCamp, "red")) {
            myIndex = findSelfIndex(redGameData);
            sortedGamerData.addAll(redGameData);
            sortedGamerData.addAll(blueGameData);
            teamCount = redGameData.size();
            isBlue = false;
        } else {
            //既不是红队，又不是蓝队，难道是观众！！
            Log.e("BattleDetailActivity", "既不是红队，又不是蓝队，难道是观众！！");

        }

        // If the viewer isn't found in their own camp, no head entry is added and every player
        // goes through the loop below in sorted order.
        if (myIndex != -1) {
            BattleData myData = new BattleData();
            myData.gamerData = sortedGamerData.get(myIndex);
            myData.teamInfoData = isBlue ? blueTeamStats : redTeamStats;
            myData.teamEffectState = true;
            battleItems.add(myData);
        }


        // Each entry's team record is chosen by whether its index falls in the first half of the
        // combined list. The first half is the viewer's camp, so each camp is taken to fill half
        // the list.
        int total = sortedGamerData.size();
        for (int i = 0; i < total; i++) {
            if (i != myIndex) {
                BattleData battleData = new BattleData();
                battleData.gamerData = sortedGamerData.get(i);
                if (isBlue) {
                    battleData.teamInfoData = i < total / 2 ? blueTeamStats : redTeamStats;
                } else {
                    battleData.teamInfoData = i < total / 2 ? redTeamStats : blueTeamStats;
                }
                battleData.teamEffectState = false;

                battleItems.add(battleData);
            }
        }

    }

    /**
     * Returns the index of the first player whose isSelf equals 1, or -1 when there is none or the
     * list is empty.
     */
    private int findSelfIndex(List<GamerData> gamerDataList) {
        for (int i = 0; i < gamerDataList.size(); i++) {
            if (1 == gamerDataList.get(i).isSelf) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Copies the camp totals. Absent keys read as 0 through optInt.
     */
    private TeamInfoData parseTeamStats(JSONObject jsonObject, boolean isBlue) {
        TeamInfoData teamInfoData = new TeamInfoData();
        teamInfoData.isBlue = isBlue;
        teamInfoData.killCount = jsonObject.optInt("killCnt");
        teamInfoData.deadCount = jsonObject.optInt("deadCnt");
        teamInfoData.assistCount = jsonObject.optInt("assistCnt");
        teamInfoData.smallDragonCount = jsonObject.optInt("ldragonCnt");
        teamInfoData.bigDragonCount = jsonObject.optInt("bdragonCnt");

        return teamInfoData;
    }

    /**
     * Builds one GamerData per array element, in array order. Absent integer keys read as 0 and
     * absent string keys read as "".
     */
    private List<GamerData> parsePlayers(JSONArray array) {
        List<GamerData> dataList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            GamerData gamerData = new GamerData();
            JSONObject jsonObject = array.optJSONObject(i);

            gamerData.isSelf = jsonObject.optInt("isSelf");
            gamerData.isFriend = jsonObject.optInt("isFriend");

            gamerData.roleId = jsonObject.optInt("roleId");
            gamerData.openId = jsonObject.optString("vopenid");

            gamerData.winMVP = jsonObject.optInt("winMvp");
            gamerData.loseMVP = jsonObject.optInt("loseMvp");
            gamerData.heroLevel = jsonObject.optInt("hero1GhostLevel");
            gamerData.gradeLevel = jsonObject.optString("gradeLevel");
            gamerData.gradeLevelId = jsonObject.optInt("disGradeLevelId");
            gamerData.skillIcon = jsonObject.optString("heroSkillIcon");
            gamerData.killCount = jsonObject.optInt("killCnt");
            gamerData.deadCount = jsonObject.optInt("deadCnt");
            gamerData.assistCount = jsonObject.optInt("assistCnt");
            // optDouble returns NaN for a missing key, so a player without gradeGame gets a NaN
            // score. The same holds for the percentage fields below.
            gamerData.gameScore = (float) jsonObject.optDouble("gradeGame");
            gamerData.heroIcon = jsonObject.optString("heroIcon");
            gamerData.heroId = jsonObject.optInt("heroId");
            gamerData.heroName = jsonObject.optString("heroName");
            gamerData.roleName = jsonObject.optString("roleName");
            gamerData.nameColor = jsonObject.optInt("color");
            gamerData.godLikeCount = jsonObject.optInt("godLikeCnt");
            gamerData.fiveKill = jsonObject.optInt("hero1RampageCnt");
            gamerData.fourKill = jsonObject.optInt("hero1UltraKillCnt");
            gamerData.threeKill = jsonObject.optInt("hero1TripleKillCnt");
            gamerData.maxKill = jsonObject.optInt("maxKill");
            gamerData.maxHurt = jsonObject.optInt("maxHurt");
            gamerData.maxAssist = jsonObject.optInt("maxAssist");
            gamerData.maxTower = jsonObject.optInt("maxTower");
            gamerData.maxBeHurt = jsonObject.optInt("maxBeHurt");
            gamerData.beyondGod = jsonObject.optInt("godlikecnt");
            gamerData.isThrowEgg = jsonObject.optInt("IsThrowEgg");
            gamerData.userId = jsonObject.optLong("userId");
            gamerData.vest = jsonObject.optInt("vest");
            gamerData.jumpType = jsonObject.optInt("jumpType");

            gamerData.totalHurtPercent = jsonObject.optDouble("totalHurtPercent");
            gamerData.totalHurtHeroCntPercent = jsonObject.optDouble("totalHurtHeroCntPercent");
            gamerData.totalBeHurtedCntPercent = jsonObject.optDouble("totalBeHurtedCntPercent");
            gamerData.totalHurtHeroCntPerMin = jsonObject.optInt("totalHurtHeroCntPerMin");
            gamerData.totalOutputPerMin = jsonObject.optInt("totalOutputPerMin");
            gamerData.totalBeHurtedCntPerMin = jsonObject.optInt("totalBeHurtedCntPerMin");


            // Equipment icons depend on equipmentUrl from the same response.
            gamerData.equipList = parseEquipments(jsonObject.optJSONArray("finalEquipmentInfo"));
            gamerData.teamEffectData = parseHeroScores(jsonObject.optJSONArray("heroScoreGrade"));
            // Set after parseHeroScores, because that call creates the TeamEffectData object this
            // field lives on.
            gamerData.teamEffectData.hornorPercent = (float) jsonObject.optDouble("hornorPercent");


            dataList.add(gamerData);

        }

        return dataList;
    }


    /**
     * Each element gives an equipment id. For example, with an equipment URL ending in "*.png" and
     * equId 1123, the icon ends in "1123.png".
     */
    private List<EquipInfoData> parseEquipments(JSONArray array) {
        List<EquipInfoData> equipInfoDataList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            EquipInfoData info = new EquipInfoData();
            JSONObject jsonObject = array.optJSONObject(i);
            info.equId = jsonObject.optInt("equId");
            // the equipment url carries "*" as a placeholder for the equipment id
            info.icon = equipmentUrl.replace("*", String.valueOf(info.equId));
            equipInfoDataList.add(info);
        }
        return equipInfoDataList;
    }


    /**
     * Appends one score item per element to the new TeamEffectData's items list, in array order.
     * The "letter" string becomes the level and "base" becomes the rate.
     */
    private TeamEffectData parseHeroScores(JSONArray array) {
        TeamEffectData teamEffectData = new TeamEffectData();
        for (int i = 0; i < array.length(); i++) {
            EffectTeamItem effectItem = new EffectTeamItem();
            JSONObject jsonObject = array.optJSONObject(i);

            effectItem.name = jsonObject.optString("name");
            effectItem.rate = (float) jsonObject.optDouble("base");
            effectItem.level = jsonObject.optString("letter");

            teamEffectData.items.add(effectItem);

        }
        return teamEffectData;
    }


}
