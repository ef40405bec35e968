/*
 * Shows one browse section as a vertical list of sections fetched from the server for the key
 * given at creation. onCreateView binds the views, reads the key, enqueues the request and
 * installs an empty adapter. The callbacks later either fill that adapter or replace the list with
 * the no-internet layout. The pending call is kept in a field so onDestroyView can cancel it
 * before the views are unbound. Each callback checks that the activity is still present and not
 * finishing before it touches the UI.
 */
package com.mivenix.android.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.mivenix.android.R;
import com.mivenix.android.activity.BaseActivity;
import com.mivenix.android.model.BrowseScreen;
import com.mivenix.android.model.ListSection;
import com.mivenix.android.model.CallResultWrapper;
import com.mivenix.android.network.ApiHelper;
import com.mivenix.android.network.CallbackErrorHandler;
import com.mivenix.android.network.RetrofitManager;
import com.mivenix.android.network.request.GetBrowseRequest;
import com.mivenix.android.storage.UserSharedPreferences;
import com.mivenix.android.ui.adapters.SectionAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class BrowseFragment extends BaseFragment {

    private static final String ARG_KEY = "key";

    private Unbinder unbinder;
    private String key;
    /**
     * Set only by fetchBrowseScreen, and read by onDestroyView to cancel a request that is still
     * running.
     */
    private Call<CallResultWrapper<BrowseScreen>> browseCall;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.no_internet_layout)
    LinearLayout noInternetLayout;

    SectionAdapter sectionAdapter;

    public static BrowseFragment newInstance(String key) {
        BrowseFragment fragment = new BrowseFragment();
        // The field alone is lost when the framework recreates the fragment through the
        // no-argument constructor, so the key is also stored in the arguments Bundle, which is
        // restored.
        fragment.key = key;
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_browse, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Restores the key from the arguments, so a recreated fragment requests the same section.
        if (getArguments() != null) {
            key = getArguments().getString(ARG_KEY);
        }
        // The request is enqueued before the adapter exists. onSuccess relies on sectionAdapter
        // having been assigned by the next call in this method.
        fetchBrowseScreen();
        setupSectionsRecyclerView();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops a late response from driving the UI. onFailure checks isCanceled, so a
        // cancelled call only dismisses the progress dialog.
        if (browseCall != null) {
            browseCall.cancel();
        }
        // Runs after the cancel, so the binding's view fields are cleared only once the request
        // can no longer update them.
        unbinder.unbind();
    }

    @OnClick(R.id.network_settings_button)
    public void onViewClicked() {
        ((BaseActivity)getActivity()).openWiFiSettings();
    }

    /**
     * Shows the progress dialog. Every callback dismisses it, provided the activity is still
     * present and not finishing.
     */
    private void fetchBrowseScreen() {
        ((BaseActivity)getActivity()).showProgressDialog();
        String nativeLanguageCode =
            UserSharedPreferences.readNativeLanguageCode(getContext().getApplicationContext());
        String targetLanguageCode =
            UserSharedPreferences.readLearningLanguageCode(getContext().getApplicationContext());

        // The parental-controls value is read as a string and passed into the request unchanged.
        String parentalControlsEnabled = UserSharedPreferences.readParentalControlsEnabled(getContext());

        final Call<CallResultWrapper<BrowseScreen>> call = RetrofitManager
            .getInstance(getContext())
            .buildGetBrowseCall(
                getContext(),
                new GetBrowseRequest(nativeLanguageCode, targetLanguageCode, key, parentalControlsEnabled)
            );

        browseCall = call;
        call.enqueue(new CallbackErrorHandler<CallResultWrapper<BrowseScreen>, BrowseScreen>(getContext()) {
            @Override
            public void onSuccess(BrowseScreen browseScreen) {
                // This guard, repeated in every callback, skips all UI work once the activity is
                // gone or finishing.
                if (getActivity() != null && !isDetached() && !getActivity().isFinishing()) {
                    ((BaseActivity)getActivity()).dismissProgressDialog();
                    // A null body leaves the list empty, and the no-internet layout is not shown.
                    if (browseScreen != null) {
                        sectionAdapter.setItems(browseScreen.getSections());
                    }
                }
            }

            @Override
            public void onApiError(int code) {
                if (getActivity() != null && !isDetached() && !getActivity().isFinishing()) {
                    ((BaseActivity)getActivity()).dismissProgressDialog();
                    BaseFragment.swapVisibility(recyclerView, noInternetLayout);
                }
            }

            @Override
            public void onServerError(int code) {
                if (getActivity() != null && !isDetached() && !getActivity().isFinishing()) {
                    ((BaseActivity)getActivity()).dismissProgressDialog();
                    BaseFragment.swapVisibility(recyclerView, noInternetLayout);
                    // Only a timeout adds the network-listen broadcast. Other server error codes
                    // just swap in the no-internet layout.
                    if (code == ApiHelper.CODE_REQUEST_TIMEOUT) {
                        sendNetworkListenBroadcast();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (getActivity() != null && !isDetached() && !getActivity().isFinishing()) {
                    ((BaseActivity)getActivity()).dismissProgressDialog();
                    // A call cancelled by onDestroyView returns here, so the views are left
                    // untouched and nothing is broadcast.
                    if (call.isCanceled()) {
                        return;
                    }
                    BaseFragment.swapVisibility(recyclerView, noInternetLayout);
                    sendNetworkListenBroadcast();
                }
            }
        });

    }

    private void setupSectionsRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(
            getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with an empty list, and onSuccess later fills it through setItems.
        List<ListSection> items = new ArrayList<>();
        sectionAdapter = new SectionAdapter(
            items, getContext(), ((BaseActivity)getActivity()));
        recyclerView.setAdapter(sectionAdapter);
    }
}
