// Stand-in for the phone vendor's framework resource table: the few names the app uses, pointing at the app's own resources.
package mitara;

public final class R {
    public static final class drawable {
        public static final int sym_action_back = com.mitara.music.R.drawable.sym_action_back;
        public static final int sym_action_done_normal = com.mitara.music.R.drawable.sym_action_done_normal;
        public static final int sym_action_edit_normal = com.mitara.music.R.drawable.sym_action_edit_normal;
    }

    /**
     * The vendor framework's drawables that the code names by number (package 0x02, which doesn't
     * load here) give the app's stand-ins: 33685668 back, 33685669 confirm, 33685670 close/cancel,
     * 33685673 and 33685676 edit, 33685678 done, 33685679 delete.
     */
    public static int vendorDrawable(int id) {
        switch (id) {
            case 33685668: return drawable.sym_action_back;
            case 33685669: return com.mitara.music.R.drawable.done_button_selector;
            case 33685670: return com.mitara.music.R.drawable.sym_action_cancel;
            case 33685673:
            case 33685676: return drawable.sym_action_edit_normal;
            case 33685678: return drawable.sym_action_done_normal;
            case 33685679: return com.mitara.music.R.drawable.delete_btn_selector;
            default: return id;
        }
    }

    public static final class anim {
        public static final int window_custom_exit_animation = com.mitara.music.R.anim.window_custom_exit_animation;
    }

    public static final class string {
        public static final int cant_edit_playlists = com.mitara.music.R.string.cant_edit_playlists;
    }
}
