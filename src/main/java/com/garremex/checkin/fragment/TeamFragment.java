package com.garremex.checkin.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pridatra.base.ImageLoader;
import com.pridatra.net.base.RequestCallback;
import com.pridatra.util.Logger;
import com.pridatra.util.Preferences;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.AlbumActivity;
import com.garremex.checkin.activity.LoginActivity;
import com.garremex.checkin.activity.MainActivity;
import com.garremex.checkin.activity.diary.PunchInHistoryActivity;
import com.garremex.checkin.activity.diary.PunchInTemplateSelectActivity;
import com.garremex.checkin.bean.ImageItem;
import com.garremex.checkin.common.CommonUtils;
import com.garremex.checkin.common.DataManager;
import com.garremex.checkin.common.StorageUtils;
import com.garremex.checkin.model.team.TeamEntity;
import com.garremex.checkin.model.trainee.CoachAlertResp;
import com.garremex.checkin.model.trainee.SimpleCoachDetailResp;
import com.garremex.checkin.view.GuideItem;
import com.garremex.db.Item;
import com.garremex.db.Organization;
import com.garremex.view.wheel.widget.BaseDialog;
import com.garremex.view.wheel.widget.DialogCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

public class TeamFragment extends ZQBaseFragment implements DialogCallback {

    private static final File photoDir = new File(StorageUtils.getPhotoDirPath());// 拍照图片路径

    MainActivity mainActivity;
    private CoachAlertResp coachAlert; // 教练小黄条
    private ListView listView;
    PullToRefreshListView teamListView;// 班级列表
    TeamAdapter teamAdapter;
    private TextView nameText;
    private ImageView avatarView;
    TextSwitcher topSwitcher;
    TextSwitcher bottomSwitcher;
    public View unreadDot;
    ArrayList<Organization> teamList;
    ArrayList<Organization> mTableTeamList;
    private Timer sportTimer;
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
    private final int REQUEST_WALLET = REQUEST_WALLET_BASE + 1;
    private final int REQUEST_UNREAD = REQUEST_WALLET_BASE + 2;
    public View walletDot;
    TextView confirmButton;
    int orgId;// 机构ID
    int dialogType;// 弹框类型
    String orgName;// 机构名
    int demoPosition;

    TeamFragment$MyDialog createDialog;// 新建班级弹框
    BaseDialog actionDialog;// 选择打卡类型弹框
    RelativeLayout rootLayout;
    Dialog pendingDialog;
    Dialog typeDialog;// 选择班级/打卡类型弹框
    TextView dialogTitle;// 类型弹框中“私人”选项
    EditText classNameInput;
    LinearLayout.LayoutParams headerParams;
    View emptyView;
    int resumeState;
    BtAdapter orgAdapter;
    String[] switchTexts; // 小黄条上滑动的字符串
    String[] switchHtmlTexts; // 小黄条上滑动的带格式化的字符串
    private ArrayList<String> orgNames;// 机构名
    int orgCount;// 机构数
    private String photoPath;
    private File photoFile;

    int[] dialogIcons = new int[]{R.drawable.sport_img, R.drawable.sport_camera,
            R.drawable.sport_diary, R.drawable.sport_definition, R.drawable.sport_edit_diray,};
    private final int REQUEST_COACH_DETAIL = REQUEST_WALLET_BASE + 5;

    /**
     * 机构切换
     */
    Runnable refreshRunnable = new OrgSwitchRunnable(this);

    @SuppressLint("HandlerLeak")
    Handler uiHandler = new TeamHandler(this);

    AdapterView.OnItemClickListener itemClickListener = new TeamItemClickListener(this);

    ArrayList<Item> sportItems = new ArrayList<>();

    View.OnClickListener clickListener = new TeamClickListener(this);

