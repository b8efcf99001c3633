/*
 * Shows a looping tutorial in a dialog. A hand image fades in, pulses as if pressing and fades out
 * over a picture, at a different spot on each of four pictures. Then the picture fades out and
 * back in, and the cycle restarts. Each step builds a new AnimatorSet in the shared animator field
 * and, when that set ends, schedules the next step through a Handler, so the chain runs step one,
 * two, three, four, fade out, fade in, step one. The loop starts only after layout has measured
 * the animation view, because the hand positions are offsets from its width. Dismissing strips the
 * listeners, nulls the views and sets dismissed, which every step checks first so that late
 * callbacks stop the chain.
 */
package cloud7.antivirus.dialogs;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import cloud7.antivirus.MainActivity;
import cloud7.antivirus.R;
import cloud7.antivirus.utilities.AppUtils;
import cloud7.antivirus.views.AnimatedDialogView;

public class HandTutorialDialog extends DialogFragment {
    private View rootView;
    private TextView gotItButton;
    private AnimatedDialogView animationView;
    private ImageView handView;
    /**
     * Measured size of the animation view in pixels, filled in by the first layout pass; both are
     * zero until then.
     */
    private int viewWidth, viewHeight;
    /**
     * Set only by releaseViews; every step method returns at once when it is true, because by then
     * the views are null.
     */
    private boolean dismissed;
    /**
     * Holds whichever set is running now; each step replaces it, and onDismiss stops whatever it
     * holds at that moment.
     */
    private AnimatorSet animator;

