/*
 * Names the keys of localized resource strings as constants, so lookups use a constant rather than
 * a literal. Only the string value matters at lookup, so a constant can be renamed freely while
 * its value must stay exactly as written, spelling and case included. The values mix lower-case
 * words, capitalized words, upper-case names and whole phrases joined by underscores.
 */
package fentaro;

/**
 * Keys of localized resource strings.
 */
public final class ResourceKeys {
    /**
     * Keys for projects, presentations and their basic labels; the constant name does not always
     * repeat the value, for example PROJECT_PDF holds projekt_pdf.
     */
    public static final String PROJECT = "project";
    public static final String INFORMATION_LABEL = "information_label";
    public static final String LAST_MODIFIED = "last_modified";
    public static final String PRESENTATION = "presentation";
    public static final String PRESENTATIONS = "presentations";
    public static final String CREATE_A_NEW_PROJECT = "create_a_new_project";
    /**
     * Here a short constant name holds a key that is a whole phrase joined by underscores; lookups
     * use the phrase.
     */
    public static final String DELETE_PROJECT_CONFIRM = "Are_you_sure_to_delete_this_project";
    public static final String CANCEL = "Cancel";
    public static final String DELETE = "Delete";
    public static final String VIEWS = "views";
    public static final String PROJEKTE = "Projekte";
    public static final String DESCRIPTION = "description";
    public static final String NAME = "name";
    public static final String ENTER_NAME = "Enter_name";
    public static final String TYPE = "type";
    /**
     * Each key starting with purchase_ shares its suffix with a diagram-type key in this group,
     * such as purchase_BPMN with BPMN; MindMap and VSM have no purchase_ key.
     */
    public static final String PURCHASE_BPMN = "purchase_BPMN";
    public static final String PURCHASE_EPC = "purchase_EPC";
    public static final String EPC = "EPC";
    public static final String BPMN = "BPMN";
    public static final String MIND_MAP = "MindMap";
    public static final String FLOW_CHART = "FlowChart";
    public static final String PURCHASE_FLOW_CHART = "purchase_FlowChart";
    public static final String NODES_AND_EDGES = "NodesAndEdges";
    public static final String PURCHASE_NODES_AND_EDGES = "purchase_NodesAndEdges";
    public static final String PURCHASE_UML = "purchase_UML";
    public static final String UML = "UML";
    public static final String SWIM_LANES = "SwimLanes";
    public static final String PURCHASE_SWIM_LANES = "purchase_SwimLanes";
    public static final String RESTORE_IAP = "restore_iap";
    public static final String VSM = "VSM";
    /**
     * Lookups use the value exactly as written here, even where it differs from the spelling of
     * the constant name.
     */
    public static final String NO_DESCRIPTIONS = "no_decriptions";
    public static final String PRINT = "print";
    /**
     * Keys for printing and export targets; names ending in _ACTION keep apart constants whose
     * values are plain verbs from other constants of similar name.
     */
    public static final String EXPORT_ACTION = "export";
    public static final String PROJECT_PDF = "projekt_pdf";
    public static final String PRESENTATION_PDF = "presentation_pdf";
    public static final String PRESENTATION_PNG = "presentation_png";
    public static final String PRESENTATION_JPG = "presentation_jpg";
    public static final String PRESENTATION_XML = "presentation_xml";
    public static final String FENTARO_XML = "fentaro_xml";
    public static final String CSV = "csv";
    public static final String XHTML = "xhtml";
    public static final String OPEN_IN = "open_in";
    public static final String EMAIL = "email";
    public static final String DATABASE = "database";
    public static final String UNSUPPORTED_VIEW_MESSAGE = "your_device_does_not_support_this_view";
    public static final String IMAGE = "image";
    public static final String ICLOUD = "iCloud";
    public static final String ITUNES = "iTunes";
    public static final String DROPBOX = "Dropbox";
    public static final String OK = "OK";
    public static final String ERROR = "error";
    public static final String SUCCESSOR = "successor";
    public static final String COPY_OF = "copy_of";
    public static final String SELECTION = "selection";
    /**
     * HELP_TITLE holds Help, which differs from the upper-case HELP_ keys below; keys differing
     * only in case, such as Rate and rate, are separate strings.
     */
    public static final String HELP_TITLE = "Help";
    public static final String INFORMATION = "Information";
    public static final String MERGE_ACTION = "merge";
    public static final String EULA = "End_User_License_Agreement";
    public static final String AGREE = "Agree";
    /**
     * The HELP_ keys below use upper-case values that repeat the constant name, unlike most other
     * keys in this class.
     */
    public static final String HELP_NAVIGATION_DONE = "HelpNavigationController_done";
    public static final String HELP_HELP = "HELP_HELP";
    public static final String HELP_CREDITS = "HELP_CREDITS";
    public static final String HELP_IMPRESSUM = "HELP_IMPRESSUM";
    public static final String HELP_SUPPORT = "HELP_SUPPORT";
    public static final String HELP_FACEBOOK = "HELP_FACEBOOK";
    public static final String HELP_RATE = "HELP_RATE";
    public static final String HELP_SEND_FEEDBACK = "HELP_SEND_FEEDBACK";
    public static final String HELP_SEND_SQL = "HELP_SEND_SQL";
    public static final String HELP_LICENSE = "HELP_LICENSE";
    public static final String HELP_RESTORE = "HELP_RESTORE";
    public static final String ABOUT = "about";
    public static final String CONTACT = "contact";
    public static final String RATE = "rate";
    public static final String IAP = "iap";
    /**
     * Keys for import, move and remove errors and the overwrite prompt.
     */
    public static final String IMPORT = "Import";
    public static final String ERROR_MOVE = "error_move";
    public static final String ERROR_REMOVE = "error_remove";
    public static final String SURE_TO_IMPORT = "sure_to_import";
    public static final String OVERWRITE = "Overwrite";
    public static final String LICENSE_FILE = "license_file";
    /**
     * Keys with rating-related names: RATE_TITLE holds Rate, distinct from RATE, which holds rate.
     */
    public static final String ENJOY = "enjoy";
    public static final String RATE_TITLE = "Rate";
    public static final String NO_THANKS = "No_Thanks";
    public static final String REMIND_LATER = "Remind_me_later";

