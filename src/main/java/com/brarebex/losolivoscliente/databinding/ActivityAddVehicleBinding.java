/*
 * Holds typed references to the add-vehicle layout's views: a save button, plate and color fields,
 * a progress bar and four spinners under a ScrollView root. inflate builds the view tree and
 * passes it to bind, which finds each required child and hands them to the private constructor.
 * Every field is set once there, so a binding stays tied to one view tree.
 */
package com.brarebex.losolivoscliente.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarebex.losolivoscliente.R;

public final class ActivityAddVehicleBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Each view below is required: bind throws instead of leaving any of these fields null.
   */
  @NonNull
  public final AppCompatButton btnSave;

  @NonNull
  public final EditText inColor;

  @NonNull
  public final EditText inPlate;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final Spinner spBrand;

  @NonNull
  public final Spinner spModel;

  @NonNull
  public final Spinner spType;

  @NonNull
  public final Spinner spUsage;

  private ActivityAddVehicleBinding(@NonNull ScrollView rootView, @NonNull AppCompatButton btnSave,
      @NonNull EditText inColor, @NonNull EditText inPlate, @NonNull ProgressBar loading,
      @NonNull Spinner spBrand, @NonNull Spinner spModel, @NonNull Spinner spType,
      @NonNull Spinner spUsage) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.inColor = inColor;
    this.inPlate = inPlate;
    this.loading = loading;
    this.spBrand = spBrand;
    this.spModel = spModel;
    this.spType = spType;
    this.spUsage = spUsage;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddVehicleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddVehicleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent lets the layout take its layout parameters from it, while false
    // defers attaching. The view is added by hand only when attachToParent is true, and parent
    // must then be non-null.
    View root = inflater.inflate(R.layout.activity_add_vehicle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddVehicleBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores id before the lookup. When a break leaves this block, id still holds the
    // first view that could not be found, checked in the order btnSave, inColor, inPlate, loading,
    // then the four spinners.
    missingId: {
      id = R.id.btnSave;
      AppCompatButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.inColor;
      EditText inColor = ViewBindings.findChildViewById(rootView, id);
      if (inColor == null) {
        break missingId;
      }

      id = R.id.inPlate;
      EditText inPlate = ViewBindings.findChildViewById(rootView, id);
      if (inPlate == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.spBrand;
      Spinner spBrand = ViewBindings.findChildViewById(rootView, id);
      if (spBrand == null) {
        break missingId;
      }

      id = R.id.spModel;
      Spinner spModel = ViewBindings.findChildViewById(rootView, id);
      if (spModel == null) {
        break missingId;
      }

      id = R.id.spType;
      Spinner spType = ViewBindings.findChildViewById(rootView, id);
      if (spType == null) {
        break missingId;
      }

      id = R.id.spUsage;
      Spinner spUsage = ViewBindings.findChildViewById(rootView, id);
      if (spUsage == null) {
        break missingId;
      }

      // The cast expects rootView to be the layout's top-level ScrollView; any other view type
      // throws ClassCastException.
      return new ActivityAddVehicleBinding((ScrollView) rootView, btnSave, inColor, inPlate,
          loading, spBrand, spModel, spType, spUsage);
    }
    // getResourceName turns the numeric id into a readable name of the form package:id/entry, for
    // example ending in id/spModel when that spinner is absent, before the exception is thrown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
