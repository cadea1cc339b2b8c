/*
 * Maps the root element of a BPMN definitions document to Java through Simple XML annotations.
 * Root attributes become String fields, and each kind of top-level child (processes, a
 * collaboration, global tasks, categories, data stores, messages, diagrams) becomes a field
 * holding its parsed objects. When reading, the serializer fills these fields; an attribute or
 * child that is absent leaves its field null. Each list getter creates an empty list on its first
 * call, so callers can add children straight to the returned list and those additions are written
 * with this object.
 */
package de.selvira.fentaro.xml.bpmn;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root
@NamespaceList({
	// These entries declare namespaces on the root element. The entry without a prefix becomes the
	// default namespace, so unprefixed children such as process belong to it. The diagram entry
	// name relies on the bpmndi prefix, and the schemaLocation attribute name relies on the xsi
	// prefix.
	@Namespace(reference = "http://www.omg.org/spec/BPMN/20100524/MODEL"),
	@Namespace(reference = "http://www.omg.org/spec/BPMN/20100524/DI", prefix = "bpmndi"),
	@Namespace(reference = "http://www.omg.org/spec/DD/20100524/DC", prefix = "dc"),
	@Namespace(reference = "http://www.omg.org/spec/DD/20100524/DI", prefix = "di"),
	@Namespace(reference = "http://xml.modeler.example/bpmn20", prefix = "tns"),
	@Namespace(reference = "http://www.w3.org/2001/XMLSchema", prefix = "xsd"),
	@Namespace(reference = "http://www.w3.org/2001/XMLSchema-instance", prefix = "xsi")
})
@Order(elements = { "message", "collaboration", "process", "globalTask", "globalUserTask", "globalBusinessRuleTask",
        "globalManualTask", "globalScriptTask", "dataStore", "category" })
public class Definitions {
	
    // All root attributes are optional strings kept as raw text and are neither parsed nor
    // checked. One missing from the input stays null and is left out when writing.
    @Attribute(required = false)
    protected String exporter;
    @Attribute(required = false)
    protected String exporterVersion;
    @Attribute(required = false)
    protected String expressionLanguage;
    @Attribute(required = false)
    protected String id;
    @Attribute(required = false)
    protected String name;
    @Attribute(required = false)
    protected String targetNamespace;
    @Attribute(required = false)
    protected String typeLanguage;
    // The explicit name carries the xsi prefix, which resolves against the xsi namespace declared
    // on the class rather than producing a plain schemaLocation attribute.
    @Attribute(required = false, name="xsi:schemaLocation")
    protected String schemaLocation;
    
    // Because the list is inline, each process appears as a repeated process element directly
    // under the root, with no wrapping list element. required = false lets a document have none.
    @ElementList(required = false, inline = true, entry = "process")
    protected List<Process> process;
    
    // A single optional element rather than a list, so its getter returns null when the document
    // has no collaboration.
    @Element(required = false)
    private Collaboration collaboration;
  
    @ElementList(required = false, inline = true, entry = "globalUserTask")
    private List<GlobalUserTask> globalUserTask;
    
    @ElementList(required = false, inline = true, entry = "globalBusinessRuleTask")
    private List<GlobalBusinessRuleTask> globalBusinessRuleTask;
    
    @ElementList(required = false, inline = true, entry = "globalManualTask")
    private List<GlobalManualTask> globalManualTask;
    
    @ElementList(required = false, inline = true, entry = "globalScriptTask")
    private List<GlobalScriptTask> globalScriptTask;
    
    @ElementList(required = false, inline = true, entry = "globalTask")
    private List<GlobalTask> globalTask;
    
    @ElementList(required = false, inline = true, entry = "category")
    private List<Category> category;
    
    @ElementList(required = false, inline = true, entry = "dataStore")
    private List<DataStore> dataStore;
	
    @ElementList(required = false, inline = true, entry = "message")
    private List<Message> message;

    // The prefixed entry name makes diagrams match and be written in the bpmndi namespace instead
    // of the default one.
    @ElementList(required = false, inline = true, entry = "bpmndi:BPMNDiagram")
    private List<BPMNDiagram> bpmnDiagram;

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

