/*
 * Converts an in-memory project graph into the generated XML element classes and writes the result
 * as gzip-compressed XML through the Simple XML Persister. The write method resets idMap, builds
 * the root element and descends through buildProject into buildModelType. That method walks view
 * types first, then object types with their presentation object types and property types, then the
 * models with their views, objects and property values. Each domain object gets a string id from
 * assignId when it is first met, and every cross reference is written as that same id, so
 * references resolve inside the file whichever side is visited first. The element builders that
 * call assignId depend on idMap having been set by write.
 */
package fentaro;

import de.selvira.fentaro.e3.BooleanProperty;
import de.selvira.fentaro.e3.BooleanRange;
import de.selvira.fentaro.e3.ColorProperty;
import de.selvira.fentaro.e3.ColorRange;
import de.selvira.fentaro.e3.DateProperty;
import de.selvira.fentaro.e3.DateRange;
import de.selvira.fentaro.e3.DoubleProperty;
import de.selvira.fentaro.e3.DoubleRange;
import de.selvira.fentaro.e3.DurationProperty;
import de.selvira.fentaro.e3.DurationRange;
import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.E3Range;
import de.selvira.fentaro.e3.IntProperty;
import de.selvira.fentaro.e3.IntRange;
import de.selvira.fentaro.e3.LinkProperty;
import de.selvira.fentaro.e3.LinkRange;
import de.selvira.fentaro.e3.LocalizedPropertyType;
import de.selvira.fentaro.e3.LocalizedStringProperty;
import de.selvira.fentaro.e3.Model;
import de.selvira.fentaro.e3.ModelType;
import de.selvira.fentaro.e3.ObjectType;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PresentationObjectType;
import de.selvira.fentaro.e3.PresentationProperty;
import de.selvira.fentaro.e3.PresentationPropertyType;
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
import de.selvira.e3xml.PresentationType;
import de.selvira.e3xml.PresentationTypeType;
import de.selvira.e3xml.Projects;
import de.selvira.e3xml.PropertyTypeType;
import de.selvira.e3xml.ViewTypeType;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import javax.xml.datatype.DatatypeFactory;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.transform.RegistryMatcher;

/**
 * Turns a fentaro project into the e3xml element tree and writes it as gzipped XML. All per-export
 * state lives in idMap, so one instance must not run two exports at the same time.
 */
public final class ProjectExporter
{
  private static DatatypeFactory datatypeFactory;

  /**
   * Maps each domain object met during the current export to its string id. write replaces it with
   * a fresh empty map at the start of each export, so ids restart at 1 for every file. Keys are
   * compared with equals and hashCode, so two distinct objects that compare equal share one id.
   * The field is null until the first write, and an assignId call before then throws
   * NullPointerException.
   */
  public HashMap<Object, String> idMap;

  /**
   * Shared exporter handed out by getInstance; the field is public, so other code can also read or
   * replace it directly.
   */
  public static ProjectExporter instance;

  /**
   * Creates the exporter on the first call and returns that same object on later calls, as long as
   * nothing has set the field back to null.
   */
  public static ProjectExporter getInstance()
  {
    if (instance == null)
    {
      instance = new ProjectExporter();
    }
    return instance;
  }

  /**
   * Writes the whole project to the given file as gzip-compressed XML. FileOutputStream creates or
   * truncates the file before anything is built, so an exception while building or serializing
   * propagates to the caller and leaves an empty or partly written file behind.
   */
  public void write(Project project, File file) throws Exception
  {
    RegistryMatcher rMatcher = new RegistryMatcher();
    rMatcher.bind(Integer.class, IntegerTransform.class);
    // The string given to Format becomes the XML declaration that the Persister writes before the
    // root element, and it names UTF-8 as the encoding.
    Serializer ser = new Persister(new Format("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>"));
    // The Persister writes into the gzip stream, which compresses into the file stream, so the XML
    // is never stored uncompressed on disk.
    FileOutputStream fos = new FileOutputStream(file);
    GZIPOutputStream gzipOS = new GZIPOutputStream(fos);
    // The reset has to come before the first assignId call: on the very first export idMap is
    // still null, and any earlier call would throw.
    idMap = new HashMap<Object, String>();
    Projects ps = new Projects();
    ps.setExporter("Fentaro Windows");
    ps.setExporterVersion("5.0.0");
    // The map is empty at this point, so the exporter itself becomes the first key and the root
    // element gets id "1"; buildProject keys the project next, which gives it "2" in a normal
    // export.
    ps.setId(assignId(this));
    ps.setName(project.getName());
    // The namespace set below as the default and target namespace is paired here with the location
    // of its schema file.
    ps.setSchemaLocation("http://xml.selvira.de/mobileE3 http://www.selvira.de/downloads/fentaro/schemas/mobileE3.xsd");
    ps.setXmlns("http://xml.selvira.de/mobileE3");
    ps.setXsi("http://www.w3.org/2001/XMLSchema-instance");
    ps.setTargetNamespace("http://xml.selvira.de/mobileE3");


    // The whole element tree, with all its ids, is built before serialization begins, so nothing
    // reaches the file until every reference has an id.
    ps.setProject(buildProject(project));
    ser.write(ps, gzipOS);
    // finish writes the remaining compressed data and the gzip trailer without closing the stream;
    // closing the file stream afterwards ends the file. Without finish the trailer would be
    // missing and the archive would be incomplete.
    gzipOS.finish();
    fos.close();


  }

  /**
   * Builds the project element with id, name, information, an optional modification time and one
   * model type element per model type. It is public, but it reads idMap through assignId, so write
   * or some other code must have set that map first.
   */
  public final Projects.Project buildProject(Project project)
  {
    Projects.Project p = new Projects.Project();
    p.setId(assignId(project));
    p.setName(project.getName());
    // The information value is copied straight from the project instead of going through
    // buildInformation as the type elements below do.
    p.setInformation(project.getInformation());
    // The modification time is written as milliseconds since the epoch, held in a BigDecimal; a
    // Date one and a half seconds after the epoch becomes 1500. When the date is null the
    // attribute stays unset.
    if (project.getModifiedAt() != null)
    {
      p.setModifiedAt(new BigDecimal(project.getModifiedAt().getTime()));
    }

    for (ModelType modelType : project.getModelTypes())
    {
      ModelTypeType mt = buildModelType(modelType);

      p.setModelType(mt);
    }

    return p;
  }

