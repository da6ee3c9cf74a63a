package com.wellaren.ui;

import android.support.v4.app.Fragment;

/**
 * The base of the app's fragments.
 */
public abstract class AppFragment extends Fragment {
}
