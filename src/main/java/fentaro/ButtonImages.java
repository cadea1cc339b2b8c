/*
 * Collects the relative paths of the button images as string constants, so code that shows a
 * button names an image by constant instead of repeating its path. Every path lies under
 * images/buttons and ends in .png, with file names starting either with UIBarButton or with
 * ExportMenu. The class holds only constants and is final, so it is used without creating or
 * extending it.
 */
package fentaro;

public final class ButtonImages {

    /**
     * Toolbar images follow the form images/buttons/UIBarButton<Name>.png, and a new constant of
     * this kind should keep that form so all button images stay in one folder.
     */
    public static final String COPY = "images/buttons/UIBarButtonCopy.png";
    public static final String CUT = "images/buttons/UIBarButtonCut.png";
    public static final String EDIT = "images/buttons/UIBarButtonEdit.png";
    /**
     * Points at its own file, separate from EDIT, so replacing one image leaves the other
     * unchanged; EXPORT_SMALL and SMALL_ADD stand in the same relation to EXPORT and ADD.
     */
    public static final String EDIT_SMALL = "images/buttons/UIBarButtonEditSmall.png";
    public static final String TRASH = "images/buttons/UIBarButtonTrash.png";
    public static final String LAYOUT = "images/buttons/UIBarButtonLayout.png";
    public static final String ADD = "images/buttons/UIBarButtonAdd.png";
    public static final String SMALL_ADD = "images/buttons/UIBarButtonSmallAdd.png";
    /**
     * Several constants end in TEMPLATE and point at files whose names end in Template, each a
     * file of its own next to the image of the same base name.
     */
    public static final String ADD_TEMPLATE = "images/buttons/UIBarButtonAddTemplate.png";
    public static final String SPLIT = "images/buttons/UIBarButtonSplit.png";
    public static final String FLIP = "images/buttons/UIBarButtonFlip.png";
    public static final String EDGE = "images/buttons/UIBarButtonEdge.png";
    public static final String MOVE = "images/buttons/UIBarButtonMove.png";
    public static final String BACK = "images/buttons/UIBarButtonBack.png";
    public static final String UP = "images/buttons/UIBarButtonUp.png";
    public static final String DOWN = "images/buttons/UIBarButtonDown.png";
    public static final String LEFT = "images/buttons/UIBarButtonLeft.png";
    public static final String RIGHT = "images/buttons/UIBarButtonRight.png";
    public static final String ICLOUD_TEMPLATE = "images/buttons/UIBarButtonICloudTemplate.png";
    /**
     * Constants starting with EXPORT_MENU point at files named ExportMenu<Name>.png, without the
     * UIBarButton prefix the other files carry.
     */
    public static final String EXPORT_MENU_XML = "images/buttons/ExportMenuXML.png";
    public static final String XML = "images/buttons/UIBarButtonXML.png";
    public static final String FACEBOOK = "images/buttons/UIBarButtonFacebook.png";
    /**
     * Holds exactly the same path as ICLOUD_TEMPLATE, so both constants name one file; editing
     * only one of them makes them point at different images.
     */
    public static final String ICLOUD_TEMPLATE_DUPLICATE = "images/buttons/UIBarButtonICloudTemplate.png";
    public static final String EXPORT_MENU_XML_TEMPLATE = "images/buttons/ExportMenuXMLTemplate.png";
    public static final String FACEBOOK_TEMPLATE = "images/buttons/UIBarButtonFacebookTemplate.png";
    public static final String PASTE = "images/buttons/UIBarButtonPaste.png";
    public static final String POPUP = "images/buttons/UIBarButtonPopup.png";
    public static final String ZOOM_IN = "images/buttons/UIBarButtonZoomIn.png";
    public static final String ZOOM_OUT = "images/buttons/UIBarButtonZoomOut.png";
    public static final String HELP = "images/buttons/UIBarButtonHelp.png";
    public static final String UNDO = "images/buttons/UIBarButtonUndo.png";
    public static final String REDO = "images/buttons/UIBarButtonRedo.png";
    /**
     * The two OVERLAY_DESCRIPTION constants point at two separate files, one ending in Off and one
     * in On.
     */
    public static final String OVERLAY_DESCRIPTION_OFF = "images/buttons/UIBarButtonOverlayDescriptionOff.png";
    public static final String OVERLAY_DESCRIPTION_ON = "images/buttons/UIBarButtonOverlayDescriptionOn.png";
    public static final String EXPORT_MENU_MAIL = "images/buttons/ExportMenuMail.png";
    public static final String MAIL = "images/buttons/UIBarButtonMail.png";
    public static final String EXPORT = "images/buttons/UIBarButtonExport.png";
    public static final String EXPORT_SMALL = "images/buttons/UIBarButtonExportSmall.png";
    public static final String EXPORT_MENU_PDF = "images/buttons/ExportMenuPDF.png";
    public static final String EXPORT_MENU_CAMERA = "images/buttons/ExportMenuCamera.png";
    /**
     * The two RANK_DIR constants differ only in their last letters, TB and LR, both in the
     * constant name and in the file name.
     */
    public static final String RANK_DIR_TB = "images/buttons/UIBarButtonRankDirTB.png";
    public static final String RANK_DIR_LR = "images/buttons/UIBarButtonRankDirLR.png";
    public static final String EXPORT_MENU_PRINTER = "images/buttons/ExportMenuPrinter.png";
    public static final String EXPORT_MENU_CSV = "images/buttons/ExportMenuCSV.png";
    public static final String KEY = "images/buttons/UIBarButtonKey.png";
    public static final String RSS = "images/buttons/UIBarButtonRSS.png";
    public static final String MERGE = "images/buttons/UIBarButtonMerge.png";
    public static final String EXPORT_MENU_TIP = "images/buttons/ExportMenuTip.png";
    /**
     * The paths are plain strings with no check that the files exist, so a renamed or moved image
     * only shows up when some code tries to load it.
     */
    public static final String EXPORT_MENU_E3 = "images/buttons/ExportMenuE3.png";
}
