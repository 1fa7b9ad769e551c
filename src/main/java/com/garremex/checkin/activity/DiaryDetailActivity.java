/*
 * Shows one diary, either the user's own or a recommended one, as a single RecyclerView list, and
 * drives its menu, share, edit, delete and comment paging. initView reads the intent extras and
 * sends one detail request. onSuccess then hands the parsed response to the inner RecyclerAdapter,
 * which lays out a diary header, the diary entries, a comment header, the comments or a no-comment
 * row, and an optional load-more footer. The more button stays disabled until that first response
 * is bound, because the menu actions read the adapter's response. Popup choices return through
 * onTreatClick, and the edit screen's result returns through onActivityResult, which reloads and
 * closes.
 */
package com.garremex.checkin.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridatra.base.BaseImageLoader;
import com.pridatra.common.ILog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.garremex.checkin.CheckInApp;
import com.garremex.checkin.R;
import com.garremex.checkin.adapter.ViewHolderDiaryItem;
import com.garremex.checkin.common.DateUtil;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.diary.GetDiaryDetailResp;
import com.garremex.checkin.model.diary.ReviewEntity;
import com.garremex.checkin.model.diary.ReviewListResp;
import com.garremex.checkin.model.diary.ShareContentItemEntity;
import com.garremex.checkin.model.diary.SimpleCommentEntity;
import com.garremex.checkin.model.team.SimpleResp;
import com.garremex.checkin.view.BasePopupWindow;
import com.garremex.db.Diary_Video;
import com.garremex.db.Diary_VideoDao;

import java.util.ArrayList;

/**
 * 日记详情和编辑推荐
 */
@SuppressLint("NewApi")
public class DiaryDetailActivity extends XBaseActivity implements BasePopupWindow.PopTreatClick {

    // 删除
    private static final int DELETE_DIARY = 3;

    // 分享
    private static final int SHARE_DIARY = 2;

    // 编辑
    private static final int EDIT_DIARY = 1;

    // 草稿
    private static final int EDIT_DIARY_DRAFT = 4;

    /**
     * Disabled in initView and enabled only in onSuccess after setData. The menu actions call
     * isVideo and getCommentTxt, which read the adapter's response.
     */
    private ImageView mMoreBtn;// 更多按钮

    private TextView mTxtTitle;

    /**
     * Set to true when an edit of a personal diary returns RESULT_OK. Together with tabIndex it
     * decides whether leaving reports RESULT_OK or RESULT_CANCELED.
     */
    private boolean mFlag;

    private String mDiaryId;// 日记id

    private String mType = "";

    /**
     * Menu popup for personal diaries. Its popId is EDIT_DIARY or EDIT_DIARY_DRAFT depending on
     * saveType.
     */
    private BasePopupWindow mMenuWindow;

    /**
     * title, titleUrl, content, contentUrl and imgUrl are copied from the detail response's
     * shareContent in onSuccess and passed to showShare. They stay empty strings when the response
     * has no shareContent.
     */
    private String title = "";

    private String titleUrl = "";

    private String content = "";

    /**
     * onTreatClick appends a per-channel suffix to this URL before sharing, so each channel gets a
     * different link.
     */
    private String contentUrl = "";

    private String imgUrl = "";

    /**
     * headerView and footView are inflated once in onCreateViewHolder and reused for every holder
     * of their type. ViewHolderFooter attaches the load-more click to footView.
     */
    private View headerView;
    private View commentHeaderView;
    private View footView;
    /**
     * Intent extra with a default of 0. When it is non-zero, leaving the screen always reports
     * RESULT_OK.
     */
    private int tabIndex;
    RecyclerAdapter mRecyclerAdapter;
    // 默认0：日记，1：编辑推荐
    int curType;

    /**
     * A value of 2 makes the more button open the draft menu with popId EDIT_DIARY_DRAFT instead
     * of the regular edit menu.
     */
    private int saveType;

    /**
     * Queried by server file name when the video editor is opened, so an existing local record is
     * passed rather than one rebuilt from the response.
     */
    private Diary_VideoDao dao;

    private String avatarUrl;

    /**
     * Holds the same list object as the response's commentList. It therefore also contains the
     * placeholder entry that RecyclerAdapter.setData adds when that list arrives empty. The list
     * is sent to the edit screens, and its first entry supplies the video fields.
     */
    private ArrayList<SimpleCommentEntity> mList;

