/*
 * Runs the coach app's main screen. A side drawer switches one fragment container among eight
 * fragments, each created on first use and given its own title, title background, right-hand
 * button and soft-input mode. Title-bar clicks go to treatClickEvent, which uses mCurFragmentIndex
 * to act on the visible fragment, and the diary popup reports the chosen entry through
 * onTreatClick. Each request method calls initParam, fills the inherited mParams map and sends it
 * with a numeric type that onSuccess matches on. The alert request on resume and on drawer open
 * updates the unread and review flags, and these drive the red dot and the drawer badges.
 */
package com.garremex.checkin.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridatra.base.BaseFragment;
import com.pridatra.common.ILog;
import com.pridatra.common.SharedPreferencesMgr;
import com.special.ResideMenu.ResideMenu;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;
import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.StatisticKey;
import com.garremex.checkin.fragment.CourseListFragment;
import com.garremex.checkin.fragment.DiaryFragment;
import com.garremex.checkin.fragment.PersonalInfoFragment;
import com.garremex.checkin.fragment.RoomChatFragment;
import com.garremex.checkin.fragment.SettingFragment;
import com.garremex.checkin.fragment.SystemMsgFragment;
import com.garremex.checkin.fragment.VideoListFragment;
import com.garremex.checkin.fragment.WalletFragment;
import com.garremex.checkin.model.team.SimpleResp;
import com.garremex.checkin.model.trainee.CoachAlertResp;
import com.garremex.checkin.view.BasePopupWindow;
import com.garremex.checkin.view.GuideItem;
import com.garremex.checkin.view.GuideView;

import java.io.File;

/**
 * Implements PopTreatClick so that the popup built in showCreateNoteDialog, which is given this
 * activity and popup id 1, reports its choice back to onTreatClick.
 */
public class HomeActivity extends BaseTeamActivity implements BasePopupWindow.PopTreatClick {

    /**
     * Created and attached in initMenu. setFragment, resetRedPointView and onKeyDown all use it
     * afterwards.
     */
    ResideMenu resideMenu;

    /**
     * Each fragment field stays null until setFragment first selects that screen. After that the
     * same instance is reused whenever the user returns to it.
     */
    CourseListFragment mFragmentCourseList;

    DiaryFragment mFragmentDiary;

    SystemMsgFragment mFragmentMsg;

    SettingFragment mFragmentSetting;

    WalletFragment mFragmentWallet;

    PersonalInfoFragment mFragmentPer;

    RoomChatFragment mFragmentRoomChat;

    VideoListFragment mFragmentVideoList;

    /**
     * The FRAGMENT_* values are the indexes setFragment switches on and mCurFragmentIndex stores.
     * None of them is 0, the field's starting value.
     */
    static final int FRAGMENT_DIARY_LIST = 1;

    static final int FRAGMENT_SETUP = 2;

    static final int FRAGMENT_WALLET = 3;

    static final int FRAGMENT_SYS_NOTIFICATION = 4;

    static final int FRAGMENT_COURSE_LIST = 5;

    static final int FRAGMENT_PERSONAL_INFO = 6;

    static final int FRAGMENT_ROOM_CHAT = 7;

    /**
     * The PUSH_* values are matched against the "pushtype" intent extra in initView. They share
     * numbers with the FRAGMENT_* values but are a separate set: PUSH_SYS_MSG (2) opens
     * FRAGMENT_SYS_NOTIFICATION (4), not FRAGMENT_SETUP (2).
     */
    static final int PUSH_DIARY = 1;

    static final int PUSH_SYS_MSG = 2;

    static final int PUSH_CUSTOMER_SERVICE = 3;

    static final int FRAGMENT_VIDEO_LIST = 8;

    /**
     * Holds the index of the fragment on screen. It starts at 0, which matches no FRAGMENT_*
     * value, so the first setFragment call always replaces the content.
     */
    private int mCurFragmentIndex;

    private ImageView mMenuDrawerBtn;

    private TextView mFinishBtn;

    private TextView mCancelBtn;

    /**
     * The red dot in the title bar. resetRedPointView shows it while any unread, review or
     * organisation flag is set.
     */
    private ImageView mRedIv;

