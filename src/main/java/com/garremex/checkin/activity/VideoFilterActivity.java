/*
 * Previews a recorded diary video from the local path of the Diary_Video passed as "video". The
 * view is sized and starts playing on creation. Tapping the play icon toggles playback, and the
 * icon is shown whenever playback is paused or has ended. Adding a diary opens NewDiaryEditAcitity
 * for request 13, and a RESULT_OK from it closes this preview too. Playback also pauses whenever
 * the activity stops.
 */
package com.garremex.checkin.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garremex.checkin.R;
import com.garremex.checkin.common.RopUtils;
import com.garremex.checkin.view.TextureVideoView;
import com.garremex.db.Diary_Video;

import java.io.File;

/********************************************************
 * <p/>
 * 类描述:视频预览界面
 * <p/>
 * <p/>
 ********************************************************/
public class VideoFilterActivity extends XBaseActivity  implements TextureVideoView.MediaPlayerListener {
    TextureVideoView mVideoView;
    View  btnPlay;
    Diary_Video mEntity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEntity=(Diary_Video)getIntent().getSerializableExtra("video");
        initView();
    }
    @SuppressLint("NewApi")
    private void initView(){
        setContentView(R.layout.activity_video_preview);
        setOnClickListener(R.id.btn_cancel);
        setOnClickListener(R.id.btn_drop);
        setOnClickListener(R.id.btn_add_diary);
        setOnClickListener(R.id.icon_video);
        btnPlay=findViewById(R.id.icon_video);
        mVideoView=(TextureVideoView)findViewById(R.id.video_view);
        mVideoView.setListener(this);
        // Sets the view's height to the value RopUtils.getWidth returns for this activity.
        mVideoView.getLayoutParams().height= RopUtils.getWidth(this);
        // Requires the "video" extra; its local path becomes the data source before play() is
        // called.
        mVideoView.setDataSource(mEntity.get_local_path());
        play();

    }

    @Override
    public void treatClickEvent(int id) {
        switch (id){
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_drop:
                showDropDialog();
                break;
            case R.id.btn_add_diary:
                Intent in=new Intent(this,NewDiaryEditAcitity.class);
                startActivityForResult(in, 13);
                break;
            case R.id.icon_video:
                // The player's current state decides between pausing and resuming.
                if(mVideoView.getStat()== TextureVideoView.State.PLAY){
                    pause();
                }else{
                    play();
                }
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         // Request code 13 matches the one sent above; any other result keeps the preview open.
         if(RESULT_OK==resultCode&&13==requestCode){
             finish();
         }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showDropDialog(){

    }
    private void dropFile(){
        File f=new File(mEntity.get_local_path());
        if(f.exists()){
            f.delete();
        }
        setResult(RESULT_OK);
        finish();

    }
    private void pause(){
        btnPlay.setVisibility(View.VISIBLE);
        mVideoView.pause();
    }

    private void play(){
        btnPlay.setVisibility(View.GONE);
        mVideoView.play();
    }
    @Override
    public void onVideoPrepared() {

    }

    @Override
    public void onVideoEnd() {
        // Shows the play icon and rewinds to the start, so the next tap plays from the beginning.
        btnPlay.setVisibility(View.VISIBLE);
        mVideoView.seekTo(0);
    }
   @Override
   protected void onStop() {
        super.onStop();
        // Pausing on stop also shows the play icon again, so the preview is paused when the screen
        // returns.
        pause();
    }
}
