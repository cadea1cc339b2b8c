/*
 * Turns a project stored as XML, plain or gzip-compressed, into a graph of E3 entities and then
 * brings each model type up to date through a chain of migrators. Simple XML's Persister binds the
 * document to generated XML types. The converter methods then walk those types in fixed passes:
 * each creates an entity, sets its fields, calls update() and registers the entity in one id map
 * keyed by XML id. Later passes resolve references only through that map, so a referenced entity
 * must be registered in an earlier pass, and an unknown id yields a null reference. Types are
 * converted before models, and within each, definitions come before inheritance, links and values.
 */
package fentaro;

import de.selvira.fentaro.e3.BooleanProperty;
import de.selvira.fentaro.e3.ColorProperty;
import de.selvira.fentaro.e3.DateProperty;
import de.selvira.fentaro.e3.DoubleProperty;
import de.selvira.fentaro.e3.DurationProperty;
import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.IntProperty;
import de.selvira.fentaro.e3.LinkProperty;
import de.selvira.fentaro.e3.Model;
import de.selvira.fentaro.e3.ModelType;
import de.selvira.fentaro.e3.ObjectType;
import de.selvira.fentaro.e3.ObjectTypeInheritance;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PresentationObjectType;
import de.selvira.fentaro.e3.PresentationProperty;
import de.selvira.fentaro.e3.PresentationPropertyType;
import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.PresentationTypeInheritance;
import de.selvira.fentaro.e3.Project;
import de.selvira.fentaro.e3.PropertyType;
import de.selvira.fentaro.e3.StringProperty;
import de.selvira.fentaro.e3.StringRange;
import de.selvira.fentaro.e3.View;
import de.selvira.fentaro.e3.ViewType;
import de.selvira.e3xml.GroupType;
import de.selvira.e3xml.InformationType;
import de.selvira.e3xml.ModelTypeType;
import de.selvira.e3xml.NameType;
import de.selvira.e3xml.ObjectTypeType;
import de.selvira.e3xml.PresentationObjectTypeType;
import de.selvira.e3xml.PresentationPropertyTypeType;
import de.selvira.e3xml.PresentationTypeType;
import de.selvira.e3xml.Projects;
import de.selvira.e3xml.PropertyTypeType;
import de.selvira.e3xml.ViewTypeType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

/**
 * Imports E3 projects from their XML representation.
 */
public final class ProjectXmlImporter {

    /**
     * Created eagerly when the class loads, and getInstance returns this same object on every
     * call. The importer keeps no state between imports, because each readProject call builds its
     * own id map.
     */
    private static ProjectXmlImporter instance = new ProjectXmlImporter();

    /**
     *
     * @return a singleton instance of ProjectXmlImporter
     */
    public static ProjectXmlImporter getInstance() {
        return instance;
    }
    /**
     * Load an E3 multi-project-model XML file (semantic XML) from a file
     * @param file the file from which the model should be loaded
     * @return the loaded E3 (multi-) project model
     * @throws Exception if the model could not be loaded
     */
    private Project loadProjectFromFile(final File file) throws Exception {
        // The raw file stream is buffered before the gzip check, so the two-byte peek and the
        // later XML parse both read through the same buffered source.
        InputStream is = unwrapGzipStream(new BufferedInputStream(new FileInputStream(file)));
        RegistryMatcher m = new RegistryMatcher();
        // Registering IntegerTransform for Integer makes the Persister convert every Integer-typed
        // value in the XML through that transform instead of its built-in one. The abstract,
        // readOnly and copyName flags read later are such Integer values.
        m.bind(Integer.class, IntegerTransform.class);
        Serializer serializer = new Persister(m);
        return readProject(serializer, is);
    }
    
    /**
     * Detects gzip by the two magic bytes 0x1f 0x8b that open every gzip stream, without consuming
     * them. In either case the returned stream starts at the original first byte: it decompresses
     * when the magic matches and passes the bytes through otherwise. Both loaders therefore feed
     * compressed and plain XML to the same parser.
     */
    public static InputStream unwrapGzipStream(InputStream inputStream) throws IOException {
        // A pushback capacity of 2 matches the most bytes unread below; PushbackInputStream throws
        // an IOException when asked to unread more than its capacity.
        PushbackInputStream pushbackInputStream = new PushbackInputStream(inputStream, 2);
        byte[] signature = new byte[2];
        // read may return fewer than two bytes, so only the count actually read is pushed back and
        // no byte is lost or doubled. If only one byte arrives, signature[1] stays 0, the check
        // fails and the stream is treated as plain.
        pushbackInputStream.unread(signature, 0, pushbackInputStream.read(signature));
        // The byte casts are needed because Java bytes are signed. 0x8b as a byte is -117, so
        // comparing it with the int literal 0x8b (139) would never match.
        if (signature[0] == (byte) 0x1f && signature[1] == (byte) 0x8b) {
            return new GZIPInputStream(pushbackInputStream);
        } else {
            return pushbackInputStream;
        }
    }

    /**
     * Same as previous but for resources in jar
     *
     * @param path the path to the resource from which the project should be
     * loaded
     * @return the loaded E3 (multi-) project model
     * @throws Exception if the model could not be loaded
     */
    private Project loadProjectFromResource(final String path) throws Exception {
        // Runs the same pipeline as file loading, but the bytes come from the classpath through
        // the current thread's context class loader. The path is therefore a resource name
        // relative to the classpath root, not a file-system path.
        InputStream is = unwrapGzipStream(Thread.currentThread().getContextClassLoader().getResourceAsStream(path));
        RegistryMatcher m = new RegistryMatcher();
        // Binding the same Integer transform makes resource loading and file loading parse values
        // identically.
        m.bind(Integer.class, IntegerTransform.class);
        Serializer serializer = new Persister(m);
        return readProject(serializer, is);
    }


    /**
     * reads the E3 multi-project-model XML file containing one project
     * @param s The serializer to convert
     * @param source input stream of the xml
     * @return the root entity of the project in the xml file
     * @throws Exception if the xml could not be read
     */
    public final Project readProject(Serializer s, InputStream source) throws Exception {
        // A fresh map per call means XML ids resolve only against entities created from this one
        // source; the map is not kept after the call.
        HashMap<String, Object> idMap = new HashMap<>();
        // Any parse or binding exception from Persister.read propagates out unchanged, before any
        // entity has been created.
        Projects projectsType = s.read(Projects.class, source);
        // Only the one project element that getProject returns is converted.
        Projects.Project projectType = projectsType.getProject();
        Project project = convertProject(idMap, projectType);
        // Files of older versions are brought up to date the same way as before a merge.
        for (ModelType modelType : project.getModelTypes()) {
            BpmnModelMigrator.migrateBpmnModel(modelType);
            ModelUpgrader.migrateModelVersion(modelType);
            NodeEdgeLayoutMigration.migrate(modelType);
            ModelVersionUpgrader.upgradeVersion(modelType);
            Uml20Migration.migrate(modelType);
            VsmMigration.migrate(modelType);
            VersionMigrator.migrate(modelType);
        }
        return project;
    }

    /**
     * Converts a xml project to a e3 multi project model
     * @param idMap the map from xml ids to the created entities
     * @param projectType the xml project
     * @return the root entity of the project
     */
    private Project convertProject(HashMap<String, Object> idMap, Projects.Project projectType) {
        // The project is registered under its XML id like every other converted entity, so the map
        // holds the whole graph.
        Project project = new Project();
        idMap.put(projectType.getId(), project);
        project.setName(projectType.getName());
        project.setInformation(projectType.getInformation());
        // modifiedAt is read as milliseconds since the epoch, and longValue drops any fraction:
        // 1500.9 becomes a Date 1500 ms after the epoch. When the attribute is absent, the project
        // keeps whatever date it already had.
        BigDecimal mo = projectType.getModifiedAt();
        if (mo != null) {
            project.setModifiedAt(new Date(mo.longValue()));
        }
        // update() is called once the scalar fields are set, and children attach themselves to the
        // project afterwards. Every entity below follows the same order: set fields, call
        // update(), then register and label.
        project.update();
        convertModelTypeContents(idMap, projectType, project);
        return project;
    }

