/*
 * Upgrades a model type tagged VSM_MT from 1.0.1 to 1.0.2 by installing meta types. Untagged types
 * and other versions are left unchanged, and the session language is restored.
 */
package fentaro;

import de.selvira.fentaro.e3.ModelType;

public final class VsmMigration {
	private static void migrateTo102(ModelType mt) {
		MetaTypeInstaller.addMetaTypes(mt);
		mt.setVersion("1.0.2", "VSM_MT");
	}

	public static void migrate(ModelType mt) {
		if (mt.getVersion("VSM_MT") == null) {
			return;
		}
		DatabaseSession session = DatabaseSession.getInstance();
		String languageBackup = session.getLanguage();
		session.language = "key";
		if (mt.getVersion("VSM_MT").equals("1.0.1")) {
			VsmMigration.migrateTo102(mt);
		}
		session.language = languageBackup;
	}
}