  /**
   * Builds one model type with its view types, object types and models, in that order. Because
   * view types are walked first, the presentation types that presentation object types, ranges and
   * presentations refer to usually have ids already; anything met first as a reference gets its id
   * at that point and keeps it when its own element is built later. The parameter named project
   * holds a ModelType.
   */
  private ModelTypeType buildModelType(ModelType project)
  {
    ModelTypeType ct = new ModelTypeType();
    ct.setId(assignId(project));
    ct.setName(ProjectExporter.buildName(project));
    ct.setInformation(ProjectExporter.buildInformation(project));
    // Language version and the two build values are copied as they are, without null checks in
    // this method.
    ct.setLanguageVersion(project.getLanguageVersion());
    ct.setFentaroBuild(project.getFentaroBuild());
    ct.setFentaroVersion(project.getFentaroVersion());

    // View types nest, and buildViewType recurses depth first, so a parent takes its id before its
    // children and their presentation types.
    for (ViewType v : project.getViewTypes())
    {
      ct.getViewType().add(buildViewType(v));
    }

    // The object type mapping inlined here gives the same output as buildObjectType, which
    // delegates to buildPropertyType and buildSuperObjectType. A change to the element shape has
    // to be made in both places to keep them matching.
    for (ObjectType o : project.getObjectTypes())
    {
      ObjectTypeType ot = new ObjectTypeType();

      ot.setId(assignId(o));
      ot.setName(ProjectExporter.buildName(o));
      ot.setInformation(ProjectExporter.buildInformation(o));
      // The abstract, readOnly and copyName flags are written as 1 only when true; false and null
      // both leave the attribute out, so a reader of the XML cannot tell them apart.
      if (o.getAbbstract() != null && o.getAbbstract())
      {
        ot.setAbstract(1);
      }
      if (o.getReadOnly() != null && o.getReadOnly())
      {
        ot.setReadOnly(1);
      }
      if (o.getCopyName() != null && o.getCopyName())
      {
        ot.setCopyName(1);
      }
      for (PresentationObjectType pot : o.getPresentationObjectTypes())
      {
        // Each presentation object type is nested under its object type with its own id, a
        // reference to its presentation type, localized texts and optional styling.
        PresentationObjectTypeType potn = new PresentationObjectTypeType();
        potn.setId(assignId(pot));
        // The presentation type is written by reference: assignId reuses the id it received during
        // the view type walk above, or assigns one now if that walk did not reach it.
        potn.setPresentationType(assignId(pot.getPresentationType()));
        potn.setName(ProjectExporter.buildName(pot));
        potn.setInformation(buildInformation(pot));
        // Fill and stroke are optional colors converted by toHexColor; for example the ARGB value
        // 0xFF102030 is written as "#102030FF". A null color leaves the attribute unset.
        if (pot.getFill() != null)
        {
          potn.setFill(ProjectExporter.toHexColor(pot.getFill()));
        }
        if (pot.getStroke() != null)
        {
          potn.setStroke(ProjectExporter.toHexColor(pot.getStroke()));
        }
        // Stroke width is copied unchanged, and only when it is present.
        if (pot.getStrokeWidth() != null)
        {
          potn.setStrokeWidth(pot.getStrokeWidth());
        }
        // Unlike the object type flags, gradient and glossy keep three states: true becomes 1,
        // false becomes 0 and null leaves the attribute out.
        if (pot.getGradient() != null)
        {
          potn.setGradient(pot.getGradient() ? 1 : 0);
        }
        if (pot.getGlossy() != null)
        {
          potn.setGlossy(pot.getGlossy() ? 1 : 0);
        }
        ot.getPresentationObjectType().add(potn);
      }

      // Each property type carries its localized name, information and group, optional flags and
      // limits, its typed ranges and its presentation property types; buildPropertyType holds the
      // same mapping as a separate method.
      for (PropertyType p : o.getPropertyTypes())
      {
        PropertyTypeType pt = new PropertyTypeType();
        pt.setId(assignId(p));
        pt.setName(buildName(p));
        pt.setInformation(buildInformation(p));
        // buildGroup reads the group label of each localized entry and sorts it by the same fixed
        // tag list that names use.
        pt.setGroup(buildGroup(p));
        // deleteObjectCascade and important become BigInteger.ONE only when true; false and null
        // both leave them unset.
        if (p.getDeleteObjectCascade() != null && p.getDeleteObjectCascade())
        {
          pt.setDeleteObjectCascade(BigInteger.ONE);
        }
        if (p.getImportant() != null && p.getImportant())
        {
          pt.setImportant(BigInteger.ONE);
        }
        // Index, max, min and succeeding are copied unchanged, each only when non-null; the value
        // read through getIndexx is stored with setIndex.
        if (p.getIndexx() != null)
        {
          pt.setIndex(p.getIndexx());
        }
        if (p.getMax() != null)
        {
          pt.setMax(p.getMax());
        }
        if (p.getMin() != null)
        {
          pt.setMin(p.getMin());
        }
        if (p.getSucceeding() != null)
        {
          pt.setSucceeding(p.getSucceeding());
        }
        // Boolean ranges carry no bounds, so each one writes only an id. That id is still taken
        // from idMap, which moves the numbering for everything built after it.
        for (BooleanRange br : p.getBooleanRanges())
        {
          PropertyTypeType.BooleanRange btr = new PropertyTypeType.BooleanRange();
          btr.setId(assignId(br));
          pt.setBooleanRange(btr);
        }

        // Double range bounds are handed to the setters directly, with no null test in this code.
        for (DoubleRange br : p.getDoubleRanges())
        {
          PropertyTypeType.DoubleRange btr = new PropertyTypeType.DoubleRange();
          btr.setId(assignId(br));
          btr.setMinValue(br.getMinValue());
          btr.setMaxValue(br.getMaxValue());
          pt.setDoubleRange(btr);
        }

        // Int range bounds are converted with BigInteger.valueOf, so a maximum of 10 becomes
        // BigInteger 10. Each bound is written only when present, so a range with neither bound
        // writes only its id.
        for (IntRange br : p.getIntRanges())
        {
          PropertyTypeType.IntRange btr = new PropertyTypeType.IntRange();
          btr.setId(assignId(br));

          if (br.getMinValue() != null)
          {
            btr.setMinValue(BigInteger.valueOf(br.getMinValue()));
          }
          if (br.getMaxValue() != null)
          {
            btr.setMaxValue(BigInteger.valueOf(br.getMaxValue()));
          }
          pt.setIntRange(btr);
        }

        // String ranges write optional minimum and maximum lengths exactly like the int range
        // bounds above.
        for (StringRange br : p.getStringRanges())
        {
          PropertyTypeType.StringRange btr = new PropertyTypeType.StringRange();
          btr.setId(assignId(br));
          if (br.getMinLength() != null)
          {
            btr.setMinLength(BigInteger.valueOf(br.getMinLength()));
          }
          if (br.getMaxLength() != null)
          {
            btr.setMaxLength(BigInteger.valueOf(br.getMaxLength()));
          }
          pt.setStringRange(btr);
        }

        // Link ranges, like boolean, duration and color ranges, write only an id.
        for (LinkRange br : p.getLinkRanges())
        {
          PropertyTypeType.LinkRange btr = new PropertyTypeType.LinkRange();
          btr.setId(assignId(br));
          pt.setLinkRange(btr);
        }

        // Date range bounds become epoch milliseconds in a BigDecimal, each only when present; a
        // minimum one minute after the epoch is written as 60000.
        for (DateRange br : p.getDateRanges())
        {
          PropertyTypeType.DateRange btr = new PropertyTypeType.DateRange();
          btr.setId(assignId(br));
          if (br.getMinDate() != null)
          {
            btr.setMinValue(new BigDecimal(br.getMinDate().getTime()));
          }
          if (br.getMaxDate() != null)
          {
            btr.setMaxValue(new BigDecimal(br.getMaxDate().getTime()));
          }

          pt.setDateRange(btr);
        }

        for (DurationRange br : p.getDurationRanges())
        {
          PropertyTypeType.DurationRange btr = new PropertyTypeType.DurationRange();
          btr.setId(assignId(br));
          pt.setDurationRange(btr);
        }

        // An E3 range writes fromCurrentPresentation as 1 only when true, then a single target
        // reference chosen in order: object type, then view type, then presentation type, then the
        // property branch. Once one branch is taken, the later targets are not written even if
        // they are set. Every E3 range is appended to the element's list.
        for (E3Range br : p.getE3Ranges())
        {
          PropertyTypeType.E3Range btr = new PropertyTypeType.E3Range();
          btr.setId(assignId(br));
          if (br.getFromCurrentPresentation() != null && br.getFromCurrentPresentation())
          {
            btr.setFromCurrentPresentation(BigInteger.ONE);
          }
          if (br.getObjectTypeRange() != null)
          {
            btr.setObjectType(assignId(br.getObjectTypeRange()));
          }
          else if (br.getViewTypeRange() != null)
          {
            btr.setViewType(assignId(br.getViewTypeRange()));
          }
          else if (br.getPresentationTypeRange() != null)
          {
            btr.setPresentationType(assignId(br.getPresentationTypeRange()));
          }
          else if (br.getPropertyType() != null)
          {
            btr.setPropertyType(assignId(br.getPropertyTypeRange()));
          }
          pt.getE3Range().add(btr);
        }

        for (ColorRange br : p.getColorRanges())
        {
          PropertyTypeType.ColorRange btr = new PropertyTypeType.ColorRange();
          btr.setId(assignId(br));
          pt.setColorRange(btr);
        }


        // Presentation property types are written with localized texts and a reference to their
        // presentation object type, which normally got its id in the presentation object type loop
        // above.
        for (PresentationPropertyType pp : p.getPresentationPropertyTypes())
        {
          PresentationPropertyTypeType ppt = new PresentationPropertyTypeType();
          ppt.setId(assignId(pp));
          ppt.setName(buildName(pp));
          ppt.setInformation(buildInformation(pp));;
          ppt.setPresentationObjectType(assignId(pp.getPresentationObjectType()));
          pt.getPresentationPropertyType().add(ppt);
        }
        ot.getPropertyType().add(pt);
      }
      // Super object types appear only as id references. An object type listed here before its own
      // element is built gets its id now and keeps it when that element is built.
      for (ObjectType so : o.getSuperObjectTypes())
      {
        ObjectTypeType.SuperObjectType sot = new ObjectTypeType.SuperObjectType();
        sot.setId(assignId(so));
        ot.getSuperObjectType().add(sot);
      }

      // Appending the object type after its children are built does not change any ids, since the
      // object type took its id before any of its children.
      ct.getObjectType().add(ot);
    }

    // Models are the instances built against this model type. This body repeats buildModel inline,
    // so the two must produce the same shape.
    for (Model m : project.getModels())
    {
      de.selvira.e3xml.ModelType mt = new de.selvira.e3xml.ModelType();

      mt.setId(assignId(m));
      mt.setName(buildName(m));
      mt.setInformation(buildInformation(m));
      // Views are built before objects, so presentations get their ids before the presentation
      // objects below refer to them.
      for (View v : m.getViews())
      {
        mt.getView().add(buildView(v));
      }

      // Each object writes its id, texts and a reference to its object type, then its property
      // values grouped by kind in a fixed order: date, duration, int, double, string, link,
      // boolean, E3 and color, and finally its presentation objects.
      for (de.selvira.fentaro.e3.Object o : m.getObjects())
      {
        de.selvira.e3xml.ObjectType ot = new de.selvira.e3xml.ObjectType();
        ot.setId(assignId(o));
        ot.setName(buildName(o));
        ot.setInformation(buildInformation(o));
        // The object type reference normally reuses the id given during the object type walk
        // above.
        ot.setObjectType(assignId(o.getObjectType()));
        // Each property element writes its own id and a reference to its property type even when
        // the value is null. A date value becomes epoch milliseconds, so a Date two seconds after
        // the epoch is written as 2000.
        for (DateProperty dp : o.getDateProperties())
        {
          de.selvira.e3xml.ObjectType.DateProperty dop = new de.selvira.e3xml.ObjectType.DateProperty();
          dop.setId(assignId(dp));
          dop.setPropertyType(assignId(dp.getPropertyType()));
          if (dp.getValue() != null)
          {
            dop.setValue(new BigDecimal(dp.getValue().getTime()));
          }
          ot.getDateProperty().add(dop);
        }

        // Duration values use the same getTime conversion to a BigDecimal as dates, and a null
        // value leaves only the id and type reference.
        for (DurationProperty dp : o.getDurationProperties())
        {
          de.selvira.e3xml.ObjectType.DurationProperty dop = new de.selvira.e3xml.ObjectType.DurationProperty();
          dop.setId(assignId(dp));
          dop.setPropertyType(assignId(dp.getPropertyType()));
          if (dp.getValue() != null)
          {
            dop.setValue(new BigDecimal(dp.getValue().getTime()));
          }
          ot.getDurationProperty().add(dop);
        }

        // Int values are written only when present; the property element itself is added either
        // way.
        for (IntProperty dp : o.getIntProperties())
        {
          de.selvira.e3xml.ObjectType.IntProperty op = new de.selvira.e3xml.ObjectType.IntProperty();
          op.setId(assignId(dp));
          op.setPropertyType(assignId(dp.getPropertyType()));
          if (dp.getValue() != null)
          {
            op.setValue(dp.getValue());
          }
          ot.getIntProperty().add(op);
        }

        // Double values are passed through without a null test.
        for (DoubleProperty dp : o.getDoubleProperties())
        {
          de.selvira.e3xml.ObjectType.DoubleProperty op = new de.selvira.e3xml.ObjectType.DoubleProperty();
          op.setId(assignId(dp));
          op.setPropertyType(assignId(dp.getPropertyType()));
          op.setValue(dp.getValue());
          ot.getDoubleProperty().add(op);
        }

        // String values are spread over one attribute per language tag instead of separate nested
        // elements.
        for (StringProperty dp : o.getStringProperties())
        {
          de.selvira.e3xml.ObjectType.StringProperty op = new de.selvira.e3xml.ObjectType.StringProperty();
          op.setId(assignId(dp));
          op.setPropertyType(assignId(dp.getPropertyType()));
          // Each localized entry is matched against a fixed tag list. The pseudo tag key fills the
          // key attribute, a tag outside the list or a null tag is dropped, and when a tag appears
          // twice the later entry overwrites the earlier one. An empty list leaves every language
          // attribute unset.
          for (LocalizedStringProperty lsp : dp.getLocalized())
          {
            if ("key".equals(lsp.getLocale()))
            {
              op.setKey(lsp.getValue());
            }
            else if ("zh-Hans".equals(lsp.getLocale()))
            {
              op.setZhHans(lsp.getValue());
            }
            else if ("de".equals(lsp.getLocale()))
            {
              op.setDe(lsp.getValue());
            }
            else if ("en".equals(lsp.getLocale()))
            {
              op.setEn(lsp.getValue());
            }
            else if ("ru".equals(lsp.getLocale()))
            {
              op.setRu(lsp.getValue());
            }
            else if ("es".equals(lsp.getLocale()))
            {
              op.setEs(lsp.getValue());
            }
            else if ("fr".equals(lsp.getLocale()))
            {
              op.setFr(lsp.getValue());
            }
            else if ("ja".equals(lsp.getLocale()))
            {
              op.setJa(lsp.getValue());
            }
            else if ("nl".equals(lsp.getLocale()))
            {
              op.setNl(lsp.getValue());
            }
            else if ("it".equals(lsp.getLocale()))
            {
              op.setIt(lsp.getValue());
            }
            else if ("pt".equals(lsp.getLocale()))
            {
              op.setPt(lsp.getValue());
            }
            else if ("pt-PT".equals(lsp.getLocale()))
            {
                op.setPtPT(lsp.getValue());
            }
            else if ("da".equals(lsp.getLocale()))
            {
              op.setDa(lsp.getValue());
            }
            else if ("fi".equals(lsp.getLocale()))
            {
              op.setFi(lsp.getValue());
            }
            else if ("nb".equals(lsp.getLocale()))
            {
              op.setNb(lsp.getValue());
            }
            else if ("sv".equals(lsp.getLocale()))
            {
              op.setSv(lsp.getValue());
            }
            else if ("ko".equals(lsp.getLocale()))
            {
              op.setKo(lsp.getValue());
            }
            else if ("zh-Hant".equals(lsp.getLocale()))
            {
              op.setZhHant(lsp.getValue());
            }
            else if ("pl".equals(lsp.getLocale()))
            {
              op.setPl(lsp.getValue());
            }
            else if ("uk".equals(lsp.getLocale()))
            {
              op.setUk(lsp.getValue());
            }
            else if ("tr".equals(lsp.getLocale()))
            {
              op.setTr(lsp.getValue());
            }
            else if ("ar".equals(lsp.getLocale()))
            {
              op.setAr(lsp.getValue());
            }
            else if ("hr".equals(lsp.getLocale()))
            {
              op.setHr(lsp.getValue());
            }
            else if ("cs".equals(lsp.getLocale()))
            {
              op.setCs(lsp.getValue());
            }
            else if ("el".equals(lsp.getLocale()))
            {
              op.setEl(lsp.getValue());
            }
            else if ("he".equals(lsp.getLocale()))
            {
              op.setHe(lsp.getValue());
            }
            else if ("ro".equals(lsp.getLocale()))
            {
              op.setRo(lsp.getValue());
            }
            else if ("sk".equals(lsp.getLocale()))
            {
              op.setSk(lsp.getValue());
            }
            else if ("th".equals(lsp.getLocale()))
            {
              op.setTh(lsp.getValue());
            }
            else if ("id".equals(lsp.getLocale()))
            {
                // The tag id is stored through setInd here, while names, information and groups
                // store the same tag through setId.
                op.setInd(lsp.getValue());
            }
            else if ("ms".equals(lsp.getLocale()))
            {
                op.setMs(lsp.getValue());
            }
            else if ("en-GB".equals(lsp.getLocale()))
            {
              op.setEnGB(lsp.getValue());
            }
            else if ("en-AU".equals(lsp.getLocale()))
            {
              op.setEnAU(lsp.getValue());
            }
            else if ("ca".equals(lsp.getLocale()))
            {
              op.setCa(lsp.getValue());
            }
            else if ("hu".equals(lsp.getLocale()))
            {
              op.setHu(lsp.getValue());
            }
            else if ("vi".equals(lsp.getLocale()))
            {
              op.setVi(lsp.getValue());
            }
          }
          ot.getStringProperty().add(op);
        }

        // Link values are copied as they are, null included.
        for (LinkProperty dp : o.getLinkProperties())
        {
          de.selvira.e3xml.ObjectType.LinkProperty op = new de.selvira.e3xml.ObjectType.LinkProperty();
          op.setId(assignId(dp));
          op.setPropertyType(assignId(dp.getPropertyType()));

          op.setValue(dp.getValue());
          ot.getLinkProperty().add(op);
        }

        // Boolean values are always written: true becomes 1, while false and null both become 0,
        // unlike the optional type flags, which are left out when not true.
        for (BooleanProperty dp : o.getBooleanProperties())
        {
          de.selvira.e3xml.ObjectType.BooleanProperty op = new de.selvira.e3xml.ObjectType.BooleanProperty();
          op.setId(assignId(dp));
          op.setPropertyType(assignId(dp.getPropertyType()));

          if (dp.getValue() != null && dp.getValue())
          {
            op.setValue(1);
          }
          else
          {
            op.setValue(0);
          }
          ot.getBooleanProperty().add(op);
        }

        // An E3 property points to one target by id, chosen in the order property, object, view,
        // presentation. The later candidates are skipped once one is found, and when all four are
        // null no value reference is written.
        for (E3Property dp : o.getE3Properties())
        {
          de.selvira.e3xml.ObjectType.E3Property op = new de.selvira.e3xml.ObjectType.E3Property();
          op.setId(assignId(dp));
          op.setPropertyType(assignId(dp.getPropertyType()));

          if (dp.getPropertyValue() != null)
          {
            op.setPropertyValue(assignId(dp.getPropertyValue()));
          }
          else if (dp.getObjectValue() != null)
          {
            op.setObjectValue(assignId(dp.getObjectValue()));
          }
          else if (dp.getViewValue() != null)
          {
            op.setViewValue(assignId(dp.getViewValue()));
          }
          else if (dp.getPresentationValue() != null)
          {
            op.setPresentationValue(assignId(dp.getPresentationValue()));
          }
          // Presentation properties are nested inside the E3 property, and each one links a
          // presentation property type and a presentation object by id.
          for (PresentationProperty pp : dp.getPresentationProperties())
          {
            de.selvira.e3xml.ObjectType.E3Property.PresentationProperty ppt = new de.selvira.e3xml.ObjectType.E3Property.PresentationProperty();
            ppt.setId(assignId(pp));
            ppt.setPresentationPropertyType(assignId(pp.getPresentationPropertyType()));
            ppt.setPresentationObject(assignId(pp.getPresentationObject()));
            // The destination reference is optional and is written only when present.
            if (pp.getDestination() != null)
            {
              ppt.setDestination(assignId(pp.getDestination()));
            }
            op.getPresentationProperty().add(ppt);
          }
          ot.getE3Property().add(op);
        }


        // Color values go through toHexColor without a null test here; a null color therefore
        // gives a null value rather than an error.
        for (ColorProperty dp : o.getColorProperties())
        {
          de.selvira.e3xml.ObjectType.ColorProperty op = new de.selvira.e3xml.ObjectType.ColorProperty();
          op.setId(assignId(dp));
          op.setPropertyType(assignId(dp.getPropertyType()));

          op.setValue(toHexColor(dp.getValue()));
          ot.getColorProperty().add(op);
        }


        // Presentation objects place the object inside a presentation. Each writes references to
        // its type and presentation, optional horizontal and vertical indexes, the same
        // three-state styling as presentation object types, and the bounds value copied without
        // conversion.
        for (PresentationObject po : o.getPresentationObjects())
        {
          de.selvira.e3xml.ObjectType.PresentationObject pop = new de.selvira.e3xml.ObjectType.PresentationObject();
          pop.setId(assignId(po));
          pop.setPresentationObjectType(assignId(po.getPresentationObjectType()));
          pop.setPresentation(assignId(po.getPresentation()));
          if (po.getHorizontalIndex() != null)
          {
            pop.setHorizontalIndex(po.getHorizontalIndex());
          }
          if (po.getVerticalIndex() != null)
          {
            pop.setVerticalIndex(po.getVerticalIndex());
          }
          if (po.getFill() != null)
          {
            pop.setFill(ProjectExporter.toHexColor(po.getFill()));
          }
          if (po.getStroke() != null)
          {
            pop.setStroke(ProjectExporter.toHexColor(po.getStroke()));
          }
          if (po.getStrokeWidth() != null)
          {
            pop.setStrokeWidth(po.getStrokeWidth());
          }
          if (po.getGradient() != null)
          {
            pop.setGradient(po.getGradient() ? 1 : 0);
          }
          if (po.getGlossy() != null)
          {
            pop.setGlossy(po.getGlossy() ? 1 : 0);
          }

          pop.setBounds(po.getBounds());
          ot.getPresentationObject().add(pop);
        }
        // The object is appended to the model only after all its child elements are complete.
        mt.getObject().add(ot);
      }
      ct.getModel().add(mt);
    }

    return ct;
  }