    /**
     * Converts the xml model type to an e3 model type
     * @param idMap the map from xml ids to the created entities
     * @param projectType the xml project
     * @param project the root entity the model type belongs to
     */
    private void convertModelTypeContents(HashMap<String, Object> idMap, Projects.Project projectType, Project project) {
        // Works in eight passes over the XML model type: view types (with nested view types and
        // presentation types), object types with property types, object type inheritance,
        // presentation type inheritance, presentation object types, presentation property types,
        // property ranges, and finally models. Each pass looks up only ids registered by earlier
        // passes, so reordering the passes turns references into nulls.
        ModelTypeType modelTypeType = projectType.getModelType();
        ModelType modelType = new ModelType();
        idMap.put(modelTypeType.getId(), modelType);
        // Version and build values are copied unchanged; nothing in this class interprets them.
        modelType.setFentaroVersion(modelTypeType.getFentaroVersion());
        modelType.setFentaroBuild(modelTypeType.getFentaroBuild());
        modelType.setLanguageVersion(modelTypeType.getLanguageVersion());
        modelType.setProject(project);
        modelType.update();
        applyName(modelTypeType.getName(), modelType);
        applyInformation(modelTypeType.getInformation(), modelType);

        // Top-level view types belong to the model type, while their children are converted
        // recursively by convertNestedViewType, which links each child to its parent view type
        // instead. This pass registers every presentation type at any depth, which the inheritance
        // and presentation object type passes below rely on.
        for (ViewTypeType viewTypeType : modelTypeType.getViewType()) {
            ViewType viewType = new ViewType();
            viewType.setModelType(modelType);
            viewType.update();

            idMap.put(viewTypeType.getId(), viewType);
            applyName(viewTypeType.getName(), viewType);
            applyInformation(viewTypeType.getInformation(), viewType);

            for (ViewTypeType nvt : viewTypeType.getViewType()) {
                convertNestedViewType(idMap, viewType, nvt);
            }

            for (PresentationTypeType presentationTypeType : viewTypeType.getPresentationType()) {
                convertPresentationType(idMap, viewType, presentationTypeType);
            }
        }

        // Object types and their property types are created together in one pass. Inheritance
        // waits for the next pass because a super type may appear later in the XML than its sub
        // type.
        for (ObjectTypeType objectTypeType : modelTypeType.getObjectType()) {
            ObjectType objectType = new ObjectType();
            objectType.setModelType(modelType);
            // Each flag is written only when the attribute is present, and any nonzero value means
            // true: 2 gives true, 0 gives false, and an absent attribute leaves the entity's own
            // default.
            Integer abbstract = objectTypeType.getAbstract();
            if (abbstract != null) {
                objectType.setAbbstract(abbstract!=0);
            }
            Integer readOnly = objectTypeType.getReadOnly();
            if (readOnly != null) {
                objectType.setReadOnly(readOnly!=0);
            }
            Integer copyName = objectTypeType.getCopyName();
            if (copyName != null) {
                objectType.setCopyName(copyName!=0);
            }
            objectType.update();

            idMap.put(objectTypeType.getId(), objectType);
            applyName(objectTypeType.getName(), objectType);
            applyInformation(objectTypeType.getInformation(), objectType);

            for (PropertyTypeType propertyTypeType : objectTypeType.getPropertyType()) {
                PropertyType propertyType = new PropertyType();
                propertyType.setObjectType(objectType);

                // BigInteger flags follow the same rule, judged on intValue(): nonzero means true,
                // and an absent value is left alone.
                BigInteger deleteObjectCascade = propertyTypeType.getDeleteObjectCascade();
                if (deleteObjectCascade != null) {
                    propertyType.setDeleteObjectCascade(deleteObjectCascade.intValue() != 0);
                }

                BigInteger important = propertyTypeType.getImportant();
                if (important != null) {
                    propertyType.setImportant(important.intValue() != 0);
                }

                // Succeeding, max, min and index are passed through unchanged, with no presence
                // check, unlike the flags above.
                propertyType.setSucceeding(propertyTypeType.getSucceeding());
                propertyType.setMax(propertyTypeType.getMax());
                propertyType.setMin(propertyTypeType.getMin());
                propertyType.setIndexx(propertyTypeType.getIndex());
                propertyType.update();

                // The property type is registered after update(). Later passes find it here both
                // for presentation property types and for its ranges.
                idMap.put(propertyTypeType.getId(), propertyType);
                applyName(propertyTypeType.getName(), propertyType);
                applyInformation(propertyTypeType.getInformation(), propertyType);
                // Property types are the only entities in this conversion that carry group labels.
                applyGroup(propertyTypeType.getGroup(), propertyType);
            }

        }
        // Runs only after every object type of this model type is registered, so a super type
        // declared after its sub type still resolves. Each SuperObjectType entry yields one
        // ObjectTypeInheritance, so an object type with two super types gets two. An unknown super
        // id leaves the super side null.
        for (ObjectTypeType objectTypeType : modelTypeType.getObjectType()) {
            for (ObjectTypeType.SuperObjectType supOt : objectTypeType.getSuperObjectType()) {
                // If the id belongs to an entity that is not an ObjectType, the cast throws.
                // Nothing in the import path catches that, so the whole import ends.
                ObjectType superType = (ObjectType) idMap.get(supOt.getId());
                ObjectType subType = (ObjectType) idMap.get(objectTypeType.getId());
                ObjectTypeInheritance objectTypeInheritance = new ObjectTypeInheritance();
                objectTypeInheritance.setSubObjectType(subType);
                objectTypeInheritance.setSuperObjectType(superType);
                // The inheritance entity is not registered in the id map.
                objectTypeInheritance.update();
            }
        }

        // Walks each view type tree recursively to create presentation type inheritance. It needs
        // every presentation type from the first pass, including those inside nested view types.
        for (ViewTypeType vwt : modelTypeType.getViewType()) {
            convertViewTypeInheritance(idMap, vwt);
        }

        // Each presentation object type joins a presentation type from the first pass with the
        // object type that declares it. Style attributes absent from the XML are left at the
        // entity's defaults.
        for (ObjectTypeType oType : modelTypeType.getObjectType()) {
            for (PresentationObjectTypeType pot : oType.getPresentationObjectType()) {
                PresentationObjectType poType = new PresentationObjectType();
                poType.setPresentationType((PresentationType) idMap.get(pot.getPresentationType()));
                poType.setObjectType((ObjectType) idMap.get(oType.getId()));
                // A stroke of "#336699" is stored as 0xFF336699, which is opaque. A string without
                // a leading "#" is stored as null.
                if (pot.getStroke() != null)
                    poType.setStroke(parseHexColor(pot.getStroke()));
                if (pot.getFill() != null)
                    poType.setFill(parseHexColor(pot.getFill()));
                if (pot.getGradient() != null)
                    poType.setGradient(pot.getGradient().intValue() != 0);
                if (pot.getGlossy() != null)
                    poType.setGlossy(pot.getGlossy().intValue() != 0);
                if (pot.getStrokeWidth() != null)
                    poType.setStrokeWidth(pot.getStrokeWidth());
                // This entity is registered before update(), unlike most others. The map holds the
                // same reference either way, so later lookups see the updated object.
                idMap.put(pot.getId(), poType);
                poType.update();
                applyName(pot.getName(), poType);
                applyInformation(pot.getInformation(), poType);
            }
        }

        // Needs both the presentation object types from the previous pass and the property types
        // from the second pass.
        for (ObjectTypeType oType : modelTypeType.getObjectType()) {
            for (PropertyTypeType pType : oType.getPropertyType()) {
                for (PresentationPropertyTypeType ppt : pType.getPresentationPropertyType()) {
                    PresentationPropertyType ppType = new PresentationPropertyType();
                    // An unknown presentation object type id leaves the link null, while a known
                    // id belonging to another entity type makes the cast throw.
                    ppType.setPresentationObjectType((PresentationObjectType) idMap.get(ppt.getPresentationObjectType()));
                    ppType.setPropertyType((PropertyType) idMap.get(pType.getId()));
                    ppType.update();
                    idMap.put(ppt.getId(), ppType);
                    applyName(ppt.getName(), ppType);
                    applyInformation(ppt.getInformation(), ppType);
                }
            }
        }

        // Ranges come last among the type-level entities because an E3 range may target any
        // object, property, view or presentation type, and all of those are registered by now.
        // Each range kind is optional and independent, so one property type may receive several
        // ranges.
        for (ObjectTypeType oType : modelTypeType.getObjectType()) {
            for (PropertyTypeType propertyTypeType : oType.getPropertyType()) {
                PropertyType propertyType = (PropertyType) idMap.get(propertyTypeType.getId());

                // Boolean, link, duration and colour ranges carry no bounds: only their property
                // type link and their id are set.
                PropertyTypeType.BooleanRange range = propertyTypeType.getBooleanRange();
                if (range != null){
                    de.selvira.fentaro.e3.BooleanRange r = new de.selvira.fentaro.e3.BooleanRange();
                    r.setPropertyType(propertyType);
                    r.update();
                    idMap.put(range.getId(), r);
                }


                PropertyTypeType.IntRange intRange = propertyTypeType.getIntRange();
                if (intRange != null){
                    de.selvira.fentaro.e3.IntRange range1 = new de.selvira.fentaro.e3.IntRange();
                    range1.setPropertyType(propertyType);

                    BigInteger minValue = intRange.getMinValue();
                    BigInteger maxValue = intRange.getMaxValue();
                    // Missing bounds widen to the full long range, so a range with only max 10
                    // becomes [Long.MIN_VALUE, 10]. BigInteger.longValue keeps only the low 64
                    // bits, so a value beyond the long range wraps rather than clamps.
                    range1.setMinValue( minValue == null ? Long.MIN_VALUE : minValue.longValue());
                    range1.setMaxValue( maxValue == null ? Long.MAX_VALUE : maxValue.longValue());
                    range1.update();

                    idMap.put(intRange.getId(), range1);
                }

                PropertyTypeType.LinkRange linkRange = propertyTypeType.getLinkRange();
                if (linkRange != null){
                    de.selvira.fentaro.e3.LinkRange r = new de.selvira.fentaro.e3.LinkRange();
                    r.setPropertyType(propertyType);
                    r.update();
                    idMap.put(linkRange.getId(), r);
                }


                PropertyTypeType.DurationRange durationRange = propertyTypeType.getDurationRange();
                if (durationRange != null){
                    de.selvira.fentaro.e3.DurationRange r = new de.selvira.fentaro.e3.DurationRange();
                    r.setPropertyType(propertyType);
                    r.update();
                    idMap.put(durationRange.getId(), r);
                }



                PropertyTypeType.DoubleRange doubleRange = propertyTypeType.getDoubleRange();
                if (doubleRange != null){
                    de.selvira.fentaro.e3.DoubleRange r = new de.selvira.fentaro.e3.DoubleRange();
                    r.setPropertyType(propertyType);

                    Double minValue = doubleRange.getMinValue();
                    Double maxValue = doubleRange.getMaxValue();
                    // Missing or infinite bounds become the largest finite magnitudes: -Infinity
                    // turns into -Double.MAX_VALUE and +Infinity into Double.MAX_VALUE. NaN fails
                    // both comparisons and is stored as given.
                    if (minValue == null || minValue <= Double.NEGATIVE_INFINITY){
                        minValue = -Double.MAX_VALUE;
                    }
                    if (maxValue == null || maxValue >= Double.POSITIVE_INFINITY){
                        maxValue = Double.MAX_VALUE;
                    }
                    r.setMinValue(minValue);
                    r.setMaxValue(maxValue);
                    r.update();
                    idMap.put(doubleRange.getId(), r);
                }


                PropertyTypeType.StringRange stringRange = propertyTypeType.getStringRange();
                if (stringRange != null){
                    BigInteger minLength = stringRange.getMinLength();
                    BigInteger maxLength = stringRange.getMaxLength();

                    StringRange range1 = new StringRange();
                    range1.setPropertyType(propertyType);
                    // A missing minimum defaults to 0 and a missing maximum to 65000, so a range
                    // given only minLength 3 becomes [3, 65000].
                    range1.setMinLength(minLength == null ? 0 : minLength.longValue());
                    range1.setMaxLength(maxLength == null ? 65000 : maxLength.longValue());
                    range1.update();

                    idMap.put(stringRange.getId(), range1);
                }



                PropertyTypeType.ColorRange colorRange = propertyTypeType.getColorRange();
                if (colorRange != null){
                    de.selvira.fentaro.e3.ColorRange r = new de.selvira.fentaro.e3.ColorRange();
                    r.setPropertyType(propertyType);
                    r.update();
                    idMap.put(colorRange.getId(), r);
                }

                PropertyTypeType.DateRange dateRange = propertyTypeType.getDateRange();
                if (dateRange != null){
                    de.selvira.fentaro.e3.DateRange r = new de.selvira.fentaro.e3.DateRange();
                    r.setPropertyType(propertyType);
                    // Dates are milliseconds since the epoch with any fraction dropped. Unlike the
                    // numeric ranges above, a missing bound is left unset rather than defaulted.
                    BigDecimal maxDate = dateRange.getMaxValue();
                    if (maxDate != null)
                        r.setMaxDate(new Date(maxDate.longValue()));
                    BigDecimal minDate = dateRange.getMinValue();
                    if (minDate != null)
                        r.setMinDate(new Date(minDate.longValue()));
                    r.update();
                    idMap.put(dateRange.getId(), r);
                }

                // Each E3Range entry becomes its own range, so one property type can accept
                // several target types. Ids are tried in this order: object type, property type,
                // view type, presentation type.
                for (PropertyTypeType.E3Range range1 : propertyTypeType.getE3Range()) {
                    // the first referenced type id found is the range target
                    String etr = range1.getObjectType();
                    etr = etr == null ? range1.getPropertyType() : etr;
                    etr = etr == null ? range1.getViewType() : etr;
                    etr = etr == null ? range1.getPresentationType() : etr;
                    // An entry that names none of the four ids creates no range and registers
                    // nothing under its own id.
                    if (etr == null)
                        continue;

                    // An id missing from the map gives a null target. An id bound to an entity
                    // that is not a LocalizedBaseObject makes the cast throw and ends the import.
                    LocalizedBaseObject rangeTarget = (LocalizedBaseObject) idMap.get(etr);

                        de.selvira.fentaro.e3.E3Range range2 = new de.selvira.fentaro.e3.E3Range();

                        range2.setPropertyType(propertyType);
                        range2.setE3TypeRange(rangeTarget);

                        // Set only when present, with nonzero meaning true; otherwise the range
                        // keeps its default.
                        BigInteger fromCurrentPresentation = range1.getFromCurrentPresentation();
                        if (fromCurrentPresentation != null) {
                            range2.setFromCurrentPresentation(fromCurrentPresentation.intValue() != 0);
                        }

                        range2.update();
                        idMap.put(range1.getId(), range2);

                }

            }
        }

        // Models are converted last because their views, objects and properties refer to view,
        // presentation, object, property, presentation object and presentation property types
        // created above.
        for (de.selvira.e3xml.ModelType model : modelTypeType.getModel()) {
            convertModel(idMap, modelType, model);
        }

    }

