/*
 * Binds the fragment_profile layout: inflate creates the view tree from the layout resource and
 * hands its root to bind, which looks up eight child views by ID in a fixed order and passes them
 * with the FrameLayout root to the private constructor. Because the constructor is private and
 * called only from bind, a binding object has all its fields set. The first missing ID ends the
 * lookups and bind throws a NullPointerException naming it.
 */
package com.brarebex.losolivoscliente.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarebex.losolivoscliente.R;

public final class FragmentProfileBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final TextView pAddVeh;

  @NonNull
  public final TextView pAvatar;

  @NonNull
  public final TextView pEmail;

  @NonNull
  public final TextView pHistory;

  @NonNull
  public final TextView pLogout;

  @NonNull
  public final TextView pName;

  @NonNull
  public final LinearLayout vehList;

  private FragmentProfileBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar loading,
      @NonNull TextView pAddVeh, @NonNull TextView pAvatar, @NonNull TextView pEmail,
      @NonNull TextView pHistory, @NonNull TextView pLogout, @NonNull TextView pName,
      @NonNull LinearLayout vehList) {
    this.rootView = rootView;
    this.loading = loading;
    this.pAddVeh = pAddVeh;
    this.pAvatar = pAvatar;
    this.pEmail = pEmail;
    this.pHistory = pHistory;
    this.pLogout = pLogout;
    this.pName = pName;
    this.vehList = vehList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root's layout_ attributes are not applied and the view comes back
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so this returns the layout's own root; a non-null parent only supplies
    // layout params before the optional addView.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // Declared before the labeled block so that after a break it still holds the ID whose lookup
    // failed.
    int id;
    missingId: {
      // Lookups search rootView's descendants in this order; if loading and pAddVeh exist but
      // pAvatar does not, id is R.id.pAvatar when the break happens and the two found views are
      // dropped.
      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.pAddVeh;
      TextView pAddVeh = ViewBindings.findChildViewById(rootView, id);
      if (pAddVeh == null) {
        break missingId;
      }

      id = R.id.pAvatar;
      TextView pAvatar = ViewBindings.findChildViewById(rootView, id);
      if (pAvatar == null) {
        break missingId;
      }

      id = R.id.pEmail;
      TextView pEmail = ViewBindings.findChildViewById(rootView, id);
      if (pEmail == null) {
        break missingId;
      }

      id = R.id.pHistory;
      TextView pHistory = ViewBindings.findChildViewById(rootView, id);
      if (pHistory == null) {
        break missingId;
      }

      id = R.id.pLogout;
      TextView pLogout = ViewBindings.findChildViewById(rootView, id);
      if (pLogout == null) {
        break missingId;
      }

      id = R.id.pName;
      TextView pName = ViewBindings.findChildViewById(rootView, id);
      if (pName == null) {
        break missingId;
      }

      id = R.id.vehList;
      LinearLayout vehList = ViewBindings.findChildViewById(rootView, id);
      if (vehList == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root and throws ClassCastException otherwise, even though
      // every child was found.
      return new FragmentProfileBinding((FrameLayout) rootView, loading, pAddVeh, pAvatar, pEmail,
          pHistory, pLogout, pName, vehList);
    }
    // Reached only through a break; getResourceName turns the numeric id into a readable name for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
