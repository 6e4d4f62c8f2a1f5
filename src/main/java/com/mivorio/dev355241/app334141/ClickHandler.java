/*
 * Callback with one method that receives the View a click happened on.
 */
package com.mivorio.dev355241.app334141;

import android.view.View;

public interface ClickHandler {
  void onClick(View v);
}