    /**
     * Creates one presentation property type in the same steps as the presentation property type
     * pass in convertModelTypeContents. It links the presentation object type named by ppt and the
     * property type registered under pType's id, then updates, registers and labels the new
     * entity. Both ids must already be in the map, or the links are null.
     */
    private static void convertPresentationPropertyType( HashMap<String, Object> idmap, PropertyTypeType pType, PresentationPropertyTypeType ppt) {
        PresentationPropertyType ppType = new PresentationPropertyType();
        ppType.setPresentationObjectType((PresentationObjectType) idmap.get(ppt.getPresentationObjectType()));
        ppType.setPropertyType((PropertyType) idmap.get(pType.getId()));
        ppType.update();
        idmap.put(ppt.getId(), ppType);
        applyName(ppt.getName(), ppType);
        applyInformation(ppt.getInformation(), ppType);
    }

    /**
     * Handles a single entry in the same way as the presentation object type pass. The
     * presentation type and oType's object type must already be registered. Colours are converted
     * by parseHexColor, and absent style attributes are left unset.
     */
    private static void convertPresentationObjectType( HashMap<String, Object> idmap, ObjectTypeType oType, PresentationObjectTypeType pot) {
        PresentationObjectType poType = new PresentationObjectType();
        poType.setPresentationType((PresentationType) idmap.get(pot.getPresentationType()));
        poType.setObjectType((ObjectType) idmap.get(oType.getId()));
        if (pot.getStroke() != null)
            poType.setStroke(parseHexColor(pot.getStroke()));
        if (pot.getFill() != null)
            poType.setFill(parseHexColor(pot.getFill()));
        if (pot.getGradient() != null)
            poType.setGradient(pot.getGradient().intValue() != 0);
        if (pot.getGlossy() != null)
            poType.setGlossy(pot.getGlossy().intValue() != 0);
        if (pot.getStrokeWidth() != null)
            poType.setStrokeWidth(pot.getStrokeWidth());
        idmap.put(pot.getId(), poType);
        poType.update();
        applyName(pot.getName(), poType);
        applyInformation(pot.getInformation(), poType);
    }

