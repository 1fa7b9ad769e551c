/*
 * A dialog that, whenever it is dismissed, first has the owning fragment's activity hide the soft
 * keyboard for the fragment's class-name input, if that input exists.
 */
package com.garremex.checkin.fragment;

import android.app.Dialog;
import android.content.Context;

class TeamFragment$MyDialog extends Dialog {
    final TeamFragment owner;

    public TeamFragment$MyDialog(TeamFragment fragment, Context context, int themeResId) {
        super(context, themeResId);
        owner = fragment;
    }

    @Override
    public void dismiss() {
        if (owner.classNameInput != null) {
            owner.mainActivity.hideKeyboard(owner.classNameInput);
        }
        super.dismiss();
    }
}
