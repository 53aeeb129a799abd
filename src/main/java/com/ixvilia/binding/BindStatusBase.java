/*
 * Fragment base that publishes one shared static instance so others can call its refresh hook.
 */
package com.ixvilia.binding;

import com.ixvilia.BaseFragment;

public class BindStatusBase extends BaseFragment {
    public static BindStatusBase instance;

    public void refresh() {
        // This build has no implementation; every call throws a NullPointerException.
        throw null;
    }
}
