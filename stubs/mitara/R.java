// Stand-in for the phone vendor's framework resource table: the few names the app uses, pointing at the app's own resources.
package mitara;

public final class R {
    public static final class drawable {
        public static final int sym_action_back = com.mitara.music.R.drawable.sym_action_back;
        public static final int sym_action_done_normal = com.mitara.music.R.drawable.sym_action_done_normal;
        public static final int sym_action_edit_normal = com.mitara.music.R.drawable.sym_action_edit_normal;
    }

    public static final class anim {
        public static final int window_custom_exit_animation = com.mitara.music.R.anim.window_custom_exit_animation;
    }

    public static final class string {
        public static final int cant_edit_playlists = com.mitara.music.R.string.cant_edit_playlists;
    }
}
