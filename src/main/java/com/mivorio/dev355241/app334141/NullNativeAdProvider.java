/*
 * AdPanel that never offers a native ad. It accepts no view, is never loaded and has priority
 * zero. show does nothing but return false, and createView yields null instead of a view.
 */
package com.mivorio.dev355241.app334141;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NullNativeAdProvider extends AdPanel {

  @Override
  protected final boolean isViewValid(final View theView) { return false; }

  @Override
  protected final boolean isLoaded() { return false; }

  @Override
  protected final int getPriority() { return 0; }

  @Override
  public final boolean show(final Activity theActivity, final ViewGroup theParent, final AdController.AdCallback theCallback) { return false; }

  @Override
  public final View createView(final LayoutInflater layoutInflater) { return null; }

}
