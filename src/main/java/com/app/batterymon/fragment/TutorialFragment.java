/*
 * newInstance stores the image resource and page key in the arguments bundle, and onCreateView
 * reads both back to build the page. One click listener is shared by the image and the next
 * button. The host activity receives clicks only if it implements OnFragmentInteractionListener;
 * the reference is captured in onAttach and cleared in onDetach.
 */
package com.app.batterymon.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.batterymon.R;

/**
 * One tutorial page: an image and a next button. Tapping either reports the page's key (as a Uri
 * holding the number) to the host activity, which moves on.
 */
public class TutorialFragment extends Fragment {

    private static final String ARG_IMAGE = "image";
    private static final String ARG_KEY = "key";

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Null when the host does not implement the interface, or after detach; clicks are then
     * ignored.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * imageResId: the page's drawable; key: the page number (1 to 5).
     */
    public static TutorialFragment newInstance(int imageResId, int key) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE, imageResId);
        args.putInt(ARG_KEY, key);
        // Arguments are kept when the system recreates the fragment, unlike constructor
        // parameters, so the page keeps its image and key.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        // Relies on the arguments set by newInstance; getInt gives 0 for a missing key.
        final int key = getArguments().getInt(ARG_KEY);
        ImageView image = view.findViewById(R.id.img_tutorial);
        image.setImageResource(getArguments().getInt(ARG_IMAGE));
        View.OnClickListener next = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The key travels as the Uri's text: for example, key 3 is sent as the Uri
                    // "3", so a listener reads the number back from the Uri's string form.
                    mListener.onFragmentInteraction(Uri.parse(String.valueOf(key)));
                }
            }
        };
        image.setOnClickListener(next);
        view.findViewById(R.id.btn_tutorial_next).setOnClickListener(next);
        return view;
    }
}
