/*
 * Extends a model type with meta types. It creates a state object type, a person object type and
 * an information object type. Every model that exists at call time gets three state objects:
 * draft, due for approval and approved. Concrete presentation types without a concrete super type
 * get a presentation object type for the information type. Meta property types are then added to
 * the information type, each with German and English names and groups and a value range: string,
 * date, state or person. The state, person and information types must exist before the steps that
 * refer to them, so the order of the blocks matters.
 */
package fentaro;

import de.selvira.fentaro.e3.DateRange;
import de.selvira.fentaro.e3.E3Range;
import de.selvira.fentaro.e3.Model;
import de.selvira.fentaro.e3.ModelType;
import de.selvira.fentaro.e3.Object;
import de.selvira.fentaro.e3.ObjectType;
import de.selvira.fentaro.e3.PresentationObjectType;
import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.PropertyType;
import de.selvira.fentaro.e3.StringRange;
import de.selvira.fentaro.e3.ViewType;

import java.util.Iterator;

/**
 * Helper class to add metatypes to an existing model.
 *
 */
public final class MetaTypeInstaller {

    /**
     * Adds the metatypes to an existing model type.
     *
     * @param modelType The model type
     */
    public static void addMetaTypes(ModelType modelType) {

        // Meta-ObjectType "Status"
        ObjectType metaOtState = ObjectType.create("META_OT_STATE", modelType);

        metaOtState.setName("Status", "de");
        metaOtState.setName("State", "en");

        // The state objects are created once per model found here, so models added to the type
        // after this call get none from this method.
        for (Iterator iterator = modelType.getModels().iterator(); iterator.hasNext();) {

            Model model = (Model) iterator.next();

            // The variable is reused for all three objects, so each one is named before the next
            // create call replaces it.
            Object modelState = Object.create("META_STATE_DRAFT", model, metaOtState);

            modelState.setName("Entwurf", "de");
            modelState.setName("Draft", "en");

            modelState = Object.create("META_STATE_APPROVAL", model, metaOtState);

            modelState.setName("In Abstimmung", "de");
            modelState.setName("Due for approval", "en");

            modelState = Object.create("META_STATE_APPROVED", model, metaOtState);

            modelState.setName("Freigegeben", "de");
            modelState.setName("Approved", "en");

        }

        // Meta-ObjectType "Person"
        ObjectType metaOtPerson = ObjectType.create("META_OT_PERSON", modelType);

        metaOtPerson.setName("Person", "de");
        metaOtPerson.setName("Person", "en");

        // Meta-ObjectType "Information"
        ObjectType metaOtInformation = ObjectType.create("META_OT_INFORMATION", modelType);

        metaOtInformation.setName("Informationen", "de");
        metaOtInformation.setName("Information", "en");

        for (Iterator iterator = modelType.getViewTypes().iterator(); iterator.hasNext();) {

            ViewType viewType = (ViewType) iterator.next();

            for (Iterator iter = viewType.getPresentationTypes().iterator(); iter.hasNext();) {

                PresentationType presentationType = (PresentationType) iter.next();

                // Abstract presentation types are skipped, and a null abstract flag counts as
                // concrete.
                if ((presentationType.getAbbstract() != null) && presentationType.getAbbstract().booleanValue()) {

                    continue;

                }

                // The flag becomes true as soon as any super type is concrete, with a null flag
                // again counting as concrete. For example, super types [abstract A] leave it false
                // and the type gets an entry, while [abstract A, concrete B] set it true and the
                // type is skipped.
                boolean found = false;

                for (Iterator i = presentationType.getSuperPresentationTypes().iterator(); i.hasNext();) {

                    PresentationType iterPresentationType = (PresentationType) i.next();

                    if ((iterPresentationType.getAbbstract() == null) ||
                                !iterPresentationType.getAbbstract().booleanValue()) {

                        found = true;

                        break;

                    }

                }

                if (!found) {

                    // The presentation object type reuses the key META_OT_INFORMATION and points
                    // at the information object type created above.
                    PresentationObjectType presentationObjectType = PresentationObjectType.create(
                        "META_OT_INFORMATION", presentationType, metaOtInformation);

                    presentationObjectType.setName("Informationen", "de");
                    presentationObjectType.setName("Information", "en");

                }

            }

        }

        // Meta-PropertyType "Version"
        PropertyType metaPtVersion = PropertyType.create("META_PT_VERSION", metaOtInformation, 0L, 1L, "META_PT_COMMON",
                11L);

        // The trailing numbers passed to PropertyType.create run 11 to 15 within META_PT_COMMON,
        // 21 to 22 within META_PT_APPROVAL and 31 to 32 within META_PT_CHECK.
        metaPtVersion.setName("Version", "de");
        metaPtVersion.setName("Version", "en");
        metaPtVersion.setGroup("Allgemeine Informationen", "de");
        metaPtVersion.setGroup("General Information", "en");

        // Version values get a string range created with the bounds 0 and 1000.
        StringRange.create(metaPtVersion, 0L, 1000L);

        // Meta-PropertyType "Status"
        PropertyType metaPtState = PropertyType.create("META_PT_STATE", metaOtInformation, 0L, 1L, "META_PT_COMMON", 12L);

        metaPtState.setName("Status", "de");
        metaPtState.setName("State", "en");
        metaPtState.setGroup("Allgemeine Informationen", "de");
        metaPtState.setGroup("General Information", "en");

        // The state property is tied to the state object type, so its range covers the objects
        // created in the first loop.
        E3Range.create(metaPtState, metaOtState);

        // Meta-PropertyType "Erstellt am"
        PropertyType metaPtCreatedOn = PropertyType.create("META_PT_CREATED_ON", metaOtInformation, 0L, 1L,
                "META_PT_COMMON", 13L);

        metaPtCreatedOn.setName("Erstellt am", "de");
        metaPtCreatedOn.setName("Created on", "en");
        metaPtCreatedOn.setGroup("Allgemeine Informationen", "de");
        metaPtCreatedOn.setGroup("General Information", "en");

        // Creation dates get a date range and no further bounds.
        DateRange.create(metaPtCreatedOn);

        // Meta-PropertyType "Erstellt durch"
        PropertyType metaPtCreatedBy = PropertyType.create("META_PT_CREATED_BY", metaOtInformation, 0L, 1000L,
                "META_PT_COMMON", 14L);

        // The person-valued "by" properties pass 1000 where the date, version and state properties
        // pass 1 in the same argument.
        metaPtCreatedBy.setName("Erstellt durch", "de");
        metaPtCreatedBy.setName("Created by", "en");
        metaPtCreatedBy.setGroup("Allgemeine Informationen", "de");
        metaPtCreatedBy.setGroup("General Information", "en");

        // The creator refers to the person object type created earlier.
        E3Range.create(metaPtCreatedBy, metaOtPerson);

        // Meta-PropertyType "Gültig bis"
        PropertyType metaPtValidUntil = PropertyType.create("META_PT_VALID_UNTIL", metaOtInformation, 0L, 1L,
                "META_PT_COMMON", 15L);

        metaPtValidUntil.setName("Gültig bis", "de");
        metaPtValidUntil.setName("Valid until", "en");
        metaPtValidUntil.setGroup("Allgemeine Informationen", "de");
        metaPtValidUntil.setGroup("General Information", "en");

        DateRange.create(metaPtValidUntil);

        // Meta-PropertyType "Abnahme am"
        PropertyType metaPtApprovedOn = PropertyType.create(
                "META_PT_APPROVED_ON", metaOtInformation, 0L, 1L, "META_PT_APPROVAL", 21L);

        // The approval properties form their own group, "Abnahme" or "Approval", separate from the
        // general information group.
        metaPtApprovedOn.setName("Abnahme am", "de");
        metaPtApprovedOn.setName("Approved on", "en");
        metaPtApprovedOn.setGroup("Abnahme", "de");
        metaPtApprovedOn.setGroup("Approval", "en");

        DateRange.create(metaPtApprovedOn);

        // Meta-PropertyType "Abnahme durch"
        PropertyType metaPtApprovedBy = PropertyType.create(
                "META_PT_APPROVED_BY", metaOtInformation, 0L, 1000L, "META_PT_APPROVAL", 22L);

        metaPtApprovedBy.setName("Abnahme durch", "de");
        metaPtApprovedBy.setName("Approved by", "en");
        metaPtApprovedBy.setGroup("Abnahme", "de");
        metaPtApprovedBy.setGroup("Approval", "en");

        // The approver is a reference to the person type, like the creator.
        E3Range.create(metaPtApprovedBy, metaOtPerson);

        // Meta-PropertyType "Geprüft am"
        PropertyType metaPtCheckedOn = PropertyType.create("META_PT_CHECKED_ON", metaOtInformation, 0L, 1L,
                "META_PT_CHECK", 31L);

        // The check properties form a third group, "Prüfung" or "Check".
        metaPtCheckedOn.setName("Geprüft am", "de");
        metaPtCheckedOn.setName("Checked on", "en");
        metaPtCheckedOn.setGroup("Prüfung", "de");
        metaPtCheckedOn.setGroup("Check", "en");

        DateRange.create(metaPtCheckedOn);

        // Meta-PropertyType "Geprüft durch"
        PropertyType metaPtCheckedBy = PropertyType.create("META_PT_CHECKED_BY", metaOtInformation, 0L, 1000L,
                "META_PT_CHECK", 32L);

        metaPtCheckedBy.setName("Geprüft durch", "de");
        metaPtCheckedBy.setName("Checked by", "en");
        metaPtCheckedBy.setGroup("Prüfung", "de");
        metaPtCheckedBy.setGroup("Check", "en");

        // The checker is the last person-valued property and finishes the installation.
        E3Range.create(metaPtCheckedBy, metaOtPerson);

    } // addMetaTypes()

} // class MetaTypeInstaller
