/*
 * Shows one walkthrough page made of a background image and a centre image, both given as drawable
 * resource ids. newInstance stores the ids both in fields and in the arguments Bundle.
 * onCreateView reads them back from the arguments, which Android keeps when it recreates the
 * fragment through the no-argument constructor. Views are bound and images loaded only when both
 * ids are set; otherwise the inflated layout is returned unbound and empty.
 */
package com.mivenix.android.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mivenix.android.R;
import com.mivenix.android.ui.controls.image.LoadableImageView;

public class WalkthroughReusableFragment extends Fragment {

    @BindView(R.id.background_image_view) LoadableImageView backgroundImageView;
    @BindView(R.id.center_image_view) LoadableImageView centerImageView;

    private Unbinder unbinder;

    /**
     * -1 marks an id as unset, and both fields keep it when no ids are supplied.
     */
    private int backgroundImageResId = -1;
    private int centerImageResId = -1;

    private static final String ARG_BACKGROUND_IMAGE_RES_ID = "background_image_res_id";
    private static final String ARG_CENTER_IMAGE_RES_ID = "center_image_res_id";

    /**
     * The ids go into plain fields and into the fragment's arguments Bundle.
     */
    public static WalkthroughReusableFragment newInstance(int backgroundImageResId, int centerImageResId) {
        WalkthroughReusableFragment walkthroughReusableFragment = new WalkthroughReusableFragment();
        walkthroughReusableFragment.backgroundImageResId = backgroundImageResId;
        walkthroughReusableFragment.centerImageResId = centerImageResId;
        Bundle args = new Bundle();
        args.putInt(ARG_BACKGROUND_IMAGE_RES_ID, backgroundImageResId);
        args.putInt(ARG_CENTER_IMAGE_RES_ID, centerImageResId);
        walkthroughReusableFragment.setArguments(args);
        return walkthroughReusableFragment;
    }

    /**
     * Gives a page with no ids, so onCreateView neither binds nor loads anything.
     */
    public static WalkthroughReusableFragment newInstance() {
        return new WalkthroughReusableFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_walkthrough, container, false);

        Bundle args = getArguments();
        if (args != null) {
            // Arguments overwrite the fields, and a missing key falls back to -1.
            backgroundImageResId = args.getInt(ARG_BACKGROUND_IMAGE_RES_ID, -1);
            centerImageResId = args.getInt(ARG_CENTER_IMAGE_RES_ID, -1);
        }

        // Both ids must be set: newInstance(a, b) with real ids binds and loads, while
        // newInstance() leaves both at -1 and skips this block.
        if (backgroundImageResId != -1 && centerImageResId != -1) {
            unbinder = ButterKnife.bind(this, view);
            backgroundImageView.load(backgroundImageResId, LoadableImageView.LoadType.CENTER_CROP);
            centerImageView.load(centerImageResId, LoadableImageView.LoadType.CENTER_INSIDE);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder stays null when the ids were unset and nothing was bound, so the check prevents
        // a NullPointerException.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