    /**
     * Links a presentation property to its destination, which may be a presentation property
     * converted later in the same model. That is why destinations are linked only after every
     * presentation property exists. Nothing changes when the destination attribute is absent or
     * does not resolve.
     */
    private static void linkPresentationProperty(HashMap<String, Object> idmap, de.selvira.e3xml.ObjectType.E3Property.PresentationProperty obProp) {
        if (obProp.getDestination() != null) {
            PresentationProperty targetPp = (PresentationProperty) idmap.get(obProp.getDestination());
            if (targetPp != null) {
                // The entry's own id must map to a PresentationProperty registered in the earlier
                // pass; a different entity type under that id makes the cast throw.
                PresentationProperty pp = (PresentationProperty) idmap.get(obProp.getId());
                pp.setDestination(targetPp);
                pp.update();
            }
        }
    }

    /**
     * Fills an E3 property's value once every entity of the model exists, because the value may be
     * a property, object, presentation or view. The first non-null id in that order wins, so an
     * entry with both an object value and a view value takes the object. A missing or unresolved
     * id leaves the value unset.
     */
    private static void linkE3PropertyValue(HashMap<String, Object> idmap, de.selvira.e3xml.ObjectType.E3Property objProp) {
        String eid = objProp.getPropertyValue();
        eid = eid == null ? objProp.getObjectValue() : eid;
        eid = eid == null ? objProp.getPresentationValue() : eid;
        eid = eid == null ? objProp.getViewValue() : eid;
        if (eid == null)
            return;
        E3Property e3prop = (E3Property) idmap.get(objProp.getId());
        Object value = idmap.get(eid);
        if (value != null) {
            e3prop.setValue(value);
            e3prop.update();
        }
    }

    /**
     * Creates a presentation property that joins a presentation object, the E3 property it shows
     * and its presentation property type, each looked up by id. Any Throwable during creation is
     * swallowed. A failing entry therefore leaves its id unregistered, and a later destination
     * link to it finds nothing and is skipped.
     */
    private static void convertPresentationProperty(HashMap<String, Object> idmap, de.selvira.e3xml.ObjectType.E3Property.PresentationProperty objPresProp, de.selvira.e3xml.ObjectType.E3Property objProp) {
        try {
            PresentationProperty presProp = new PresentationProperty();
            presProp.setPresentationObject((PresentationObject) idmap.get(objPresProp.getPresentationObject()));
            presProp.setE3Property((E3Property) idmap.get(objProp.getId()));
            presProp.setPresentationPropertyType((PresentationPropertyType) idmap.get(objPresProp.getPresentationPropertyType()));
            presProp.update();
            idmap.put(objPresProp.getId(), presProp);
        } catch (Throwable th) {
        }
    }

    /**
     * Creates the typed properties of one object. Each links to its property type by id and to the
     * object that convertObject registered under the same XML id, so convertObject must already
     * have run for this object. Values are copied only when present, except colours.
     */
    private static void convertObjectProperties( HashMap<String, Object> idmap, de.selvira.e3xml.ObjectType objectType) {
        for (de.selvira.e3xml.ObjectType.BooleanProperty boolProp : objectType.getBooleanProperty()) {
            BooleanProperty bp = new BooleanProperty();
            bp.setPropertyType((PropertyType) idmap.get(boolProp.getPropertyType()));
            // The owner is found under the XML id of the enclosing object entry, which the earlier
            // object pass of convertModel registered.
            bp.setObject((de.selvira.fentaro.e3.Object) idmap.get(objectType.getId()));
            Integer value = boolProp.getValue();
            if (value != null) {
                // Only positive values count as true here: 1 gives true, while 0 and -1 give
                // false. This differs from the nonzero rule used for type flags.
                bp.setValue(value > 0);
            }
            bp.update();
            idmap.put(boolProp.getId(), bp);
        }

        for (de.selvira.e3xml.ObjectType.IntProperty intProp : objectType.getIntProperty()) {
            IntProperty ip = new IntProperty();
            ip.setPropertyType((PropertyType) idmap.get(intProp.getPropertyType()));
            ip.setObject((de.selvira.fentaro.e3.Object) idmap.get(objectType.getId()));
            Integer value = intProp.getValue();
            if (value != null) {
                ip.setValue(value);
            }
            ip.update();
            idmap.put(intProp.getId(), ip);
        }

        for (de.selvira.e3xml.ObjectType.DoubleProperty doubProp : objectType.getDoubleProperty()) {
            DoubleProperty dp = new DoubleProperty();
            dp.setPropertyType((PropertyType) idmap.get(doubProp.getPropertyType()));
            dp.setObject((de.selvira.fentaro.e3.Object) idmap.get(objectType.getId()));
            Double value = doubProp.getValue();
            if (value != null) {
                dp.setValue(value);
            }
            dp.update();
            idmap.put(doubProp.getId(), dp);
        }

        for (de.selvira.e3xml.ObjectType.DateProperty datProp : objectType.getDateProperty()) {
            DateProperty dp = new DateProperty();
            dp.setPropertyType((PropertyType) idmap.get(datProp.getPropertyType()));
            dp.setObject((de.selvira.fentaro.e3.Object) idmap.get(objectType.getId()));
            // Stored as milliseconds since the epoch, with any fraction dropped.
            BigDecimal value = datProp.getValue();
            if (value != null) {
                dp.setValue(new Date(value.longValue()));
            }
            dp.update();
            idmap.put(datProp.getId(), dp);
        }

        for (de.selvira.e3xml.ObjectType.DurationProperty durProp : objectType.getDurationProperty()) {
            DurationProperty dp = new DurationProperty();
            dp.setPropertyType((PropertyType) idmap.get(durProp.getPropertyType()));
            dp.setObject((de.selvira.fentaro.e3.Object) idmap.get(objectType.getId()));
            // Durations are also stored as a Date built from the millisecond count, so 90000 gives
            // a Date 90000 ms after the epoch.
            BigDecimal value = durProp.getValue();
            if (value != null) {
                dp.setValue(new Date(value.longValue()));
            }
            dp.update();
            idmap.put(durProp.getId(), dp);
        }

        for (de.selvira.e3xml.ObjectType.LinkProperty linkProp : objectType.getLinkProperty()) {
            LinkProperty lp = new LinkProperty();
            lp.setPropertyType((PropertyType) idmap.get(linkProp.getPropertyType()));
            lp.setObject((de.selvira.fentaro.e3.Object) idmap.get(objectType.getId()));
            String value = linkProp.getValue();
            if (value != null) {
                lp.setValue(value);
            }
            lp.update();
            idmap.put(linkProp.getId(), lp);
        }

        for (de.selvira.e3xml.ObjectType.StringProperty stringProp : objectType.getStringProperty()) {
            StringProperty sp = new StringProperty();
            sp.setPropertyType((PropertyType) idmap.get(stringProp.getPropertyType()));
            sp.setObject((de.selvira.fentaro.e3.Object) idmap.get(objectType.getId()));
            // The property is updated and registered first, and its localized text is applied
            // afterwards, one entry per language tag.
            sp.update();
            idmap.put(stringProp.getId(), sp);
            applyStringValue(sp, stringProp);
        }

        // Only the E3 property itself is created here; its value and presentation properties are
        // filled in by later passes of convertModel once every target exists. Any Throwable while
        // creating one is swallowed, which leaves its id unregistered.
        for (de.selvira.e3xml.ObjectType.E3Property e3Prop : objectType.getE3Property()) {
            try {
                E3Property prop = new E3Property();
                prop.setPropertyType((PropertyType) idmap.get(e3Prop.getPropertyType()));
                prop.setObject((de.selvira.fentaro.e3.Object) idmap.get(objectType.getId()));
                prop.update();
                idmap.put(e3Prop.getId(), prop);
            } catch (Throwable th) {
            }
        }

        for (de.selvira.e3xml.ObjectType.ColorProperty colProp : objectType.getColorProperty()) {
            ColorProperty cp = new ColorProperty();
            cp.setPropertyType((PropertyType) idmap.get(colProp.getPropertyType()));
            cp.setObject((de.selvira.fentaro.e3.Object) idmap.get(objectType.getId()));
            // Unlike the other kinds, the colour is set even when absent: parseHexColor turns a
            // missing, empty, hash-less or wrong-length string into null.
            cp.setValue(parseHexColor(colProp.getValue()));
            cp.update();
            idmap.put(colProp.getId(), cp);
        }
    }

