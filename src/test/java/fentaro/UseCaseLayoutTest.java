package fentaro;

import static org.junit.Assert.assertTrue;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.Project;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.junit.BeforeClass;
import org.junit.Test;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

/**
 * A use-case diagram opened in the editor and laid out there (UmlLayouter): the system "Shop" is drawn around both
 * of its use cases (UML20_USE_CASE__SYSTEM), the actors stay outside.
 */
public class UseCaseLayoutTest {
	static final String XML = """
<?xml version="1.0" encoding="UTF-8"?>
<projects exporter="Fentaro Windows" exporterVersion="5.0.0" id="1" name="X" xmlns="http://xml.selvira.de/mobileE3">
<project id="2"><name>X</name>
<modelType id="11" languageVersion="1.0.0" fentaroVersion="5.0.0"><name><key>MT_UML20</key><en>MT_UML20</en></name><viewType id="12"><name><key>UML20_VT</key><en>UML20_VT</en></name><presentationType id="13" standardPresentation="1" supportedLayoutOrientations="3"><name><key>UML20_USE_CASE_DIAGRAM</key><en>UML20_USE_CASE_DIAGRAM</en></name></presentationType></viewType>
<objectType id="14"><name><key>UML20_SYSTEM</key><en>UML20_SYSTEM</en></name><presentationObjectType id="15" presentationType="13"><name><key>UML20_SYSTEM</key><en>UML20_SYSTEM</en></name></presentationObjectType>
<propertyType id="16" min="0" max="1000"><name><key>OUT</key><en>OUT</en></name><presentationPropertyType id="17" presentationObjectType="15"><name><key>OUT</key><en>OUT</en></name></presentationPropertyType></propertyType>
<propertyType id="18" min="0" max="1000"><name><key>IN</key><en>IN</en></name><presentationPropertyType id="19" presentationObjectType="15"><name><key>IN</key><en>IN</en></name></presentationPropertyType></propertyType>
</objectType>
<objectType id="20"><name><key>UML20_USE_CASE</key><en>UML20_USE_CASE</en></name><presentationObjectType id="21" presentationType="13"><name><key>UML20_USE_CASE</key><en>UML20_USE_CASE</en></name></presentationObjectType>
<propertyType id="22" min="0" max="1000"><name><key>OUT</key><en>OUT</en></name><e3Range id="82" propertyType="34"/><presentationPropertyType id="23" presentationObjectType="21"><name><key>OUT</key><en>OUT</en></name></presentationPropertyType></propertyType>
<propertyType id="24" min="0" max="1000"><name><key>IN</key><en>IN</en></name><e3Range id="83" propertyType="36"/><presentationPropertyType id="25" presentationObjectType="21"><name><key>IN</key><en>IN</en></name></presentationPropertyType></propertyType>
<propertyType id="38" min="0" max="1000"><name><key>UML20_USE_CASE__SYSTEM</key><en>UML20_USE_CASE__SYSTEM</en></name><e3Range id="84" objectType="14"/><presentationPropertyType id="39" presentationObjectType="21"><name><key>UML20_USE_CASE__SYSTEM</key><en>UML20_USE_CASE__SYSTEM</en></name></presentationPropertyType></propertyType>
</objectType>
<objectType id="26"><name><key>UML20_AGENT</key><en>UML20_AGENT</en></name><presentationObjectType id="27" presentationType="13"><name><key>UML20_AGENT</key><en>UML20_AGENT</en></name></presentationObjectType>
<propertyType id="28" min="0" max="1000"><name><key>OUT</key><en>OUT</en></name><e3Range id="85" propertyType="34"/><presentationPropertyType id="29" presentationObjectType="27"><name><key>OUT</key><en>OUT</en></name></presentationPropertyType></propertyType>
<propertyType id="30" min="0" max="1000"><name><key>IN</key><en>IN</en></name><e3Range id="86" propertyType="36"/><presentationPropertyType id="31" presentationObjectType="27"><name><key>IN</key><en>IN</en></name></presentationPropertyType></propertyType>
</objectType>
<objectType id="32"><name><key>UML20_ASSOCIATION</key><en>UML20_ASSOCIATION</en></name><presentationObjectType id="33" presentationType="13"><name><key>UML20_ASSOCIATION</key><en>UML20_ASSOCIATION</en></name></presentationObjectType>
<propertyType id="34" min="0" max="1000"><name><key>UML20_PT_ASSOCIATION__SOURCE</key><en>UML20_PT_ASSOCIATION__SOURCE</en></name><e3Range id="87" propertyType="22"/><e3Range id="88" propertyType="28"/><presentationPropertyType id="35" presentationObjectType="33"><name><key>UML20_PT_ASSOCIATION__SOURCE</key><en>UML20_PT_ASSOCIATION__SOURCE</en></name></presentationPropertyType></propertyType>
<propertyType id="36" min="0" max="1000"><name><key>UML20_PT_ASSOCIATION__DRAIN</key><en>UML20_PT_ASSOCIATION__DRAIN</en></name><e3Range id="89" propertyType="24"/><e3Range id="90" propertyType="30"/><presentationPropertyType id="37" presentationObjectType="33"><name><key>UML20_PT_ASSOCIATION__DRAIN</key><en>UML20_PT_ASSOCIATION__DRAIN</en></name></presentationPropertyType></propertyType>
</objectType>
<model id="93"><name><en>Model</en></name><view id="92" viewType="12"><name><en>V</en></name><presentation id="91" presentationType="13" layoutOrientation="1" layoutMode="0"><name><en>P</en></name></presentation></view>
<object id="40" objectType="14"><name><en>Shop</en></name><presentationObject id="41" presentationObjectType="15" presentation="91"/></object>
<object id="42" objectType="20"><name><en>Order goods</en></name><e3Property id="50" propertyType="38" objectValue="40"/><e3Property id="58" propertyType="24" propertyValue="60"><presentationProperty id="59" presentationPropertyType="25" presentationObject="43" destination="61"/></e3Property><presentationObject id="43" presentationObjectType="21" presentation="91"/></object>
<object id="44" objectType="20"><name><en>Pay</en></name><e3Property id="51" propertyType="38" objectValue="40"/><e3Property id="68" propertyType="24" propertyValue="70"><presentationProperty id="69" presentationPropertyType="25" presentationObject="45" destination="71"/></e3Property><e3Property id="74" propertyType="22" propertyValue="76"><presentationProperty id="75" presentationPropertyType="23" presentationObject="45" destination="77"/></e3Property><presentationObject id="45" presentationObjectType="21" presentation="91"/></object>
<object id="46" objectType="26"><name><en>Customer</en></name><e3Property id="54" propertyType="28" propertyValue="56"><presentationProperty id="55" presentationPropertyType="29" presentationObject="47" destination="57"/></e3Property><e3Property id="64" propertyType="28" propertyValue="66"><presentationProperty id="65" presentationPropertyType="29" presentationObject="47" destination="67"/></e3Property><presentationObject id="47" presentationObjectType="27" presentation="91"/></object>
<object id="48" objectType="26"><name><en>Bank</en></name><e3Property id="78" propertyType="30" propertyValue="80"><presentationProperty id="79" presentationPropertyType="31" presentationObject="49" destination="81"/></e3Property><presentationObject id="49" presentationObjectType="27" presentation="91"/></object>
<object id="52" objectType="32"><name></name><e3Property id="56" propertyType="34" propertyValue="54"><presentationProperty id="57" presentationPropertyType="35" presentationObject="53" destination="55"/></e3Property><e3Property id="60" propertyType="36" propertyValue="58"><presentationProperty id="61" presentationPropertyType="37" presentationObject="53" destination="59"/></e3Property><presentationObject id="53" presentationObjectType="33" presentation="91"/></object>
<object id="62" objectType="32"><name></name><e3Property id="66" propertyType="34" propertyValue="64"><presentationProperty id="67" presentationPropertyType="35" presentationObject="63" destination="65"/></e3Property><e3Property id="70" propertyType="36" propertyValue="68"><presentationProperty id="71" presentationPropertyType="37" presentationObject="63" destination="69"/></e3Property><presentationObject id="63" presentationObjectType="33" presentation="91"/></object>
<object id="72" objectType="32"><name></name><e3Property id="76" propertyType="34" propertyValue="74"><presentationProperty id="77" presentationPropertyType="35" presentationObject="73" destination="75"/></e3Property><e3Property id="80" propertyType="36" propertyValue="78"><presentationProperty id="81" presentationPropertyType="37" presentationObject="73" destination="79"/></e3Property><presentationObject id="73" presentationObjectType="33" presentation="91"/></object>
</model></modelType></project></projects>
""";

