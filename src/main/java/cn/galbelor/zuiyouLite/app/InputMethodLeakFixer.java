/*
 * Clears up to three hidden view fields of the system InputMethodManager when they point at views
 * of the given context. It reads each field by reflection in a fixed order and nulls it only on a
 * context match. Each field's failure is caught on its own so the next one is still tried.
 */
package cn.galbelor.zuiyouLite.app;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class InputMethodLeakFixer {

    // Clears the InputMethodManager's hidden view references that still point at the given context
    public static void clearInputMethodViews(Context context) {

        // A null context has no system service to look up, so there is nothing to clear.
        if (context == null) {
            return;
        }

        try {
            InputMethodManager imr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imr == null) {
                return;
            }
            // Order matters: the loop stops at the first view owned by another context, so later
            // names are then left untouched.
            String viewFieldNames[] = {"mCurRootView", "mServedView", "mNextServedView"};
            for (String viewFieldName : viewFieldNames) {
                try {
                    Field declaredField = imr.getClass().getDeclaredField(viewFieldName);
                    if (!declaredField.isAccessible()) {
                        declaredField.setAccessible(true);
                    }
                    Object obj = declaredField.get(imr);
                    if (obj != null && obj instanceof View) {
                        View editView = (View) obj;
                        // Identity comparison: only views created with exactly this context are
                        // released; a wrapper of it would not match.
                        if (editView.getContext() == context) {
                            declaredField.set(imr, null);
                        } else {
                            return;
                        }
                    }
                } catch (Throwable th) {
                    // A missing or inaccessible field on this platform version lands here and the
                    // loop moves on to the next name.
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(th);
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

}
