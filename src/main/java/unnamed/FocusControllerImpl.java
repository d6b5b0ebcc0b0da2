/*
 * Moves focus through the root's forward focus order, optionally wrapping at either end.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

/** Moves focus within root, in the views' own focus order. */
public final class FocusControllerImpl implements FocusController {
    private final View root;

    public FocusControllerImpl(View root) {
        this.root = root;
    }

    @Override
    public boolean moveFocus(int direction, boolean wrap) {
        ArrayList<View> order = root.getFocusables(View.FOCUS_FORWARD);
        int size = order.size();
        int index = order.indexOf(root.findFocus());
        // With three focusables and focus on index 2, direction 1 gives 3, which wrap turns into
        // 0. With no focus, index is -1, so forward starts at 0 and backward at the last view.
        int target = direction == 1 ? index + 1 : (index < 0 ? size : index) - 1;
        if (wrap && size > 0) {
            target = (target + size) % size;
        }
        // False when the target is out of range or the view refuses focus.
        return target >= 0 && target < size && order.get(target).requestFocus();
    }
}