  /**
   * Builds one model element: views first, then objects with all their property values and
   * presentation objects. Its body matches the model loop in buildModelType, and its object loop
   * matches buildObject, including the order in which ids are taken.
   */
  private de.selvira.e3xml.ModelType buildModel(Model model)
  {
    de.selvira.e3xml.ModelType mt = new de.selvira.e3xml.ModelType();

    mt.setId(assignId(model));
    mt.setName(buildName(model));
    mt.setInformation(buildInformation(model));
    // Views recurse through buildView, so nested views and their presentations take ids before any
    // object of this model.
    for (View v : model.getViews())
    {
      mt.getView().add(buildView(v));
    }

    for (de.selvira.fentaro.e3.Object o : model.getObjects())
    {
      de.selvira.e3xml.ObjectType ot = new de.selvira.e3xml.ObjectType();
      ot.setId(assignId(o));
      ot.setName(buildName(o));
      ot.setInformation(buildInformation(o));
      ot.setObjectType(assignId(o.getObjectType()));
      for (DateProperty dp : o.getDateProperties())
      {
        de.selvira.e3xml.ObjectType.DateProperty dop = new de.selvira.e3xml.ObjectType.DateProperty();
        dop.setId(assignId(dp));
        dop.setPropertyType(assignId(dp.getPropertyType()));
        if (dp.getValue() != null)
        {
          dop.setValue(new BigDecimal(dp.getValue().getTime()));
        }
        ot.getDateProperty().add(dop);
      }

      for (DurationProperty dp : o.getDurationProperties())
      {
        de.selvira.e3xml.ObjectType.DurationProperty dop = new de.selvira.e3xml.ObjectType.DurationProperty();
        dop.setId(assignId(dp));
        dop.setPropertyType(assignId(dp.getPropertyType()));
        if (dp.getValue() != null)
        {
          dop.setValue(new BigDecimal(dp.getValue().getTime()));
        }
        ot.getDurationProperty().add(dop);
      }

      for (IntProperty dp : o.getIntProperties())
      {
        de.selvira.e3xml.ObjectType.IntProperty op = new de.selvira.e3xml.ObjectType.IntProperty();
        op.setId(assignId(dp));
        op.setPropertyType(assignId(dp.getPropertyType()));
        if (dp.getValue() != null)
        {
          op.setValue(dp.getValue());
        }
        ot.getIntProperty().add(op);
      }

      for (DoubleProperty dp : o.getDoubleProperties())
      {
        de.selvira.e3xml.ObjectType.DoubleProperty op = new de.selvira.e3xml.ObjectType.DoubleProperty();
        op.setId(assignId(dp));
        op.setPropertyType(assignId(dp.getPropertyType()));
        op.setValue(dp.getValue());
        ot.getDoubleProperty().add(op);
      }

      for (StringProperty dp : o.getStringProperties())
      {
        de.selvira.e3xml.ObjectType.StringProperty op = new de.selvira.e3xml.ObjectType.StringProperty();
        op.setId(assignId(dp));
        op.setPropertyType(assignId(dp.getPropertyType()));
        // Same tag dispatch as the string loop in buildModelType: unknown or null tags are
        // skipped, and a repeated tag keeps the later value.
        for (LocalizedStringProperty lsp : dp.getLocalized())
        {
          if ("key".equals(lsp.getLocale()))
          {
            op.setKey(lsp.getValue());
          }
          else if ("zh-Hans".equals(lsp.getLocale()))
          {
            op.setZhHans(lsp.getValue());
          }
          else if ("de".equals(lsp.getLocale()))
          {
            op.setDe(lsp.getValue());
          }
          else if ("en".equals(lsp.getLocale()))
          {
            op.setEn(lsp.getValue());
          }
          else if ("ru".equals(lsp.getLocale()))
          {
            op.setRu(lsp.getValue());
          }
          else if ("es".equals(lsp.getLocale()))
          {
            op.setEs(lsp.getValue());
          }
          else if ("fr".equals(lsp.getLocale()))
          {
            op.setFr(lsp.getValue());
          }
          else if ("ja".equals(lsp.getLocale()))
          {
            op.setJa(lsp.getValue());
          }
          else if ("nl".equals(lsp.getLocale()))
          {
            op.setNl(lsp.getValue());
          }
          else if ("it".equals(lsp.getLocale()))
          {
            op.setIt(lsp.getValue());
          }
          else if ("pt".equals(lsp.getLocale()))
          {
            op.setPt(lsp.getValue());
          }
          else if ("pt-PT".equals(lsp.getLocale()))
          {
            op.setPtPT(lsp.getValue());
          }
          else if ("da".equals(lsp.getLocale()))
          {
            op.setDa(lsp.getValue());
          }
          else if ("fi".equals(lsp.getLocale()))
          {
            op.setFi(lsp.getValue());
          }
          else if ("nb".equals(lsp.getLocale()))
          {
            op.setNb(lsp.getValue());
          }
          else if ("sv".equals(lsp.getLocale()))
          {
            op.setSv(lsp.getValue());
          }
          else if ("ko".equals(lsp.getLocale()))
          {
            op.setKo(lsp.getValue());
          }
          else if ("zh-Hant".equals(lsp.getLocale()))
          {
            op.setZhHant(lsp.getValue());
          }
          else if ("pl".equals(lsp.getLocale()))
          {
            op.setPl(lsp.getValue());
          }
          else if ("uk".equals(lsp.getLocale()))
          {
            op.setUk(lsp.getValue());
          }
          else if ("tr".equals(lsp.getLocale()))
          {
            op.setTr(lsp.getValue());
          }
          else if ("ar".equals(lsp.getLocale()))
          {
            op.setAr(lsp.getValue());
          }
          else if ("hr".equals(lsp.getLocale()))
          {
            op.setHr(lsp.getValue());
          }
          else if ("cs".equals(lsp.getLocale()))
          {
            op.setCs(lsp.getValue());
          }
          else if ("el".equals(lsp.getLocale()))
          {
            op.setEl(lsp.getValue());
          }
          else if ("he".equals(lsp.getLocale()))
          {
            op.setHe(lsp.getValue());
          }
          else if ("ro".equals(lsp.getLocale()))
          {
            op.setRo(lsp.getValue());
          }
          else if ("sk".equals(lsp.getLocale()))
          {
            op.setSk(lsp.getValue());
          }
          else if ("th".equals(lsp.getLocale()))
          {
            op.setTh(lsp.getValue());
          }
          else if ("id".equals(lsp.getLocale()))
          {
            op.setInd(lsp.getValue());
          }
          else if ("ms".equals(lsp.getLocale()))
          {
            op.setMs(lsp.getValue());
          }
          else if ("en-GB".equals(lsp.getLocale()))
          {
            op.setEnGB(lsp.getValue());
          }
          else if ("en-AU".equals(lsp.getLocale()))
          {
            op.setEnAU(lsp.getValue());
          }
          else if ("ca".equals(lsp.getLocale()))
          {
            op.setCa(lsp.getValue());
          }
          else if ("hu".equals(lsp.getLocale()))
          {
            op.setHu(lsp.getValue());
          }
          else if ("vi".equals(lsp.getLocale()))
          {
            op.setVi(lsp.getValue());
          }
        }
        ot.getStringProperty().add(op);
      }

      for (LinkProperty dp : o.getLinkProperties())
      {
        de.selvira.e3xml.ObjectType.LinkProperty op = new de.selvira.e3xml.ObjectType.LinkProperty();
        op.setId(assignId(dp));
        op.setPropertyType(assignId(dp.getPropertyType()));

        op.setValue(dp.getValue());
        ot.getLinkProperty().add(op);
      }

      for (BooleanProperty dp : o.getBooleanProperties())
      {
        de.selvira.e3xml.ObjectType.BooleanProperty op = new de.selvira.e3xml.ObjectType.BooleanProperty();
        op.setId(assignId(dp));
        op.setPropertyType(assignId(dp.getPropertyType()));

        // Null and false are both written as 0, so the value attribute is always present.
        if (dp.getValue() != null && dp.getValue())
        {
          op.setValue(1);
        }
        else
        {
          op.setValue(0);
        }
        ot.getBooleanProperty().add(op);
      }

      for (E3Property dp : o.getE3Properties())
      {
        de.selvira.e3xml.ObjectType.E3Property op = new de.selvira.e3xml.ObjectType.E3Property();
        op.setId(assignId(dp));
        op.setPropertyType(assignId(dp.getPropertyType()));

        // The first non-null target wins, in the order property, object, view, presentation.
        if (dp.getPropertyValue() != null)
        {
          op.setPropertyValue(assignId(dp.getPropertyValue()));
        }
        else if (dp.getObjectValue() != null)
        {
          op.setObjectValue(assignId(dp.getObjectValue()));
        }
        else if (dp.getViewValue() != null)
        {
          op.setViewValue(assignId(dp.getViewValue()));
        }
        else if (dp.getPresentationValue() != null)
        {
          op.setPresentationValue(assignId(dp.getPresentationValue()));
        }
        for (PresentationProperty pp : dp.getPresentationProperties())
        {
          de.selvira.e3xml.ObjectType.E3Property.PresentationProperty ppt = new de.selvira.e3xml.ObjectType.E3Property.PresentationProperty();
          ppt.setId(assignId(pp));
          ppt.setPresentationPropertyType(assignId(pp.getPresentationPropertyType()));
          ppt.setPresentationObject(assignId(pp.getPresentationObject()));
          if (pp.getDestination() != null)
          {
            ppt.setDestination(assignId(pp.getDestination()));
          }
          op.getPresentationProperty().add(ppt);
        }
        ot.getE3Property().add(op);
      }


      for (ColorProperty dp : o.getColorProperties())
      {
        de.selvira.e3xml.ObjectType.ColorProperty op = new de.selvira.e3xml.ObjectType.ColorProperty();
        op.setId(assignId(dp));
        op.setPropertyType(assignId(dp.getPropertyType()));

        op.setValue(toHexColor(dp.getValue()));
        ot.getColorProperty().add(op);
      }


      for (PresentationObject po : o.getPresentationObjects())
      {
        de.selvira.e3xml.ObjectType.PresentationObject pop = new de.selvira.e3xml.ObjectType.PresentationObject();
        pop.setId(assignId(po));
        pop.setPresentationObjectType(assignId(po.getPresentationObjectType()));
        pop.setPresentation(assignId(po.getPresentation()));
        if (po.getHorizontalIndex() != null)
        {
          pop.setHorizontalIndex(po.getHorizontalIndex());
        }
        if (po.getVerticalIndex() != null)
        {
          pop.setVerticalIndex(po.getVerticalIndex());
        }
        if (po.getFill() != null)
        {
          pop.setFill(ProjectExporter.toHexColor(po.getFill()));
        }
        if (po.getStroke() != null)
        {
          pop.setStroke(ProjectExporter.toHexColor(po.getStroke()));
        }
        if (po.getStrokeWidth() != null)
        {
          pop.setStrokeWidth(po.getStrokeWidth());
        }
        if (po.getGradient() != null)
        {
          pop.setGradient(po.getGradient() ? 1 : 0);
        }
        if (po.getGlossy() != null)
        {
          pop.setGlossy(po.getGlossy() ? 1 : 0);
        }

        // Bounds are copied without any conversion.
        pop.setBounds(po.getBounds());
        ot.getPresentationObject().add(pop);
      }
      mt.getObject().add(ot);
    }

    return mt;
  }