    private ImageView mBtnRight;

    private ImageView mTitleBg;

    private TextView mTitleTv;

    /**
     * mUnread and mNewReviewCnt are filled from the alert response and only count as set when they
     * equal exactly 1. mNewOrgStatus works the same way. mUnreadOrgan counts as set whenever it is
     * nonzero.
     */
    private int mUnread;

    private int mNewOrgStatus;

    private int mNewReviewCnt;

    private int mUnreadOrgan;

    static final int REQUEST_CODE_PERSONALINFO_EDIT = 1111;

    /**
     * Rebuilt each time showCreateNoteDialog runs. onTreatClick closes it once a choice is made.
     */
    private BasePopupWindow menuWindow;

    private ProgressDialog mDialog;

    private static final int IMAGE = 1;

    /** 拍照上传图片 **/
    private static final int CAMERA_WITH_DATA = 3023;

    /** Constant represents of photo picked data from internal. **/
    private static final int PHOTO_PICKED_WITH_DATA = 3021;

    /** Constant represents of photo picked data from third app. **/
    private static final int PHOTO_PICKED_WITHOUT_DATA = 3022;

    /** The photo directory. **/
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");

    /** The photo file. **/
    private File mCurrentPhotoFile;

    private String mPicPath;

    /**
     * Click listener for the drawer entries. Most entries switch fragments through setFragment,
     * which also closes the drawer. The scan entry starts a separate activity and leaves the
     * drawer as it is.
     */
    private View.OnClickListener menuOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.custom_layout:
                    setFragment(FRAGMENT_ROOM_CHAT);
                    break;
                case R.id.user_info_layout:
                    onEvent(StatisticKey.EVENT_CLASSLIST_USERCENTER);
                    setFragment(FRAGMENT_PERSONAL_INFO);
                    break;
                case R.id.courses_layout:
                    onEvent(StatisticKey.EVENT_INDEX_CLASSMANAGE);
                    setFragment(FRAGMENT_COURSE_LIST);
                    break;
                case R.id.log_layout:
                    onEvent(StatisticKey.EVENT_INDEX_DAIRY);
                    setFragment(FRAGMENT_DIARY_LIST);
                    break;
                case R.id.video_layout:
                    setFragment(FRAGMENT_VIDEO_LIST);
                    break;
                case R.id.wallet_layout:
                    onEvent(StatisticKey.EVENT_INDEX_BONUS);
                    setFragment(FRAGMENT_WALLET);
                    break;
                case R.id.system_layout:
                    onEvent(StatisticKey.EVENT_INDEX_MESSAGE);
                    setFragment(FRAGMENT_SYS_NOTIFICATION);
                    break;
                case R.id.setup_layout:
                    setFragment(FRAGMENT_SETUP);
                    break;
                case R.id.scan_layout:
                	Intent scan = new Intent(HomeActivity.this, CaptureActivity.class);
                	startActivity(scan);
                	onEvent(StatisticKey.EVENT_INDEX_SCAN);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Read once from the launch intent in initView. It is 0 when the extra is missing, and 0 falls
     * through to the course list.
     */
    private int mPushType;

    /**
     * Created during construction, so its looper is the UI thread's. Runnables posted from the
     * push registration callback therefore run on the UI thread.
     */
    Handler mHandler = new Handler();

    /**
     * initView must run before setUmeng, because the views and the drawer have to exist before any
     * request callback can touch them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setUmeng();
    }

    /**
     * Requests fresh alert data on every return to the screen, so badges cleared or set elsewhere
     * are picked up each time.
     */
    @Override
    protected void onResume() {
        getCoachAlertInfo();
        super.onResume();
    }

