/*
 * Edits one work-experience entry from the "resume" extra and returns the same object under
 * "resume" with optType set: 1 for a new entry, 2 for an edit of one with an id, 3 for a delete.
 * Text watchers and picker callbacks write straight into the shared resume object and then call
 * refreshSaveEnabled. Save is enabled only when start time, end time, position and workplace are
 * all non-empty. Dates are stored in YYMMDD form and shown in YYMM form, and an end time of length
 * 1 ("0") stands for "至今". Job content is capped at 500 characters, with a live counter.
 */
package com.garremex.checkin.activity.diary;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garremex.checkin.R;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.common.CommonConfig;
import com.garremex.checkin.common.DateUtil;
import com.garremex.checkin.common.DateUtil.DateFormat;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.model.jd.Resume;
import com.garremex.checkin.view.BankTagPickDialog;
import com.garremex.checkin.view.YMDTimePickDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import android.text.Editable;
import android.text.TextWatcher;


public class AddExperienceActivity extends XBaseActivity {


    private TextView deleteText;

    private EditText contentEdit;

    EditText workplaceEdit;

    TextView salaryText;

    EditText positionEdit;

    TextView endTimeText;

    TextView startTimeText;
    TextView lengthText;

    private TextView saveButton;


    private BankTagPickDialog salaryPicker;

    /**
     * Shared, mutable state written by every watcher and callback. The "resume" extra must be
     * present, because initView reads its fields without a null check.
     */
    Resume resume;

