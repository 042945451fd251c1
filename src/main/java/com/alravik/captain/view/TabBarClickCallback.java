/*
 * Receives the view id of the tab button that was clicked.
 */
package com.alravik.captain.view;

public interface TabBarClickCallback {
    void onTabButtonClicked(int id);
}
