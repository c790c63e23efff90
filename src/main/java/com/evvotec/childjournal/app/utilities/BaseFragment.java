package com.evvotec.childjournal.app.utilities;

import androidx.fragment.app.Fragment;

/**
 * Base of screens whose asynchronous callbacks may arrive after the screen has gone.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * True while the fragment is attached to a live activity and its views may be touched.
     */
    public boolean isFragmentValid() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing()
                && !isDetached() && !isRemoving();
    }
}