    /**
     * The order matters here. setContentView comes before findViewById. initMenu and the title
     * view lookups come before the first setFragment, because setFragment writes to the title
     * views and, for the system message screen, calls resideMenu without a null check.
     */
    @SuppressLint("NewApi")
    private void initView() {
        mPushType = getIntent().getIntExtra("pushtype", 0);
        ILog.d("mPushType-->" + mPushType);
        if(RopUtils.getAPIVersion() > 10){
            if(getActionBar() != null){
                getActionBar().hide();
            }
        }
        setContentView(R.layout.layout_home);
        initMenu();
        setOnClickListener(R.id.btn_finish);
        setOnClickListener(R.id.btn_menu_drawer);
        setOnClickListener(R.id.btn_right);
        setOnClickListener(R.id.btn_cancel);

        mMenuDrawerBtn = (ImageView)findViewById(R.id.btn_menu_drawer);
        mBtnRight = (ImageView)findViewById(R.id.btn_right);
        mFinishBtn = (TextView)findViewById(R.id.btn_finish);
        mCancelBtn = (TextView)findViewById(R.id.btn_cancel);
        mRedIv = (ImageView)findViewById(R.id.iv_red);
        mTitleBg = (ImageView)findViewById(R.id.title_bg);
        mTitleTv = (TextView)findViewById(R.id.txt_title);
        
        mDialog = ProgressDialog.show(this, "正在上传...", "请稍候...", true, false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.dismiss();
        
        // On API 14 and above this asks the system to hide the navigation bar for the decor view.
        if (Build.VERSION.SDK_INT >= 14) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // 自动更新更新
        UmengUpdateAgent.update(getApplicationContext());
        UmengUpdateAgent.setUpdateListener(null);

        // Chooses the starting screen from the push type. Example: a launch with pushtype 3 opens
        // the assistant chat, while any value other than 1, 2 or 3 opens the course list.
        if(mPushType == PUSH_DIARY){
            setFragment(FRAGMENT_DIARY_LIST);
        } else if (mPushType == PUSH_SYS_MSG) {
            setFragment(FRAGMENT_SYS_NOTIFICATION);
        } else if (mPushType == PUSH_CUSTOMER_SERVICE) {
            setFragment(FRAGMENT_ROOM_CHAT);
        } else {
            setFragment(FRAGMENT_COURSE_LIST);
        }
    }

    /**
     * Builds the drawer with swiping turned off in both directions. The only place this code opens
     * it is the drawer button in treatClickEvent.
     */
    private void initMenu(){
        resideMenu = new ResideMenu(this, menuOnClick);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);
        resideMenu.attachToActivity(this);
        // The drawer shows the stored user name. If that is null or empty, it falls back to the
        // "phone" preference, which defaults to an empty string.
        String name = "";
        if(mApp.getUName() != null && !mApp.getUName().equals("")){
            name = mApp.getUName();
        } else {
            name = SharedPreferencesMgr.getString("phone", "");
        }
        resideMenu.setUserName(name);
        resideMenu.setMenuListener(new ResideMenu.OnMenuListener() {

            // Opening the drawer logs an event, hides the chat fragment's keyboard if that
            // fragment exists, and refreshes the alert data so the badges are current.
            @Override
            public void openMenu() {
                onEvent(StatisticKey.EVENT_COACH_EXPANDSLIDEBAR_TOUCH);
                if(mFragmentRoomChat != null){
                    hideKeyboard(mFragmentRoomChat.getEditTextContent());
                }
                getCoachAlertInfo();
            }

            @Override
            public void closeMenu() {

            }
        });
    }

