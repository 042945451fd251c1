/*
 * Dialog showing fare_detail_pop_up that back or an outside tap can close, with its window sized
 * to 80% of the screen width and a height that wraps its content.
 */
package com.alravik.captain.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.alravik.captain.R;
import com.alravik.captain.ui.CompleteTripActivity;

public class FareDetailDialog extends Dialog {

    private CompleteTripActivity view;
    public FareDetailDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);

        this.setContentView(R.layout.fare_detail_pop_up);

        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // The product is truncated to int, e.g. a 1080 px wide screen gives 864 px.
        int width = (int) (metrics.widthPixels * 0.80);

        this.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

}