    /**
     * Creates one object of the model, typed by the object type whose XML id the entry names, and
     * then its presentation objects. Properties are not created here; convertModel builds them in
     * a later pass, once all objects exist.
     */
    private static void convertObject( HashMap<String, Object> idmap, Model model, de.selvira.e3xml.ObjectType objectType) {
        de.selvira.fentaro.e3.Object object = new de.selvira.fentaro.e3.Object();
        // The type is resolved by XML id from the type passes, and an unknown id leaves the
        // object's type null.
        object.setObjectType((ObjectType) idmap.get(objectType.getObjectType()));
        object.setModel(model);
        object.update();
        idmap.put(objectType.getId(), object);
        applyName(objectType.getName(), object);
        applyInformation(objectType.getInformation(), object);
        for (de.selvira.e3xml.ObjectType.PresentationObject presObj : objectType.getPresentationObject()) {
            convertObjectPresentationObject(idmap, object, presObj);
        }
    }

    /**
     * Places an object in a presentation. The presentation must already be registered by the view
     * pass of convertModel, and the presentation object type by the type passes. Bounds are copied
     * as given; indices, colours, gradient, glossiness and stroke width are set only when present.
     */
    private static void convertObjectPresentationObject( HashMap<String, Object> idmap, de.selvira.fentaro.e3.Object object, de.selvira.e3xml.ObjectType.PresentationObject presObj) {
        PresentationObject pObj = new PresentationObject();
        pObj.setPresentationObjectType((PresentationObjectType) idmap.get(presObj.getPresentationObjectType()));
        pObj.setPresentation((de.selvira.fentaro.e3.Presentation) idmap.get(presObj.getPresentation()));
        pObj.setObject(object);
        pObj.setBounds(presObj.getBounds());
        if (presObj.getHorizontalIndex() != null) {
            pObj.setHorizontalIndex(presObj.getHorizontalIndex());
        }
        if (presObj.getVerticalIndex() != null) {
            pObj.setVerticalIndex(presObj.getVerticalIndex());
        }
        if (presObj.getStroke() != null) {
            pObj.setStroke(parseHexColor(presObj.getStroke()));
        }
        if (presObj.getFill() != null) {
            pObj.setFill(parseHexColor(presObj.getFill()));
        }
        if (presObj.getGradient() != null) {
            pObj.setGradient(presObj.getGradient().intValue() != 0);
        }
        if (presObj.getGlossy() != null) {
            pObj.setGlossy(presObj.getGlossy().intValue() != 0);
        }
        if (presObj.getStrokeWidth() != null) {
            pObj.setStrokeWidth(presObj.getStrokeWidth());
        }
        pObj.update();
        idmap.put(presObj.getId(), pObj);
    }

    /**
     * Converts "#RRGGBB" or "#RRGGBBAA" into an int packed as 0xAARRGGBB. Null, empty, hash-less
     * and wrong-length strings give null. Digits that are not hex make Long.parseLong throw
     * NumberFormatException, which is not caught here.
     */
    private static Integer parseHexColor(String fillString) {
        if (fillString == null)
            return null;
        if (fillString.isEmpty())
            return null;
        // 7 or 9 characters expected including a leading hash
        if (!fillString.startsWith("#"))
            return null;
        // 6 = RGB, 8 = RGBA
        long i = Long.parseLong(fillString.substring(1), 16);
        // For "#FF8000", i = 0xFF8000 becomes 0xFF8000FF. The final step gives (0xFF8000FF >> 8) =
        // 0xFF8000 ORed with 0xFF << 24, which is 0xFFFF8000. For "#11223344" it gives 0x44112233.
        // The int cast keeps the low 32 bits, so opaque colours come out negative.
        if (fillString.length() == 7) {
            // append an opaque alpha channel
            i = (i << 8) | 0xffL;
        } else if (fillString.length() != 9) {
            // Length is checked only after parsing. "#abc" parses and then returns null here,
            // while "#" alone throws, because the empty string is not a number.
            return null;
        }
        // convert from #RRGGBBAA to 0xAARRGGBB
        return (int) ( ( i >> 8) | ((i & 0xffl) << 24) );
    }

    /**
     * Converts one model in five passes: views (with nested views and presentations), objects with
     * their presentation objects, typed properties, presentation properties, then links.
     * Presentation objects need the presentations of the first pass, and presentation properties
     * need presentation objects and E3 properties. The link pass needs everything, because values
     * and destinations can point forward in the XML.
     */
    private void convertModel( HashMap<String, Object> idmap, ModelType modelType, de.selvira.e3xml.ModelType model) {
        de.selvira.fentaro.e3.Model model_ = new Model();
        model_.setModelType(modelType);
        model_.update();
        idmap.put(model.getId(), model_);
        applyName(model.getName(), model_);
        applyInformation(model.getInformation(), model_);

        for (de.selvira.e3xml.ViewType viewType : model.getView()) {
            convertView(idmap, model_, viewType);
        }

        for (de.selvira.e3xml.ObjectType objectType : model.getObject()) {
            convertObject(idmap, model_, objectType);
        }

        // Every object of the model is registered before any property is converted.
        for (de.selvira.e3xml.ObjectType objectType : model.getObject()) {
            convertObjectProperties(idmap, objectType);
        }

        for (de.selvira.e3xml.ObjectType objectType : model.getObject()) {
            for (de.selvira.e3xml.ObjectType.E3Property objProp : objectType.getE3Property()) {
                for (de.selvira.e3xml.ObjectType.E3Property.PresentationProperty objPresProp : objProp.getPresentationProperty()) {
                    // Presentation properties come after all objects and properties of the model,
                    // because each one links a presentation object with an E3 property, and either
                    // may come from any object.
                    convertPresentationProperty(idmap, objPresProp, objProp);
                }
            }
        }

        // Linking runs last so that E3 property values and presentation property destinations can
        // point to entities declared anywhere in the model, including later objects.
        for (de.selvira.e3xml.ObjectType objectType : model.getObject()) {
            for (de.selvira.e3xml.ObjectType.E3Property objProp : objectType.getE3Property()) {
                linkE3PropertyValue(idmap, objProp);
                for (de.selvira.e3xml.ObjectType.E3Property.PresentationProperty presProp : objProp.getPresentationProperty())
                    linkPresentationProperty(idmap, presProp);
            }
        }
    }

    /**
     * A top-level view belongs to the model, while nested views link to their parent view instead.
     * Every presentation at any depth is registered here, before objects are converted, and
     * convertObjectPresentationObject depends on that.
     */
    private void convertView( HashMap<String, Object> idmap, Model model, de.selvira.e3xml.ViewType viewType) {
        View view = new View();
        view.setModel(model);
        view.setViewType((ViewType) idmap.get(viewType.getViewType()));
        view.update();
        idmap.put(viewType.getId(), view);
        applyName(viewType.getName(), view);
        applyInformation(viewType.getInformation(), view);
        for (de.selvira.e3xml.ViewType nvt : viewType.getView()) {
            convertNestedView(idmap, view, nvt);
        }

        for (de.selvira.e3xml.PresentationType presentationType : viewType.getPresentation()) {
            convertPresentation(idmap, view, presentationType);
        }
    }

    /**
     * The presentation takes its type by XML id, so the presentation types must already come from
     * convertModelTypeContents. Layout orientation and mode are copied unchanged.
     */
    private static void convertPresentation( HashMap<String, Object> idmap, View view, de.selvira.e3xml.PresentationType pT) {
        Presentation presentation = new Presentation();
        presentation.setPresentationType((PresentationType) idmap.get(pT.getPresentationType()));
        presentation.setView(view);
        presentation.setLayoutOrientation(pT.getLayoutOrientation());
        presentation.setLayoutMode(pT.getLayoutMode());
        presentation.update();
        idmap.put(pT.getId(), presentation);
        applyName(pT.getName(), presentation);
        applyInformation(pT.getInformation(), presentation);
    }

    /**
     * Each level registers itself before recursing, and its children's parent is the View just
     * created rather than the model.
     */
    private void convertNestedView( HashMap<String, Object> idmap, View parent, de.selvira.e3xml.ViewType viewType) {
        View view = new View();
        view.setViewType((ViewType) idmap.get(viewType.getViewType()));
        view.setView(parent);
        view.update();
        idmap.put(viewType.getId(), view);
        applyName(viewType.getName(), view);
        applyInformation(viewType.getInformation(), view);
        for (de.selvira.e3xml.ViewType nvt : viewType.getView()) {
            convertNestedView(idmap, view, nvt);
        }

        for (de.selvira.e3xml.PresentationType presentationType : viewType.getPresentation()) {
            convertPresentation(idmap, view, presentationType);
        }
    }

