/*
 * Serves as the base for the app's dialog fragments: every lifecycle callback is logged under a
 * tag built from the subclass name, and the context is kept from whichever onAttach runs.
 * onCreateView inflates the layout from getResId and then runs the four bind hooks against it in a
 * fixed order. onCreateDialog strips the title bar, and onStart then stops outside touches from
 * cancelling the dialog, applies an optional width from a dimension resource and sets the
 * background dim to 0.7.
 */
package com.meldero.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialogFragment extends DialogFragment {

  private Context context;

  protected View rootLayout;
  /**
   * Dimension resource id for the dialog width; -1 means keep the window's default width, and
   * onStart checks for that value.
   */
  @DimenRes
  private int dialogWidthDimens = -1;
  private String LIFECYCLE_LOG = "LifeCycle";

  public BaseDialogFragment() {
    // Builds the log tag from the concrete class, then turns every "Fragment" in it into "FRM", so
    // a subclass named SampleFragment logs as SampleFRMLifeCycle.
    LIFECYCLE_LOG = getClass().getSimpleName() + LIFECYCLE_LOG;
    LIFECYCLE_LOG = LIFECYCLE_LOG.replace("Fragment", "FRM");
  }

  /**
   * Creates the fragment by reflection, so the subclass needs an accessible no-argument
   * constructor; if that fails, the exceptions are only printed and null is returned, so callers
   * must handle a null instance.
   */
  protected static <T extends BaseDialogFragment> T newInstance(Class<T> fragmentClass, Bundle bundle) {
    T instance = null;
    try {
      instance = fragmentClass.newInstance();
      instance.setArguments(bundle);
    } catch (java.lang.InstantiationException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }


    return instance;
  }

  /**
   * Returns the context stored in onAttach, or null before the fragment is attached.
   */
  public Context getFragmentContext() {
    return context;
  }

  // region <---------------- fragment lifecycle ---------------->

  @Override
  public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
    super.onInflate(context, attrs, savedInstanceState);
    Log.i(LIFECYCLE_LOG, "onInflate");

  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    Log.i(LIFECYCLE_LOG, "onAttach");
    this.context = context;
  }

  @Override
  public void onAttach(Activity activity) {
    Log.i(LIFECYCLE_LOG, "onAttachActivity");
    super.onAttach(activity);
    this.context = activity;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Log.i(LIFECYCLE_LOG, "onViewCreated");
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Log.i(LIFECYCLE_LOG, "onActivityCreated");
  }

  @Override
  public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    Log.i(LIFECYCLE_LOG, "onViewStateRestored");
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.i(LIFECYCLE_LOG, "onResume");
  }

  @Override
  public void onPause() {
    super.onPause();
    Log.i(LIFECYCLE_LOG, "onPause");
  }

  @Override
  public void onStop() {
    super.onStop();
    Log.i(LIFECYCLE_LOG, "onStop");
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    Log.i(LIFECYCLE_LOG, "onDestroyView");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.i(LIFECYCLE_LOG, "onDestroy");
  }

  @Override
  public void onDetach() {
    super.onDetach();
    Log.i(LIFECYCLE_LOG, "onDetach");
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    Log.i(LIFECYCLE_LOG, "onHiddenChanged");
  }

  @Override
  public void onAttachFragment(Fragment childFragment) {
    super.onAttachFragment(childFragment);
    Log.i(LIFECYCLE_LOG, "onAttachFragment");
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    Log.i(LIFECYCLE_LOG, "onLowMemory");
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.i(LIFECYCLE_LOG, "onCreate");

  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    Log.i(LIFECYCLE_LOG, "onCreateView");
    // Both -1 and 0 count as no layout, so a subclass that supplies none fails here with an
    // exception rather than showing an empty dialog.
    int resID = getResId();
    if (resID != -1 && resID != 0) {
      rootLayout = inflater.inflate(resID, container, false);
    } else {
      throw new IllegalStateException("You must specify a resId");
    }
    initializeViewAndObject(rootLayout);
    return rootLayout;
  }

  /**
   * bindControls is the only hook given the inflated view and runs first, followed by values,
   * listeners and adapters; rootLayout is already set when they run.
   */
  protected void initializeViewAndObject(View view) {
    bindControls(view);
    bindValues();
    bindListeners();
    bindAdapters();
  }

  @Override
  public void onStart() {
    super.onStart();
    Log.i(LIFECYCLE_LOG, "onStart");
    // getDialog returns null when the fragment is shown as an ordinary embedded fragment, so the
    // window settings are applied only when a dialog exists.
    Dialog dialog = getDialog();
    if (dialog != null) {
      dialog.setCanceledOnTouchOutside(false);

      if (dialogWidthDimens != -1) {
        // The dimension is converted to pixels for the width, while the height still wraps its
        // content.
        int width = getResources().getDimensionPixelSize(dialogWidthDimens);
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
      }
      Window window = dialog.getWindow();
      WindowManager.LayoutParams windowParams = window.getAttributes();
      windowParams.dimAmount = 0.7f;
      window.setAttributes(windowParams);
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Log.i(LIFECYCLE_LOG, "onCreateDialog");
    // The title feature must be requested before the dialog gets its content view, which
    // DialogFragment sets later, so this has to happen here.
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    /* request a window without the title */
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    return dialog;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    Log.i(LIFECYCLE_LOG, "onDismiss");
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    Log.i(LIFECYCLE_LOG, "onCancel");
  }

  // endregion

  protected void setDialogWidthDimens(@DimenRes int widthDimens) {
    dialogWidthDimens = widthDimens;
  }

  public abstract void bindControls(View v);

  public abstract void bindValues();

  public abstract void bindListeners();

  public abstract void bindAdapters();

  public abstract int getResId();

  /**
   * Subclasses receive the callback their buttons report to; the interface below carries a typed
   * payload for the positive and negative choices.
   */
  public abstract void setDismissCallback(DialogFragmentDismissCallback callback);

  public interface DialogFragmentDismissCallback<T> {
    void positiveButtonClick(T object);

    void negativeButtonClick(T object);
  }

}
