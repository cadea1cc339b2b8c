/*
 * Turns an icon name into a Bitmap, taking the name from the "icon" entry of a LocalizedObject2
 * when one is given and otherwise from an explicit name. Names ending in "png" are read as
 * classpath resources from the folder that the static iconFolders map gives for them. Every other
 * name, including null when no info object is passed, goes to IconPainter.drawIcons, which draws
 * into a JavaFX Group that is then captured as a transparent snapshot. The three public factories
 * differ only in the size and name they pass to renderIcon. The static initializer fills the
 * folder map once, when the class loads, and the code shown only reads it afterwards.
 */
package fentaro;

import java.io.InputStream;
import java.util.HashMap;

import javafx.scene.Group;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

/**
 * Has no instance state: every member is static, so the class groups icon creation with the
 * name-to-folder table.
 */
public class EntityHelper {
	
	/**
	 * Requests a 40 by 40 icon described only by info. No fallback name is passed, so when info
	 * lacks an "icon" entry renderIcon returns null. When info itself is null, the drawing branch
	 * runs with a null name.
	 */
	public static Bitmap createIcon(LocalizedObject2 info){
		// Width and height of 40 reach the drawing branch as a 38 by 38 painting area. A png
		// resource ignores them and keeps its own pixel size.
		return renderIcon(40, 40, info,null);
	}

	/**
	 * Passes exactly the arguments createIcon passes, so for a given info both reach the same
	 * branch of renderIcon with the same inputs.
	 */
	public static Bitmap createDefaultIcon(LocalizedObject2 info) {		
		// Same 40 by 40 request and null fallback name as createIcon, so a missing "icon" entry on
		// a non-null info also yields null here.
		return renderIcon(40, 40, info,null);
	}

	/**
	 * The caller's name is used whenever info is null or has no "icon" entry. A non-null "icon"
	 * entry still takes precedence over the name.
	 */
	public static Bitmap createNamedIcon(LocalizedObject2 info, String name) {
		// Zero width and height matter only if the resolved name does not end in "png". A loaded
		// resource keeps its file's dimensions whatever size is requested.
		return renderIcon(0, 0, info,name);
	}

	/**
	 * Resolves the name first, then picks one of two branches by its suffix. w and h feed only the
	 * drawing branch. Returns null when a non-null info and the name both give nothing, or when a
	 * png resource cannot be opened.
	 */
	private static Bitmap renderIcon(float w, float h, LocalizedObject2 info, String name) {
		// The caller's name is the starting candidate and stands unchanged when info is null, even
		// if it is itself null.
		String icon_name = name;
		// When info is non-null, its "icon" entry replaces name even if a name was passed. Name
		// then stands in for a missing entry, and with name also null the method returns null
		// below.
		if (info != null){
			// Queries the fixed key "icon". Once that value is non-null it becomes the candidate,
			// regardless of what the caller passed.
			icon_name = info.getInformation("icon");
			// Only a null lookup result falls back to the caller's name; any non-null value is
			// kept as it is.
			if (icon_name == null){
				icon_name = name;
			}
			// icon_name was just set to name when the lookup gave null, so reaching here with
			// icon_name null means both sources are empty. The check sits inside the info block,
			// so a null info with a null name does not return here and continues to the branch
			// choice.
			if (icon_name == null && name == null){
				return null;
			}
		}
		// String.endsWith is case-sensitive and needs no dot, so "Foo.PNG" goes to the drawing
		// branch, while any name ending in the letters "png" is treated as a resource file. The
		// null test must come first because a null name with null info reaches this line.
		if (icon_name != null && icon_name.endsWith("png")){
			// Handle local image
			String icon_path = iconFolders.get(icon_name) + icon_name;
			// ClassLoader resource names are resolved from the classpath root and take no leading
			// slash. This is why the folder values begin with "images/" and not "/images/".
			InputStream in = EntityHelper.class.getClassLoader().getResourceAsStream(icon_path);
			// A missing resource is reported on standard output and answered with null instead of
			// an exception, so every caller of the public factories must allow for a null Bitmap.
			if (in == null){	
				System.out.println("icon not found: " + icon_path);
				// Returning here skips the drawing branch entirely, so a png name never falls back
				// to painted output.
				return null;
			}		
			// The Image is built straight from the stream, so its size is the file's pixel size,
			// not w by h.
			return new Bitmap(new Image(in));
		}
		else{		
			// Only this branch uses w and h: 40 and 40 for createIcon and createDefaultIcon, 0 and
			// 0 for createNamedIcon.
			Size2 size = new Size2(w, h);

			// icon rendering
			int c = Colors2.counter;
			// A fresh Group per call keeps icons independent, so no shapes from one icon carry
			// into the next snapshot.
			Group grp = new Group();
			// The holder wraps grp, and grp is the node snapshotted at the end, so only drawing
			// that lands in grp appears in the result.
			NodeHolder canvas = new NodeHolder(grp);
			
			// The painting area is inset by 2 in each direction: a 40 by 40 request gives the
			// painter 38 by 38.
			float width = size.width-2;
			float height = size.height-2;
			
			// This rectangle draws nothing visible but still counts toward the Group's bounds. For
			// a 40 request it spans (-1,-1) to (37,37), so the snapshot covers at least that
			// square even where the painter leaves space empty.
			Rectangle rect = new Rectangle(-1, -1, size.width - 2, size.height - 2);
			rect.setFill(Color.TRANSPARENT);
			// Added before the painter runs, so it sits beneath every painted shape in the Group's
			// child order.
			grp.getChildren().add(rect);
			// -16777216 is opaque black (ARGB 0xFF000000)
			IconPainter.drawIcons(icon_name,canvas,new MutablePoint(0,0),new Size2(width,height),c,-16777216);
			
			// SnapshotParameters defaults to a white fill. Setting it transparent keeps every
			// unpainted pixel, including the sizing rectangle's area, see-through in the bitmap.
			SnapshotParameters parameters = new SnapshotParameters();
			parameters.setFill(Color.TRANSPARENT);
			// Node.snapshot must run on the JavaFX application thread, so callers reaching this
			// branch need to be on that thread. Passing null as the target image lets JavaFX
			// allocate a new WritableImage sized to the captured bounds.
			return new Bitmap(grp.snapshot(parameters, null));
		}
	}
	
