/*
 * Loads projects from bundled XML resources and from files, exports them with ProjectExporter and
 * reads them back, comparing a sorted text description of everything a project holds. The loader
 * runs the XML importer inside a database transaction, with a Simple XML Persister whose Integer
 * values go through IntegerTransform. It accepts both plain and gzip-compressed input. Further
 * cases check that templates and samples open with their expected presentation types and
 * connection ends. Others check that an older language version is upgraded on import, and that a
 * truncated file neither creates a project nor leaves a transaction open.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.selvira.fentaro.e3.DoubleRange;
import de.selvira.fentaro.e3.IntProperty;
import de.selvira.fentaro.e3.LocalizedStringProperty;
import de.selvira.fentaro.e3.Model;
import de.selvira.fentaro.e3.ModelType;
import de.selvira.fentaro.e3.ObjectType;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PresentationProperty;
import de.selvira.fentaro.e3.Project;
import de.selvira.fentaro.e3.PropertyType;
import de.selvira.fentaro.e3.StringProperty;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

/**
 * The project file format: export and import of whole projects, the templates and samples of the
 * home screen's "new" menu, and the model upgrade of older files on import.
 */
public class ProjectFileFormatTest {

    /**
     * Temporary directory for exported files, also set as user.home before any test of the class
     * runs.
     */
    private static File dir;

    @BeforeClass
    public static void freshHome() throws Exception {
        dir = Files.createTempDirectory("fentaro-xml-test").toFile();
        System.setProperty("user.home", dir.getPath());
    }

    /** Reads a project the way the home screen does (loadSample / loadFile). */
    private static Project load(InputStream in) {
        // A one-element array carries the result out of the lambda, since a lambda cannot assign a
        // local variable.
        Project[] out = new Project[1];
        DatabaseSession.getInstance().runInTransaction(() -> {
            try {
                RegistryMatcher matcher = new RegistryMatcher();
                // Integer values are read through IntegerTransform, the same binding that the
                // direct import in brokenFileCreatesNothing uses.
                matcher.bind(Integer.class, IntegerTransform.class);
                // unwrapGzipStream accepts compressed or plain input, as
                // plainAndCompressedFilesBothImport checks.
                out[0] = ProjectXmlImporter.getInstance().readProject(new Persister(matcher),
                        ProjectXmlImporter.unwrapGzipStream(in));
            } catch (Exception e) {
                // Checked exceptions cannot leave the lambda, so import failures reach the caller
                // wrapped in a RuntimeException.
                throw new RuntimeException(e);
            }
        });
        return out[0];
    }

    private static Project loadResource(String name) {
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
        // A missing resource fails here with its name, rather than as a null stream inside the
        // importer.
        assertNotNull(name, in);
        return load(in);
    }

    private static Project loadFile(File f) throws Exception {
        return load(new BufferedInputStream(new FileInputStream(f)));
    }

