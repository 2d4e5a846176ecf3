/*
 * Exposes the running application via onReady(); it returns null before onCreate.
 */
package com.synelix.vume;

import android.annotation.SuppressLint;

@SuppressLint("Registered")
public final class VuMeApplication_
  extends VuMeApplication
{
  private static VuMeApplication INSTANCE_;
 
  public static VuMeApplication onReady() {
    return INSTANCE_;
  }
 
  @Override
  public void onCreate() {
    // Set before super.onCreate, so the parent's startup code already sees it.
    INSTANCE_ = this;
    super.onCreate();
  }
 
}
