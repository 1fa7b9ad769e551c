/*
 * Edits a Course passed under "course" and, on a valid save, returns it under the same key. With
 * type 0 a header row holds the title and price fields; otherwise the screen is titled 活动信息 and
 * only the first detail's content is checked. CourseDetailAdapter forwards detail actions back to
 * the activity, which opens the text editor, a photo source dialog, the album, the camera or the
 * photo viewer. Before each launch the activity stores currentPosition, so onActivityResult can
 * apply the returned content or images to that detail. Request codes 3050, 3021, 3022 and 3026
 * pair each launch with its result branch.
 */
package com.garremex.checkin.activity.diary;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pridatra.common.ILog;
import com.garremex.checkin.R;
import com.garremex.checkin.album.ImageItem;
import com.garremex.checkin.activity.AlbumActivity;
import com.garremex.checkin.activity.PhotoViewActivity;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.common.DataMgr;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.campaign.Course;
import com.garremex.view.wheel.widget.BaseDialog;
import com.garremex.view.wheel.widget.DialogCallback;

import java.io.File;
import java.util.ArrayList;
import com.garremex.checkin.model.campaign.CourseDetail;
import android.text.Editable;
import android.text.TextWatcher;

public class LessonEditActivity extends XBaseActivity implements DialogCallback {