    com.handmark.pulltorefresh.library.k<ListView> refreshListener = new TeamRefreshListener(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_team, null);
        initViews(view);
        return view;
    }

    @Override
    public void onClickId(int id) {
        super.onClickId(id);
        switch (id) {
            case R.id.top_back_icon:// 回到顶部
                listView.smoothScrollToPosition(0);
                break;

            case R.id.top_right_icon: // 新建班级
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

    private void initViews(View view) {
        registerClick(view, R.id.top_right_icon);
        registerClick(view, R.id.top_back_icon);
        mainActivity.showGuide(new GuideItem(view.findViewById(R.id.top_right_icon), 0));
        dataManager = mainActivity.account.getDataManager();
        teamListView = (PullToRefreshListView) view.findViewById(R.id.team_list);
        listView = teamListView.l();
        teamAdapter = new TeamAdapter(this, mainActivity);
        View header = createHeaderView();
        listView.addHeaderView(header);
        listView.addFooterView(createFooterView());
        listView.setDividerHeight(CommonUtils.dip2px(mainActivity, 11));
        listView.setAdapter(teamAdapter);
        teamListView.a(refreshListener);
        listView.setOnItemClickListener(itemClickListener);

        sportItems = (ArrayList<Item>) dataManager.getItemDao().queryByCoachId(mainActivity.account.getCoachId());
        demoPosition = Preferences.get("demo_team_position", 0);

        loadTeamsFromDb();
        syncIfOnline();
        loadCoachAlert();
        loadCoachDetail();

        Logger.debug("sportlistsize-->"
                + dataManager.getSportDao().listByCoachId(mainActivity.account.getCoachId()).size());

    }

    /**
     * 选择班级/打卡类型
     */
    public void showTypeDialog() {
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
        orgAdapter.setItems(sportItems);
        switch (dialogType) {
            case 0:
                cancel.setText("取消创建");
                title.setText("选择班级类型");
                title1.setText("选择班级为俱乐部班级，俱乐部将有权限管理该班学员信息");
                title2.setText("『私人班级』将由您个人来管理，教练宝严格保障信息安全");
                dialogTitle.setText("私人班级");

                break;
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
        int screenWidth = CommonUtils.getScreenWidth(getActivity());
        lp.width = screenWidth - CommonUtils.dip2px(getActivity(), 40);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setAttributes(lp);
        dialogBts.setOnItemClickListener(new OrgItemClickListener(this, dialogWindow));
        dialogTitle.setOnClickListener(new PrivateTypeClickListener(this, dialogWindow));

        view.findViewById(R.id.dialog_type_cancel).setOnClickListener(clickListener);
        typeDialog.setContentView(view);
        typeDialog.setCanceledOnTouchOutside(false);
        typeDialog.show();
    }

    // 准备小黄条上滚动的文字
    private void prepareSwitchTexts() {

                orgNames = getOrgNames();
                orgCount = orgNames.size();
                Logger.debug("mOrgSize-->" + orgCount + ",mOrgSize==>" + mTableTeamList.size());
                switchTexts = new String[orgNames.size() + 1];
                switchTexts[0] = "#教练生涯#";
                for (int i = 1; i < orgNames.size() + 1; i++) {
                    switchTexts[i] = "#" + orgNames.get(i - 1) + "#";
                }
                switchHtmlTexts = new String[orgNames.size() + 1];
                if (coachAlert != null) {
                    switchHtmlTexts[0] = "学员<font color=\"#2483cb\">" + coachAlert.memberNum
                            + "</font>人&#160;&#160;&#160;日记<font color=\"#2483cb\">"
                            + coachAlert.diaryNum + "</font>篇&#160;&#160;&#160;被阅读<font color=\"#2483cb\">"
                            + coachAlert.readNum + "</font>次";
                } else {
                    switchHtmlTexts[0] = "学员数&#160;&#160;&#160;日记数&#160;&#160;&#160;阅读数";
                }
                for (int i = 1; i < orgNames.size() + 1; i++) {
                    switchHtmlTexts[i] = "本月授课<font color=\"#2483cb\">" + coachAlert.organizationCheckInfoList.get(i - 1).monthCheckNum + "</font>次&#160;&#160;&#160;共计授课<font color=\"#2483cb\">" + coachAlert.organizationCheckInfoList.get(i - 1).checkNum + "</font>次";
                }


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
        Logger.debug("startTimer.mOrgSize-->" + orgCount);
        prepareSwitchTexts();
        cancelTimer(switchTimer);
        if (orgCount != 0) {

            switchTimer = new Timer();
            switchTimer.schedule(new SwitchTimerTask(this), 500L, 5000L);
        } else {
            topSwitcher.setCurrentText(switchTexts[0]);
            bottomSwitcher.setCurrentText(Html.fromHtml(switchHtmlTexts[0]));
        }

    }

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

    private void cancelTimer(Timer timer) {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        if (mainActivity.account.getName() == null || mainActivity.account.getName().equals("")) {
            nameText.setText("快去个人信息中填写自己的姓名");
        }
        resumeState = 0;
        startTimer();
    }

    public void refreshTeamList() {
        if (teamList == null) {
            return;
        }

        teamAdapter.setDataList(toEntities(teamList));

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
        resetParams();
        params.put("coachId", mainActivity.account.getCoachId());
        params.put("sessionId", mainActivity.account.getSessionId());
        params.put("v", "2.1.5");

        mainActivity.sendRequest(new RequestCallback(this, 10060), params,
                false);
    }

    private void loadCoachDetail() {
        resetParams();
        params.put("v", "2.1.1");
        params.put("coachId", mainActivity.account.getCoachId());
        params.put("sessionId", mainActivity.account.getSessionId());
        mainActivity.sendRequest(new RequestCallback(this, 10051), params, false);
    }

    // 同步班级信息
    final void syncIfOnline() {
        if (CommonUtils.isNetworkAvailable(mainActivity)) {
            DataManager.setSyncCallback(new SyncCallback(this));
            dataManager.syncTeams();
        }
    }

    final void addDemoTeam() {
        if (Preferences.get("show_demo_team", true)) {
            Organization team = new Organization();
            team.setId(Integer.valueOf(-1));
            team.setName("教练宝客服团队");
            if (teamList.size() == 0) {
                demoPosition = 0;
                Preferences.put("demo_team_position", 0);
            } else if (demoPosition > teamList.size()) {
                demoPosition = teamList.size();
                Preferences.put("demo_team_position", demoPosition);
            }
            teamList.add(demoPosition, team);
        }
    }

    @Override
    public void handleResponse(Object result, int requestType) {
        super.handleResponse(result, requestType);

        if (hasError(result))
            return;

        if (10060 == requestType) {
            final CoachAlertResp resp = (CoachAlertResp) result;
            coachAlert = resp;

            startTimer();

            mainActivity.account.setAvatarUrl(resp.avatarUrl);
            mainActivity.account.setName(resp.name);
            mainActivity.account.setCheckNum(resp.checkNum);
            mainActivity.account.setDiaryNum(resp.diaryNum);
            mainActivity.account.setReadNum(resp.readNum);


            refreshBasicInfo();
            Preferences.put("smsSwitch", resp.smsSwitch);
            Preferences.put("teamSmsSwitch", resp.teamSmsSwitch);
            Preferences.put( "groupid", resp.groupId);
            Preferences.put( "photoWallUrl", resp.photoWallUrl);
            Logger.debug("resp.optId-->" + resp.optId + ",OptMaxId-->" + dataManager.getOptMaxId() + ",count-->" + dataManager.getPendingCount());
            if (resp.optId > dataManager.getOptMaxId() || dataManager.getPendingCount() > 0L) {
                Logger.debug("uploadSynchData...");
                dataManager.uploadSyncData();
            }
            updateRedDots(resp);
            startTimer();
        } else if (10051 == requestType) {
            SimpleCoachDetailResp resp = (SimpleCoachDetailResp) result;
            sportItems.clear();
            // 获取教练信息状况
            if (resp.name == null || resp.name.equals("") || resp.mySportList.size() == 0) {
                Intent intent = new Intent(mainActivity, LoginActivity.class);
                intent.putExtra("type", "login");
                startActivity(intent);
                // 登陆非法，退出app登陆
                mainActivity.account.saveLogin(
                        mainActivity.account.getCoachId(), "");
                mainActivity.finish();
            } else {
                if (resp.mySportList.size() > 0) {
                    mainActivity.account.setSportName(resp.mySportList.get(resp.mySportList.size() - 1).name);
                }
                mainActivity.account.setAvatarUrl(resp.avatarUrl);

                refreshBasicInfo();
                Preferences.put( "createOrgStatus", resp.createOrgStatus);
                Preferences.put("checkSmsSwitch", resp.checkSmsSwitch);

                cancelTimer(sportTimer);
                sportTimer = new Timer();
                sportTimer.schedule(new SportListTask(this, resp), 500L);
            }
        }
    }

    /**
     * 更新未读红点和钱包红点
     */
    private void updateRedDots(CoachAlertResp resp) {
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
        Logger.debug("TeamFragment.onActivityResult()");
        if (resultCode != Activity.RESULT_OK) {
            // 恢复默认选项
            orgId = 0;
            orgName = "";

            if (dialogTitle != null) {
                dialogTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_arrow_down, 0, 0, 0);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);

            switch (requestCode) {
                case REQUEST_WALLET:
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
                    demoPosition = Preferences.get(
                            "demo_team_position", 0);
                    loadTeamsFromDb();
                    syncIfOnline();
                    break;
                case 3021:// 从相册选取
                    ArrayList<ImageItem> list = (ArrayList<ImageItem>) data
                            .getSerializableExtra("img_list");
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PunchInTemplateSelectActivity.class);
                    intent.putExtra("photoUrl", list.get(0).imagePath);
                    intent.putExtra("orgName", orgName);
                    intent.putExtra("orgId", orgId);
                    startActivity(intent);
                    CommonUtils.playEnterAnimation(getActivity());
                    break;
                case 3022:// 拍照
                    if (data == null) {
                        if (photoFile != null)
                            photoPath = photoFile.getAbsolutePath();
                        if (photoPath == null) {
                            // 取不到照片路径时延迟处理
                            uiHandler.postDelayed(new CameraRetryRunnable(this), 300);

                            return;
                        }

                        Logger.debug("mPicPath=" + photoPath);
                        CommonUtils.processPhoto(getActivity(), photoPath);
                    }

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

    final void loadTeamsFromDb() {
        teamList = dataManager.getTeamList();

        if (teamList.size() == 0) {
            teamList = new ArrayList<Organization>();
        }

        mTableTeamList = dataManager.getTableTeamList();
        Logger.debug("mTableTeamList.size-->" + teamList.size()
                + ",mTableTeamList.size==>" + dataManager.getTableTeamList().size());
        addDemoTeam();
        teamAdapter.setDataList(toEntities(teamList));
    }

    /**
     * 把班级记录转换为TeamEntity列表
     */
    public ArrayList<TeamEntity> toEntities(ArrayList<Organization> teamList) {

        ArrayList<TeamEntity> teamEntities = new ArrayList<TeamEntity>();

        for (Organization organization : teamList) {
            TeamEntity team = new TeamEntity(organization, false);
            teamEntities.add(team);
        }

        return teamEntities;

    }

    private View createHeaderView() {
        View view = LayoutInflater.from(mainActivity).inflate(R.layout.view_team_header, null);
        view.findViewById(R.id.layout_camera).setOnClickListener(clickListener);
        view.findViewById(R.id.album_icon).setOnClickListener(clickListener);
        view.findViewById(R.id.layout_punch).setOnClickListener(clickListener);
        view.findViewById(R.id.punch_icon).setOnClickListener(clickListener);
        view.findViewById(R.id.account_icon).setOnClickListener(clickListener);
        view.findViewById(R.id.coach_name).setOnClickListener(clickListener);

        mainActivity.showGuide(new GuideItem(view.findViewById(R.id.dialog_name), 0,
                BitmapFactory.decodeResource(getResources(), R.drawable.bg_personalevent_1), 0, 0, 0, CommonUtils.dip2px(mainActivity, 10), 5));

        nameText = (TextView) view.findViewById(R.id.coach_name);
        avatarView = (ImageView) view.findViewById(R.id.account_icon);
        walletDot = view.findViewById(R.id.wallet_dot);
        unreadDot = view.findViewById(R.id.unread_dot);
        topSwitcher = (TextSwitcher) view.findViewById(R.id.top_switcher);
        bottomSwitcher = (TextSwitcher) view.findViewById(R.id.bottom_switcher);
        ImageLoader.load(avatarView, mainActivity.account.getAvatarUrl(), R.drawable.account_icon);
        topSwitcher.setFactory(new TopSwitcherFactory(this));
        bottomSwitcher.setFactory(new BottomSwitcherFactory(this));

        if (!CommonUtils.isNetworkAvailable(mainActivity)) {
            if (mainActivity.account.getName() != null && !mainActivity.account.getName().equals("")) {
                nameText.setText(mainActivity.account.getName());
            } else {
                nameText.setText("快去个人信息中填写自己的姓名");
            }
        } else {
            if (mainActivity.account.getName() != null && !mainActivity.account.getName().equals("")) {
                nameText.setText(mainActivity.account.getName());
            }
        }


        return view;
    }

    public void refreshBasicInfo() {
        if (mainActivity.account.getName() != null && !mainActivity.account.getName().equals("")) {
            nameText.setText(mainActivity.account.getName());
        } else {
            nameText.setText("快去个人信息中填写自己的姓名");
        }
        Logger.debug("setBasicInfo-->" + mainActivity.account.getAvatarUrl());
        ImageLoader.load(avatarView, mainActivity.account.getAvatarUrl(), R.drawable.account_icon);
    }

    private View createFooterView() {
        View view = LayoutInflater.from(mainActivity).inflate(R.layout.view_team_footer, null);
        view.findViewById(R.id.add_team).setOnClickListener(clickListener);
        return view;
    }

    final void scheduleRefresh() {
        uiHandler.postDelayed(new RefreshTeamRunnable(this), 500L);
    }

    /**
     * 新建班级
     */
    public void showCreateClassDialog(boolean isFromSport) {

        createDialog = new TeamFragment$MyDialog(this, mainActivity, R.style.TranslucentDialog);
        View view = LayoutInflater.from(mainActivity).inflate(R.layout.dialog_class_create, null);
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        classNameInput = (EditText) view.findViewById(R.id.dialog_team_name);
        confirmButton = (TextView) view.findViewById(R.id.dialog_create_pending);

        if (orgName != null && orgName.length() > 0) {
            title.setText("创建班级·" + orgName);
        } else {
            title.setText("创建班级");
        }
        // 取消创建
        view.findViewById(R.id.dialog_cancel).setOnClickListener(clickListener);

        view.findViewById(R.id.dialog_create_ok).setOnClickListener(clickListener);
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
        classNameInput.addTextChangedListener(new ClassNameWatcher(this));

        createDialog.setContentView(view);
        createDialog.setCanceledOnTouchOutside(false);
        createDialog.show();
        uiHandler.postDelayed(new ShowKeyboardRunnable(this), 50);
    }

    protected void openCamera() {
        try {
            photoDir.mkdirs();// 如果SD卡中没有这个路径就创建一个
            photoFile = new File(photoDir, CommonUtils.getPhotoFileName());
            startActivityForResult(CommonUtils.getCameraIntent(photoFile),
                    3022);// 打开照相机，并指定存到哪里，照完之后再回调

        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 处理打卡方式弹框中的选择
     */
    @Override
    public void onDialogAction(int type, int position) {
        switch (type) {
            case 120: {
                switch (position) {
                    case R.id.sport_img: {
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
                        CommonUtils.playEnterAnimation(getActivity());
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
}
