/*
 * Binds the fragment_book layout: inflate builds the view tree and passes its root to bind, which
 * finds five child views by ID in a fixed order and stores them, with the root cast to
 * FrameLayout, in a new instance. Construction goes only through bind, so every public field
 * refers to a view that existed when bind ran. The first ID not found ends the lookup, and bind
 * throws a NullPointerException naming it.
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

public final class FragmentBookBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView emptyWin;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final LinearLayout serviceChips;

  @NonNull
  public final TextView vehLine;

  @NonNull
  public final LinearLayout windows;

  private FragmentBookBinding(@NonNull FrameLayout rootView, @NonNull TextView emptyWin,
      @NonNull ProgressBar loading, @NonNull LinearLayout serviceChips, @NonNull TextView vehLine,
      @NonNull LinearLayout windows) {
    this.rootView = rootView;
    this.emptyWin = emptyWin;
    this.loading = loading;
    this.serviceChips = serviceChips;
    this.vehLine = vehLine;
    this.windows = windows;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBookBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root's layout_ attributes are not applied and the returned view is not
    // attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root itself; parent, if given, only
    // supplies layout params until the optional addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBookBinding bind(@NonNull View rootView) {
    int id;
    // If the layout has emptyWin and loading but no serviceChips, id is set to R.id.serviceChips
    // just before its lookup returns null, so the break leaves that ID for the message below and
    // discards the two views already found.
    missingId: {
      id = R.id.emptyWin;
      TextView emptyWin = ViewBindings.findChildViewById(rootView, id);
      if (emptyWin == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.serviceChips;
      LinearLayout serviceChips = ViewBindings.findChildViewById(rootView, id);
      if (serviceChips == null) {
        break missingId;
      }

      id = R.id.vehLine;
      TextView vehLine = ViewBindings.findChildViewById(rootView, id);
      if (vehLine == null) {
        break missingId;
      }

      id = R.id.windows;
      LinearLayout windows = ViewBindings.findChildViewById(rootView, id);
      if (windows == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails this cast with ClassCastException.
      return new FragmentBookBinding((FrameLayout) rootView, emptyWin, loading, serviceChips,
          vehLine, windows);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
