/*
 * Defines the string keys read from the JSON form description and from validation replies, grouped
 * by where they appear: top-level view fields, widget type names, per-widget attributes,
 * JavaScript hooks, click actions, result handling, validation replies and lifecycle names. The
 * nested classes are inner classes holding only compile-time constants, so they are read through
 * the class name. Each per-widget attribute class extends Margin_Padding, so Attr.TextView.LEFT,
 * for example, resolves to the inherited "left". Several names share one value, such as METHOD
 * here, in Javascript and in Onclick, all "method", so any of them reads the same key.
 */
package com.jaltara.invitation.formbuilder;

public class JsonConstants {

    public static final String ID = "id";
    public static final String ID2 = "id2";
    public static final String PARENTID = "parentid";
    public static final String VIEW = "view";
    public static final String METHOD = "method";
    public static final String ATTRIBUTES = "attributes";
    public static final String SUBVIEWS = "subviews";
    /**
     * org.json key lookups are case-sensitive, so this key must appear in the JSON as "Layout"
     * with a capital L, unlike the other top-level keys.
     */
    public static final String LAYOUT = "Layout";
    public static final String VALIDATE = "validate";
    public static final String LABEL = "label";
    public static final String JSONKEY = "jsonkey";
    public static final String PAGE = "page";
    public static final String VARIABLE = "variable";
    public static final String FILL_VARIABLE = "fill_variable";

    /**
     * Widget type names, all lower case with no separators, e.g. "radiogroup".
     */
    public class ViewType{
        public static final String LINEARLAYOUT = "linearlayout";
        public static final String IMAGEVIEWLAYOUT = "imageviewlayout";
        public static final String IMAGEVIEW = "imageview";
        public static final String BUTTON = "button";
        public static final String IMAGEBUTTON = "imagebutton";
        public static final String TEXTVIEW = "textview";
        public static final String CHECKBOX = "checkbox";
        public static final String EDITTEXT = "edittext";
        public static final String SPINNER = "spinner";
        public static final String RADIOBUTTON = "radiobutton";
        public static final String RADIOGROUP = "radiogroup";
        public static final String RATINGBAR = "ratingbar";
    }



    /**
     * Keys of one validated entry; VIEWID and VALUE equal the literal "viewid" and "value" that
     * JavaScriptMethods.response reads from each json_validated element.
     */
    public class ValidationStruct{
        public static final String VIEWID = "viewid";
        public static final String VALUE = "value";
        public static final String LABEL = "label";
        public static final String VALIDATION_TYPE = "validation_type";
        public static final String VALIDATION_GROUP = "validation_group";
        public static final String ERROR_MSG = "error_msg";
    }

    /**
     * Integer codes rather than JSON keys; the two values, 1 and 2, differ, so a result carrying
     * one code cannot be taken for the other.
     */
    public class Permission{

        public static final int CAMERA = 1;
        public static final int WRITE_EXTERNAL_STORAGE = 2;
    }

    /**
     * Attribute keys: those declared directly on Attr are shared names, and each nested widget
     * class adds its own keys on top of the four side keys it inherits from Margin_Padding.
     */
    public class Attr{

        public static final String HEIGHT = "height";
        public static final String WIDTH = "width";
        public static final String WEIGHT = "weight";
        public static final String ORIENTATION = "orientation";
        public static final String WEIGHTSUM = "weightsum";
        public static final String GRAVITY="gravity";
        public static final String DEFAULT_VISIBLE="default_visible";

        /**
         * Scaling mode names, lower case with underscores, e.g. "center_crop".
         */
        public class ScaleType{

            public static final String MATRIX="matrix";
            public static final String FIT_XY="fit_xy";
            public static final String FIT_START="fit_start";
            public static final String FIT_CENTER="fit_center";
            public static final String FIT_END="fit_end";
            public static final String CENTER="center";
            public static final String CENTER_CROP="center_crop";
            public static final String CENTER_INSIDE="center_inside";
            public static final String DONT_SCALE="dont_scale";
        }