    /**
     * Press pulse shared by all four steps: the hand shrinks to 90% and then returns to full size,
     * 100 ms each way.
     */
    PropertyValuesHolder scaleDownX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.9f);
    PropertyValuesHolder scaleDownY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.9f);
    PropertyValuesHolder scaleUpX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f);
    PropertyValuesHolder scaleUpY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f);

    public static HandTutorialDialog newInstance() {
        return new HandTutorialDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 keeps the default dialog theme and only removes the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void onPause() {
        // Closes the tutorial whenever the host pauses, so onDismiss stops the loop instead of
        // letting it keep scheduling steps.
        dismiss();
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.animated_dialog_layout, container, false);
        gotItButton = (TextView) rootView.findViewById(R.id.got_it);
        animationView = (AnimatedDialogView) rootView.findViewById(R.id.animation_view);
        handView = (ImageView) rootView.findViewById(R.id.hand_left);

        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).openDocumentTree();
                HandTutorialDialog.this.dismiss();
            }
        });

        // Start the animation once the view has been measured
        ViewTreeObserver vto = animationView.getViewTreeObserver();
        // If the observer is no longer alive, no listener is added and the loop never starts.
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on the first call so the size is read and the loop started once, not
                    // again on every later layout.
                    animationView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    viewWidth = animationView.getWidth();
                    viewHeight = animationView.getHeight();

                    showStepOne();
                }
            });
        }

        return rootView;
    }

    /**
     * First step, and also where fadeInAnimation re-enters the loop: shows the sdcard_not_selected
     * picture and taps near its top right.
     */
    void showStepOne() {
        if (dismissed)
            return;

        animationView.setAlpha(1f);
        animationView.setMovingStart(0f);
        animationView.setDrawable(R.drawable.sdcard_not_selected);

        handView.setVisibility(View.VISIBLE);
        // The hand sits 87 dp left of the view's right edge and 11 dp down. For example, with a
        // 1080 px wide view and 87 dp converting to 261 px, translationX comes out at 819.
        handView.setTranslationX(viewWidth - AppUtils.dpToPx(87f));
        handView.setTranslationY(AppUtils.dpToPx(11f));
        handView.setAlpha(0f);

        animator = new AnimatorSet();

        animator.playSequentially(
                ObjectAnimator.ofFloat(handView, "alpha", 1f).setDuration(180),
                ObjectAnimator.ofPropertyValuesHolder(handView, scaleDownX, scaleDownY).setDuration(100),
                ObjectAnimator.ofPropertyValuesHolder(handView, scaleUpX, scaleUpY).setDuration(100),
                ObjectAnimator.ofFloat(handView, "alpha", 0f).setDuration(180)
        );

        // Timing: a 1100 ms start delay, then 180 + 100 + 100 + 180 = 560 ms of hand motion, so
        // the set ends about 1660 ms after start.
        animator.setStartDelay(1100);
        animator.start();
        // The end listener is attached after start(); it still fires because the set runs on later
        // animation frames, not inside start().
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resets the hand offsets and hides the hand so the next step begins from a clean
                // position. The next step runs 1000 ms later, about 2660 ms after this step began.
                animationView.setMovingStart(0);
                handView.setTranslationX(0);
                handView.setTranslationY(0);
                handView.setVisibility(View.GONE);
                // new Handler() binds to the current thread's looper, which is the thread
                // delivering this animator callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showStepTwo();
                    }
                }, 1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Second step: the same moves over the select_sdcard picture, with the hand 150 dp left of the
     * right edge and 55 dp down.
     */
    private void showStepTwo() {
        if (dismissed)
            return;

        animationView.setAlpha(1f);
        animationView.setMovingStart(0f);
        animationView.setDrawable(R.drawable.select_sdcard);

        handView.setVisibility(View.VISIBLE);
        handView.setTranslationX(viewWidth - AppUtils.dpToPx(150f));
        handView.setTranslationY(AppUtils.dpToPx(55f));
        handView.setAlpha(0f);

        animator = new AnimatorSet();

        animator.playSequentially(
                ObjectAnimator.ofFloat(handView, "alpha", 1f).setDuration(180),
                ObjectAnimator.ofPropertyValuesHolder(handView, scaleDownX, scaleDownY).setDuration(100),
                ObjectAnimator.ofPropertyValuesHolder(handView, scaleUpX, scaleUpY).setDuration(100),
                ObjectAnimator.ofFloat(handView, "alpha", 0f).setDuration(180)
        );

        animator.setStartDelay(1100);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationView.setMovingStart(0);
                handView.setTranslationX(0);
                handView.setTranslationY(0);
                handView.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showStepThree();
                    }
                }, 1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Third step: the sdcard_selected picture, with the hand 300 dp left of the right edge and 150
     * dp down. On a 720 px view where 300 dp converts to 900 px, translationX is -180.
     */
    private void showStepThree() {
        if (dismissed)
            return;

        animationView.setAlpha(1f);
        animationView.setMovingStart(0f);
        animationView.setDrawable(R.drawable.sdcard_selected);

        handView.setVisibility(View.VISIBLE);
        handView.setTranslationX(viewWidth - AppUtils.dpToPx(300f));
        handView.setTranslationY(AppUtils.dpToPx(150f));
        handView.setAlpha(0f);

        animator = new AnimatorSet();

        animator.playSequentially(
                ObjectAnimator.ofFloat(handView, "alpha", 1f).setDuration(180),
                ObjectAnimator.ofPropertyValuesHolder(handView, scaleDownX, scaleDownY).setDuration(100),
                ObjectAnimator.ofPropertyValuesHolder(handView, scaleUpX, scaleUpY).setDuration(100),
                ObjectAnimator.ofFloat(handView, "alpha", 0f).setDuration(180)
        );

        animator.setStartDelay(1100);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationView.setMovingStart(0);
                animationView.setDrawable(R.drawable.sdcard_selected);
                handView.setTranslationX(0);
                handView.setTranslationY(0);
                handView.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showStepFour();
                    }
                }, 1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Fourth step: the set_sdcard_as_root picture, with the hand 175 dp from the right and 345 dp
     * down. After the pause it moves on to the fade-out instead of another tap.
     */
    private void showStepFour() {
        if (dismissed)
            return;

        animationView.setAlpha(1f);
        animationView.setMovingStart(0f);
        animationView.setDrawable(R.drawable.set_sdcard_as_root);

        handView.setVisibility(View.VISIBLE);
        handView.setTranslationX(viewWidth - AppUtils.dpToPx(175f));
        handView.setTranslationY(AppUtils.dpToPx(345f));
        handView.setAlpha(0f);

        animator = new AnimatorSet();

        animator.playSequentially(
                ObjectAnimator.ofFloat(handView, "alpha", 1f).setDuration(180),
                ObjectAnimator.ofPropertyValuesHolder(handView, scaleDownX, scaleDownY).setDuration(100),
                ObjectAnimator.ofPropertyValuesHolder(handView, scaleUpX, scaleUpY).setDuration(100),
                ObjectAnimator.ofFloat(handView, "alpha", 0f).setDuration(180)
        );

        animator.setStartDelay(1100);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationView.setMovingStart(0);
                handView.setTranslationX(0);
                handView.setTranslationY(0);
                handView.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fadeOutAnimation();
                    }
                }, 1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Fades the whole animation view to transparent over 1000 ms with no start delay, then goes
     * straight to fadeInAnimation with no Handler pause.
     */
    void fadeOutAnimation() {
        if (dismissed)
            return;

        animationView.setMovingStart(0);
        animationView.setDrawable(R.drawable.set_sdcard_as_root);
        animator = new AnimatorSet();

        animator.playSequentially(
                ObjectAnimator.ofFloat(animationView, "alpha", 0f).setDuration(1000)
        );

        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                fadeInAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Swaps back to the first picture while the view is invisible and fades it in over 600 ms;
     * showStepOne then sets alpha to 1, which it already is.
     */
    void fadeInAnimation() {
        if (dismissed)
            return;

        animationView.setMovingStart(0);
        animationView.setDrawable(R.drawable.sdcard_not_selected);
        animator = new AnimatorSet();

        animator.playSequentially(
                ObjectAnimator.ofFloat(animationView, "alpha", 1f).setDuration(600)
        );

        animator.start();

        // Loop back to the first step
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showStepOne();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (animator != null) {
            // Listeners are removed before end() so that ending the set does not fire
            // onAnimationEnd and schedule another step.
            animator.removeAllListeners();
            animator.end();
            animator.cancel();
        }
        // clearAnimation acts on view-level Animation objects, which are separate from the
        // AnimatorSet stopped above.
        rootView.clearAnimation();
        clearAnimations();

        if (getActivity() != null) {
        }

        // Must come last, since the lines above still use the views this nulls. A Handler callback
        // that is already posted still runs, but it stops at the dismissed check.
        releaseViews();
    }

    /**
     * Needs the views to be present, so it must run before releaseViews.
     */
    public void clearAnimations() {
        animationView.clearAnimation();
        handView.clearAnimation();
    }

    private void releaseViews() {
        dismissed = true;
        animationView = null;
        handView = null;
        gotItButton = null;
        rootView = null;
        animator = null;
    }
}