	/**
	 * Maps each png file name to the classpath folder holding it, and the folder is prepended
	 * verbatim, so every value ends in "/". Lookup is an exact, case-sensitive match on the whole
	 * file name. Each key is also the file name appended to the path, so a key must match the
	 * resource's spelling exactly. A later put with an existing key replaces its folder, and an
	 * absent name gives null.
	 */
	public static HashMap<String, String> iconFolders = new HashMap<String, String>();
	static {
		// Keys beginning "BulletBusiness" all point to the bullet folder. To add an icon, put its
		// exact file name here with the folder it sits in; nothing else in the class needs
		// changing.
		iconFolders.put("BulletBusiness2Man.png", "images/icons/bullet/");
		iconFolders.put("BulletBusiness3Man.png", "images/icons/bullet/");
		iconFolders.put("BulletBusiness3ManCircle.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessAnnotation.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessArrowHead.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessBuildings.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessCancel.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessCheck.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessCircle.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessClock.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessCogs.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessContract.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessEngineer.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessEngineers.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessFile.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessFlag.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessHand.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessHand2.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessHierarchie2.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessHierarchy.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessIdea.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessLetter.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessMan.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessNN.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessPresentation.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessRaise.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessSpeaker.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessSpeaker2.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessSpy.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessSpyMan.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessStructure.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessStructure2.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessStructure3.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessStructure4.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessStructure5.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessSwitchMan.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessTeam.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessTeam2.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessUp.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessUp2.png", "images/icons/bullet/");
		iconFolders.put("BulletBusinessWorld.png", "images/icons/bullet/");
		// Communication entries share the communication folder. Keys that differ by a single
		// letter are separate entries, each looked up exactly as written.
		iconFolders.put("CommunicationAdresses.png", "images/icons/communication/");
		iconFolders.put("CommunicationChat.png", "images/icons/communication/");
		iconFolders.put("CommunicationChat2.png", "images/icons/communication/");
		iconFolders.put("CommunicationCloud.png", "images/icons/communication/");
		iconFolders.put("CommunicationDevices.png", "images/icons/communication/");
		iconFolders.put("CommunicationDevices2.png", "images/icons/communication/");
		iconFolders.put("CommunicationDownload.png", "images/icons/communication/");
		iconFolders.put("CommunicationHeadSet.png", "images/icons/communication/");
		iconFolders.put("CommunicationHi.png", "images/icons/communication/");
		iconFolders.put("CommunicationInputOutput.png", "images/icons/communication/");
		iconFolders.put("CommunicationLetter.png", "images/icons/communication/");
		iconFolders.put("CommunicationMail.png", "images/icons/communication/");
		iconFolders.put("CommunicationMailImportant.png", "images/icons/communication/");
		iconFolders.put("CommunicationMessage.png", "images/icons/communication/");
		iconFolders.put("CommunicationMicrophone.png", "images/icons/communication/");
		iconFolders.put("CommunicationMicrophone2.png", "images/icons/communication/");
		iconFolders.put("CommunicationMinus.png", "images/icons/communication/");
		iconFolders.put("CommunicationNews.png", "images/icons/communication/");
		iconFolders.put("CommunicationPair.png", "images/icons/communication/");
		iconFolders.put("CommunicationPhoneCall.png", "images/icons/communication/");
		iconFolders.put("CommunicationPhoneIncoming.png", "images/icons/communication/");
		iconFolders.put("CommunicationPhoneOutgoing.png", "images/icons/communication/");
		iconFolders.put("CommunicationPlus.png", "images/icons/communication/");
		iconFolders.put("CommunicationPlus2.png", "images/icons/communication/");
		iconFolders.put("CommunicationRadio.png", "images/icons/communication/");
		iconFolders.put("CommunicationRing.png", "images/icons/communication/");
		iconFolders.put("CommunicationSatelliteDish.png", "images/icons/communication/");
		iconFolders.put("CommunicationSearch.png", "images/icons/communication/");
		iconFolders.put("CommunicationSelection.png", "images/icons/communication/");
		iconFolders.put("CommunicationSetup.png", "images/icons/communication/");
		iconFolders.put("CommunicationSetup2.png", "images/icons/communication/");
		iconFolders.put("CommunicationSignal.png", "images/icons/communication/");
		iconFolders.put("CommunicationSignalStrength.png", "images/icons/communication/");
		iconFolders.put("CommunicationTalk.png", "images/icons/communication/");
		iconFolders.put("CommunicationTelephone.png", "images/icons/communication/");
		iconFolders.put("CommunicationTelepone.png", "images/icons/communication/");
		iconFolders.put("CommunicationTransmissionTower.png", "images/icons/communication/");
		iconFolders.put("CommunicationTwitter.png", "images/icons/communication/");
		iconFolders.put("CommunicationUpload.png", "images/icons/communication/");
		iconFolders.put("CommunicationWebsite.png", "images/icons/communication/");
		iconFolders.put("CommunicationWorld.png", "images/icons/communication/");
		// Finance entries. For example, "FinanceEuro.png" resolves to
		// "images/icons/finance/FinanceEuro.png" in renderIcon.
		iconFolders.put("FinanceAuction.png", "images/icons/finance/");
		iconFolders.put("FinanceBalance.png", "images/icons/finance/");
		iconFolders.put("FinanceBank.png", "images/icons/finance/");
		iconFolders.put("FinanceCalculator.png", "images/icons/finance/");
		iconFolders.put("FinanceCar.png", "images/icons/finance/");
		iconFolders.put("FinanceCase.png", "images/icons/finance/");
		iconFolders.put("FinanceCase2.png", "images/icons/finance/");
		iconFolders.put("FinanceCheck.png", "images/icons/finance/");
		iconFolders.put("FinanceContract.png", "images/icons/finance/");
		iconFolders.put("FinanceCreditCard.png", "images/icons/finance/");
		iconFolders.put("FinanceDiamond.png", "images/icons/finance/");
		iconFolders.put("FinanceDolarHierarchy.png", "images/icons/finance/");
		iconFolders.put("FinanceDollar.png", "images/icons/finance/");
		iconFolders.put("FinanceDollarCircle.png", "images/icons/finance/");
		iconFolders.put("FinanceDollarDrop2.png", "images/icons/finance/");
		iconFolders.put("FinanceDollarFlower.png", "images/icons/finance/");
		iconFolders.put("FinanceDollarHead.png", "images/icons/finance/");
		iconFolders.put("FinanceDollarLock.png", "images/icons/finance/");
		iconFolders.put("FinanceDollarRaise2.png", "images/icons/finance/");
		iconFolders.put("FinanceDollarUnlock.png", "images/icons/finance/");
		iconFolders.put("FinanceEuro.png", "images/icons/finance/");
		iconFolders.put("FinanceExchangeDrop.png", "images/icons/finance/");
		iconFolders.put("FinanceExchangeRaise.png", "images/icons/finance/");
		iconFolders.put("FinanceFeather.png", "images/icons/finance/");
		iconFolders.put("FinanceGold.png", "images/icons/finance/");
		iconFolders.put("FinanceGulden.png", "images/icons/finance/");
		iconFolders.put("FinanceHandDollar.png", "images/icons/finance/");
		iconFolders.put("FinanceHongkongDollar.png", "images/icons/finance/");
		iconFolders.put("FinancePercantageDrop.png", "images/icons/finance/");
		iconFolders.put("FinancePercentage.png", "images/icons/finance/");
		iconFolders.put("FinancePercentageRaise.png", "images/icons/finance/");
		iconFolders.put("FinancePiggyBank.png", "images/icons/finance/");
		iconFolders.put("FinancePound.png", "images/icons/finance/");
		iconFolders.put("FinanceSack.png", "images/icons/finance/");
		iconFolders.put("FinanceSafe.png", "images/icons/finance/");
		iconFolders.put("FinanceYen.png", "images/icons/finance/");
		// Logistics entries. A digit after the prefix, as in "Logistics3Parcels.png", is just part
		// of the string key and has no ordering meaning in a HashMap.
		iconFolders.put("Logistics3Parcels.png", "images/icons/logistics/");
		iconFolders.put("LogisticsAirplane.png", "images/icons/logistics/");
		iconFolders.put("LogisticsAirplane2.png", "images/icons/logistics/");
		iconFolders.put("LogisticsBag.png", "images/icons/logistics/");
		iconFolders.put("LogisticsBoxes.png", "images/icons/logistics/");
		iconFolders.put("LogisticsCalendar.png", "images/icons/logistics/");
		iconFolders.put("LogisticsCar.png", "images/icons/logistics/");
		iconFolders.put("LogisticsCheck.png", "images/icons/logistics/");
		iconFolders.put("LogisticsCran.png", "images/icons/logistics/");
		iconFolders.put("LogisticsCran2.png", "images/icons/logistics/");
		iconFolders.put("LogisticsCrossroads.png", "images/icons/logistics/");
		iconFolders.put("LogisticsDirections.png", "images/icons/logistics/");
		iconFolders.put("LogisticsFactory.png", "images/icons/logistics/");
		iconFolders.put("LogisticsForklift.png", "images/icons/logistics/");
		iconFolders.put("LogisticsGlass.png", "images/icons/logistics/");
		iconFolders.put("LogisticsHall.png", "images/icons/logistics/");
		iconFolders.put("LogisticsHook.png", "images/icons/logistics/");
		iconFolders.put("LogisticsInterface.png", "images/icons/logistics/");
		iconFolders.put("LogisticsLock.png", "images/icons/logistics/");
		iconFolders.put("LogisticsOperator.png", "images/icons/logistics/");
		iconFolders.put("LogisticsParcel.png", "images/icons/logistics/");
		iconFolders.put("LogisticsParcels.png", "images/icons/logistics/");
		iconFolders.put("LogisticsPin.png", "images/icons/logistics/");
		iconFolders.put("LogisticsReturn.png", "images/icons/logistics/");
		iconFolders.put("LogisticsScanner.png", "images/icons/logistics/");
		iconFolders.put("LogisticsShip.png", "images/icons/logistics/");
		iconFolders.put("LogisticsStar.png", "images/icons/logistics/");
		iconFolders.put("LogisticsSwitch.png", "images/icons/logistics/");
		iconFolders.put("LogisticsSwitch2.png", "images/icons/logistics/");
		iconFolders.put("LogisticsTime.png", "images/icons/logistics/");
		iconFolders.put("LogisticsTop.png", "images/icons/logistics/");
		iconFolders.put("LogisticsTrain.png", "images/icons/logistics/");
		iconFolders.put("LogisticsTrolly.png", "images/icons/logistics/");
		iconFolders.put("LogisticsTrolly2.png", "images/icons/logistics/");
		iconFolders.put("LogisticsTruck.png", "images/icons/logistics/");
		iconFolders.put("LogisticsTruck2.png", "images/icons/logistics/");
		iconFolders.put("LogisticsUmbrella.png", "images/icons/logistics/");
		iconFolders.put("LogisticsWaypoint.png", "images/icons/logistics/");
		iconFolders.put("LogisticsWeight.png", "images/icons/logistics/");
		iconFolders.put("LogisticsWeight2.png", "images/icons/logistics/");
		// Marketing entries. Keys are matched whole, so "Marketing10Percent.png" and
		// "MarketingPercentage.png" are unrelated lookups despite the shared words.
		iconFolders.put("Marketing10Percent.png", "images/icons/marketing/");
		iconFolders.put("Marketing20Percent.png", "images/icons/marketing/");
		iconFolders.put("Marketing24Hours.png", "images/icons/marketing/");
		iconFolders.put("Marketing50Percent.png", "images/icons/marketing/");
		iconFolders.put("MarketingBasket.png", "images/icons/marketing/");
		iconFolders.put("MarketingBasketIn.png", "images/icons/marketing/");
		iconFolders.put("MarketingBasketOut.png", "images/icons/marketing/");
		iconFolders.put("MarketingBooth.png", "images/icons/marketing/");
		iconFolders.put("MarketingCertificate.png", "images/icons/marketing/");
		iconFolders.put("MarketingCreditCard.png", "images/icons/marketing/");
		iconFolders.put("MarketingCut.png", "images/icons/marketing/");
		iconFolders.put("MarketingDelivery.png", "images/icons/marketing/");
		iconFolders.put("MarketingDown.png", "images/icons/marketing/");
		iconFolders.put("MarketingFile.png", "images/icons/marketing/");
		iconFolders.put("MarketingFileMinus.png", "images/icons/marketing/");
		iconFolders.put("MarketingFilePlus.png", "images/icons/marketing/");
		iconFolders.put("MarketingFlyer.png", "images/icons/marketing/");
		iconFolders.put("MarketingGift.png", "images/icons/marketing/");
		iconFolders.put("MarketingHierarchy.png", "images/icons/marketing/");
		iconFolders.put("MarketingMagic.png", "images/icons/marketing/");
		iconFolders.put("MarketingMan.png", "images/icons/marketing/");
		iconFolders.put("MarketingMessage.png", "images/icons/marketing/");
		iconFolders.put("MarketingNetwork.png", "images/icons/marketing/");
		iconFolders.put("MarketingPercentage.png", "images/icons/marketing/");
		iconFolders.put("MarketingPercentage2.png", "images/icons/marketing/");
		iconFolders.put("MarketingPoint.png", "images/icons/marketing/");
		iconFolders.put("MarketingRaise.png", "images/icons/marketing/");
		iconFolders.put("MarketingRaise2.png", "images/icons/marketing/");
		iconFolders.put("MarketingShirt.png", "images/icons/marketing/");
		iconFolders.put("MarketingShoe.png", "images/icons/marketing/");
		iconFolders.put("MarketingShop.png", "images/icons/marketing/");
		iconFolders.put("MarketingSpeaker.png", "images/icons/marketing/");
		iconFolders.put("MarketingStars.png", "images/icons/marketing/");
		iconFolders.put("MarketingTable.png", "images/icons/marketing/");
		iconFolders.put("MarketingTag.png", "images/icons/marketing/");
		iconFolders.put("MarketingTag2.png", "images/icons/marketing/");
		iconFolders.put("MarketingTarget.png", "images/icons/marketing/");
		iconFolders.put("MarketingTarget2.png", "images/icons/marketing/");
		iconFolders.put("MarketingTV.png", "images/icons/marketing/");
		iconFolders.put("MarketingUp.png", "images/icons/marketing/");
		// Four object entries, all in the object folder.
		iconFolders.put("ObjectGlossBlue.png", "images/icons/object/");
		iconFolders.put("ObjectGlossGreen.png", "images/icons/object/");
		iconFolders.put("ObjectGlossOrange.png", "images/icons/object/");
		iconFolders.put("ObjectGlossRed.png", "images/icons/object/");
		// The folder comes only from the value, never from the key's prefix: these "Decission"
		// keys and the "Process" keys after them all resolve to "images/icons/process/".
		iconFolders.put("DecissionGlossBlue.png", "images/icons/process/");
		iconFolders.put("DecissionGlossGreen.png", "images/icons/process/");
		iconFolders.put("DecissionGlossOrange.png", "images/icons/process/");
		iconFolders.put("DecissionGlossRed.png", "images/icons/process/");
		iconFolders.put("ProcessGlossBlue.png", "images/icons/process/");
		iconFolders.put("ProcessGlossGreen.png", "images/icons/process/");
		iconFolders.put("ProcessGlossOrange.png", "images/icons/process/");
		iconFolders.put("ProcessGlossRed.png", "images/icons/process/");
		// Real estate entries. The folder is written "realestate" in lower case with no separator,
		// while the keys keep "RealEstate" capitalised, and both must match the resources as
		// written.
		iconFolders.put("RealEstateBed.png", "images/icons/realestate/");
		iconFolders.put("RealEstateBuilding.png", "images/icons/realestate/");
		iconFolders.put("RealEstateBuildings.png", "images/icons/realestate/");
		iconFolders.put("RealEstateCheck.png", "images/icons/realestate/");
		iconFolders.put("RealEstateClipBoard.png", "images/icons/realestate/");
		iconFolders.put("RealEstateCogs.png", "images/icons/realestate/");
		iconFolders.put("RealEstateContract.png", "images/icons/realestate/");
		iconFolders.put("RealEstateCoordinates.png", "images/icons/realestate/");
		iconFolders.put("RealEstateDocument.png", "images/icons/realestate/");
		iconFolders.put("RealEstateDoor.png", "images/icons/realestate/");
		iconFolders.put("RealEstateFence.png", "images/icons/realestate/");
		iconFolders.put("RealEstateFinance.png", "images/icons/realestate/");
		iconFolders.put("RealEstateFundament.png", "images/icons/realestate/");
		iconFolders.put("RealEstateHammer.png", "images/icons/realestate/");
		iconFolders.put("RealEstateHandBuilding.png", "images/icons/realestate/");
		iconFolders.put("RealEstateHead.png", "images/icons/realestate/");
		iconFolders.put("RealEstateHouseBuilding.png", "images/icons/realestate/");
		iconFolders.put("RealEstateKey.png", "images/icons/realestate/");
		iconFolders.put("RealEstateKeys.png", "images/icons/realestate/");
		iconFolders.put("RealEstateLaptop.png", "images/icons/realestate/");
		iconFolders.put("RealEstateMan.png", "images/icons/realestate/");
		iconFolders.put("RealEstateManBuildings.png", "images/icons/realestate/");
		iconFolders.put("RealEstateParcel.png", "images/icons/realestate/");
		iconFolders.put("RealEstatePin.png", "images/icons/realestate/");
		iconFolders.put("RealEstatePriceTag.png", "images/icons/realestate/");
		iconFolders.put("RealEstateProfile.png", "images/icons/realestate/");
		iconFolders.put("RealEstateRent.png", "images/icons/realestate/");
		iconFolders.put("RealEstateRoad.png", "images/icons/realestate/");
		iconFolders.put("RealEstateRuler.png", "images/icons/realestate/");
		iconFolders.put("RealEstateSale.png", "images/icons/realestate/");
		iconFolders.put("RealEstateSearch.png", "images/icons/realestate/");
		iconFolders.put("RealEstateShopping.png", "images/icons/realestate/");
		iconFolders.put("RealEstateShower.png", "images/icons/realestate/");
		iconFolders.put("RealEstateTablet.png", "images/icons/realestate/");
		iconFolders.put("RealEstateToilet.png", "images/icons/realestate/");
		iconFolders.put("RealEstateTower.png", "images/icons/realestate/");
		iconFolders.put("RealEstateTown.png", "images/icons/realestate/");
		iconFolders.put("RealEstateTruck.png", "images/icons/realestate/");
		iconFolders.put("RealEstateWall.png", "images/icons/realestate/");
		iconFolders.put("RealEstateWindow.png", "images/icons/realestate/");
		// Sketch entries, the longest run in the table, all pointing to "images/icons/sketch/".
		iconFolders.put("SketchAgreement.png", "images/icons/sketch/");
		iconFolders.put("SketchArrowHead.png", "images/icons/sketch/");
		iconFolders.put("SketchBalance.png", "images/icons/sketch/");
		iconFolders.put("SketchBalance2.png", "images/icons/sketch/");
		iconFolders.put("SketchBank.png", "images/icons/sketch/");
		iconFolders.put("SketchBasket.png", "images/icons/sketch/");
		iconFolders.put("SketchBeamer.png", "images/icons/sketch/");
		iconFolders.put("SketchBord.png", "images/icons/sketch/");
		iconFolders.put("SketchBord2.png", "images/icons/sketch/");
		iconFolders.put("SketchBord3.png", "images/icons/sketch/");
		iconFolders.put("SketchBords.png", "images/icons/sketch/");
		iconFolders.put("SketchCabinet.png", "images/icons/sketch/");
		iconFolders.put("SketchCalender.png", "images/icons/sketch/");
		iconFolders.put("SketchCard.png", "images/icons/sketch/");
		iconFolders.put("SketchCard2.png", "images/icons/sketch/");
		iconFolders.put("SketchCareer.png", "images/icons/sketch/");
		iconFolders.put("SketchCase.png", "images/icons/sketch/");
		iconFolders.put("SketchCertificate.png", "images/icons/sketch/");
		iconFolders.put("SketchChair.png", "images/icons/sketch/");
		iconFolders.put("SketchChart.png", "images/icons/sketch/");
		iconFolders.put("SketchChart2.png", "images/icons/sketch/");
		iconFolders.put("SketchChart3.png", "images/icons/sketch/");
		iconFolders.put("SketchChecklist.png", "images/icons/sketch/");
		iconFolders.put("SketchChip.png", "images/icons/sketch/");
		iconFolders.put("SketchClock.png", "images/icons/sketch/");
		iconFolders.put("SketchClock2.png", "images/icons/sketch/");
		iconFolders.put("SketchCommunication.png", "images/icons/sketch/");
		iconFolders.put("SketchConstruction.png", "images/icons/sketch/");
		iconFolders.put("SketchConstruction2.png", "images/icons/sketch/");
		iconFolders.put("SketchCup.png", "images/icons/sketch/");
		iconFolders.put("SketchDesk.png", "images/icons/sketch/");
		iconFolders.put("SketchDesktop.png", "images/icons/sketch/");
		iconFolders.put("SketchDirections.png", "images/icons/sketch/");
		iconFolders.put("SketchDiscussion.png", "images/icons/sketch/");
		iconFolders.put("SketchEducation.png", "images/icons/sketch/");
		iconFolders.put("SketchExchange.png", "images/icons/sketch/");
		iconFolders.put("SketchFactory.png", "images/icons/sketch/");
		iconFolders.put("SketchFactory2.png", "images/icons/sketch/");
		iconFolders.put("SketchFlipchart.png", "images/icons/sketch/");
		iconFolders.put("SketchFlipchart2.png", "images/icons/sketch/");
		iconFolders.put("SketchFlower.png", "images/icons/sketch/");
		iconFolders.put("SketchFolders.png", "images/icons/sketch/");
		iconFolders.put("SketchHand.png", "images/icons/sketch/");
		iconFolders.put("SketchHand2.png", "images/icons/sketch/");
		iconFolders.put("SketchHandshake.png", "images/icons/sketch/");
		iconFolders.put("SketchHeadSet.png", "images/icons/sketch/");
		// Keys from here through the numbered hierarchy entries are looked up exactly as written,
		// so a caller passing a differently spelled name finds no folder and takes the "null"
		// prefix path in renderIcon.
		iconFolders.put("SketchHierachy.png", "images/icons/sketch/");
		iconFolders.put("SketchHierarchy2.png", "images/icons/sketch/");
		iconFolders.put("SketchHierarchy3.png", "images/icons/sketch/");
		iconFolders.put("SketchHierarchy4.png", "images/icons/sketch/");
		iconFolders.put("SketchHierarchy5.png", "images/icons/sketch/");
		iconFolders.put("SketchHierarchy6.png", "images/icons/sketch/");
		iconFolders.put("SketchIdea.png", "images/icons/sketch/");
		iconFolders.put("SketchIdea2.png", "images/icons/sketch/");
		iconFolders.put("SketchJobs.png", "images/icons/sketch/");
		iconFolders.put("SketchJudge.png", "images/icons/sketch/");
		iconFolders.put("SketchLamp.png", "images/icons/sketch/");
		iconFolders.put("SketchLaptop.png", "images/icons/sketch/");
		iconFolders.put("SketchLetter.png", "images/icons/sketch/");
		iconFolders.put("SketchMeeting.png", "images/icons/sketch/");
		iconFolders.put("SketchMoney.png", "images/icons/sketch/");
		iconFolders.put("SketchMonitor.png", "images/icons/sketch/");
		iconFolders.put("SketchNameSign.png", "images/icons/sketch/");
		iconFolders.put("SketchPens.png", "images/icons/sketch/");
		iconFolders.put("SketchPersonalFile.png", "images/icons/sketch/");
		iconFolders.put("SketchPhone.png", "images/icons/sketch/");
		iconFolders.put("SketchPhone2.png", "images/icons/sketch/");
		iconFolders.put("SketchPhoneCard.png", "images/icons/sketch/");
		iconFolders.put("SketchPin.png", "images/icons/sketch/");
		iconFolders.put("SketchPresentation.png", "images/icons/sketch/");
		iconFolders.put("SketchPrinter.png", "images/icons/sketch/");
		iconFolders.put("SketchPuzzle.png", "images/icons/sketch/");
		iconFolders.put("SketchRotation.png", "images/icons/sketch/");
		iconFolders.put("SketchSafe.png", "images/icons/sketch/");
		iconFolders.put("SketchScreen.png", "images/icons/sketch/");
		iconFolders.put("SketchScreen2.png", "images/icons/sketch/");
		iconFolders.put("SketchSeal.png", "images/icons/sketch/");
		iconFolders.put("SketchSign.png", "images/icons/sketch/");
		iconFolders.put("SketchSnake.png", "images/icons/sketch/");
		iconFolders.put("SketchSpeaker.png", "images/icons/sketch/");
		iconFolders.put("SketchSpy.png", "images/icons/sketch/");
		iconFolders.put("SketchSpy2.png", "images/icons/sketch/");
		iconFolders.put("SketchSpy3.png", "images/icons/sketch/");
		iconFolders.put("SketchSpy4.png", "images/icons/sketch/");
		iconFolders.put("SketchSpy5.png", "images/icons/sketch/");
		iconFolders.put("SketchSpy6.png", "images/icons/sketch/");
		iconFolders.put("SketchSpy7.png", "images/icons/sketch/");
		// Entries continue in the same sketch folder; alphabetical order here is only for reading,
		// since HashMap keeps no order.
		iconFolders.put("SketchStart.png", "images/icons/sketch/");
		iconFolders.put("SketchStore.png", "images/icons/sketch/");
		iconFolders.put("SketchStrategy.png", "images/icons/sketch/");
		iconFolders.put("SketchTablet.png", "images/icons/sketch/");
		iconFolders.put("SketchTablet2.png", "images/icons/sketch/");
		iconFolders.put("SketchTarget.png", "images/icons/sketch/");
		iconFolders.put("SketchTeam.png", "images/icons/sketch/");
		iconFolders.put("SketchThinking.png", "images/icons/sketch/");
		iconFolders.put("SketchTie.png", "images/icons/sketch/");
		iconFolders.put("SketchTransport.png", "images/icons/sketch/");
		iconFolders.put("SketchTrend.png", "images/icons/sketch/");
		iconFolders.put("SketchTrend2.png", "images/icons/sketch/");
		iconFolders.put("SketchtTV.png", "images/icons/sketch/");
		iconFolders.put("SketchUI.png", "images/icons/sketch/");
		iconFolders.put("SketchUser.png", "images/icons/sketch/");
		iconFolders.put("SketchWinner.png", "images/icons/sketch/");
		iconFolders.put("SketchWorld.png", "images/icons/sketch/");
		// Networking entries, the last group. Names such as "NetworkingCPU.png" keep their
		// capitals in the lookup because matching is case-sensitive.
		iconFolders.put("NetworkingAlert.png", "images/icons/networking/");
		iconFolders.put("NetworkingBug.png", "images/icons/networking/");
		iconFolders.put("NetworkingCable.png", "images/icons/networking/");
		iconFolders.put("NetworkingChain.png", "images/icons/networking/");
		iconFolders.put("NetworkingChart.png", "images/icons/networking/");
		iconFolders.put("NetworkingChip.png", "images/icons/networking/");
		iconFolders.put("NetworkingClasses.png", "images/icons/networking/");
		iconFolders.put("NetworkingClick.png", "images/icons/networking/");
		iconFolders.put("NetworkingCloud.png", "images/icons/networking/");
		iconFolders.put("NetworkingCPU.png", "images/icons/networking/");
		iconFolders.put("NetworkingData.png", "images/icons/networking/");
		iconFolders.put("NetworkingDesktop.png", "images/icons/networking/");
		iconFolders.put("NetworkingEncryption.png", "images/icons/networking/");
		iconFolders.put("NetworkingError.png", "images/icons/networking/");
		iconFolders.put("NetworkingHDD.png", "images/icons/networking/");
		iconFolders.put("NetworkingHeadphone.png", "images/icons/networking/");
		iconFolders.put("NetworkingImac.png", "images/icons/networking/");
		iconFolders.put("NetworkingIpad.png", "images/icons/networking/");
		iconFolders.put("NetworkingKey.png", "images/icons/networking/");
		iconFolders.put("NetworkingKeyboard.png", "images/icons/networking/");
		iconFolders.put("NetworkingLaptop.png", "images/icons/networking/");
		iconFolders.put("NetworkingMacbook.png", "images/icons/networking/");
		iconFolders.put("NetworkingMast.png", "images/icons/networking/");
		iconFolders.put("NetworkingMasts.png", "images/icons/networking/");
		iconFolders.put("NetworkingMobile.png", "images/icons/networking/");
		iconFolders.put("NetworkingMouse.png", "images/icons/networking/");
		iconFolders.put("NetworkingNet.png", "images/icons/networking/");
		iconFolders.put("NetworkingNode.png", "images/icons/networking/");
		iconFolders.put("NetworkingPC.png", "images/icons/networking/");
		iconFolders.put("NetworkingPerson.png", "images/icons/networking/");
		iconFolders.put("NetworkingPlug.png", "images/icons/networking/");
		iconFolders.put("NetworkingPowerButton.png", "images/icons/networking/");
		iconFolders.put("NetworkingPrinter.png", "images/icons/networking/");
		iconFolders.put("NetworkingRouter.png", "images/icons/networking/");
		iconFolders.put("NetworkingSetup.png", "images/icons/networking/");
		iconFolders.put("NetworkingSpeaker.png", "images/icons/networking/");
		iconFolders.put("NetworkingStamp.png", "images/icons/networking/");
		iconFolders.put("NetworkingStorage.png", "images/icons/networking/");
		iconFolders.put("NetworkingStructure.png", "images/icons/networking/");
		iconFolders.put("NetworkingTablet.png", "images/icons/networking/");
		iconFolders.put("NetworkingTag.png", "images/icons/networking/");
		iconFolders.put("NetworkingTV.png", "images/icons/networking/");
		iconFolders.put("NetworkingUnidirectional.png", "images/icons/networking/");
		iconFolders.put("NetworkingVirus.png", "images/icons/networking/");
		iconFolders.put("NetworkingWall.png", "images/icons/networking/");
		iconFolders.put("NetworkingWindow.png", "images/icons/networking/");
		// Last put of the static initializer. Class initialization completes before the first
		// static method call on EntityHelper, so the table is fully populated before any
		// renderIcon lookup.
		iconFolders.put("NetworkingWorld.png", "images/icons/networking/");
	}
}