    /**
     * One key per range kind, each named after a value type: int, string, double, date, boolean,
     * link, color and duration.
     */
    public static final String INT_RANGE = "IntRange";
    public static final String STRING_RANGE = "StringRange";
    public static final String DOUBLE_RANGE = "DoubleRange";
    public static final String DATE_RANGE = "DateRange";
    public static final String BOOLEAN_RANGE = "BooleanRange";
    public static final String LINK_RANGE = "LinkRange";
    public static final String COLOR_RANGE = "ColorRange";
    public static final String DURATION_RANGE = "DurationRange";
    /**
     * The value is kept exactly as written, since lookups compare the whole string.
     */
    public static final String NEW = "neww";
    public static final String RANGE = "range";

    /**
     * Keys for property and object types and for the minimum and maximum of a property type.
     */
    public static final String CUSTOM_PROPERTY_TYPE = "custom_propertytype";
    public static final String PROPERTY_TYPE = "propertytype";
    public static final String OBJECT_TYPE = "objecttype";
    public static final String TYPES = "types";
    public static final String PROPERTY_TYPE_SECTION = "propertytype_section";
    public static final String PROPERTY_TYPE_MAX = "propertytype_max";
    public static final String PROPERTY_TYPE_MIN = "propertytype_min";

    /**
     * Three Dropbox upload keys: success, failure and a failure message.
     */
    public static final String DROPBOX_UPLOAD_SUCCESSFUL = "dropbox_upload_successful";
    public static final String DROPBOX_UPLOAD_FAILED = "dropbox_upload_failed";
    public static final String DROPBOX_UPLOAD_FAILED_MESSAGE = "dropbox_upload_failed_message";

    public static final String FACEBOOK_NAME = "facebook";

    public static final String NEWS = "news";
    public static final String SUPPORT = "support";
    public static final String YES = "yes";
    public static final String NO = "no";
    /**
     * Title and description keys whose names refer to found crash data.
     */
    public static final String CRASH_DATA_FOUND_DESCRIPTION = "CrashDataFoundDescription";
    public static final String CRASH_DATA_FOUND_TITLE = "CrashDataFoundTitle";

    /**
     * Keys for the unlicensed dialog: title, body, a body used on retry, and buy, retry and quit
     * buttons.
     */
    public static final String UNLICENSED_DIALOG_TITLE = "unlicensed_dialog_title";
    public static final String UNLICENSED_DIALOG_BODY = "unlicensed_dialog_body";
    public static final String UNLICENSED_DIALOG_RETRY_BODY = "unlicensed_dialog_retry_body";
    public static final String BUY_BUTTON = "buy_button";
    public static final String RETRY_BUTTON = "retry_button";
    public static final String QUIT_BUTTON = "quit_button";

    /**
     * APP_NAME holds the application name itself as its key.
     */
    public static final String APP_NAME = "Fentaro";
    public static final String SAMPLE = "sample";
    public static final String QUIT = "quit";
    public static final String SUPPORT_REQUEST = "support_request";

    /**
     * Toolbar actions: undo, redo, scale up and scale down each pair an action key with a _tooltip
     * key, and automatic layout has only a tooltip key.
     */
    public static final String FILE_OPEN = "file_open";
    public static final String ORIENTATION = "orientation";
    public static final String UNDO_ACTION = "undo";
    public static final String UNDO_TOOLTIP = "undo_tooltip";
    public static final String REDO_ACTION = "redo";
    public static final String REDO_TOOLTIP = "redo_tooltip";
    public static final String SCALE_UP = "scale_up";
    public static final String SCALE_UP_TOOLTIP = "scale_up_tooltip";
    public static final String SCALE_DOWN = "scale_down";
    public static final String SCALE_DOWN_TOOLTIP = "scale_down_tooltip";
    public static final String AUTOMATIC_LAYOUT_TOOLTIP = "automatic_layout_tooltip";
    public static final String COPY = "copy";
    public static final String WEB = "web";

    /**
     * Keys for the license key, its end date and buying a license.
     */
    public static final String LICENSE_KEY = "license_key";
    public static final String VALID_UNTIL = "valid_until";
    public static final String BUY_LICENSE = "buy_license";

    /**
     * Keys whose names refer to license states and activation, followed by a tip key.
     */
    public static final String NONE = "none";
    public static final String REGISTERED = "registered";
    public static final String TRIAL = "trial";
    public static final String LICENSE = "license";
    public static final String EXPIRED = "expired";
    public static final String ACTIVATION_COMPLETED = "activation_completed";
    public static final String ACTIVATION = "activation";
    public static final String TIP = "tip";
}
