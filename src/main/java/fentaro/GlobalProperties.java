/*
 * Single process-wide Properties table that stores every value as a string, converting other
 * values through a converter. Each put fires a property change event. Contents load from, and save
 * to, the first URL found from a profile name, a URL name and a resource name, in that order.
 * Saving falls back to a plain file when no URL is found. Handlers kept per key read or write
 * their entry through the converter, either one key at a time or all at once.
 */
package fentaro;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

public final class GlobalProperties extends Properties {
  
  /**
   * Fires the events raised by put, with this table as the event source.
   */
  private PropertyChangeSupport changeSupport;
  /**
   * Filled by the static initializer and replaceable only with a non-null value through
   * setInstance, so getInstance does not return null.
   */
  private static GlobalProperties instance;
  
  /**
   * A WeakHashMap holds its keys weakly, so a handler drops out once its key is no longer strongly
   * reachable elsewhere; readAll and writeAll only visit the handlers still present.
   */
  private Map handlers;
  /**
   * Tried first by resolveUrl; the other two names start null, so by default only the profile
   * lookup happens.
   */
  private String profileName = "profile";
  private String urlName;

  private String resourceName;

  /**
   * Save target used by saveDefault only when no URL resolves.
   */
  private File file;
  
  private DefaultConverter converter;
  
  static {
    GlobalProperties.instance = new GlobalProperties();
  }
  
  private GlobalProperties() {
    // Runs first so the converter field is set before readValue and writeValue, which read the
    // field directly, can be called.
    this.getConverter();
    this.changeSupport = new PropertyChangeSupport(this);
    this.handlers = new WeakHashMap();
  }
  
  private static void setInstance(final GlobalProperties gp) {
    if (gp == null) {
      throw new NullPointerException("Cannot install null instance.");
    }
    
    GlobalProperties.instance = gp;
  }
  
  private void putHandler(final Object key, final PropertyHandler h) {
    this.handlers.put(key, h);
  }
  
  private void readValue(final Object key) {
    final PropertyHandler ph;
    // Keys with no handler are silently ignored.
    if ((null != (ph = (PropertyHandler)this.handlers.get(key)))) {
      ph.read(key, this, this.converter);
    }
  }
  
  
  private void writeValue(final Object key) {
    final PropertyHandler ph;
    if ((null != (ph = (PropertyHandler)this.handlers.get(key)))) {
      ph.write(key, this, this.converter);
    }
  }
  
  
  private void readAll() {
    // Visiting order follows the WeakHashMap and is unspecified.
    Iterator iterator = handlers.entrySet().iterator();
    
    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry)iterator.next();

