/*
 * Loads, edits and saves the coach's job resume as a single form. On create it starts a background
 * read of province and city data into areaMap, asks the server for the saved resume (action
 * 10169), and lists the form rows in a RecyclerView. Every row reads and writes the shared
 * ResumeReq held in request. Row taps open pickers or child activities, and their results come
 * back through onActivityResult by request code: 100 for the introduction, 200 to 204 for work
 * slots, 300 for sport items, and 3021 and 3023 for the avatar. Saving validates request, sends
 * action 10168, and uploads the avatar before finishing when the reply carries an upload key.
 */
package com.garremex.checkin.activity.diary;

import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pridatra.common.ILog;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.common.ActivityCallback;
import com.garremex.checkin.common.BitmapUtils;
import com.garremex.checkin.common.DataMgr;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.UploadItem;
import com.garremex.checkin.common.UploadManager;
import com.garremex.checkin.model.campaign.Area;
import com.garremex.checkin.model.jd.Resume;
import com.garremex.checkin.model.jd.ResumeDetailResp;
import com.garremex.checkin.model.jd.ResumeReq;
import com.garremex.checkin.model.jd.ResumeResp;
import com.garremex.checkin.view.BankTagPickDialog;
import com.garremex.checkin.view.CircleImageView;
import com.garremex.checkin.view.LocationPickDialog;
import com.garremex.checkin.view.YMDTimePickDialog;
import com.garremex.db.Project;
import com.garremex.view.wheel.widget.BaseDialog;
import com.garremex.view.wheel.widget.DialogCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import android.widget.ImageView;
import com.pridatra.base.BaseImageLoader;
import com.garremex.checkin.R;
import com.garremex.checkin.common.CommonConfig;
import com.garremex.checkin.common.DateUtil;
import com.garremex.checkin.common.DateUtil.DateFormat;
import java.util.Date;

