/*
 * Wraps the fragment_carnet view tree: inflate creates it from the layout resource, and bind walks
 * a fixed list of IDs from barcode through planList, holding each found view in a local before
 * passing all of them and the FrameLayout root to the private constructor. The constructor is
 * reachable only from bind, so a binding object never exists with an unset field. The first absent
 * ID stops the walk, and bind reports it by resource name in a NullPointerException.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarebex.losolivoscliente.R;

/**
 * Holds fragment_carnet's sixteen views under a FrameLayout root. All of them must exist in the
 * layout for bind to succeed, even ones a screen may keep hidden.
 */
public final class FragmentCarnetBinding implements ViewBinding {
  /**
   * The root is kept private and exposed through getRoot, typed as FrameLayout so callers need no
   * cast.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout barcode;

  @NonNull
  public final AppCompatButton btnRenew;

  @NonNull
  public final TextView cAfil;

  @NonNull
  public final TextView cPlan;

  @NonNull
  public final TextView cPlate;

  @NonNull
  public final TextView cVence;

  @NonNull
  public final TextView cWashes;

  @NonNull
  public final LinearLayout carnetBox;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final LinearLayout noSub;

  @NonNull
  public final TextView payBank;

  @NonNull
  public final LinearLayout payBox;

  @NonNull
  public final TextView payId;

  @NonNull
  public final TextView payPhone;

  @NonNull
  public final TextView pending;

  @NonNull
  public final LinearLayout planList;

  /**
   * Parameter order must match the call at the end of bind; since many parameters share the
   * TextView type, swapping two of them would still compile and would put the wrong view in a
   * field.
   */
  private FragmentCarnetBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout barcode,
      @NonNull AppCompatButton btnRenew, @NonNull TextView cAfil, @NonNull TextView cPlan,
      @NonNull TextView cPlate, @NonNull TextView cVence, @NonNull TextView cWashes,
      @NonNull LinearLayout carnetBox, @NonNull ProgressBar loading, @NonNull LinearLayout noSub,
      @NonNull TextView payBank, @NonNull LinearLayout payBox, @NonNull TextView payId,
      @NonNull TextView payPhone, @NonNull TextView pending, @NonNull LinearLayout planList) {
    this.rootView = rootView;
    this.barcode = barcode;
    this.btnRenew = btnRenew;
    this.cAfil = cAfil;
    this.cPlan = cPlan;
    this.cPlate = cPlate;
    this.cVence = cVence;
    this.cWashes = cWashes;
    this.carnetBox = carnetBox;
    this.loading = loading;
    this.noSub = noSub;
    this.payBank = payBank;
    this.payBox = payBox;
    this.payId = payId;
    this.payPhone = payPhone;
    this.pending = pending;
    this.planList = planList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCarnetBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root's layout_ attributes are not applied and the result stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCarnetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's own root comes back; attaching, if asked for, happens
    // next.
    View root = inflater.inflate(R.layout.fragment_carnet, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCarnetBinding bind(@NonNull View rootView) {
    // Kept outside the labeled block so that after a break it still names the lookup that failed.
    int id;
    missingId: {
      // Lookups search rootView's descendants in this order; with barcode and btnRenew present but
      // cAfil missing, the third lookup breaks out with id equal to R.id.cAfil and the two views
      // already found are dropped.
      id = R.id.barcode;
      LinearLayout barcode = ViewBindings.findChildViewById(rootView, id);
      if (barcode == null) {
        break missingId;
      }

      id = R.id.btnRenew;
      // The generic lookup is typed by this local, so a view with this ID that is not an
      // AppCompatButton fails with ClassCastException at this assignment rather than returning
      // null.
      AppCompatButton btnRenew = ViewBindings.findChildViewById(rootView, id);
      if (btnRenew == null) {
        break missingId;
      }

      id = R.id.cAfil;
      TextView cAfil = ViewBindings.findChildViewById(rootView, id);
      if (cAfil == null) {
        break missingId;
      }

      id = R.id.cPlan;
      TextView cPlan = ViewBindings.findChildViewById(rootView, id);
      if (cPlan == null) {
        break missingId;
      }

      id = R.id.cPlate;
      TextView cPlate = ViewBindings.findChildViewById(rootView, id);
      if (cPlate == null) {
        break missingId;
      }

      id = R.id.cVence;
      TextView cVence = ViewBindings.findChildViewById(rootView, id);
      if (cVence == null) {
        break missingId;
      }

      id = R.id.cWashes;
      TextView cWashes = ViewBindings.findChildViewById(rootView, id);
      if (cWashes == null) {
        break missingId;
      }

      id = R.id.carnetBox;
      LinearLayout carnetBox = ViewBindings.findChildViewById(rootView, id);
      if (carnetBox == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.noSub;
      LinearLayout noSub = ViewBindings.findChildViewById(rootView, id);
      if (noSub == null) {
        break missingId;
      }

      id = R.id.payBank;
      TextView payBank = ViewBindings.findChildViewById(rootView, id);
      if (payBank == null) {
        break missingId;
      }

      id = R.id.payBox;
      LinearLayout payBox = ViewBindings.findChildViewById(rootView, id);
      if (payBox == null) {
        break missingId;
      }

      id = R.id.payId;
      TextView payId = ViewBindings.findChildViewById(rootView, id);
      if (payId == null) {
        break missingId;
      }

      id = R.id.payPhone;
      TextView payPhone = ViewBindings.findChildViewById(rootView, id);
      if (payPhone == null) {
        break missingId;
      }

      id = R.id.pending;
      TextView pending = ViewBindings.findChildViewById(rootView, id);
      if (pending == null) {
        break missingId;
      }

      id = R.id.planList;
      LinearLayout planList = ViewBindings.findChildViewById(rootView, id);
      if (planList == null) {
        break missingId;
      }

      // The root must be a FrameLayout; otherwise this cast throws ClassCastException after all
      // sixteen lookups have succeeded.
      return new FragmentCarnetBinding((FrameLayout) rootView, barcode, btnRenew, cAfil, cPlan,
          cPlate, cVence, cWashes, carnetBox, loading, noSub, payBank, payBox, payId, payPhone,
          pending, planList);
    }
    // Reached only through a break, so id holds the first view not found; getResourceName turns
    // the number into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
