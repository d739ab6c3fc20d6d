/*
 * Binds the fragment_home layout to fourteen typed view fields plus its FrameLayout root: inflate
 * creates the tree from the layout resource and delegates to bind, which resolves each child ID in
 * turn and builds the object through the private constructor. Every public field is therefore set
 * once, to a view that was present when bind ran. A layout without one of the IDs, or whose root
 * is not a FrameLayout, makes bind throw instead of producing a binding.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brarebex.losolivoscliente.R;

public final class FragmentHomeBinding implements ViewBinding {
  /**
   * The root is kept private and returned by getRoot; the child fields all point into the tree
   * under it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView avatar;

  @NonNull
  public final TextView btnMyAppts;

  @NonNull
  public final TextView chipLive;

  @NonNull
  public final TextView greeting;

  @NonNull
  public final LinearLayout hero;

  @NonNull
  public final TextView heroSub;

  @NonNull
  public final TextView heroTitle;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final TextView logout;

  @NonNull
  public final TextView nextSub;

  @NonNull
  public final TextView nextTitle;

  @NonNull
  public final LinearLayout quotaCard;

  @NonNull
  public final TextView quotaText;

  /**
   * The swipe-refresh container is typed as androidx SwipeRefreshLayout, so the layout element
   * with this ID must be that class or a subclass for the lookup's implicit cast to pass.
   */
  @NonNull
  public final SwipeRefreshLayout refresh;

  /**
   * Arguments arrive in the same order bind passes them; most share the TextView type, so a
   * swapped pair would compile and bind the wrong view.
   */
  private FragmentHomeBinding(@NonNull FrameLayout rootView, @NonNull TextView avatar,
      @NonNull TextView btnMyAppts, @NonNull TextView chipLive, @NonNull TextView greeting,
      @NonNull LinearLayout hero, @NonNull TextView heroSub, @NonNull TextView heroTitle,
      @NonNull ProgressBar loading, @NonNull TextView logout, @NonNull TextView nextSub,
      @NonNull TextView nextTitle, @NonNull LinearLayout quotaCard, @NonNull TextView quotaText,
      @NonNull SwipeRefreshLayout refresh) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.btnMyAppts = btnMyAppts;
    this.chipLive = chipLive;
    this.greeting = greeting;
    this.hero = hero;
    this.heroSub = heroSub;
    this.heroTitle = heroTitle;
    this.loading = loading;
    this.logout = logout;
    this.nextSub = nextSub;
    this.nextTitle = nextTitle;
    this.quotaCard = quotaCard;
    this.quotaText = quotaText;
    this.refresh = refresh;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root's layout_ attributes are not applied and the view is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout's root rather than the parent; a
    // non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // id lives outside the labeled block so its last value survives a break and identifies the
    // view that was not found.
    int id;
    missingId: {
      // Each lookup searches rootView's descendants; the first one returning null breaks out, and
      // any views already found are discarded.
      id = R.id.avatar;
      TextView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.btnMyAppts;
      TextView btnMyAppts = ViewBindings.findChildViewById(rootView, id);
      if (btnMyAppts == null) {
        break missingId;
      }

      id = R.id.chipLive;
      TextView chipLive = ViewBindings.findChildViewById(rootView, id);
      if (chipLive == null) {
        break missingId;
      }

      id = R.id.greeting;
      TextView greeting = ViewBindings.findChildViewById(rootView, id);
      if (greeting == null) {
        break missingId;
      }

      id = R.id.hero;
      LinearLayout hero = ViewBindings.findChildViewById(rootView, id);
      if (hero == null) {
        break missingId;
      }

      id = R.id.heroSub;
      TextView heroSub = ViewBindings.findChildViewById(rootView, id);
      if (heroSub == null) {
        break missingId;
      }

      id = R.id.heroTitle;
      TextView heroTitle = ViewBindings.findChildViewById(rootView, id);
      if (heroTitle == null) {
        break missingId;
      }

      // The local's type sets the cast inside the generic lookup; a view with this ID that is not
      // a ProgressBar throws ClassCastException here instead of breaking.
      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.logout;
      TextView logout = ViewBindings.findChildViewById(rootView, id);
      if (logout == null) {
        break missingId;
      }

      id = R.id.nextSub;
      TextView nextSub = ViewBindings.findChildViewById(rootView, id);
      if (nextSub == null) {
        break missingId;
      }

      id = R.id.nextTitle;
      TextView nextTitle = ViewBindings.findChildViewById(rootView, id);
      if (nextTitle == null) {
        break missingId;
      }

      id = R.id.quotaCard;
      LinearLayout quotaCard = ViewBindings.findChildViewById(rootView, id);
      if (quotaCard == null) {
        break missingId;
      }

      id = R.id.quotaText;
      TextView quotaText = ViewBindings.findChildViewById(rootView, id);
      if (quotaText == null) {
        break missingId;
      }

      id = R.id.refresh;
      SwipeRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded; the cast still throws ClassCastException
      // if the root is not a FrameLayout.
      return new FragmentHomeBinding((FrameLayout) rootView, avatar, btnMyAppts, chipLive, greeting,
          hero, heroSub, heroTitle, loading, logout, nextSub, nextTitle, quotaCard, quotaText,
          refresh);
    }
    // getResourceName gives "package:type/entry", for example
    // "com.brarebex.losolivoscliente:id/quotaText".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
