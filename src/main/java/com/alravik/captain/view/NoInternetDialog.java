/*
 * Blocking dialog showing view_no_internet that neither back nor an outside tap can close; in this
 * code its only exit is turning on the gpsOnSwitch.
 */
package com.alravik.captain.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.util.DisplayMetrics;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.alravik.captain.DakoApplication;
import com.alravik.captain.R;
import com.alravik.captain.utils.Utils;

public class NoInternetDialog extends Dialog {

    public NoInternetDialog(@NonNull final Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.setContentView(R.layout.view_no_internet);

        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // Full screen width; the height wraps the layout's content.
        int width = (int) (metrics.widthPixels * 1.00);

        this.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        Switch sw = (Switch) findViewById(R.id.gpsOnSwitch);

        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning the switch off does nothing. Turning it on calls Utils.turnGPSOn with
                // the dialog's context and true, dismisses the dialog, and nulls the static
                // DakoApplication.noInternetDialog so that shared field no longer refers to the
                // dismissed dialog.
                if (isChecked) {
                    Utils.turnGPSOn(context, true);
                    dismiss();
                    DakoApplication.noInternetDialog = null;
                }
            }
        });
    }

}
