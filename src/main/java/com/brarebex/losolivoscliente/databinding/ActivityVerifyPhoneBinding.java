/*
 * Binds the activity_verify_phone layout to typed fields: inflate builds the view tree from the
 * layout resource and hands its root to bind, which looks up seven child views by ID and passes
 * them, with the root cast to ScrollView, to the private constructor. Only bind calls that
 * constructor, so an instance exists only when every view was found, and callers can use each
 * public field without null checks. A layout lacking any of the seven IDs makes bind throw instead
 * of returning a partly filled object.
 */
package com.brarebex.losolivoscliente.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarebex.losolivoscliente.R;

/**
 * The public fields are final; each is set once in the constructor and points into the same view
 * tree that getRoot returns.
 */
public final class ActivityVerifyPhoneBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppCompatButton btnSend;

  @NonNull
  public final AppCompatButton btnVerify;

  @NonNull
  public final LinearLayout codeBox;

  @NonNull
  public final TextView devHint;

  @NonNull
  public final EditText inCode;

  @NonNull
  public final EditText inPhone;

  @NonNull
  public final ProgressBar loading;

  private ActivityVerifyPhoneBinding(@NonNull ScrollView rootView, @NonNull AppCompatButton btnSend,
      @NonNull AppCompatButton btnVerify, @NonNull LinearLayout codeBox,
      @NonNull TextView devHint, @NonNull EditText inCode, @NonNull EditText inPhone,
      @NonNull ProgressBar loading) {
    this.rootView = rootView;
    this.btnSend = btnSend;
    this.btnVerify = btnVerify;
    this.codeBox = codeBox;
    this.devHint = devHint;
    this.inCode = inCode;
    this.inPhone = inPhone;
    this.loading = loading;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVerifyPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build layout params from, so the root's layout_
    // attributes are not applied and the view is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVerifyPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the inflater returns the layout's own root rather than
    // the parent; a non-null parent still supplies layout params, and attaching happens separately
    // below.
    View root = inflater.inflate(R.layout.activity_verify_phone, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVerifyPhoneBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that, after a break, it still holds the ID whose
    // lookup failed; it is assigned before each lookup for that reason.
    int id;
    missingId: {
      // Lookups search rootView's descendants in this fixed order and stop at the first view not
      // found; views found before it are discarded.
      id = R.id.btnSend;
      AppCompatButton btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.btnVerify;
      AppCompatButton btnVerify = ViewBindings.findChildViewById(rootView, id);
      if (btnVerify == null) {
        break missingId;
      }

      id = R.id.codeBox;
      LinearLayout codeBox = ViewBindings.findChildViewById(rootView, id);
      if (codeBox == null) {
        break missingId;
      }

      id = R.id.devHint;
      TextView devHint = ViewBindings.findChildViewById(rootView, id);
      if (devHint == null) {
        break missingId;
      }

      id = R.id.inCode;
      EditText inCode = ViewBindings.findChildViewById(rootView, id);
      if (inCode == null) {
        break missingId;
      }

      id = R.id.inPhone;
      EditText inPhone = ViewBindings.findChildViewById(rootView, id);
      if (inPhone == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      // The cast requires the bound root to be a ScrollView; any other root type throws
      // ClassCastException here even when every child view was found.
      return new ActivityVerifyPhoneBinding((ScrollView) rootView, btnSend, btnVerify, codeBox,
          devHint, inCode, inPhone, loading);
    }
    // The message reads, for example, "Missing required view with ID:
    // com.brarebex.losolivoscliente:id/btnSend".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
