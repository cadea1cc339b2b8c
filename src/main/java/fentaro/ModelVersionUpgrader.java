package fentaro;

import de.selvira.fentaro.e3.ModelType;

/**
* Class that provides functionality to update the model's meta types.
*/
public final class ModelVersionUpgrader {

  /**
   * Meta types are added before the version is written, so the version is set only if addMetaTypes
   * returns normally.
   */
  private static void setCurrentVersion(ModelType model) {
    MetaTypeInstaller.addMetaTypes(model);
    model.setVersion("1.0.2", "MM_EPK");
  }

  /**
  * Updates the model to the current version.
  * @param model the model type to upgrade
  */
  public static void upgradeVersion(ModelType model) {

    // Modell wurde noch nicht explizit aktiviert
    if (model.getVersion("MM_EPK") == null) {
      return;
    }

    // Switch to the "key" language while upgrading, restore it afterwards
    String oldLang = DatabaseSession.getInstance().getLanguage();
    DatabaseSession.getInstance().language = "key";

    // Only 1.0.1 is upgraded. Any other stored version, including the one written here, is left
    // unchanged.
    if (model.getVersion("MM_EPK").equals("1.0.1")) {
      setCurrentVersion(model);
    }

    DatabaseSession.getInstance().language = oldLang;

  }
}
