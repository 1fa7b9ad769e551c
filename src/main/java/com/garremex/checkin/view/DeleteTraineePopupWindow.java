/*
 * Bottom popup that asks to confirm a trainee deletion. It shows a sure button, a cancel button
 * and a coloured HTML hint. Both buttons report to the one listener the caller passes in. A touch
 * released above the dialog panel dismisses the popup.
 */
package com.garremex.checkin.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garremex.checkin.R;

public class DeleteTraineePopupWindow extends PopupWindow {
    private TextView mUrlTv;
    private Button btn_cancel, btn_sure;
    private View mMenuView;

    /**
     * Both buttons share itemsOnClick, so the caller tells them apart by view id; neither button
     * dismisses the popup here.
     */
    public DeleteTraineePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.layout_pop_delete_trainee, null);
        btn_sure = (Button) mMenuView.findViewById(R.id.btn_sure);
        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
        mUrlTv = (TextView) mMenuView.findViewById(R.id.url_tv);
        // 确定按钮
        btn_sure.setOnClickListener(itemsOnClick);
        // 取消按钮
        btn_cancel.setOnClickListener(itemsOnClick);
        // 设置提示网址
        String color = "#00b8ee";
        // Html.fromHtml turns the font tag into a coloured span, so only the middle part is shown
        // in the given colour.
        String text = "请电脑登录" + "<font color = " + color + ">www.coach-portal.example</font>" + "操作";
        mUrlTv.setText(Html.fromHtml(text));
        // 设置PopupWindow的View
        this.setContentView(mMenuView);
        // 设置PopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 设置一个半透明的背景
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(dw);
        // 点击弹框以上区域时关闭
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // pop_layout's top edge in mMenuView coordinates; a release with a y above it
                // counts as a touch outside the panel.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, including those that do
                // not dismiss.
                return true;
            }
        });
    }
}