  /**
   * Builds a single object element with its property values and presentation objects, using the
   * same field order and id order as the object loop of buildModel. The single-value builders
   * below produce each of these child elements on their own.
   */
  private de.selvira.e3xml.ObjectType buildObject(de.selvira.fentaro.e3.Object o)
  {
    de.selvira.e3xml.ObjectType ot = new de.selvira.e3xml.ObjectType();
    ot.setId(assignId(o));
    ot.setName(buildName(o));
    ot.setInformation(buildInformation(o));
    ot.setObjectType(assignId(o.getObjectType()));
    for (DateProperty dp : o.getDateProperties())
    {
      de.selvira.e3xml.ObjectType.DateProperty dop = new de.selvira.e3xml.ObjectType.DateProperty();
      dop.setId(assignId(dp));
      dop.setPropertyType(assignId(dp.getPropertyType()));
      if (dp.getValue() != null)
      {
        dop.setValue(new BigDecimal(dp.getValue().getTime()));
      }
      ot.getDateProperty().add(dop);
    }

    for (DurationProperty dp : o.getDurationProperties())
    {
      de.selvira.e3xml.ObjectType.DurationProperty dop = new de.selvira.e3xml.ObjectType.DurationProperty();
      dop.setId(assignId(dp));
      dop.setPropertyType(assignId(dp.getPropertyType()));
      if (dp.getValue() != null)
      {
        dop.setValue(new BigDecimal(dp.getValue().getTime()));
      }
      ot.getDurationProperty().add(dop);
    }

    for (IntProperty dp : o.getIntProperties())
    {
      de.selvira.e3xml.ObjectType.IntProperty op = new de.selvira.e3xml.ObjectType.IntProperty();
      op.setId(assignId(dp));
      op.setPropertyType(assignId(dp.getPropertyType()));
      if (dp.getValue() != null)
      {
        op.setValue(dp.getValue());
      }
      ot.getIntProperty().add(op);
    }

    for (DoubleProperty dp : o.getDoubleProperties())
    {
      de.selvira.e3xml.ObjectType.DoubleProperty op = new de.selvira.e3xml.ObjectType.DoubleProperty();
      op.setId(assignId(dp));
      op.setPropertyType(assignId(dp.getPropertyType()));
      op.setValue(dp.getValue());
      ot.getDoubleProperty().add(op);
    }

    for (StringProperty dp : o.getStringProperties())
    {
      de.selvira.e3xml.ObjectType.StringProperty op = new de.selvira.e3xml.ObjectType.StringProperty();
      op.setId(assignId(dp));
      op.setPropertyType(assignId(dp.getPropertyType()));
      // Localized entries are matched in list order, so with two entries for one tag the later
      // value is kept.
      for (LocalizedStringProperty lsp : dp.getLocalized())
      {
        if ("key".equals(lsp.getLocale()))
        {
          op.setKey(lsp.getValue());
        }
        else if ("zh-Hans".equals(lsp.getLocale()))
        {
          op.setZhHans(lsp.getValue());
        }
        else if ("de".equals(lsp.getLocale()))
        {
          op.setDe(lsp.getValue());
        }
        else if ("en".equals(lsp.getLocale()))
        {
          op.setEn(lsp.getValue());
        }
        else if ("ru".equals(lsp.getLocale()))
        {
          op.setRu(lsp.getValue());
        }
        else if ("es".equals(lsp.getLocale()))
        {
          op.setEs(lsp.getValue());
        }
        else if ("fr".equals(lsp.getLocale()))
        {
          op.setFr(lsp.getValue());
        }
        else if ("ja".equals(lsp.getLocale()))
        {
          op.setJa(lsp.getValue());
        }
        else if ("nl".equals(lsp.getLocale()))
        {
          op.setNl(lsp.getValue());
        }
        else if ("it".equals(lsp.getLocale()))
        {
          op.setIt(lsp.getValue());
        }
        else if ("pt".equals(lsp.getLocale()))
        {
          op.setPt(lsp.getValue());
        }
        else if ("pt-PT".equals(lsp.getLocale()))
        {
          op.setPtPT(lsp.getValue());
        }
        else if ("da".equals(lsp.getLocale()))
        {
          op.setDa(lsp.getValue());
        }
        else if ("fi".equals(lsp.getLocale()))
        {
          op.setFi(lsp.getValue());
        }
        else if ("nb".equals(lsp.getLocale()))
        {
          op.setNb(lsp.getValue());
        }
        else if ("sv".equals(lsp.getLocale()))
        {
          op.setSv(lsp.getValue());
        }
        else if ("ko".equals(lsp.getLocale()))
        {
          op.setKo(lsp.getValue());
        }
        else if ("zh-Hant".equals(lsp.getLocale()))
        {
          op.setZhHant(lsp.getValue());
        }
        else if ("pl".equals(lsp.getLocale()))
        {
          op.setPl(lsp.getValue());
        }
        else if ("uk".equals(lsp.getLocale()))
        {
          op.setUk(lsp.getValue());
        }
        else if ("tr".equals(lsp.getLocale()))
        {
          op.setTr(lsp.getValue());
        }
        else if ("ar".equals(lsp.getLocale()))
        {
          op.setAr(lsp.getValue());
        }
        else if ("hr".equals(lsp.getLocale()))
        {
          op.setHr(lsp.getValue());
        }
        else if ("cs".equals(lsp.getLocale()))
        {
          op.setCs(lsp.getValue());
        }
        else if ("el".equals(lsp.getLocale()))
        {
          op.setEl(lsp.getValue());
        }
        else if ("he".equals(lsp.getLocale()))
        {
          op.setHe(lsp.getValue());
        }
        else if ("ro".equals(lsp.getLocale()))
        {
          op.setRo(lsp.getValue());
        }
        else if ("sk".equals(lsp.getLocale()))
        {
          op.setSk(lsp.getValue());
        }
        else if ("th".equals(lsp.getLocale()))
        {
          op.setTh(lsp.getValue());
        }
        else if ("id".equals(lsp.getLocale()))
        {
          op.setInd(lsp.getValue());
        }
        else if ("ms".equals(lsp.getLocale()))
        {
          op.setMs(lsp.getValue());
        }
        else if ("en-GB".equals(lsp.getLocale()))
        {
          op.setEnGB(lsp.getValue());
        }
        else if ("en-AU".equals(lsp.getLocale()))
        {
          op.setEnAU(lsp.getValue());
        }
        else if ("ca".equals(lsp.getLocale()))
        {
          op.setCa(lsp.getValue());
        }
        else if ("hu".equals(lsp.getLocale()))
        {
          op.setHu(lsp.getValue());
        }
        else if ("vi".equals(lsp.getLocale()))
        {
          op.setVi(lsp.getValue());
        }
      }
      ot.getStringProperty().add(op);
    }

    for (LinkProperty dp : o.getLinkProperties())
    {
      de.selvira.e3xml.ObjectType.LinkProperty op = new de.selvira.e3xml.ObjectType.LinkProperty();
      op.setId(assignId(dp));
      op.setPropertyType(assignId(dp.getPropertyType()));

      op.setValue(dp.getValue());
      ot.getLinkProperty().add(op);
    }

    for (BooleanProperty dp : o.getBooleanProperties())
    {
      de.selvira.e3xml.ObjectType.BooleanProperty op = new de.selvira.e3xml.ObjectType.BooleanProperty();
      op.setId(assignId(dp));
      op.setPropertyType(assignId(dp.getPropertyType()));

      // Null and false both become 0, so the value attribute is always set.
      if (dp.getValue() != null && dp.getValue())
      {
        op.setValue(1);
      }
      else
      {
        op.setValue(0);
      }
      ot.getBooleanProperty().add(op);
    }

    for (E3Property dp : o.getE3Properties())
    {
      de.selvira.e3xml.ObjectType.E3Property op = new de.selvira.e3xml.ObjectType.E3Property();
      op.setId(assignId(dp));
      op.setPropertyType(assignId(dp.getPropertyType()));

      if (dp.getPropertyValue() != null)
      {
        op.setPropertyValue(assignId(dp.getPropertyValue()));
      }
      else if (dp.getObjectValue() != null)
      {
        op.setObjectValue(assignId(dp.getObjectValue()));
      }
      else if (dp.getViewValue() != null)
      {
        op.setViewValue(assignId(dp.getViewValue()));
      }
      else if (dp.getPresentationValue() != null)
      {
        op.setPresentationValue(assignId(dp.getPresentationValue()));
      }
      for (PresentationProperty pp : dp.getPresentationProperties())
      {
        de.selvira.e3xml.ObjectType.E3Property.PresentationProperty ppt = new de.selvira.e3xml.ObjectType.E3Property.PresentationProperty();
        ppt.setId(assignId(pp));
        ppt.setPresentationPropertyType(assignId(pp.getPresentationPropertyType()));
        ppt.setPresentationObject(assignId(pp.getPresentationObject()));
        if (pp.getDestination() != null)
        {
          ppt.setDestination(assignId(pp.getDestination()));
        }
        op.getPresentationProperty().add(ppt);
      }
      ot.getE3Property().add(op);
    }


    for (ColorProperty dp : o.getColorProperties())
    {
      de.selvira.e3xml.ObjectType.ColorProperty op = new de.selvira.e3xml.ObjectType.ColorProperty();
      op.setId(assignId(dp));
      op.setPropertyType(assignId(dp.getPropertyType()));

      op.setValue(toHexColor(dp.getValue()));
      ot.getColorProperty().add(op);
    }


    for (PresentationObject po : o.getPresentationObjects())
    {
      de.selvira.e3xml.ObjectType.PresentationObject pop = new de.selvira.e3xml.ObjectType.PresentationObject();
      pop.setId(assignId(po));
      pop.setPresentationObjectType(assignId(po.getPresentationObjectType()));
      pop.setPresentation(assignId(po.getPresentation()));
      if (po.getHorizontalIndex() != null)
      {
        pop.setHorizontalIndex(po.getHorizontalIndex());
      }
      if (po.getVerticalIndex() != null)
      {
        pop.setVerticalIndex(po.getVerticalIndex());
      }
      if (po.getFill() != null)
      {
        pop.setFill(ProjectExporter.toHexColor(po.getFill()));
      }
      if (po.getStroke() != null)
      {
        pop.setStroke(ProjectExporter.toHexColor(po.getStroke()));
      }
      if (po.getStrokeWidth() != null)
      {
        pop.setStrokeWidth(po.getStrokeWidth());
      }
      if (po.getGradient() != null)
      {
        pop.setGradient(po.getGradient() ? 1 : 0);
      }
      if (po.getGlossy() != null)
      {
        pop.setGlossy(po.getGlossy() ? 1 : 0);
      }

      pop.setBounds(po.getBounds());
      ot.getPresentationObject().add(pop);
    }
    return ot;
  }