    private YMDTimePickDialog timePicker;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_experience);
        initView();
    }

    private void initView() {
        resume = (Resume) getIntent().getSerializableExtra("resume");
        setOnClickListener(R.id.cancel_text);
        setOnClickListener(R.id.save_text);
        setOnClickListener(R.id.button_delete);
        setOnClickListener(R.id.end_time_text);
        setOnClickListener(R.id.start_time_text);
        setOnClickListener(R.id.salary_text);

        saveButton = (TextView) findViewById(R.id.save_text);
        // Starts disabled. The watchers are registered before the fields are prefilled, so setText
        // on a stored position or workplace triggers refreshSaveEnabled and can enable save for an
        // existing entry.
        saveButton.setEnabled(false);
        startTimeText = (TextView) findViewById(R.id.start_time_text);
        deleteText = (TextView) findViewById(R.id.button_delete);
        endTimeText = (TextView) findViewById(R.id.end_time_text);
        lengthText = (TextView) findViewById(R.id.word_length_text);
        positionEdit = (EditText) findViewById(R.id.position_edit);
        contentEdit = (EditText) findViewById(R.id.content_edit);
        workplaceEdit = (EditText) findViewById(R.id.workplace_edit);
        salaryText = (TextView) findViewById(R.id.salary_text);


        // Shows the current length over 500 with the number coloured; for example, 120 characters
        // of stored content shows "120/500".
        lengthText.setText(Html.fromHtml("<font color=\"#2483cb\">"
                + (resume.jobContent != null ? resume.jobContent.length() : 0) + "</font>" + "/"
                + 500));
        contentEdit.addTextChangedListener(new JobContentWatcher(this));
        positionEdit.addTextChangedListener(new JobPositionWatcher(this));
        workplaceEdit.addTextChangedListener(new WorkplaceWatcher(this));
        // An entry with id 0 that has not yet been saved (optType 0) is new, so there is nothing
        // to delete.
        if (resume.id == 0 && resume.optType == 0) {
            deleteText.setVisibility(View.GONE);
        }

        if (resume.startTime != null) {
            // Stored start times are parsed as yyyy-MM-dd and shown as year and month only.
            startTimeText.setText(DateUtil.formatDate(DateUtil.parse(resume.startTime, new SimpleDateFormat("yyyy-MM-dd")), DateFormat.YYMM));
        }
        if (resume.endTime != null) {
            // A one-character end time is the "to date" marker, so it is shown as "至今" and not
            // parsed.
            endTimeText.setText(resume.endTime.length() == 1 ? "至今" : DateUtil.formatDate(DateUtil.parse(resume.endTime, new SimpleDateFormat("yyyy-MM-dd")), DateFormat.YYMM));
        }
        if (resume.jobPosition != null) {
            positionEdit.setText(resume.jobPosition);
        }
        if (resume.workplace != null) {
            workplaceEdit.setText(resume.workplace);
        }
        // A salary of -1 means none was chosen; any other value is an index into SALARY_OPTIONS.
        if (resume.salary != -1) {
            salaryText.setText(CommonConfig.SALARY_OPTIONS[resume.salary]);
        }
        if (resume.jobContent != null) {
            // This setText goes through JobContentWatcher, so stored content longer than 500
            // characters is cut to 500 here.
            contentEdit.setText(resume.jobContent);
        }
    }


    public Intent buildResult() {
        Intent data = new Intent();
        data.putExtra("resume", resume);
        return data;
    }

    public void treatClickEvent(int viewId) {
        super.treatClickEvent(viewId);
        switch (viewId) {
            case R.id.save_text:
                // Copies the field again on save so the returned object carries exactly the text
                // on screen.
                resume.jobContent = contentEdit.getText().toString();
                if (resume.id != 0) {
                    resume.optType = 2;
                } else {
                    resume.optType = 1;
                }
                setResult(RESULT_OK, buildResult());
            // Save has no break and falls through into this case, sharing its finish, animation
            // and keyboard hiding.
            case R.id.cancel_text:
                finish();
                RopUtils.showOutAnim(this);
                hideKeyboard(workplaceEdit);
                hideKeyboard(positionEdit);
                break;
            case R.id.button_delete:
                // Deleting bypasses the save check and returns the object with optType 3 for the
                // caller to act on.
                resume.optType = 3;
                setResult(RESULT_OK, buildResult());
                finish();
                RopUtils.showOutAnim(this);
                hideKeyboard(workplaceEdit);
                hideKeyboard(positionEdit);
                break;

            case R.id.salary_text:
                // Opens with the current salary index preselected, or -1 when none is set.
                salaryPicker = new BankTagPickDialog(this, CommonConfig.SALARY_OPTIONS,
                        resume.salary, new SalaryCallback(this));
                salaryPicker.show();
                break;
            case R.id.start_time_text:
                // A new entry opens at "2005-1-1". The range argument is the number of years since
                // 1950, for example 75 in a year 2025.
                timePicker = new YMDTimePickDialog(this,
                        resume.startTime == null ? "2005-1-1" : resume.startTime,
                        DateUtil.currentYear() - 1950, false, new StartTimeCallback(this));
                timePicker.showDialog();
                break;
            case R.id.end_time_text:
                // An unset or "to date" end time opens the picker with an empty date. The picker's
                // callback maps a year later than the current one to "to date".
                timePicker = new YMDTimePickDialog(this,
                        resume.endTime == null || resume.endTime.length() == 1 ? "" : resume.endTime,
                        DateUtil.currentYear() - 1950, true, new EndTimeCallback(this));

                timePicker.showDialog();
                break;
        }
    }


    /**
     * Salary and job content are optional. Empty strings count as missing, just as null does.
     */
    final void refreshSaveEnabled() {
        boolean enabled = true;
        enabled = enabled && resume.startTime != null && !"".equals(resume.startTime);
        enabled = enabled && resume.jobPosition != null && !"".equals(resume.jobPosition);
        enabled = enabled && resume.endTime != null && !"".equals(resume.endTime);
        enabled = enabled && resume.workplace != null && !"".equals(resume.workplace);
        saveButton.setEnabled(enabled);
    }

    /**
     * 选择工作结束时间，选到今年之后的一年表示“至今”（记为长度为1的"0"）
     */
    static class EndTimeCallback implements YMDTimePickDialog.DateSelectListener {
        private final AddExperienceActivity activity;

        EndTimeCallback(AddExperienceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDateSelected(Date date) {
            // Takes the first four characters of the YYMM-formatted date as the year. For example,
            // picking the year after the current one stores "0" and shows "至今".
            if (Integer.parseInt(DateUtil.formatDate(date, DateFormat.YYMM).substring(0, 4)) > DateUtil.currentYear()) {
                activity.resume.endTime = "0";
                activity.endTimeText.setText("至今");
            } else {
                // The full date is stored, but only year and month are shown, matching how
                // initView renders a stored end time.
                activity.resume.endTime = DateUtil.formatDate(date, DateFormat.YYMMDD);
                activity.endTimeText.setText(DateUtil.formatDate(date, DateFormat.YYMM));
            }
            activity.refreshSaveEnabled();
        }
    }

    /**
     * 工作内容：记录并显示字数（最多500字）
     */
    static class JobContentWatcher implements TextWatcher {
        private final AddExperienceActivity activity;

        JobContentWatcher(AddExperienceActivity activity) {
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
            // Cutting the Editable fires this method again, and the second pass sees 500
            // characters. For example, pasting 505 characters keeps the first 500.
            if (s.length() > 500) {
                s.delete(500, s.length());
            }
            activity.resume.jobContent = s.toString();
            activity.lengthText.setText(Html.fromHtml("<font color=\"#2483cb\">" + s.length() + "</font>" + "/" + 500));
        }
    }

    /**
     * 职位
     */
    static class JobPositionWatcher implements TextWatcher {
        private final AddExperienceActivity activity;

        JobPositionWatcher(AddExperienceActivity activity) {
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
            // Trimming means a position made only of spaces counts as empty and keeps save
            // disabled.
            activity.resume.jobPosition = s.toString().trim();
            activity.refreshSaveEnabled();
        }
    }

    /**
     * 选择薪资
     */
    static class SalaryCallback implements BankTagPickDialog.DetailTagPickedListener {
        private final AddExperienceActivity activity;

        SalaryCallback(AddExperienceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void timePicked(int index) {
            // The picked index is stored as given and then used to look up the shown label.
            activity.resume.salary = index;
            activity.salaryText.setText(CommonConfig.SALARY_OPTIONS[index]);
            activity.refreshSaveEnabled();
        }
    }

    /**
     * 选择工作开始时间
     */
    static class StartTimeCallback implements YMDTimePickDialog.DateSelectListener {
        private final AddExperienceActivity activity;

        StartTimeCallback(AddExperienceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDateSelected(Date date) {
            // Stored as YYMMDD so that initView can parse it back with yyyy-MM-dd.
            activity.resume.startTime = DateUtil.formatDate(date, DateFormat.YYMMDD);
            activity.startTimeText.setText(DateUtil.formatDate(date, DateFormat.YYMM));
            activity.refreshSaveEnabled();
        }
    }

    /**
     * 工作单位
     */
    static class WorkplaceWatcher implements TextWatcher {
        private final AddExperienceActivity activity;

        WorkplaceWatcher(AddExperienceActivity activity) {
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
            // Trimmed like the position, so whitespace alone does not enable save.
            activity.resume.workplace = s.toString().trim();
            activity.refreshSaveEnabled();
        }
    }
}
