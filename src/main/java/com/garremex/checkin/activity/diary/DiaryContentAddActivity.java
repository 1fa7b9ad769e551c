package com.garremex.checkin.activity.diary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garremex.checkin.R;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.common.RopUtils;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Edits one piece of text passed as "add_content" and returns it under the same key.
 */
public class DiaryContentAddActivity extends XBaseActivity {


    private EditText contentEdit;


    View saveButton;

    private String content;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_content_add);
        content = getIntent().getStringExtra("add_content");
        String title = getIntent().getStringExtra("add_title");
        if (title != null) {
            TextView titleText = (TextView) findViewById(R.id.title_text);
            titleText.setText(title);
        }
        saveButton = findViewById(R.id.confirm_text);
        // Null content becomes "" so the edit field gets a non-null value. Save starts disabled
        // when there is no content.
        if (content == null || "".equals(content)) {
            saveButton.setEnabled(false);
            content = "";
        }
        setOnClickListener(R.id.confirm_text);
        setOnClickListener(R.id.cancel_text);

        contentEdit = (EditText) findViewById(R.id.diary_content_edit);
        contentEdit.setText(content);
        contentEdit.addTextChangedListener(new ContentWatcher(this));


    }


    public void treatClickEvent(int viewId) {
        super.treatClickEvent(viewId);
        switch (viewId) {
            case R.id.confirm_text:
                // There is no break here, so confirm falls through to finish and hide the
                // keyboard.
                setResult(RESULT_OK, buildResult());
            case R.id.cancel_text:
                finish();
                RopUtils.showOutAnim(this);

                hideKeyboard(contentEdit);
                break;
        }
    }

    private Intent buildResult() {
        Intent data = new Intent();
        // The text is returned untrimmed, although enabling save checks the trimmed text.
        data.putExtra("add_content", contentEdit.getText().toString());
        return data;
    }

    /**
     * 有内容时才能保存
     */
    static class ContentWatcher implements TextWatcher {
        private final DiaryContentAddActivity activity;

        ContentWatcher(DiaryContentAddActivity activity) {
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
            // Whitespace-only text disables save.
            activity.saveButton.setEnabled(s.toString().trim().length() > 0);
        }
    }
}
