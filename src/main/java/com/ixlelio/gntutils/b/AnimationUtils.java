/*
 * Wraps view show, hide, rotate, recolor, text change, blink, 3D flip and circular reveal effects
 * behind static calls, so a caller changes a view and gets the animation plus an optional
 * completion notice. The transition-based methods build a Transition or TransitionSet from the
 * transitions-everywhere library and pass it to TransitionManager.beginDelayedTransition on a
 * scene root. Only then do they change the view's visibility, rotation or text, because the
 * manager animates changes made after that call. The blink and flip methods drive view Animations
 * directly, and the reveal methods use the platform circular reveal Animator on API 21 and up.
 * Completion goes through the nested FinishCallback, hooked to a transition end, an animation end
 * or, in the flip methods, to the start of the second half.
 */
package com.ixlelio.gntutils.b;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.transitionseverywhere.ChangeText;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.Recolor;
import com.transitionseverywhere.Rotate;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.ixlelio.gntutils.Rotate3dAnimation;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.R;

/**
 * Holder of static helpers with no mutable state. Calls share nothing and can be made in any
 * order, on the thread that owns the views.
 */
public class AnimationUtils {

    private static final String TAG = "com.ixlelio.gntutils.b.AnimationUtils";

    /**
     * Position codes for enterReveal. Only ANIM_TOP is tested there, so ANIM_DEFAULT or any other
     * int gives the centred reveal.
     */
    public static final int ANIM_DEFAULT = 1;
    public static final int ANIM_TOP = 2;

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private AnimationUtils() {

    }

