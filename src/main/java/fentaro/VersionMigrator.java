/*
 * Brings a model type tagged with an older version up to date one step at a time. From 1.0.1 it
 * installs the meta types and tags the type 1.0.2. From 1.0.2 it copies node layout values of
 * topic objects onto their presentation objects, deletes those layout property types and tags the
 * type 1.1.0. migrate switches the session language to "key" while the steps run and restores it
 * afterwards.
 */
package fentaro;

import de.selvira.fentaro.e3.Model;
import de.selvira.fentaro.e3.ModelType;
import de.selvira.fentaro.e3.Object;
import de.selvira.fentaro.e3.ObjectType;
import de.selvira.fentaro.e3.PresentationObject;

import java.util.Iterator;

/**
 * Helper class to upgrade older models to a newer version.
 *
 */
public final class VersionMigrator {

    /**
     * Upgrade to version 1.0.2.
     */
    private static void upgradeTo102(ModelType modelType) {
        MetaTypeInstaller.addMetaTypes(modelType);
        // The tag is written only after the meta types exist, under the same "MM2_MT" slot that
        // migrate reads.
        modelType.setVersion("1.0.2", "MM2_MT");
    } // upgradeTo102()

    /**
     * Upgrade to version 1.1.0.
     */
    private static void upgradeTo110(ModelType modelType) {

        for (Iterator iter = modelType.getModels().iterator(); iter.hasNext();) {

            Model model = (Model) iter.next();

            for (Iterator iterator = model.getObjects().iterator(); iterator.hasNext();) {

                Object object = (Object) iterator.next();

                // Only objects whose type key is MM2_TOPIC or MM2_MAIN_TOPIC are migrated, and all
                // other objects are skipped.
                if (!"MM2_TOPIC".equals(object.getObjectType().getName("key")) &&
                    !"MM2_MAIN_TOPIC".equals(object.getObjectType().getName("key"))) {

                    continue;

                }

                Object backgroundColor = object.getFirstObjectValue("MM2_NODE_LAYOUT__BACKGROUND", "key");
                // color stays null when there is no background object, and that null is then
                // passed to setFill.
                Integer color = null;

                if (backgroundColor != null) {

                    int r = backgroundColor.getFirstIntValue("MM2_COLOR__RED", "key").intValue();
                    int g = backgroundColor.getFirstIntValue("MM2_COLOR__GREEN", "key").intValue();
                    int b = backgroundColor.getFirstIntValue("MM2_COLOR__BLUE", "key").intValue();

                    color = ColorUtil.rgb(r, g, b);

                }

                // Each flag is read once per object and applied to all of its presentation
                // objects.
                Boolean gradientFlag = object.getFirstBooleanValue("MM2_NODE_LAYOUT__GRADIENT", "key");
                Boolean glossyFlag = object.getFirstBooleanValue("MM2_NODE_LAYOUT__GLOSSY", "key");

                for (Iterator i = object.getPresentationObjects().iterator(); i.hasNext();) {

                    PresentationObject presentationObject = (PresentationObject) i.next();

                    presentationObject.setFill(color);

                    // Only a true flag is copied, so a null or false value leaves the presentation
                    // object's setting as it was.
                    if (gradientFlag != null && gradientFlag.booleanValue()) {

                        presentationObject.setGradient(gradientFlag);

                    }

                    if (glossyFlag != null && glossyFlag.booleanValue()) {

                        presentationObject.setGlossy(glossyFlag);

                    }

                }

            }

        }

        // The layout property types are deleted only after every object has been read, because
        // deleting them first would lose the values being copied.
        ObjectType mm2AbstractTopic = modelType.getObjectType("MM2_ABSTRACT_TOPIC", "key");

        mm2AbstractTopic.getPropertyType("MM2_NODE_LAYOUT__BACKGROUND", "key").deleteCascade();
        mm2AbstractTopic.getPropertyType("MM2_NODE_LAYOUT__GLOSSY", "key").deleteCascade();
        mm2AbstractTopic.getPropertyType("MM2_NODE_LAYOUT__GRADIENT", "key").deleteCascade();

        modelType.setVersion("1.1.0", "MM2_MT");

    } // upgradeTo110()

    /**
     * Follows the reference named by colorTypeName from the given object and reassigns the
     * parameter to the result. It returns null when there is no reference; otherwise it packs the
     * red, green and blue values with ColorUtil.rgb.
     */
    private static Integer readFillColor(Object backgroundColor, String colorTypeName) {

        backgroundColor = backgroundColor.getFirstObjectValue(colorTypeName, "key");

        if (backgroundColor == null) {

            return null;

        } else {

            int r = backgroundColor.getFirstIntValue("MM2_COLOR__RED", "key").intValue();
            int g = backgroundColor.getFirstIntValue("MM2_COLOR__GREEN", "key").intValue();
            int b = backgroundColor.getFirstIntValue("MM2_COLOR__BLUE", "key").intValue();

            return ColorUtil.rgb(r, g, b);

        }

    } // readFillColor()

    /**
     * Starts the migration for the given ModelType, if needed.
     *
     * @param modelType The ModelType for migration
     */
    public static void migrate(ModelType modelType) {

        // A type with no version tag is left untouched, and the session language is not changed.
        if (modelType.getVersion("MM2_MT") == null) {

            return;

        }

        // The current language is saved so it can be restored once the steps finish.
        String language2 = DatabaseSession.getInstance().getLanguage();

        DatabaseSession.getInstance().language = "key";

        if (modelType.getVersion("MM2_MT").equals("1.0.1")) {

            upgradeTo102(modelType);

        }

        // The version is read again here, so a type just raised from 1.0.1 to 1.0.2 continues to
        // 1.1.0 in the same call. Any other tag, such as 1.1.0, runs neither step.
        if (modelType.getVersion("MM2_MT").equals("1.0.2")) {

            upgradeTo110(modelType);

        }

        DatabaseSession.getInstance().language = language2;

    } // migrate()

} // class VersionMigrator
