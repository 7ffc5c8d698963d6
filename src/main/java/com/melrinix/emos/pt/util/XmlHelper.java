/*
 * Loads XML from the server or from a response string and maps it into app objects: the online app
 * version, event configuration, admission lists and the setup-file version. Remote files are
 * fetched from a base path built by AppHelper.createPath plus a fixed file name, parsed by
 * createDOMFromURL or createDOMfromString, and read by taking the first matching element's first
 * child. Admission lists flow from getPatList through parseVisitDetails for each "Table" element
 * to sortPatListWB, and getActiveVisitsList filters that result. Failures are printed and replaced
 * by defaults (0, "", null or an empty list), while parseVisitDetails lets exceptions propagate.
 */
package com.melrinix.emos.pt.util;

import android.content.Context;
import android.util.Log;

import com.melrinix.emos.pt.PatientTracking;
import com.melrinix.emos.pt.core.Constants;
import com.melrinix.emos.pt.core.obj.Admission;
import com.melrinix.emos.pt.core.obj.AppVer;
import com.melrinix.emos.pt.core.obj.ConfigData;
import com.melrinix.emos.pt.core.obj.SFVersion;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlHelper {

	
	public static AppVer getOnlineVersion(Context context) {
		AppVer appVer = new AppVer();
		try {
			String path = AppHelper.createPath(context, 10);
			path = path + "version.xml";
			// createDOMFromURL returns null on any fetch or parse error; the null then throws on
			// the next line and the catch sets version 0 and name "0".
			Document xmldoc = createDOMFromURL(path);
			appVer.setmVerNo(AppHelper.parseInt(xmldoc
					.getElementsByTagName("Number").item(0).getFirstChild()
					.getNodeValue()));
			appVer.setmVerName(xmldoc.getElementsByTagName("Name").item(0)
					.getFirstChild().getNodeValue());
		} catch (Exception e) {
			e.printStackTrace();
			appVer.setmVerNo(0);
			appVer.setmVerName("0");
		}
		return appVer;
	}
	
	public static ConfigData getOnlineConfig(Context context) {
		ConfigData config = new ConfigData();
		try {
			String path = AppHelper.createPath(context, 0);
			path = path + "data.xml";
			Document xmldoc = createDOMFromURL(path);
			// Only the first EndEvent and CheckP elements are read; a missing element or one with
			// no text child throws, and both fields become "".
			config.EndTime = xmldoc
					.getElementsByTagName("EndEvent").item(0).getFirstChild()
					.getNodeValue();
			config.DBFolderCore = xmldoc.getElementsByTagName("CheckP").item(0)
					.getFirstChild().getNodeValue();

		} catch (Exception e) {
			e.printStackTrace();
			config.EndTime = "";
			config.DBFolderCore = "";
		}
		return config;
	}
	
	public static int getIntTagValue(String xmlString, String tagName){
		Document xmldoc;
		// Default returned when the string cannot be parsed or the tag is missing, so those cases
		// reach AppHelper.parseInt as "0".
		String rText = "0";
		try {
			xmldoc = createDOMfromString(xmlString);
			rText = xmldoc
					.getElementsByTagName(tagName).item(0).getFirstChild()
					.getNodeValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return AppHelper.parseInt(rText);
	}

	/**
	 * Creation of patient list
	 */

	public static ArrayList<Admission> getPatList(String xmlString) {
		ArrayList<Admission> patList = new ArrayList<Admission>();
		try {
			Document xmldoc = createDOMfromString(xmlString);
			// Each "Table" element is one admission whose child elements are its columns.
			NodeList nodeList = xmldoc.getElementsByTagName("Table");
			int i = 0;
			int nodesize = 0;
			nodesize = nodeList.getLength();
			for (i = 0; i < nodesize; i++) {
				NodeList nList = nodeList.item(i).getChildNodes();
				patList.add(parseVisitDetails(nList));
			}
			patList = sortPatListWB(patList);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including an unparseable string or an exception from a database lookup
			// in parseVisitDetails, yields null rather than an empty list, so callers must check
			// for it.
			patList = null;
		}
		return patList;
	}

	/** Keeps only visits whose status is 9, 1 or 6. */
	public static ArrayList<Admission> getActiveVisitsList(String xmlString) {
		ArrayList<Admission> activeVisitsList = new ArrayList<Admission>();
		ArrayList<Admission> patList = new ArrayList<Admission>();
		try {
			// If getPatList returns null, the size() call throws and the catch turns the result
			// into an empty list.
			patList = getPatList(xmlString);
			for (int i = 0; i<patList.size(); i++) {
				Admission pactive = patList.get(i);
				// StatusID is compared as text, so a value such as "01" is dropped.
				if (("9".equals(pactive.StatusID)) || ("1".equals(pactive.StatusID)) || ("6".equals(pactive.StatusID))) {
					activeVisitsList.add(pactive);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			activeVisitsList = new ArrayList<Admission>();
		}
		return activeVisitsList;
	}

	/** Creation of one patient from xml node list */

	public static Admission parseVisitDetails(NodeList nList) throws Exception {
		// Fields absent from the node list keep Admission's defaults; the node list also holds
		// whitespace text nodes, whose names start with "#" and so match no branch below. Each
		// branch is independent, so a repeated element overwrites the earlier value.
		Admission mpatient = new Admission();
		for (int nodeIndex = 0; nodeIndex < nList.getLength(); nodeIndex++) {
			Node nNode = nList.item(nodeIndex);

			String nodevalue = "";
			if (nNode.hasChildNodes()) {
				NodeList children = nNode.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					// All children are concatenated and then trimmed, so text split across several
					// text or CDATA nodes is joined; an element with no children gives "".
					nodevalue += children.item(i).getNodeValue();
				}
				nodevalue = nodevalue.trim();
			}

			// set mpatient data
			if ("ID".equals(nNode.getNodeName())) {
				mpatient.ID = AppHelper.parseInt(nodevalue);
			}

			if ("PatientID".equals(nNode.getNodeName())) {
				mpatient.PatID = AppHelper.parseInt(nodevalue);
			}

			if ("BedID".equals(nNode.getNodeName())) {
				mpatient.BedID = AppHelper.parseInt(nodevalue);
			}

			if ("CheckInTime".equals(nNode.getNodeName())) {
				mpatient.CheckInTime = nodevalue;
			}

			if ("CheckInNote".equals(nNode.getNodeName())) {
				mpatient.CheckInNote = nodevalue;
			}

			if ("CheckInStaffID".equals(nNode.getNodeName())) {
				mpatient.CheckInStaffID = AppHelper.parseInt(nodevalue);
			}

			if ("CheckOutTime".equals(nNode.getNodeName())) {
				mpatient.CheckOutTime = nodevalue;
			}

			if ("CheckOutNote".equals(nNode.getNodeName())) {
				mpatient.CheckOutNote = nodevalue;
			}

			if ("CheckOutStaffID".equals(nNode.getNodeName())) {
				mpatient.CheckOutStaffID = AppHelper.parseInt(nodevalue);
			}
			if ("AttendingDoctor".equals(nNode.getNodeName())) {
				mpatient.AttendingID = AppHelper.parseInt(nodevalue);
			}
			if ("Status".equals(nNode.getNodeName())) {
				mpatient.StatusID = nodevalue;
			}
			if ("TransportedHospital".equals(nNode.getNodeName())) {
				mpatient.HospitalID = AppHelper.parseInt(nodevalue);

				// Each of the three name lookups opens and closes its own DBHelper per record, so
				// 50 admissions carrying all three fields cause 150 opens; any exception
				// propagates out of this method.
				Context mcontext = PatientTracking.getAppContext();
				DBHelper dbhelper = new DBHelper(mcontext);
				dbhelper.openDataBase();
				mpatient.HospitalName = dbhelper.getTentNameFromID(mpatient.HospitalID);
				dbhelper.close();
			}
			if ("NotifyContact".equals(nNode.getNodeName())) {
				// Only the exact text "1" sets NotifyContact; "true" gives false here.
				if ("1".equals(nodevalue)) {
					mpatient.NotifyContact = true;
				} else {
					mpatient.NotifyContact = false;
				}
			}
			if ("InformCEMStaffOrVolunteers".equals(nNode.getNodeName())) {
				// Boolean.valueOf is true only for "true" ignoring case, so unlike NotifyContact a
				// value of "1" gives false.
				mpatient.CEMInform= Boolean.valueOf(nodevalue);
			}
			if ("Temperature".equals(nNode.getNodeName())) {
				mpatient.Temperature = nodevalue;
			}
			if ("SodiumLevel".equals(nNode.getNodeName())) {
				mpatient.SodiumLevel = nodevalue;
			}
			if ("ShoeBrandID".equals(nNode.getNodeName())) {
				mpatient.ShoesBrand = nodevalue;
			}
			if ("ShoeModelID".equals(nNode.getNodeName())) {
				mpatient.ShoesModel = nodevalue;
			}
			if ("ShoeAgeID".equals(nNode.getNodeName())) {
				mpatient.ShoesAge = nodevalue;
			}
			if ("AddmittedTime".equals(nNode.getNodeName())) {
				mpatient.AddmittedTime = nodevalue;
			}
			if ("AddmittedNote".equals(nNode.getNodeName())) {
				mpatient.AddmittedNote = nodevalue;
			}
			if ("AddmittedStaffID".equals(nNode.getNodeName())) {
				mpatient.AddmittedStaffID = AppHelper.parseInt(nodevalue);
			}
			if ("EventID".equals(nNode.getNodeName())) {
				mpatient.EventID = AppHelper.parseInt(nodevalue);
			}
			if ("TentID".equals(nNode.getNodeName())) {
				mpatient.TentID = AppHelper.parseInt(nodevalue);
			}
			if ("TransportMeansID".equals(nNode.getNodeName())) {
				mpatient.TransportMeans = AppHelper.parseInt(nodevalue);
			}
			if ("TransferredTentID".equals(nNode.getNodeName())) {
				mpatient.TransTentID = AppHelper.parseInt(nodevalue);
				Context mcontext = PatientTracking.getAppContext();
				DBHelper dbhelper = new DBHelper(mcontext);
				dbhelper.openDataBase();
				mpatient.TransTentName = dbhelper.getTentNameFromID(mpatient.TransTentID);
				dbhelper.close();
			}
			if ("TransportingVehicleID".equals(nNode.getNodeName())) {
				mpatient.VehicleID = AppHelper.parseInt(nodevalue);
				Context mcontext = PatientTracking.getAppContext();
				DBHelper dbhelper = new DBHelper(mcontext);
				dbhelper.openDataBase();
				mpatient.VehicleName = dbhelper.getTentNameFromID(mpatient.VehicleID);
				dbhelper.close();
			}
			if ("BedName".equals(nNode.getNodeName())) {
				mpatient.BedName = nodevalue;
			}
			if ("SectionName".equals(nNode.getNodeName())) {
				mpatient.CareName = nodevalue;
			}
			if ("SectionID".equals(nNode.getNodeName())) {
				mpatient.CareID = AppHelper.parseInt(nodevalue);
			}

			if ("TentName".equals(nNode.getNodeName())) {
				mpatient.TentName = nodevalue;
			}
			if ("DiagnosesList".equals(nNode.getNodeName())) {
				mpatient.Diagnosis = nodevalue;
				// The raw text is kept and also split by AppHelper.getArrayFromString into a list.
				mpatient.DiagList = AppHelper.getArrayFromString(nodevalue);
			}
			if ("ComplaintsList".equals(nNode.getNodeName())) {
				mpatient.Complaints = nodevalue;
				mpatient.ComplaintList = AppHelper.getArrayFromString(nodevalue);
			}
			if ("WristBand".equals(nNode.getNodeName())) {
				mpatient.Wrist = nodevalue;
			}
			if ("BIB".equals(nNode.getNodeName())) {
				mpatient.BIB = nodevalue;
			}
			if ("PatientLanguage".equals(nNode.getNodeName())) {
				mpatient.Language = nodevalue;
			}
			if ("PatientLanguageID".equals(nNode.getNodeName())) {
				mpatient.LanguageID = AppHelper.parseInt(nodevalue);
			}

			if ("PatientFirstName".equals(nNode.getNodeName())) {
				mpatient.FirstName = nodevalue;
			}
			if ("PatientLastName".equals(nNode.getNodeName())) {
				mpatient.LastName = nodevalue;
			}
			// TentStatus test and set
			if ("TentStatus".equals(nNode.getNodeName())) {
				mpatient.TentStatus = nodevalue;
			}

			// set family waiting data
			if ("FamilyMemberWaiting".equals(nNode.getNodeName())) {
				mpatient.FamilyMemberWaiting = Boolean.valueOf(nodevalue);
			}
		}

		return mpatient;
	}

	public static Document createDOMfromString(String xmlString) {
		Document xmlDoc = null;
		try {
			InputStream stream = new ByteArrayInputStream(
					xmlString.getBytes("UTF-8"));
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			xmlDoc = dBuilder.parse(stream);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlDoc;
	}

	public static Document createDOMFromURL(String address) {
		Document xmldoc = null;

		try {

			URL url = new URL(address);
			InputSource stream = new InputSource(url.openStream());
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			xmldoc = dBuilder.parse(stream);

			// normalize merges adjacent text nodes so that getFirstChild in the callers sees the
			// whole text of an element.
			xmldoc.getDocumentElement().normalize();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmldoc;
	}

	public static String createStringFromURL(String address){
		String data = "";
		try {
			URL url = new URL(address);
			data = Strings.convertStreamToString(url.openStream());
		} catch (Exception e) {
			e.printStackTrace();
			// Callers such as checkSetupFiles get "" rather than null when the URL cannot be
			// opened or read.
			data="";
		}
		return data;
	}
	
	public static ArrayList<Admission> sortPatListWB(ArrayList<Admission> plist) {
		try {
			Collections.sort(plist, new Comparator<Admission>() {
				@Override
				public int compare(Admission p1, Admission p2) {
					// Order comes from AppHelper.checkWBNumbers2 tested in both directions: -1 if
					// it accepts (p1, p2), 1 if it accepts (p2, p1), otherwise 0; Collections.sort
					// is stable, so ties keep their XML order.
					if (AppHelper.checkWBNumbers2(p1.Wrist, p2.Wrist))
						return -1;
					else if (AppHelper.checkWBNumbers2(p2.Wrist, p1.Wrist))
						return 1;
					else
						return 0;
				}
			});
		} catch (Exception e) {
			// On any sort error the same list object is still returned to the caller.
			e.printStackTrace();
		}
		return plist;
	}
	
	public static SFVersion checkSetupFiles(Context context, int mSetFVer) {
		  SFVersion sfVersion = new SFVersion();
		  String fullPath = "";
		  String sfVersionStr = "";
		   
		  int elems = Constants.SET_FILES.length;

		  try {
			  
		   fullPath = AppHelper.createPath(context, 0);
		   fullPath = fullPath + "fsversion.xml";
		   Log.i("devlog", "murl 1 = " + fullPath);
		   sfVersionStr = XmlHelper.createStringFromURL(fullPath);
		   Log.i("devlog", "oldval = " + mSetFVer);
		   // An empty or unparseable download makes getIntTagValue pass "0" to AppHelper.parseInt,
		   // whose result then drives the comparison below.
		   int lVer = XmlHelper.getIntTagValue(sfVersionStr, "Version");
		   Log.i("devlog", "newval = " + lVer);
		   // Only a strictly newer version triggers an update: with mSetFVer 3, Version 4 sets
		   // Update and keeps the downloaded XML, while Version 3 leaves Update false and xml
		   // unset.
		   if (lVer>mSetFVer) {
		    sfVersion.Update = true; 
		    sfVersion.xml = sfVersionStr;
		   } else {
		    sfVersion.Update = false;
		   }
		   
		  } catch (Exception e) {
		   e.printStackTrace();
		   sfVersion.Update = false;
		   return sfVersion;
		  }
		  
		  return sfVersion;
		 }
	
	public static SFVersion getSetupFilesVer(Context context) {
		  SFVersion sfVersion = new SFVersion();
		  
		  String fullPath = "";
		  String sfVersionStr = "";
		  try {
		   fullPath = AppHelper.createPath(context, 0);
		   fullPath = fullPath + "fsversion.xml";
		   sfVersionStr = XmlHelper.createStringFromURL(fullPath);
		   // Unlike checkSetupFiles, no version comparison is made; the downloaded text is stored
		   // as is, "" when the fetch failed, and Update keeps SFVersion's default.
		   sfVersion.xml = sfVersionStr;
		  } catch (Exception e) {
		   e.printStackTrace();
		   sfVersion = new SFVersion();
		  }
		  return sfVersion;
		 }
}