    /**
     * Does nothing to the content when index equals the current screen, but still closes an open
     * drawer. Example: tapping the course entry while already on the course list only closes the
     * drawer.
     */
    private void setFragment(int index){
        if(mCurFragmentIndex != index){
            BaseFragment fragment = null;
            switch (index) {
                case FRAGMENT_DIARY_LIST:
                    if(mFragmentDiary == null){
                        mFragmentDiary = new DiaryFragment();
                    }
                    fragment = mFragmentDiary;
                    mTitleTv.setText("训练日记");
                    mTitleBg.setBackgroundResource(R.drawable.title_bg3);
                    mBtnRight.setImageResource(R.drawable.btn_add_selector);
                    mBtnRight.setVisibility(View.VISIBLE);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    break;
                case FRAGMENT_SETUP:
                    if(mFragmentSetting == null){
                        mFragmentSetting = new SettingFragment();
                    }
                    fragment = mFragmentSetting;
                    mTitleTv.setText("设置");
                    mTitleBg.setBackgroundResource(R.drawable.title_bg1);
                    mBtnRight.setVisibility(View.GONE);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    break;
                case FRAGMENT_WALLET:
                    if(mFragmentWallet == null){
                        mFragmentWallet = new WalletFragment();
                    }
                    fragment = mFragmentWallet;
                    mTitleTv.setText("我的钱包");
                    mTitleBg.setBackgroundResource(R.drawable.title_bg1);
                    mBtnRight.setVisibility(View.GONE);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    break;
                case FRAGMENT_SYS_NOTIFICATION:
                    if(mFragmentMsg == null){
                        mFragmentMsg = new SystemMsgFragment();
                    }
                    fragment = mFragmentMsg;
                    mTitleTv.setText("消息");
                    mTitleBg.setBackgroundResource(R.drawable.title_bg1);
                    mBtnRight.setVisibility(View.GONE);
                    // Opening the message screen counts as reading the messages. It clears the
                    // unread flag and the drawer's system badge locally, before any new alert
                    // response arrives.
                    mUnread = 0;
                    resideMenu.setSystemNotify(false);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    break;
                case FRAGMENT_COURSE_LIST:
                    if(mFragmentCourseList == null){
                        mFragmentCourseList = new CourseListFragment();
                    }
                    fragment = mFragmentCourseList;
                    mTitleTv.setText("班级管理");
                    mTitleBg.setBackgroundResource(R.drawable.title_bg1);
                    mBtnRight.setImageResource(R.drawable.btn_edit_selector);
                    mBtnRight.setVisibility(View.VISIBLE);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    break;
                case FRAGMENT_PERSONAL_INFO:
                    if(mFragmentPer == null){
                        mFragmentPer = new PersonalInfoFragment();
                    }
                    fragment = mFragmentPer;
                    mTitleTv.setText("教练中心");
                    mTitleBg.setBackgroundResource(R.drawable.title_bg1);
                    mBtnRight.setImageResource(R.drawable.btn_edit_selector);
                    mBtnRight.setVisibility(View.VISIBLE);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    break;
                case FRAGMENT_ROOM_CHAT:
                    if(mFragmentRoomChat == null){
                        mFragmentRoomChat = new RoomChatFragment();
                    }
                    fragment = mFragmentRoomChat;
                    mTitleTv.setText("个人助手");
                    mTitleBg.setBackgroundResource(R.drawable.title_bg1);
                    mBtnRight.setVisibility(View.GONE);
                    // Only the chat screen uses ADJUST_RESIZE, so its input field stays above the
                    // keyboard. Every other screen uses ADJUST_PAN.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    break;
                case FRAGMENT_VIDEO_LIST:
                    if(mFragmentVideoList == null){
                        mFragmentVideoList = new VideoListFragment();
                    }
                    fragment = mFragmentVideoList;
                    mTitleTv.setText("短视频");
                    mTitleBg.setBackgroundResource(R.drawable.title_bg1);
                    mBtnRight.setVisibility(View.VISIBLE);
                    mBtnRight.setImageResource(R.drawable.home_btn_record_selector);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    break;
                default:
                    break;
            }
            // The index is stored before the replacement, so it tracks the requested index even if
            // no case matched and fragment is still null.
            mCurFragmentIndex = index;
            if(fragment != null){
                replaceContent(fragment, R.id.fragment_content);
            }
        }
        if(resideMenu != null && resideMenu.isOpened()){
            resideMenu.closeMenu();
        }
    }