    /**
     * There is one page counter per list type, with a page size of 10. Both counters start at 1,
     * and loadMoreComment increments before sending, so the first load-more asks for page 2, then
     * page 3, and so on.
     */
    int pageNumCommon = 1;
    int pageNumReccomand = 1;
    final int pageSize = 10;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_diary_detail);

        // 隐藏导航栏
        if (Build.VERSION.SDK_INT >= 14) {
            // SYSTEM_UI_FLAG_HIDE_NAVIGATION exists from API 14, hence the version check before
            // hiding the navigation bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        initView();
    }

    private void initView() {
        // The caller must supply the "type" extra, because mType.equals is called on it further
        // down and again in later handlers.
        mDiaryId = getIntent().getStringExtra("diaryId");
        mType = getIntent().getStringExtra("type");
        tabIndex = getIntent().getIntExtra("tabIndex", 0);
        saveType = getIntent().getIntExtra("saveType", 0);
        ILog.d("mDiaryId-->" + mDiaryId);
        dao = CheckInApp.getDaoSession(this).getDiary_VideoDao();
        setOnClickListener(R.id.btn_back);
        setOnClickListener(R.id.btn_more);
        // The adapter is created before any request is sent, so it already exists when onSuccess
        // calls setData on it.
        initRecycle();
        mMoreBtn = (ImageView) findViewById(R.id.btn_more);
        mTxtTitle = (TextView) findViewById(R.id.txt_title);
        mMoreBtn.setEnabled(false);
        // "diary" selects the personal flow: curType 0, the more icon and request 10040. Any other
        // type selects the recommended flow: curType 1, the share icon and request 43.
        if (mType.equals("diary")) {
            mTxtTitle.setText("日记详情");
            curType = 0;
            mMoreBtn.setImageResource(R.drawable.btn_more_selector);
            getDiaryDetail();
        } else {
            mTxtTitle.setText("编辑推荐");
            curType = 1;
            mMoreBtn.setImageResource(R.drawable.btn_share_selector);
            getRecommendDiaryDetail();
        }
    }

    /**
     * One vertical linear list holds every row type, and the adapter decides each row's type from
     * its position.
     */
    private void initRecycle() {
        mRecyclerAdapter = new RecyclerAdapter();
        RecyclerView rv = (RecyclerView) findViewById(R.id.recyclerview_vertical);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(mRecyclerAdapter);
    }


    /**
     * 获取日记详情。
     *
     */
    private void getDiaryDetail() {
        // Request type 10040 is matched in onSuccess by the same branch as 43, so both detail
        // requests fill the screen the same way.
        initParam();
        mParams.put("v", "1.2.1");
        mParams.put("diaryId", mDiaryId);
        sendRequest(10040, mParams, false);
    }

    /**
     * Sent only from the delete confirmation popup. A flag of 0 in the 10041 response closes the
     * screen with RESULT_OK.
     */
    private void deleteDiary() {
        initParam();
        mParams.put("v", "3.0");
        mParams.put("diaryId", mDiaryId);
        sendRequest(10041, mParams, false);
    }

    /**
     * Uses the same parameters as getDiaryDetail but request type 43. Its response is also parsed
     * as GetDiaryDetailResp.
     */
    private void getRecommendDiaryDetail() {
        initParam();
        mParams.put("v", "1.2.1");
        mParams.put("diaryId", mDiaryId);
        sendRequest(43, mParams, false);
    }

    /**
     * 加载更多
     *
     */
    private void loadMoreComment(){
        // Besides the diary id, this adds the coach id and session. curType picks the page counter
        // and the request type (10056 or 10057); onSuccess parses both responses as ReviewListResp
        // and appends them.
        initParam();
        mParams.put("v", "5.0");
        mParams.put("coachId", mApp.getCoachId());
        mParams.put("sessionId", mApp.getSession());
        mParams.put("diaryId", mDiaryId);
        mParams.put("pageSize", pageSize);
        if (curType == 0){
            pageNumCommon ++;
            mParams.put("pageNumber", pageNumCommon);
            sendRequest(10056, mParams, false);
        }else {
            pageNumReccomand++;
            ILog.d("diaryId-->"+mDiaryId+",pageSize-->"+pageSize+",pageNumReccomand-->"+pageNumReccomand);
            mParams.put("pageNumber", pageNumReccomand);
            sendRequest(10057, mParams, false);
        }
    }

    /**
     * Attached to the shared footer view, so tapping the load-more row requests the next comment
     * page.
     */
    View.OnClickListener footClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadMoreComment();
        }
    };

    @Override
    public void treatClickEvent(int clickId) {
        super.treatClickEvent(clickId);
        switch (clickId) {
            // The load-more id is handled the same way as a footer tap.
            case R.id.layout_load_more:
                loadMoreComment();
                break;
            case R.id.btn_back:
                // Reports RESULT_CANCELED only when no edit succeeded and tabIndex is 0, otherwise
                // RESULT_OK. onKeyDown applies the same rule to the hardware back key.
                if (!mFlag && tabIndex == 0) {
                    setResult(RESULT_CANCELED);
                } else {
                    setResult(RESULT_OK);
                }
                finish();
                RopUtils.showOutAnim(this);
                break;
            case R.id.btn_more:
                if (mType.equals("diary")) {
                    // A draft (saveType 2) gets its own item arrays and popId. onTreatClick
                    // interprets the tapped index by popId, and in the draft menu delete is index
                    // 2 instead of 3.
                    if(saveType==2){
                        mMenuWindow = BasePopupWindow.getWindow(this, EDIT_DIARY_DRAFT,
                                R.array.pop_content_editdiary_draft, R.array.pop_drawable_editdiary_draft,
                                R.array.pop_trate_drawable1, null);
                    }else{
                        mMenuWindow = BasePopupWindow.getWindow(this, EDIT_DIARY,
                                R.array.pop_content_editdiary_video, R.array.pop_drawable_editdiary_video,
                                R.array.pop_trate_drawable1, null);
                    }

                    mMenuWindow.showAtLocation((View) findViewById(R.id.layout_title_bar),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    //分享编辑推荐日记
                    if (mMenuWindow != null) {
                        mMenuWindow.miss();
                    }
                    // Recommended diaries skip the menu and open the share popup directly. Type 1
                    // marks that origin, so index 11 in onTreatClick only closes the popup instead
                    // of reopening the menu.
                    type = 1;
                    shareWindow = BasePopupWindow.getWindow(this, SHARE_DIARY, R.array.pop_content_sharediary,
                            R.array.pop_drawable_sharediary, R.array.pop_trate_drawable1, null);
                    shareWindow.showAtLocation((View) findViewById(R.id.layout_title_bar),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                // Opening any popup puts every tracked diary item into status 1, the same value
                // onPause uses.
                mRecyclerAdapter.pauseVideo();
                break;
            default:
                break;
        }
    }

    /**
     * Opens shareContent.siteUrl with whatever app handles ACTION_VIEW. It does nothing when there
     * is no share content or no siteUrl.
     */
    private void startWebView() {
        ShareContentItemEntity entity = mRecyclerAdapter.getShareContent();
        if (entity != null && entity.siteUrl != null) {
            Uri uri = Uri.parse(entity.siteUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ILog.d("onActivityResult:requestCode-->" + requestCode + ",resultCode-->" + resultCode);
        // Request code 10 comes from the edit intents in onTreatClick. For a personal diary mFlag
        // is set first, a reload is requested, and then the screen reports RESULT_OK to its caller
        // and finishes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    if (mType.equals("diary")) {
                        ILog.d("getDiaryDetail...");
                        mFlag = true;
                        getDiaryDetail();
                    } else {
                        ILog.d("getRecommendDiaryDetail...");
                        getRecommendDiaryDetail();
                    }
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onFailure(Throwable error,int reqType) {
        super.onFailure(error,reqType);
        // Hides the progress bar after any failed request, so the spinner does not stay on screen.
        findViewById(R.id.probar).setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(Object response, int reqType) {
        super.onSuccess(response, reqType);
        if (!isFail(response)) {
            // Both detail request types return GetDiaryDetailResp. The share fields are refreshed
            // only when shareContent is present, so values from an earlier load are kept
            // otherwise.
            if (10040 == reqType || 43 == reqType) {
                GetDiaryDetailResp entity = (GetDiaryDetailResp) response;
                if (entity.shareContent != null) {
                    title = entity.shareContent.title;
                    titleUrl = entity.shareContent.titleUrl;
                    imgUrl = entity.shareContent.imagePath;
                    content = entity.shareContent.text;
                    contentUrl = entity.shareContent.url;
                    ILog.d("title-->" + title);
                }
                // Assigned before setData, which may append a placeholder entry to this same list.
                mList = entity.commentList;
                mRecyclerAdapter.setData(entity);
                // This is the only place the more button is enabled, so menu actions cannot run
                // before the adapter has a response.
                mMoreBtn.setEnabled(true);
                findViewById(R.id.probar).setVisibility(View.GONE);
            } else if (10041 == reqType) {
                SimpleResp entity = (SimpleResp) response;
                // Only flag 0 closes the screen. Any other flag leaves it open without a message.
                if (entity.flag == 0) {
                    showToast("删除成功");
                    setResult(RESULT_OK);
                    finish();
                    RopUtils.showOutAnim(this);
                }
            }else if (10057 == reqType ||
                      10056 == reqType) {
                // The adapter appends these reviews and drops the footer once the loaded count
                // reaches the total reviewNum.
                ReviewListResp resp = (ReviewListResp) response;
                mRecyclerAdapter.addReviewList(resp.reviewList);

                findViewById(R.id.probar).setVisibility(View.GONE);
            }

        }
    }

    // 根据子项高度设置listview的高度
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter there is nothing to measure, so the list keeps its current layout
        // height.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        View listItem = null;
        // Width is limited to the list's current width with AT_MOST. The height spec 0 passed to
        // measure below is UNSPECIFIED mode, so each row measures at its natural height.
        int MeasuredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.AT_MOST);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // 获取listview的每一个item
            listItem = listAdapter.getView(i, listItem, listView);
            if (i == 0) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(MeasuredWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // 测量每一个View
            listItem.measure(MeasuredWidth, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        // 获取listview的布局参数
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // 设置高度
        params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
        // 设置listview的布局参数
        listView.setLayoutParams(params);

        // 使参数生效
        listView.requestLayout();
    }

    /**
     * Holds either the share popup or the delete confirmation popup. The final line of
     * onTreatClick dismisses it for choices that break out of the switch.
     */
    private BasePopupWindow shareWindow;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same result rule as the back button. After finishing, the key is still passed to the
            // superclass.
            if (!mFlag && tabIndex == 0) {
                setResult(RESULT_CANCELED);
            } else {
                setResult(RESULT_OK);
            }
            finish();
            RopUtils.showOutAnim(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ILog.d("onpause");
        // The adapter gets status 1 on pause, 0 on resume and 2 on destroy. setStatus forwards a
        // status to the tracked diary items only when it changes.
        mRecyclerAdapter.setStatus(1);
    }

    @Override
    protected void onResume() {
        ILog.d("onResume");
        super.onResume();
        mRecyclerAdapter.setStatus(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRecyclerAdapter.setStatus(2);
    }

    /**
     * Set to 1 when the share popup was opened from the recommended flow and 0 when it was opened
     * from the edit menu. It is passed to showShare and decides what index 11 does.
     */
    private int type = 0;

    @Override
    public void onTreatClick(int popId, int index) {
        switch (popId) {
            case SHARE_DIARY:
                switch (index) {
                    case 1:
                        // Indexes 1 to 4 each share with a channel-specific URL suffix. They then
                        // break, so the final shareWindow.dismiss closes the popup.
                        showShare(mDiaryId, title, titleUrl, content, contentUrl + "weixincircle",
                                imgUrl, type, this, SHARE_MEDIA.WEIXIN_CIRCLE);
                        break;
                    case 2:
                        showShare(mDiaryId, title, titleUrl, content, contentUrl + "weixin", imgUrl,
                                type, this, SHARE_MEDIA.WEIXIN);
                        break;
                    case 3:
                        showShare(mDiaryId, title, titleUrl, content, contentUrl + "qq", imgUrl, type,
                                this, SHARE_MEDIA.QQ);
                        break;
                    case 4:
                        showShare(mDiaryId, title, titleUrl, content, contentUrl + "qqspace", imgUrl,
                                type, this, SHARE_MEDIA.QZONE);
                        break;
                    // With type 0 the diary menu is reopened through
                    // treatClickEvent(R.id.btn_more), and the break then dismisses the share
                    // popup. With type 1 the popup only closes.
                    case 11:
                        if (type == 1) {
                            shareWindow.miss();
                            return;
                        }
                        treatClickEvent(R.id.btn_more);
                        break;
                    case 12:
                        shareWindow.miss();
                        return;
                    default:
                        break;
                }
                break;
            case EDIT_DIARY:
                switch (index) {
                    // Video diaries open the video editor with a Diary_Video found locally by the
                    // first entry's server file name. If none is found, one is built from that
                    // entry's fields with id 0 and the current coach id. Other diaries open the
                    // text editor. Both editors receive the list, the text and the diary id, and
                    // request code 10 routes their result to onActivityResult.
                    case 1://编辑
                        Intent intent = new Intent();
                        if (mRecyclerAdapter.isVideo()) {
                            Diary_Video video = dao.getEntityByServerName(mList.get(0).videoFileName);
                            if (video == null) {
                                video = new Diary_Video(0l, mApp.getCoachId(), null, mList.get(0).videoFileName,
                                        mList.get(0).videoImgFileName, mList.get(0).videoTitle, mList.get(0).waterMarkImageUrl, mList.get(0).duration, null);
                            }
                            intent.setClass(this, VideoDiaryEditAcitity.class);
                            intent.putExtra("video", video);
                        } else {
                            intent.setClass(this, NewDiaryEditAcitity.class);
                        }
                        intent.putExtra("commentsList", mList);
                        intent.putExtra("content", mRecyclerAdapter.getCommentTxt());
                        intent.putExtra("diaryId", mDiaryId);
                        startActivityForResult(intent, 10);
                        RopUtils.showInAnim(DiaryDetailActivity.this);
                        break;
                    case 2://分享
                        if (mMenuWindow != null) {
                            mMenuWindow.miss();
                        }
                        // Type 0 lets index 11 return to this menu. The popup is built with
                        // pop_trate_drawable3, unlike the recommended flow's pop_trate_drawable1.
                        type = 0;
                        shareWindow = BasePopupWindow.getWindow(this, SHARE_DIARY,
                                R.array.pop_content_sharediary, R.array.pop_drawable_sharediary, R.array.pop_trate_drawable3,
                                null);
                        shareWindow.showAtLocation((View) findViewById(R.id.layout_title_bar),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        break;
                    case 3://删除
                        // The menu is closed and the delete confirmation is shown in shareWindow
                        // with popId DELETE_DIARY, so its answer returns to the DELETE_DIARY
                        // branch.
                        mMenuWindow.dismiss();
                        shareWindow = BasePopupWindow.getWindow(this, DELETE_DIARY, R.array.pop_trate_drawable2,
                                "确定删除日记？");
                        shareWindow.showAtLocation((View) findViewById(R.id.layout_title_bar),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        break;
                    case 11:
                        mMenuWindow.miss();
                        return;
                    default:
                        break;
                }
                // Every EDIT_DIARY choice that breaks ends here: the menu is dismissed and the
                // method returns. A share or delete popup that was just opened therefore stays
                // visible rather than being closed by the final dismiss.
                if (mMenuWindow != null) {
                    mMenuWindow.dismiss();
                    return;
                }
                break;
            case DELETE_DIARY:
                switch (index) {
                    // Index 12 confirms and sends the delete request, and the break then closes
                    // the popup. Index 11 cancels.
                    case 12:
                        deleteDiary();
                        break;
                    case 11:
                        shareWindow.miss();
                        return;
                    default:
                        break;
                }
                break;
            case EDIT_DIARY_DRAFT:
                switch (index) {
                    // Same as the EDIT_DIARY edit, but it returns directly, so neither the menu
                    // nor shareWindow is dismissed here.
                    case 1://编辑
                        Intent intent = new Intent();
                        if (mRecyclerAdapter.isVideo()) {
                            Diary_Video video = dao.getEntityByServerName(mList.get(0).videoFileName);
                            if (video == null) {
                                video = new Diary_Video(0l, mApp.getCoachId(), null, mList.get(0).videoFileName,
                                        mList.get(0).videoImgFileName, mList.get(0).videoTitle, mList.get(0).waterMarkImageUrl, mList.get(0).duration, null);
                            }
                            intent.setClass(this, VideoDiaryEditAcitity.class);
                            intent.putExtra("video", video);
                        } else {
                            intent.setClass(this, NewDiaryEditAcitity.class);
                        }
                        intent.putExtra("commentsList", mList);
                        intent.putExtra("content", mRecyclerAdapter.getCommentTxt());
                        intent.putExtra("diaryId", mDiaryId);
                        startActivityForResult(intent, 10);
                        RopUtils.showInAnim(DiaryDetailActivity.this);
                        return;
                    case 2://删除
                        mMenuWindow.dismiss();
                        shareWindow = BasePopupWindow.getWindow(this, DELETE_DIARY, R.array.pop_trate_drawable2,
                                "确定删除日记？");
                        shareWindow.showAtLocation((View) findViewById(R.id.layout_title_bar),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        return;
                    case 11:
                        mMenuWindow.miss();
                        return;
                    default:
                        break;
                }


                break;
            default:
                break;
        }
        // Reached by share, delete and unmatched choices that break out of their inner switch. It
        // closes the current shareWindow.
        shareWindow.dismiss();
    }

    /**
     * Flattens the response into rows: position 0 is the diary header, 1 to diarySize are diary
     * entries, then the comment header, then the comments or one no-comment row, then the footer
     * when loadMore is 1. For example, 2 entries, 3 comments and a footer give rows 0, 1–2, 3, 4–6
     * and 7.
     */
    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        // item类型
        private final int TYPE_DIARY_HEADER = 0;
        private final int TYPE_DIARY_LIST = 1;
        private final int TYPE_COMMENT_HEADER = 2;
        private final int TYPE_COMMENT_LIST = 3;
        private final int TYPE_LOAD_MORE = 4;
        private final int TYPE_NO_COMMENT = 5;

        /**
         * commentSize counts the loaded reviews, diarySize counts the diary entries, and loadMore
         * is 0 or 1 for the footer row.
         */
        private int commentSize;
        private int loadMore;
        private int diarySize;
        /**
         * The last status forwarded to the items. It starts at 0, so an initial setStatus(0)
         * forwards nothing.
         */
        private int status;
        /**
         * Diary item holders that are bound and not yet recycled. It is recreated in setData, and
         * holders are added again as they rebind.
         */
        ArrayList<ViewHolderDiaryItem> diaryItemList;

        GetDiaryDetailResp resp;

        RecyclerAdapter() {

        }

        /**
         * An empty commentList gets one placeholder entry holding the diary text, so at least one
         * diary row exists. The footer is enabled only when the total exceeds the loaded reviews;
         * for example, reviewNum 25 with 10 loaded sets loadMore to 1.
         */
        public void setData(GetDiaryDetailResp obj) {
            resp = obj;
            diarySize = obj.commentList.size();
            if (diarySize == 0) {
                SimpleCommentEntity entity = new SimpleCommentEntity();
                entity.content = resp.content;
                resp.commentList.add(entity);
                diarySize = 1;
            }
            commentSize = obj.reviewList.size();
            reviewNum = resp.reviewNum;
            if (resp.reviewNum != 0 && resp.reviewList.size() > 0) {
                if (resp.reviewNum > resp.reviewList.size()) {
                    loadMore = 1;

                }
            }
            diaryItemList = new ArrayList<>();
            notifyDataSetChanged();
        }

        /**
         * Continuing the example, pages bringing 10 and then 5 reviews raise commentSize to 25. At
         * that point reviewNum is no longer greater, and the footer row disappears.
         */
        public void addReviewList(ArrayList<ReviewEntity> reviewList) {
            if (reviewList.size() > 0){
                resp.reviewList.addAll(reviewList);
                commentSize = resp.reviewList.size();
            }
            if (reviewNum <= commentSize) {
                loadMore = 0;
            } 
            notifyDataSetChanged();
            
        }
        
        /**
         * Forces the footer row on regardless of the counts.
         */
        public void addFootView(){
            loadMore = 1;
            notifyDataSetChanged();
        }

        /**
         * Returns an empty string instead of null, so the edit screens always get text.
         */
        public String getCommentTxt() {
            return resp.content == null ? "" : resp.content;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // The diary header and the footer reuse the single activity-level views. Comment
            // header, comment and no-comment rows are inflated fresh. TYPE_LOAD_MORE shares the
            // default branch.
            RecyclerView.ViewHolder holder = null;
            View itemView;
            switch (viewType) {
                case TYPE_DIARY_HEADER:
                    if (headerView == null) {
                        headerView = LayoutInflater.from(DiaryDetailActivity.this).inflate(R.layout.header_diary_detail_list, viewGroup, false);
                    }
                    holder = new ViewHolderDiaryHeader(headerView);
                    break;
                case TYPE_DIARY_LIST:
                    ILog.d("onCreateViewHolder type=" + viewType);
                    itemView = LayoutInflater.from(DiaryDetailActivity.this).inflate(R.layout.diary_detail_list_item, viewGroup, false);
                    // Each diary item is told whether the diary is a video diary, using the
                    // response's videoCnt.
                    holder = new ViewHolderDiaryItem(DiaryDetailActivity.this,itemView,isVideo());
                    break;
                case TYPE_COMMENT_HEADER:
                    commentHeaderView = LayoutInflater.from(DiaryDetailActivity.this).inflate(R.layout.txt_header_comment, viewGroup, false);
                    holder = new ViewHolderCommentHeader(commentHeaderView);
                    break;
                case TYPE_COMMENT_LIST:
                    itemView = LayoutInflater.from(DiaryDetailActivity.this).inflate(R.layout.item_comment, viewGroup, false);
                    holder = new ViewHolderCommentItem(itemView);
                    break;
                case TYPE_NO_COMMENT:
                    itemView = LayoutInflater.from(DiaryDetailActivity.this).inflate(R.layout.layout_no_comment, viewGroup, false);
                    holder = new ViewHolderNoComment(itemView);
                    break;
                case TYPE_LOAD_MORE:
                default:
                    // footer view
                    if (null == footView) {
                        footView = LayoutInflater.from(DiaryDetailActivity.this).inflate(R.layout.footer_load_more, viewGroup, false);
                    }
                    holder = new ViewHolderFooter(footView);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Binding is chosen by holder class. Footer and no-comment holders have nothing to
            // bind.
            if (viewHolder instanceof ViewHolderDiaryHeader) {
                setDiaryHeaderData((ViewHolderDiaryHeader) viewHolder);
            } else if (viewHolder instanceof ViewHolderDiaryItem) {
                if (diaryItemList != null) {
                    // A holder can be bound many times, so it is added only once. This list is
                    // what setStatus and pauseVideo reach.
                    if (!diaryItemList.contains(viewHolder)) {
                        diaryItemList.add((ViewHolderDiaryItem) viewHolder);
                    }
                }
                setDiaryData((ViewHolderDiaryItem) viewHolder, position);
            } else if (viewHolder instanceof ViewHolderCommentHeader) {
                setCommentHeaderData((ViewHolderCommentHeader) viewHolder);
            } else if (viewHolder instanceof ViewHolderCommentItem) {
                setCommentData((ViewHolderCommentItem) viewHolder, position);
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            // A recycled item is removed from tracking before it is recycled, so later status
            // changes skip it.
            if (holder instanceof ViewHolderDiaryItem) {
                if (diaryItemList != null) {
                    diaryItemList.remove(holder);
                }
                ((ViewHolderDiaryItem) holder).recycle();
                ILog.d("onViewRecycled======");
            }

        }

        private void setDiaryHeaderData(ViewHolderDiaryHeader viewHolder) {
            viewHolder.setData(resp);
        }

        private void setDiaryData(ViewHolderDiaryItem viewHolder, int position) {
            // Subtracts the header row: position 1 maps to entry 0.
            viewHolder.setData(resp.commentList.get(position - 1));
        }

        private void setCommentHeaderData(ViewHolderCommentHeader viewHolder) {
            viewHolder.setData();
        }

        private void setCommentData(ViewHolderCommentItem viewHolder, int position) {

            // Skips the header, the diary entries and the comment header. With 2 entries, position
            // 4 maps to review 0, and review 2 is last and hides its divider.
            int index = position - 2 - diarySize;
            viewHolder.setData(resp.reviewList.get(index), index == resp.reviewList.size() - 1);
        }

        @Override
        public int getItemCount() {
            // Diary rows plus comments plus footer, then the diary header, and either the comment
            // header alone or the comment header plus the no-comment row. For example, 2 + 3 + 1 +
            // 1 + 1 = 8, and with 1 entry and no comments 1 + 0 + 0 + 1 + 2 = 4.
            int count = diarySize + commentSize + loadMore;
            if (diarySize > 0) {//日记内容只有一个大header
                count++;

                if (commentSize > 0) {//评论列表+评论大header
                    count++;
                } else {//没有评论列表添加评论大header+没有评论
                    count += 2;
                }
            }

            return count;
        }


        /**
         * These tests are only correct in the order getItemViewType calls them. For instance,
         * isCommentList checks just an upper bound because earlier positions have already matched.
         */
        boolean isDiaryList(int position) {
            return diarySize != 0 && position <= diarySize;
        }

        boolean isCommentHeader(int position) {
            return diarySize != 0 && position == diarySize + 1;
        }

        boolean isCommentList(int position) {
            return diarySize != 0 && commentSize != 0 && position <= diarySize + 1 + commentSize;
        }

        boolean isNoComment(int position) {
            // With 1 diary entry and no comments, the no-comment row is position 3.
            return commentSize == 0 && position == diarySize + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_DIARY_HEADER;
            } else if (isDiaryList(position)) {
                return TYPE_DIARY_LIST;
            } else if (isCommentHeader(position)) {
                return TYPE_COMMENT_HEADER;
            } else if (isCommentList(position)) {
                return TYPE_COMMENT_LIST;
            } else if (isNoComment(position)) {
                return TYPE_NO_COMMENT;
            } else {
                // Any position past the last comment, which exists only when loadMore is 1.
                return TYPE_LOAD_MORE;
            }
        }

        public boolean isVideo() {
            // Reads resp, so it may be called only after setData.
            return resp.videoCnt > 0 ? true : false;
        }

        public ShareContentItemEntity getShareContent() {
            return resp.shareContent;
        }

        /**
         * Skips the loop when the status is unchanged, so repeated lifecycle calls do not reach
         * the items again.
         */
        public void setStatus(int newStatus) {
            if (status != newStatus) {
                status = newStatus;
                if (diaryItemList != null) {
                    for (ViewHolderDiaryItem item : diaryItemList) {
                        item.setStatus(newStatus);
                    }
                }
            }
        }

        /**
         * Applies status 1 to every tracked item without updating the stored status.
         */
        public void pauseVideo() {
            for (ViewHolderDiaryItem item : diaryItemList) {
                item.setStatus(1);
            }
        }

    }

    /**
     * Binds the diary header: avatar, read, like and review counts, author name, the diary text as
     * generated text views, and the day, month and time of creation.
     */
    class ViewHolderDiaryHeader extends RecyclerView.ViewHolder {
        TextView time;
        TextView date;
        TextView month;
        TextView readNum;
        LinearLayout contentLayout;
        LinearLayout all_content_layout;
        TextView txtLike;
        TextView reviewNum;
        ImageView user_iv;
        TextView user_name;
        TextView createTime;

        public ViewHolderDiaryHeader(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.time);
            date = (TextView) itemView.findViewById(R.id.date);
            month = (TextView) itemView.findViewById(R.id.month);
            readNum = (TextView) itemView.findViewById(R.id.readNum);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.content_layout);
            all_content_layout = (LinearLayout) itemView.findViewById(R.id.all_content_layout);
            txtLike = (TextView) itemView.findViewById(R.id.favNum);
            reviewNum = (TextView) itemView.findViewById(R.id.reviewNum);
            user_iv = (ImageView) itemView.findViewById(R.id.user_iv);
            user_name = (TextView) itemView.findViewById(R.id.user_name);
            // The font is loaded from assets each time a header holder is created, then applied to
            // the date, time and month fields.
            Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/impact.ttf");
            date.setTypeface(fontFace);
            time.setTypeface(fontFace);
            month.setTypeface(fontFace);
        }

        public void setData(GetDiaryDetailResp entity) {
            // A personal diary shows the app's own avatar URL, and a recommended one shows the
            // response's avatarUrl. Both fall back to the default avatar drawable.
            if (mType.equals("diary")) {
                BaseImageLoader.setUrlDrawable(user_iv, mApp.getHeaderViewUrl(),
                        getResources().getDrawable(R.drawable.default_avatar));
            } else {
                // 编辑推荐里面的头像avatarUrl
                BaseImageLoader.setUrlDrawable(user_iv, entity.avatarUrl,
                        getResources().getDrawable(R.drawable.default_avatar));
            }
            readNum.setText("" + entity.readNum);
            txtLike.setText("" + entity.likeNum);
            reviewNum.setText("" + entity.reviewNum);
            user_name.setText(entity.name);
            // Cleared first, so rebinding the shared header view does not stack duplicate text
            // views.
            all_content_layout.removeAllViews();
            boolean flag = false;
            // flag records whether there is any text to show. When entity.content is non-empty it
            // is added first, and the entries loop below still runs.
            if (entity.content != null && !entity.content.equals("")) {
                flag = true;
                addText(entity.content);
            } else {
                for (int i = 0; i < entity.commentList.size(); i++) {
                    SimpleCommentEntity simpleEntity = entity.commentList.get(i);
                    if (simpleEntity.content != null) {
                        // Repeats until no double newline is left, rewriting each entry in place.
                        // For example, "a\n\n\nb" becomes "a\n\nb" on the first pass and "a\nb" on
                        // the second.
                        while (simpleEntity.content.contains("\n\n")) {
                            simpleEntity.content = simpleEntity.content
                                    .replaceAll("\n\n", "\n");
                        }
                        if (simpleEntity.content != null
                                && !simpleEntity.content.equals("")) {
                            flag = true;
                        }
                    }
                }
            }
            // With no text at all the content area is hidden.
            if (flag == false) {
                contentLayout.setVisibility(View.GONE);
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < entity.commentList.size(); i++) {
                    SimpleCommentEntity simpleEntity = entity.commentList.get(i);
                    if (simpleEntity.content != null
                            && !simpleEntity.content.equals("")) {
                        if (simpleEntity.memberList != null
                                && simpleEntity.memberList.size() > 0) {
                            // Builds "@name" strings for the mentioned members. These, the entry
                            // text, size 18 and the blue color are passed to
                            // RopUtils.getDiffTextSizeStringArray, and addText shows the result.
                            String[] tempArray = new String[simpleEntity.memberList
                                    .size()];
                            for (int j = 0; j < simpleEntity.memberList.size(); j++) {
                                tempArray[j] = "@"
                                        + simpleEntity.memberList.get(j).memberName;
                            }
                            addText(RopUtils.getDiffTextSizeStringArray(
                                    simpleEntity.content, 18,
                                    tempArray,
                                    getResources().getColor(R.color.res_blue)));
                        } else {
                            addText(simpleEntity.content);
                        }
                    }
                }
            }
            // A null createTime is treated as empty, which blanks the day, month and time fields.
            if (entity.createTime == null) {
                entity.createTime = "";
            }
            if (!entity.createTime.equals("")) {
                // Pads the day of the month to two digits, so 5 becomes "05". getMonth is
                // java.util.Date's zero-based month and is passed as is to intToMonthStr.
                if (DateUtil.getDate(entity.createTime).getDate() < 10) {
                    date.setText("0"
                            + DateUtil.getDate(entity.createTime).getDate());
                } else {
                    date.setText(DateUtil.getDate(entity.createTime).getDate()
                            + "");
                }
                month.setText(DateUtil.intToMonthStr(DateUtil
                        .getDate(entity.createTime).getMonth())
                        + "");
                time.setText(DateUtil.formatDate(
                        DateUtil.getDate(entity.createTime),
                        DateUtil.DateFormat.TIME));
            } else {
                date.setText("");
                month.setText("");
                time.setText("");
            }


        }

        /**
         * Appends one black 18-size text view to the content layout. The argument must be a
         * SpannableString or a String, since anything else fails the String cast.
         */
        private void addText(Object txt) {
            TextView tv = new TextView(DiaryDetailActivity.this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);

            tv = new TextView(DiaryDetailActivity.this);

            tv.setLayoutParams(params);
            tv.setTextSize(18);
            tv.setTextColor(Color.BLACK);
            if (txt instanceof SpannableString) {
                tv.setText((SpannableString) txt);
            } else {
                tv.setText((String) txt);
            }
            all_content_layout.addView(tv);

        }

    }

    /**
     * Shows the activity-level reviewNum total, not the number of comments loaded so far.
     */
    class ViewHolderCommentHeader extends RecyclerView.ViewHolder {
        TextView txtReview;

        public ViewHolderCommentHeader(View itemView) {
            super(itemView);
            txtReview = (TextView) itemView.findViewById(R.id.reviewNum);
        }

        public void setData() {
            txtReview.setText(String.format(commentCountFormat, reviewNum));
        }
    }

    /**
     * The total review count from the detail response, set in setData. addReviewList compares it
     * with the loaded count to decide on the footer.
     */
    int reviewNum;
    /**
     * Format with a single %d, filled with reviewNum.
     */
    String commentCountFormat = "共%d条评论";

    class ViewHolderCommentItem extends RecyclerView.ViewHolder {
        TextView txtDate;
        TextView txtDesc;
        TextView txtFloor;
        View line;

        public ViewHolderCommentItem(View itemView) {
            super(itemView);
            txtDate = (TextView) itemView.findViewById(R.id.txt_time);
            txtDesc = (TextView) itemView.findViewById(R.id.txt_desc);
            txtFloor = (TextView) itemView.findViewById(R.id.txt_floor);
            line = itemView.findViewById(R.id.line);
            Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/impact.ttf");
            txtFloor.setTypeface(fontFace);
        }

        /**
         * Formats the review time as MMDD_HHMM, shows its floor, and hides the divider line on the
         * last loaded review only.
         */
        public void setData(ReviewEntity entity, boolean bLastLine) {
            ILog.d("1111111111111");
            txtDate.setText(DateUtil.formatDate(entity.createTime,DateUtil.DateFormat.MMDD_HHMM));
            txtDesc.setText(entity.content);
            txtFloor.setText(entity.floor);
            if (bLastLine) {
                line.setVisibility(View.INVISIBLE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Every footer holder wraps the same footView, and the load-more listener is attached to it on
     * each construction.
     */
    class ViewHolderFooter extends RecyclerView.ViewHolder {
        public ViewHolderFooter(View itemView) {
            super(itemView);
            footView.setOnClickListener(footClick);
        }
    }

    /**
     * The no-comment row has a fixed layout and nothing to bind.
     */
    class ViewHolderNoComment extends RecyclerView.ViewHolder {
        public ViewHolderNoComment(View itemView) {
            super(itemView);
        }
    }
}