public class MyResumeActivity extends XBaseActivity implements ActivityCallback,
        DialogCallback {

    private  RecyclerView recyclerView;
    /**
     * Work experience slots shown as form rows; slot i is edited with request code 200 + i. The
     * list starts with one blank Resume, and the saved list from the server replaces it only when
     * that list is non-empty.
     */
    ArrayList<Resume> workList = new ArrayList<Resume>();

    /**
     * Returned entries with optType 3 and a non-zero id. They are removed from workList but kept
     * here, so buildWorkExperienceJson still sends them on save.
     */
    private ArrayList<Resume> extraWorkList = new ArrayList<Resume>();

    private ResumeAdapter adapter;

    LayoutInflater inflater;

    BankTagPickDialog bankTagDialog;
    YMDTimePickDialog timePickDialog;
    LocationPickDialog locationDialog;

    /**
     * Value view of the self-introduction row, captured by that row's bindValue so result 100 can
     * set the text directly.
     */
    TextView introText;
    /**
     * Avatar source dialog of type 101, created by the avatar row and dismissed in
     * onDialogItemClick.
     */
    BaseDialog dialog;
    /**
     * File the camera writes to, or the recompressed copy of a gallery image; either one is handed
     * to the crop step.
     */
    private File cameraFile;
    //头象
    String avatarPath;
    //保存按钮
    private View saveButton;

    /**
     * Path of the image chosen in a 3023 result, before it is copied into cameraFile; cleared when
     * result 3021 or 3023 is cancelled.
     */
    private String cameraPhotoPath;
    /**
     * Key 0 holds the province list and each province code keys its city list, as selectArea reads
     * them. AreaLoadThread fills it on another thread, so writes and selectArea's reads lock on
     * the map itself.
     */
    HashMap<Integer, ArrayList<Area>> areaMap = new HashMap<Integer, ArrayList<Area>>();
    Area city;
    Area province;
    CircleImageView avatarView;

    /**
     * Form state shared by every row, the result handlers, validateInput and submitResume. Gender,
     * salary and educationBg hold zero-based option indices, with -1 in gender and salary meaning
     * nothing is chosen.
     */
    ResumeReq request = new ResumeReq();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_resume);
        initView();
    }

    private void initView() {
        setOnClickListener(R.id.confirmButton);
        setOnClickListener(R.id.resume_save);
        saveButton = findViewById(R.id.resume_save);
        // Both calls start asynchronous work here, so the area data may still be loading when the
        // resume detail arrives and selectArea runs.
        loadAreas();
        requestResumeDetail();

        recyclerView = (RecyclerView) findViewById(R.id.resume_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        inflater = LayoutInflater.from(this);

        // buildRows reads the last element of workList, so the list must hold at least one entry
        // before the adapter builds its rows.
        workList.add(new Resume());
        if(adapter == null) {
            adapter = new ResumeAdapter(this);
        }

        recyclerView.setAdapter(adapter);
    }

    private void loadAreas(){
        new AreaLoadThread(this).start();
    }

    /**
     * Finds the Area objects for a saved province code and city code. Both lists are taken under
     * the lock and searched outside it. If the areas have not loaded yet, it returns and leaves
     * province and city unchanged. Example: codes 12 and 1201 search areaMap.get(0) for code 12
     * and areaMap.get(12) for code 1201.
     */
    private void selectArea(int province, int city){
        ArrayList<Area> provinces;
        ArrayList<Area> cities;
        synchronized (areaMap) {
            provinces = areaMap.get(0);
            cities = areaMap.get(province);
        }
        if(provinces == null || cities == null){
            return;
        }
        for(Area a : provinces){
            if(a.code == province){
                this.province = a;
                break;
            }
        }
        for(Area a : cities){
            if(a.code == city){
                this.city = a;
                break;
            }
        }
    }

    /**
     * Turns a comma list such as "3,7" into two Project lookups for the current coach and appends
     * them to request.sportItemIds. It does not clear entries already in the list.
     */
    private void addSportItems(String sportItemIds){
        //初始化request信息
        String[] ids = sportItemIds.split(",");
        if(ids.length > 0){
            int coachId = mApp.getCoachId();
            for(String id : ids){
                request.sportItemIds.add(DbManager.getInstance().getSportItem(coachId, Integer.valueOf(id)));
            }
        }
    }

    @Override
    public void treatClickEvent(int viewId) {
        super.treatClickEvent(viewId);
        switch (viewId) {
            case R.id.confirmButton:
                finish();
                break;

            case R.id.resume_save:
                //保存数据，提交到服务器
                if(validateInput()) {
                    // The button is disabled until onSuccess runs, which stops a second save while
                    // one is in flight.
                    saveButton.setEnabled(false);
                    submitResume();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Checks the fields in form order and shows a toast for the first failure only. Phone numbers
     * must be exactly 11 characters. Gender and salary fail at -1, and at least one sport item is
     * required.
     */
    private boolean validateInput() {
        boolean result = false;

        if("".equals(request.name)) {
            showToast("姓名为必填项");
        } else if(request.gender == -1) {
            showToast("性别为必填项");
        } else if("".equals(request.phoneNumber)) {
            showToast("手机号码为必填项");
        } else if(request.phoneNumber.length() != 11) {
            showToast("手机号码不正确");
        } else if("".equals(request.birth)) {
            showToast("出生年月为必填项");
        } else if("".equals(request.areaCode)) {
            showToast("地点为必填项");
        } else if("".equals(request.jobPosition)) {
            showToast("求职岗位为必填项");
        } else if(request.salary == -1) {
            showToast("薪资为必填项");
        } else if(request.sportItemIds.size() == 0) {
            showToast("项目为必填项");
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Joins project ids with commas and drops the trailing one: ids 3 and 7 give "3,7,", then
     * "3,7". A single id 5 gives "5". An empty or null list gives "".
     */
    public String getSportItemIds(){
        StringBuffer buffer = new StringBuffer();
        if(request != null && request.sportItemIds != null){
            for(Project project : request.sportItemIds){
                buffer.append(project.getId() + ",");
            }
            if(buffer.toString().length() > 1){
                buffer.setLength(buffer.length() - 1);
            }
        }
        return buffer.toString();
    }

    //拼接工作经历json
    public String buildWorkExperienceJson(){
        // The list is rebuilt from both sources on every call, so repeated saves do not send
        // duplicates. The array is wrapped as {"workExperiences":[...]}.
        request.workExperiences.clear();
        request.workExperiences.addAll(workList);
        request.workExperiences.addAll(extraWorkList);
        StringBuffer buffer = new StringBuffer();
        buffer.append("{\"workExperiences\":");
        buffer.append(JSON.toJSONString(request.workExperiences) + "}");
        return buffer.toString();
    }

    private void submitResume() {
        initParam();
        mParams.put("v", "2.1.7");
        // A resumeId of 0 means nothing is saved yet, so the parameter is left out.
        if(request.resumeId != 0){
            mParams.put("resumeId", request.resumeId);
        }
        mParams.put("birth", request.birth);
        // A freshly picked local avatar takes priority over the stored URL. For a local path only
        // the extension after the last dot is sent, for example "/cache/p1.jpg" gives "jpg". URLs
        // starting with "http" send nothing.
        String avatarPath = this.avatarPath != null? this.avatarPath : request.avatarUrlExt;
        if(avatarPath != null && !avatarPath.startsWith("http")) {
            mParams.put("avatarUrlExt", avatarPath.substring(avatarPath.lastIndexOf(".") + 1));
        }
        mParams.put("selfIntroduction", request.selfIntroduction);
        // Form indices are zero-based and server values start at 1, so index 0 is sent as 1. The
        // detail handler subtracts 1 again.
        mParams.put("educationBg", request.educationBg + 1);//单选按钮，需要按钮的idx + 1
        mParams.put("areaCode", request.areaCode);
        mParams.put("jobPosition", request.jobPosition);
        mParams.put("coachId", mApp.getCoachId());
        mParams.put("phoneNumber", request.phoneNumber);
        mParams.put("name", request.name);
        mParams.put("gender", request.gender);
        mParams.put("salary", request.salary + 1);//单选按钮，需要按钮的idx + 1

        mParams.put("sportItemIds", getSportItemIds());
        mParams.put("workExperiences", buildWorkExperienceJson());
        sendRequest(10168, mParams, false);
    }

    /**
     * Fetches the coach's saved resume; the reply is handled by case 10169 in onSuccess.
     */
    private void requestResumeDetail() {
        initParam();
        mParams.put("v", "2.1.7");
        mParams.put("coachId", mApp.getCoachId());
        sendRequest(10169, mParams, false);
    }

    @Override
    public void onSuccess(Object data, int action) {
        // Re-enabled before the failure check, so the user can retry after an error reply.
        saveButton.setEnabled(true);
        if (isFail(data)) {
            return;
        }

        super.onSuccess(data, action);
        switch (action) {
            case 10168: {
                ResumeResp resp = (ResumeResp) data;
                if (resp.flag == 0) {//保存成功
                    // A non-null key means the server expects the avatar file. The activity then
                    // finishes from onUploadComplete instead of here, and uploads from the
                    // avatarPath field.
                    if(resp.key != null){
                        //需要上传头像图片
                        ArrayList<UploadItem> items = new ArrayList<>();
                        UploadItem item = new UploadItem(resp.key, avatarPath, false);
                        items.add(item);
                        UploadManager.upload(this, items, resp.uptoken);
                    }else{
                        //不需要上传图片，可以退出了
                        finish();
                        RopUtils.showOutAnim(this);
                    }
                }
                break;
            }

            case 10169: {
                ResumeDetailResp resp = (ResumeDetailResp) data;
                // A resumeId of 0 means no saved resume, so only the fallbacks for avatar, name
                // and phone below are applied.
                if(resp.resumeId != 0){
                    request.resumeId = resp.resumeId;
                    request.selfIntroduction = resp.selfIntroduction;
                    request.jobPosition = resp.jobPosition;
                    request.gender = resp.gender;
                    request.birth = resp.birth;
                    // The province and city codes arrive as strings and are parsed to ints. Only
                    // the city code is kept as areaCode, which matches what the location picker
                    // stores.
                    selectArea(Integer.valueOf(resp.provinceCode), Integer.valueOf(resp.cityCode));
                    request.areaCode = resp.cityCode;
                    // Converts the server's 1-based values back to option indices, so salary 3
                    // selects index 2.
                    request.salary = resp.salary - 1;
                    request.educationBg = resp.educationBg - 1;
                    addSportItems(resp.sportItemIds);
                    // The blank placeholder slot is kept when the server returns no experiences.
                    if(resp.workExperienceList.size() > 0) {
                        workList = resp.workExperienceList;
                    }
                }
                // Empty server strings fall back to the app's stored avatar URL, user name and the
                // logged-in user's phone.
                request.avatarUrlExt = resp.avatarUrl.length() == 0 ? mApp.getHeaderViewUrl() :
                        resp.avatarUrl;
                request.name = resp.name.length() == 0 ? mApp.getUName() :
                        resp.name;
                request.phoneNumber = resp.phoneNumber.length() == 0 ?
                        DataMgr.getUser().phone : resp.phoneNumber;
                adapter.notifyDataSetChanged();
                break;
            }

            default:
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 如果用户没有任何操作，直接退出
        if (resultCode != RESULT_OK) {
            // Only the photo request codes clear the pending image path on cancel; other cancelled
            // results change nothing.
            if (requestCode == 3021
                    || requestCode == 3023) {
                cameraPhotoPath = null;
            }
            return;
        }
        Resume vo = null;
        // Work slot results are read before the switch so a deleted saved entry (optType 3,
        // non-zero id) is kept in extraWorkList for the next submit.
        if(requestCode >= 200 && requestCode <= 204) {
            vo = (Resume) data.getSerializableExtra("resume");
            if (vo != null && vo.optType == 3
                    && vo.id != 0) {
                extraWorkList.add(vo);
            }
        }
        switch (requestCode) {
            case 100: {
                String advantage = data.getStringExtra("add_content");
                request.selfIntroduction = advantage;
                introText.setText(advantage);
                break;
            }

            // Slot 0 is never removed when it is the only slot. It is reset to a blank Resume, so
            // workList never becomes empty for buildRows.
            case 200: {
                if(vo.optType == 3){
                    if(workList.size() > 1){
                        workList.remove(0);
                    }else{
                        workList.set(0, new Resume());
                    }
                }else{
                    workList.set(0, vo);
                }
                break;
            }
            // Slots 1 to 4 follow one pattern: delete removes slot i when it exists, an edit
            // replaces it, and an edit with no slot i inserts at i. Example: size 2 and result 202
            // with a non-delete entry runs add(2, vo), filling the open "add" row.
            case 201: {
                if(workList.size() > 1){
                    if(vo.optType == 3){
                        workList.remove(1);
                    }else{
                        workList.set(1, vo);
                    }
                }else{
                    if(vo.optType != 3){//新增
                        workList.add(1, vo);
                    }
                }
                break;
            }
            case 202: {
                if(workList.size() > 2){
                    if(vo.optType == 3){
                        workList.remove(2);
                    }else{
                        workList.set(2, vo);
                    }
                }else{
                    if(vo.optType != 3){//新增
                        workList.add(2, vo);
                    }
                }
                break;
            }
            case 203: {
                if(workList.size() > 3){
                    if(vo.optType == 3){
                        workList.remove(3);
                    }else{
                        workList.set(3, vo);
                    }
                }else{
                    if(vo.optType != 3){//新增
                        workList.add(3, vo);
                    }
                }
                break;
            }
            case 204: {
                if(workList.size() > 4){
                    if(vo.optType == 3){
                        workList.remove(4);
                    }else{
                        workList.set(4, vo);
                    }
                }else{
                    if(vo.optType != 3){//新增
                        workList.add(4, vo);
                    }
                }
                break;
            }
            // The picker returns the whole selection, which replaces the previous list instead of
            // merging with it.
            case 300: {//请求运动项目,将选择的运动项目列表，保存到变量
                if(request != null){
                    request.sportItemIds = (ArrayList<Project>) data.getSerializableExtra("sportList");
                }
                break;
            }

            // Crop result. The URI is resolved to a file path through the MediaStore DATA column,
            // and the raw URI path is used when no cursor comes back.
            case 3021: {
                Uri uri = data.getData();
                if (uri != null) {
                    String[] filePathColumn = { MediaStore.Audio.Media.DATA };
                    Uri mUri = data.getData();

                    CursorLoader loader = new CursorLoader(this, mUri, filePathColumn, null, null, null);
                    Cursor cursor = loader.loadInBackground();
                    if (cursor == null) {
                        avatarPath = uri.getPath();
                    } else {
                        cursor.moveToFirst();
                        avatarPath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                    }
                } else {
                    // 没有uri时使用返回的bitmap
                    Bitmap bitmap = null;
                    // With no URI the cropped image comes back as the "data" bitmap. It is written
                    // over cameraFile as JPEG, and that file becomes the avatar path.
                    Bundle extra = data.getExtras();
                    if (extra != null) {
                        bitmap = (Bitmap) extra.get("data");
                        if (bitmap == null) {
                            break;
                        }
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    }

                    RopUtils.saveBitmap(cameraFile.getAbsolutePath(), bitmap, Bitmap.CompressFormat.JPEG);
                    avatarPath = cameraFile.getAbsolutePath();
                }
                break;
            }

            // Camera or gallery result, then a crop. A gallery URI is resolved to a path,
            // re-encoded as JPEG into a new cache file, and that file replaces cameraFile. A
            // camera capture with no URI keeps the cameraFile set in onDialogItemClick.
            case 3023: {
                if (data != null) {
                    Uri uri = data.getData();
                    String ret_path = DataMgr.getCahePath() + File.separator + RopUtils.getPhotoFileName();
                    if (uri != null) {
                        String[] filePathColumn = { MediaStore.Audio.Media.DATA };
                        Uri mUri = data.getData();

                        CursorLoader loader = new CursorLoader(this, mUri, filePathColumn, null, null, null);
                        Cursor cursor = loader.loadInBackground();
                        if (cursor == null) {
                            cameraPhotoPath = uri.getPath();
                        } else {
                            cursor.moveToFirst();
                            cameraPhotoPath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                        }
                        BitmapUtils.compressToFile(BitmapFactory.decodeFile(cameraPhotoPath), ret_path, 100, Bitmap.CompressFormat.JPEG);
                        cameraFile = new File(ret_path);
                    }
                    ILog.d("CAMERA_WITH_DATA..." + ret_path);
                }
                // 复制后的图片交给裁剪
                startActivityForResult(RopUtils.getCropImageIntent(Uri.fromFile(cameraFile)), 3021);
                // Returns before the adapter refresh; the form is redrawn when the crop result
                // arrives as 3021.
                return;
            }

            default:
                break;
        }
        // Runs after every handled result so the rows show the changed request and workList.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUploadComplete() {
        // Reached only after the avatar upload started by a 10168 reply.
        finish();
        RopUtils.showOutAnim(this);
    }

    @Override
    public void onUploadFailed() {
    }

    @Override
    public void onDialogItemClick(int type, int id) {
        switch (type) {

            // Avatar source dialog. The confirm button only dismisses it. The two items launch
            // camera or gallery with request code 3023, so both go on to the crop step.
            case 101: {
                switch (id) {
                    case R.id.confirmButton: {
                        dialog.dismiss();
                        return;
                    }

                    case R.id.textItem1: {
                        // The camera needs mounted external storage for the cache file. Otherwise
                        // a toast is shown and the dialog closes without launching anything.
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            cameraFile = new File(DataMgr.getCahePath(), RopUtils.getPhotoFileName());
                            startActivityForResult(RopUtils.getTakePickIntent(cameraFile), 3023);

                        } else {
                            showToast("sd卡不可用..");
                            dialog.dismiss();
                            return;
                        }
                        break;
                    }

                    case R.id.textItem2: {
                        startActivityForResult(new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 3023);

                        break;
                    }

                    default:
                        // Unknown items return without dismissing the dialog.
                        return;
                }

                dialog.dismiss();
                break;
            }

            default:
                break;
        }
    }

    /**
     * 后台读取省市数据到 areaMap
     */
    static class AreaLoadThread extends Thread {
        private final MyResumeActivity activity;

        AreaLoadThread(MyResumeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            HashMap<Integer, ArrayList<Area>> map = AreaReader.read(activity);
            synchronized (activity.areaMap) {
                activity.areaMap.putAll(map);
            }
        }
    }

    /**
     * 简历表单：头像、基本信息、求职意向、项目、自我介绍和最多5段工作经历
     */
    static class ResumeAdapter extends FormAdapter {
        /**
         * Matches the five request codes 200 to 204 that onActivityResult handles.
         */
        private static final int MAX_WORK = 5;
        private final MyResumeActivity activity;

        ResumeAdapter(MyResumeActivity activity) {
            super(activity.getLayoutInflater());
            this.activity = activity;
        }

        @Override
        void buildRows() {
            // Rows are added in fixed order: avatar, basic fields, job fields, sport items,
            // introduction, then work slots.
            rows.add(new Row("头像") {
                @Override
                boolean bindImage(ImageView image) {
                    // The avatar source order is the picked local file, then the stored avatar
                    // URL, then the default drawable.
                    activity.avatarView = (CircleImageView) image;
                    if (activity.avatarPath != null) {
                        BaseImageLoader.loadLoaclImage(activity, image, activity.avatarPath, R.drawable.default_avatar);
                    } else if (activity.request.avatarUrlExt != null) {
                        BaseImageLoader.setUrlDrawable(image, activity.request.avatarUrlExt, R.drawable.default_avatar);
                    } else {
                        image.setImageResource(R.drawable.default_avatar);
                    }
                    return true;
                }

                @Override
                void onClick() {
                    activity.dialog = new BaseDialog(activity, 101, R.array.simpledialog, 0, activity, false);
                    activity.dialog.show();
                }
            });
            rows.add(new EditRow("姓名") {
                @Override
                String text() {
                    return activity.request.name;
                }

                @Override
                void onTextChanged(String text) {
                    activity.request.name = text.trim();
                }
            });
            rows.add(new Row("性别") {
                @Override
                String text() {
                    // The stored index selects the label in CommonConfig.GENDERS. The picker
                    // writes the chosen index back and refreshes the form.
                    return activity.request.gender < 0 ? "" : CommonConfig.GENDERS[activity.request.gender];
                }

                @Override
                void onClick() {
                    activity.bankTagDialog = new BankTagPickDialog(activity, CommonConfig.GENDERS, activity.request.gender,
                            new BankTagPickDialog.DetailTagPickedListener() {
                                @Override
                                public void timePicked(int index) {
                                    activity.request.gender = index;
                                    notifyDataSetChanged();
                                }
                            });
                    activity.bankTagDialog.goShow();
                }
            });
            rows.add(new EditRow("手机号码") {
                @Override
                String text() {
                    return activity.request.phoneNumber;
                }

                @Override
                void onTextChanged(String text) {
                    activity.request.phoneNumber = text.trim();
                }
            });
            rows.add(new Row("出生年月") {
                @Override
                String text() {
                    return activity.request.birth;
                }

                @Override
                void onClick() {
                    activity.timePickDialog = new YMDTimePickDialog(activity, activity.request.birth, 60, false,
                            new YMDTimePickDialog.DateSelectListener() {
                                @Override
                                public void onDateSelected(Date date) {
                                    // Stores the picked date as a formatted string; validateInput
                                    // only checks that it is not empty.
                                    activity.request.birth = DateUtil.formatDate(date, DateFormat.YYMMDD);
                                    notifyDataSetChanged();
                                }
                            });
                    activity.timePickDialog.showDialog();
                }
            });
            rows.add(new Row("地点") {
                @Override
                String text() {
                    // Shows "province city" once a city is set, for example from selectArea or a
                    // pick.
                    return activity.city == null ? "" : activity.province.name + " " + activity.city.name;
                }

                @Override
                void onClick() {
                    // Province data comes from AreaLoadThread; until key 0 is present the picker
                    // cannot be filled.
                    if (activity.areaMap.get(0) == null) {
                        activity.showToast("地区数据未加载");
                        return;
                    }
                    activity.locationDialog = new LocationPickDialog(activity, activity.areaMap, true,
                            new LocationPickDialog.PickCallback() {
                                @Override
                                public void onPick(Area province, Area city) {
                                    activity.province = province;
                                    activity.city = city;
                                    // Only the city code is stored as areaCode and sent on save.
                                    activity.request.areaCode = String.valueOf(city.code);
                                    notifyDataSetChanged();
                                }
                            });
                    activity.locationDialog.showDialog();
                }
            });
            rows.add(new EditRow("求职岗位") {
                @Override
                String text() {
                    return activity.request.jobPosition;
                }

                @Override
                void onTextChanged(String text) {
                    activity.request.jobPosition = text.trim();
                }
            });
            rows.add(new Row("期望薪资") {
                @Override
                String text() {
                    return activity.request.salary < 0 ? "" : CommonConfig.SALARY_OPTIONS[activity.request.salary];
                }

                @Override
                void onClick() {
                    activity.bankTagDialog = new BankTagPickDialog(activity, CommonConfig.SALARY_OPTIONS,
                            activity.request.salary, new BankTagPickDialog.DetailTagPickedListener() {
                                @Override
                                public void timePicked(int index) {
                                    activity.request.salary = index;
                                    notifyDataSetChanged();
                                }
                            });
                    activity.bankTagDialog.goShow();
                }
            });
            rows.add(new Row("运动项目") {
                @Override
                String text() {
                    StringBuilder sb = new StringBuilder();
                    // Names are joined with spaces and the trailing space is trimmed, so an empty
                    // selection shows "".
                    for (Project p : activity.request.sportItemIds) {
                        sb.append(p.getName()).append(" ");
                    }
                    return sb.toString().trim();
                }

                @Override
                void onClick() {
                    Intent intent = new Intent(activity, ProjectSelectActivity.class);
                    intent.putExtra("select_project", activity.request.sportItemIds);
                    activity.startActivityForResult(intent, 300);
                }
            });
            rows.add(new Row("自我介绍") {
                @Override
                String text() {
                    return activity.request.selfIntroduction;
                }

                @Override
                void bindValue(TextView value) {
                    activity.introText = value;
                }

                @Override
                void onClick() {
                    Intent intent = new Intent(activity, DiaryContentAddActivity.class);
                    intent.putExtra("add_title", "自我介绍");
                    intent.putExtra("add_content", activity.request.selfIntroduction);
                    activity.startActivityForResult(intent, 100);
                }
            });
            // One row per existing slot. A blank "add" row follows only when fewer than MAX_WORK
            // slots exist and the last slot has a jobPosition. Example: two filled slots give rows
            // 1 and 2 plus an add row for index 2, using request code 202. A blank last slot adds
            // nothing.
            for (int i = 0; i < activity.workList.size(); i++) {
                addWorkRow(i, activity.workList.get(i));
            }
            int size = activity.workList.size();
            Resume last = activity.workList.get(size - 1);
            if (size < MAX_WORK && last.jobPosition != null) {
                addWorkRow(size, new Resume());
            }
        }

        private void addWorkRow(final int index, final Resume resume) {
            rows.add(new Row("工作经历" + (index + 1)) {
                @Override
                String text() {
                    // A slot with no jobPosition shows the "add work experience" prompt instead of
                    // position and workplace.
                    return resume.jobPosition == null ? "添加工作经历" : resume.jobPosition + " " + resume.workplace;
                }

                @Override
                void onClick() {
                    Intent intent = new Intent(activity, AddExperienceActivity.class);
                    intent.putExtra("resume", resume);
                    // Request code 200 + index tells onActivityResult which slot the edited Resume
                    // belongs to.
                    activity.startActivityForResult(intent, 200 + index);
                }
            });
        }

        /**
         * Row that reports itself editable; subclasses get typed text through onTextChanged, and
         * those rows trim it into request.
         */
        abstract static class EditRow extends Row {
            EditRow(String label) {
                super(label);
            }

            @Override
            boolean editable() {
                return true;
            }
        }
    }
}
