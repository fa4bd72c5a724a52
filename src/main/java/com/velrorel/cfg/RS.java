/*
 * Gathers resource ids: S lists string ids as literal ints, while L and D take layout and drawable
 * ids from the generated R class.
 */
package com.velrorel.cfg;

import com.velrorel.btpluginhidd.R;

/**Resource ids used by the plugin.*/
public final class RS {
    public static boolean init = false;
    public static final class S {
        /**
         * Several names share a value, so info, notice and success all resolve to the same
         * resource.
         */
        public final static int error = 2131230730;
        public final static int info = 2131230731;
        public final static int notice = 2131230731;
        public final static int warning = 2131230732;
        public final static int success = 2131230731;
        public final static int empty = 2131230736;
    }
    public static final class L {
        public static final int btSearchList = R.layout.bt_search_list;

    }
    public static final class D {
        /*** The drawable for the main screen icon. */
        public static final int mainIcon = R.drawable.ic_launcher;
    }
}