    /**
     * Builds every range declared on one property type, with the same defaults as the range pass
     * in convertModelTypeContents for integer, string and date ranges. The property type must
     * already be registered under its XML id. E3 range targets must be registered too, or they
     * resolve to null.
     */
    private static void convertPropertyRanges( HashMap<String, Object> idmap, PropertyTypeType propertyTypeType) {
        PropertyType propertyType = (PropertyType) idmap.get(propertyTypeType.getId());

        // Ranges
        PropertyTypeType.BooleanRange range = propertyTypeType.getBooleanRange();
        if (range != null){
            de.selvira.fentaro.e3.BooleanRange r = new de.selvira.fentaro.e3.BooleanRange();
            r.setPropertyType(propertyType);
            r.update();
            idmap.put(range.getId(), r);
        }


        PropertyTypeType.IntRange intRange = propertyTypeType.getIntRange();
        if (intRange != null){
            de.selvira.fentaro.e3.IntRange range1 = new de.selvira.fentaro.e3.IntRange();
            range1.setPropertyType(propertyType);

            BigInteger minValue = intRange.getMinValue();
            BigInteger maxValue = intRange.getMaxValue();
            range1.setMinValue( minValue == null ? Long.MIN_VALUE : minValue.longValue());
            range1.setMaxValue( maxValue == null ? Long.MAX_VALUE : maxValue.longValue());
            range1.update();

            idmap.put(intRange.getId(), range1);
        }

        PropertyTypeType.LinkRange linkRange = propertyTypeType.getLinkRange();
        if (linkRange != null){
            de.selvira.fentaro.e3.LinkRange r = new de.selvira.fentaro.e3.LinkRange();
            r.setPropertyType(propertyType);
            r.update();
            idmap.put(linkRange.getId(), r);
        }


        PropertyTypeType.DurationRange durationRange = propertyTypeType.getDurationRange();
        if (durationRange != null){
            de.selvira.fentaro.e3.DurationRange r = new de.selvira.fentaro.e3.DurationRange();
            r.setPropertyType(propertyType);
            r.update();
            idmap.put(durationRange.getId(), r);
        }



        PropertyTypeType.DoubleRange doubleRange = propertyTypeType.getDoubleRange();
        if (doubleRange != null){
            de.selvira.fentaro.e3.DoubleRange r = new de.selvira.fentaro.e3.DoubleRange();
            r.setPropertyType(propertyType);

            Double minValue = doubleRange.getMinValue();
            Double maxValue = doubleRange.getMaxValue();
            if (minValue == null || minValue <= Double.NEGATIVE_INFINITY){
                minValue = Double.MIN_VALUE;
            }
            if (maxValue == null || maxValue >= Double.POSITIVE_INFINITY){
                maxValue = Double.MAX_VALUE;
            }
            r.setMinValue(minValue);
            r.setMaxValue(maxValue);
            r.update();
            idmap.put(doubleRange.getId(), r);
        }


        PropertyTypeType.StringRange stringRange = propertyTypeType.getStringRange();
        if (stringRange != null){
            BigInteger minLength = stringRange.getMinLength();
            BigInteger maxLength = stringRange.getMaxLength();

            de.selvira.fentaro.e3.StringRange range1 = new de.selvira.fentaro.e3.StringRange();
            range1.setPropertyType(propertyType);
            range1.setMinLength(minLength == null ? 0 : minLength.longValue());
            range1.setMaxLength(maxLength == null ? 65000 : maxLength.longValue());
            range1.update();

            idmap.put(stringRange.getId(), range1);
        }



        PropertyTypeType.ColorRange colorRange = propertyTypeType.getColorRange();
        if (colorRange != null){
            de.selvira.fentaro.e3.ColorRange r = new de.selvira.fentaro.e3.ColorRange();
            r.setPropertyType(propertyType);
            r.update();
            idmap.put(colorRange.getId(), r);
        }

        PropertyTypeType.DateRange dateRange = propertyTypeType.getDateRange();
        if (dateRange != null){
            de.selvira.fentaro.e3.DateRange r = new de.selvira.fentaro.e3.DateRange();
            r.setPropertyType(propertyType);
            BigDecimal maxDate = dateRange.getMaxValue();
            if (maxDate != null)
                r.setMaxDate(new Date(maxDate.longValue()));
            BigDecimal minDate = dateRange.getMinValue();
            if (minDate != null)
                r.setMinDate(new Date(minDate.longValue()));
            r.update();
            idmap.put(dateRange.getId(), r);
        }

        // Tries ids in the order object type, property type, view type, presentation type; an
        // entry that names none of them is skipped and registers nothing.
        for (PropertyTypeType.E3Range range1 : propertyTypeType.getE3Range()) {
            // the first referenced type id found is the range target
            String etr = range1.getObjectType();
            etr = etr == null ? range1.getPropertyType() : etr;
            etr = etr == null ? range1.getViewType() : etr;
            etr = etr == null ? range1.getPresentationType() : etr;
            if (etr == null)
                continue;
            LocalizedBaseObject rangeTarget = (LocalizedBaseObject) idmap.get(etr);

            de.selvira.fentaro.e3.E3Range range2 = new de.selvira.fentaro.e3.E3Range();

                range2.setPropertyType(propertyType);
                range2.setE3TypeRange(rangeTarget);

                BigInteger fromCurrentPresentation = range1.getFromCurrentPresentation();
                if (fromCurrentPresentation != null) {
                    range2.setFromCurrentPresentation(fromCurrentPresentation.intValue() != 0);
                }

                range2.update();
                idmap.put(range1.getId(), range2);

        }
    }


    /**
     * Recurses depth-first through nested view types so that presentation types at every depth get
     * their inheritance links. View types themselves get no inheritance here.
     */
    private void convertViewTypeInheritance( HashMap<String, Object> idmap, ViewTypeType viewTypeType) {

        for (ViewTypeType nvtt : viewTypeType.getViewType()) {
            convertViewTypeInheritance(idmap, nvtt);
        }

        for (PresentationTypeType pt : viewTypeType.getPresentationType()) {
            convertPresentationTypeInheritance(idmap, pt);
        }

    }

    /**
     * Each SuperPresentationType entry yields one PresentationTypeInheritance between this
     * presentation type and the super type named by id. Both must be registered, or that side of
     * the link is null. The inheritance entity is not stored in the id map.
     */
    private static void convertPresentationTypeInheritance( HashMap<String, Object> idmap, PresentationTypeType presentationTypeType) {

        for (PresentationTypeType.SuperPresentationType sup : presentationTypeType.getSuperPresentationType()) {
            PresentationType superType = (PresentationType) idmap.get(sup.getId());
            PresentationType subType = (PresentationType) idmap.get(presentationTypeType.getId());
            PresentationTypeInheritance presentationTypeInheritance = new PresentationTypeInheritance();
            presentationTypeInheritance.setSubPresentationType(subType);
            presentationTypeInheritance.setSuperPresentationType(superType);
            presentationTypeInheritance.update();
        }
    }

    /**
     * Handles one object type's inheritance. It needs every object type already registered,
     * otherwise a super type declared later resolves to null.
     */
    private static void convertObjectTypeInheritance( HashMap<String, Object> idmap, ObjectTypeType objectTypeType) {
        for (ObjectTypeType.SuperObjectType supOt : objectTypeType.getSuperObjectType()) {
            ObjectType superType = (ObjectType) idmap.get(supOt.getId());
            ObjectType subType = (ObjectType) idmap.get(objectTypeType.getId());
            ObjectTypeInheritance objectTypeInheritance = new ObjectTypeInheritance();
            objectTypeInheritance.setSubObjectType(subType);
            objectTypeInheritance.setSuperObjectType(superType);
            objectTypeInheritance.update();
        }

    }

    // ModelType Objects