    public String getExpressionLanguage() {
        return expressionLanguage;
    }

    public void setExpressionLanguage(String expressionLanguage) {
        this.expressionLanguage = expressionLanguage;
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

    public String getTypeLanguage() {
        return typeLanguage;
    }

    public void setTypeLanguage(String typeLanguage) {
        this.typeLanguage = typeLanguage;
    }

    public String getSchemaLocation() {
		return schemaLocation;
	}

	public void setSchemaLocation(String schemaLocation) {
		this.schemaLocation = schemaLocation;
	}

    // Returns the stored list, first creating an empty one if the field is null. The result is
    // therefore never null, and additions through it change this object. Every list getter below
    // follows the same pattern.
    public List<Process> getProcess() {
        if (process == null) {
            process = new ArrayList<Process>();
        }
        return process;
    }

    // Stores the given reference as is. Null is accepted, and the next getProcess call then
    // replaces it with a fresh empty list.
    public void setProcess(List<Process> process) {
        this.process = process;
    }

	public void setCollaboration(Collaboration collaboration) {
		this.collaboration = collaboration;
	}

	public Collaboration getCollaboration() {
		return collaboration;
	}

	public List<GlobalUserTask> getGlobalUserTask() {
		if (globalUserTask == null) {
			globalUserTask = new ArrayList<GlobalUserTask>();
		}
		return globalUserTask;
	}

	public void setGlobalUserTask(List<GlobalUserTask> globalUserTask) {
		this.globalUserTask = globalUserTask;
	}

	public List<GlobalBusinessRuleTask> getGlobalBusinessRuleTask() {
		if (globalBusinessRuleTask == null) {
			globalBusinessRuleTask = new ArrayList<GlobalBusinessRuleTask>();
		}
		return globalBusinessRuleTask;
	}

	public void setGlobalBusinessRuleTask(List<GlobalBusinessRuleTask> globalBusinessRuleTask) {
		this.globalBusinessRuleTask = globalBusinessRuleTask;
	}

	public List<GlobalManualTask> getGlobalManualTask() {
		if (globalManualTask == null) {
			globalManualTask = new ArrayList<GlobalManualTask>();
		}
		return globalManualTask;
	}

	public void setGlobalManualTask(List<GlobalManualTask> globalManualTask) {
		this.globalManualTask = globalManualTask;
	}

	public List<GlobalScriptTask> getGlobalScriptTask() {
		if (globalScriptTask == null) {
			globalScriptTask = new ArrayList<GlobalScriptTask>();
		}
		return globalScriptTask;
	}

	public void setGlobalScriptTask(List<GlobalScriptTask> globalScriptTask) {
		this.globalScriptTask = globalScriptTask;
	}

	public List<GlobalTask> getGlobalTask() {
		if (globalTask == null) {
			globalTask = new ArrayList<GlobalTask>();
		}
		return globalTask;
	}

	public void setGlobalTask(List<GlobalTask> globalTask) {
		this.globalTask = globalTask;
	}

	public List<Category> getCategory() {
		if (category == null) {
			category = new ArrayList<Category>();
		}
		return category;
	}

	public void setCategory(List<Category> category) {
		this.category = category;
	}

	public List<DataStore> getDataStore() {
		if (dataStore == null) {
			dataStore = new ArrayList<DataStore>();
		}
		return dataStore;
	}

	public void setDataStore(List<DataStore> dataStore) {
		this.dataStore = dataStore;
	}

	public List<Message> getMessage() {
		if (message == null) {
			message = new ArrayList<Message>();
		}
		return message;
	}

	public void setMessage(List<Message> message) {
		this.message = message;
	}

	public List<BPMNDiagram> getBpmnDiagram() {
		if (bpmnDiagram == null) {
			bpmnDiagram = new ArrayList<BPMNDiagram>();
		}
		return bpmnDiagram;
	}

	public void setBpmnDiagram(List<BPMNDiagram> bpmnDiagram) {
		this.bpmnDiagram = bpmnDiagram;
	}

}
