package com.peltelin.scorekeeper.utilities;

import android.animation.AnimatorListenerAdapter;

/**
 * An Animator listener whose users override only the callbacks they need, such as onAnimationEnd.
 */
public class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