    /**
     * Fades view in over 800 ms with its parent as scene root. The duration sits on the Fade
     * itself rather than on the set. If the parent is not a ViewGroup the cast throws and the
     * catch path runs.
     */
    public static void fadeInAnimation(View view) {
        try {
            TransitionSet transitionSet = new TransitionSet()
                    .addTransition(new Fade()
                            .setDuration(800L)
                    )
                    .setInterpolator(new FastOutSlowInInterpolator());

            if (view != null) {
                TransitionManager.beginDelayedTransition((ViewGroup) view.getParent(), transitionSet);
                // Keep the visibility change after the beginDelayedTransition call. The catch path sets the same end
                // state directly, so the view ends VISIBLE even when the call throws.
                view.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // The fallback also forces the parent VISIBLE, so a hidden container cannot keep the
            // view out of sight once the animation is skipped.
            e.printStackTrace();
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                ((ViewGroup) view.getParent()).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fades view in over 400 ms and calls callback from onTransitionEnd. Here the scene root is
     * given separately, so view can be any descendant of container; the manager compares the whole
     * subtree under container before and after the visibility change.
     */
    public static void fadeInAnimation(ViewGroup container, View view, FinishCallback callback) {
        try {
            TransitionSet transitionSet = new TransitionSet()
                    .addTransition(new Fade()
                            .setDuration(400L)
                    )
                    .setInterpolator(new androidx.interpolator.view.animation.FastOutLinearInInterpolator())
                    .addListener(new Transition.TransitionListener() {
                        // Only onTransitionEnd does work. The other four methods are required by
                        // the interface and are left empty.
                        @Override
                        public void onTransitionStart(Transition transition) {

                        }

                        @Override
                        public void onTransitionEnd(Transition transition) {
                            if (callback != null) callback.onFinish();
                        }

                        @Override
                        public void onTransitionCancel(Transition transition) {

                        }

                        @Override
                        public void onTransitionPause(Transition transition) {

                        }

                        @Override
                        public void onTransitionResume(Transition transition) {

                        }
                    });

            // The callback is only reachable through the listener handed to beginDelayedTransition, so with a null
            // container, or on the catch path, it never fires.
            if (container != null) {
                TransitionManager.beginDelayedTransition(container, transitionSet);
            }

            if (view != null) view.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // Shows view and container directly, with no animation.
            e.printStackTrace();
            if (view != null) view.setVisibility(View.VISIBLE);
            if (container != null) container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades view out with its parent as scene root. The 10 ms set duration applies to the Fade
     * inside it, so the hide is close to immediate. INVISIBLE keeps the view's layout space, so
     * siblings do not shift.
     */
    public static void fadeOutAnimation(View view) {
        try {
            TransitionSet transitionSet = new TransitionSet()
                    .addTransition(new Fade())
                    .setDuration(10L)
                    .setInterpolator(new LinearOutSlowInInterpolator());


            if (view != null) {
                TransitionManager.beginDelayedTransition((ViewGroup) view.getParent(), transitionSet);
                view.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            // The fallback hides the parent too, so everything inside that parent disappears, not
            // only view.
            e.printStackTrace();
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
                ((ViewGroup) view.getParent()).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Same 10 ms fade out as the one-argument form, plus callback from onTransitionEnd. On the
     * catch path the view and its parent are hidden directly and callback is not called.
     */
    public static void fadeOutAnimation(View view, FinishCallback callback) {
        try {
            TransitionSet transitionSet = new TransitionSet()
                    .addTransition(new Fade())
                    .setDuration(10L)
                    .setInterpolator(new LinearOutSlowInInterpolator())
                    .addListener(new Transition.TransitionListener() {
                        @Override
                        public void onTransitionStart(Transition transition) {

                        }

                        @Override
                        public void onTransitionEnd(Transition transition) {
                            if (callback != null) callback.onFinish();
                        }

                        @Override
                        public void onTransitionCancel(Transition transition) {

                        }

                        @Override
                        public void onTransitionPause(Transition transition) {

                        }

                        @Override
                        public void onTransitionResume(Transition transition) {

                        }
                    });


            if (view != null) {
                TransitionManager.beginDelayedTransition((ViewGroup) view.getParent(), transitionSet);
                view.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
                ((ViewGroup) view.getParent()).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Container-rooted 10 ms fade out. With a null container the view is hidden at once and
     * callback never fires, since only the listener calls it.
     */
    public static void fadeOutAnimation(ViewGroup container, View view, FinishCallback callback) {

        // Unlike the other fade methods there is no try here, so anything thrown by beginDelayedTransition reaches
        // the caller.
        TransitionSet transitionSet = new TransitionSet()
                .addTransition(new Fade())
                .setDuration(10L)
                .setInterpolator(new LinearOutSlowInInterpolator())
                .addListener(new Transition.TransitionListener() {
                    @Override
                    public void onTransitionStart(Transition transition) {

                    }

                    @Override
                    public void onTransitionEnd(Transition transition) {
                        if (callback != null) callback.onFinish();
                    }

                    @Override
                    public void onTransitionCancel(Transition transition) {

                    }

                    @Override
                    public void onTransitionPause(Transition transition) {

                    }

                    @Override
                    public void onTransitionResume(Transition transition) {

                    }
                });


        if (container != null) {
            TransitionManager.beginDelayedTransition(container, transitionSet);
        }

        if (view != null) view.setVisibility(View.INVISIBLE);
    }

    /**
     * Animates the colour change caused by re-applying the marker icon to view, with container as
     * scene root and callback on transition end. The drawable work is done by
     * ThemeUtils.setColorizedDrawableWithIcon. It receives the view, the view's context cast to
     * Activity, the ic_icon_marker drawable and colorize. A context that is not an Activity makes
     * the cast throw ClassCastException, and nothing here catches it.
     */
    public static void recolorAnimation(ViewGroup container, final View view, boolean colorize, FinishCallback callback) {
        if (container != null)
            TransitionManager.beginDelayedTransition(container, new Recolor()
                    .addListener(new Transition.TransitionListener() {
                        @Override
                        public void onTransitionStart(Transition transition) {

                        }

                        @Override
                        public void onTransitionEnd(Transition transition) {
                            if (callback != null) callback.onFinish();
                        }

                        @Override
                        public void onTransitionCancel(Transition transition) {

                        }

                        @Override
                        public void onTransitionPause(Transition transition) {

                        }

                        @Override
                        public void onTransitionResume(Transition transition) {

                        }
                    }));

        // Runs after beginDelayedTransition so the Recolor captures old and new colours. With a
        // null container the icon still changes, but unanimated, and callback never fires.
        if (view != null)
            ThemeUtils.setColorizedDrawableWithIcon(view, (Activity) view.getContext(), ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_icon_marker, null), colorize);
    }



    /**
     * Sets an absolute rotation rather than adding to the current one. For example, a view at 90
     * turned with degree 180 moves 90 more, and a second call with 180 changes nothing. The parent
     * is the scene root and must be a ViewGroup, and there is no catch, so a failed cast reaches
     * the caller.
     */
    public static void rotateAnimation(View container, int degree) {
        if (container != null) {
            TransitionManager.beginDelayedTransition((ViewGroup) container.getParent(), new Rotate());
            container.setRotation(degree);
        }
    }

    /**
     * Same as the two-argument form with callback on transition end. container is not checked, so
     * a null container throws NullPointerException at getParent().
     */
    public static void rotateAnimation(View container, int degree, FinishCallback callback) {
        TransitionManager.beginDelayedTransition((ViewGroup) container.getParent(), new Rotate()
                .addListener(new Transition.TransitionListener() {
                    @Override
                    public void onTransitionStart(Transition transition) {

                    }

                    @Override
                    public void onTransitionEnd(Transition transition) {
                        if (callback != null) callback.onFinish();
                    }

                    @Override
                    public void onTransitionCancel(Transition transition) {

                    }

                    @Override
                    public void onTransitionPause(Transition transition) {

                    }

                    @Override
                    public void onTransitionResume(Transition transition) {

                    }
                })
        );
        container.setRotation(degree);
    }

    /**
     * The scene root is passed in, so view can sit anywhere under container rather than being its
     * direct child.
     */
    public static void rotateAnimation(ViewGroup container, View view, int degree, FinishCallback callback) {
        // container goes straight to beginDelayedTransition without a check, while view may be null and then only the
        // rotation is skipped.
        TransitionManager.beginDelayedTransition(container, new Rotate()
                .addListener(new Transition.TransitionListener() {
                    @Override
                    public void onTransitionStart(Transition transition) {

                    }

                    @Override
                    public void onTransitionEnd(Transition transition) {
                        if (callback != null) callback.onFinish();
                    }

                    @Override
                    public void onTransitionCancel(Transition transition) {

                    }

                    @Override
                    public void onTransitionPause(Transition transition) {

                    }

                    @Override
                    public void onTransitionResume(Transition transition) {

                    }
                })
        );
        if (view != null) view.setRotation(degree);
    }

    /**
     * Blinks view by animating alpha from 0 to 1, with REVERSE making each repeat run the other
     * way. repeat counts extra passes. With duration 300 and repeat 3 the view runs 0 to 1, 1 to
     * 0, 0 to 1, 1 to 0: four passes of 300 ms, with callback firing once after the last. A repeat
     * of Animation.INFINITE never ends on its own. A null view never starts the animation, so
     * callback never fires.
     */
    public static void initBlinkAnimation(View view, int duration, int repeat, FinishCallback callback) {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(duration);
        animation.setStartOffset(1);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(repeat);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) callback.onFinish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (view != null)
            view.startAnimation(animation);
    }

    /**
     * Shows view with a Scale built from maxScale and a Fade, both in one set so they run
     * together. No duration is set, so each transition keeps its own. TransitionListenerAdapter
     * lets only onTransitionEnd be overridden.
     */
    public static void scaleFadeInAnimation(ViewGroup viewGroup, View view, float maxScale, FinishCallback finishCallback) {
        try {
            TransitionSet transitionSet = new TransitionSet()
                    .addTransition(new com.transitionseverywhere.extra.Scale(maxScale))
                    .addTransition(new Fade())
                    .setInterpolator(new FastOutSlowInInterpolator());
            transitionSet.addListener(new Transition.TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    if (finishCallback != null) finishCallback.onFinish();
                }
            });


            if (viewGroup != null) {
                TransitionManager.beginDelayedTransition(viewGroup, transitionSet);
            }

            // The callback fires only through the listener, so a null viewGroup means it never
            // runs. The view is shown whether or not viewGroup is null.
            if (view != null)
                view.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            if (view != null)
                view.setVisibility(View.VISIBLE);
            if (viewGroup != null)
                viewGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides view with Scale and Fade over 10 ms. There is no try, so exceptions reach the caller.
     * A null viewGroup hides view at once and finishCallback never fires.
     */
    public static void scaleFadeOutAnimation(ViewGroup viewGroup, View view, float maxScale, FinishCallback finishCallback) {
        TransitionSet transitionSet = new TransitionSet()
                .addTransition(new com.transitionseverywhere.extra.Scale(maxScale))
                .addTransition(new Fade())
                .setDuration(10L)
                .setInterpolator(new LinearOutSlowInInterpolator())
                .addListener(new Transition.TransitionListener() {
                    @Override
                    public void onTransitionStart(Transition transition) {

                    }

                    @Override
                    public void onTransitionEnd(Transition transition) {
                        if (finishCallback != null) finishCallback.onFinish();
                    }

                    @Override
                    public void onTransitionCancel(Transition transition) {

                    }

                    @Override
                    public void onTransitionPause(Transition transition) {

                    }

                    @Override
                    public void onTransitionResume(Transition transition) {

                    }
                });


        if (viewGroup != null) {
            TransitionManager.beginDelayedTransition(viewGroup, transitionSet);
        }

        if (view != null) view.setVisibility(View.INVISIBLE);
    }

    /**
     * Flips root in two halves and swaps which of view and view2 shows in between. The first
     * Rotate3dAnimation, built with 0 and 90, runs 250 ms with acceleration. When it ends, a
     * second one, built with 270 and 360, runs 400 ms with deceleration. Both use root's centre,
     * so a 300 by 200 root gives 150 and 100. Both fill after, so each end state holds. isX is
     * passed unchanged to both constructors.
     */
    public static void flipAnimation(View root, View view, View view2, boolean isX) {
        try {
            final View finalView = view;
            final View finalView2 = view2;
            final View finalRoot = root;
            // A null root throws here, inside the try. The trace is only printed and nothing
            // animates.
            Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, root.getWidth() / 2f, root.getHeight() / 2f, 310.0f, true, isX);
            rotation.setDuration(250);
            rotation.setFillAfter(true);

            rotation.setInterpolator(new AccelerateInterpolator());
            rotation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    try {
                        // Posting runs the swap and the second half on a later pass of root's
                        // message queue, after this end callback returns. The centre is re-read
                        // from root's size at that point.
                        finalRoot.post(() -> {
                            Rotate3dAnimation rotation1 = new Rotate3dAnimation(270, 360, finalRoot.getWidth() / 2f, finalRoot.getHeight() / 2f, 310.0f, false, isX);
                            // The swap tests only view. If it is GONE, view shows and view2 hides;
                            // in any other state, VISIBLE or INVISIBLE, view hides and view2
                            // shows. For repeated calls to alternate, exactly one of the pair
                            // should start GONE.
                            if (finalView.getVisibility() == View.GONE) {
                                finalView.setVisibility(View.VISIBLE);
                                finalView2.setVisibility(View.GONE);
                            } else {
                                finalView.setVisibility(View.GONE);
                                finalView2.setVisibility(View.VISIBLE);
                            }
                            rotation1.setDuration(400);
                            rotation1.setFillAfter(true);

                            rotation1.setInterpolator(new DecelerateInterpolator());

                            finalRoot.startAnimation(rotation1);
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });

            finalRoot.startAnimation(rotation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flip as the four-argument form. finishCallback runs right after the second half starts,
     * not when it ends. It must be non-null, since it is called without a check.
     */
    public static void flipAnimation(View root, View view, View view2, boolean isX, FinishCallback finishCallback) {
        try {
            final View finalView = view;
            final View finalView2 = view2;
            final View finalRoot = root;
            Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, root.getWidth() / 2f, root.getHeight() / 2f, 310.0f, true, isX);
            rotation.setDuration(250);
            rotation.setFillAfter(true);

            rotation.setInterpolator(new AccelerateInterpolator());
            rotation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    try {
                        finalRoot.post(() -> {
                            Rotate3dAnimation rotation1 = new Rotate3dAnimation(270, 360, finalRoot.getWidth() / 2f, finalRoot.getHeight() / 2f, 310.0f, false, isX);
                            if (finalView.getVisibility() == View.GONE) {
                                finalView.setVisibility(View.VISIBLE);
                                finalView2.setVisibility(View.GONE);
                            } else {
                                finalView.setVisibility(View.GONE);
                                finalView2.setVisibility(View.VISIBLE);
                            }
                            rotation1.setDuration(400);
                            rotation1.setFillAfter(true);

                            rotation1.setInterpolator(new DecelerateInterpolator());

                            finalRoot.startAnimation(rotation1);
                            finishCallback.onFinish();
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });

            finalRoot.startAnimation(rotation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips view itself about its own centre with the six-argument Rotate3dAnimation: 250 ms for
     * the part built with 0 and 90, then 300 ms for the part built with 270 and 360. The centre is
     * read once here, so a size change midway is not picked up. A null view does nothing and
     * callback never fires.
     */
    public static void flipAnimation(View view, FinishCallback callback) {

        if (view != null) {
            // The view is INVISIBLE while the first half runs and is set VISIBLE in its end
            // callback, just before the second half starts.
            view.setVisibility(View.INVISIBLE);
            final float centerX = view.getWidth() / 2f;
            final float centerY = view.getHeight() / 2f;

            Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, centerX, centerY, 310.0f, true);
            rotation.setDuration(250);
            rotation.setFillAfter(true);

            rotation.setInterpolator(new AccelerateInterpolator());
            rotation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.VISIBLE);

                    Rotate3dAnimation rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 310.0f, false);
                    rotation.setDuration(300);
                    rotation.setFillAfter(true);

                    rotation.setInterpolator(new DecelerateInterpolator());

                    view.startAnimation(rotation);
                    // callback runs as soon as the second half has been started, not after it
                    // finishes.
                    if (callback != null) callback.onFinish();
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });

            view.startAnimation(rotation);
        }
    }

    /**
     * Reveals view with a circle growing from radius 0. Below API 21 the view is simply shown and
     * finish is called at once. On API 21 and up, finish is called from the animator's end
     * listener or from the fallback.
     */
    @TargetApi(21)
    public static void enterReveal(View view, int position, FinishCallback finish) {
        if (view != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                view.setVisibility(View.VISIBLE);
                if (finish != null) finish.onFinish();
            } else {
                // This INVISIBLE is undone a few lines down on both the normal path and the
                // IllegalStateException path, so either path leaves the view VISIBLE.
                view.setVisibility(View.INVISIBLE);
                // The centre is half the measured size. The end radius is half the larger laid-out
                // side, but with ANIM_TOP the centre moves to the top edge and the radius becomes
                // the full larger side. For a 400 by 300 view the default gives centre 200, 150
                // with radius 200, and ANIM_TOP gives centre 200, 0 with radius 400.
                int x = view.getMeasuredWidth() / 2;
                int y = view.getMeasuredHeight() / 2;
                int startRadius = 0;
                int endRadius = Math.max(view.getWidth(), view.getHeight()) / 2;
                if (position == ANIM_TOP) {
                    y = 0;
                    endRadius = Math.max(view.getWidth(), view.getHeight());
                }
                try {
                    Animator anim = ViewAnimationUtils.createCircularReveal(view, x, y, startRadius, endRadius);
                    view.setVisibility(View.VISIBLE);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (finish != null) finish.onFinish();
                        }
                    });
                    anim.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    view.setVisibility(View.VISIBLE);
                    if (finish != null) finish.onFinish();
                }
            }
        }
    }
    /**
     * Same reveal with no callback and with the given duration, in milliseconds, set on the
     * animator. The ANIM_TOP geometry and the pre-21 branch match the callback form.
     */
    @TargetApi(21)
    public static void enterReveal(View view, int position, long duration) {
        if (view != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) view.setVisibility(View.VISIBLE);
            else {
                view.setVisibility(View.INVISIBLE);
                int x = view.getMeasuredWidth() / 2;
                int y = view.getMeasuredHeight() / 2;
                int startRadius = 0;
                int endRadius = Math.max(view.getWidth(), view.getHeight()) / 2;
                if (position == ANIM_TOP) {
                    y = 0;
                    endRadius = Math.max(view.getWidth(), view.getHeight());
                }
                try {
                    Animator anim = ViewAnimationUtils.createCircularReveal(view, x, y, startRadius, endRadius);
                    view.setVisibility(View.VISIBLE);
                    anim.setDuration(duration);
                    anim.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * Same reveal with the animator's default duration and no callback.
     */
    @TargetApi(21)
    public static void enterReveal(View view, int position) {
        if (view != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) view.setVisibility(View.VISIBLE);
            else {
                view.setVisibility(View.INVISIBLE);
                int x = view.getMeasuredWidth() / 2;
                int y = view.getMeasuredHeight() / 2;
                int startRadius = 0;
                int endRadius = Math.max(view.getWidth(), view.getHeight()) / 2;
                if (position == ANIM_TOP) {
                    y = 0;
                    endRadius = Math.max(view.getWidth(), view.getHeight());
                }
                try {
                    Animator anim = ViewAnimationUtils.createCircularReveal(view, x, y, startRadius, endRadius);
                    view.setVisibility(View.VISIBLE);
                    anim.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shrinks view's visible circle about its centre, from half its larger side down to 0, then
     * hides it. For a 400 by 300 view that is centre 200, 150 shrinking from radius 200.
     */
    @TargetApi(21)
    public static void exitReveal(View myView, FinishCallback finish) {
        if (myView != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                myView.setVisibility(View.INVISIBLE);
                if (finish != null) finish.onFinish();
            } else {

                // get the center for the clipping circle
                int cx = myView.getMeasuredWidth() / 2;
                int cy = myView.getMeasuredHeight() / 2;

                // get the initial radius for the clipping circle
                int initialRadius = Math.max(myView.getWidth(), myView.getHeight()) / 2;

                // create the animation (the final radius is zero)
                try {
                    Animator anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, initialRadius, 0);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            // make the view invisible when the animation is done
                            myView.setVisibility(View.INVISIBLE);
                            if (finish != null) finish.onFinish();
                        }
                    });
                    anim.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    // This path sets GONE, while the animated and pre-21 paths set INVISIBLE, so
                    // here the view also gives up its layout space.
                    myView.setVisibility(View.GONE);
                    if (finish != null) finish.onFinish();
                }
            }
        }
    }

    /**
     * Same exit without a callback. The end states match the callback form: INVISIBLE after the
     * animation or below API 21, and GONE if the reveal throws.
     */
    @TargetApi(21)
    public static void exitReveal(View myView) {
        if (myView != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) myView.setVisibility(View.INVISIBLE);
            else {
                // get the center for the clipping circle
                int cx = myView.getMeasuredWidth() / 2;
                int cy = myView.getMeasuredHeight() / 2;

                // get the initial radius for the clipping circle
                int initialRadius = Math.max(myView.getWidth(), myView.getHeight()) / 2;

                // create the animation (the final radius is zero)
                try {
                    Animator anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, initialRadius, 0);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // make the view invisible when the animation is done
                            myView.setVisibility(View.INVISIBLE);
                        }
                    });
                    anim.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    myView.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Animates replacing textView's text with a ChangeText transition rooted at view, and calls
     * finishCallback on transition end. textView must be a TextView; otherwise the cast throws
     * ClassCastException, which the catch turns into a printed trace and forced visibility.
     */
    public static void changeTextAnimation(ViewGroup view, View textView, String text, FinishCallback finishCallback) {
        try {
            ChangeText changeText = new ChangeText();
            // The text is set after beginDelayedTransition, so the change falls under the call. The catch path only
            // restores visibility and never sets the text.
            changeText.setChangeBehavior(ChangeText.CHANGE_BEHAVIOR_IN);
            TransitionSet transitionSet = new TransitionSet()
                    .addTransition(changeText)
                    .addListener(new Transition.TransitionListener() {
                        @Override
                        public void onTransitionStart(Transition transition) {
                        }

                        @Override
                        public void onTransitionEnd(Transition transition) {
                            if (finishCallback != null) finishCallback.onFinish();
                        }

                        @Override
                        public void onTransitionCancel(Transition transition) {

                        }

                        @Override
                        public void onTransitionPause(Transition transition) {

                        }

                        @Override
                        public void onTransitionResume(Transition transition) {

                        }
                    });


            if (view != null) {
                // A null view skips the transition, and the text is still set further down but
                // unanimated. finishCallback then never fires.
                TransitionManager.beginDelayedTransition(view, transitionSet);
            }
            if (textView != null)
                ((TextView) textView).setText(text);

        } catch (Exception e) {
            e.printStackTrace();
            if (view != null) view.setVisibility(View.VISIBLE);
            if (textView != null) textView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Completion hook for the helpers above. When onFinish runs depends on the method, ranging
     * from a transition end to the start of a flip's second half. On several fallback and
     * null-root paths it never runs.
     */
    public interface FinishCallback {
        void onFinish();
    }
}
