package com.garremex.view.wheel.widget;

/**
 * BaseDialog 的按钮回调：选项被点击(DialogCallbackActionCallback1, 选项下标)或取消(DialogCallbackActionCancle, 0)
 */
public interface DialogCallback {
	/**
	 * Empty default bodies let an implementer override only the callback it needs.
	 */
	default void onCallback(DialogCallbackAction action, int index) {
	}

	/** 同一次点击，按对话框类型(BaseDialog的itemStyle)和被点击控件的id回调 */
	default void onDialogItemClick(int dialogType, int viewId) {
	}

}