  /**
   * Builds one boolean property element: true becomes 1, and null and false both become 0.
   */
  private de.selvira.e3xml.ObjectType.BooleanProperty buildBooleanProperty(BooleanProperty dp)
  {
    de.selvira.e3xml.ObjectType.BooleanProperty op = new de.selvira.e3xml.ObjectType.BooleanProperty();
    op.setId(assignId(dp));
    op.setPropertyType(assignId(dp.getPropertyType()));

    if (dp.getValue() != null && dp.getValue())
    {
      op.setValue(1);
    }
    else
    {
      op.setValue(0);
    }
    return op;
  }

  /**
   * Builds one date property element; the value, when present, is written as epoch milliseconds,
   * so a Date one second after the epoch gives 1000.
   */
  private de.selvira.e3xml.ObjectType.DateProperty buildDateProperty(DateProperty dp)
  {
    de.selvira.e3xml.ObjectType.DateProperty dop = new de.selvira.e3xml.ObjectType.DateProperty();
    dop.setId(assignId(dp));
    dop.setPropertyType(assignId(dp.getPropertyType()));
    if (dp.getValue() != null)
    {
      dop.setValue(new BigDecimal(dp.getValue().getTime()));
    }
    return dop;
  }

  /**
   * Builds one duration property element with the same getTime conversion as dates, leaving the
   * value unset when it is null.
   */
  private de.selvira.e3xml.ObjectType.DurationProperty buildDurationProperty(DurationProperty dp)
  {
    de.selvira.e3xml.ObjectType.DurationProperty dop = new de.selvira.e3xml.ObjectType.DurationProperty();
    dop.setId(assignId(dp));
    dop.setPropertyType(assignId(dp.getPropertyType()));
    if (dp.getValue() != null)
    {
      dop.setValue(new BigDecimal(dp.getValue().getTime()) );
    }
    return dop;
  }

  /**
   * Builds one int property element, writing the value only when present.
   */
  private de.selvira.e3xml.ObjectType.IntProperty buildIntProperty(IntProperty dp)
  {
    de.selvira.e3xml.ObjectType.IntProperty op = new de.selvira.e3xml.ObjectType.IntProperty();
    op.setId(assignId(dp));
    op.setPropertyType(assignId(dp.getPropertyType()));
    if (dp.getValue() != null)
    {
      op.setValue(dp.getValue());
    }
    return op;
  }

  /**
   * Builds one double property element; the value is passed on without a null test.
   */
  private de.selvira.e3xml.ObjectType.DoubleProperty buildDoubleProperty(DoubleProperty dp)
  {
    de.selvira.e3xml.ObjectType.DoubleProperty op = new de.selvira.e3xml.ObjectType.DoubleProperty();
    op.setId(assignId(dp));
    op.setPropertyType(assignId(dp.getPropertyType()));
    op.setValue(dp.getValue());
    return op;
  }

  /**
   * Builds one color property element, converting the value with toHexColor, which returns null
   * for a null color.
   */
  private de.selvira.e3xml.ObjectType.ColorProperty buildColorProperty(ColorProperty dp)
  {
    de.selvira.e3xml.ObjectType.ColorProperty op = new de.selvira.e3xml.ObjectType.ColorProperty();
    op.setId(assignId(dp));
    op.setPropertyType(assignId(dp.getPropertyType()));
    op.setValue(toHexColor(dp.getValue()));
    return op;
  }

  /**
   * Builds one string property element, spreading its localized values over one attribute per
   * known language tag. Unknown or null tags are dropped, and a repeated tag keeps the later
   * value.
   */
  private de.selvira.e3xml.ObjectType.StringProperty buildStringProperty(StringProperty dp)
  {
    de.selvira.e3xml.ObjectType.StringProperty op = new de.selvira.e3xml.ObjectType.StringProperty();
    op.setId(assignId(dp));
    op.setPropertyType(assignId(dp.getPropertyType()));
    for (LocalizedStringProperty lsp : dp.getLocalized())
    {
      if ("key".equals(lsp.getLocale()))
      {
        op.setKey(lsp.getValue());
      }
      else if ("zh-Hans".equals(lsp.getLocale()))
      {
        op.setZhHans(lsp.getValue());
      }
      else if ("de".equals(lsp.getLocale()))
      {
        op.setDe(lsp.getValue());
      }
      else if ("en".equals(lsp.getLocale()))
      {
        op.setEn(lsp.getValue());
      }
      else if ("ru".equals(lsp.getLocale()))
      {
        op.setRu(lsp.getValue());
      }
      else if ("es".equals(lsp.getLocale()))
      {
        op.setEs(lsp.getValue());
      }
      else if ("fr".equals(lsp.getLocale()))
      {
        op.setFr(lsp.getValue());
      }
      else if ("ja".equals(lsp.getLocale()))
      {
        op.setJa(lsp.getValue());
      }
      else if ("nl".equals(lsp.getLocale()))
      {
        op.setNl(lsp.getValue());
      }
      else if ("it".equals(lsp.getLocale()))
      {
        op.setIt(lsp.getValue());
      }
      else if ("pt".equals(lsp.getLocale()))
      {
        op.setPt(lsp.getValue());
      }
      else if ("pt-PT".equals(lsp.getLocale()))
      {
        op.setPtPT(lsp.getValue());
      }
      else if ("da".equals(lsp.getLocale()))
      {
        op.setDa(lsp.getValue());
      }
      else if ("fi".equals(lsp.getLocale()))
      {
        op.setFi(lsp.getValue());
      }
      else if ("nb".equals(lsp.getLocale()))
      {
        op.setNb(lsp.getValue());
      }
      else if ("sv".equals(lsp.getLocale()))
      {
        op.setSv(lsp.getValue());
      }
      else if ("ko".equals(lsp.getLocale()))
      {
        op.setKo(lsp.getValue());
      }
      else if ("zh-Hant".equals(lsp.getLocale()))
      {
        op.setZhHant(lsp.getValue());
      }
      else if ("pl".equals(lsp.getLocale()))
      {
        op.setPl(lsp.getValue());
      }
      else if ("uk".equals(lsp.getLocale()))
      {
        op.setUk(lsp.getValue());
      }
      else if ("tr".equals(lsp.getLocale()))
      {
        op.setTr(lsp.getValue());
      }
      else if ("ar".equals(lsp.getLocale()))
      {
        op.setAr(lsp.getValue());
      }
      else if ("hr".equals(lsp.getLocale()))
      {
        op.setHr(lsp.getValue());
      }
      else if ("cs".equals(lsp.getLocale()))
      {
        op.setCs(lsp.getValue());
      }
      else if ("el".equals(lsp.getLocale()))
      {
        op.setEl(lsp.getValue());
      }
      else if ("he".equals(lsp.getLocale()))
      {
        op.setHe(lsp.getValue());
      }
      else if ("ro".equals(lsp.getLocale()))
      {
        op.setRo(lsp.getValue());
      }
      else if ("sk".equals(lsp.getLocale()))
      {
        op.setSk(lsp.getValue());
      }
      else if ("th".equals(lsp.getLocale()))
      {
        op.setTh(lsp.getValue());
      }
      else if ("id".equals(lsp.getLocale()))
      {
          op.setInd(lsp.getValue());
      }
      else if ("ms".equals(lsp.getLocale()))
      {
          op.setMs(lsp.getValue());
      }
      else if ("en-GB".equals(lsp.getLocale()))
      {
        op.setEnGB(lsp.getValue());
      }
      else if ("en-AU".equals(lsp.getLocale()))
      {
        op.setEnAU(lsp.getValue());
      }
      else if ("ca".equals(lsp.getLocale()))
      {
        op.setCa(lsp.getValue());
      }
      else if ("hu".equals(lsp.getLocale()))
      {
        op.setHu(lsp.getValue());
      }
      else if ("vi".equals(lsp.getLocale()))
      {
        op.setVi(lsp.getValue());
      }
    }
    return op;
  }

  /**
   * Builds one link property element with the value copied as it is.
   */
  private de.selvira.e3xml.ObjectType.LinkProperty buildLinkProperty(LinkProperty dp)
  {
    de.selvira.e3xml.ObjectType.LinkProperty op = new de.selvira.e3xml.ObjectType.LinkProperty();
    op.setId(assignId(dp));
    op.setPropertyType(assignId(dp.getPropertyType()));

    op.setValue(dp.getValue());
    return op;
  }

  /**
   * Builds one E3 property element with at most one target reference, chosen in the order
   * property, object, view, presentation, plus its nested presentation properties. With all four
   * targets null, only the type reference and the presentation properties are written.
   */
  private de.selvira.e3xml.ObjectType.E3Property buildE3Property(E3Property dp)
  {
    de.selvira.e3xml.ObjectType.E3Property op = new de.selvira.e3xml.ObjectType.E3Property();
    op.setId(assignId(dp));
    op.setPropertyType(assignId(dp.getPropertyType()));

    if (dp.getPropertyValue() != null)
    {
      op.setPropertyValue(assignId(dp.getPropertyValue()));
    }
    else if (dp.getObjectValue() != null)
    {
      op.setObjectValue(assignId(dp.getObjectValue()));
    }
    else if (dp.getViewValue() != null)
    {
      op.setViewValue(assignId(dp.getViewValue()));
    }
    else if (dp.getPresentationValue() != null)
    {
      op.setPresentationValue(assignId(dp.getPresentationValue()));
    }
    for (PresentationProperty pp : dp.getPresentationProperties())
    {
      de.selvira.e3xml.ObjectType.E3Property.PresentationProperty ppt = new de.selvira.e3xml.ObjectType.E3Property.PresentationProperty();
      ppt.setId(assignId(pp));
      ppt.setPresentationPropertyType(assignId(pp.getPresentationPropertyType()));
      ppt.setPresentationObject(assignId(pp.getPresentationObject()));
      if (pp.getDestination() != null)
      {
        ppt.setDestination(assignId(pp.getDestination()));
      }
      op.getPresentationProperty().add(ppt);
    }
    return op;
  }

