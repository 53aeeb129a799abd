/*
 * Abstract base for the library's fragments, built on the platform Fragment class.
 */
package com.ixvilia;

import android.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
