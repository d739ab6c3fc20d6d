/*
 * Collects the login screen's views into one object: two buttons, a tappable TextView, the email,
 * name and password fields and a progress bar, all under a ScrollView root. inflate builds the
 * tree and delegates to bind, which resolves each id in a fixed order. It either returns a fully
 * populated binding or throws, naming the first absent view.
 */
package com.brarebex.losolivoscliente.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarebex.losolivoscliente.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppCompatButton btnGoogle;

  @NonNull
  public final AppCompatButton btnPrimary;

  /**
   * Declared as a TextView rather than a button, so only TextView features are available through
   * this field.
   */
  @NonNull
  public final TextView btnToggle;

  @NonNull
  public final EditText inEmail;

  @NonNull
  public final EditText inName;

  @NonNull
  public final EditText inPass;

  @NonNull
  public final ProgressBar loading;

  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull AppCompatButton btnGoogle,
      @NonNull AppCompatButton btnPrimary, @NonNull TextView btnToggle, @NonNull EditText inEmail,
      @NonNull EditText inName, @NonNull EditText inPass, @NonNull ProgressBar loading) {
    this.rootView = rootView;
    this.btnGoogle = btnGoogle;
    this.btnPrimary = btnPrimary;
    this.btnToggle = btnToggle;
    this.inEmail = inEmail;
    this.inName = inName;
    this.inPass = inPass;
    this.loading = loading;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with parent only for layout parameters and with false for attaching.
    // addView then attaches it when asked, which fails if parent is null.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run btnGoogle, btnPrimary, btnToggle, inEmail, inName, inPass, loading. Because id
    // is assigned before each one, a break leaves the id of the first absent view in id.
    missingId: {
      id = R.id.btnGoogle;
      AppCompatButton btnGoogle = ViewBindings.findChildViewById(rootView, id);
      if (btnGoogle == null) {
        break missingId;
      }

      id = R.id.btnPrimary;
      AppCompatButton btnPrimary = ViewBindings.findChildViewById(rootView, id);
      if (btnPrimary == null) {
        break missingId;
      }

      id = R.id.btnToggle;
      TextView btnToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnToggle == null) {
        break missingId;
      }

      id = R.id.inEmail;
      EditText inEmail = ViewBindings.findChildViewById(rootView, id);
      if (inEmail == null) {
        break missingId;
      }

      id = R.id.inName;
      EditText inName = ViewBindings.findChildViewById(rootView, id);
      if (inName == null) {
        break missingId;
      }

      id = R.id.inPass;
      EditText inPass = ViewBindings.findChildViewById(rootView, id);
      if (inPass == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      // The root must be a ScrollView, matching the layout's top element; any other view type
      // throws ClassCastException.
      return new ActivityLoginBinding((ScrollView) rootView, btnGoogle, btnPrimary, btnToggle,
          inEmail, inName, inPass, loading);
    }
    // If the password field were absent, for example, the message would end with the resource name
    // id/inPass instead of its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
