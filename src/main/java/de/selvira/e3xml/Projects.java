/*
 * Maps the root of a project file and its single project to fields with Simple XML annotations.
 * The root carries exporter details, the namespace declarations and the schema location as
 * ordinary attributes. The nested Project holds the model type that leads into the rest of the
 * object graph. Because the root is not strict, unknown attributes and elements under it are
 * skipped on read instead of failing it, while the nested Project keeps the default strict
 * reading. Every field is optional and reads as null when absent.
 */
package de.selvira.e3xml;

import java.math.BigDecimal;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Root element of a project file (namespace http://xml.selvira.de/mobileE3). Not strict, because a
 * reader sees xsi:schemaLocation under its local name only; the namespace declarations are written
 * as plain attributes.
 */
@Root(name = "projects", strict = false)
public class Projects {

    @Attribute(name = "exporter", required = false)
    protected String exporter;

    @Attribute(name = "exporterVersion", required = false)
    protected String exporterVersion;

    @Attribute(name = "id", required = false)
    protected String id;

    @Attribute(name = "name", required = false)
    protected String name;

    @Attribute(name = "targetNamespace", required = false)
    protected String targetNamespace;

    /**
     * Attributes named xmlns and xmlns:xsi are mapped like any other, so their values are kept on
     * read and written back only when these fields are set.
     */
    @Attribute(name = "xmlns", required = false)
    protected String xmlns;

    @Attribute(name = "xmlns:xsi", required = false)
    protected String xsi;

    /**
     * Written with the xsi prefix, so a namespace-aware reader of the output needs the xsi field
     * set as well, to declare that prefix.
     */
    @Attribute(name = "xsi:schemaLocation", required = false)
    protected String schemaLocation;

    @Element(name = "project", required = false)
    protected Projects.Project project;

    public String getExporter() {
        return exporter;
    }

    public void setExporter(String exporter) {
        this.exporter = exporter;
    }

    public String getExporterVersion() {
        return exporterVersion;
    }

    public void setExporterVersion(String exporterVersion) {
        this.exporterVersion = exporterVersion;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTargetNamespace() {
        return targetNamespace;
    }

    public void setTargetNamespace(String targetNamespace) {
        this.targetNamespace = targetNamespace;
    }

    public String getXmlns() {
        return xmlns;
    }

    public void setXmlns(String xmlns) {
        this.xmlns = xmlns;
    }

    public String getXsi() {
        return xsi;
    }

    public void setXsi(String xsi) {
        this.xsi = xsi;
    }

    public String getSchemaLocation() {
        return schemaLocation;
    }

    public void setSchemaLocation(String schemaLocation) {
        this.schemaLocation = schemaLocation;
    }

    public Projects.Project getProject() {
        return project;
    }

    public void setProject(Projects.Project project) {
        this.project = project;
    }

    /**
     * The one project of a file with its model type.
     */
    @Root(name = "project")
    public static class Project {

        @Attribute(name = "id", required = false)
        protected String id;

        /**
         * Stored as BigDecimal, so the value is kept exactly as written, including any fraction,
         * rather than rounded into a double.
         */
        @Attribute(name = "modifiedAt", required = false)
        protected BigDecimal modifiedAt;

        /**
         * Unlike the type classes, name and information here are plain text elements, not NameType
         * or InformationType children.
         */
        @Element(name = "name", required = false)
        protected String name;

        @Element(name = "information", required = false)
        protected String information;

        /**
         * Entry point into the model type; when the element is absent, the project reads with a
         * null model type.
         */
        @Element(name = "modelType", required = false)
        protected ModelTypeType modelType;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public BigDecimal getModifiedAt() {
            return modifiedAt;
        }

        public void setModifiedAt(BigDecimal modifiedAt) {
            this.modifiedAt = modifiedAt;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getInformation() {
            return information;
        }

        public void setInformation(String information) {
            this.information = information;
        }

        public ModelTypeType getModelType() {
            return modelType;
        }

        public void setModelType(ModelTypeType modelType) {
            this.modelType = modelType;
        }
    }
}
