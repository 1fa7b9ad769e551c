package com.garremex.view.wheel.widget;

/**
 * BaseDialog 回调的动作类型
 */
public enum DialogCallbackAction {
	/**
	 * Constant names are used as written. Renaming one changes name() and valueOf() results.
	 */
	DialogCallbackActionCallback1, DialogCallbackActionCancle
}
