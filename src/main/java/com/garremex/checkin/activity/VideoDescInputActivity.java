/*
 * Edits a video description. The "desc" extra, if present, fills the box with the cursor at its
 * end. Save returns the text as "desc" with RESULT_OK, while Cancel and the back key close the
 * screen without a result, sliding it out to the bottom.
 */
package com.garremex.checkin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

import com.garremex.checkin.R;

public class VideoDescInputActivity extends XBaseActivity {
    EditText mEdtVideoDesc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_input);
        initView();
    }

    private void initView(){
        mEdtVideoDesc=(EditText)findViewById(R.id.edt_desc);
        String desc=getIntent().getStringExtra("desc");
        if(desc!=null){
            mEdtVideoDesc.setText(desc);
            // Placing the cursor after the existing text lets typing continue at its end.
            mEdtVideoDesc.setSelection(desc.length());
        }
        setOnClickListener(R.id.btn_save);
        setOnClickListener(R.id.btn_cancel);
    }
    private void save(){
        String text=mEdtVideoDesc.getEditableText().toString();
        if(text!=null){
            Intent in=new Intent();
            in.putExtra("desc",text);
            setResult(RESULT_OK,in);
        }
        // Save closes the screen without the slide-out animation used by Cancel and back.
        finish();
    }

    @Override
    public void treatClickEvent(int id) {
        switch (id){
            case R.id.btn_cancel:
                finish();
                overridePendingTransition(0,R.anim.slide_out_to_bottom);
                break;
            case R.id.btn_save:
                save();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of back is consumed here, so the default back handling does not run
        // for it.
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            overridePendingTransition(0, R.anim.slide_out_to_bottom);
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }
}
