/*
 * Edits a formatted passage received as HTML under "add_content" and returns it as HTML under the
 * same key when saved. The bold and textColor fields hold the current style and are read from two
 * places: treatClickEvent restyles the current selection, and LessonContentWatcher styles each
 * newly typed run. Every restyle detaches the watcher before setText and reattaches it afterwards.
 * Otherwise the setText would look like a full-length insertion, and the current style would be
 * stamped over the whole text.
 */
package com.garremex.checkin.activity.diary;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.garremex.checkin.R;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.common.RopUtils;
import android.text.Editable;

public class LessonContentAddActivity extends XBaseActivity {

    EditText contentEditText;
    private View toolbarPanel;
    private ImageView boldIcon;
    private ImageView colorIcon;
    View saveButton;
    /**
     * Current bold mode, flipped by the bold icon and applied by the watcher to later input.
     */
    boolean bold = false;
    /**
     * Holds a colour resource id rather than a resolved colour, resolved through
     * getResources().getColor at each use; the default is the same id the purple swatch sets.
     */
    int textColor = R.color.tip_color_10;
    /**
     * The same instance must be the one removed and re-added around each setText, or a second copy
     * would be attached.
     */
    TextWatcher textWatcher = new LessonContentWatcher(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_lesson_text);

        Intent intent = getIntent();
        String content = intent.getStringExtra("add_content");

        saveButton = findViewById(R.id.add_text_save);

        // A missing or empty extra leaves save disabled until the watcher sees text, and null
        // becomes "" so Html.fromHtml gets a string.
        if (content == null || "".equals(content)) {
            saveButton.setEnabled(false);
            content = "";
        }

        contentEditText = (EditText) findViewById(R.id.content_edit_text);
        // Loaded before the watcher is attached at the next addTextChangedListener, so the
        // incoming formatting is not overwritten by the current style.
        contentEditText.setText(Html.fromHtml(content));
        toolbarPanel = findViewById(R.id.toolbar_panel);

        boldIcon = (ImageView) findViewById(R.id.thin_icon);
        colorIcon = (ImageView) findViewById(R.id.color_icon);

        contentEditText.addTextChangedListener(textWatcher);