    private static String text(String resource) throws Exception {
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Reads the whole resource and decodes it as UTF-8, so callers can edit the XML as a
            // string.
            in.transferTo(bos);
            return bos.toString(StandardCharsets.UTF_8.name());
        }
    }

    private static String label(PresentationObject po) {
        // An object is identified by its type's key name and its English name, joined with a
        // colon.
        return po.getObject().getObjectType().getName("key") + ":" + po.getObject().getName("en");
    }

    /**
     * Everything a file carries, written out in a fixed order: types with their keys, super types
     * and property types; objects with names, property values and presentation objects; and every
     * link from presentation property to its destination.
     */
    private static String describe(Project p) {
        List<String> lines = new ArrayList<>();
        lines.add("project " + p.getName());
        for (ModelType mt : p.getModelTypes()) {
            lines.add("modelType " + mt.getName("key") + " " + mt.getLanguageVersion());
            for (ObjectType ot : mt.getObjectTypes()) {
                List<String> supers = new ArrayList<>();
                for (ObjectType s : ot.getSuperObjectTypes()) {
                    supers.add(s.getName("key"));
                }
                // Super types are sorted so their stored order does not change the line.
                Collections.sort(supers);
                lines.add("objectType " + ot.getName("key") + " abstract=" + ot.getAbbstract() + " supers=" + supers
                        + " pots=" + ot.getPresentationObjectTypes().size());
                for (PropertyType pt : ot.getPropertyTypes()) {
                    lines.add("propertyType " + ot.getName("key") + "." + pt.getName("key") + " " + pt.getMin() + ".."
                            + pt.getMax() + " ranges=" + pt.getE3Ranges().size() + " ppts="
                            + pt.getPresentationPropertyTypes().size());
                }
            }
            for (Model m : mt.getModels()) {
                for (de.selvira.fentaro.e3.Object o : m.getObjects()) {
                    lines.add("object " + o.getObjectType().getName("key") + ":" + o.getName("en"));
                    for (StringProperty sp : o.getStringProperties()) {
                        for (LocalizedStringProperty l : sp.getLocalized()) {
                            // Locales without a value add no line.
                            if (l.getValue() != null) {
                                lines.add("string " + o.getName("en") + "." + sp.getPropertyType().getName("key") + "."
                                        + l.getLocale() + "=" + l.getValue());
                            }
                        }
                    }
                    for (IntProperty ip : o.getIntProperties()) {
                        lines.add("int " + o.getName("en") + "." + ip.getPropertyType().getName("key") + "=" + ip.getValue());
                    }
                    for (PresentationObject po : o.getPresentationObjects()) {
                        Presentation pr = po.getPresentation();
                        // fill is printed as a signed int, so a colour with the top bit set prints
                        // as a negative number.
                        lines.add("shown " + label(po) + " in " + pr.getName("en") + " as "
                                + pr.getPresentationType().getName("key") + "/" + po.getPresentationObjectType().getName("key")
                                + " fill=" + po.getFill());
                        for (PresentationProperty pp : po.getPresentationProperties()) {
                            lines.add("link " + label(po) + " " + pp.getPresentationPropertyType().getName("key") + " -> "
                                    + label(pp.getDestination().getPresentationObject()) + " "
                                    + pp.getDestination().getPresentationPropertyType().getName("key"));
                        }
                    }
                }
            }
        }
        // All lines are sorted, so two projects compare equal when they hold the same facts in any
        // order; duplicates still count, since sorting keeps them.
        Collections.sort(lines);
        return String.join("\n", lines);
    }

    @Test
    public void exportedProjectImportsBackEqual() throws Exception {
        // The sample is extended in one transaction with two new property types on the process
        // type and values on its first object. It also gets a two-line German string, an int, a
        // translucent fill and a new project name, so the round trip carries data the sample
        // lacks.
        Project p = loadResource("flow_sample.cubettoxml");
        DatabaseSession.getInstance().runInTransaction(() -> {
            ModelType mt = p.getModelTypes().get(0);
            ObjectType process = mt.getObjectType("FC_PROCESS", "key");
            PropertyType note = PropertyType.create("FC_PT_NOTE", "key", process, 0, 1);
            PropertyType cost = PropertyType.create("FC_PT_COST", "key", process, 0, 1);
            de.selvira.fentaro.e3.Object o = process.getObjects().get(0);
            // The embedded newline checks that line breaks survive export and import.
            StringProperty.create(o, note).setValue("zwei\nZeilen", "de");
            IntProperty.create(o, cost).setValue(42);
            o.getPresentationObjects().get(0).setFill(0x80336699);
            o.getPresentationObjects().get(0).update();
            p.setName("Round trip");
            p.update();
        });
        File file = new File(dir, "roundtrip.FentaroZXML");
        ProjectExporter.getInstance().write(p, file);

        Project back = loadFile(file);
        // Reading back yields a separate Project, so equal descriptions come from the file and not
        // from the same instance.
        assertTrue(back != p);
        assertEquals(describe(p), describe(back));
        assertTrue(describe(back).contains("zwei\nZeilen"));
        assertTrue(describe(back).contains("=42"));
        // 0x80336699 has its top bit set, so as an int it is -2144115047, and the description
        // holds fill=-2144115047.
        assertTrue(describe(back).contains("fill=" + 0x80336699));
    }

    @Test
    public void doubleRangeWithoutMinimumImportsWithZeroAndNegativesInRange() throws Exception {
        Project p = loadResource("flow_sample.cubettoxml");
        DatabaseSession.getInstance().runInTransaction(() -> {
            ObjectType process = p.getModelTypes().get(0).getObjectType("FC_PROCESS", "key");
            DoubleRange range = new DoubleRange();
            // The range belongs to a new property type, and only its maximum of 100.0 is set,
            // leaving the minimum unset.
            range.setPropertyType(PropertyType.create("FC_PT_WEIGHT", "key", process, 0, 1));
            range.setMaxValue(100.0);
            range.update();
        });
        File file = new File(dir, "nomin.FentaroZXML");
        ProjectExporter.getInstance().write(p, file);

        PropertyType back = loadFile(file).getModelTypes().get(0).getObjectType("FC_PROCESS", "key")
                .getPropertyType("FC_PT_WEIGHT", "key");
        // After import, the unset minimum reads as -1.0 or less, so 0 and negative values fall
        // inside the range.
        assertTrue(back.getDoubleRanges().get(0).getMinValue() <= -1.0);
    }

    @Test
    public void templatesAndSamplesOpenAsTheirDiagramKind() throws Exception {
        // the kind's first presentation type, its version key, then the other presentation types "+" offers
        String[][] kinds = {
            { "bpmn", "BPMN_COLLABORATION", "BPMN", "BPMN_CHOREOGRAPHY", "BPMN_CONVERSATION" },
            { "uml", "UML20_CLASS_DIAGRAM", "MT_UML20", "UML20_ACTIVITY_DIAGRAM", "UML20_USE_CASE_DIAGRAM" },
            { "epk", "EPK_PRESENTATION", "MM_EPK", "EPK_ORG_CHART" }, { "swimlanes", "SL_PT", "SL_MT" }, { "vsm", "VSM_PT", "VSM_MT" },
            { "flow", "FC_FLOWCHART", "FC_MT_FLOWCHART", "FC_PROCESS_LANDSCAPE" }, { "generic", "NE_PRESENTATION", "MM_NE" },
            { "mindmap2", "MM2_PT", "MM2_MT" } };
        for (String[] kind : kinds) {
            // types drops the kind name, then remove(1) drops the version key, leaving the
            // presentation types, later sorted: for flow that is [FC_FLOWCHART,
            // FC_PROCESS_LANDSCAPE].
            List<String> types = new ArrayList<String>(Arrays.asList(kind).subList(1, kind.length));
            types.remove(1);
            Collections.sort(types);
            // Each kind has a template, kind.cubettoxml, and a sample, kind_sample.cubettoxml.
            for (String name : new String[] { kind[0] + ".cubettoxml", kind[0] + "_sample.cubettoxml" }) {
                Project p = loadResource(name);
                Presentation pr = p.getAnyPresentation();
                assertNotNull(name, pr);
                // The presentation the project opens with has the kind's first presentation type.
                assertEquals(name, kind[1], pr.getPresentationType().getName("key"));
                // The first model type must carry a version under the kind's version key.
                assertNotNull(name, p.getModelTypes().get(0).getVersion(kind[2]));
                boolean sample = name.contains("_sample");
                List<String> offered = new ArrayList<String>(), held = new ArrayList<String>();
                for (de.selvira.fentaro.e3.PresentationType t : pr.getView().getViewType().getPresentationTypes())
                    offered.add(t.getName("key"));
                Collections.sort(offered);
                // The view type must offer exactly the kind's presentation types, compared as
                // sorted lists.
                assertEquals(name, types, offered);
                int links = 0;
                for (Presentation each : AutoLayoutPerDiagramTest.presentations(p)) {
                    held.add(each.getPresentationType().getName("key"));
                    // Every presentation of a sample holds at least 3 presentation objects, and
                    // every presentation of a template holds fewer.
                    assertEquals(name, sample, each.getPresentationObjects().size() >= 3);
                    for (PresentationObject po : each.getPresentationObjects()) {
                        assertNotNull(name, po.getPresentationObjectType());
                        // Each symbol's type belongs to the presentation type of the presentation
                        // that holds it.
                        assertSame(name, each.getPresentationType(), po.getPresentationObjectType().getPresentationType());
                        for (PresentationProperty pp : po.getPresentationProperties()) {
                            // each end of a connection points at the other end
                            assertSame(name, pp, pp.getDestination().getDestination());
                            // The property's type must be found again by its key on the symbol's
                            // own type.
                            assertNotNull(name, po.getPresentationObjectType().getPresentationPropertyType(
                                    pp.getPresentationPropertyType().getName("key"), "key"));
                            // Each end of a connection counts once, so one connection adds 2.
                            links++;
                        }
                    }
                }
                Collections.sort(held);
                // a sample shows each kind, a template holds the first one
                assertEquals(name, sample ? types : Arrays.asList(kind[1]), held);
                // Samples hold at least 4 connection ends, and templates fewer.
                assertEquals(name, sample, links >= 4);
            }
        }
        // a class has two symbols, so the object dialog offers the symbol type (J43)
        Project uml = loadResource("uml.cubettoxml");
        assertEquals(2, uml.getAnyPresentation().getPresentationType().getPresentationObjectTypes(
                uml.getModelTypes().get(0).getObjectType("UML20_CLASS", "key")).size());
    }

    @Test
    public void plainAndCompressedFilesBothImport() throws Exception {
        // The same UTF-8 bytes are written once plain and once through gzip, so both files hold
        // identical XML.
        byte[] xml = text("epk_sample.cubettoxml").getBytes(StandardCharsets.UTF_8);
        File plain = new File(dir, "plain.FentaroXML");
        Files.write(plain.toPath(), xml);
        File zipped = new File(dir, "zipped.FentaroZXML");
        try (GZIPOutputStream gz = new GZIPOutputStream(new FileOutputStream(zipped))) {
            gz.write(xml);
        }
        Project a = loadFile(plain);
        Project b = loadFile(zipped);
        // The sample's first model holds 13 objects, and both files must describe the same
        // project.
        assertEquals(13, a.getModelTypes().get(0).getModels().get(0).getObjects().size());
        assertEquals(describe(a), describe(b));
    }

    @Test
    public void olderVersionIsUpgradedOnImport() throws Exception {
        // The template's language version attribute is rewritten from 1.0.2 to 1.0.1, so the
        // importer sees an older file.
        String old = text("epk.cubettoxml").replace("languageVersion=\"1.0.2\"", "languageVersion=\"1.0.1\"");
        // Confirms the replacement took place; otherwise the upgrade would not run.
        assertTrue(old.contains("\"1.0.1\""));
        Project p = load(new ByteArrayInputStream(old.getBytes(StandardCharsets.UTF_8)));
        ModelType mt = p.getModelTypes().get(0);
        // The upgrade raises the version to 1.0.2, adds the META_OT_STATE type, and gives
        // META_OT_INFORMATION the META_PT_VERSION property.
        assertEquals("1.0.2", mt.getVersion("MM_EPK"));
        assertNotNull(mt.getObjectType("META_OT_STATE", "key"));
        assertNotNull(mt.getObjectType("META_OT_INFORMATION", "key").getPropertyType("META_PT_VERSION", "key"));

        // a current file is left as it is
        Project current = loadResource("epk.cubettoxml");
        // The same template at its current version has no META_OT_STATE, so that type comes only
        // from the upgrade.
        assertNull(current.getModelTypes().get(0).getObjectType("META_OT_STATE", "key"));
    }

    @Test
    public void brokenFileCreatesNothing() throws Exception {
        byte[] xml = text("epk_sample.cubettoxml").getBytes(StandardCharsets.UTF_8);
        // Keeping the first half of the bytes cuts the XML off mid-document.
        byte[] cut = Arrays.copyOf(xml, xml.length / 2);
        // The project count before the import, compared afterwards to show nothing was stored.
        int before = Project.getAll().size();
        RegistryMatcher matcher = new RegistryMatcher();
        matcher.bind(Integer.class, IntegerTransform.class);
        try {
            // Unlike load, this calls the importer directly, outside runInTransaction.
            ProjectXmlImporter.getInstance().readProject(new Persister(matcher),
                    ProjectXmlImporter.unwrapGzipStream(new ByteArrayInputStream(cut)));
            fail("a cut-off file must not import");
        } catch (Exception expected) {
            // the whole document is parsed before the first entity is made
        }
        // The count is unchanged, so the failed import left no project behind.
        assertEquals(before, Project.getAll().size());
    }

    @Test
    public void projectRenamedAfterFailedImportIsStoredOnce() throws Exception {
        Project project = loadResource("epk.cubettoxml");
        int before = Project.getAll().size();
        byte[] xml = text("epk_sample.cubettoxml").getBytes(StandardCharsets.UTF_8);
        try {
            // The truncated sample goes through load, whose wrapper turns the import failure into
            // a RuntimeException.
            load(new ByteArrayInputStream(Arrays.copyOf(xml, xml.length / 2)));
            fail("a cut-off file must not import");
        } catch (RuntimeException expected) {
            // thrown inside the import's transaction
        }
        // The rename runs in a new transaction after the failed one, on the project loaded before
        // it.
        DatabaseSession.getInstance().runInTransaction(() -> {
            project.setName("renamed");
            project.update();
        });
        // committed, not joined to a transaction left open, and not stored as a second project
        assertFalse(DatabaseSession.getInstance().entityManager.getTransaction().isActive());
        assertEquals(before, Project.getAll().size());
    }
}
