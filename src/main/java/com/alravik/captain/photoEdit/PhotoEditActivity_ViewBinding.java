/*
 * Binds and clears PhotoEditActivity's crop view for ButterKnife. The one-argument constructor
 * searches the window's decor view and the other searches a given view, while unbind sets the
 * field back to null.
 */
package com.alravik.captain.photoEdit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alravik.captain.R;
import com.theartofdev.edmodo.cropper.CropImageView;

public class PhotoEditActivity_ViewBinding implements Unbinder {
  private PhotoEditActivity target;

  @UiThread
  public PhotoEditActivity_ViewBinding(PhotoEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotoEditActivity_ViewBinding(PhotoEditActivity target, View source) {
    this.target = target;

    target.cropImageView = Utils.findRequiredViewAsType(source, R.id.cropImageView, "field 'cropImageView'", CropImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoEditActivity target = this.target;
    // Because target is cleared first, a second unbind throws rather than passing unnoticed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cropImageView = null;
  }
}
