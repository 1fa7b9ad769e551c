/*
 * Builds and submits the enrollment form for a campaign, either as a new campaign or as an edit of
 * an existing one. On creation it reads the campaign id and the pay flag from the intent. A
 * nonzero id fetches the campaign (message type 10153), and onSuccess copies the response into the
 * shared entity. A zero id rebuilds a draft from SharedPreferences keys, which the adapter's rows
 * write as the user types. EnrollAdapter renders rows from that entity and launches course and org
 * editors, whose results return through onActivityResult. Submitting validates the form, sends an
 * add (10151) or edit (10155) request, uploads newly chosen images under the keys in the reply,
 * and then clears the draft and opens the share screen.
 */
package com.garremex.checkin.activity.diary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.pridatra.common.SharedPreferencesMgr;
import com.garremex.checkin.R;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.common.ActivityCallback;
import com.garremex.checkin.common.BitmapUtils;
import com.garremex.checkin.common.DataMgr;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.common.UploadItem;
import com.garremex.checkin.common.UploadManager;
import com.garremex.checkin.model.campaign.AddCampaignResp;
import com.garremex.checkin.model.campaign.AddCourseDetail;
import com.garremex.checkin.model.campaign.AddOrgDetail;
import com.garremex.checkin.model.campaign.Area;
import com.garremex.checkin.model.campaign.AreaLocation;
import com.garremex.checkin.model.campaign.AreaRequest;
import com.garremex.checkin.model.campaign.CampaignDetailResp;
import com.garremex.checkin.model.campaign.CampaignEntity;
import com.garremex.checkin.model.campaign.Course;
import com.garremex.checkin.model.campaign.CourseDetail;
import com.garremex.checkin.model.campaign.EditCourseDetail;
import com.garremex.checkin.model.campaign.EditOrgDetail;
import com.garremex.checkin.model.campaign.Org;
import com.garremex.checkin.model.campaign.OrgDetail;
import com.garremex.checkin.view.LocationPickDialog;
import com.garremex.checkin.view.YMDTimePickDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import com.garremex.checkin.common.DateUtil;
import com.garremex.checkin.common.DateUtil.DateFormat;
import java.util.Date;

/**
 * UploadManager.upload receives this activity, and the upload outcome comes back through
 * onUploadComplete or onUploadFailed.
 */
public class EnrollInfoActivity extends XBaseActivity implements ActivityCallback {

    /**
     * Single model shared by the adapter rows (through EnrollAdapter.entity()), the request
     * builders and the response handlers. It is mutated in place and never replaced.
     */
    CampaignEntity entity = new CampaignEntity();
    EnrollAdapter adapter;
    LayoutInflater inflater;
    private RecyclerView recyclerView;

    /**
     * Filled by PreloadThread on a background thread. The city row checks for a key 0 entry before
     * opening the picker, because the map can still be empty while the thread runs.
     */
    HashMap<Integer, ArrayList<Area>> areaMap = new HashMap<Integer, ArrayList<Area>>();
    LocationPickDialog locationDialog;
    YMDTimePickDialog timeDialog;

    /**
     * Read from the "camp_id" intent extra. A value of 0 means no campaign is fetched and the form
     * starts from the saved draft.
     */
    private int campId;

    private View loadingView;

