package android.support.transition;

public final class R
{
    
    public static final class id
    {
        
        public static final int action_container = 2131296317;
        public static final int action_divider = 2131296319;
        public static final int action_image = 2131296320;
        public static final int action_text = 2131296327;
        public static final int actions = 2131296328;
        public static final int async = 2131296351;
        public static final int blocking = 2131296360;
        public static final int chronometer = 2131296432;
        public static final int forever = 2131296540;
        public static final int ghost_view = 2131296546;
        public static final int icon = 2131296564;
        public static final int icon_group = 2131296565;
        public static final int info = 2131296582;
        public static final int italic = 2131296586;
        public static final int line1 = 2131296645;
        public static final int line3 = 2131296646;
        public static final int normal = 2131296680;
        public static final int notification_background = 2131296681;
        public static final int notification_main_column = 2131296686;
        public static final int notification_main_column_container = 2131296687;
        public static final int parent_matrix = 2131296708;
        public static final int right_icon = 2131296755;
        public static final int right_side = 2131296756;
        public static final int save_image_matrix = 2131296759;
        public static final int save_non_transition_alpha = 2131296760;
        public static final int save_scale_type = 2131296761;
        public static final int tag_transition_group = 2131296843;
        public static final int text = 2131296844;
        public static final int text2 = 2131296845;
        public static final int time = 2131296906;
        public static final int title = 2131296908;
        public static final int transition_current_scene = 2131296921;
        public static final int transition_layout_save = 2131296922;
        public static final int transition_position = 2131296923;
        public static final int transition_scene_layoutid_cache = 2131296924;
        public static final int transition_transform = 2131296925;
    }
}
