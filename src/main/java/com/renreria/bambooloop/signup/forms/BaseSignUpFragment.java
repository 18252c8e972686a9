package com.renreria.bambooloop.signup.forms;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renreria.bambooloop.callbacks.YFractionAnimatable;
import com.renreria.bambooloop.rest.RestClient;

/**
 * Base class for fragments used in SignUp activity. Provides some general functionality:
 *
 * <ul>
 * <li>Declares a fragment name, used as tag in fragment transactions.</li>
 * <li>getRestExecutor method: used for executing REST calls. RestExecutor is get via getSystemService method.</li>
 * </ul>
 *
 */
public abstract class BaseSignUpFragment extends Fragment {

    /**
     * Call after fragment's onCreateView completes.
     *
     * @param content The root view of the fragment.
     * @return The same view.
     */
    protected View verifyTranslatable(View content) {
        // Every sign-up screen root must implement YFractionAnimatable. Any other root fails fast
        // with a RuntimeException.
        if (!(content instanceof YFractionAnimatable)) {
            // Exception is thrown not to allow fragments with a non translatable root view
            throw new RuntimeException("SignUp fragments should only returns views that are instances of Translatable");
        }

        return content;
    }

    /**
     * Order matters: decorateView may return a different root, so the check runs on the view it
     * returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get the content of this fragment from derived's class createContentView.
        View content = createContentView(inflater, container);
        // Perform optional decoration when content view is returned, but before verification.
        content = decorateView(content);
        // Verify that the root view is an instance of Translatable, so it can be used in the application.
        content = verifyTranslatable(content);
        return content;
    }

    /**
     * Creates all views for the current screen.
     *
     * @param inflater  The inflater.
     * @param container The container.
     * @return The content view for this screen.
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    /**
     * Decorates the given {@link View} to customize its behavior or style for the current screen. This method is also the
     * perfect place to initialize the views of the current screen.
     *
     * @param content The {@link View} to decorate.
     * @return The decorated and initialized view.
     */
    protected View decorateView(View content) {
        // The default returns the view unchanged. A subclass may return another root, which must
        // still pass verifyTranslatable.
        return content;
    }

    /**
     * Used to get the rest executor by all the sub-fragments.
     *
     * @param context : The context
     * @return RestExecutor instance
     */
    protected static RestClient getRestExecutor(Context context) {
        // This is the same custom system service AccountManager2 uses for its RestClient.
        return (RestClient) context.getSystemService("loop_rest_executor");
    }

    /**
     * Method called when fragment's state should be restored.
     *
     * @param extras Bundle from which the state will be restored.
     */
    public void onRestoreState(Bundle extras) {

    }

    /**
     * Method called when fragment's state should be saved.
     *
     * @param extras Bundle to save the state in.
     */
    public void onSaveState(Bundle extras) {

    }

    /**
     * Used to get the fragment's name.
     *
     * @return The string fragment name
     */
    public final String getFragmentName() {
        // FragmentNavigator uses this as the transaction tag and back-stack name, so all instances
        // of one class share a name.
        return this.getClass().getSimpleName();
    }
}