        setOnClickListener(R.id.add_text_save);
        setOnClickListener(R.id.add_text_back);
        setOnClickListener(R.id.thin_icon);
        setOnClickListener(R.id.color_icon);
        setOnClickListener(R.id.red_color_view);
        setOnClickListener(R.id.gold_color_view);
        setOnClickListener(R.id.org_color_view);
        setOnClickListener(R.id.green_color_view);
        setOnClickListener(R.id.blue_color_view);
        setOnClickListener(R.id.purple_color_view);
    }

    /**
     * Html.toHtml turns the span-styled text back into markup, which LessonEditActivity reads from
     * the same key.
     */
    private Intent buildResultIntent() {
        Intent data = new Intent();
        data.putExtra("add_content", Html.toHtml(contentEditText.getText()));
        return data;
    }

    @Override
    public void treatClickEvent(int id) {
        // Read before any branch; start == end means nothing is selected, so a button then only
        // changes the mode used for future typing.
        int start = contentEditText.getSelectionStart();
        int end = contentEditText.getSelectionEnd();
        switch (id) {
            case R.id.add_text_save:
                setResult(RESULT_OK, buildResultIntent());
                finish();
                RopUtils.showOutAnim(this);
                hideKeyboard(contentEditText);

                return;
            case R.id.add_text_back:
                finish();
                RopUtils.showOutAnim(this);
                hideKeyboard(contentEditText);

                return;
            case R.id.thin_icon:
                // The mode and icon flip even with no selection.
                if (bold) {
                    boldIcon.setImageResource(R.drawable.tip_bold_icon);
                    bold = false;
                } else {
                    boldIcon.setImageResource(R.drawable.tip_bold_icon_active);
                    bold = true;
                }
                if (start == end) {
                    return;
                }
                // Detached so the setText below is not treated as typed input.
                contentEditText.removeTextChangedListener(textWatcher);
                if (bold) {
                    // The copy keeps the existing spans; bold is added only over start..end.
                    SpannableString sp = new SpannableString(contentEditText.getText());
                    sp.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentEditText.setText(sp);
                } else {
                    SpannableString sp = new SpannableString(contentEditText.getText());
                    // getSpans returns every StyleSpan overlapping the range, and each is removed
                    // whole. For example, with bold over 0..10 and a selection of 3..5, the bold
                    // on 0..3 and 5..10 goes as well.
                    StyleSpan[] spans = sp.getSpans(start, end, StyleSpan.class);
                    for (StyleSpan span : spans) {
                        sp.removeSpan(span);
                    }
                    contentEditText.setText(sp);
                }
                // setText resets the selection, so the caret is put back at the old selection end.
                contentEditText.setSelection(end);
                contentEditText.addTextChangedListener(textWatcher);
                return;
            case R.id.color_icon:
                if (toolbarPanel.getVisibility() == View.GONE) {
                    toolbarPanel.setVisibility(View.VISIBLE);
                } else {
                    toolbarPanel.setVisibility(View.GONE);
                }
                return;
            // Each swatch stores its colour id and icon, then breaks to the shared code below the
            // switch.
            case R.id.red_color_view:
                textColor = R.color.red_common;
                colorIcon.setImageResource(R.drawable.tip_font_red_icon);
                break;
            case R.id.gold_color_view:
                textColor = R.color.tip_color_8;
                colorIcon.setImageResource(R.drawable.tip_font_gold_icon);
                break;
            case R.id.org_color_view:
                textColor = R.color.tip_color_5;
                colorIcon.setImageResource(R.drawable.tip_font_org_icon);
                break;
            case R.id.green_color_view:
                textColor = R.color.primary_text_green;
                colorIcon.setImageResource(R.drawable.tip_font_green_icon);
                break;
            case R.id.blue_color_view:
                textColor = R.color.tip_color_7;
                colorIcon.setImageResource(R.drawable.tip_font_blue_icon);
                break;
            case R.id.purple_color_view:
                textColor = R.color.tip_color_10;
                colorIcon.setImageResource(R.drawable.tip_font_purple_icon);
                break;
            default:
                break;
        }
        // apply the current color to the selected text
        toolbarPanel.setVisibility(View.GONE);
        if (start == end) {
            return;
        }
        contentEditText.removeTextChangedListener(textWatcher);
        SpannableString sp = new SpannableString(contentEditText.getText());
        // Only adds a span over the selection; earlier colour spans stay in the text underneath
        // it.
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(textColor)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentEditText.setText(sp);
        contentEditText.setSelection(end);
        contentEditText.addTextChangedListener(textWatcher);
    }

    /**
     * 新输入的文字使用当前的粗体和颜色，有内容时才能保存
     */
    static class LessonContentWatcher implements TextWatcher {
        private final LessonContentAddActivity activity;
        /**
         * Recorded by onTextChanged and consumed by afterTextChanged, which carries no range of
         * its own.
         */
        private int start;
        private int count;

        LessonContentWatcher(LessonContentAddActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // count is the number of inserted characters; typing one character at position 5 gives
            // start 5 and count 1.
            this.start = start;
            this.count = count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Deletions report count 0 and only update the save button. Inserting "ab" at 5 gets
            // spans over 5..7. EXCLUSIVE_EXCLUSIVE keeps those spans from growing, so the next
            // insertion gets its own style.
            if (count > 0) {
                int end = start + count;
                if (activity.bold) {
                    s.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                s.setSpan(new ForegroundColorSpan(activity.getResources().getColor(activity.textColor)), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Save is enabled exactly while the text is non-empty, including after deleting
            // everything.
            activity.saveButton.setEnabled(s.length() > 0);
        }
    }
}
