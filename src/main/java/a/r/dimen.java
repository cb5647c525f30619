package a.r;

/**
 * Each field is a compile-time constant, so classes compiled against it copy the number into their
 * own code. Changing a value here does not update those callers until they are rebuilt too.
 */
public final class dimen {
  public static final int compat_button_inset_horizontal_material = 2131165300;
  
  public static final int compat_button_inset_vertical_material = 2131165301;
  
  public static final int compat_button_padding_horizontal_material = 2131165302;
  
  public static final int compat_button_padding_vertical_material = 2131165303;
  
  public static final int compat_control_corner_material = 2131165304;
  
  public static final int compat_notification_large_icon_max_height = 2131165305;
  
  public static final int compat_notification_large_icon_max_width = 2131165306;
  
  /**
   * The values are not contiguous: this one jumps from 2131165306 to 2131165354. Code should not
   * derive one constant from another by adding an offset.
   */
  public static final int fastscroll_default_thickness = 2131165354;
  
  public static final int fastscroll_margin = 2131165355;
  
  public static final int fastscroll_minimum_range = 2131165356;
  
  public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165364;
  
  public static final int item_touch_helper_swipe_escape_max_velocity = 2131165365;
  
  public static final int item_touch_helper_swipe_escape_velocity = 2131165366;
  
  public static final int notification_action_icon_size = 2131165421;
  
  public static final int notification_action_text_size = 2131165422;
  
  public static final int notification_big_circle_margin = 2131165423;
  
  public static final int notification_content_margin_start = 2131165424;
  
  public static final int notification_large_icon_height = 2131165425;
  
  public static final int notification_large_icon_width = 2131165426;
  
  public static final int notification_main_column_padding_top = 2131165427;
  
  public static final int notification_media_narrow_margin = 2131165428;
  
  public static final int notification_right_icon_size = 2131165429;
  
  public static final int notification_right_side_padding_top = 2131165430;
  
  public static final int notification_small_icon_background_padding = 2131165431;
  
  public static final int notification_small_icon_size_as_large = 2131165432;
  
  public static final int notification_subtext_size = 2131165433;
  
  public static final int notification_top_pad = 2131165434;
  
  public static final int notification_top_pad_large_text = 2131165435;
}
