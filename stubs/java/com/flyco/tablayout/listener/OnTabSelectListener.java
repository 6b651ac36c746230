/*
 * Stand-in for FlycoTabLayout (com.flyco.tablayout), which the registry does not serve (see README):
 * the members PhoneActivity uses, one tab per entry showing its title and icon.
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
