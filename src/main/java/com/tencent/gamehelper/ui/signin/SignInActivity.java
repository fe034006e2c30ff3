/*
 * Shows a sign-in calendar for the chosen game role, running from the previous month through the
 * current week, and lets the user make up missed days. onCreate builds a placeholder grid from the
 * device date. loadSignInData then sends a query, and queryListener parses the server's date,
 * signed days and make-up days into prevMonthDays and currMonthDays through fillDays.
 * refreshCalendar runs buildGridDays to lay those days into Sunday-aligned rows in gridDays and
 * recounts the days left to make up. Tapping a make-up day opens a confirm dialog that sends a
 * request; signListener then marks that cell signed and lowers the counters locally.
 */
package com.tencent.gamehelper.ui.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.GetSignInScene;
import com.tencent.gamehelper.netscene.DaySignInScene;
import com.tencent.gamehelper.ui.signin.view.SignInView;
import com.tencent.gamehelper.ui.signin.adapter.SignInCalendarAdapter;
import com.tencent.gamehelper.ui.signin.model.SignInInfo;
import com.tencent.gamehelper.utils.NetworkUtils;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.view.CustomDialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import master.flame.danmaku.danmaku.util.TextParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends BaseActivity implements SignInView {
    private RelativeLayout contentLayout;
    private ProgressBar progressBar;
    private TextView errorMsgView;
    private TextView refreshButton;
    private View switchAccountView;
    /**
     * Role chooser opened from the switch-account view; its current selection feeds onRoleSelected
     * and the retry button.
     */
    private SignInPopup rolePopup;
    private TextView msgText;

    private ImageView awardButton;
    private TextView monthsText;
    private SignInCalendarAdapter calendarAdapter;

    /**
     * The date fields hold a 1-based month (see currMonth++). onCreate sets them from the device
     * clock, and each successful query replaces them with the server's "today".
     */
    private int currYear;
    private int currMonth;
    private int currDay;
    private int daysInCurrMonth;
    private boolean signedToday = false;
    /**
     * First previous-month day number shown in full in the grid: today's day number, clamped to
     * the previous month's length.
     */
    private int retroStartDay;
    /**
     * 1-based number of the previous month, recomputed by buildGridDays; December when currMonth
     * is 1.
     */
    private int prevMonth;

    /**
     * One entry per day of the previous month at index day - 1, with a status string stored
     * through setDate ("have_not_arrive", "have_sign_in" or "retroactive").
     */
    private List<SignInInfo> prevMonthDays = new ArrayList<>();
    /**
     * Same layout as prevMonthDays, for the current month.
     */
    private List<SignInInfo> currMonthDays = new ArrayList<>();
    /**
     * Cells handed to the adapter. Steps 2 and 3 of buildGridDays add the very objects held in the
     * month lists, so a status change made through either list is seen by both.
     */
    private List<SignInInfo> gridDays = new ArrayList<>();
    /**
     * Days with status "retroactive" across both month lists, recounted by refreshCalendar and
     * lowered by one after each successful make-up.
     */
    private int retroactiveCount;
    /**
     * Server-given make-up quotas for the month and the day; signListener lowers them locally
     * after each success.
     */
    private int monthRemain;
    private int todayRemain;
    private TextParser textParser;
    /**
     * Both dialogs are built once in onCreate without being shown, so the non-null checks in
     * itemClickListener pass before any dialog has appeared; each later show call replaces the
     * field.
     */
    private CustomDialogFragment retroactiveDialog;
    private CustomDialogFragment failedDialog;
    /**
     * Grid position of the last tapped cell, read by signListener to mark that cell; taps are
     * ignored while the progress bar is visible, so it cannot change during a request.
     */
    private int selectedPos;
    private Role role;

    /**
     * Handles the sign-in query. It resets both month lists, reads the server date, arrays and
     * quotas, rebuilds the lists with fillDays, and then shows either the calendar or the error
     * state. All view changes are posted through runOnUiThread.
     */
    private OnNetEndListener queryListener = new OnNetEndListener() {
        @Override
        public void onNetEnd(int errType, int errCode, String errMsg, JSONObject response, Object extra) {
            // Nonzero codes or no JSON body show errMsg with a retry button and leave
            // the calendar as it was.
            if (errType != 0 || errCode != 0 || response == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        errorMsgView.setVisibility(View.VISIBLE);
                        refreshButton.setVisibility(View.VISIBLE);
                        errorMsgView.setText(errMsg);
                        updateAccountView();
                    }
                });
                return;
            }
            JSONArray currentArr = null;
            JSONArray currentCanArr = null;
            JSONArray lastArr = null;
            JSONArray lastCanArr = null;
            // fillDays appends to these lists, so without clearing them a reload would double
            // their length and every later index would point at the wrong day.
            currMonthDays.clear();
            prevMonthDays.clear();
            signedToday = false;

            try {
                JSONObject dataObj = response.getJSONObject("data");
                String today = dataObj.getString("today");
                Calendar calendar = Calendar.getInstance();
                // clear() drops the current time fields, so only the parsed date sets the
                // calendar.
                calendar.clear();
                final SimpleDateFormat ft =
                        new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // Example: "2024-03-15" gives currYear 2024, currMonth 3 after the increment,
                    // currDay 15 and daysInCurrMonth 31. If parsing fails, these fields keep their
                    // earlier values.
                    calendar.setTime(ft.parse(today));
                    currYear = calendar.get(Calendar.YEAR);
                    currMonth = calendar.get(Calendar.MONTH);
                    currMonth++;
                    currDay = calendar.get(Calendar.DATE);
                    daysInCurrMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // A missing key throws JSONException and skips the reads after it. Arrays not yet
                // read stay null, so fillDays leaves only "have_not_arrive" defaults for that
                // month, and the quotas keep their old values.
                currentArr = dataObj.getJSONArray("currMonthSignin");
                currentCanArr = dataObj.getJSONArray("currMonthCanSignin");
                lastArr = dataObj.getJSONArray("lastMonthSignin");
                lastCanArr = dataObj.getJSONArray("lastMonthCanSignin");
                monthRemain = dataObj.getInt("monthRemain");
                todayRemain = dataObj.getInt("todayRemain");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // The current month is filled first because only that pass can set signedToday, which
            // buildGridDays reads later.
            fillDays(daysInCurrMonth, currentArr, currentCanArr, "curMonth");

            int preMonthDayNum;
            Calendar prevMonthCal = Calendar.getInstance();
            prevMonthCal.clear();
            // Calendar months are 0-based. January wraps to December (11) of the year before.
            // Otherwise currMonth - 2 is the previous month in 0-based form; for example March (3)
            // gives 1, which is February.
            if (currMonth == 1) {
                prevMonthCal.set(Calendar.YEAR, currYear - 1);
                prevMonthCal.set(Calendar.MONTH, 11);
                preMonthDayNum = prevMonthCal.getActualMaximum(Calendar.DAY_OF_MONTH);
            } else {
                prevMonthCal.set(Calendar.YEAR, currYear);
                prevMonthCal.set(Calendar.MONTH, currMonth - 2);
                preMonthDayNum = prevMonthCal.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
            fillDays(preMonthDayNum, lastArr, lastCanArr, "");

            // Either list being empty counts as a failed load and shows the same error and retry
            // views as a network error.
            if (currMonthDays.size() == 0 || prevMonthDays.size() == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        errorMsgView.setVisibility(View.VISIBLE);
                        refreshButton.setVisibility(View.VISIBLE);
                        errorMsgView.setText(errMsg);
                        updateAccountView();
                    }
                });
            } else {
                // Success path: hides the progress bar and rebuilds the grid from the freshly
                // filled month lists.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        refreshCalendar();
                    }
                });
            }

        }
    };
    /**
     * Shared handler for the award button and the retry button, told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sign_in_award_btn:
                    showSignInRewardDialog();
                    break;
                case R.id.reflesh_btn:
                    // Retry re-queries for whichever role the popup has selected at that moment.
                    Role role = rolePopup.getSelectedRole();
                    onRoleSelected(role);
                    break;
            }
        }
    };
    private boolean isInitialized = false;
    /**
     * Handles the make-up request. On a nonzero error it shows the failed dialog with the server
     * message and leaves the grid and counters as they were.
     */
    private OnNetEndListener signListener = new OnNetEndListener() {
        @Override
        public void onNetEnd(int errType, int errCode, String errMsg, JSONObject response, Object extra) {
            if (errType != 0 || errCode != 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        showRetroactiveFailed(errMsg, true);
                    }
                });
                return;
            }

            // The counters are adjusted by one each instead of re-querying, so the text matches
            // the server only while each request changes exactly one day.
            retroactiveCount--;
            todayRemain--;
            monthRemain--;
            // The cell object is shared with its month list, so the new status also reaches the
            // list that refreshCalendar counts.
            SignInInfo signInInfo = gridDays.get(selectedPos);
            signInInfo.setDate("have_sign_in");
            gridDays.set(selectedPos, signInInfo);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    // Hands the changed list back to the adapter so the tapped cell redraws as
                    // signed, and refreshes the counter text.
                    calendarAdapter.setDays(gridDays);
                    updateRemainText();
                }
            });

        }
    };

    @Override
    public void onRoleSelected(Role role) {
        // Each role change reloads the whole calendar for that role.
        loadSignInData(role);
    }

    @Override
    protected void showToast(String toastMsg) {
        super.showToast(toastMsg);
    }

    @Override
    public void showProgress(String msg) {
        super.showProgress(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // Called only so that retroactiveDialog and failedDialog exist before the first tap;
        // isShow is false, so the placeholder arguments are never displayed.
        showRetroactiveDialog(1000, 1000, 1000, false);
        showRetroactiveFailed("1000", false);
        setTitle("签到补签");
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress_Bar);
        errorMsgView = (TextView) findViewById(R.id.returnErrorMsg);
        refreshButton = (TextView) findViewById(R.id.reflesh_btn);
        refreshButton.setOnClickListener(clickListener);
        switchAccountView = findViewById(R.id.switch_account);
        switchAccountView.setVisibility(View.VISIBLE);
        switchAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rolePopup.showAsDropDown(view);
            }
        });
        // The switch-account listener reads rolePopup only when it is clicked, so creating the
        // popup after setting that listener still works.
        rolePopup = new SignInPopup(this, this);
        rolePopup.setRoleSelectListener(this);
        // Paired with unregisterEvents in onDestroy.
        rolePopup.registerEvents();
        msgText = (TextView) findViewById(R.id.msg_text);

        awardButton = (ImageView) findViewById(R.id.sign_in_award_btn);
        awardButton.setOnClickListener(clickListener);

        monthsText = (TextView) findViewById(R.id.months);
        //填充date
        Calendar calendar = Calendar.getInstance();
        // The device date is used only for the placeholder grid; queryListener replaces it with
        // the server date.
        currYear = calendar.get(Calendar.YEAR);
        currMonth = calendar.get(Calendar.MONTH);
        currMonth++;
        currDay = calendar.get(Calendar.DATE);
        daysInCurrMonth = getDaysInMonth(currYear, currMonth);
        // Every day starts as "have_not_arrive" so buildGridDays has a full list to index before
        // any server data arrives.
        for (int i = 1; i <= daysInCurrMonth; i++) {
            SignInInfo signInInfo = new SignInInfo();
            signInInfo.setDay(i);
            signInInfo.setDate("have_not_arrive");
            currMonthDays.add(signInInfo);
        }

        //填充prevDate
        int prevMonthStartDay = 1;
        int daysInPrevMonth;
        // January wraps to December of the previous year for the day count.
        if (currMonth == 1) {
            prevMonth = 12;
            daysInPrevMonth = getDaysInMonth(currYear - 1, 12);
        } else {
            prevMonth = currMonth - 1;
            daysInPrevMonth = getDaysInMonth(currYear, currMonth - 1);
        }

        for (int i = prevMonthStartDay; i <= daysInPrevMonth; i++) {
            SignInInfo signInInfo = new SignInInfo();
            signInInfo.setDay(i);
            signInInfo.setDate("have_not_arrive");
            prevMonthDays.add(signInInfo);
        }
        // Example: "2月-3月" when the current month is March.
        monthsText.setText(prevMonth + "月" + "-" + currMonth + "月");

        //填充gridDays
        buildGridDays();
         /*从第一个周日开始显示*/
        calendarGrid = (GridView) findViewById(R.id.calendar);
        // The adapter gets gridDays itself, and later rebuilds refill that same list.
        calendarAdapter = new SignInCalendarAdapter(this, gridDays);
        calendarGrid.setAdapter(calendarAdapter);
        calendarGrid.setOnItemClickListener(itemClickListener);

        // The popup's selection may be null, and loadSignInData then only shows a toast.
        role = rolePopup.getSelectedRole();
        loadSignInData(role);

        //统计
        Intent intent = getIntent();
        // eventId is kept so onDestroy ends the same stats event. It is 0 when the extra is
        // absent, and onDestroy then skips the end call.
        if (intent != null) {
            eventId = intent.getIntExtra("eventId", 0);
            modId = intent.getIntExtra("modId", 0);
            //页面开始统计起止标志
            GameStatReporter.beginDynamicEventForCurrentGame(eventId, modId);
        }
    }

    /**
     * Stores the role even when it is null. With a role, it hides content, error and retry, shows
     * the progress bar, and sends a query that queryListener answers. Without one, it only shows a
     * toast and leaves the views as they are.
     */
    private void loadSignInData(Role role) {
        this.role = role;
        if (this.role != null) {
            contentLayout.setVisibility(View.GONE);
            errorMsgView.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            GetSignInScene signInScene = new GetSignInScene(this.role.f_roleId);
            signInScene.setListener(queryListener);
            SceneCenter.getInstance().send(signInScene);
        } else {
            Toast.makeText(this, "请先绑定角色", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Runs on the UI thread after a successful query. It rebuilds gridDays from the month lists,
     * recounts make-up days, and updates the counter text, the header and the adapter.
     */
    private void refreshCalendar() {
        contentLayout.setVisibility(View.VISIBLE);
        buildGridDays();
        updateAccountView();

        // The count runs over the full month lists, so it includes previous-month days before
        // retroStartDay that the grid does not show.
        retroactiveCount = 0;//需要补签总数

        for (int i = 0, size = currMonthDays.size(); i < size; i++) {
            SignInInfo signInInfo = currMonthDays.get(i);
            if ("retroactive".equals(signInInfo.getDate())) {
                retroactiveCount++;
            }
        }

        if (prevMonthDays.size() != 0) {
            for (int i = 0, size = prevMonthDays.size(); i < size; i++) {
                SignInInfo prevSignInInfo = prevMonthDays.get(i);
                if ("retroactive".equals(prevSignInInfo.getDate())) {
                    retroactiveCount++;
                }
            }
        }

        updateRemainText();
        monthsText.setText(prevMonth + "月" + "-" + currMonth + "月");

        calendarAdapter.setDays(gridDays);//更新
    }

    /**
     * Fills gridDays in whole weeks from Sunday to Saturday. It adds fillers back to the Sunday
     * before retroStartDay, then the previous-month days from retroStartDay, the current-month
     * days before today, today, and fillers up to Saturday. Example, 15 March 2024: fillers Feb
     * 11-14, Feb 15-29, Mar 1-14, Mar 15, then Mar 16, for 35 cells. The setState calls record
     * each cell's 1-based month.
     */
    private void buildGridDays() {
        gridDays.clear();
        //1. 从第一个周日开始显示
        int daysInPrevMonth;
        int nearestSundayDay;
        int lastSunMonth;
        int monthBeforePrev = 12;

        // Year of the previous month, needed so the weekday lookup in January uses December of the
        // previous year.
        int year = currYear;
        if (currMonth == 1) {
            year = currYear - 1;
            prevMonth = 12;
            daysInPrevMonth = getDaysInMonth(currYear - 1, 12);
        } else {
            prevMonth = currMonth - 1;
            daysInPrevMonth = getDaysInMonth(currYear, currMonth - 1);
        }
        // Example: on 31 March 2024, February has 29 days, so retroStartDay becomes 29.
        if (currDay > daysInPrevMonth) {
            retroStartDay = daysInPrevMonth;
        } else {
            retroStartDay = currDay;
        }
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so it equals the number of cells
        // from that week's Sunday through retroStartDay.
        int weekDayOfRetro = getWeekday(year, prevMonth, retroStartDay);

        // When retroStartDay is smaller than its weekday number, that Sunday lies in the month
        // before the previous one. Example, 3 March 2024: Feb 3 is a Saturday (7), so the row
        // starts with 7 - 3 = 4 January days, 28 to 31, then Feb 1 and 2.
        if (retroStartDay < weekDayOfRetro) {//prev前段日期还有一个前一个月的
            // February's month-before-previous is December of the year before, with
            // monthBeforePrev left at 12; January's is November of the year before.
            if (currMonth == 2) {
                lastSunMonth = getDaysInMonth(currYear - 1, 12);
            } else if (currMonth == 1) {
                monthBeforePrev = 11;
                lastSunMonth = getDaysInMonth(currYear - 1, 11);
            } else {
                monthBeforePrev = currMonth - 2;
                lastSunMonth = getDaysInMonth(currYear, monthBeforePrev);
            }
            // Takes the last (weekDayOfRetro - retroStartDay) days of that month, ending on its
            // last day.
            for (int i = lastSunMonth - (weekDayOfRetro - retroStartDay) + 1; i <= lastSunMonth; i++) {
                SignInInfo signInInfo = new SignInInfo();
                signInInfo.setDay(i);
                signInInfo.setState(monthBeforePrev);
                signInInfo.setDate("have_not_arrive");
                gridDays.add(signInInfo);
            }
            // The rest of the first row, previous-month days 1 up to retroStartDay - 1, shown only
            // as fillers.
            for (int i = 1; i < retroStartDay; i++) {
                SignInInfo signInInfo = new SignInInfo();
                signInInfo.setDay(i);
                signInInfo.setState(prevMonth);
                signInInfo.setDate("have_not_arrive");
                gridDays.add(signInInfo);
            }
        } else {
            // Example, 15 March 2024: Feb 15 is a Thursday (5), so 15 - 5 + 1 = 11, the Sunday Feb
            // 11, and days 11 to 14 are added as fillers.
            nearestSundayDay = retroStartDay - weekDayOfRetro + 1;//最近的星期日
            for (int i = nearestSundayDay; i < retroStartDay; i++) {
                SignInInfo signInInfo = new SignInInfo();
                signInInfo.setDay(i);
                signInInfo.setState(prevMonth);
                signInInfo.setDate("have_not_arrive");
                gridDays.add(signInInfo);
            }
        }

        //2. 填充上个月所有日期 从retroStartDay到上个月最大天数
        for (int i = retroStartDay; i <= daysInPrevMonth; i++) {
            // Reuses the month-list objects so server statuses show in the grid; index i - 1 is
            // valid because i is at most daysInPrevMonth.
            SignInInfo signInInfo = prevMonthDays.get(i - 1);
            signInInfo.setState(prevMonth);
            gridDays.add(signInInfo);
        }

        //3. 填充当前月所有日期 从1到currDay - 1
        for (int i = 1; i < currDay; i++) {
            // Only days before today come from currMonthDays; today gets its own cell below.
            SignInInfo signInInfo = currMonthDays.get(i - 1);
            signInInfo.setState(currMonth);
            gridDays.add(signInInfo);
        }

        //4. 填充currDay
        SignInInfo currDaySignInfo = new SignInInfo();
        // Today's cell is a new object, not the one in currMonthDays, and its status comes only
        // from signedToday.
        currDaySignInfo.setDay(currDay);
        currDaySignInfo.setState(currMonth);
        if (signedToday) {//今天是否签到
            currDaySignInfo.setDate("have_sign_in");
        } else {//默认
            currDaySignInfo.setDate("have_not_sign_in");
        }
        gridDays.add(currDaySignInfo);

        // Cells left until Saturday: 7 - DAY_OF_WEEK, for example 1 when today is a Friday (6).
        int daysInLastWeek = 7 - getWeekday(currYear, currMonth, currDay);
        //5. 填充currMonth中日期或者大于本月的日期
        if (currDay + daysInLastWeek > daysInCurrMonth) {
            for (int i = currDay + 1; i <= daysInCurrMonth; i++) {
                SignInInfo signInInfo = new SignInInfo();
                signInInfo.setDay(i);
                signInInfo.setState(currMonth);
                signInInfo.setDate("have_not_arrive");
                gridDays.add(signInInfo);
            }
            // Example: today is the 30th of a 31-day month and a Tuesday (3), so daysInLastWeek is
            // 4. Day 31 is added, then left = 4 - 1 = 3 next-month days marked with currMonth + 1.
            int left = daysInLastWeek - (daysInCurrMonth - currDay);
            for (int i = 1; i <= left; i++) {//填充下个月的日期
                SignInInfo signInInfo = new SignInInfo();
                signInInfo.setDay(i);
                signInInfo.setState(currMonth + 1);
                signInInfo.setDate("have_not_arrive");
                gridDays.add(signInInfo);
            }
        } else {
            // The week ends inside the current month; on 15 March 2024 this adds only day 16.
            for (int i = currDay + 1; i <= currDay + daysInLastWeek; i++) {
                SignInInfo signInInfo = new SignInInfo();
                signInInfo.setDay(i);
                signInInfo.setState(currMonth);
                signInInfo.setDate("have_not_arrive");
                gridDays.add(signInInfo);
            }
        }


    }

    /**
     * Shown when today's unsigned cell is tapped; its button only dismisses it and sends no
     * request.
     */
    private void showTodaySignInDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.today_sign_in_dialog_layout, null);
        final CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setCustomContent(dialogView);
        dialog.setRightTextColor(R.color.r_btn_orange_orange);
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "today_sign_in");

    }

    /**
     * Opened by the award button; like the today dialog, it only dismisses and sends no request.
     */
    private void showSignInRewardDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.sign_in_dialog_layout, null);
        final CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setTitle("签到领奖");
        dialog.setCustomContent(dialogView);
        dialog.setRightTextColor(R.color.r_btn_orange_orange);
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "sign_in");

    }

    /**
     * Rounds to the nearest pixel for positive values: at density 3.0, 14dp gives 42.0 + 0.5, cast
     * to 42.
     */
    public static int dp2px(Context context, float dpVal) {
        return (int) (context.getResources().getDisplayMetrics().density * dpVal + 0.5F);
    }

    /**
     * Builds the confirm dialog and keeps it in retroactiveDialog. The date is captured by the
     * confirm listener, and the message shows only the month and day.
     */
    private void showRetroactiveDialog(final int year, final int month, final int day, boolean isShow) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.retroactive_dialog_layout, null);
        TextView msgTV = (TextView) dialogView.findViewById(R.id.retroactive_day_msg);
        msgTV.setText("您将对" + month + "月" + day + "日进行补签，每天可补签一次。");
        retroactiveDialog = new CustomDialogFragment();
        retroactiveDialog.setCustomContent(dialogView);
        retroactiveDialog.setTitle("确认补签");
        retroactiveDialog.setRightText("确认补签");
        retroactiveDialog.setRightTextColor(R.color.r_btn_orange_orange);
        retroactiveDialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retroactiveDialog.dismiss();
                // Dismissed before the request is sent, so the progress bar is what blocks further
                // taps while it runs.
                requestRetroactive(year, month, day);
            }
        });
        if (isShow) {
            retroactiveDialog.show(getSupportFragmentManager(), "retroactive_dialog");
        }
    }

    /**
     * Builds the failure dialog with msg as its body and keeps it in failedDialog. It is shown
     * only when isShow is true.
     */
    private void showRetroactiveFailed(String msg, boolean isShow) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.retroactive_failed_dialog_layout, null);
        TextView msgTV = (TextView) dialogView.findViewById(R.id.retroactive_day_msg);
        msgTV.setText(msg);
        failedDialog = new CustomDialogFragment();
        failedDialog.setTitle("补签失败");
        failedDialog.setCustomContent(dialogView);
        failedDialog.setRightTextColor(R.color.r_btn_orange_orange);
        failedDialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failedDialog.dismiss();
            }
        });
        if (isShow) {
            failedDialog.show(getSupportFragmentManager(), "retroactive_failed");
        }
    }

    /**
     * Shows the role's name and icon, or an unbound label with the default image when role is
     * null.
     */
    private void updateAccountView() {
        TextView title = (TextView) switchAccountView.findViewById(R.id.switch_account_text);
        CircleImageView headIcon = (CircleImageView) switchAccountView.findViewById(R.id.switch_account_image);
        if (role != null) {
            title.setText(role.f_roleName);
            ImageLoader.getInstance().displayImage(role.f_roleIcon, headIcon);
        } else {
            title.setText("未绑定角色");
            headIcon.setImageResource(R.drawable.login_img_account);
        }


    }

    /**
     * Shows the progress bar, which makes itemClickListener ignore taps until signListener hides
     * it. Reads role.f_roleId, so role must be set.
     */
    private void requestRetroactive(int toSignInYear, int toSignInMonth, int toSignInDay) {
        progressBar.setVisibility(View.VISIBLE);
        DaySignInScene signInScene = new DaySignInScene(role.f_roleId, toSignInYear, toSignInMonth, toSignInDay);
        signInScene.setListener(signListener);
        SceneCenter.getInstance().send(signInScene);


    }

    /**
     * Rebuilds the whole styled line on each call from retroactiveCount, todayRemain and
     * monthRemain, with text sizes of 14dp and 18dp converted through dp2px.
     */
    private void updateRemainText() {
        textParser = new TextParser();
        textParser.append("还有", dp2px(this, 14), getResources().getColor(R.color.founder_lanting_fiber_black), 0);
        textParser.append(" ", dp2px(this, 18), getResources().getColor(R.color.white), getResources().getColor(R.color.red));
        textParser.append("" + retroactiveCount, dp2px(this, 18), getResources().getColor(R.color.white), getResources().getColor(R.color.red));
        textParser.append(" ", dp2px(this, 18), getResources().getColor(R.color.white), getResources().getColor(R.color.red));
        textParser.append("天需要补签，今天有 ", dp2px(this, 14), getResources().getColor(R.color.founder_lanting_fiber_black), 0);//还有 12天需要补签，今天有4次补签机会，当月剩余补签5次。
        textParser.append("" + todayRemain, dp2px(this, 18), getResources().getColor(R.color.red), 0);
        textParser.append(" 次补签机会，当月剩余补签 ", dp2px(this, 14), getResources().getColor(R.color.founder_lanting_fiber_black), 0);
        textParser.append("" + monthRemain, dp2px(this, 18), getResources().getColor(R.color.red), 0);
        textParser.append(" 次。", dp2px(this, 18), getResources().getColor(R.color.founder_lanting_fiber_black), 0);
        textParser.parse(msgText);
    }

    private GridView calendarGrid;
    /**
     * Routes grid taps by the cell's status. Make-up days lead through guards to the confirm
     * dialog, and today's unsigned cell opens the today dialog.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The progress bar doubles as a busy flag during a query or make-up request, so
            // selectedPos cannot change mid-request.
            if (progressBar.getVisibility() == View.VISIBLE) {
                return;
            }
            selectedPos = position;
            SignInInfo signInInfo = gridDays.get(position);
            if (signInInfo.getDate().equals("retroactive")) {
                if (retroactiveDialog != null && failedDialog != null) {
                    // Only one dialog at a time: a tap while either dialog is showing does
                    // nothing.
                    if (!retroactiveDialog.isVisible() && !failedDialog.isVisible()) {
                        if (NetworkUtils.isNetworkAvailable(SignInActivity.this)) {
                            // Checked after the network check and before the dialog; only the
                            // monthly quota is checked here, not todayRemain.
                            if (monthRemain <= 0) {
                                showRetroactiveFailed("本月补签次数已用完。", true);
                                return;
                            } else {
                                int retroDay = signInInfo.getDay();
                                int retroMonth = signInInfo.getState();
                                int retroYear;
                                // Cell months are 1-based. A month larger than the current one
                                // lies in the previous year, for example December tapped in
                                // January gives currYear - 1.
                                if (retroMonth > currMonth) {
                                    retroYear = currYear - 1;
                                } else {
                                    retroYear = currYear;

                                }
                                showRetroactiveDialog(retroYear, retroMonth, retroDay, true);
                            }
                        } else {
                            showRetroactiveFailed("请您检查网络后重新补签。", true);
                        }
                    }
                }

            }
            // Checked separately from the make-up branch; only today's cell carries
            // "have_not_sign_in".
            if (signInInfo.getDate().equals("have_not_sign_in")) {
                showTodaySignInDialog();
            }
        }
    };


    /**
     * Appends one "have_not_arrive" entry per day to the list chosen by the tag; only "curMonth"
     * picks currMonthDays, and any other tag picks prevMonthDays. It then overwrites signed days
     * with "have_sign_in" and make-up days with "retroactive". A day in both arrays ends as
     * "retroactive" because that pass runs last. Day numbers are 1-based list indexes, so each
     * must lie between 1 and the day count.
     */
    private void fillDays(int daysInCurrMonth, JSONArray currentArr, JSONArray canArr, String currMonthTag) {
        for (int i = 1; i <= daysInCurrMonth; i++) {
            SignInInfo signInInfo = new SignInInfo();
            signInInfo.setDay(i);
            signInInfo.setDate("have_not_arrive");
            if (currMonthTag.equals("curMonth")) {
                currMonthDays.add(signInInfo);
            } else {
                prevMonthDays.add(signInInfo);
            }

        }
        // A null array, left by a failed JSON read, is skipped and the defaults stay.
        if (currentArr != null) {
            for (int i = 0; i < currentArr.length(); i++) {
                SignInInfo signInInfo = new SignInInfo();
                try {
                    int currSignInDay = currentArr.getInt(i);
                    // signedToday is reset before each reload and set to true here only when the
                    // server lists today.
                    if (currMonthTag.equals("curMonth") && currSignInDay == currDay) {
                        //今天有是否签到
                        signedToday = true;
                    }
                    signInInfo.setDay(currSignInDay);
                    signInInfo.setDate("have_sign_in");//标记签到
                    if (currMonthTag.equals("curMonth")) {
                        currMonthDays.set(currSignInDay - 1, signInInfo);
                    } else {
                        prevMonthDays.set(currSignInDay - 1, signInInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (canArr != null) {
            for (int i = 0; i < canArr.length(); i++) {
                SignInInfo signInInfo = new SignInInfo();
                try {
                    int canSignInDay = canArr.getInt(i);
                    signInInfo.setDay(canSignInDay);
                    signInInfo.setDate("retroactive");//需要补签
                    if (currMonthTag.equals("curMonth")) {
                        currMonthDays.set(canSignInDay - 1, signInInfo);
                    } else {
                        prevMonthDays.set(canSignInDay - 1, signInInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Converts the 1-based month to Calendar's 0-based form; for example (2024, 2) gives 29.
     * clear() keeps today's day number from carrying over, which in a lenient calendar could roll
     * a date like 31 February into March.
     */
    private int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * All three date fields are set, so no clear is needed. The result runs from 1 for Sunday to 7
     * for Saturday, as buildGridDays expects.
     */
    private int getWeekday(int year, int month, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Stats ids read from the launch intent in onCreate, where eventId starts the event that
     * onDestroy ends.
     */
    private int eventId;
    private int modId;

    @Override
    public void onDestroy() {
        // Unregisters what registerEvents set up in onCreate. The stats event is ended only when
        // onCreate received a nonzero eventId.
        rolePopup.unregisterEvents();
        //统计：结束标志
        if (eventId != 0) {
            GameStatReporter.endDynamicEvent(eventId);
        }
        super.onDestroy();
    }

}
