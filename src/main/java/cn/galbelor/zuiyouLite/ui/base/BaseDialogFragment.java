package cn.galbelor.zuiyouLite.ui.base;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's full-screen dialog fragments.
 */
public abstract class BaseDialogFragment extends DialogFragment {
}
