/*
 * Inflates the about layout, then sets its title view to the bold face with the text ACERCA DE.
 */
package com.pelreto.infinita.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelreto.infinita.app.R;
import com.pelreto.infinita.app.views.TextViewCustom;

/**
 * About screen: the app's name, slogan and text.
 */
public class AcercadeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; true would add it twice.
        View view = inflater.inflate(R.layout.fragment_acercade, container, false);

        TextViewCustom title = view.findViewById(R.id.title);
        // In TextViewCustom, type 2 gives the bold face and any other value gives regular.
        title.setType(2);
        title.setText("ACERCA DE");

        return view;
    }
}
