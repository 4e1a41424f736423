/*
 * Fragment base that builds its root view through FragmentViewHooks, then runs setupViews,
 * configureView and loadContent on it in that order before returning it.
 */
package com.beldetec.smart.framework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class BaseFragment extends Fragment implements FragmentViewHooks {

    private View rootView;
    private boolean loading;

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                  final Bundle savedInstanceState) {

        // A custom view takes priority; otherwise a non-zero layout id is inflated without
        // attaching it; otherwise an empty LinearLayout is used.
        rootView = getCustomView() != null ? getCustomView()
                : (getLayoutResId() != 0 ? inflater.inflate(getLayoutResId(),
                container, false) : new LinearLayout(getContext()));

        setupViews(rootView);
        configureView(rootView);
        loadContent(rootView);

        return rootView;
    }
}
