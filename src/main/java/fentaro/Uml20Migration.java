/*
 * Upgrades a model type tagged MT_UML20 from version 1.0.4 to 1.0.5 by installing meta types. The
 * session language is set to key during the step and restored afterwards.
 */
package fentaro;

import de.selvira.fentaro.e3.ModelType;

public final class Uml20Migration {
	private static void migrateTo105(ModelType mt) {
		MetaTypeInstaller.addMetaTypes(mt);
		mt.setVersion("1.0.5", "MT_UML20");
	}

	public static void migrate(ModelType mt) {
		if (mt.getVersion("MT_UML20") == null) {
			return;
		}
		DatabaseSession session = DatabaseSession.getInstance();
		String languageBackup = session.getLanguage();
		session.language = "key";
		if (mt.getVersion("MT_UML20").equals("1.0.4")) {
			Uml20Migration.migrateTo105(mt);
		}
		session.language = languageBackup;
	}
}