    private static void convertObjectType( HashMap<String, Object> idmap, ModelType modelType, ObjectTypeType objectTypeType) {
        // Creates one object type with its flags, labels and property types, registering each
        // under its XML id; the object type pass of convertModelTypeContents performs the same
        // steps inline. Flags are written only when present, with nonzero meaning true.
        ObjectType objectType = new ObjectType();
        objectType.setModelType(modelType);
        Integer abbstract = objectTypeType.getAbstract();
        if (abbstract != null) {
            objectType.setAbbstract(abbstract!=0);
        }
        Integer readOnly = objectTypeType.getReadOnly();
        if (readOnly != null) {
            objectType.setReadOnly(readOnly!=0);
        }
        Integer copyName = objectTypeType.getCopyName();
        if (copyName != null) {
            objectType.setCopyName(copyName!=0);
        }
        objectType.update();

        idmap.put(objectTypeType.getId(), objectType);
        applyName(objectTypeType.getName(), objectType);
        applyInformation(objectTypeType.getInformation(), objectType);


        for (PropertyTypeType propertyTypeType : objectTypeType.getPropertyType()) {
            convertPropertyType(idmap, objectType, propertyTypeType);
        }

    }

    /**
     * Creates one property type owned by objectType. Flags follow the nonzero rule, while
     * succeeding, max, min and index are copied with no presence check. Ranges are not created
     * here.
     */
    private static void convertPropertyType( HashMap<String, Object> idmap, ObjectType objectType, PropertyTypeType propertyTypeType) {
        PropertyType propertyType = new PropertyType();
        propertyType.setObjectType(objectType);

        BigInteger deleteObjectCascade = propertyTypeType.getDeleteObjectCascade();
        if (deleteObjectCascade != null) {
            propertyType.setDeleteObjectCascade(deleteObjectCascade.intValue() != 0);
        }

        BigInteger important = propertyTypeType.getImportant();
        if (important != null) {
            propertyType.setImportant(important.intValue() != 0);
        }

        propertyType.setSucceeding(propertyTypeType.getSucceeding());
        propertyType.setMax(propertyTypeType.getMax());
        propertyType.setMin(propertyTypeType.getMin());
        propertyType.setIndexx(propertyTypeType.getIndex());
        propertyType.update();

        idmap.put(propertyTypeType.getId(), propertyType);
        applyName(propertyTypeType.getName(), propertyType);
        applyInformation(propertyTypeType.getInformation(), propertyType);
        applyGroup(propertyTypeType.getGroup(), propertyType);

    }

    // ViewType

    private void convertViewType( HashMap<String, Object> idmap, ModelType modelType, ViewTypeType viewTypeType) {
        // Creates a top-level view type of modelType and then, recursively, its nested view types
        // and their presentation types, registering all of them under their XML ids.
        ViewType viewType = new ViewType();
        viewType.setModelType(modelType);
        viewType.update();

        idmap.put(viewTypeType.getId(), viewType);
        applyName(viewTypeType.getName(), viewType);
        applyInformation(viewTypeType.getInformation(), viewType);

        for (ViewTypeType nvt : viewTypeType.getViewType()) {
            convertNestedViewType(idmap, viewType, nvt);
        }

        for (PresentationTypeType presentationTypeType : viewTypeType.getPresentationType()) {
            convertPresentationType(idmap, viewType, presentationTypeType);
        }
    }

    /**
     * Nested view types link to their parent view type instead of the model type. Each one is
     * registered before its children, so the tree is registered top-down.
     */
    private void convertNestedViewType( HashMap<String, Object> idmap, ViewType parent, ViewTypeType viewTypeType) {
        ViewType viewType = new ViewType();
        viewType.setViewType(parent);
        viewType.update();

        idmap.put(viewTypeType.getId(), viewType);
        applyName(viewTypeType.getName(), viewType);
        applyInformation(viewTypeType.getInformation(), viewType);

        for (ViewTypeType nvt : viewTypeType.getViewType()) {
            convertNestedViewType(idmap, viewType, nvt);
        }

        for (PresentationTypeType presentationTypeType : viewTypeType.getPresentationType()) {
            convertPresentationType(idmap, viewType, presentationTypeType);
        }
    }

    /**
     * Creates a presentation type under a top-level or nested view type. Its abstract and
     * standard-presentation flags are set only when present, with nonzero meaning true.
     * Inheritance between presentation types is added later by convertPresentationTypeInheritance.
     */
    private static void convertPresentationType( HashMap<String, Object> idmap, ViewType viewType, PresentationTypeType presentationTypeType) {
        PresentationType presentationType = new PresentationType();
        presentationType.setViewType(viewType);

        BigInteger abbstract = presentationTypeType.getAbstract();
        if (abbstract != null) {
            presentationType.setAbbstract(abbstract.intValue() != 0);
        }
        BigInteger standardPresentation = presentationTypeType.getStandardPresentation();
        if (standardPresentation != null) {
            presentationType.setIsStandardPresentation(standardPresentation.intValue() != 0);
        }

        presentationType.update();

        idmap.put(presentationTypeType.getId(), presentationType);
        applyName(presentationTypeType.getName(), presentationType);
        applyInformation(presentationTypeType.getInformation(), presentationType);

    }

    // $$$$$$$$$$$$$$$$$$$$$$$$$$$$ Helpers $$$$$$$$$$$$$$$$$$$$$$$$$$$

    private static void applyName(NameType nameType, LocalizedObject2 infoHolder) {
        // Copies a localized name entry by entry under its language tag, starting with "key". Each
        // setter call receives its entry even when that entry is null. When the XML has no name
        // element at all, the holder is left untouched.
        if (nameType == null)
            return;
        infoHolder.setName(nameType.getKey(), "key");
        infoHolder.setName(nameType.getZhHans(), "zh-Hans");
        infoHolder.setName(nameType.getDe(), "de");
        infoHolder.setName(nameType.getEn(), "en");
        infoHolder.setName(nameType.getRu(), "ru");
        infoHolder.setName(nameType.getEs(), "es");
        infoHolder.setName(nameType.getFr(), "fr");
        infoHolder.setName(nameType.getJa(), "ja");
        infoHolder.setName(nameType.getNl(), "nl");
        infoHolder.setName(nameType.getIt(), "it");
        infoHolder.setName(nameType.getPt(), "pt");
        infoHolder.setName(nameType.getPtPT(), "pt-PT");
        infoHolder.setName(nameType.getDa(), "da");
        infoHolder.setName(nameType.getFi(), "fi");
        infoHolder.setName(nameType.getNb(), "nb");
        infoHolder.setName(nameType.getSv(), "sv");
        infoHolder.setName(nameType.getKo(), "ko");
        infoHolder.setName(nameType.getZhHant(), "zh-Hant");
        infoHolder.setName(nameType.getPl(), "pl");
        infoHolder.setName(nameType.getTr(), "tr");
        infoHolder.setName(nameType.getUk(), "uk");
        infoHolder.setName(nameType.getAr(), "ar");
        infoHolder.setName(nameType.getHr(), "hr");
        infoHolder.setName(nameType.getCs(), "cs");
        infoHolder.setName(nameType.getEl(), "el");
        infoHolder.setName(nameType.getHe(), "he");
        infoHolder.setName(nameType.getRo(), "ro");
        infoHolder.setName(nameType.getSk(), "sk");
        infoHolder.setName(nameType.getTh(), "th");
        infoHolder.setName(nameType.getId(), "id");
        infoHolder.setName(nameType.getMs(), "ms");
        infoHolder.setName(nameType.getEnGB(), "en-GB");
        infoHolder.setName(nameType.getEnAU(), "en-AU");
        infoHolder.setName(nameType.getCa(), "ca");
        infoHolder.setName(nameType.getHu(), "hu");
        infoHolder.setName(nameType.getVi(), "vi");

        // fallbacks for missing entries
        if (nameType.getDe() == null) {
            // A region-specific entry stands in for the plain tag only when the plain entry is
            // null. A name with de-DE but no de is stored under "de"; when both exist, de wins.
            infoHolder.setName(nameType.getDeDE(), "de");
        }
        if (nameType.getEn() == null) {
            infoHolder.setName(nameType.getEnUS(), "en");
        }
        if (nameType.getRu() == null) {
            infoHolder.setName(nameType.getRuRU(), "ru");
        }
        // For zh-Hans the plain zh entry is preferred over zh-CN. zh-CN is passed only when zh is
        // also null, and it may itself be null.
        if (nameType.getZhHans() == null) {
            if (nameType.getZh() != null) {
                infoHolder.setName(nameType.getZh(), "zh-Hans");
            } else {
                infoHolder.setName(nameType.getZhCN(), "zh-Hans");
            }
        }
    }