    ImageView loadingImage;
    /**
     * Shown before images are uploaded. The rotating image is looked up here, and AnimEndListener
     * uses it later to stop the animation.
     */
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingImage = (ImageView) this.findViewById(R.id.itemImage);
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
        loadingImage.startAnimation(operatingAnim);
    }
    /**
     * The visibility check makes a second call do nothing. The exit animation's listener clears
     * the looping animation on loadingImage once the view has faded.
     */
    private void hideLoading() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
            Animation out = AnimationUtils.loadAnimation(this, R.anim.zoom_out_exit);
            out.setAnimationListener(new AnimEndListener(this));
            loadingView.startAnimation(out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camp_enroll_info);

        initView();
    }

    private void initView() {
        // Area loading starts first so it runs in parallel with the layout setup below.
        preloadData();

        inflater = LayoutInflater.from(this);
        campId = getIntent().getIntExtra("camp_id", 0);
        isPay = getIntent().getBooleanExtra("pay", false);

        setOnClickListener(R.id.btn_back);
        setOnClickListener(R.id.submit_commit_button);
        submitButton = findViewById(R.id.submit_commit_button);
        recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
        loadingView = this.findViewById(R.id.loading_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        adapter = new EnrollAdapter(this);

        recyclerView.setAdapter(adapter);

        // An existing campaign is filled in asynchronously by the 10153 reply. Otherwise the
        // entity is filled from draft keys, which default to "" or 0 when nothing was saved.
        if (campId != 0) {
            fetchCampaign();
        } else {
            // Restore the unsaved draft of a new campaign
            entity.title = SharedPreferencesMgr.getString("camp_enroll_title", "");
            entity.enrollPerson = SharedPreferencesMgr.getString("camp_enroll_people", "");
            entity.startTime = SharedPreferencesMgr.getString("camp_enroll_start_time", "");
            entity.endTime = SharedPreferencesMgr.getString("camp_enroll_end_time", "");
            entity.contactPerson = SharedPreferencesMgr.getString("camp_enroll_contact_name", "");
            entity.contactPhoneNumber = SharedPreferencesMgr.getString("camp_enroll_contact_phone", "");
            entity.showOrgSwitch = SharedPreferencesMgr.getInt("camp_enroll_show_org_switch", 0);

            String s = SharedPreferencesMgr.getString("camp_enroll_contact_info_type", "");
            // The length check requires at least one character between the brackets. The substring
            // step turns "[1,2]" into "1,2", which parseContactTypes splits into 1 and 2.
            if (s.length() > 2) {
                // Stored as a bracketed list, e.g. "[1,2]"
                parseContactTypes(s.substring(1, s.length()-1));
            }

            s = SharedPreferencesMgr.getString("camp_enroll_area", "");
            if (s.length() > 0) {
                // Reads the JSON array that saveAreas writes on every city pick and every address
                // edit.
                entity.areaList = (ArrayList<AreaLocation>) JSON.parseArray(s, AreaLocation.class);
            }

            s = SharedPreferencesMgr.getString("camp_enroll_org", "");
            if (s.length() > 0) {
                // Reads the JSON that onActivityResult stores when the org editor (request code
                // 1000) returns.
                entity.orgResponse = JSON.parseObject(s, Org.class);
            }

            s = SharedPreferencesMgr.getString("camp_enroll_course", "");
            if (s.length() > 0) {
                // Reads the course list JSON that onActivityResult stores after each editor
                // result.
                entity.courseList = (ArrayList<Course>) JSON.parseArray(s, Course.class);
            }

            // Rebuilds the rows so they show the restored draft values.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Disabled while an add or edit request is pending. onSuccess enables it again.
     */
    private View submitButton;
    /**
     * Taken from the "pay" intent extra. It selects request type 3 instead of 1 and is passed on
     * to the lesson editor.
     */
    boolean isPay = false;


    /**
     * Leaving with the system back key discards the draft, the same as the on-screen back button
     * in treatClickEvent.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        clearCache();
        finish();
        RopUtils.showOutAnim(this);
    }

    @Override
    public void treatClickEvent(int resId) {
        switch (resId) {
            case R.id.btn_back:
                clearCache();
                finish();
                RopUtils.showOutAnim(this);
                break;
            case R.id.submit_commit_button:
                if (validateForm()) {
                    submitButton.setEnabled(false);
                    // In the shown code, campaignId is assigned only by the 10153 reply. A form
                    // restored from a draft therefore goes through addCampaign, and a fetched
                    // campaign goes through editCampaign.
                    if (entity.campaignId == 0) {
                        addCampaign();
                    } else {
                        editCampaign();
                    }
                }
                break;
        }
    }

    /**
     * Resets every key that initView reads and the rows write. Any new draft key must be added
     * here too, or it would reappear in the next new form.
     */
    private void clearCache() {
        SharedPreferencesMgr.setString("camp_enroll_title", "");
        SharedPreferencesMgr.setString("camp_enroll_people", "");
        SharedPreferencesMgr.setString("camp_enroll_start_time", "");
        SharedPreferencesMgr.setString("camp_enroll_end_time", "");
        SharedPreferencesMgr.setString("camp_enroll_contact_name", "");
        SharedPreferencesMgr.setString("camp_enroll_contact_phone", "");
        SharedPreferencesMgr.setInt("camp_enroll_show_org_switch", 0);
        SharedPreferencesMgr.setString("camp_enroll_contact_info_type", "");
        SharedPreferencesMgr.setString("camp_enroll_area", "");
        SharedPreferencesMgr.setString("camp_enroll_org", "");
        SharedPreferencesMgr.setString("camp_enroll_course", "");
    }

    /**
     * Checks fields in form order and stops at the first empty one with a toast. Only the first
     * area's address and the first course's title are checked, so areaList and courseList must
     * each hold at least one element.
     */
    private boolean validateForm() {
        if (entity.title == null || "".equals(entity.title)) {
            showToast("\u6807\u9898\u4e0d\u80fd\u4e3a\u7a7a");
            return false;
        }
        if (entity.startTime == null || "".equals(entity.startTime)) {
            showToast("\u62a5\u540d\u5f00\u59cb\u65f6\u95f4\u4e0d\u80fd\u4e3a\u7a7a");
            return false;
        }
        if (entity.endTime == null || "".equals(entity.endTime)) {
            showToast("\u62a5\u540d\u7ed3\u675f\u65f6\u95f4\u4e0d\u80fd\u4e3a\u7a7a");
            return false;
        }
        if (entity.enrollPerson == null || "".equals(entity.enrollPerson)) {
            showToast("\u62db\u751f\u5bf9\u8c61\u4e0d\u80fd\u4e3a\u7a7a");
            return false;
        }
        if (entity.areaList.get(0).address == null || "".equals(entity.areaList.get(0).address)) {
            showToast("\u573a\u9986\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a");
            return false;
        }
        if (entity.courseList.get(0).courseTitle == null || "".equals(entity.courseList.get(0).courseTitle)) {
            showToast("\u8bfe\u7a0b\u4fe1\u606f\u4e0d\u80fd\u4e3a\u7a7a");
            return false;
        }
        if (entity.contactPerson == null || "".equals(entity.contactPerson)) {
            showToast("\u8054\u7cfb\u4eba\u4e0d\u80fd\u4e3a\u7a7a");
            return false;
        }
        if (entity.contactPhoneNumber == null || "".equals(entity.contactPhoneNumber)) {
            showToast("\u8054\u7cfb\u4eba\u7535\u8bdd\u4e0d\u80fd\u4e3a\u7a7a");
            return false;
        }

        return true;
    }

    private void preloadData() {
        PreloadThread preloadThread = new PreloadThread(this);
        preloadThread.start();
    }

    /**
     * Sends the same fields as addCampaign plus campaignId and deleteCourseDetailIds. Start and
     * end dates get " 00:00:00" appended, so a picked yyyy-MM-dd date is sent as a full date-time.
     */
    public void editCampaign() {
        initParam();
        mParams.put("campaignId", entity.campaignId);
        mParams.put("showOrgSwitch", entity.showOrgSwitch);
        mParams.put("contactInfoType", contactTypesString());
        mParams.put("contactPhoneNumber", entity.contactPhoneNumber);
        // Pay campaigns are sent as type 3 and others as type 1.
        mParams.put("type", isPay?3:1);
        mParams.put("deadlineTime", "");
        mParams.put("v", "2.1.4");
        mParams.put("endTime", entity.endTime + " 00:00:00");
        mParams.put("startTime", entity.startTime + " 00:00:00");
        mParams.put("title", entity.title);
        mParams.put("enrollPerson", entity.enrollPerson);
        mParams.put("contactPerson", entity.contactPerson);
        mParams.put("deleteCourseDetailIds", deleteIds);

        // Org content is sent only while the switch is on. Turning it off simply omits
        // orgCampaign.
        if (entity.showOrgSwitch == 1) {
            mParams.put("orgCampaign", orgToJson(entity.orgResponse));
        }
        mParams.put("areaList", JSON.toJSONString(buildAreaRequest()));

        // Falls through on purpose: every course up to the list size is sent
        switch (entity.courseList.size()) {
            // Example: with three courses the switch enters case 3 and puts course3, course2 and
            // course1. A list longer than five matches no case and sends no course fields.
            case 5:
                mParams.put("course5", courseToJson(entity.courseList.get(4)));
            case 4:
                mParams.put("course4", courseToJson(entity.courseList.get(3)));
            case 3:
                mParams.put("course3", courseToJson(entity.courseList.get(2)));
            case 2:
                mParams.put("course2", courseToJson(entity.courseList.get(1)));
            case 1:
                mParams.put("course1", courseToJson(entity.courseList.get(0)));
                break;
        }

        // The reply arrives in onSuccess under message type 10155, where it is handled the same
        // way as an add.
        sendRequest(10155, mParams, false);
    }

    /**
     * Builds a new-campaign request. Unlike editCampaign it sends no campaignId and no deleted
     * ids, and its course and org JSON use the Add* detail shapes.
     */
    public void addCampaign() {
        initParam();
        mParams.put("showOrgSwitch", entity.showOrgSwitch);
        mParams.put("contactInfoType", contactTypesString());
        mParams.put("type", isPay?3:1);
        mParams.put("deadlineTime", "");
        mParams.put("v", "2.1.4");
        mParams.put("endTime", entity.endTime + " 00:00:00");
        mParams.put("contactPhoneNumber", entity.contactPhoneNumber);
        mParams.put("startTime", entity.startTime + " 00:00:00");
        mParams.put("title", entity.title);
        mParams.put("enrollPerson", entity.enrollPerson);
        mParams.put("contactPerson", entity.contactPerson);


        if (entity.showOrgSwitch == 1) {
            mParams.put("orgCampaign", orgToJson(entity.orgResponse));
        }
        mParams.put("areaList", JSON.toJSONString(buildAreaRequest()));

        // Falls through on purpose: every course up to the list size is sent
        switch (entity.courseList.size()) {
            case 5:
                mParams.put("course5", courseToJson(entity.courseList.get(4)));
            case 4:
                mParams.put("course4", courseToJson(entity.courseList.get(3)));
            case 3:
                mParams.put("course3", courseToJson(entity.courseList.get(2)));
            case 2:
                mParams.put("course2", courseToJson(entity.courseList.get(1)));
            case 1:
                mParams.put("course1", courseToJson(entity.courseList.get(0)));
                break;
        }

        // The reply arrives in onSuccess under message type 10151.
        sendRequest(10151, mParams, false);
    }

    /**
     * Joins the contact type ids with commas and drops the final comma, so [1, 3] becomes "1,3".
     * At least one id is expected, since on an empty list deleteCharAt(-1) throws
     * StringIndexOutOfBoundsException.
     */
    private String contactTypesString() {
        StringBuffer sb = new StringBuffer();
        for (int id : entity.contactInfoType) {
            sb.append(id + ",");
        }

        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    /**
     * Keeps only the part after the last "/" of each comma-separated path, so "a/b/x.jpg,c/y.png"
     * becomes "x.jpg,y.png". The trailing comma is removed when the result is longer than two
     * characters.
     */
    private String getFileNames(String key) {
        StringBuffer sb = new StringBuffer();
        String[] files = key.split(",");
        for (String file : files) {
            sb.append(file.substring(file.lastIndexOf("/") + 1) + ",");
        }

        if (sb.length() > 2) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Lists the extensions of the local images only, so "/s/a.jpg,/s/c.gif" gives "jpg,gif".
     * Entries starting with "http" add nothing, and input of one character or less returns "".
     */
    public String getImageExts(String fileName) {
        if (fileName.length() > 1) {
            String[] files = fileName.split(",");
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < files.length; i++) {
                // Already uploaded images are skipped
                if (files[i].startsWith("http")) {
                    continue;
                }
                sb.append(files[i].substring(files[i].lastIndexOf(".") + 1) + ",");
            }

            if (sb.length() > 2) {
                sb.deleteCharAt(sb.length() - 1);
            }

            return sb.toString();
        }

        return "";
    }

    /**
     * Builds the course JSON by hand. Title and price go through
     * JSON.toJSONString(String.valueOf(...)), so they are quoted and escaped, and a null becomes
     * the text "null". A new campaign sends content plus image extensions; an edit also sends the
     * kept file names, the deleted names and the detail id.
     */
    private String courseToJson(Course course) {
        StringBuffer sb = new StringBuffer("{");
        sb.append("\"courseTitle\":" + JSON.toJSONString(String.valueOf(course.courseTitle)) + ",");
        sb.append("\"coursePrice\":" + JSON.toJSONString(String.valueOf(course.coursePrice)) + ",");

        sb.append("\"courseList\":");
        if (entity.campaignId == 0) {
            ArrayList<AddCourseDetail> addCourses = new ArrayList<AddCourseDetail>();
            for (CourseDetail detail : course.courseDetails) {
                AddCourseDetail addCourse = new AddCourseDetail(detail.content, getImageExts(detail.imageExtFileName));
                addCourses.add(addCourse);
            }
            sb.append(JSON.toJSONString(addCourses));
        } else {
            ArrayList<EditCourseDetail> editDetails = new ArrayList<EditCourseDetail>();
            for (CourseDetail detail : course.courseDetails) {
                EditCourseDetail editDetail = new EditCourseDetail(detail.content,
                        getImageExts(detail.addImageExtFileName), getFileNames(detail.mergeImageFileNames), detail.deleteFileNames);
                editDetails.add(editDetail);
            }

            sb.append(JSON.toJSONString(editDetails));
            // course.campaignId holds the course detail id that buildCourse copied from
            // courseDetailIdN. That value identifies the course in the edit request.
            sb.append(",\"courseDetailId\":\"" + course.campaignId + "\"");
        }


        sb.append("}");
        return sb.toString();
    }

    /**
     * Mirrors courseToJson for the org section, wrapping the detail list as {"orgList":[...]}. It
     * picks the Add or Edit detail shape by whether the entity has a campaignId.
     */
    private String orgToJson(Org org) {
        StringBuffer sb = new StringBuffer("{\"orgList\":");
        if (entity.campaignId == 0) {
            ArrayList<AddOrgDetail> addOrgs = new ArrayList<AddOrgDetail>();
            for (OrgDetail detail : org.orgDetails) {
                AddOrgDetail addOrg = new AddOrgDetail(detail.content, getImageExts(detail.imageExtFileName));
                addOrgs.add(addOrg);
            }
            sb.append(JSON.toJSONString(addOrgs));
        } else {
            ArrayList<EditOrgDetail> editDetails = new ArrayList<EditOrgDetail>();
            for (OrgDetail detail : org.orgDetails) {
                EditOrgDetail editDetail = new EditOrgDetail(detail.content, getImageExts(detail.addImageExtFileName),
                        getFileNames(detail.mergeImageFileName), detail.deleteFileNames);
                editDetails.add(editDetail);
            }

            sb.append(JSON.toJSONString(editDetails));
        }


        sb.append("}");
        return sb.toString();
    }


    /**
     * Appends to entity.contactInfoType without clearing it first. Each comma-separated part must
     * be an integer, or Integer.valueOf throws NumberFormatException.
     */
    private void parseContactTypes(String contactInfoType) {

        String[] types = contactInfoType.split(",");
        for (String type : types) {
            entity.contactInfoType.add(Integer.valueOf(type).intValue());
        }
    }

    /**
     * The campaignId argument is the course detail id from the response. It is stored on the
     * course and sent back as courseDetailId by courseToJson. Each response detail becomes a
     * CourseDetail whose images are joined by commas.
     */
    private Course buildCourse(int campaignId, String title, String price, ArrayList<CampaignDetailResp.Course> courseDetails) {
        Course course = new Course();
        course.campaignId = campaignId;
        course.courseTitle = title;
        course.coursePrice = price;
        for (CampaignDetailResp.Course drc : courseDetails) {
            course.courseDetails.add(new CourseDetail(drc.content, joinImages(drc.imageList)));
        }
        return course;
    }

    /**
     * A null or empty list gives "". Otherwise the entries are joined with commas, so ["a", "b"]
     * becomes "a,b".
     */
    private String joinImages(ArrayList<String> imageList) {
        StringBuffer sb = new StringBuffer();
        if (imageList != null && imageList.size() > 0) {
            for (String i : imageList) {
                sb.append(i + ",");
            }

            sb = sb.deleteCharAt(sb.length() -1);
        }

        return sb.toString();
    }

    /**
     * Converts the response's org content blocks into OrgDetail entries, using the same
     * comma-joined image format as the courses.
     */
    private Org buildOrg(ArrayList<CampaignDetailResp.Course> courseDetails) {
        Org org = new Org();

        for (CampaignDetailResp.Course drc : courseDetails) {
            org.orgDetails.add(new OrgDetail(drc.content, joinImages(drc.imageList)));
        }
        return org;
    }

    /**
     * Kept after the add or edit reply because onUploadComplete needs its shareContent and
     * shortUrl once the uploads finish.
     */
    private AddCampaignResp addResp;
    private String deleteIds = "";

    @Override
    public void onSuccess(Object result, int msgType) {
        // Enabled before the failure check, so a rejected request still leaves the form usable for
        // another submit.
        submitButton.setEnabled(true);

        if (isFail(result)) return;

        super.onSuccess(result, msgType);
        switch (msgType) {
            case 10151:
            case 10155:
                addResp = (AddCampaignResp) result;
                // A flag of 1 stops here with a toast. Nothing is uploaded and the form stays
                // open.
                if (addResp.flag == 1) {
                    showToast("创建付费模板价格不合法!~");
                    return;
                }
                ArrayList<UploadItem> items = new ArrayList<UploadItem>();

                if (entity.courseList.size() > 0) {
                    // Upload keys are handed out in order over all course images
                    int index = 0;
                    // A new campaign uploads every image in imageExtFileName; an edit uploads only
                    // the added images in addImageExtFileName. Splitting "" yields one empty
                    // entry, and the length check above two skips it. One key per uploaded image
                    // is taken in list order, so the count must match the images counted on the
                    // server side.
                    for (Course c : entity.courseList) {
                        for (CourseDetail d : c.courseDetails) {
                            String pics[];

                            if (entity.campaignId == 0) {
                                pics = d.imageExtFileName.split(",");
                            } else {
                                pics = d.addImageExtFileName.split(",");
                            }

                            for (String pic : pics) {
                                if (pic.length() > 2) {
                                    // GIFs are uploaded from their original path without
                                    // compression. Other images are first re-encoded by
                                    // saveImageToFile and marked for compression.
                                    boolean compress = pic.endsWith("gif") ? false : true;
                                    UploadItem uploadItem = new UploadItem(addResp.courseKeys.get(index++),
                                            pic.endsWith("gif") ? pic : saveImageToFile(pic), compress);
                                    items.add(uploadItem);
                                }
                            }
                        }
                    }
                }

                if (entity.showOrgSwitch == 1 && entity.orgResponse.orgDetails.size() > 0) {
                    // Org images use their own counter from 0 against orgKeys, separate from the
                    // course key index.
                    int index = 0;
                    for (OrgDetail detail : entity.orgResponse.orgDetails) {
                        String pics[];

                        if (entity.campaignId == 0) {
                            pics = detail.imageExtFileName.split(",");
                        } else {
                            pics = detail.addImageExtFileName.split(",");
                        }

                        for (String pic : pics) {
                            if (pic.length() > 2) {
                                boolean compress = pic.endsWith("gif") ? false : true;
                                UploadItem uploadItem = new UploadItem(addResp.orgKeys.get(index++),
                                        pic.endsWith("gif") ? pic : saveImageToFile(pic), compress);
                                items.add(uploadItem);
                            }
                        }
                    }
                }
                // With no images to upload, the flow goes straight to onUploadComplete, so the
                // share screen still opens.
                if (items.size() > 0) {
                    showLoading();
                    UploadManager.upload(this, items, addResp.uptoken, false);
                } else {
                    onUploadComplete();
                }
                break;

            case 10153:

                CampaignDetailResp resp = (CampaignDetailResp) result;
                // Setting campaignId here makes later submits go through editCampaign, and it
                // makes courseToJson and orgToJson use the Edit detail shapes.
                entity.campaignId = resp.campaignId;
                entity.createTime = resp.createTime;
                entity.startTime = resp.startTime;
                entity.endTime = resp.endTime;

                // Expects a plain comma-separated list such as "1,2", not the bracketed form used
                // by the draft.
                parseContactTypes(resp.contactInfoType);

                entity.title = resp.title;
                entity.enrollPerson = resp.enrollPerson;
                entity.contactPerson = resp.contactPerson;
                entity.contactPhoneNumber = resp.contactPhoneNumber;
                entity.showOrgSwitch = resp.showOrgSwitch;
                entity.areaList = resp.areaList;

                // Course 1 replaces index 0, so courseList must already hold an element there. For
                // courses 2 to 5, each is appended when the list is too short and otherwise
                // overwrites its slot. Example: with one element and courseTitle2 set, course 2 is
                // added at index 1.
                if (resp.courseTitle1 != null && !"".equals(resp.courseTitle1)) {
                    entity.courseList.set(0, buildCourse(
                            resp.courseDetailId1, resp.courseTitle1, resp.coursePrice1, resp.course1));
                }

                if (resp.courseTitle2 != null && !"".equals(resp.courseTitle2)) {
                    if (entity.courseList.size() <= 1) {
                        entity.courseList.add(buildCourse(
                                resp.courseDetailId2, resp.courseTitle2, resp.coursePrice2, resp.course2));
                    } else {
                        entity.courseList.set(1, buildCourse(
                                resp.courseDetailId2, resp.courseTitle2, resp.coursePrice2, resp.course2));
                    }
                }

                if (resp.courseTitle3 != null && !"".equals(resp.courseTitle3)) {
                    if (entity.courseList.size() <= 2) {
                        entity.courseList.add(buildCourse(
                                resp.courseDetailId3, resp.courseTitle3, resp.coursePrice3, resp.course3));
                    } else {
                        entity.courseList.set(2, buildCourse(
                                resp.courseDetailId3, resp.courseTitle3, resp.coursePrice3, resp.course3));
                    }
                }

                if (resp.courseTitle4 != null && !"".equals(resp.courseTitle4)) {
                    if (entity.courseList.size() <= 3) {
                        entity.courseList.add(buildCourse(
                                resp.courseDetailId4, resp.courseTitle4, resp.coursePrice4, resp.course4));
                    } else {
                        entity.courseList.set(3, buildCourse(
                                resp.courseDetailId4, resp.courseTitle4, resp.coursePrice4, resp.course4));
                    }
                }

                if (resp.courseTitle5 != null && !"".equals(resp.courseTitle5)) {
                    if (entity.courseList.size() <= 4) {
                        entity.courseList.add(buildCourse(
                                resp.courseDetailId5, resp.courseTitle5, resp.coursePrice5, resp.course5));
                    } else {
                        entity.courseList.set(4, buildCourse(
                                resp.courseDetailId5, resp.courseTitle5, resp.coursePrice5, resp.course5));
                    }
                }

                // The org is rebuilt only when the switch is on and the response has at least one
                // content block. Otherwise entity.orgResponse keeps its current value.
                if (resp.showOrgSwitch == 1 && resp.orgResponse != null && resp.orgResponse.contentList.size() > 0) {
                    entity.orgResponse = buildOrg(resp.orgResponse.contentList);
                }

                // Redraws the form with the fetched values.
                adapter.notifyDataSetChanged();

                break;
            default:
                break;
        }
    }

    // Re-encodes the image as JPEG into a temporary file and returns its path
    private String saveImageToFile(String s) {
        // The quality from RopUtils decides between compressToFile and saveBitmap. The temporary
        // name is the current time in milliseconds plus the source extension, so "x.png" is
        // written as a JPEG under a name ending in ".png". The bitmap is recycled once written.
        int quality = RopUtils.getCompressQuality(s);
        Bitmap b = BitmapUtils.loadBitmap(s);
        String tempFile = DataMgr.getCahePath() + File.separator + System.currentTimeMillis()+
                s.substring(s.lastIndexOf("."));
        if (quality > 0) {
            BitmapUtils.compressToFile(b, tempFile, quality, Bitmap.CompressFormat.JPEG);
        } else {
            RopUtils.saveBitmap(tempFile, b, Bitmap.CompressFormat.JPEG);
        }
        b.recycle();
        return tempFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled editors change nothing. Both extras are read every time, but each request code
        // uses only one of them.
        if (resultCode == RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            Course result = (Course) data.getSerializableExtra("course");
            Org org = (Org) data.getSerializableExtra("orgList");

            // Request codes 100-104 edit the course at index (code - 100)
            switch (requestCode) {
                case 100:
                    entity.courseList.set(0, result);
                    break;
                case 101:
                    // When the index is past the end, the result is inserted at that index. This
                    // works because the adapter offers a new course row only at index size, so
                    // inserting at index size is an append.
                    if (entity.courseList.size() > 1) {
                        entity.courseList.set(1, result);
                    } else {
                        entity.courseList.add(1, result);
                    }
                    break;
                case 102:
                    if (entity.courseList.size() > 2) {
                        entity.courseList.set(2, result);
                    } else {
                        entity.courseList.add(2, result);
                    }
                    break;
                case 103:
                    if (entity.courseList.size() > 3) {
                        entity.courseList.set(3, result);
                    } else {
                        entity.courseList.add(3, result);
                    }
                    break;
                case 104:
                    if (entity.courseList.size() > 4) {
                        entity.courseList.set(4, result);
                    } else {
                        entity.courseList.add(4, result);
                    }
                    break;
                // Comes from the org row. The org is saved to the draft here, and the course list
                // is saved just below.
                case 1000:
                    entity.orgResponse = org;
                    SharedPreferencesMgr.setString("camp_enroll_org", JSON.toJSONString(org));
                    break;

                default:
                    break;
            }

            // The course list is written to the draft after every accepted result, including the
            // org result.
            SharedPreferencesMgr.setString("camp_enroll_course", JSON.toJSONString(entity.courseList));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUploadComplete() {
        hideLoading();
        clearCache();

        Intent intent = new Intent();
        intent.setClass(this, CampaignShareActivity.class);
        intent.putExtra("share_content", addResp.shareContent);
        intent.putExtra("short_url", addResp.shortUrl);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onUploadFailed() {
        hideLoading();
    }

    /**
     * Here the campaign id is sent as a string. The reply fills the entity in the 10153 branch of
     * onSuccess.
     */
    public void fetchCampaign() {
        initParam();
        mParams.put("v", "2.1.4");
        mParams.put("campaignId", ""+campId);
        sendRequest(10153, mParams, false);

    }

    /**
     * Only each area's cityCode and address go into the request. The province fields and city
     * names are used only for display.
     */
    public AreaRequest buildAreaRequest() {
        AreaRequest request = new AreaRequest();
        for (AreaLocation location : entity.areaList) {
            request.areaList.add(new AreaRequest.AreaRequestEntity(location.cityCode, location.address));
        }
        return request;
    }

    /**
     * 加载界面收起后停止动画
     */
    static class AnimEndListener implements Animation.AnimationListener {
        private final EnrollInfoActivity activity;

        AnimEndListener(EnrollInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // loadingImage is assigned only in showLoading, so it can be null if hideLoading ran
            // first.
            if (activity.loadingImage != null) {
                activity.loadingImage.clearAnimation();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * 后台读取省市数据到 areaMap
     */
    static class PreloadThread extends Thread {
        private final EnrollInfoActivity activity;

        PreloadThread(EnrollInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Reads the area data off the main thread and merges it into the activity's map under
            // that map's lock.
            HashMap<Integer, ArrayList<Area>> map = AreaReader.read(activity);
            synchronized (activity.areaMap) {
                activity.areaMap.putAll(map);
            }
        }
    }

    /**
     * 招生活动表单：标题、招生对象、报名起止时间、场馆、课程(最多5个)、俱乐部信息和联系人。
     * 输入的内容同时存为草稿。
     */
    static class EnrollAdapter extends FormAdapter {
        /**
         * Limits the number of course rows and is passed to LessonEditActivity as maxLessonCount.
         */
        private static final int MAX_COURSE = 5;
        private final EnrollInfoActivity activity;

        EnrollAdapter(EnrollInfoActivity activity) {
            super(activity.getLayoutInflater());
            this.activity = activity;
        }

        /**
         * Reads the activity's field on every call, so each row shows the current entity contents.
         */
        private CampaignEntity entity() {
            return activity.entity;
        }

        @Override
        void buildRows() {
            rows.add(new DraftRow("活动标题", "camp_enroll_title") {
                @Override
                String text() {
                    return entity().title;
                }

                @Override
                void set(String text) {
                    entity().title = text;
                }
            });
            rows.add(new DraftRow("招生对象", "camp_enroll_people") {
                @Override
                String text() {
                    return entity().enrollPerson;
                }

                @Override
                void set(String text) {
                    entity().enrollPerson = text;
                }
            });
            rows.add(new DateRow("报名开始时间", "camp_enroll_start_time") {
                @Override
                String text() {
                    return entity().startTime;
                }

                @Override
                void set(String date) {
                    entity().startTime = date;
                }
            });
            rows.add(new DateRow("报名结束时间", "camp_enroll_end_time") {
                @Override
                String text() {
                    return entity().endTime;
                }

                @Override
                void set(String date) {
                    entity().endTime = date;
                }
            });
            for (AreaLocation area : entity().areaList) {
                addAreaRows(area);
            }
            // The "add venue" row appears only once the last venue has an address. This keeps at
            // most one empty venue pending at a time.
            AreaLocation lastArea = entity().areaList.get(entity().areaList.size() - 1);
            if (lastArea.address.length() > 0) {
                rows.add(new Row("添加场馆") {
                    @Override
                    String text() {
                        return "+";
                    }

                    @Override
                    void onClick() {
                        entity().areaList.add(new AreaLocation());
                        notifyDataSetChanged();
                    }
                });
            }
            for (int i = 0; i < entity().courseList.size(); i++) {
                addCourseRow(i, entity().courseList.get(i));
            }
            // One blank course row is offered when fewer than five exist and the last one has a
            // title. Example: two titled courses show rows 1 and 2 plus a blank row 3, which opens
            // the editor with request code 102.
            int size = entity().courseList.size();
            Course lastCourse = entity().courseList.get(size - 1);
            if (size < MAX_COURSE && lastCourse.courseTitle != null && lastCourse.courseTitle.length() > 0) {
                addCourseRow(size, new Course());
            }
            rows.add(new Row("显示俱乐部信息") {
                @Override
                String text() {
                    return entity().showOrgSwitch == 1 ? "显示" : "不显示";
                }

                @Override
                void onClick() {
                    // Flips between 0 and 1 and persists the value straight away, so a restored
                    // draft keeps the choice.
                    entity().showOrgSwitch = entity().showOrgSwitch == 1 ? 0 : 1;
                    SharedPreferencesMgr.setInt("camp_enroll_show_org_switch", entity().showOrgSwitch);
                    notifyDataSetChanged();
                }
            });
            if (entity().showOrgSwitch == 1) {
                rows.add(new Row("俱乐部信息") {
                    @Override
                    String text() {
                        // Shows how many content blocks the org has. It runs only while the switch
                        // is 1, and it reads orgResponse.orgDetails.
                        return entity().orgResponse.orgDetails.size() + "段";
                    }

                    @Override
                    void onClick() {
                        Intent intent = new Intent(activity, OrgEditActivity.class);
                        intent.putExtra("orgList", entity().orgResponse);
                        // The edited org comes back through onActivityResult under request code
                        // 1000.
                        activity.startActivityForResult(intent, 1000);
                    }
                });
            }
            rows.add(new DraftRow("联系人", "camp_enroll_contact_name") {
                @Override
                String text() {
                    return entity().contactPerson;
                }

                @Override
                void set(String text) {
                    entity().contactPerson = text;
                }
            });
            rows.add(new DraftRow("联系电话", "camp_enroll_contact_phone") {
                @Override
                String text() {
                    return entity().contactPhoneNumber;
                }

                @Override
                void set(String text) {
                    entity().contactPhoneNumber = text;
                }
            });
        }

        /**
         * Both rows capture this AreaLocation instance and edit it in place. Edits therefore land
         * in entity.areaList without any index lookup.
         */
        private void addAreaRows(final AreaLocation area) {
            rows.add(new Row("上课城市") {
                @Override
                String text() {
                    return area.provinceName + " " + area.cityName;
                }

                @Override
                void onClick() {
                    // Until PreloadThread has stored an entry under key 0, the picker is not
                    // opened and a toast is shown instead.
                    if (activity.areaMap.get(0) == null) {
                        activity.showToast("地区数据未加载");
                        return;
                    }
                    activity.locationDialog = new LocationPickDialog(activity, activity.areaMap, true,
                            new LocationPickDialog.PickCallback() {
                                @Override
                                public void onPick(Area province, Area city) {
                                    // Both the codes and the names are stored. The codes go to the
                                    // server through buildAreaRequest, and the names appear in
                                    // this row's text.
                                    area.provinceCode = province.code;
                                    area.provinceName = province.name;
                                    area.cityCode = city.code;
                                    area.cityName = city.name;
                                    saveAreas();
                                    notifyDataSetChanged();
                                }
                            });
                    activity.locationDialog.showDialog();
                }
            });
            rows.add(new FormAdapter.Row("场馆地址") {
                @Override
                String text() {
                    return area.address;
                }

                @Override
                boolean editable() {
                    return true;
                }

                @Override
                void onTextChanged(String text) {
                    // The address is stored trimmed and saved on each change. The rows are not
                    // rebuilt here, so the "add venue" row appears only at the next
                    // notifyDataSetChanged.
                    area.address = text.trim();
                    saveAreas();
                }
            });
        }

        private void saveAreas() {
            SharedPreferencesMgr.setString("camp_enroll_area", JSON.toJSONString(entity().areaList));
        }

        /**
         * The request code is 100 plus the zero-based index. Row 3 (index 2) uses code 102, which
         * onActivityResult maps back to slot 2.
         */
        private void addCourseRow(final int index, final Course course) {
            rows.add(new Row("课程" + (index + 1)) {
                @Override
                String text() {
                    // An untitled course shows the add label. Otherwise the row shows the title
                    // and price separated by a space.
                    return course.courseTitle == null || course.courseTitle.length() == 0 ? "添加课程"
                            : course.courseTitle + " " + course.coursePrice;
                }

                @Override
                void onClick() {
                    Intent intent = new Intent(activity, LessonEditActivity.class);
                    intent.putExtra("course", course);
                    intent.putExtra("pay", activity.isPay);
                    intent.putExtra("maxLessonCount", MAX_COURSE);
                    activity.startActivityForResult(intent, 100 + index);
                }
            });
        }

        /** 输入框，内容存为草稿 */
        abstract static class DraftRow extends Row {
            private final String key;

            DraftRow(String label, String key) {
                super(label);
                this.key = key;
            }

            abstract void set(String text);

            @Override
            boolean editable() {
                return true;
            }

            /**
             * Each change updates the entity through set and writes the same text under the row's
             * draft key. clearCache must list that key.
             */
            @Override
            void onTextChanged(String text) {
                set(text);
                SharedPreferencesMgr.setString(key, text);
            }
        }

        /** 选择日期(yyyy-MM-dd)，存为草稿 */
        abstract class DateRow extends Row {
            private final String key;

            DateRow(String label, String key) {
                super(label);
                this.key = key;
            }

            abstract void set(String date);

            @Override
            void onClick() {
                // The picker opens at the row's current value. The chosen date is written to the
                // entity and to the draft key, and the form is redrawn.
                activity.timeDialog = new YMDTimePickDialog(activity, text(), 0, 2, new YMDTimePickDialog.DateSelectListener() {
                    @Override
                    public void onDateSelected(Date date) {
                        // Formatted with DateUtil's YYMMDD format, and stored in the form that
                        // validateForm checks and the request builders extend with a time.
                        String text = DateUtil.formatDate(date, DateFormat.YYMMDD);
                        set(text);
                        SharedPreferencesMgr.setString(key, text);
                        notifyDataSetChanged();
                    }
                });
                activity.timeDialog.showDialog();
            }
        }
    }
}
