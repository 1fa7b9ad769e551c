package com.garremex.checkin.presenter.diary;

import com.pridatra.net.http.IHttpResponse;
import com.pridatra.net.http.PanResponseHandler;
import com.pridatra.net.http.PanResponseHandler.MessageData;
import com.garremex.checkin.activity.XBaseActivity;
import com.garremex.checkin.model.diary.GetDiaryDetailResp;
import com.garremex.checkin.view.diary.DiaryEditView;

/**
 * 日记编辑：加载要编辑的日记
 */
public class DiaryEditPresenter implements IHttpResponse {

    /**
     * Both fields hold the same object. The constructor requires it to be an XBaseActivity that
     * also implements DiaryEditView.
     */
    private final XBaseActivity activity;
    private final DiaryEditView view;

    public <T extends XBaseActivity & DiaryEditView> DiaryEditPresenter(T view) {
        this.activity = view;
        this.view = view;
    }

    public void loadDiary(int diaryId) {
        view.onRequestStart();
        activity.initParam();
        activity.mParams.put("v", "1.2.1");
        activity.mParams.put("diaryId", diaryId);
        activity.sendRequest(new PanResponseHandler(this, 10040), activity.mParams, false);
    }

    @Override
    public void onSuccess(Object data, int reqType) {
        // The response is dropped if the activity is closing or isFail rejects it, so a finished
        // screen is never updated.
        if (activity.isFinishing() || activity.isFail(data)) {
            return;
        }
        GetDiaryDetailResp resp = (GetDiaryDetailResp) data;
        view.showDiary(resp);
        // shareContent may be absent. The share URL is passed on only when it is present.
        if (resp.shareContent != null) {
            view.onUrlReceived(resp.shareContent.url);
        }
    }

    /**
     * Failures and message-data responses give no view callback.
     */
    @Override
    public void onSuccess(Object data, int reqType, MessageData msgData) {
    }

    @Override
    public void onFailure(Throwable error, int reqType) {
    }
}