    /**
     * Calls the superclass first, then routes title-bar ids. Finish and cancel always act on the
     * course list fragment. The right-hand button acts on whichever screen mCurFragmentIndex
     * names, and does nothing for screens not listed.
     */
    @Override
    public void treatClickEvent(int id) {
        super.treatClickEvent(id);
        switch (id) {
        case R.id.btn_finish:
            changeCreateLayout(false);
            mFragmentCourseList.finishClick();
            break;
        case R.id.btn_cancel:
            changeCreateLayout(true);
            mFragmentCourseList.cancelClick();
            break;
        case R.id.btn_menu_drawer:
            resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            break;
        case R.id.btn_right:
            // On the course list, the right-hand button puts the fragment into rename mode and
            // swaps the title bar to the finish layout. The red dot is also hidden if it was
            // showing.
            if(mCurFragmentIndex == FRAGMENT_COURSE_LIST){
                mFragmentCourseList.toEdit();
                mFragmentCourseList.setmRenaming(true);
                changeRenameLayout(true);
                if(mRedIv.getVisibility() == View.VISIBLE){
                    mRedIv.setVisibility(View.INVISIBLE);
                }
            } else if (mCurFragmentIndex == FRAGMENT_DIARY_LIST) {
                showCreateNoteDialog();
            } else if (mCurFragmentIndex == FRAGMENT_PERSONAL_INFO) {
                Intent it = new Intent(this, PersonalInfoEditActivity.class);
                startActivityForResult(it, REQUEST_CODE_PERSONALINFO_EDIT);
                RopUtils.showInAnim(this);
            } else if (mCurFragmentIndex == FRAGMENT_VIDEO_LIST) {
                mFragmentVideoList.toRecord();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Logs the create event and then shows popup id 1, anchored to the title bar. onTreatClick
     * handles the entry the user taps.
     */
    public void showCreateNoteDialog() {
        onEvent(StatisticKey.EVENT_DIARYLIST_CREATE);
        menuWindow = BasePopupWindow.getWindow(this, 1, R.array.pop_content_video_image, R.array.pop_drawable_video_image, R.array.pop_trate_drawable1, R.array.pop_halo);
        menuWindow.showAtLocation((View) findViewById(R.id.layout_title_bar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Registers the push agent with a callback that posts the new registration id to the UI
     * thread. It also sends the cached id at once when one exists, so the bind request can go out
     * twice: once now and once when the callback fires.
     */
    private void setUmeng(){
        PushAgent mPushAgent = PushAgent.getInstance(mApp);
        mPushAgent.enable(new IUmengRegisterCallback() {

            @Override
            public void onRegistered(final String id) {
                ILog.d("onRegistered-->" + id);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        setUmeng(id);
                    }
                });
            }
        });
        String device_token = UmengRegistrar.getRegistrationId(this);
        if(device_token != null){
            setUmeng(device_token);
        }
        ILog.d("device_token-->" + device_token);
    }

    /**
     * Sends request type 95 with the app and device details. Example: versionName "2.1" on SDK 23
     * sends appVersion "V2.1" and osVersion "OS=android|MODE=<model>|SDK=23". If the package
     * lookup fails, appVersion is just "V".
     */
    private void setUmeng(String uid){
        initParam();
        mParams.put("appVersion", "V" + getVersion());
        mParams.put("v", "4.0");
        StringBuffer os = new StringBuffer();
        os.append("OS=android|");
        os.append("MODE=" + android.os.Build.MODEL + "|");
        os.append("SDK=" + android.os.Build.VERSION.SDK_INT);
        mParams.put("osVersion", os.toString());
        mParams.put("deviceToken", uid);
        sendRequest(95, mParams, false);
    }

    private void uploadAvatar(String imgType){
        initParam();
        mParams.put("coachId", mApp.getCoachId());
        mParams.put("sessionId", mApp.getSession());
        mParams.put("fileExtName", imgType);
        mParams.put("v", "5.0");
        sendRequest(10008, mParams, false);
    }

    /**
     * Sends request type 10060 with the coach id and session. onSuccess then passes the response
     * into setPersonalInfo and the app-wide settings.
     */
    private void getCoachAlertInfo(){
        initParam();
        mParams.put("coachId", mApp.getCoachId());
        mParams.put("sessionId", mApp.getSession());
        mParams.put("v", "1.4.0");
        sendRequest(10060, mParams, false);
    }

    /**
     * Returns the manifest versionName. If the package manager cannot find this package, it
     * returns an empty string instead.
     */
    private String getVersion() {
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packInfo;
        String version = "";
        try {
            packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Stores the counts and profile data, then pushes the avatar and name into the drawer, using
     * the same phone fallback as initMenu for an empty name. It ends with resetRedPointView so the
     * badges match the new counts.
     */
    public void setPersonalInfo(int unRead, String name, String avatarUrl, int newReviewCnt){
        mUnread = unRead;
        mNewReviewCnt = newReviewCnt;
        mApp.setHeaderViewUrl(avatarUrl);
        mApp.setUName(name);
        resideMenu.setUserImage(avatarUrl);
        if(name != null && !name.equals("")){
            resideMenu.setUserName(name);
        } else {
            resideMenu.setUserName(SharedPreferencesMgr.getString("phone", ""));
        }
        resetRedPointView();
    }

    /**
     * Only stores the value. The badges change at the next resetRedPointView call.
     */
    public void setUnreadOrgan(int mUnreadOrgan) {
        this.mUnreadOrgan = mUnreadOrgan;
    }

    /**
     * Sets the organisation badge from mNewOrgStatus first, then checks the other flags in
     * priority order: unread, then review, then organisation count. In the final branch the
     * organisation badge is cleared again. Example: mNewOrgStatus 1 with every other flag 0 sets
     * the badge, and the else branch then clears it.
     */
    public void resetRedPointView(){
        if(mNewOrgStatus == 1){
            resideMenu.setOrgNotify(true);
        } else {
            resideMenu.setOrgNotify(false);
        }
        if(mUnread == 1){
            mRedIv.setVisibility(View.VISIBLE);
            resideMenu.setSystemNotify(true);
        } else if(mNewReviewCnt == 1) {
            mRedIv.setVisibility(View.VISIBLE);
            resideMenu.setLogNotify(true);
        } else if (mUnreadOrgan != 0){
            mRedIv.setVisibility(View.VISIBLE);
            resideMenu.setSystemNotify(false);
            resideMenu.setLogNotify(false);
        } else {
            mRedIv.setVisibility(View.INVISIBLE);
            resideMenu.setOrgNotify(false);
            resideMenu.setSystemNotify(false);
            resideMenu.setLogNotify(false);
        }
    }

    /**
     * The true argument restores the normal title bar and recomputes the red dot. The false
     * argument shows finish and cancel in place of the drawer and right-hand buttons, and hides
     * the dot while editing.
     */
    public void changeCreateLayout(boolean flag){
        if(flag){
            mMenuDrawerBtn.setVisibility(View.VISIBLE);
            mFinishBtn.setVisibility(View.INVISIBLE);
            mBtnRight.setVisibility(View.VISIBLE);
            mCancelBtn.setVisibility(View.GONE);
            resetRedPointView();
        } else {
            mBtnRight.setVisibility(View.GONE);
            mMenuDrawerBtn.setVisibility(View.GONE);
            mFinishBtn.setVisibility(View.VISIBLE);
            mCancelBtn.setVisibility(View.VISIBLE);
            mRedIv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unlike changeCreateLayout, the true argument leaves the cancel button as it is. Both
     * branches end by recomputing the red dot, so the dot can show again while in rename mode.
     */
    public void changeRenameLayout(boolean flag){
        if(flag){
            mMenuDrawerBtn.setVisibility(View.GONE);
            mBtnRight.setVisibility(View.GONE);
            mFinishBtn.setVisibility(View.VISIBLE);
        } else {
            mMenuDrawerBtn.setVisibility(View.VISIBLE);
            mFinishBtn.setVisibility(View.GONE);
            mCancelBtn.setVisibility(View.GONE);
            mBtnRight.setVisibility(View.VISIBLE);
        }
        resetRedPointView();
    }

    /**
     * Lets the superclass handle the response first. Responses that isFail rejects are ignored
     * here. The request type decides which response class obj is cast to.
     */
    @Override
    public void onSuccess(Object obj, int reqType) {
        super.onSuccess(obj, reqType);
        if (!isFail(obj)) {
            if(95 == reqType){
                SimpleResp resp = (SimpleResp)obj;
                // A nonzero flag means the binding was not accepted. It is only logged, with
                // nothing retried.
                if(resp.flag != 0){
                    ILog.d("bind umeng false " + resp.msg);
                }
            } else if (10060 == reqType) {
                CoachAlertResp resp = (CoachAlertResp)obj;
                // The organisation status has to be stored before setPersonalInfo, because that
                // method ends in resetRedPointView, which reads it.
                mNewOrgStatus = resp.newOrgStatus;
                setPersonalInfo(resp.unread, resp.name, resp.avatarUrl, resp.newReviewCnt);
                mApp.setmSmsSwitch(resp.smsSwitch);
                mApp.setTeamSmsSwitch(resp.teamSmsSwitch);
                SharedPreferencesMgr.setString("groupid", resp.groupId);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ILog.d("onActivityResult...");
        // Results other than RESULT_OK are passed straight to the superclass.
        if (resultCode == android.app.Activity.RESULT_OK) {
            switch (requestCode) {
            // Request code 10 is the one onTreatClick uses for the diary editors. The diary list
            // goes back to page 1 and tab 0 and reloads, so a new entry shows at the top.
            case 10:
                if (mFragmentDiary != null) {
                    mFragmentDiary.setmPageNumber(1);
                    mFragmentDiary.resetTabView(0);
                    mFragmentDiary.getDiaryList();
                }
                break;
            case 11:
                getCoachAlertInfo();
                break;
            case REQUEST_CODE_PERSONALINFO_EDIT:
                mFragmentPer.getCoachDetail();
                break;
            default:
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Time of the last back press that was not consumed elsewhere, in milliseconds. It is 0 until
     * the first such press.
     */
    long quit_time;

    /**
     * Back closes an open drawer first. Otherwise the course list may consume it, and if not, a
     * second press within 3 seconds quits. Example: a press at t, then another at t+2000 quits,
     * while a press at t+4000 only shows the toast again. The key is always reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(resideMenu.isOpened()){
                resideMenu.closeMenu();
            } else {
                boolean value = treatFragmentBackkey();
                if(!value){
                    long curtime = System.currentTimeMillis();
                    if(quit_time == 0 || (curtime - quit_time) > 3 * 1000){
                        showToast("再按一次退出");
                    } else {
                        quit();
                    }
                    quit_time = System.currentTimeMillis();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the course list fragment is asked to handle back. Every other screen returns false,
     * which lets onKeyDown run its quit logic.
     */
    private boolean treatFragmentBackkey(){
        boolean value = false;
        if(mCurFragmentIndex == FRAGMENT_COURSE_LIST){
            value = mFragmentCourseList.treatBackkey();
        }
        return value;
    }

    /**
     * Handles popup id 1. Entries 1 and 2 open the standard diary editor with type "photo" or
     * "take". Entry 3 opens the video editor and entry 4 a separate diary activity. Entry 11
     * closes the popup without starting anything. Any other index opens the standard editor with
     * no type extra.
     */
    @Override
    public void onTreatClick(int popId, int index) {
        switch (popId) {
        case 1:
            Intent create = new Intent(this, NewDiaryEditAcitity.class);
            switch (index) {
            case 1:
                create.putExtra("type", "photo");
                break;
            case 2:
                create.putExtra("type", "take");
                break;
            case 3:
            	create = new Intent(this, VideoDiaryEditAcitity.class);
                create.putExtra("type", "video");
                break;
            case 4:
                onEvent(StatisticKey.EVENT_DIARY_NEW_SELECT_PRO);
                create = new Intent(this, SpartaDiaryActivity.class);
                break;
            case 11:
                menuWindow.miss();
                return;
            default:
                break;
            }
            menuWindow.dismiss();
            // Started with request code 10, which makes onActivityResult reload the diary list
            // when the editor returns RESULT_OK.
            startActivityForResult(create, 10);
            RopUtils.showInAnim(this);
            break;
        default:
            break;
        }
    }

    /** 新手引导层：高亮引导的控件，点一下收起 */
    private GuideView mGuideView;

    /**
     * The overlay is created and added over the whole content only once. Later calls just add
     * another item to the same view, and tapping the overlay hides it without removing it.
     */
    public void showGuide(GuideItem item) {
        if (mGuideView == null) {
            mGuideView = new GuideView(this);
            mGuideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mGuideView.setVisibility(View.GONE);
                }
            });
            addContentView(mGuideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mGuideView.addItem(item);
    }
}
