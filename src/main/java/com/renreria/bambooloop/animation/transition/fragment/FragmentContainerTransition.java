package com.renreria.bambooloop.animation.transition.fragment;

import com.renreria.bambooloop.choosefriend.MoreViewFragment;

/**
 * Leaves the more view by popping the container's top back stack entry, the one that brought the
 * more view in; its pop animators play.
 */
public final class FragmentContainerTransition extends BackTransition<MoreViewFragment> {
    public FragmentContainerTransition(int containerId) {
        super(containerId, null);
    }
}
