/*
 * Declares an empty Fragment subclass with no view or behaviour.
 */
package com.pelreto.infinita.app.fragments;

import androidx.fragment.app.Fragment;

public class ReproductorFragment extends Fragment {

}
