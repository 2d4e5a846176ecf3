/*
 * Shows one page of a six-page intro, chosen by the index that newInstance stores in the
 * arguments. The index (0 to 5) picks the background drawable, which is loaded through Glide with
 * center crop and no animation, and it also picks which one of six content groups is visible. The
 * skip button is hidden on the last page. The skip, join and login clicks go through a listener
 * that holds the fragment weakly and calls the host activity, but only when that activity
 * implements PlaybackCallback.
 */
package com.synelix.vume.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.synelix.vume.R;
import com.synelix.vume.callbacks.PlaybackCallback;
import com.synelix.vume.fragments.BaseFragment;
import com.synelix.vume.utils.AppUtils;
import com.synelix.vume.utils.glide.VumeGlideRequest;

import java.lang.ref.WeakReference;

public class IntroScreenFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores the page index and onCreate reads it.
     */
    private static final String KEY_INTRO_SCREEN_INDEX = "KEY_INTRO_SCREEN_INDEX";

    private int pageIndex;

    public static IntroScreenFragment newInstance(int index) {
        Bundle arg = new Bundle();
        arg.putInt(KEY_INTRO_SCREEN_INDEX, index);
        IntroScreenFragment fragment = new IntroScreenFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The index comes only from the arguments, so the fragment must have been created through
        // newInstance or given this key some other way.
        if (getArguments() != null && getArguments().containsKey(KEY_INTRO_SCREEN_INDEX)) {
            this.pageIndex = getArguments().getInt(KEY_INTRO_SCREEN_INDEX);
        } else {
            // Failing here, at creation, stops the page from being built without an index.
            throw new RuntimeException("Page index argument not found. Please use createFragmentForPage for fragment creation");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro_screen_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imageView = view.findViewById(R.id.fragment_intro_screen_page_bg_image);

        com.bumptech.glide.RequestManager requests = AppUtils.getGlideRequests(imageView.getContext());

        Integer bgResource;
        // Indexes 0 to 5 map to the drawables intro_1 to intro_6; for example, index 2 loads
        // intro_3.
        switch (pageIndex) {
            case 0:
                bgResource = R.drawable.intro_1;
                break;
            case 1:
                bgResource = R.drawable.intro_2;
                break;
            case 2:
                bgResource = R.drawable.intro_3;
                break;
            case 3:
                bgResource = R.drawable.intro_4;
                break;
            case 4:
                bgResource = R.drawable.intro_5;
                break;
            case 5:
                bgResource = R.drawable.intro_6;
                break;
            default:
                // Any other index fails before the image load or any visibility change.
                throw new RuntimeException("Can't get background resource id. Wrong page index " + pageIndex);
        }

        ((VumeGlideRequest) requests.asDrawable().load(bgResource)).centerCrop().dontAnimate().into(imageView);

        // Exactly one of the six content groups is visible, the one whose number is the index plus
        // one.
        view.findViewById(R.id.fragment_intro_screen_page_1).setVisibility(pageIndex == 0 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.fragment_intro_screen_page_2).setVisibility(pageIndex == 1 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.fragment_intro_screen_page_3).setVisibility(pageIndex == 2 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.fragment_intro_screen_page_4).setVisibility(pageIndex == 3 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.fragment_intro_screen_page_5).setVisibility(pageIndex == 4 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.fragment_intro_screen_page_6).setVisibility(pageIndex == 5 ? View.VISIBLE : View.GONE);

        Button skip = view.findViewById(R.id.fragment_intro_screen_button_skip);
        // The skip button is hidden only on the last page, index 5.
        skip.setVisibility(pageIndex == 5 ? View.GONE : View.VISIBLE);
        // All three buttons share one listener class, which tells them apart by view id.
        skip.setOnClickListener(new IntroClickListener(this));

        view.findViewById(R.id.fragment_intro_screen_button_join).setOnClickListener(new IntroClickListener(this));
        view.findViewById(R.id.fragment_intro_screen_button_login).setOnClickListener(new IntroClickListener(this));

    }

    private static class IntroClickListener implements View.OnClickListener {

        WeakReference<IntroScreenFragment> fragmentRef;

        IntroClickListener(IntroScreenFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onClick(View v) {
            if (fragmentRef.get() != null) {
                FragmentActivity activity = fragmentRef.get().getActivity();
                // If the host activity does not implement PlaybackCallback, the click does
                // nothing.
                if (activity instanceof PlaybackCallback) {
                    switch (v.getId()) {
                        case R.id.fragment_intro_screen_button_skip:
                            ((PlaybackCallback)activity).onReset();
                            break;
                        case R.id.fragment_intro_screen_button_join:
                            ((PlaybackCallback)activity).onJoinSelected();
                            break;
                        case R.id.fragment_intro_screen_button_login:
                            ((PlaybackCallback)activity).onLoginSelected();
                            break;
                        default:
                            // Only the three buttons above get this listener, so this is reached
                            // only if it is attached to another view.
                            throw new RuntimeException("onClick not implemented for this View!");
                    }
                }
            }
        }
    }
}