  /**
   * Builds one presentation property element on its own, with the optional destination written
   * only when present.
   */
  private de.selvira.e3xml.ObjectType.E3Property.PresentationProperty buildPresentationProperty(PresentationProperty pp)
  {
    de.selvira.e3xml.ObjectType.E3Property.PresentationProperty ppt = new de.selvira.e3xml.ObjectType.E3Property.PresentationProperty();
    ppt.setId(assignId(pp));
    ppt.setPresentationPropertyType(assignId(pp.getPresentationPropertyType()));
    ppt.setPresentationObject(assignId(pp.getPresentationObject()));
    if (pp.getDestination() != null)
    {
      ppt.setDestination(assignId(pp.getDestination()));
    }
    return ppt;
  }


  /**
   * Builds one presentation object element: type and presentation references, optional indexes,
   * colors through toHexColor, stroke width, three-state gradient and glossy, and the bounds
   * copied as they are.
   */
  private de.selvira.e3xml.ObjectType.PresentationObject buildPresentationObject(PresentationObject po)
  {
    de.selvira.e3xml.ObjectType.PresentationObject pop = new de.selvira.e3xml.ObjectType.PresentationObject();
    pop.setId(assignId(po));
    pop.setPresentationObjectType(assignId(po.getPresentationObjectType()));
    pop.setPresentation(assignId(po.getPresentation()));
    if (po.getHorizontalIndex() != null)
    {
      pop.setHorizontalIndex(po.getHorizontalIndex());
    }
    if (po.getVerticalIndex() != null)
    {
      pop.setVerticalIndex(po.getVerticalIndex());
    }
    if (po.getFill() != null)
    {
      pop.setFill(ProjectExporter.toHexColor(po.getFill()));
    }
    if (po.getStroke() != null)
    {
      pop.setStroke(ProjectExporter.toHexColor(po.getStroke()));
    }
    if (po.getStrokeWidth() != null)
    {
      pop.setStrokeWidth(po.getStrokeWidth());
    }
    if (po.getGradient() != null)
    {
      pop.setGradient(po.getGradient() ? 1 : 0);
    }
    if (po.getGlossy() != null)
    {
      pop.setGlossy(po.getGlossy() ? 1 : 0);
    }

    pop.setBounds(po.getBounds());
    return pop;
  }


  /**
   * Builds a view element and, recursively, its nested views before its presentations, so a whole
   * subtree of views takes ids before the parent's presentations. Each level of nesting adds one
   * recursive call.
   */
  private de.selvira.e3xml.ViewType buildView(View v)
  {
    de.selvira.e3xml.ViewType vt = new de.selvira.e3xml.ViewType();
    vt.setId(assignId(v));
    vt.setName(buildName(v));
    vt.setInformation(buildInformation(v));
    // The view type reference reuses the id from the view type walk whenever that walk reached
    // this view type.
    vt.setViewType(assignId(v.getViewType()));
    for (View sv : v.getViews())
    {
      vt.getView().add(buildView(sv));
    }
    // Each presentation here is built the same way as in buildPresentation; layout orientation and
    // mode are copied without conversion.
    for (Presentation pn : v.getPresentations())
    {
      PresentationType pt = new PresentationType();
      pt.setId(assignId(pn));
      pt.setName(buildName(pn));
      pt.setInformation(buildInformation(pn));
      pt.setPresentationType(assignId(pn.getPresentationType()));
      pt.setLayoutOrientation(pn.getLayoutOrientation());
      pt.setLayoutMode(pn.getLayoutMode());
      vt.getPresentation().add(pt);
    }
    return vt;
  }


  /**
   * Builds one presentation element with its name, information, presentation type reference and
   * layout settings.
   */
  private PresentationType buildPresentation(Presentation pn)
  {
    PresentationType pt = new PresentationType();
    pt.setId(assignId(pn));
    pt.setName(buildName(pn));
    pt.setInformation(buildInformation(pn));
    pt.setPresentationType(assignId(pn.getPresentationType()));
    pt.setLayoutOrientation(pn.getLayoutOrientation());
    pt.setLayoutMode(pn.getLayoutMode());
    return pt;
  }


  /**
   * Builds one object type element; its output matches the object type loop inlined in
   * buildModelType, with property types and super object types handed to buildPropertyType and
   * buildSuperObjectType.
   */
  private ObjectTypeType buildObjectType(ObjectType o)
  {
    ObjectTypeType ot = new ObjectTypeType();
    ot.setId(assignId(o));
    ot.setName(ProjectExporter.buildName(o));
    ot.setInformation(ProjectExporter.buildInformation(o));
    // Only true flags are written, as 1; false and null give no attribute.
    if (o.getAbbstract() != null && o.getAbbstract())
    {
      ot.setAbstract(1);
    }
    if (o.getReadOnly() != null && o.getReadOnly())
    {
      ot.setReadOnly(1);
    }
    if (o.getCopyName() != null && o.getCopyName())
    {
      ot.setCopyName(1);
    }
    for (PresentationObjectType pot : o.getPresentationObjectTypes())
    {
      PresentationObjectTypeType potn = new PresentationObjectTypeType();
      potn.setId(assignId(pot));
      potn.setPresentationType(assignId(pot.getPresentationType()));
      potn.setName(ProjectExporter.buildName(pot));
      potn.setInformation(buildInformation(pot));
      if (pot.getFill() != null)
      {
        potn.setFill(ProjectExporter.toHexColor(pot.getFill()));
      }
      if (pot.getStroke() != null)
      {
        potn.setStroke(ProjectExporter.toHexColor(pot.getStroke()));
      }
      if (pot.getStrokeWidth() != null)
      {
        potn.setStrokeWidth(pot.getStrokeWidth());
      }
      if (pot.getGradient() != null)
      {
        potn.setGradient(pot.getGradient() ? 1 : 0);
      }
      if (pot.getGlossy() != null)
      {
        potn.setGlossy(pot.getGlossy() ? 1 : 0);
      }
      ot.getPresentationObjectType().add(potn);
    }

    for (PropertyType p : o.getPropertyTypes())
    {
      ot.getPropertyType().add(buildPropertyType(p));
    }

    for (ObjectType so : o.getSuperObjectTypes())
    {
      ot.getSuperObjectType().add(buildSuperObjectType(so));
    }

    return ot;
  }

  /**
   * Builds one property type element with localized name, information and group, optional flags
   * and limits, all typed ranges, and its presentation property types. Its steps and id order
   * match the property type loop inside buildModelType.
   */
  private PropertyTypeType buildPropertyType(PropertyType p)
  {
    PropertyTypeType pt = new PropertyTypeType();
    pt.setId(assignId(p));
    pt.setName(buildName(p));
    pt.setInformation(buildInformation(p));
    pt.setGroup(buildGroup(p));
    if (p.getDeleteObjectCascade() != null && p.getDeleteObjectCascade())
    {
      pt.setDeleteObjectCascade(BigInteger.ONE);
    }
    if (p.getImportant() != null && p.getImportant())
    {
      pt.setImportant(BigInteger.ONE);
    }
    if (p.getIndexx() != null)
    {
      pt.setIndex(p.getIndexx());
    }
    if (p.getMax() != null)
    {
      pt.setMax(p.getMax());
    }
    if (p.getMin() != null)
    {
      pt.setMin(p.getMin());
    }
    if (p.getSucceeding() != null)
    {
      pt.setSucceeding(p.getSucceeding());
    }
    // Boolean, link, duration and color ranges write only an id.
    for (BooleanRange br : p.getBooleanRanges())
    {
      PropertyTypeType.BooleanRange btr = new PropertyTypeType.BooleanRange();
      btr.setId(assignId(br));
      pt.setBooleanRange(btr);
    }

    for (DoubleRange br : p.getDoubleRanges())
    {
      PropertyTypeType.DoubleRange btr = new PropertyTypeType.DoubleRange();
      btr.setId(assignId(br));
      btr.setMinValue(br.getMinValue());
      btr.setMaxValue(br.getMaxValue());
      pt.setDoubleRange(btr);
    }

    // A missing bound leaves that attribute unset; a minimum of -5 becomes BigInteger -5.
    for (IntRange br : p.getIntRanges())
    {
      PropertyTypeType.IntRange btr = new PropertyTypeType.IntRange();
      btr.setId(assignId(br));

      if (br.getMinValue() != null)
      {
        btr.setMinValue(BigInteger.valueOf(br.getMinValue()));
      }
      if (br.getMaxValue() != null)
      {
        btr.setMaxValue(BigInteger.valueOf(br.getMaxValue()));
      }
      pt.setIntRange(btr);
    }

    for (StringRange br : p.getStringRanges())
    {
      PropertyTypeType.StringRange btr = new PropertyTypeType.StringRange();
      btr.setId(assignId(br));
      if (br.getMinLength() != null)
      {
        btr.setMinLength(BigInteger.valueOf(br.getMinLength()));
      }
      if (br.getMaxLength() != null)
      {
        btr.setMaxLength(BigInteger.valueOf(br.getMaxLength()));
      }
      pt.setStringRange(btr);
    }

    for (LinkRange br : p.getLinkRanges())
    {
      PropertyTypeType.LinkRange btr = new PropertyTypeType.LinkRange();
      btr.setId(assignId(br));
      pt.setLinkRange(btr);
    }

    for (DateRange br : p.getDateRanges())
    {
      PropertyTypeType.DateRange btr = new PropertyTypeType.DateRange();
      btr.setId(assignId(br));
      if (br.getMinDate() != null)
      {
        btr.setMinValue(new BigDecimal(br.getMinDate().getTime()));
      }
      if (br.getMaxDate() != null)
      {
        btr.setMaxValue(new BigDecimal(br.getMaxDate().getTime()));
      }

      pt.setDateRange(btr);
    }

    for (DurationRange br : p.getDurationRanges())
    {
      PropertyTypeType.DurationRange btr = new PropertyTypeType.DurationRange();
      btr.setId(assignId(br));
      pt.setDurationRange(btr);
    }

    // Each E3 range gets at most one target reference: the first non-null of object type, view
    // type and presentation type, with the property branch tried last.
    for (E3Range br : p.getE3Ranges())
    {
      PropertyTypeType.E3Range btr = new PropertyTypeType.E3Range();
      btr.setId(assignId(br));
      if (br.getFromCurrentPresentation() != null && br.getFromCurrentPresentation())
      {
        btr.setFromCurrentPresentation(BigInteger.ONE);
      }
      if (br.getObjectTypeRange() != null)
      {
        btr.setObjectType(assignId(br.getObjectTypeRange()));
      }
      else if (br.getViewTypeRange() != null)
      {
        btr.setViewType(assignId(br.getViewTypeRange()));
      }
      else if (br.getPresentationTypeRange() != null)
      {
        btr.setPresentationType(assignId(br.getPresentationTypeRange()));
      }
      else if (br.getPropertyType() != null)
      {
        btr.setPropertyType(assignId(br.getPropertyTypeRange()));
      }
      pt.getE3Range().add(btr);
    }

    for (ColorRange br : p.getColorRanges())
    {
      PropertyTypeType.ColorRange btr = new PropertyTypeType.ColorRange();
      btr.setId(assignId(br));
      pt.setColorRange(btr);
    }


    for (PresentationPropertyType pp : p.getPresentationPropertyTypes())
    {
      PresentationPropertyTypeType ppt = new PresentationPropertyTypeType();
      ppt.setId(assignId(pp));
      ppt.setName(buildName(pp));
      ppt.setInformation(buildInformation(pp));;
      ppt.setPresentationObjectType(assignId(pp.getPresentationObjectType()));
      pt.getPresentationPropertyType().add(ppt);
    }
    return pt;
  }

  /**
   * Builds one presentation property type element with localized texts and its presentation object
   * type reference.
   */
  private PresentationPropertyTypeType buildPresentationPropertyType(PresentationPropertyType pp)
  {
    PresentationPropertyTypeType ppt = new PresentationPropertyTypeType();
    ppt.setId(assignId(pp));
    ppt.setName(buildName(pp));
    ppt.setInformation(buildInformation(pp));;
    ppt.setPresentationObjectType(assignId(pp.getPresentationObjectType()));
    return ppt;
  }

  /**
   * Builds a boolean range element that holds only its id.
   */
  private PropertyTypeType.BooleanRange buildBooleanRange(BooleanRange r)
  {
    PropertyTypeType.BooleanRange btr = new PropertyTypeType.BooleanRange();
    btr.setId(assignId(r));
    return btr;
  }


  /**
   * Builds a double range element; both bounds are passed on without null tests.
   */
  private PropertyTypeType.DoubleRange buildDoubleRange(DoubleRange r)
  {
    PropertyTypeType.DoubleRange btr = new PropertyTypeType.DoubleRange();
    btr.setId(assignId(r));
    btr.setMinValue(r.getMinValue());
    btr.setMaxValue(r.getMaxValue());
    return btr;
  }