        /**
         * Gravity values are spelled "centre", so JSON that writes "center" does not equal these
         * strings.
         */
        public class Gravity{
            public static final String LEFT="left";
            public static final String TOP="top";
            public static final String RIGHT="right";
            public static final String BOTTOM="bottom";
            public static final String CENTRE="centre";
            public static final String CENTRE_VERTICAL="centre_vertical";
            public static final String CENTRE_HORIZONTAL="centre_horizontal";

        }
        public class ImageViewLayout extends Margin_Padding{

            public static final String DRAWABLE="drawable";
        }
        public class LinearLayout extends Margin_Padding{

        }

        /**
         * Base of the widget classes: its four side keys, "left", "top", "right" and "bottom", are
         * inherited by each subclass and share their values with Gravity's LEFT, TOP, RIGHT and
         * BOTTOM.
         */
        public class Margin_Padding{

            public static final String LEFT="left";
            public static final String TOP="top";
            public static final String RIGHT="right";
            public static final String BOTTOM="bottom";
        }

        public class TextView extends Margin_Padding {

            public static final String TEXTSIZE="text_size";
            public static final String TEXTSTYLE="text_style";
            public static final String TEXTCOLOR="text_color";
            public static final String SINGLELINE="singleline";
        }


        /**
         * Button, TextView and Edittext each declare their own TEXTSIZE, TEXTSTYLE and TEXTCOLOR
         * with identical values, so any of them reads the same key.
         */
        public class Button extends Margin_Padding {
            public static final String TEXTSIZE="text_size";
            public static final String TEXTSTYLE="text_style";
            public static final String TEXTCOLOR="text_color";
            public static final String RESULT_ON="result_on";
            public static final String DRAWABLE="drawable";
            public static final String BACKGROUNDCOLOR="background_color";
            public static final String CLICKABLE="clickable";
        }

        public class ImageButton extends Margin_Padding{
            public static final String DRAWABLE="drawable";
        }

        public class ImageView extends Margin_Padding{
            public static final String DRAWABLE="drawable";
            public static final String TAG = "tag";
            public static final String CAMERA_FACING = "camera_facing";
        }
        public class Edittext extends Margin_Padding {

            public static final String EDITABLE="editable";
            public static final String TEXT="text";
            public static final String CURSORCOLOR="cursor_color";
            public static final String TEXTCOLOR="text_color";
            public static final String BACKGROUND_COLOR="background_color";
            public static final String TEXTHINT="text_hint";
            public static final String INPUTTYPE="inputtype";
            public static final String TEXTSIZE="text_size";
            public static final String SINGLELINE="singleline";
            public static final String TEXTSTYLE="text_style";
            public static final String MAXLENGTH="maxlength";
            public static final String AUTOFILL="autofill";
            public static final String AUTOFILL_QUERY="autofill_query";
            public static final String AUTOFILL_DATA="autofill_data";
        }


                /**
                 * VIEW_MULTIPLIER holds the key "check_for_value"; the JSON must use that string,
                 * not the constant's name.
                 */
                public class Spinner extends Margin_Padding {

            public static final String VIEW_MULTIPLIER="check_for_value";
            public static final String CHECK_VALUE_NOT="check_value_not";
            public static final String QUERY = "query";
            public static final String DATA = "data";
        }


        public class Checkbox extends Margin_Padding {

            public static final String CHECKED = "checked";
        }


        public class RatingBar extends Margin_Padding {

            public static final String DEFAULT_RATING = "default_rating";
            public static final String LIMIT = "limit";
        }


        public class RadioGroup extends Margin_Padding {

            public static final String RADIOBUTTON_ORIENTATION = "radiobutton_orientation";
        }


        public class RadioButton extends Margin_Padding {

            public static final String TAG = "tag";
            public static final String DEFAULT_SELECTED = "default_selected";
        }