    private ListView listView;
    private View headerView;
    EditText titleEdit;
    EditText priceEdit;
    TextView titleLabel;
    TextView priceLabel;
    private CourseDetailAdapter adapter;
    LayoutInflater inflater;
    /**
     * Width of one thumbnail: the screen width less a 58-dip allowance, split into four equal
     * parts.
     */
    int thumbSize;
    /**
     * 0 means a course with the title/price header; any other value edits activity content only.
     */
    int type;
    int maxLessonCount;
    int courseId;
    private Course course;
    private BaseDialog pickerDialog;
    /**
     * Saved by showPickDialog and passed to the album as "picked_size".
     */
    private int selectedCount;
    /**
     * One shared slot for all pending requests; each launch overwrites it, and every result branch
     * applies to whichever detail set it last.
     */
    private int currentPosition;
    /**
     * Kept in a field because the camera result intent carries no path; onActivityResult reads it
     * back.
     */
    private File photoFile;
    private String picPath;
    private boolean payRequired;
    /**
     * Created from the cache path when the class loads; launchCamera creates the directories.
     */
    private final static File imageDir = new File(DataMgr.getCahePath());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lesson_manager);
        initViews();
    }

    private void initViews() {
        setOnClickListener(R.id.save_action);
        setOnClickListener(R.id.title_back);
        // Must be present: course.courseDetails is read unguarded a few lines below.
        course = (Course) getIntent().getSerializableExtra("course");
        type = getIntent().getIntExtra("type", 0);
        payRequired = getIntent().getBooleanExtra("pay", false);
        courseId = getIntent().getIntExtra("id", 0);
        maxLessonCount = getIntent().getIntExtra("maxLessonCount", 1);
        // Computed before the adapter is built, because its constructor reads host.thumbSize.
        thumbSize = (RopUtils.getWidth((Context) this) - RopUtils.convertDipOrPx(this, 58)) / 4;
        inflater = LayoutInflater.from(this);
        listView = (ListView) findViewById(R.id.detail_list);
        adapter = new CourseDetailAdapter(this, this);
        adapter.setDetails(course.courseDetails);

        // titleEdit and priceEdit exist only for type 0; the save check and buildResultIntent
        // touch them only in that case.
        if (type == 0) {
            listView.addHeaderView(createHeaderView());
        } else {
            TextView textView = (TextView) findViewById(R.id.title_text);
            textView.setText("活动信息");
        }
        listView.setAdapter(adapter);
    }

    @Override
    public void treatClickEvent(int id) {
        super.treatClickEvent(id);
        switch (id) {
            case R.id.save_action:
                if (type == 0) {
                    // break leaves the screen open after the toast.
                    if (titleEdit.getText().length() == 0 || priceEdit.getText().length() == 0) {
                        showToast("标题与价格为必填项");
                        break;
                    }
                } else {
                    // Assumes at least one detail exists, since get(0) is read directly.
                    if (adapter.details.get(0).content == null || "".equals(adapter.details.get(0).content)) {
                        showToast("活动内容为必填项");
                        break;
                    }
                }

                // There is no break, so a valid save falls into the back case and finishes. Back
                // alone finishes without setResult, so the caller gets RESULT_CANCELED.
                setResult(RESULT_OK, buildResultIntent());
            case R.id.title_back:
                finish();
                RopUtils.showOutAnim(this);
                break;
        }
    }

    public void showPickDialog(int position, int selectedCount) {
        this.currentPosition = position;
        this.selectedCount = selectedCount;
        // Dialog id 105 is what onDialogItemClick matches to route the choice.
        pickerDialog = new BaseDialog(this, 105, R.array.simpledialog, 0, this, false);
        pickerDialog.show();
        ILog.d("popup");
    }

    /**
     * The currentPosition parameter shadows the field: the field takes the detail position, and
     * the parameter is sent as "pos".
     */
    public void openPhotoViewer(ArrayList<String> list, int position, int currentPosition) {
        this.currentPosition = position;
        Intent intent = new Intent(this, PhotoViewActivity.class);
        intent.putExtra("datas", list);
        intent.putExtra("pos", currentPosition);
        startActivityForResult(intent, 3026);
    }

    public View createHeaderView() {
        // Inflated with no parent; the list attaches it when it is added as a header.
        headerView = inflater.inflate(R.layout.lesson_title_price_item, null);

        titleEdit = (EditText) headerView.findViewById(R.id.lesson_title);
        priceEdit = (EditText) headerView.findViewById(R.id.lesson_price);
        titleLabel = (TextView) headerView.findViewById(R.id.lesson_label);
        priceLabel = (TextView) headerView.findViewById(R.id.price_label);

        if (course.courseTitle != null && !"".equals(course.courseTitle)) {
            titleEdit.setText(course.courseTitle);
        }

        if (course.coursePrice != null && !"".equals(course.coursePrice)) {
            priceEdit.setText(course.coursePrice);
        }

        // Only when payment is required is the price limited to numeric input; otherwise any text
        // is accepted.
        if (payRequired) {
            priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        titleEdit.addTextChangedListener(new CourseTitleWatcher(this));
        priceEdit.addTextChangedListener(new CoursePriceWatcher(this));

        return headerView;
    }

    @Override
    public void onDialogItemClick(int id, int button) {
        switch (id) {
            case 105:
                switch (button) {
                    // Passes the count already picked for this detail together with the maximum of
                    // 8.
                    case R.id.textItem2:
                        Intent intent = new Intent();
                        intent.setClass(this, AlbumActivity.class);
                        intent.putExtra("picked_size", selectedCount);
                        intent.putExtra("max_select", 8);
                        startActivityForResult(intent, 3021);
                        break;
                    case R.id.textItem1:
                        launchCamera();
                        break;
                }
                // Dismissed for any button, including ids not matched above.
                pickerDialog.dismiss();
                break;
        }
    }

    protected void launchCamera() {
        try {
            // The directory must exist before the camera writes to the file named here.
            imageDir.mkdirs();
            photoFile = new File(imageDir, RopUtils.getPhotoFileName());
            startActivityForResult(RopUtils.getTakePickIntent(photoFile), 3022);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void openContentEditor(int position, String text) {
        this.currentPosition = position;
        Intent intent = new Intent(this, LessonContentAddActivity.class);
        intent.putExtra("add_content", text);
        // 3050 routes the edited HTML to handleContentResult for the stored position.
        startActivityForResult(intent, 3050);
        RopUtils.showInAnim(this);
    }

    private void handleContentResult(Intent data) {
        String formattedContent = data.getStringExtra("add_content");
        adapter.setContent(currentPosition, formattedContent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored entirely, including the super call.
        if (resultCode == RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case 3050:
                    handleContentResult(data);
                    break;
                case 3022:
                    if (photoFile != null) {
                        picPath = photoFile.getAbsolutePath();
                        ILog.d("mPicPath=" + picPath);
                        // Asks the media scanner to index the new photo file.
                        RopUtils.sendScanBroadcast(this, picPath);

                    }
                    adapter.addImage(currentPosition, picPath);
                    break;
                case 3026:
                    handleDeleteResult(data);
                    break;
                case 3021:
                    // Each selected album item's path is appended, in order, to the detail at
                    // currentPosition.
                    ArrayList<ImageItem> selectedImage = (ArrayList<ImageItem>) data.getSerializableExtra("img_list");
                    for (ImageItem item : selectedImage) {
                        adapter.addImage(currentPosition, item.imagePath);
                    }
                    break;
            }
        }
    }

    /**
     * Removes each path the viewer reports as deleted, then refreshes the list once.
     */
    private void handleDeleteResult(Intent data) {
        ArrayList<String> deleteList = (ArrayList<String>) data.getSerializableExtra("del_datas");
        for (String content : deleteList) {
            adapter.removeImage(currentPosition, content);
        }
        adapter.notifyDataSetChanged();
    }

    public Intent buildResultIntent() {
        Intent responseIntent = new Intent();
        // A fresh Course is made only if none was passed.
        if (course == null) {
            course = new Course();
        }
        if (type == 0) {
            course.courseTitle = titleEdit.getText().toString();
            course.coursePrice = priceEdit.getText().toString();
        }
        // The adapter's list itself is stored, not a copy.
        course.courseDetails = adapter.details;
        responseIntent.putExtra("course", course);
        return responseIntent;
    }

    /**
     * 课程详情编辑列表
     */
    static class CourseDetailAdapter extends DetailListAdapter<CourseDetail> {
        private final LessonEditActivity host;

        CourseDetailAdapter(LessonEditActivity host, android.content.Context context) {
            super(host, host.thumbSize);
            this.host = host;
        }

        @Override
        CourseDetail newDetail() {
            return new CourseDetail();
        }

        @Override
        String getContent(CourseDetail detail) {
            return detail.content;
        }

        @Override
        void putContent(CourseDetail detail, String content) {
            detail.content = content;
        }

        @Override
        String getField(CourseDetail detail, int field) {
            switch (field) {
                case 0:
                    return detail.imageExtFileName;
                case 1:
                    return detail.addImageExtFileName;
                case 2:
                    return detail.mergeImageFileNames;
                default:
                    return detail.deleteFileNames;
            }
        }

        @Override
        void putField(CourseDetail detail, int field, String value) {
            switch (field) {
                case 0:
                    detail.imageExtFileName = value;
                    break;
                case 1:
                    detail.addImageExtFileName = value;
                    break;
                case 2:
                    detail.mergeImageFileNames = value;
                    break;
                default:
                    detail.deleteFileNames = value;
                    break;
            }
        }

        @Override
        void openEditor(int position, String content) {
            // Each adapter callback forwards to the host, which stores the position before
            // starting the matching screen.
            host.openContentEditor(position, content);
        }

        @Override
        void pickPhotos(int position, int pickedCount) {
            host.showPickDialog(position, pickedCount);
        }

        @Override
        void previewPhotos(ArrayList<String> images, int position, int index) {
            host.openPhotoViewer(images, position, index);
        }
    }

    /**
     * 输入价格后隐藏价格提示
     */
    static class CoursePriceWatcher implements TextWatcher {
        private final LessonEditActivity activity;

        CoursePriceWatcher(LessonEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The label acts as a placeholder, visible only while the price is empty.
            activity.priceLabel.setVisibility(s.length() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 输入标题后隐藏标题提示
     */
    static class CourseTitleWatcher implements TextWatcher {
        private final LessonEditActivity activity;

        CourseTitleWatcher(LessonEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The same placeholder behaviour applies to the title label.
            activity.titleLabel.setVisibility(s.length() > 0 ? View.GONE : View.VISIBLE);
        }
    }
}