  /**
   * Builds a string range element; each length bound is converted to BigInteger only when present.
   */
  private PropertyTypeType.StringRange buildStringRange(StringRange r)
  {
    PropertyTypeType.StringRange btr = new PropertyTypeType.StringRange();
    btr.setId(assignId(r));
    if (r.getMinLength() != null)
    {
      btr.setMinLength(BigInteger.valueOf(r.getMinLength()));
    }
    if (r.getMaxLength() != null)
    {
      btr.setMaxLength(BigInteger.valueOf(r.getMaxLength()));
    }
    return btr;
  }


  /**
   * Builds a date range element; each bound is written as epoch milliseconds only when present.
   */
  private PropertyTypeType.DateRange buildDateRange(DateRange r)
  {
    PropertyTypeType.DateRange btr = new PropertyTypeType.DateRange();
    btr.setId(assignId(r));
    if (r.getMinDate() != null)
    {
      btr.setMinValue(new BigDecimal(r.getMinDate().getTime()));
    }
    if (r.getMaxDate() != null)
    {
      btr.setMaxValue(new BigDecimal(r.getMaxDate().getTime()));
    }

    return btr;
  }

  /**
   * Builds a color range element that holds only its id.
   */
  private PropertyTypeType.ColorRange buildColorRange(ColorRange r)
  {
    PropertyTypeType.ColorRange btr = new PropertyTypeType.ColorRange();
    btr.setId(assignId(r));
    return btr;
  }

  /**
   * Builds a duration range element that holds only its id.
   */
  private PropertyTypeType.DurationRange buildDurationRange(DurationRange r)
  {
    PropertyTypeType.DurationRange btr = new PropertyTypeType.DurationRange();
    btr.setId(assignId(r));
    return btr;
  }


  /**
   * Builds a link range element that holds only its id.
   */
  private PropertyTypeType.LinkRange buildLinkRange(LinkRange r)
  {
    PropertyTypeType.LinkRange btr = new PropertyTypeType.LinkRange();
    btr.setId(assignId(r));
    return btr;
  }

  /**
   * Builds an E3 range element: fromCurrentPresentation as 1 when true, then at most one target
   * reference, the first non-null of object type, view type and presentation type, with the
   * property branch last.
   */
  private PropertyTypeType.E3Range buildE3Range(E3Range r)
  {
    PropertyTypeType.E3Range btr = new PropertyTypeType.E3Range();
    btr.setId(assignId(r));
    if (r.getFromCurrentPresentation() != null && r.getFromCurrentPresentation())
    {
      btr.setFromCurrentPresentation(BigInteger.ONE);
    }
    if (r.getObjectTypeRange() != null)
    {
      btr.setObjectType(assignId(r.getObjectTypeRange()));
    }
    else if (r.getViewTypeRange() != null)
    {
      btr.setViewType(assignId(r.getViewTypeRange()));
    }
    else if (r.getPresentationTypeRange() != null)
    {
      btr.setPresentationType(assignId(r.getPresentationTypeRange()));
    }
    else if (r.getPropertyType() != null)
    {
      btr.setPropertyType(assignId(r.getPropertyTypeRange()));
    }
    return btr;
  }

  /**
   * Builds an int range element; each bound is converted with BigInteger.valueOf only when
   * present.
   */
  private PropertyTypeType.IntRange buildIntRange(IntRange r)
  {
    PropertyTypeType.IntRange btr = new PropertyTypeType.IntRange();
    btr.setId(assignId(r));
    if (r.getMinValue() != null)
    {
      btr.setMinValue(BigInteger.valueOf(r.getMinValue()));
    }
    if (r.getMaxValue() != null)
    {
      btr.setMaxValue(BigInteger.valueOf(r.getMaxValue()));
    }
    return btr;
  }


  /**
   * Builds one presentation object type element. Colors are optional and converted with
   * toHexColor, and gradient and glossy keep true, false and null apart.
   */
  private de.selvira.e3xml.PresentationObjectTypeType buildPresentationObjectType(PresentationObjectType pot)
  {
    PresentationObjectTypeType potn = new PresentationObjectTypeType();
    potn.setId(assignId(pot));
    potn.setPresentationType(assignId(pot.getPresentationType()));
    potn.setName(ProjectExporter.buildName(pot));
    potn.setInformation(buildInformation(pot));
    if (pot.getFill() != null)
    {
      potn.setFill(ProjectExporter.toHexColor(pot.getFill()));
    }
    if (pot.getStroke() != null)
    {
      potn.setStroke(ProjectExporter.toHexColor(pot.getStroke()));
    }
    if (pot.getStrokeWidth() != null)
    {
      potn.setStrokeWidth(pot.getStrokeWidth());
    }
    if (pot.getGradient() != null)
    {
      potn.setGradient(pot.getGradient() ? 1 : 0);
    }
    if (pot.getGlossy() != null)
    {
      potn.setGlossy(pot.getGlossy() ? 1 : 0);
    }
    return potn;
  }


  // Moves the top byte to the end (ARGB -> RGBA) and formats it as "#RRGGBBAA".
  private static String toHexColor(Integer value)
  {
    // A null color returns null, so a caller that does not test first sets a null attribute
    // instead of failing.
    if (value == null)
    {
      return null;
    }
    int v = value;
    // For 0xFF102030, the shift gives 0x10203000, and the masked top byte 0xFF is ORed in, giving
    // 0x102030FF and the string "#102030FF". The mask is needed because >> sign-extends: without
    // it a negative value would fill the low byte and every other bit with ones. %08X pads to
    // eight digits and prints a negative int in its unsigned hex form, so a non-null result is
    // always nine characters.
    v = (v << 8) | ((v >> 24) & 0xFF);
    return String.format("#%08X", v);
  }


  /**
   * Builds a view type element, recursing into nested view types before its presentation types, so
   * a subtree of view types takes ids first.
   */
  private ViewTypeType buildViewType(ViewType v)
  {
    ViewTypeType vt = new ViewTypeType();
    vt.setId(assignId(v));
    vt.setName(buildName(v));
    vt.setInformation(buildInformation(v));
    for (ViewType v1 : v.getViewTypes())
    {
      vt.getViewType().add(buildViewType(v1));
    }
    // Presentation types are written inline here with the same mapping as buildPresentationType.
    for (de.selvira.fentaro.e3.PresentationType pn : v.getPresentationTypes())
    {
      PresentationTypeType pt = new PresentationTypeType();
      pt.setId(assignId(pn));
      pt.setName(buildName(pn));
      pt.setInformation(buildInformation(pn));
      // abstract and standardPresentation become BigInteger.ONE only when true; false and null
      // both leave them out.
      if (pn.getAbbstract() != null && pn.getAbbstract())
      {
        pt.setAbstract(BigInteger.ONE);
      }
      if (pn.getIsStandardPresentation() != null && pn.getIsStandardPresentation())
      {
        pt.setStandardPresentation(BigInteger.ONE);
      }
      // Supported orientations are converted through intValue before BigInteger.valueOf, so only
      // the int value of the stored number is written.
      if (pn.getSupportedLayoutOrientations() != null)
      {
        pt.setSupportedLayoutOrientations(BigInteger.valueOf(pn.getSupportedLayoutOrientations().intValue()));
      }
      // Super presentation types appear only as id references, so inheritance between presentation
      // types is expressed through ids alone.
      for (de.selvira.fentaro.e3.PresentationType spn : pn.getSuperPresentationTypes())
      {
        PresentationTypeType.SuperPresentationType sp = new PresentationTypeType.SuperPresentationType();
        sp.setId(assignId(spn));
        pt.getSuperPresentationType().add(sp);
      }
      vt.getPresentationType().add(pt);
    }
    return vt;
  }

  /**
   * Builds one presentation type element with the same flags, orientation conversion and super
   * type references as the inline loop in buildViewType.
   */
  private PresentationTypeType buildPresentationType(de.selvira.fentaro.e3.PresentationType pn)
  {
    PresentationTypeType pt = new PresentationTypeType();
    pt.setId(assignId(pn));
    pt.setName(buildName(pn));
    pt.setInformation(buildInformation(pn));
    if (pn.getAbbstract() != null && pn.getAbbstract())
    {
      pt.setAbstract(BigInteger.ONE);
    }
    if (pn.getIsStandardPresentation() != null && pn.getIsStandardPresentation())
    {
      pt.setStandardPresentation(BigInteger.ONE);
    }
    if (pn.getSupportedLayoutOrientations() != null)
    {
      pt.setSupportedLayoutOrientations(BigInteger.valueOf(pn.getSupportedLayoutOrientations().intValue()));
    }
    for (de.selvira.fentaro.e3.PresentationType spn : pn.getSuperPresentationTypes())
    {
      PresentationTypeType.SuperPresentationType sp = new PresentationTypeType.SuperPresentationType();
      sp.setId(assignId(spn));
      pt.getSuperPresentationType().add(sp);
    }
    return pt;
  }

  /**
   * Builds a reference element that holds only the id of a super presentation type.
   */
  private PresentationTypeType.SuperPresentationType buildSuperPresentationType(de.selvira.fentaro.e3.PresentationType spn)
  {
    PresentationTypeType.SuperPresentationType sp = new PresentationTypeType.SuperPresentationType();
    sp.setId(assignId(spn));
    return sp;
  }

  /**
   * Builds a reference element that holds only the id of a super object type; the referenced type
   * gets an id here if it does not have one yet.
   */
  private ObjectTypeType.SuperObjectType buildSuperObjectType(ObjectType so)
  {
    ObjectTypeType.SuperObjectType sot = new ObjectTypeType.SuperObjectType();
    sot.setId(assignId(so));
    return sot;
  }


  /**
   * Returns the id already stored for obj, or stores and returns the next number in sequence. With
   * four objects mapped, a new one gets "5", and asking again for any of the five returns the same
   * string. A null argument is an acceptable HashMap key, so it also gets one id, shared by every
   * null reference in the export.
   */
  public final String assignId(Object obj)
  {
    String newId = idMap.get(obj);
    if (newId == null)
    {
      // Size plus one is the next free number only because nothing in this class removes keys
      // during an export; removing an entry would let a later object take an id that is already in
      // the output.
      newId = String.valueOf(idMap.size() + 1);
      idMap.put(obj, newId);
    }
    return newId;
  }