	@BeforeClass
	public static void freshHome() throws Exception {
		EditorJobsTest.freshHome();
	}

	static boolean near(PresentationObjectRenderer node, MutablePoint p) {
		FloatRect b = ((ConnectorRenderer2) node).getViewBounds();
		return b.left - 2 <= p.x && p.x <= b.right + 2 && b.top - 2 <= p.y && p.y <= b.bottom + 2;
	}

	@Test
	public void systemBoxEnclosesItsUseCases() throws Exception {
		Project[] p = new Project[1];
		DatabaseSession.getInstance().runInTransaction(() -> {
			try {
				RegistryMatcher matcher = new RegistryMatcher();
				matcher.bind(Integer.class, IntegerTransform.class);
				p[0] = ProjectXmlImporter.getInstance().readProject(new Persister(matcher),
					new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		Presentation pr = p[0].getAnyPresentation();
		EditorJobsTest.fx(() -> {
			PresentationCanvas canvas = EditorJobsTest.canvasOf(EditorJobsTest.open(p[0]));
			FloatRect box = null;
			int useCases = 0;
			for (PresentationObject po : pr.getPresentationObjects())
				if (canvas.presentation.getRenderer(po) instanceof SystemBoundary)
					box = ((SystemBoundary) canvas.presentation.getRenderer(po)).getViewBounds();
			for (PresentationObject po : pr.getPresentationObjects()) {
				PresentationObjectRenderer r = canvas.presentation.getRenderer(po);
				if (r instanceof ConnectorRenderer) {
					// an association still ends at both of its nodes once the box is laid around the use cases
					java.util.List<MutablePoint> pts = ((ConnectorRenderer) r).getPoints();
					assertTrue("source end on its node", near(canvas.presentation.getRenderer(((ConnectorRenderer) r).getSourceObject(po)), pts.get(0)));
					assertTrue("target end on its node", near(canvas.presentation.getRenderer(((ConnectorRenderer) r).getTargetObject(po)), pts.get(pts.size() - 1)));
				}
				if (!(r instanceof ConnectorRenderer2) || r instanceof SystemBoundary)
					continue;
				FloatRect b = ((ConnectorRenderer2) r).getViewBounds();
				boolean inside = box.left <= b.left && box.top <= b.top && box.right >= b.right && box.bottom >= b.bottom;
				boolean apart = box.right <= b.left || b.right <= box.left || box.bottom <= b.top || b.bottom <= box.top;
				if (r instanceof UmlUseCaseRenderer) {
					useCases++;
					assertTrue(po.getObject().getName() + " inside the system box", inside);
				} else {
					assertTrue(po.getObject().getName() + " outside the system box", apart);
				}
			}
			assertTrue(useCases == 2);
			return null;
		});
	}
}