    /**
     * Copies a property type's group labels the same way names are copied. The only fallback here
     * is plain zh for a missing zh-Hans: de-DE, en-US, ru-RU and zh-CN are not read.
     */
    private static void applyGroup(GroupType groupType, PropertyType propertyType) {
        if (groupType == null)
            return;
        propertyType.setGroup(groupType.getKey(), "key");
        propertyType.setGroup(groupType.getZhHans(), "zh-Hans");
        propertyType.setGroup(groupType.getDe(), "de");
        propertyType.setGroup(groupType.getEn(), "en");
        propertyType.setGroup(groupType.getRu(), "ru");
        propertyType.setGroup(groupType.getEs(), "es");
        propertyType.setGroup(groupType.getFr(), "fr");
        propertyType.setGroup(groupType.getJa(), "ja");
        propertyType.setGroup(groupType.getNl(), "nl");
        propertyType.setGroup(groupType.getIt(), "it");
        propertyType.setGroup(groupType.getPt(), "pt");
        propertyType.setGroup(groupType.getPtPT(), "pt-PT");
        propertyType.setGroup(groupType.getDa(), "da");
        propertyType.setGroup(groupType.getFi(), "fi");
        propertyType.setGroup(groupType.getNb(), "nb");
        propertyType.setGroup(groupType.getSv(), "sv");
        propertyType.setGroup(groupType.getKo(), "ko");
        propertyType.setGroup(groupType.getZhHant(), "zh-Hant");
        propertyType.setGroup(groupType.getPl(), "pl");
        propertyType.setGroup(groupType.getTr(), "tr");
        propertyType.setGroup(groupType.getUk(), "uk");
        propertyType.setGroup(groupType.getAr(), "ar");
        propertyType.setGroup(groupType.getHr(), "hr");
        propertyType.setGroup(groupType.getCs(), "cs");
        propertyType.setGroup(groupType.getEl(), "el");
        propertyType.setGroup(groupType.getHe(), "he");
        propertyType.setGroup(groupType.getRo(), "ro");
        propertyType.setGroup(groupType.getSk(), "sk");
        propertyType.setGroup(groupType.getTh(), "th");
        propertyType.setGroup(groupType.getId(), "id");
        propertyType.setGroup(groupType.getMs(), "ms");
        propertyType.setGroup(groupType.getEnGB(), "en-GB");
        propertyType.setGroup(groupType.getEnAU(), "en-AU");
        propertyType.setGroup(groupType.getCa(), "ca");
        propertyType.setGroup(groupType.getHu(), "hu");
        propertyType.setGroup(groupType.getVi(), "vi");

        // fallback for a missing entry
        if (groupType.getZhHans() == null && groupType.getZh() != null) {
            propertyType.setGroup(groupType.getZh(), "zh-Hans");
        }
    }

    /**
     * Follows the same scheme as applyName for information texts, with the same regional
     * fallbacks. It adds an "icon" entry stored under its own tag alongside the languages.
     */
    private static void applyInformation(InformationType informationType, LocalizedObject2 infoHolder) {
        if (informationType == null)
            return;

        infoHolder.setInformation(informationType.getKey(), "key");
        infoHolder.setInformation(informationType.getIcon(), "icon");
        infoHolder.setInformation(informationType.getZhHans(), "zh-Hans");
        infoHolder.setInformation(informationType.getDe(), "de");
        infoHolder.setInformation(informationType.getEn(), "en");
        infoHolder.setInformation(informationType.getRu(), "ru");
        infoHolder.setInformation(informationType.getEs(), "es");
        infoHolder.setInformation(informationType.getFr(), "fr");
        infoHolder.setInformation(informationType.getJa(), "ja");
        infoHolder.setInformation(informationType.getNl(), "nl");
        infoHolder.setInformation(informationType.getIt(), "it");
        infoHolder.setInformation(informationType.getPt(), "pt");
        infoHolder.setInformation(informationType.getPtPT(), "pt-PT");
        infoHolder.setInformation(informationType.getDa(), "da");
        infoHolder.setInformation(informationType.getFi(), "fi");
        infoHolder.setInformation(informationType.getNb(), "nb");
        infoHolder.setInformation(informationType.getSv(), "sv");
        infoHolder.setInformation(informationType.getKo(), "ko");
        infoHolder.setInformation(informationType.getZhHant(), "zh-Hant");
        infoHolder.setInformation(informationType.getPl(), "pl");
        infoHolder.setInformation(informationType.getTr(), "tr");
        infoHolder.setInformation(informationType.getUk(), "uk");
        infoHolder.setInformation(informationType.getAr(), "ar");
        infoHolder.setInformation(informationType.getHr(), "hr");
        infoHolder.setInformation(informationType.getCs(), "cs");
        infoHolder.setInformation(informationType.getEl(), "el");
        infoHolder.setInformation(informationType.getHe(), "he");
        infoHolder.setInformation(informationType.getRo(), "ro");
        infoHolder.setInformation(informationType.getSk(), "sk");
        infoHolder.setInformation(informationType.getTh(), "th");
        infoHolder.setInformation(informationType.getId(), "id");
        infoHolder.setInformation(informationType.getMs(), "ms");
        infoHolder.setInformation(informationType.getEnGB(), "en-GB");
        infoHolder.setInformation(informationType.getEnAU(), "en-AU");
        infoHolder.setInformation(informationType.getCa(), "ca");
        infoHolder.setInformation(informationType.getHu(), "hu");
        infoHolder.setInformation(informationType.getVi(), "vi");

        // fallbacks for missing entries
        if (informationType.getDe() == null) {
            infoHolder.setInformation(informationType.getDeDE(), "de");
        }
        if (informationType.getEn() == null) {
            infoHolder.setInformation(informationType.getEnUS(), "en");
        }
        if (informationType.getRu() == null) {
            infoHolder.setInformation(informationType.getRuRU(), "ru");
        }
        if (informationType.getZhHans() == null) {
            if (informationType.getZh() != null) {
                infoHolder.setInformation(informationType.getZh(), "zh-Hans");
            } else {
                infoHolder.setInformation(informationType.getZhCN(), "zh-Hans");
            }
        }
    }

    /**
     * Copies a string property's localized values. The "id" entry is read from getInd here, where
     * names and information use getId. No regional fallbacks are applied.
     */
    private static void applyStringValue(StringProperty stringProp, de.selvira.e3xml.ObjectType.StringProperty stringType) {
        if (stringType == null)
            return;
        stringProp.setValue(stringType.getKey(), "key");
        stringProp.setValue(stringType.getZhHans(), "zh-Hans");
        stringProp.setValue(stringType.getDe(), "de");
        stringProp.setValue(stringType.getEn(), "en");
        stringProp.setValue(stringType.getRu(), "ru");
        stringProp.setValue(stringType.getEs(), "es");
        stringProp.setValue(stringType.getFr(), "fr");
        stringProp.setValue(stringType.getJa(), "ja");
        stringProp.setValue(stringType.getNl(), "nl");
        stringProp.setValue(stringType.getIt(), "it");
        stringProp.setValue(stringType.getPt(), "pt");
        stringProp.setValue(stringType.getPtPT(), "pt-PT");
        stringProp.setValue(stringType.getDa(), "da");
        stringProp.setValue(stringType.getFi(), "fi");
        stringProp.setValue(stringType.getNb(), "nb");
        stringProp.setValue(stringType.getSv(), "sv");
        stringProp.setValue(stringType.getKo(), "ko");
        stringProp.setValue(stringType.getZhHant(), "zh-Hant");
        stringProp.setValue(stringType.getPl(), "pl");
        stringProp.setValue(stringType.getTr(), "tr");
        stringProp.setValue(stringType.getUk(), "uk");
        stringProp.setValue(stringType.getAr(), "ar");
        stringProp.setValue(stringType.getHr(), "hr");
        stringProp.setValue(stringType.getCs(), "cs");
        stringProp.setValue(stringType.getEl(), "el");
        stringProp.setValue(stringType.getHe(), "he");
        stringProp.setValue(stringType.getRo(), "ro");
        stringProp.setValue(stringType.getSk(), "sk");
        stringProp.setValue(stringType.getTh(), "th");
        stringProp.setValue(stringType.getInd(), "id");
        stringProp.setValue(stringType.getMs(), "ms");
        stringProp.setValue(stringType.getEnGB(), "en-GB");
        stringProp.setValue(stringType.getEnAU(), "en-AU");
        stringProp.setValue(stringType.getCa(), "ca");
        stringProp.setValue(stringType.getHu(), "hu");
        stringProp.setValue(stringType.getVi(), "vi");
    }

}