        /**
         * VALIDATION_TYPE, VALIDATION_GROUP and ERROR_MSG carry the same values as the
         * ValidationStruct keys of the same names, and RESULT_ON the same as Button.RESULT_ON.
         */
        public static final String SCALE_TYPE="scale_type";
        public static final String FORMAT="format";
        public static final String MARGIN="margin";
        public static final String PADDING="padding";
        public static final String VALIDATION_TYPE = "validation_type";
        public static final String VALIDATION_GROUP = "validation_group";
        public static final String ERROR_MSG = "error_msg";
        public static final String RESULT_ON = "result_on";

        public static final String VIEW_DEPENDENT_FOR_NONVISIBILITY = "view_dependent_for_nonvisibility";
        /**
         * The JSON key read through this constant is "dependent_on_viewid", which differs from the
         * constant's name.
         */
        public static final String VIEW_DEPENDENT_FOR_VISIBILITY = "dependent_on_viewid";

    }

    public class Javascript{
        public static final String JAVASCRIPT = "javascript";
        public static final String TYPE = "type";
        public static final String ALL = "all";
        public static final String SELF = "self";
        public static final String SPECIFIC = "specific";
        public static final String VIEWIDS = "viewids";
        public static final String METHOD = "method";

    }

    /**
     * ONCLICK and METHOD name the object and field that JavaScriptMethods.response reads from a
     * view's tag, and SUBMIT is the method value it matches, ignoring case, to submit rather than
     * advance the page.
     */
    public class Onclick{

        public static final String ONCLICK = "onclick";
        public static final String GOTO_ACTIVITY = "goto_activity";
        public static final String BACK_NAVIGATE = "back_navigate";
        public static final String DATE = "date";
        public static final String TIME = "time";
        public static final String FORMAT = "format";
        public static final String MINDATE = "mindate";
        public static final String MAXDATE = "maxdate";
        public static final String POPUP = "popup";
        public static final String UPDATE = "update";
        public static final String SUBMIT = "submit";
        public static final String METHOD = "method";
        public static final String CAPTUREIMAGE = "capture_image";
        public static final String CAPTURELOCATION = "capture_location";
        public static final String CAPTURE_CURRENT_TIME = "capture_current_time";
        public static final String ACTIVITY_FOR_RESULT = "activity_for_result";
        public static final String CAPTURE_IN_BG = "capture_in_bg";
        public static final String DATA_TO_SEND = "data_to_send";
        public static final String FILL_VARIABLE = "fill_variable";

    }

    /**
     * OnResult.CAPTURE_IN_BG and Onclick.CAPTURE_IN_BG share the value "capture_in_bg".
     */
    public class OnResult {
        public static final String ONRESULT = "onresult";
        public static final String CAPTURE_IN_BG =  "capture_in_bg";
    }

    public class Execute{

        public static final String CAMERA = "camera";
        public static final String LOCATION = "location";
    }

    /**
     * Keys of the JSON string passed to JavaScriptMethods.response; the message key is "msg", not
     * "message".
     */
    public class Validation{
        public static final String MESSAGE = "msg";
        public static final String CALLING_VIEWID = "calling_viewid";
        public static final String ERROR_VIEWID = "error_viewid";
        public static final String VALID = "valid";
        public static final String SET_ERROR = "set_error";
        public static final String JSON_VALIDATED = "json_validated";

    }

    public class AutoCapture{
        public static final String AUTO_CAPTURE = "auto_capture";
    }

    public class AutoCalculate {

        public static final String AUTO_CALCULATE = "auto_calculate";
        public static final String CONCAT_VALUE_OF = "concat_value_of";
    }

    /**
     * Lower-case forms of Android lifecycle callback names, e.g. "onactivityresult" for
     * onActivityResult.
     */
    public class AndroidMethods{

        public static final String ONRESUME = "onresume";
        public static final String ONPAUSE = "onpause";
        public static final String ONACTIVITYRESULT = "onactivityresult";
        public static final String ONDESTROY = "ondestroy";
        public static final String ONSTART = "onstart";
        public static final String ONSTOP = "onstop";
    }

}
