/*
 * Returns false for null input and otherwise whether the whole text matches Android's
 * email-address pattern.
 */
package seltavio.seltavio.helpers;

import android.util.Patterns;

public class Validation {
    public static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
}
