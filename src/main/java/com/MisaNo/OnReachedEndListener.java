/*
 * Receives the position of the last item when ProjectCardAdapter binds it.
 */
package com.MisaNo;

public interface OnReachedEndListener {
    public void onReached(int position);
}
