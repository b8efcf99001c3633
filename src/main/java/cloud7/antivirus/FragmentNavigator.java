/*
 * Singleton that swaps fragments into the activity's content frame and keeps its own history in
 * backStack. The top of that list is always the fragment last put on screen. The activity is held
 * weakly, and every operation does nothing when it is unset or has been collected. commit pushes a
 * fragment and can first drop the current top. popBackStack shows an earlier entry again and drops
 * those above it. handleBack finishes the activity once only one entry remains.
 */
package cloud7.antivirus;

import android.os.Build;
import android.support.v4.app.FragmentTransaction;

import cloud7.antivirus.main.MainPagerFragment;
import cloud7.antivirus.utilities.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class FragmentNavigator {
    private final String TAG = FragmentNavigator.class.getSimpleName();
    private static FragmentNavigator instance;
    /**
     * Index 0 is the bottom and the last element is the fragment on screen; it is public and also
     * rewritten by resetTo and trimStack.
     */
    public ArrayList<BaseFragment> backStack;
    /**
     * Held weakly so the navigator does not keep the activity alive; a cleared reference makes
     * commit, popBackStack and handleBack return without doing anything.
     */
    private WeakReference<MainActivity> activityRef;

    /**
     * handleBack ignores back presses while this is non-zero.
     */
    private AtomicInteger pendingTransactions = new AtomicInteger();

    private FragmentNavigator() {
        backStack = new ArrayList<>();
    }

    public static FragmentNavigator getInstance() {
        if (instance == null) {
            instance = new FragmentNavigator();
        }

        return instance;
    }

    public void setActivity(MainActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Passes 0 for both animations, which fails the greater-than-zero check in commit, so the
     * switch is not animated.
     */
    public void show(BaseFragment fragment) {
        commit(fragment, null, false, 0, 0);
    }

    /**
     * On Lollipop and above the outgoing fragment uses the half-translate exit animation, and
     * below it the full-translate one.
     */
    public void showAnimated(BaseFragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            commit(fragment, null, false, R.anim.fragment_in, R.anim.fragment_out_half_translate);
        } else {
            commit(fragment, null, false, R.anim.fragment_in, R.anim.fragment_out_full_translate);
        }
    }

    /**
     * When disposable is true, commit drops the current top before pushing, so going back skips
     * the fragment being replaced.
     */
    public void replace(BaseFragment fragment, boolean disposable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            commit(fragment, null, disposable, R.anim.fragment_in, R.anim.fragment_out_half_translate);
        } else {
            commit(fragment, null, disposable, R.anim.fragment_in, R.anim.fragment_out_full_translate);
        }
    }

    /**
     * enterAnim and exitAnim only decide whether to animate, and both must be positive; the
     * animations applied are always the API-level pair chosen below. tag is passed to the
     * FragmentManager as given.
     */
    public void commit(BaseFragment fragment, String tag, boolean replace, int enterAnim, int exitAnim) {
        if (activityRef != null && activityRef.get() != null) {

            // Hides the soft keyboard from the focused view before the screen changes.
            if (activityRef.get().getCurrentFocus() != null) {
                AppUtils.hideKeyboard(activityRef.get().getCurrentFocus());
            }

            BaseFragment oldFragment = null;
            // oldFragment is null on an empty stack, so a replace there just pushes.
            if (!backStack.isEmpty()) {
                oldFragment = backStack.get(backStack.size() - 1);
            }

            FragmentTransaction transaction = activityRef.get().getSupportFragmentManager().beginTransaction();

            // Dropping the top before the push makes the new fragment take its slot: [A, B] with C
            // and replace true gives [A, C].
            if (replace && oldFragment != null) {
                backStack.remove(backStack.size() - 1);
            }

            if (enterAnim > 0 && exitAnim > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    transaction.setCustomAnimations(R.anim.fragment_in, R.anim.fragment_out_half_translate);
                } else {
                    transaction.setCustomAnimations(R.anim.fragment_in, R.anim.fragment_out_full_translate);
                }
            }

            // addToBackStack is never called, so the FragmentManager keeps no history and
            // backStack is the only record used by going back.
            transaction.replace(activityRef.get().getContentFrame().getId(), fragment, tag);
            transaction.commit();

            // The push happens after the commit, so the list top matches the fragment just shown.
            backStack.add(fragment);
        }
    }

    /**
     * Shows the entry level places below the top, then removes the top level entries. For example,
     * with [A, B, C] and level 2 the index is 3 - 2 - 1 = 0, so A is shown and the list becomes
     * [A]. level must be less than the size, or get fails on a negative index. Level 0 shows the
     * top again and removes nothing.
     */
    public void popBackStack(int level) {
        if (activityRef != null && activityRef.get() != null) {

            //Hide keyboard if present
            if (activityRef.get().getCurrentFocus() != null) {
                AppUtils.hideKeyboard(activityRef.get().getCurrentFocus());
            }

            // The stored instance is shown again and keeps its own tag.
            BaseFragment fragment = backStack.get(backStack.size() - level - 1);

            FragmentTransaction transaction = activityRef.get().getSupportFragmentManager().beginTransaction();

            // The pop animations mirror the push ones, with half-translate on Lollipop and above
            // and full-translate below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                transaction.setCustomAnimations(R.anim.fragment_pop_in_half_translate, R.anim.fragment_pop_out);
            } else {
                transaction.setCustomAnimations(R.anim.fragment_pop_in_full_translate, R.anim.fragment_pop_out);
            }

            transaction.replace(activityRef.get().getContentFrame().getId(), fragment, fragment.getTag());
            transaction.commit();

            // Only the entries above the target are removed, so the target becomes the new top.
            for (int i = 0; i < level; i++) {
                backStack.remove(backStack.size() - 1);
            }
        }
    }

    public void goBack() {
        popBackStack(1);
    }

    /**
     * With one entry, the list is cleared and the activity finishes. With more entries, it goes
     * back one step. With none, nothing happens.
     */
    public void handleBack() {
        if (activityRef != null && activityRef.get() != null && pendingTransactions.intValue() == 0) {
            if (backStack.size() == 1) {
                backStack.clear();
                activityRef.get().finish();
            } else if (!backStack.isEmpty()) {
                goBack();
            }
        }
    }

    /**
     * Leaves [new MainPagerFragment, fragment]. The pager instance is only placed in the list, not
     * shown, so going back from fragment shows it through popBackStack.
     */
    public void resetTo(BaseFragment fragment) {
        backStack.clear();
        backStack.add(MainPagerFragment.newInstance());
        showAnimated(fragment);
    }

    /**
     * Keeps only the first and last entries. [A, B, C, D] loses B and then C and becomes [A, D].
     * If A and D have the same class, A is also removed, leaving [D]. The comparison is by class,
     * not by instance.
     */
    public void trimStack() {
        for (int i = backStack.size(); i > 2; i--) {
            backStack.remove(1);
        }

        if (backStack.size() == 2 && backStack.get(0).getClass().equals(backStack.get(1).getClass())) {
            backStack.remove(0);
        }
    }
}
