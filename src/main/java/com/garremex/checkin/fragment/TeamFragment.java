/*
 * Drives the coach's home tab: a header with name, avatar, red dots and two text switchers that
 * rotate per-organization stats, a pull-to-refresh list of classes read from the local database
 * with a demo team inserted, and entry points for photo or album punch-in and class creation.
 * initViews loads local data, starts a sync and sends two server requests whose answers come back
 * through onSuccess by request type. When the coach belongs to organizations, a type dialog first
 * records orgId/orgName, and dialogType decides what follows. That choice is consumed by class
 * creation or by onActivityResult and then reset. Timer threads never touch views and only post
 * work to uiHandler.
 */
package com.garremex.checkin.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pridatra.base.BaseImageLoader;
import com.pridatra.base.BaseListAdapter;
import com.pridatra.net.http.PanResponseHandler;
import com.pridatra.common.ILog;
import com.pridatra.common.SharedPreferencesMgr;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.AlbumActivity;
import com.garremex.checkin.activity.LoginActivity;
import com.garremex.checkin.activity.CourseDetailActivity;
import com.garremex.checkin.activity.HomeActivity;
import com.garremex.checkin.activity.PersonalInfoEditActivity;
import com.garremex.checkin.activity.diary.PunchInHistoryActivity;
import com.garremex.checkin.activity.diary.PunchInTemplateSelectActivity;
import com.garremex.checkin.album.ImageItem;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.DataManager;
import com.garremex.checkin.common.DataMgr;
import com.garremex.checkin.common.DateUtil;
import com.garremex.checkin.model.team.TeamEntity;
import com.garremex.checkin.model.trainee.CoachAlertResp;
import com.garremex.checkin.model.organization.OrganListEntity;
import com.garremex.checkin.model.trainee.SimpleCoachDetailResp;
import com.garremex.checkin.model.trainee.SportEntity;
import com.garremex.checkin.view.GuideItem;
import com.garremex.db.Org2;
import com.garremex.db.Project;
import com.garremex.db.TeamTable;
import com.garremex.view.wheel.widget.BaseDialog;
import com.garremex.view.wheel.widget.DialogCallback;
import com.garremex.view.wheel.widget.DialogCallbackAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TeamFragment extends ZQBaseFragment implements DialogCallback {

    /**
     * Static photo folder under the DataMgr cache path; openCamera creates it on demand and names
     * each new photo inside it.
     */
    private static final File photoDir = new File(DataMgr.getCahePath());// 拍照图片路径

    /**
     * Set in onAttach and read by nearly every method, so it must be assigned before onCreateView
     * runs initViews.
     */
    HomeActivity mainActivity;
    /**
     * Latest response of type 10060; null until the first one arrives, which prepareSwitchTexts
     * and getOrgNames check.
     */
    private CoachAlertResp coachAlert; // 教练小黄条
    private ListView listView;
    PullToRefreshListView teamListView;// 班级列表
    TeamAdapter teamAdapter;
    private TextView nameText;
    private ImageView avatarView;
    TextSwitcher topSwitcher;
    TextSwitcher bottomSwitcher;
    public View unreadDot;
    /**
     * Local classes plus the demo team row when it is shown; it is converted with toEntities
     * before it reaches the adapter.
     */
    ArrayList<TeamTable> teamList;
    ArrayList<TeamTable> mTableTeamList;
    /**
     * One-shot timer for SportListTask, cancelled and recreated on each 10051 response.
     */
    private Timer sportTimer;
    /**
     * Repeating rotation timer, cancelled in onPause and before each restart in startTimer, so at
     * most one schedule is live.
     */
    private Timer switchTimer;
    DataManager dataManager;
    private final int REQUEST_DEMO_TEAM = 1111;
    private final int TAB_PRIVATE = 1;
    private final int TAB_PUNCH = 2;
    private final int TAB_THIRD = 3;
    private final int TAB_FOURTH = 4;
    private final int MODE_NONE = 0;
    private final int MODE_PRIVATE = 1;
    private final int MODE_PUNCH = 2;
    private final int REQUEST_WALLET_BASE = 1000;
    /**
     * Request codes built from the base: wallet is 1001 and unread is 1002.
     */
    private final int REQUEST_WALLET = REQUEST_WALLET_BASE + 1;
    private final int REQUEST_UNREAD = REQUEST_WALLET_BASE + 2;
    public View walletDot;
    TextView confirmButton;
    /**
     * 0 means a private choice with no organization; it is set by the type dialog and reset to 0
     * after every activity result.
     */
    int orgId;// 机构ID
    /**
     * 0 = create class, 1 = camera punch-in, 2 = album punch-in; it selects the type dialog's
     * texts and the branch in onTypeSelected.
     */
    int dialogType;// 弹框类型
    String orgName;// 机构名
    /**
     * Index where addDemoTeam inserts the demo row; it is persisted under "demo_team_position" and
     * clamped to the list size.
     */
    int demoPosition;

    TeamFragment$MyDialog createDialog;// 新建班级弹框
    BaseDialog actionDialog;// 选择打卡类型弹框
    RelativeLayout rootLayout;
    Dialog pendingDialog;
    Dialog typeDialog;// 选择班级/打卡类型弹框
    /**
     * Null until showTypeDialog first runs, which is why onActivityResult checks it before
     * resetting its icon.
     */
    TextView dialogTitle;// 类型弹框中“私人”选项
    EditText classNameInput;
    LinearLayout.LayoutParams headerParams;
    View emptyView;
    /**
     * Rotation counter read by OrgSwitchRunnable; onResume sets it to 0 so rotation starts again
     * at the career summary.
     */
    int resumeState;
    BtAdapter orgAdapter;
    /**
     * Parallel arrays of equal length: index 0 is the career summary and index i is the
     * organization at orgNames position i-1.
     */
    String[] switchTexts; // 小黄条上滑动的字符串
    String[] switchHtmlTexts; // 小黄条上滑动的带格式化的字符串
    private ArrayList<String> orgNames;// 机构名
    int orgCount;// 机构数
    private String photoPath;
    private File photoFile;

    int[] dialogIcons = new int[]{R.drawable.sport_img, R.drawable.sport_camera,
            R.drawable.sport_diary, R.drawable.sport_definition, R.drawable.sport_edit_diray,};
    /**
     * Works out to 1005, the code onActivityResult answers by reloading coach details.
     */
    private final int REQUEST_COACH_DETAIL = REQUEST_WALLET_BASE + 5;

    /**
     * 机构切换
     */
    Runnable refreshRunnable = new OrgSwitchRunnable(this);

    /**
     * Created with the fragment on the main thread, so posted runnables such as rotation, refresh
     * and keyboard display run where views may be touched.
     */
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new TeamHandler(this);

    AdapterView.OnItemClickListener itemClickListener = new TeamItemClickListener(this);

    /**
     * Organizations the coach can act for. When it is non-empty, class creation and punch-in show
     * the type dialog first; when it is empty, they act directly as private.
     */
    ArrayList<Org2> sportItems = new ArrayList<>();

    View.OnClickListener clickListener = new TeamClickListener(this);

    PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new TeamRefreshListener(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a HomeActivity.
        mainActivity = (HomeActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the photo path saved in onSaveInstanceState, so a 3022 camera result delivered
        // to a recreated fragment can still locate the photo.
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            photoFile = new File(savedInstanceState.getString("photoFile"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getAbsolutePath());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_team, null);
        initViews(view);
        return view;
    }

    @Override
    public void treatClickEvent(int id) {
        super.treatClickEvent(id);
        switch (id) {
            case R.id.top_back_icon:// 回到顶部
                listView.smoothScrollToPosition(0);
                break;

            case R.id.top_right_icon: // 新建班级
                // With organizations, ask club-or-private first (dialogType 0). Otherwise open the
                // create dialog directly, with no slide animation.
                if (sportItems.size() != 0) {
                    dialogType = 0;
                    showTypeDialog();
                } else {
                    typeDialog = null;
                    showCreateClassDialog(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: createHeaderView must assign nameText, avatarView and the switchers, and
     * teamAdapter must exist, before loadTeamsFromDb and before the requests whose responses
     * update them.
     */
    private void initViews(View view) {
        setOnClickListener(view, R.id.top_right_icon);
        setOnClickListener(view, R.id.top_back_icon);
        mainActivity.showGuide(new GuideItem(view.findViewById(R.id.top_right_icon), 0));
        dataManager = DataManager.getInstance(mainActivity);
        teamListView = (PullToRefreshListView) view.findViewById(R.id.team_list);
        listView = teamListView.getRefreshableView();
        teamAdapter = new TeamAdapter(this, mainActivity);
        View header = createHeaderView();
        listView.addHeaderView(header);
        listView.addFooterView(createFooterView());
        listView.setDividerHeight(RopUtils.convertDipOrPx(mainActivity, 11));
        listView.setAdapter(teamAdapter);
        teamListView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);

        // Reads organizations stored locally from an earlier session, so the type dialog works
        // before or without the 10051 response.
        sportItems = new ArrayList<Org2>(dataManager.getItemDao().listByCoachId(mainActivity.mApp.getCoachId()));
        demoPosition = SharedPreferencesMgr.getInt("demo_team_position", 0);

        loadTeamsFromDb();
        syncIfOnline();
        loadCoachAlert();
        // Each request answers asynchronously in onSuccess; 10060 feeds the header and 10051
        // refreshes the organizations and sports.
        loadCoachDetail();

        ILog.d("sportlistsize-->"
                + dataManager.getSportDao().findByCoachId(mainActivity.mApp.getCoachId()).size());

    }

    /**
     * 选择班级/打卡类型
     */
    public void showTypeDialog() {
        // Builds a new dialog on each call, listing sportItems as clubs plus a tappable "private"
        // option; dialogType sets which texts appear.
        typeDialog = new Dialog(mainActivity, R.style.TranslucentDialog);
        View view = LayoutInflater.from(mainActivity).inflate(R.layout.dialog_pending, null);
        ListView dialogBts = (ListView) view.findViewById(R.id.dialog_listview);
        Button cancel = (Button) view.findViewById(R.id.dialog_type_cancel);
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        TextView title1 = (TextView) view.findViewById(R.id.dialog_name);
        TextView title2 = (TextView) view.findViewById(R.id.dialog_user);
        dialogTitle = (TextView) view.findViewById(R.id.type_dialog_title);

        orgAdapter = new BtAdapter(this, mainActivity);
        dialogBts.setAdapter(orgAdapter);
        orgAdapter.setData(sportItems);
        switch (dialogType) {
            case 0:
                cancel.setText("取消创建");
                title.setText("选择班级类型");
                title1.setText("选择班级为俱乐部班级，俱乐部将有权限管理该班学员信息");
                title2.setText("『私人班级』将由您个人来管理，教练宝严格保障信息安全");
                dialogTitle.setText("私人班级");

                break;
            // Camera (1) and album (2) punch-in share the same wording.
            case 1:
            case 2:
                title1.setText("选择为俱乐部打卡，俱乐部管理者将会收到打卡信息，并在打卡图片上显示俱乐部信息");
                title2.setText("『私人打卡』展示的是个人信息，教练宝严格保障信息安全");
                title.setText("选择打卡类型");
                cancel.setText("取消打卡");
                dialogTitle.setText("私人打卡");
                break;
            default:
                break;
        }
        // 调整dialog宽度
        Window dialogWindow = typeDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int screenWidth = RopUtils.getWidth(getActivity());
        // Width is the screen width less RopUtils.convertDipOrPx's value for 40. For example, a
        // 1080-wide screen with a conversion of 120 gives a 960-wide dialog.
        lp.width = screenWidth - RopUtils.convertDipOrPx(getActivity(), 40);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setAttributes(lp);
        // Both listeners receive the window so onTypeSelected can set a sideways exit animation
        // before dismissing.
        dialogBts.setOnItemClickListener(new OrgItemClickListener(this, dialogWindow));
        dialogTitle.setOnClickListener(new PrivateTypeClickListener(this, dialogWindow));

        view.findViewById(R.id.dialog_type_cancel).setOnClickListener(clickListener);
        typeDialog.setContentView(view);
        // Outside touches are ignored; only the cancel button, a club or the private option closes
        // the dialog.
        typeDialog.setCanceledOnTouchOutside(false);
        typeDialog.show();
    }

    // 准备小黄条上滚动的文字
    private void prepareSwitchTexts() {

                // Builds one entry per distinct organization name plus a leading summary. For
                // example, names [A, B] give switchTexts [career label, "#A#", "#B#"].
                orgNames = getOrgNames();
                orgCount = orgNames.size();
                ILog.d("mOrgSize-->" + orgCount + ",mOrgSize==>" + mTableTeamList.size());
                switchTexts = new String[orgNames.size() + 1];
                switchTexts[0] = "#教练生涯#";
                for (int i = 1; i < orgNames.size() + 1; i++) {
                    switchTexts[i] = "#" + orgNames.get(i - 1) + "#";
                }
                switchHtmlTexts = new String[orgNames.size() + 1];
                // Before any 10060 response, index 0 shows bare labels without counts.
                if (coachAlert != null) {
                    switchHtmlTexts[0] = "学员<font color=\"#2483cb\">" + coachAlert.memberNum
                            + "</font>人&#160;&#160;&#160;日记<font color=\"#2483cb\">"
                            + coachAlert.diaryNum + "</font>篇&#160;&#160;&#160;被阅读<font color=\"#2483cb\">"
                            + coachAlert.readNum + "</font>次";
                } else {
                    switchHtmlTexts[0] = "学员数&#160;&#160;&#160;日记数&#160;&#160;&#160;阅读数";
                }
                // Runs only when orgNames is non-empty, which getOrgNames allows only when
                // coachAlert is non-null, so the dereference here follows that rule.
                for (int i = 1; i < orgNames.size() + 1; i++) {
                    switchHtmlTexts[i] = "本月授课<font color=\"#2483cb\">" + coachAlert.organizationCheckInfoList.get(i - 1).monthCheckNum + "</font>次&#160;&#160;&#160;共计授课<font color=\"#2483cb\">" + coachAlert.organizationCheckInfoList.get(i - 1).checkNum + "</font>次";
                }


                // Both switchers slide new text in from below and old text out upward; the
                // animations are reloaded on each call.
                Animation animation = AnimationUtils.loadAnimation(mainActivity,
                        R.anim.push_up_in);
                topSwitcher.setInAnimation(animation);
                animation = AnimationUtils.loadAnimation(mainActivity,
                        R.anim.push_up_out);
                topSwitcher.setOutAnimation(animation);
                animation = AnimationUtils.loadAnimation(mainActivity,
                        R.anim.push_up_in);
                bottomSwitcher.setInAnimation(animation);
                animation = AnimationUtils.loadAnimation(mainActivity,
                        R.anim.push_up_out);
                bottomSwitcher.setOutAnimation(animation);



    }

    /**
     * 转动
     */
    private void startTimer() {
        // Rebuilds the texts from the current coachAlert before scheduling, so each call reflects
        // the latest response.
        ILog.d("startTimer.mOrgSize-->" + orgCount);
        prepareSwitchTexts();
        cancelTimer(switchTimer);
        if (orgCount != 0) {

            switchTimer = new Timer();
            // The first rotation fires after 500 ms and then every 5000 ms; the task only posts
            // refreshRunnable to uiHandler.
            switchTimer.schedule(new SwitchTimerTask(this), 500L, 5000L);
        } else {
            // With no organizations nothing rotates, so the summary is set once without animation.
            topSwitcher.setCurrentText(switchTexts[0]);
            bottomSwitcher.setCurrentText(Html.fromHtml(switchHtmlTexts[0]));
        }

    }

    /**
     * Returns distinct organization names in first-seen order, or an empty list when there is no
     * alert or its info list is null or empty. For example, [A, B, A] gives [A, B].
     */
    private ArrayList<String> getOrgNames() {
        String[] tmpName = null;
        ArrayList<String> tempList;
        if (coachAlert != null)
            if (coachAlert.organizationCheckInfoList != null && coachAlert.organizationCheckInfoList.size() != 0) {
                tmpName = new String[coachAlert.organizationCheckInfoList.size()];


                for (int i = 0; i < coachAlert.organizationCheckInfoList.size(); i++) {
                    tmpName[i] = coachAlert.organizationCheckInfoList.get(i).orgName;
                }
                tempList = new ArrayList<String>();

                for (int i = 0; i < tmpName.length; i++) {
                    if (!tempList.contains(tmpName[i])) {
                        tempList.add(tmpName[i]);
                    }
                }
            } else {
                tempList = new ArrayList<String>();
            }
        else {
            tempList = new ArrayList<String>();
        }
        return tempList;
    }

    /**
     * Null-safe, because a timer may not have been created yet when onPause or onSuccess runs.
     */
    private void cancelTimer(Timer timer) {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // Shows the fill-in-your-name prompt when the stored name is null or empty; onPause and
        // onResume stop and restart the rotation together.
        if (mainActivity.mApp.getUName() == null || mainActivity.mApp.getUName().equals("")) {
            nameText.setText("快去个人信息中填写自己的姓名");
        }
        resumeState = 0;
        startTimer();
    }

    /**
     * Re-renders the current teamList without touching the database; it does nothing before the
     * first load.
     */
    public void refreshTeamList() {
        if (teamList == null) {
            return;
        }

        teamAdapter.setData(toEntities(teamList));

    }

    @Override
    public void onPause() {
        super.onPause();
        cancelTimer(switchTimer);
    }

    /**
     * 载入小黄条
     */
    public void loadCoachAlert() {
        // Fills the inherited mParams with coach id, session and API version, then sends; the
        // response arrives in onSuccess as type 10060.
        initParam();
        mParams.put("coachId", mainActivity.mApp.getCoachId());
        mParams.put("sessionId", mainActivity.mApp.getSession());
        mParams.put("v", "2.1.5");

        mainActivity.sendRequest(new PanResponseHandler(this, 10060), mParams,
                false);
    }

    /**
     * Same pattern with version "2.1.1"; the response arrives as type 10051.
     */
    private void loadCoachDetail() {
        initParam();
        mParams.put("v", "2.1.1");
        mParams.put("coachId", mainActivity.mApp.getCoachId());
        mParams.put("sessionId", mainActivity.mApp.getSession());
        mainActivity.sendRequest(new PanResponseHandler(this, 10051), mParams, false);
    }

    // 同步班级信息
    final void syncIfOnline() {
        // Offline, nothing is synced and no callback is registered; pull-to-refresh still reloads
        // from the database through scheduleRefresh.
        if (RopUtils.isNetEnabled(mainActivity)) {
            DataManager.setSyncCallback(new SyncCallback(this));
            dataManager.syncTeams();
        }
    }

    final void addDemoTeam() {
        // Adds a placeholder team with local id -1 while the "show_demo_team" preference is true,
        // which is also the default.
        if (SharedPreferencesMgr.getBoolean("show_demo_team", true)) {
            TeamTable team = new TeamTable();
            team.setTid(Long.valueOf(-1));
            team.setTeamName("教练宝客服团队");
            // Clamps the stored index into 0..size and persists the clamped value. For example, 3
            // teams with demoPosition 7 insert at 3, after the last team.
            if (teamList.size() == 0) {
                demoPosition = 0;
                SharedPreferencesMgr.setInt("demo_team_position", 0);
            } else if (demoPosition > teamList.size()) {
                demoPosition = teamList.size();
                SharedPreferencesMgr.setInt("demo_team_position", demoPosition);
            }
            teamList.add(demoPosition, team);
        }
    }

    @Override
    public void onSuccess(Object result, int requestType) {
        super.onSuccess(result, requestType);

        if (isFail(result))
            return;

        if (10060 == requestType) {
            final CoachAlertResp resp = (CoachAlertResp) result;
            coachAlert = resp;

            // Rebuilds the rotation texts from the new alert right away.
            startTimer();

            mainActivity.mApp.setHeaderViewUrl(resp.avatarUrl);
            mainActivity.mApp.setUName(resp.name);
            mainActivity.mApp.setCheckNum(resp.checkNum);
            mainActivity.mApp.setDiaryNum(resp.diaryNum);
            mainActivity.mApp.setReadNum(resp.readNum);


            refreshBasicInfo();
            SharedPreferencesMgr.setInt("smsSwitch", resp.smsSwitch);
            SharedPreferencesMgr.setInt("teamSmsSwitch", resp.teamSmsSwitch);
            SharedPreferencesMgr.setString( "groupid", resp.groupId);
            SharedPreferencesMgr.setString( "photoWallUrl", resp.photoWallUrl);
            ILog.d("resp.optId-->" + resp.optId + ",OptMaxId-->" + dataManager.getOptMaxId() + ",count-->" + dataManager.getPendingCount());
            // Uploads local changes when the server's operation id is ahead of the local maximum,
            // or when local operations are still pending.
            if (resp.optId > dataManager.getOptMaxId() || dataManager.getPendingCount() > 0L) {
                ILog.d("uploadSynchData...");
                dataManager.uploadSyncData();
            }
            updateRedDots(resp);
            startTimer();
        } else if (10051 == requestType) {
            SimpleCoachDetailResp resp = (SimpleCoachDetailResp) result;
            // Emptied now and refilled by SportListTask about 500 ms later; in between, the
            // punch-in and create buttons act as if there were no organizations.
            sportItems.clear();
            // 获取教练信息状况
            if (resp.name == null || resp.name.equals("") || resp.mySportList.size() == 0) {
                Intent intent = new Intent(mainActivity, LoginActivity.class);
                intent.putExtra("type", "login");
                startActivity(intent);
                // 登陆非法，退出app登陆
                mainActivity.mApp.setCoach(
                        mainActivity.mApp.getCoachId(), "");
                mainActivity.finish();
            } else {
                if (resp.mySportList.size() > 0) {
                    // Stores the last sport in the list as the coach's sport.
                    mainActivity.mApp.setSport(resp.mySportList.get(resp.mySportList.size() - 1).name);
                }
                mainActivity.mApp.setHeaderViewUrl(resp.avatarUrl);

                refreshBasicInfo();
                SharedPreferencesMgr.setInt( "createOrgStatus", resp.createOrgStatus);
                SharedPreferencesMgr.setString("checkSmsSwitch", resp.checkSmsSwitch);

                cancelTimer(sportTimer);
                sportTimer = new Timer();
                // Runs once on the timer thread after 500 ms and writes the organizations and
                // sports to the database.
                sportTimer.schedule(new SportListTask(this, resp), 500L);
            }
        }
    }

    /**
     * 更新未读红点和钱包红点
     */
    private void updateRedDots(CoachAlertResp resp) {
        // Only the value 1 shows a dot; any other value hides it.
        if (resp.unread == 1) {
            unreadDot.setVisibility(View.VISIBLE);
        } else {
            unreadDot.setVisibility(View.GONE);

        }
        if (resp.newWalletStatus == 1) {
            walletDot.setVisibility(View.VISIBLE);
        } else {
            walletDot.setVisibility(View.GONE);
        }
    }

    /**
     * 处理拍照、选择照片等页面的返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        ILog.d("TeamFragment.onActivityResult()");
        // Any non-OK result skips dispatch and just clears the organization choice and resets the
        // private option's icon.
        if (resultCode != Activity.RESULT_OK) {
            // 恢复默认选项
            orgId = 0;
            orgName = "";

            if (dialogTitle != null) {
                dialogTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_arrow_down, 0, 0, 0);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);

            // Dispatch has to happen before the reset below, because the 3021 and 3022 branches
            // copy orgId and orgName into their intents.
            switch (requestCode) {
                case REQUEST_WALLET:
                    // Reloads the alert if the wallet dot was showing or the wallet screen
                    // returned "update" = true, which refreshes both dots.
                    if (walletDot.getVisibility() == View.VISIBLE
                            || (data != null && data.getBooleanExtra("update", false))) {
                        loadCoachAlert();
                    }
                    break;
                case REQUEST_UNREAD:
                    if (unreadDot.getVisibility() == View.VISIBLE) {
                        loadCoachAlert();
                    }
                    break;
                case REQUEST_COACH_DETAIL:
                    loadCoachDetail();
                    break;
                case REQUEST_DEMO_TEAM:
                    // The demo team screen may have moved the demo row, so the position is re-read
                    // before reloading the list and syncing.
                    demoPosition = SharedPreferencesMgr.getInt(
                            "demo_team_position", 0);
                    loadTeamsFromDb();
                    syncIfOnline();
                    break;
                case 3021:// 从相册选取
                    // The album was opened with max_select 1, so only the first selected image is
                    // used.
                    ArrayList<ImageItem> list = (ArrayList<ImageItem>) data
                            .getSerializableExtra("img_list");
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PunchInTemplateSelectActivity.class);
                    intent.putExtra("photoUrl", list.get(0).imagePath);
                    intent.putExtra("orgName", orgName);
                    intent.putExtra("orgId", orgId);
                    startActivity(intent);
                    RopUtils.showInAnim(getActivity());
                    break;
                case 3022:// 拍照
                    // photoFile was set by openCamera or restored in onCreate.
                    if (photoFile != null)
                        photoPath = photoFile.getAbsolutePath();
                    if (data == null) {
                        if (photoPath == null) {
                            // 取不到照片路径时延迟处理
                            uiHandler.postDelayed(new CameraRetryRunnable(this), 300);

                            return;
                        }

                        ILog.d("mPicPath=" + photoPath);
                        // Hands the path, the decoded bitmap, JPEG format and the angle from
                        // readPictureDegree to RopUtils.rotaingImageView before the template
                        // screen opens.
                        RopUtils.rotaingImageView(photoPath, BitmapFactory.decodeFile(photoPath), Bitmap.CompressFormat.JPEG, RopUtils.readPictureDegree(photoPath));
                    }

                    // When data is non-null, photoPath is used as it stands, without that rotation
                    // step.
                    Intent intent2 = new Intent();
                    intent2.setClass(getActivity(), PunchInTemplateSelectActivity.class);
                    intent2.putExtra("orgId", orgId);
                    intent2.putExtra("orgName", orgName);
                    intent2.putExtra("photoUrl", photoPath);
                    startActivity(intent2);
                    break;
                default:
                    break;
            }
            // 恢复默认选项
            orgId = 0;
            orgName = "";
            if (dialogTitle != null) {
                dialogTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_arrow_down, 0, 0, 0);
            }
        }
    }

    /**
     * Rebuilds the list from the database, inserts the demo row and pushes it to the adapter. It
     * touches views, so callers run it on the main thread.
     */
    final void loadTeamsFromDb() {
        teamList = dataManager.getTeamList();

        // An empty result is replaced with a new list before addDemoTeam may insert into it.
        if (teamList.size() == 0) {
            teamList = new ArrayList<TeamTable>();
        }

        mTableTeamList = dataManager.getTableTeamList();
        ILog.d("mTableTeamList.size-->" + teamList.size()
                + ",mTableTeamList.size==>" + dataManager.getTableTeamList().size());
        addDemoTeam();
        teamAdapter.setData(toEntities(teamList));
    }

    /**
     * 把班级记录转换为TeamEntity列表
     */
    public ArrayList<TeamEntity> toEntities(ArrayList<TeamTable> teamList) {

        // Wraps each record in order with a false flag; empty input yields an empty list.
        ArrayList<TeamEntity> teamEntities = new ArrayList<TeamEntity>();

        for (TeamTable organization : teamList) {
            TeamEntity team = new TeamEntity(organization, false);
            teamEntities.add(team);
        }

        return teamEntities;

    }

    /**
     * Wires every header button to the shared clickListener and stores the header views that later
     * methods update.
     */
    private View createHeaderView() {
        View view = LayoutInflater.from(mainActivity).inflate(R.layout.view_team_header, null);
        view.findViewById(R.id.layout_camera).setOnClickListener(clickListener);
        view.findViewById(R.id.album_icon).setOnClickListener(clickListener);
        view.findViewById(R.id.layout_punch).setOnClickListener(clickListener);
        view.findViewById(R.id.punch_icon).setOnClickListener(clickListener);
        view.findViewById(R.id.account_icon).setOnClickListener(clickListener);
        view.findViewById(R.id.coach_name).setOnClickListener(clickListener);

        mainActivity.showGuide(new GuideItem(view.findViewById(R.id.dialog_name), 0,
                BitmapFactory.decodeResource(getResources(), R.drawable.bg_personalevent_1), 0, 0, 0, RopUtils.convertDipOrPx(mainActivity, 10), 5));

        nameText = (TextView) view.findViewById(R.id.coach_name);
        avatarView = (ImageView) view.findViewById(R.id.account_icon);
        walletDot = view.findViewById(R.id.wallet_dot);
        unreadDot = view.findViewById(R.id.unread_dot);
        topSwitcher = (TextSwitcher) view.findViewById(R.id.top_switcher);
        bottomSwitcher = (TextSwitcher) view.findViewById(R.id.bottom_switcher);
        BaseImageLoader.setUrlDrawable(avatarView, mainActivity.mApp.getHeaderViewUrl(), R.drawable.account_icon);
        // The factories must be set before startTimer calls setText or setCurrentText on the
        // switchers.
        topSwitcher.setFactory(new TopSwitcherFactory(this));
        bottomSwitcher.setFactory(new BottomSwitcherFactory(this));

        // Offline with no stored name, the prompt is shown at once. Online, an empty name keeps
        // the layout's text until refreshBasicInfo runs after a response.
        if (!RopUtils.isNetEnabled(mainActivity)) {
            if (mainActivity.mApp.getUName() != null && !mainActivity.mApp.getUName().equals("")) {
                nameText.setText(mainActivity.mApp.getUName());
            } else {
                nameText.setText("快去个人信息中填写自己的姓名");
            }
        } else {
            if (mainActivity.mApp.getUName() != null && !mainActivity.mApp.getUName().equals("")) {
                nameText.setText(mainActivity.mApp.getUName());
            }
        }


        return view;
    }

    /**
     * Called after each profile response, so name and avatar follow the values just stored in
     * mApp.
     */
    public void refreshBasicInfo() {
        if (mainActivity.mApp.getUName() != null && !mainActivity.mApp.getUName().equals("")) {
            nameText.setText(mainActivity.mApp.getUName());
        } else {
            nameText.setText("快去个人信息中填写自己的姓名");
        }
        ILog.d("setBasicInfo-->" + mainActivity.mApp.getHeaderViewUrl());
        BaseImageLoader.setUrlDrawable(avatarView, mainActivity.mApp.getHeaderViewUrl(), R.drawable.account_icon);
    }

    private View createFooterView() {
        View view = LayoutInflater.from(mainActivity).inflate(R.layout.view_team_footer, null);
        // Routes to the same path as the top-right create icon.
        view.findViewById(R.id.add_team).setOnClickListener(clickListener);
        return view;
    }

    final void scheduleRefresh() {
        // Waits 500 ms, then reloads from the database and ends the pull-to-refresh spinner; it is
        // used both by pull-to-refresh and when a sync finishes.
        uiHandler.postDelayed(new RefreshTeamRunnable(this), 500L);
    }

    /**
     * 新建班级
     */
    public void showCreateClassDialog(boolean isFromSport) {

        // A new dialog is built on each call; its dismiss hides the keyboard for classNameInput.
        createDialog = new TeamFragment$MyDialog(this, mainActivity, R.style.TranslucentDialog);
        View view = LayoutInflater.from(mainActivity).inflate(R.layout.dialog_class_create, null);
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        classNameInput = (EditText) view.findViewById(R.id.dialog_team_name);
        confirmButton = (TextView) view.findViewById(R.id.dialog_create_pending);

        // The title carries the chosen organization's name only when one was picked in the type
        // dialog.
        if (orgName != null && orgName.length() > 0) {
            title.setText("创建班级·" + orgName);
        } else {
            title.setText("创建班级");
        }
        // 取消创建
        view.findViewById(R.id.dialog_cancel).setOnClickListener(clickListener);

        view.findViewById(R.id.dialog_create_ok).setOnClickListener(clickListener);
        // Coming from the type dialog, the cancel button reads "上一步" and the dialog slides in and
        // out sideways.
        if (isFromSport) {
            ((TextView) view.findViewById(R.id.dialog_cancel)).setText("上一步");
            // 设置左右进入、退出的动画
            Window dialogWindow = createDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setWindowAnimations(R.style.dialog_right_left_animation);
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            dialogWindow.setAttributes(lp);
        } else {
            ((TextView) view.findViewById(R.id.dialog_cancel)).setText("取消");
        }
        // The watcher toggles dialog_create_pending, while dialog_create_ok repeats the empty-name
        // check on click.
        classNameInput.addTextChangedListener(new ClassNameWatcher(this));

        createDialog.setContentView(view);
        createDialog.setCanceledOnTouchOutside(false);
        createDialog.show();
        // Asks for the keyboard 50 ms after show(), through ShowKeyboardRunnable.
        uiHandler.postDelayed(new ShowKeyboardRunnable(this), 50);
    }

    /**
     * photoFile is assigned before launching the camera, so onSaveInstanceState can keep it until
     * the 3022 result returns.
     */
    protected void openCamera() {
        try {
            photoDir.mkdirs();// 如果SD卡中没有这个路径就创建一个
            photoFile = new File(photoDir, RopUtils.getPhotoFileName());
            startActivityForResult(RopUtils.getTakePickIntent(photoFile),
                    3022);// 打开照相机，并指定存到哪里，照完之后再回调

        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 处理打卡方式弹框中的选择
     */
    /** 打卡方式弹框：拍照打卡、从相册选择、打卡记录 */
    @Override
    public void onCallback(DialogCallbackAction action, int index) {
        // Index 0 maps to camera, 1 to album, and any other index to punch-in history. For
        // example, index 2 opens the history screen.
        if (action == DialogCallbackAction.DialogCallbackActionCancle) {
            actionDialog.dismiss();
        } else {
            onDialogAction(120, index == 0 ? R.id.sport_img : index == 1 ? R.id.sport_definition : R.id.sport_diary);
        }
    }

    /**
     * Only type 120, the code this fragment passes to BaseDialog, is handled, and every position
     * in it ends by dismissing actionDialog.
     */
    public void onDialogAction(int type, int position) {
        switch (type) {
            case 120: {
                switch (position) {
                    case R.id.sport_img: {
                        // Same rule as the header buttons: the type dialog appears only when
                        // organizations are known.
                        if (sportItems.size() != 0) {
                            dialogType = 1;
                            showTypeDialog();

                        } else {
                            openCamera();
                        }

                        break;
                    }
                    case R.id.sport_definition: {
                        if (sportItems.size() != 0) {
                            dialogType = 2;
                            showTypeDialog();

                        } else {
                            Intent mIntent0 = new Intent();
                            mIntent0.setClass(getActivity(), AlbumActivity.class);
                            mIntent0.putExtra("max_select", 1);
                            startActivityForResult(mIntent0, 3021);
                        }
                        break;
                    }
                    case R.id.sport_diary:
                        // 打卡记录
                        startActivity(new Intent(getActivity(), PunchInHistoryActivity.class));
                        RopUtils.showInAnim(getActivity());
                        break;
                    default:
                        break;
                }
                actionDialog.dismiss();
            }
            break;
            default:
                break;
        }
    }

    /** 小黄条上下两行的文字 */
    static class TopSwitcherFactory implements ViewSwitcher.ViewFactory {
        private final TeamFragment fragment;

        TopSwitcherFactory(TeamFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public View makeView() {
            TextView text = new TextView(fragment.mainActivity);
            text.setGravity(Gravity.CENTER);
            return text;
        }
    }

    static class BottomSwitcherFactory implements ViewSwitcher.ViewFactory {
        private final TeamFragment fragment;

        BottomSwitcherFactory(TeamFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public View makeView() {
            TextView text = new TextView(fragment.mainActivity);
            text.setGravity(Gravity.CENTER);
            return text;
        }
    }

    /** 选择班级/打卡类型弹框中的俱乐部 */
    static class BtAdapter extends BaseListAdapter<Org2> {

        BtAdapter(TeamFragment fragment, Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView nameText = convertView == null ? new TextView(mContext) : (TextView) convertView;
            nameText.setText(getItem(position).getOrgName());
            return nameText;
        }
    }

    /** 班级列表：班级名和学员数 */
    static class TeamAdapter extends BaseListAdapter<TeamEntity> {

        TeamAdapter(TeamFragment fragment, Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView teamText = convertView == null ? new TextView(mContext) : (TextView) convertView;
            TeamTable team = getItem(position).team;
            teamText.setText(team.getTeamName() + (team.getMemberNum() == null ? "" : "（" + team.getMemberNum() + "人）"));
            return teamText;
        }
    }

    /** 拍照后取不到照片路径时，稍后再处理一次 */
    static class CameraRetryRunnable implements Runnable {
        private final TeamFragment fragment;

        CameraRetryRunnable(TeamFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Replays the camera result with no data, so the photoPath branch runs again.
            fragment.onActivityResult(3022, Activity.RESULT_OK, null);
        }
    }

    /** 输入了班级名才能创建 */
    static class ClassNameWatcher implements TextWatcher {
        private final TeamFragment fragment;

        ClassNameWatcher(TeamFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only non-blank input enables the button; "   " trims to length 0 and disables it.
            fragment.confirmButton.setEnabled(s.toString().trim().length() > 0);
        }
    }

    /** 选了俱乐部或私人之后：0 新建班级，1 拍照打卡，2 相册打卡 */
    static void onTypeSelected(TeamFragment fragment, Window window) {
        window.setWindowAnimations(R.style.dialog_right_left_animation);
        fragment.typeDialog.dismiss();
        switch (fragment.dialogType) {
            case 0:
                fragment.showCreateClassDialog(true);
                break;
            case 1:
                fragment.openCamera();
                break;
            default:
                Intent intent = new Intent(fragment.getActivity(), AlbumActivity.class);
                intent.putExtra("max_select", 1);
                fragment.startActivityForResult(intent, 3021);
                break;
        }
    }

    /** 选中一个俱乐部 */
    static class OrgItemClickListener implements AdapterView.OnItemClickListener {
        private final TeamFragment fragment;
        private final Window window;

        OrgItemClickListener(TeamFragment fragment, Window window) {
            this.fragment = fragment;
            this.window = window;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The dialog list has no header, so position maps straight to the adapter item.
            Org2 org = fragment.orgAdapter.getItem(position);
            fragment.orgId = org.getOrgId();
            fragment.orgName = org.getOrgName();
            onTypeSelected(fragment, window);
        }
    }

    /** 选了“私人” */
    static class PrivateTypeClickListener implements View.OnClickListener {
        private final TeamFragment fragment;
        private final Window window;

        PrivateTypeClickListener(TeamFragment fragment, Window window) {
            this.fragment = fragment;
            this.window = window;
        }

        @Override
        public void onClick(View v) {
            // Private means orgId 0 with an empty name, the same values onActivityResult restores.
            fragment.orgId = 0;
            fragment.orgName = "";
            onTypeSelected(fragment, window);
        }
    }

    /** 小黄条轮换到下一项 */
    static class OrgSwitchRunnable implements Runnable {
        private final TeamFragment fragment;

        OrgSwitchRunnable(TeamFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // The modulo keeps the index valid even if the arrays were rebuilt smaller. For
            // example, length 3 and resumeState 4 show index 1 and store 2.
            int i = fragment.resumeState % fragment.switchTexts.length;
            fragment.topSwitcher.setText(fragment.switchTexts[i]);
            fragment.bottomSwitcher.setText(Html.fromHtml(fragment.switchHtmlTexts[i]));
            fragment.resumeState = i + 1;
        }
    }

    /** 定时轮换小黄条 */
    static class SwitchTimerTask extends TimerTask {
        private final TeamFragment fragment;

        SwitchTimerTask(TeamFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Runs on the Timer thread, so it only posts; the views change on the main thread.
            fragment.uiHandler.post(fragment.refreshRunnable);
        }
    }

    /** 界面上的延时任务 */
    static class TeamHandler extends Handler {
        /**
         * Adds no behavior of its own and serves only post and postDelayed.
         */
        TeamHandler(TeamFragment fragment) {
        }
    }

    /** 点班级：进班级详情 */
    static class TeamItemClickListener implements AdapterView.OnItemClickListener {
        private final TeamFragment fragment;

        TeamItemClickListener(TeamFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition accounts for the list header, and header, footer and teams without
            // a server id are ignored, so unsynced rows and the demo row do not open details.
            Object item = parent.getItemAtPosition(position);
            if (!(item instanceof TeamEntity) || ((TeamEntity) item).team.getSvrTid() == null) {
                return;
            }
            TeamTable team = ((TeamEntity) item).team;
            Intent intent = new Intent(fragment.mainActivity, CourseDetailActivity.class);
            intent.putExtra("teamId", team.getSvrTid().intValue());
            intent.putExtra("appteamId", team.getTid().intValue());
            intent.putExtra("name", team.getTeamName());
            // A null team type is sent as 0.
            intent.putExtra("type", team.getTeamType() == null ? 0 : team.getTeamType());
            fragment.startActivity(intent);
            RopUtils.showInAnim(fragment.mainActivity);
        }
    }

    /** 下拉同步班级 */
    static class TeamRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        private final TeamFragment fragment;

        TeamRefreshListener(TeamFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // The delayed reload is scheduled even offline, so the spinner always stops.
            fragment.syncIfOnline();
            fragment.scheduleRefresh();
        }
    }

    /** 从本地重新载入班级并结束刷新 */
    static class RefreshTeamRunnable implements Runnable {
        private final TeamFragment fragment;

        RefreshTeamRunnable(TeamFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.loadTeamsFromDb();
            // Ends the pull-to-refresh spinner after the reload.
            fragment.teamListView.onRefreshComplete();
        }
    }

    /** 弹出班级名输入键盘 */
    static class ShowKeyboardRunnable implements Runnable {
        private final TeamFragment fragment;

        ShowKeyboardRunnable(TeamFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Focus is requested first so the soft keyboard attaches to the class-name field.
            fragment.classNameInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) fragment.mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(fragment.classNameInput, 0);
        }
    }

    /** 教练信息回来后：保存所在俱乐部(班级/打卡可选)和运动项目 */
    static class SportListTask extends TimerTask {
        private final TeamFragment fragment;
        private final SimpleCoachDetailResp resp;

        SportListTask(TeamFragment fragment, SimpleCoachDetailResp resp) {
            this.fragment = fragment;
            this.resp = resp;
        }

        @Override
        public void run() {
            // Runs on the timer thread and reads resp as captured when the 10051 response arrived.
            int coachId = fragment.mainActivity.mApp.getCoachId();
            ArrayList<Integer> orgIds = new ArrayList<Integer>();
            for (OrganListEntity e : resp.myOrgList) {
                // Only organizations with status 1 or 5 are kept. Each is upserted by coach and
                // organization id, reusing the stored row when present.
                if (e.status == 1 || e.status == 5) {
                    Org2 org = fragment.dataManager.getItemDao().findByCoachAndOrgId(coachId, e.id);
                    if (org == null) {
                        org = new Org2();
                    }
                    org.setOrgId(e.id);
                    org.setOrgName(e.organName);
                    org.setLogoImage(e.logoImage);
                    org.setStatus(e.status);
                    org.setCoachId(coachId);
                    fragment.dataManager.getItemDao().insertOrReplace(org);
                    orgIds.add(e.id);
                }
            }
            // Removes this coach's stored organizations whose ids were not kept above.
            fragment.dataManager.getItemDao().deleteByCoachIdExcept(orgIds, coachId);
            // sportItems was cleared in onSuccess, so after this it holds exactly the coach's
            // stored organizations.
            fragment.sportItems.addAll(fragment.dataManager.getItemDao().listByCoachId(coachId));
            for (SportEntity sport : resp.mySportList) {
                // Inserts only sports not yet stored for this coach; existing rows are left
                // unchanged.
                if (fragment.dataManager.getSportDao().find(coachId, sport.id) == null) {
                    fragment.dataManager.getSportDao().insert(new Project(coachId, sport.id, sport.name));
                }
            }
        }
    }

    /** 同步结束后刷新班级列表 */
    static class SyncCallback implements DataManager.SyncListener {
        private final TeamFragment fragment;

        SyncCallback(TeamFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSyncFinished(boolean success) {
            // The success flag is ignored; the list reloads after any finished sync.
            fragment.scheduleRefresh();
        }
    }

    /** 头部、尾部和弹框中的按钮 */
    static class TeamClickListener implements View.OnClickListener {
        private final TeamFragment fragment;

        TeamClickListener(TeamFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_camera:// 拍照打卡
                    // dialogType is set before the branch because onTypeSelected reads it after a
                    // choice.
                    fragment.dialogType = 1;
                    if (fragment.sportItems.size() != 0) {
                        fragment.showTypeDialog();
                    } else {
                        fragment.openCamera();
                    }
                    break;
                case R.id.album_icon:// 相册打卡
                    fragment.dialogType = 2;
                    if (fragment.sportItems.size() != 0) {
                        fragment.showTypeDialog();
                    } else {
                        fragment.startActivityForResult(new Intent(fragment.getActivity(), AlbumActivity.class).putExtra("max_select", 1), 3021);
                    }
                    break;
                case R.id.layout_punch:
                case R.id.punch_icon:// 打卡方式
                    // Code 120 is what onDialogAction matches; this fragment receives the choice
                    // through onCallback.
                    fragment.actionDialog = new BaseDialog(fragment.mainActivity, 120, R.array.pop_content_punch, 0, fragment, true);
                    fragment.actionDialog.show();
                    break;
                case R.id.account_icon:
                case R.id.coach_name:// 个人信息
                    fragment.startActivityForResult(new Intent(fragment.mainActivity, PersonalInfoEditActivity.class),
                            fragment.REQUEST_COACH_DETAIL);
                    RopUtils.showInAnim(fragment.mainActivity);
                    break;
                case R.id.add_team:// 新建班级
                    fragment.treatClickEvent(R.id.top_right_icon);
                    break;
                case R.id.dialog_type_cancel:
                    fragment.typeDialog.dismiss();
                    break;
                case R.id.dialog_cancel:
                    fragment.createDialog.dismiss();
                    break;
                case R.id.dialog_create_ok:// 新建班级：存到本地，再同步到服务器
                    // Blank names are refused with a toast and the dialog stays open.
                    if (fragment.classNameInput.getText().toString().trim().length() == 0) {
                        fragment.showToast("班级名称不能为空");
                        break;
                    }
                    TeamTable team = new TeamTable();
                    team.setTeamName(fragment.classNameInput.getText().toString().trim());
                    team.setMemberNum(0);
                    team.setCoachId(fragment.mainActivity.mApp.getCoachId());
                    team.setOrgId(fragment.orgId);
                    // A null organization name is stored as "", so a private class has orgId 0 and
                    // an empty name.
                    team.setOrgName(fragment.orgName == null ? "" : fragment.orgName);
                    team.setOptType(1);
                    team.setCreateTime(DateUtil.getCurrentTime());
                    team.setUpdateTime(team.getCreateTime());
                    fragment.dataManager.getTeamDao().insert(team);
                    fragment.createDialog.dismiss();
                    // The reload shows the new class at once, even offline; the upload runs only
                    // when the network is available.
                    fragment.loadTeamsFromDb();
                    if (RopUtils.isNetEnabled(fragment.mainActivity)) {
                        fragment.dataManager.uploadSyncData();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
