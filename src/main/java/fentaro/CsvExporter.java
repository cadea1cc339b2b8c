package fentaro;

import de.selvira.fentaro.e3.BooleanProperty;
import de.selvira.fentaro.e3.ColorProperty;
import de.selvira.fentaro.e3.DateProperty;
import de.selvira.fentaro.e3.DoubleProperty;
import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.IntProperty;
import de.selvira.fentaro.e3.LinkProperty;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PresentationObjectType;
import de.selvira.fentaro.e3.PropertyType;
import de.selvira.fentaro.e3.StringProperty;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;

/**
 * CSV exporter for fentaro data.
 * 
 */
public final class CsvExporter {
	/**
	 * Quote string, default delimiter is double quote (").
	 */
	private static String quote = "\"";

	/**
	 * New line string.
	 */
	private static String newline = "\n";

	/**
	 * Field separator.
	 */
	private static String separator = ",";

	/**
	 * Instance of the exporter.
	 */
	private static CsvExporter instance = null;

	/**
	 * Instance method.
	 * 
	 * @return Shared instance.
	 */
	public static CsvExporter getInstance() {
		// Created lazily on first call. All export methods are static and do not use the instance.
		if (instance == null) {
			instance = new CsvExporter();
		}

		return instance;
	}

	/**
	 * Exports a presentation to a CSV file. For each presentation object type
	 * that has objects, a line with the type name is written, followed by a
	 * header row (Name, Description, Property 1, Property 2, ...), one row per
	 * object and an empty line.
	 * 
	 * @param presentation Presentation.
	 * @param file File to write to.
	 */
	public static void exportCsv(Presentation presentation, File file) {
		// The whole file is assembled in memory and written in a single call.
		StringBuilder builder = new StringBuilder();
		
		// Collect all presentation object types
		Iterable<PresentationObjectType> types = presentation.getPresentationType()
				.getAllPresentationObjectTypes();
		Iterator<PresentationObjectType> iter = types.iterator();
		while (iter.hasNext()) {
			PresentationObjectType type = iter.next();
			
			// Filter all that have objects
			if (type.getPresentationObjects().size() > 0) {
				// Append PresentationObjectType name
				builder.append(quote);
				// Type and object names are escaped because every field is wrapped in double
				// quotes.
				builder.append(escapeCsv(type.getName()));
				builder.append(quote);
				builder.append(newline);
				// Append rows with PresentationObjects
				builder.append(formatObjects(presentation, type));
				
				builder.append(newline);
			}
		}
		
		Writer w;
		try {
			// UTF-8 is set explicitly so the output does not depend on the platform default
			// charset.
			w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
					file), "UTF-8"));
			w.write(builder.toString());
			w.close();
		} catch (IOException exception) {
			// A write failure is only logged; the method returns normally either way.
			Log.reportError("error writing CSV file", exception);
		}
	}

	/**
	 * Formats the objects for a given presentation type.
	 * 
	 * @param presentation The Presentation.
	 * @param type The PresentationObjectType to export the CSV data for.
	 * @return String in CSV format.
	 */
	private static String formatObjects(Presentation presentation,
			PresentationObjectType type) {
		StringBuilder builder = new StringBuilder();
		
		// First append label row for type properties
		builder.append(quote);
		// Header labels come from the localizer, so a missing "name" or "description" key throws
		// MissingResourceException and aborts the export.
		builder.append(Localizer.getString("name"));
		builder.append(quote);
		builder.append(separator);
		builder.append(quote);
		builder.append(Localizer.getString("description"));
		builder.append(quote);
		
		// Only property types without presentation property types become columns. The row loop
		// below must use the same filter and the same iteration order, or values shift under the
		// wrong headers.
		Iterable<PropertyType> propTypes = type.getObjectType().getAllPropertyTypes();
		Iterator<PropertyType> iter = propTypes.iterator();
		while (iter.hasNext()) {
			PropertyType propType = iter.next();			
			
			// Filter PresentationPropertyTypes
			if (propType.getPresentationPropertyTypes().size() <= 0) {
				// Append label for Properties
				builder.append(separator);
				builder.append(quote);
				builder.append(propType.getName());
				builder.append(quote);
			}
		}
		builder.append(newline);
		
		// Append objects of PresentationObjectType
		Iterator<PresentationObject> objects = presentation.getPresentationObjects()
				.iterator();
		// Every presentation object is scanned once per type, and membership is tested by
		// reference identity.
		while (objects.hasNext()) {
			PresentationObject o = objects.next();
			
			// Filter objects of the current type
			if (o.getPresentationObjectType() == type) {
				// Append Name, Description
				builder.append(quote);
				builder.append(escapeCsv(o.getObject().getName()));
				builder.append(quote);
				
				builder.append(separator);
				builder.append(quote);
				builder.append(escapeCsv(o.getObject().getInformation()));
				builder.append(quote);
				
				// Append Properties
				propTypes = type.getObjectType().getAllPropertyTypes();
				iter = propTypes.iterator();
				while (iter.hasNext()) {
					PropertyType propType = iter.next();			
					
					// Filter PresentationPropertyTypes
					if (propType.getPresentationPropertyTypes().size() <= 0) {
						// Append values for Properties
						builder.append(separator);
						builder.append(quote);
						// One cell per property type. Several properties of that type are joined
						// inside this one quoted cell, for example values a and b give "a,b".
						builder.append(formatPropertyValues(o.getObject(), propType));
						builder.append(quote);
					}
				}
				
				// New line
				builder.append(newline);
			}
		}
		
		return builder.toString();
	}

	/**
	 * Formats the values of an object's properties of the given property
	 * type, separated by the separator.
	 * 
	 * @param object The object whose properties are formatted.
	 * @param type The PropertyType to format the values for.
	 * @return The formatted values.
	 */
	private static String formatPropertyValues(
			de.selvira.fentaro.e3.Object object, PropertyType type) {
		StringBuilder builder = new StringBuilder();
		
		// The separator goes before every matching value except the first, so the cell never
		// starts with a separator.
		boolean first = true;
		
		// Iterate PropertyBase objects
		Iterator<ObjectProperty> props = object.getProperties().iterator();
		while (props.hasNext()) {
			// Values follow the order of getProperties(). A matching property of an unlisted
			// class, or an E3Property with no value set, adds only a separator and no text.
			ObjectProperty prop = props.next();
			
			if (prop.getPropertyType() == type) {
				if (!first) {
					builder.append(separator);
				}
				else {
					first = false;
				}
							
				// We have to check the instanceOf to get the real value out.
				if (prop instanceof StringProperty) {
					builder.append(escapeCsv((((StringProperty) prop).getValue())));
				}
				else if (prop instanceof IntProperty) {
					// Concatenation with "" turns a null reference into the text "null", unlike
					// the String-valued branches, where escapeCsv yields an empty string.
					builder.append(escapeCsv((((IntProperty) prop).getValue() + "")));
				}
				else if (prop instanceof DoubleProperty) {
					builder.append(escapeCsv((((DoubleProperty) prop).getValue() + "")));
				}
				else if (prop instanceof LinkProperty) {
					builder.append(escapeCsv((((LinkProperty) prop).getValue())));
				}
				else if (prop instanceof ColorProperty) {
					builder.append(escapeCsv((((ColorProperty) prop).getValue() + "")));
				}
				else if (prop instanceof DateProperty) {
					builder.append(escapeCsv((((DateProperty) prop).getValue() + "")));
				}
				else if (prop instanceof BooleanProperty) {
					builder.append(escapeCsv((((BooleanProperty) prop).getValue() + "")));
				}
				else if (prop instanceof E3Property) {
					if(((E3Property) prop).getObjectValue() != null) {
						builder.append(escapeCsv((((E3Property) prop).getObjectValue().getName())));
					}
					else if(((E3Property) prop).getPresentationValue() != null) {
						builder.append(escapeCsv((((E3Property) prop).getPresentationValue().getName())));
					}
					else if(((E3Property) prop).getViewValue() != null) {
						builder.append(escapeCsv((((E3Property) prop).getViewValue().getName())));
					}
					else if(((E3Property) prop).getPropertyValue() != null) {
						builder.append(escapeCsv((((E3Property) prop).getPropertyValue().getObject().getName())));	
					}
				}
			}
		}
				
		return builder.toString();
	}
	
	/**
	 * Null becomes an empty field. Inner double quotes are doubled, so a"b is written as a""b
	 * between the surrounding quotes.
	 */
	private static String escapeCsv(String str) {
		if(str == null) {
			return "";
		}
		// Escape double quotes
		str = str.replace("\"", "\"\"");
		// Replace new lines and tabs with spaces
		str = str.replaceAll("\n", " ");
		// Newlines and tabs become spaces so that each record stays on one line.
		str = str.replaceAll("\t", " ");
		return str;
	}
}
