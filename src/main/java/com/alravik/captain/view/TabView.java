/*
 * Bottom tab bar that inflates tab_view into itself and routes clicks from its five SquareButtons
 * through one onClick. That method passes the clicked button's id to tabClickCallback, leaving the
 * host to decide what each tab does.
 */
package com.alravik.captain.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alravik.captain.R;

public class TabView extends LinearLayout implements View.OnClickListener {
    /**
     * Public and set by the host; it must be non-null before any tab is clicked, since onClick
     * calls it without a check.
     */
    public TabBarClickCallback tabClickCallback;

    /**
     * The only constructor takes attributes. Buttons are looked up right after inflation, so each
     * id must exist in tab_view.
     */
    public TabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.tab_view, this);
        SquareButton buttonOne = (SquareButton) findViewById(R.id.home_btn);
        SquareButton buttonTwo = (SquareButton) findViewById(R.id.captain_btn);
        SquareButton buttonThree = (SquareButton) findViewById(R.id.refreal_btn);
        SquareButton buttonFour = (SquareButton) findViewById(R.id.earning_btn);
        SquareButton buttonFive = (SquareButton) findViewById(R.id.settings_btn);


        buttonOne.setOnClickListener(this);
        buttonTwo.setOnClickListener(this);
        buttonThree.setOnClickListener(this);
        buttonFour.setOnClickListener(this);
        buttonFive.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each case forwards its own id unchanged; clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.captain_btn:
                tabClickCallback.onTabButtonClicked(R.id.captain_btn);
                break;
            case R.id.refreal_btn:
                tabClickCallback.onTabButtonClicked(R.id.refreal_btn);
                break;
            case R.id.earning_btn:
                tabClickCallback.onTabButtonClicked(R.id.earning_btn);
                break;
            case R.id.settings_btn:
                tabClickCallback.onTabButtonClicked(R.id.settings_btn);
                break;
            case R.id.home_btn:
                tabClickCallback.onTabButtonClicked(R.id.home_btn);
                break;
        }
    }
}