  /**
   * Spreads the localized names of an element over one attribute per language tag, with the pseudo
   * tag key going to the key attribute. The result is never null: an element with no localized
   * entries still gets an empty name element.
   */
  private static NameType buildName(LocalizedObject2 infoHolder)
  {
    NameType nameType = new NameType();
    // Entries are visited in list order, so a repeated tag keeps the last name seen, and an entry
    // with a null or unknown tag is skipped.
    for (LocalizedText localizedText : infoHolder.getLocalized())
    {
      if ("key".equals(localizedText.getLocale()))
      {
        nameType.setKey(localizedText.getName());
      }
      else if ("zh-Hans".equals(localizedText.getLocale()))
      {
        nameType.setZhHans(localizedText.getName());
      }
      else if ("de".equals(localizedText.getLocale()))
      {
        nameType.setDe(localizedText.getName());
      }
      else if ("en".equals(localizedText.getLocale()))
      {
        nameType.setEn(localizedText.getName());
      }
      else if ("ru".equals(localizedText.getLocale()))
      {
        nameType.setRu(localizedText.getName());
      }
      else if ("es".equals(localizedText.getLocale()))
      {
        nameType.setEs(localizedText.getName());
      }
      else if ("fr".equals(localizedText.getLocale()))
      {
        nameType.setFr(localizedText.getName());
      }
      else if ("ja".equals(localizedText.getLocale()))
      {
        nameType.setJa(localizedText.getName());
      }
      else if ("nl".equals(localizedText.getLocale()))
      {
        nameType.setNl(localizedText.getName());
      }
      else if ("it".equals(localizedText.getLocale()))
      {
        nameType.setIt(localizedText.getName());
      }
      else if ("pt".equals(localizedText.getLocale()))
      {
        nameType.setPt(localizedText.getName());
      }
      else if ("pt-PT".equals(localizedText.getLocale()))
      {
        nameType.setPtPT(localizedText.getName());
      }
      else if ("da".equals(localizedText.getLocale()))
      {
        nameType.setDa(localizedText.getName());
      }
      else if ("fi".equals(localizedText.getLocale()))
      {
        nameType.setFi(localizedText.getName());
      }
      else if ("nb".equals(localizedText.getLocale()))
      {
        nameType.setNb(localizedText.getName());
      }
      else if ("sv".equals(localizedText.getLocale()))
      {
        nameType.setSv(localizedText.getName());
      }
      else if ("ko".equals(localizedText.getLocale()))
      {
        nameType.setKo(localizedText.getName());
      }
      else if ("zh-Hant".equals(localizedText.getLocale()))
      {
        nameType.setZhHant(localizedText.getName());
      }
      else if ("pl".equals(localizedText.getLocale()))
      {
        nameType.setPl(localizedText.getName());
      }
      else if ("uk".equals(localizedText.getLocale()))
      {
        nameType.setUk(localizedText.getName());
      }
      else if ("tr".equals(localizedText.getLocale()))
      {
        nameType.setTr(localizedText.getName());
      }
      else if ("ar".equals(localizedText.getLocale()))
      {
        nameType.setAr(localizedText.getName());
      }
      else if ("hr".equals(localizedText.getLocale()))
      {
        nameType.setHr(localizedText.getName());
      }
      else if ("cs".equals(localizedText.getLocale()))
      {
        nameType.setCs(localizedText.getName());
      }
      else if ("el".equals(localizedText.getLocale()))
      {
        nameType.setEl(localizedText.getName());
      }
      else if ("he".equals(localizedText.getLocale()))
      {
        nameType.setHe(localizedText.getName());
      }
      else if ("ro".equals(localizedText.getLocale()))
      {
        nameType.setRo(localizedText.getName());
      }
      else if ("sk".equals(localizedText.getLocale()))
      {
        nameType.setSk(localizedText.getName());
      }
      else if ("th".equals(localizedText.getLocale()))
      {
        nameType.setTh(localizedText.getName());
      }
      else if ("id".equals(localizedText.getLocale()))
      {
          // Here the tag id fills the attribute set by setId, while string property values send
          // the same tag to setInd.
          nameType.setId(localizedText.getName());
      }
      else if ("ms".equals(localizedText.getLocale()))
      {
          nameType.setMs(localizedText.getName());
      }
      else if ("en-GB".equals(localizedText.getLocale()))
      {
        nameType.setEnGB(localizedText.getName());
      }
      else if ("en-AU".equals(localizedText.getLocale()))
      {
        nameType.setEnAU(localizedText.getName());
      }
      else if ("ca".equals(localizedText.getLocale()))
      {
        nameType.setCa(localizedText.getName());
      }
      else if ("hu".equals(localizedText.getLocale()))
      {
        nameType.setHu(localizedText.getName());
      }
      else if ("vi".equals(localizedText.getLocale()))
      {
        nameType.setVi(localizedText.getName());
      }
    }
    return nameType;
  }

  /**
   * Spreads the localized information texts of an element over one attribute per language tag,
   * with the same tag list and the same rules for unknown, null and repeated tags as buildName.
   */
  private static InformationType buildInformation(LocalizedObject2 infoHolder)
  {
    InformationType informationType = new InformationType();
    for (LocalizedText localizedText : infoHolder.getLocalized())
    {
      if ("key".equals(localizedText.getLocale()))
      {
        informationType.setKey(localizedText.getInformation());
      }
      else if ("icon".equals(localizedText.getLocale()))
      {
        informationType.setIcon(localizedText.getInformation());
      }
      else if ("zh-Hans".equals(localizedText.getLocale()))
      {
        informationType.setZhHans(localizedText.getInformation());
      }
      else if ("de".equals(localizedText.getLocale()))
      {
        informationType.setDe(localizedText.getInformation());
      }
      else if ("en".equals(localizedText.getLocale()))
      {
        informationType.setEn(localizedText.getInformation());
      }
      else if ("ru".equals(localizedText.getLocale()))
      {
        informationType.setRu(localizedText.getInformation());
      }
      else if ("es".equals(localizedText.getLocale()))
      {
        informationType.setEs(localizedText.getInformation());
      }
      else if ("fr".equals(localizedText.getLocale()))
      {
        informationType.setFr(localizedText.getInformation());
      }
      else if ("ja".equals(localizedText.getLocale()))
      {
        informationType.setJa(localizedText.getInformation());
      }
      else if ("nl".equals(localizedText.getLocale()))
      {
        informationType.setNl(localizedText.getInformation());
      }
      else if ("it".equals(localizedText.getLocale()))
      {
        informationType.setIt(localizedText.getInformation());
      }
      else if ("pt".equals(localizedText.getLocale()))
      {
        informationType.setPt(localizedText.getInformation());
      }
      else if ("pt-PT".equals(localizedText.getLocale()))
      {
        informationType.setPtPT(localizedText.getInformation());
      }
      else if ("da".equals(localizedText.getLocale()))
      {
        informationType.setDa(localizedText.getInformation());
      }
      else if ("fi".equals(localizedText.getLocale()))
      {
        informationType.setFi(localizedText.getInformation());
      }
      else if ("nb".equals(localizedText.getLocale()))
      {
        informationType.setNb(localizedText.getInformation());
      }
      else if ("sv".equals(localizedText.getLocale()))
      {
        informationType.setSv(localizedText.getInformation());
      }
      else if ("ko".equals(localizedText.getLocale()))
      {
        informationType.setKo(localizedText.getInformation());
      }
      else if ("zh-Hant".equals(localizedText.getLocale()))
      {
        informationType.setZhHant(localizedText.getInformation());
      }
      else if ("pl".equals(localizedText.getLocale()))
      {
        informationType.setPl(localizedText.getInformation());
      }
      else if ("uk".equals(localizedText.getLocale()))
      {
        informationType.setUk(localizedText.getInformation());
      }
      else if ("tr".equals(localizedText.getLocale()))
      {
        informationType.setTr(localizedText.getInformation());
      }
      else if ("ar".equals(localizedText.getLocale()))
      {
        informationType.setAr(localizedText.getInformation());
      }
      else if ("hr".equals(localizedText.getLocale()))
      {
        informationType.setHr(localizedText.getInformation());
      }
      else if ("cs".equals(localizedText.getLocale()))
      {
        informationType.setCs(localizedText.getInformation());
      }
      else if ("el".equals(localizedText.getLocale()))
      {
        informationType.setEl(localizedText.getInformation());
      }
      else if ("he".equals(localizedText.getLocale()))
      {
        informationType.setHe(localizedText.getInformation());
      }
      else if ("ro".equals(localizedText.getLocale()))
      {
        informationType.setRo(localizedText.getInformation());
      }
      else if ("sk".equals(localizedText.getLocale()))
      {
        informationType.setSk(localizedText.getInformation());
      }
      else if ("th".equals(localizedText.getLocale()))
      {
        informationType.setTh(localizedText.getInformation());
      }
      else if ("id".equals(localizedText.getLocale()))
      {
          informationType.setId(localizedText.getInformation());
      }
      else if ("ms".equals(localizedText.getLocale()))
      {
          informationType.setMs(localizedText.getInformation());
      }
      else if ("en-GB".equals(localizedText.getLocale()))
      {
        informationType.setEnGB(localizedText.getInformation());
      }
      else if ("en-AU".equals(localizedText.getLocale()))
      {
        informationType.setEnAU(localizedText.getInformation());
      }
      else if ("ca".equals(localizedText.getLocale()))
      {
        informationType.setCa(localizedText.getInformation());
      }
      else if ("hu".equals(localizedText.getLocale()))
      {
        informationType.setHu(localizedText.getInformation());
      }
      else if ("vi".equals(localizedText.getLocale()))
      {
        informationType.setVi(localizedText.getInformation());
      }
    }
    return informationType;
  }

  /**
   * Collects the group label of each localized entry of a property type into one group element,
   * using the same tag list as buildName. An unknown or null tag is dropped, a repeated tag keeps
   * the later value, and an empty list gives an empty group element.
   */
  private static GroupType buildGroup(PropertyType pt)
  {
    GroupType groupType = new GroupType();

    for (LocalizedPropertyType lptg : pt.getLocalized())
    {
      if ("key".equals(lptg.getLocale()))
      {
        groupType.setKey(lptg.getGroupp());
      }
      else if ("zh-Hans".equals(lptg.getLocale()))
      {
        groupType.setZhHans(lptg.getGroupp());
      }
      else if ("de".equals(lptg.getLocale()))
      {
        groupType.setDe(lptg.getGroupp());
      }
      else if ("en".equals(lptg.getLocale()))
      {
        groupType.setEn(lptg.getGroupp());
      }
      else if ("ru".equals(lptg.getLocale()))
      {
        groupType.setRu(lptg.getGroupp());
      }
      else if ("es".equals(lptg.getLocale()))
      {
        groupType.setEs(lptg.getGroupp());
      }
      else if ("fr".equals(lptg.getLocale()))
      {
        groupType.setFr(lptg.getGroupp());
      }
      else if ("ja".equals(lptg.getLocale()))
      {
        groupType.setJa(lptg.getGroupp());
      }
      else if ("nl".equals(lptg.getLocale()))
      {
        groupType.setNl(lptg.getGroupp());
      }
      else if ("it".equals(lptg.getLocale()))
      {
        groupType.setIt(lptg.getGroupp());
      }
      else if ("pt".equals(lptg.getLocale()))
      {
        groupType.setPt(lptg.getGroupp());
      }
      else if ("pt-PT".equals(lptg.getLocale()))
      {
        groupType.setPtPT(lptg.getGroupp());
      }
      else if ("da".equals(lptg.getLocale()))
      {
        groupType.setDa(lptg.getGroupp());
      }
      else if ("fi".equals(lptg.getLocale()))
      {
        groupType.setFi(lptg.getGroupp());
      }
      else if ("nb".equals(lptg.getLocale()))
      {
        groupType.setNb(lptg.getGroupp());
      }
      else if ("sv".equals(lptg.getLocale()))
      {
        groupType.setSv(lptg.getGroupp());
      }
      else if ("ko".equals(lptg.getLocale()))
      {
        groupType.setKo(lptg.getGroupp());
      }
      else if ("zh-Hant".equals(lptg.getLocale()))
      {
        groupType.setZhHant(lptg.getGroupp());
      }
      else if ("pl".equals(lptg.getLocale()))
      {
        groupType.setPl(lptg.getGroupp());
      }
      else if ("uk".equals(lptg.getLocale()))
      {
        groupType.setUk(lptg.getGroupp());
      }
      else if ("tr".equals(lptg.getLocale()))
      {
        groupType.setTr(lptg.getGroupp());
      }
      else if ("ar".equals(lptg.getLocale()))
      {
        groupType.setAr(lptg.getGroupp());
      }
      else if ("hr".equals(lptg.getLocale()))
      {
        groupType.setHr(lptg.getGroupp());
      }
      else if ("cs".equals(lptg.getLocale()))
      {
        groupType.setCs(lptg.getGroupp());
      }
      else if ("el".equals(lptg.getLocale()))
      {
        groupType.setEl(lptg.getGroupp());
      }
      else if ("he".equals(lptg.getLocale()))
      {
        groupType.setHe(lptg.getGroupp());
      }
      else if ("ro".equals(lptg.getLocale()))
      {
        groupType.setRo(lptg.getGroupp());
      }
      else if ("sk".equals(lptg.getLocale()))
      {
        groupType.setSk(lptg.getGroupp());
      }
      else if ("th".equals(lptg.getLocale()))
      {
        groupType.setTh(lptg.getGroupp());
      }
      else if ("id".equals(lptg.getLocale()))
      {
          // As in names and information, the tag id fills the attribute set by setId here.
          groupType.setId(lptg.getGroupp());
      }
      else if ("ms".equals(lptg.getLocale()))
      {
          groupType.setMs(lptg.getGroupp());
      }
      else if ("en-GB".equals(lptg.getLocale()))
      {
        groupType.setEnGB(lptg.getGroupp());
      }
      else if ("en-AU".equals(lptg.getLocale()))
      {
        groupType.setEnAU(lptg.getGroupp());
      }
      else if ("ca".equals(lptg.getLocale()))
      {
        groupType.setCa(lptg.getGroupp());
      }
      else if ("hu".equals(lptg.getLocale()))
      {
        groupType.setHu(lptg.getGroupp());
      }
      else if ("vi".equals(lptg.getLocale()))
      {
        groupType.setVi(lptg.getGroupp());
      }
    }

    return groupType;
  }
}
