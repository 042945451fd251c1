/*
 * Full-screen dialog showing future_ride_loading_layout that neither back nor an outside tap can
 * close, so it stays up until code dismisses it.
 */
package com.alravik.captain.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.alravik.captain.R;

public class FutureRideDialog extends Dialog {

    public FutureRideDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.setContentView(R.layout.future_ride_loading_layout);

        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // A factor of 1.00 keeps the full width, e.g. 1080 px stays 1080; the height fills the
        // parent as well.
        int width = (int) (metrics.widthPixels * 1.00);

        this.getWindow().setLayout(width, LinearLayout.LayoutParams.MATCH_PARENT);
    }

}