      ((PropertyHandler)entry.getValue()).read(entry.getKey(), this, this.converter);
    }
  }
  
  
  private void writeAll() {
    Iterator iterator = handlers.entrySet().iterator();
    
    while (iterator.hasNext()) {
      final Map.Entry entry = (Map.Entry)iterator.next();
      
      ((PropertyHandler)entry.getValue()).write(entry.getKey(), this, this.converter);
    }
  }
  
  
  /**
   * Merges entries from the resolved URL into this table, keeping keys the source lacks; when no
   * URL resolves, nothing is loaded and no error is raised.
   */
  private void loadDefault() throws IOException {
    final URL url = this.resolveUrl();
    
    if (url != null) {
      final InputStream i = url.openStream();
      if (i != null) {
        super.load(i);
      }
    }
  }

  
  private String getResourceName() {
    return this.resourceName;
  }

  
  private void setResourceName(final String rsn) {
    this.resourceName = rsn;
  }

  
  private String getUrlName() {
    return this.urlName;
  }

  
  private void setUrlName(final String url) {
    this.urlName = url;
  }

  
  private String getProfileName() {
    return this.profileName;
  }

  
  private void setProfileName(final String pf) {
    this.profileName = pf;
  }
  
  
  private File getFile() {
    return this.file;
  }
  
  
  private void setFile(final File file) {
    this.file = file;
  }
  
  
  /**
   * Obtains the URL for the preferences saved in this instance's 
   * {@link #profileName}, falling back to {@link #urlName} and 
   * {@link #resourceName} if a profile URL cannot be retrieved.
   *
   * @return URL for the preferences managed by this GlobalProperties. Can be
   * <code>null</code>.
   */
  private URL resolveUrl() {
    // The names are read once and tried in priority order. For example, if the profile lookup
    // yields null and urlName is set, the result is findUrl(urlName), and resourceName is
    // consulted only if that also yields null.
    final String pfn = this.profileName;
    final String urn = this.urlName;
    final String rsn = this.resourceName;
    
    URL url = null;
    
    if (pfn != null) {
      url = ResourceLocator.findProfile(pfn);
    }
    if (url == null && urn != null) {
      url = ResourceLocator.findUrl(urn);
    }
    if (url == null && rsn != null) {
      url = ResourceLocator.findResource(rsn);
    }
    return url;
  }
  
  
  
  private void saveDefault() throws IOException {
    final URL url;
    // Writes back to the file part of the resolved URL when one exists, else to the configured
    // file; with neither, storeFile receives null and does nothing.
    final File file = ((null != (url = this.resolveUrl())) ? 
        new File(url.getFile()) : this.file);

    this.storeFile(file);
  }
  
  
  private void loadUrl(final URL url) throws IOException {
    if (url != null) {
      final InputStream fis = url.openStream();
      if (fis != null) {
        super.load(fis);
      }
    }
  }
  
  
  private void storeFile(final File file) throws IOException {
    // Writes only when the file is missing or writable, creating missing parent directories first;
    // an existing unwritable file raises IOException.
    if (file != null && (!file.exists() || file.canWrite())) {
      if (file.getParentFile() != null && !file.getParentFile().exists() &&
          !file.getParentFile().mkdirs()) {
        throw new IOException("Could not create parent directory. " +
            file.getParentFile());
      }
      
      final FileOutputStream fos = new FileOutputStream(file);
      super.store(fos, "yFiles GlobalProperties");
      fos.close();
    } else if (file != null) {
      throw new IOException("File not writable! " + file.toString());
    }
  }
  
  
  private void addChangeListener(final PropertyChangeListener pl) {
    changeSupport.addPropertyChangeListener(pl);
  }

  private void removeChangeListener(final PropertyChangeListener pl) {
    changeSupport.removePropertyChangeListener(pl);
  }

  private void addNamedChangeListener(final String key,
      final PropertyChangeListener pl) {
    changeSupport.addPropertyChangeListener(key, pl);
  }

  private void removeNamedChangeListener(final String key,
      final PropertyChangeListener pl) {
    changeSupport.removePropertyChangeListener(key, pl);
  }

  private static GlobalProperties getInstance() {
    return GlobalProperties.instance;
  }

  /**
   * Non-string values are converted and passed to setProperty, which calls put again with the
   * String, so the event fires once, in that second call. Strings are stored directly, and a null
   * value removes the key. Keys must be Strings, or the casts throw ClassCastException.
   */
  @Override
  public final Object put(final Object key, final Object value) {
    final Object old;
    
    if (value != null && !(value instanceof String)) {
      final String conv = this.getConverter().convertToString(value, value.getClass());
      return this.setProperty((String)key, conv);
    } else {
      // getProperty also consults defaults, so the old value in the event may come from them.
      old = this.getProperty((String)key);
      
      final Object previous;
      if (value == null) {
        previous = super.remove(key);
      } else {
        previous = super.put(key, value);
      }
      
      // PropertyChangeSupport sends no event when the old and new values are equal and non-null.
      this.changeSupport.firePropertyChange((String)key, old, value);
      return previous;
    }
  }

  /**
   * Lazily takes the shared DefaultConverter; the constructor calls this, so the field is set from
   * then on.
   */
  private ValueConverter getConverter() {
    if (this.converter == null) {
      this.converter = DefaultConverter.getInstance();
    }
    
    return this.converter;
  }

  /**
   * Absent keys give null without touching the converter; otherwise the stored string is converted
   * to targetClass.
   */
  private Object getTyped(final String key, final Class targetClass) {
    final String v;
    if (null != (v = this.getProperty(key))) {
      return this.getConverter().convertFromString(v, targetClass);
    }
    return null;
  }
  
  /**
   * Each primitive setter boxes its value and converts it to a string, using the primitive class
   * as the type hint. It stores the result through setProperty and put, so listeners are notified.
   */
  private void setBoolean(final String key, final boolean value) {
    this.setProperty(key,
        this.getConverter().convertToString(value ? Boolean.TRUE : Boolean.FALSE,
            boolean.class));
  }
  
  private void setFloat(final String key, final float value) {
    this.setProperty(key, this.getConverter().convertToString(new Float(value), float.class));
  }

  private void setDouble(final String key, final double value) {
    this.setProperty(key, this.getConverter().convertToString(new Double(value), double.class));
  }

  private void setInt(final String key, final int value) {
    this.setProperty(key, this.getConverter().convertToString(new Integer(value), int.class));
  }
  
  private void setByte(final String key, final byte value) {
    this.setProperty(key, this.getConverter().convertToString(new Byte(value), byte.class));
  }
  
}
