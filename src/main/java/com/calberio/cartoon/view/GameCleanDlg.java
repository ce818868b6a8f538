/*
 * Shows a fixed-size centered dialog inflated from a layout. Its OK button opens the parents
 * control activity with a target index of 2 and closes the dialog, while its cancel button only
 * closes it.
 */
package com.calberio.cartoon.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.renmevex.utils.ScreenParameter;
import com.calberio.cartoon.R;
import com.calberio.cartoon.activity.ParentsControlActivity;

public class GameCleanDlg extends Dialog {
    private Context mContext;

    public GameCleanDlg(Context context) {
        super(context, R.style.MyDialog);
        mContext = context;
        init(context);
    }

    private void init(final Context context) {

        View viewDialog = LayoutInflater.from(context).inflate(
                R.layout.dlg_game_clean, null);
        // Must come before getLayoutParams, because a view inflated with no parent has no layout
        // params until it is set as content.
        setContentView(viewDialog);

        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        ViewGroup.LayoutParams lp = viewDialog.getLayoutParams();

        lp.height = ScreenParameter.getScreenHeight(context);
        lp.width = ScreenParameter.getScreenWidth(context);

        // These fit sizes replace the screen dimensions assigned just above, so the content ends
        // up 600 by 500 in scaled units.
        lp.height = ScreenParameter.getFitSize(context, 500);
        lp.width = ScreenParameter.getFitSize(context, 600);
        viewDialog.setLayoutParams(lp);

        viewDialog.findViewById(R.id.btn_ok).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The activity is started from the constructor's context before the dialog
                        // is dismissed, with the index passed under the key target_index.
                        context.startActivity(new Intent(context,
                                ParentsControlActivity.class).putExtra(
                                "target_index", 2));
                        GameCleanDlg.this.dismiss();
                    }
                });

        viewDialog.findViewById(R.id.btn_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        GameCleanDlg.this.dismiss();
                    }
                });
    }
}
