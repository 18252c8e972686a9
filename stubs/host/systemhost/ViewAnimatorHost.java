/*
 * Stands in for Android's ViewAnimator (and so ViewFlipper) switching its shown child, which
 * Robolectric's own shadow does by visibility alone: here the platform's code runs, so the child
 * is switched with the in and out animations the app sets, whose ends its transitions wait for.
 */
package systemhost;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(ViewAnimator.class)
public class ViewAnimatorHost extends ShadowViewGroup {
}
