package com.gizwits.opensource.appkit.CommonModule;

import android.support.v4.app.Fragment;

/**
 * Fragment 的基类
 */
public class GosBaseFragment extends Fragment {
}
