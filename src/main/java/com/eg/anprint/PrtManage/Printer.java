/*
 * Finds network printers over SNMP and records, for each one, its identity, status, emulator code,
 * color, duplex, port 9100 and direct PDF support. SearchSpecificPrinter fills one entry for a
 * given address, and SearchAllPrinter runs discovery, drops entries lacking a system name or both
 * device ID and model, and then fills the rest. Both replace the shared item array and totalCount,
 * which callers read afterwards. The emulator code is resolved in order from the device ID, then
 * from the model name, then, when the PCL bit is set, from the marker technology value.
 */
package com.eg.anprint.PrtManage;

import android.util.Log;

import com.eg.android.NetSearch.SNMP;

public class Printer {
	/**
	 * Single SNMP helper used by every query here, so a cancel sent through SearchCancel reaches
	 * the same instance that a search is using.
	 */
	private SNMP sn = new SNMP();
	/**
	 * After either search, item has totalCount entries when totalCount is positive, and item is
	 * null otherwise.
	 */
	public int totalCount = 0;
	public PrinterInfo []item = null;
	/**
	 * Emulator codes are sequential values, not separate bits, and one of them is stored in
	 * PrinterInfo.emulator. UNKNOWN (0) is what the parsing steps yield when nothing matched.
	 */
	public final static int LASERJET_PCL_SUPPORTED = 0x00000001;
	public final static int INKJET_PCL_SUPPORTED = 0x00000002;
	public final static int ESCAPE_PR_SUPPORTED = 0x00000003;
	public final static int FXGDI_PR_SUPPORTED = 0x00000004;
	public final static int PCL5E_SUPPORTED = 0x00000005;
	public final static int SAMSUNG_SPL_SUPPORTED = 0x00000006;
	public final static int BJRASTER_SUPPORTED= 0x00000007;
	public final static int ESCAPE_P2_SUPPORTED = 0x00000008;
	public final static int HPGDI_SUPPORTED = 0x00000009;
	public final static int BROTHERGDI_SUPPORTED = 0x0000000A;
	
	public final static int HPACL_SUPPORTED = 0x0000000B;
	public final static int SAMSUNG_SPL3_SUPPORTED = 0x0000000C;
	public final static int LENOVO_GDI_SUPPORTED = 0x0000000D;
	public final static int BROTHERM9_GDI_SUPPORTED = 0x0000000E;
	public final static int RICOHALTO_GDI_SUPPORTED = 0x0000000F;
	public final static int ZEBRA_ZPLII_SUPPORTED = 0x00000010;
	
	public final static int UNKNOWN = 0x00000000;
	/**
	 * Inner class, so instances are created through a Printer. It holds the flattened fields that
	 * callers read and also the raw SNMP records they came from.
	 */
	public class PrinterInfo {
		public String ip;
		public String makeModel;
		public String sysName;
		public String sysDescrition;
		public int emulator;
		public int duplexSupported;
		public boolean isColorSupported;
		public boolean isPDFDirect;
		public SNMP.EGPRINTERINFO m_printerInfo;
		public SNMP.EGPRINTERSTS m_printersts;
		public SNMP.EGPort9100Info m_portinfo;
	}
	
	/**
	 * Issues one make and model query and does no further parsing.
	 */
	public String getPrinterMakeModel(String ip){

		 String s_model = sn.GetMakeModel(ip);

		 return s_model;

	}
	
	/**
	 * A null or empty address clears the previous results. Any other address replaces them with a
	 * single entry built from separate SNMP queries, in sequence.
	 */
	public void SearchSpecificPrinter(String ip) {
		
		if(ip == null || "".equals(ip)){

			 totalCount = 0;
	
			 item = null;
	 
			 return;

		}

		 totalCount = 1;
		 
		 item = new PrinterInfo[totalCount];
		 
		 item[0]=  new PrinterInfo();
		 
		 item[0].ip = ip;

		 /*@SNMP interaction*/
		 
		 String s_sysName = sn.GetSystemName(ip);

		 String s_Description = sn.GetSystemDescription(ip);

		 item[0].sysName = s_sysName;

		 item[0].sysDescrition = s_Description;
		 
		 String s_model = sn.GetMakeModel(ip);

		 item[0].makeModel = s_model;
		 
		 String s_deviceId = sn.GetDeviceID(ip);

		 String s_deviceLocation = sn.GetDeviceLocation(ip);

		 // EGPRINTERINFO is an inner class of SNMP, so it must be created through the sn instance.
		 item[0].m_printerInfo = sn.new EGPRINTERINFO(ip, s_sysName, s_Description, s_model, s_deviceId, s_deviceLocation);

		 //PDF direct print support
		 
		 item[0].isPDFDirect = isPDFDirect(item[0].m_printerInfo.deviceId);
		 
		 if(null != item[0].m_printerInfo){

				item[0].m_printersts = sn.GetPrinterStatus(ip);

				int emulatorSupported = sn.isPCLSupported(ip);

				int markerMarkTec = sn.GetMarkerTechSupported(ip);
				// Only the lowest bit of the isPCLSupported result is tested here.
				if((emulatorSupported&LASERJET_PCL_SUPPORTED)!=0)  //support laserJet emulation
				{

						// The model name is passed along with the device ID. The marker value is
						// used only by the fallback below.
						int m_emulator = ParseDeviceID(item[0].m_printerInfo.deviceId, item[0].m_printerInfo.MakeModel, markerMarkTec);

						if(m_emulator==0)
							m_emulator = ParseMakeModel(item[0].m_printerInfo.MakeModel);

						//no emulator from deviceID or makeModel, fall back to marker technology
						if(m_emulator==0)
						{
							// Only these six marker values give an emulator code. Any other value
							// leaves it at 0 (UNKNOWN).
							if(markerMarkTec==3 || markerMarkTec==4 || markerMarkTec==5)
								m_emulator = Printer.LASERJET_PCL_SUPPORTED;
							else if(markerMarkTec==12 || markerMarkTec==13 || markerMarkTec==14)
								m_emulator = Printer.INKJET_PCL_SUPPORTED; 
						}

						item[0].emulator = m_emulator;

				} else
				{

						// Without the PCL bit there is no marker fallback, so the code can stay 0.
						int m_emulator = ParseDeviceID(item[0].m_printerInfo.deviceId, item[0].m_printerInfo.MakeModel, markerMarkTec);

						if(m_emulator==0)
							m_emulator = ParseMakeModel(item[0].m_printerInfo.MakeModel);

						item[0].emulator = m_emulator;

				}

				//是否支持彩色 
				if(sn.isColorSupported(ip)==1){ 

						// Only a result of exactly 1 counts as color. Any other value, including
						// errors, gives false.
						item[0].isColorSupported = true;

				}else{

						item[0].isColorSupported = false;

				}

				// Stored as the raw integer from SNMP, not reduced to a boolean.
				item[0].duplexSupported = sn.isDuplexSupported(ip);

				item[0].m_portinfo= sn.get9100PortInfo(ip);

		 }

	}
	
	public void SearchAllPrinter()
	{
		// Two passes over the discovered printers. The first counts the entries that have usable
		// data so that item can be sized exactly, and the second copies only those. The keep test
		// of the second pass must stay the inverse of the drop test of the first, or item[j]
		// overruns or leaves null slots. For example, if 5 are found and 2 lack sysName, item gets
		// length 3.
		totalCount = sn.FindNetPrinter();
		// j counts kept entries only and indexes item in the second pass.
		int i=0, j=0;
		// Starts at the discovered count and is decremented once per dropped entry.
		int realtotalCount = totalCount;
		
		PrinterInfo []m_item = null;
		
		if(totalCount >0)
			m_item = new PrinterInfo[totalCount];
		else
			m_item = null;
		
		for(i=0; i<totalCount; i++)
		{
			 m_item[i]= new PrinterInfo();
			 
			 m_item[i].m_printerInfo=sn.GetPrinterInfo(i);
			 
			 if(m_item[i].m_printerInfo!=null){
				 // Missing fields are fetched before the drop test, so a printer whose discovery
				 // record lacked them can still qualify.
				 if(m_item[i].m_printerInfo.sysName == null)
					 m_item[i].m_printerInfo.sysName = sn.GetSystemName(m_item[i].m_printerInfo.ip);
				 
				 if(m_item[i].m_printerInfo.MakeModel == null)
					 m_item[i].m_printerInfo.MakeModel = sn.GetMakeModel(m_item[i].m_printerInfo.ip);
				 
				 if(m_item[i].m_printerInfo.deviceId == null)
					 m_item[i].m_printerInfo.deviceId = sn.GetDeviceID(m_item[i].m_printerInfo.ip);

				 if(m_item[i].m_printerInfo.sysName == null || 
						 (m_item[i].m_printerInfo.deviceId==null && m_item[i].m_printerInfo.MakeModel==null))
					 realtotalCount -=1;
			 }else
				 realtotalCount -=1;
		}
		
		if(totalCount >0)
			Log.d("EG Printer!", "Real TotalCount [ "+realtotalCount+" ]");
		
		// If every entry is dropped, item becomes null rather than an empty array.
		if(realtotalCount >0)
			item = new PrinterInfo[realtotalCount];
		else
			item = null;
		
		for(i=0, j=0; i<totalCount; i++)
		{
			if(m_item[i].m_printerInfo != null && 
				 (m_item[i].m_printerInfo.sysName != null && (m_item[i].m_printerInfo.deviceId != null || m_item[i].m_printerInfo.MakeModel!=null))
				)
			{
				 item[j]= new PrinterInfo();

				 item[j].m_printerInfo = m_item[i].m_printerInfo;

				 item[j].ip = item[j].m_printerInfo.ip;
				 
				 if(item[j].m_printerInfo.sysName == null)
					 item[j].m_printerInfo.sysName = sn.GetSystemName(item[j].ip);
				 // The description is queried only for kept printers, since the drop test does not
				 // use it.
				 if(item[j].m_printerInfo.sysDescrition == null)
					 item[j].m_printerInfo.sysDescrition = sn.GetSystemDescription(item[j].ip);
				 if(item[j].m_printerInfo.MakeModel == null)
					 item[j].m_printerInfo.MakeModel = sn.GetMakeModel(item[j].ip);
				 if(item[j].m_printerInfo.deviceId == null)
					 item[j].m_printerInfo.deviceId = sn.GetDeviceID(item[j].ip);
				 

				 item[j].makeModel = item[j].m_printerInfo.MakeModel;

				 item[j].sysName = item[j].m_printerInfo.sysName;

				 item[j].sysDescrition = item[j].m_printerInfo.sysDescrition;

				 String s_ip = item[j].m_printerInfo.ip;
				 item[j].m_printersts = sn.GetPrinterStatus(s_ip);

				 int emulatorSupported = sn.isPCLSupported(s_ip);

				 int markerMarkTec = sn.GetMarkerTechSupported(s_ip);

				 Log.d("EG Printer!", "item[i].emulatorSupported = "+emulatorSupported+",item[i].markerMarkTec = "+markerMarkTec+
				 		",item[i].makeModel = "+item[j].makeModel);

				 Log.d("EG Printer!", "item[i].m_printerInfo.deviceId = ["+item[j].m_printerInfo.deviceId+"]");

				 if((emulatorSupported&LASERJET_PCL_SUPPORTED)!=0)  //support laserJet emulation
				 {

					 int m_emulator = ParseDeviceID(item[j].m_printerInfo.deviceId, item[j].m_printerInfo.MakeModel, markerMarkTec);

					 if(m_emulator==0)
					   m_emulator = ParseMakeModel(item[j].m_printerInfo.MakeModel);

					 //no emulator from deviceID or makeModel, fall back to marker technology
					 if(m_emulator==0)
					 {
						 if(markerMarkTec==3 || markerMarkTec==4 || markerMarkTec==5)
							 m_emulator = Printer.LASERJET_PCL_SUPPORTED;
						 else if(markerMarkTec==12 || markerMarkTec==13 || markerMarkTec==14)
							 m_emulator = Printer.INKJET_PCL_SUPPORTED; 
					 }

					 item[j].emulator = m_emulator;

				 }else
				 {

					 int m_emulator = ParseDeviceID(item[j].m_printerInfo.deviceId, item[j].m_printerInfo.MakeModel, markerMarkTec);

					 if(m_emulator==0)
						 m_emulator = ParseMakeModel(item[j].m_printerInfo.MakeModel);

					 item[j].emulator = m_emulator;

				 }

				 //Get if Priner support color
				 if(sn.isColorSupported(s_ip)==1){ 

					 item[j].isColorSupported = true;

				 }else{
					 
					 item[j].isColorSupported = false;

				 }
				//duplex    
				 item[j].duplexSupported = sn.isDuplexSupported(s_ip);

				//Add TCP/9100 info
				  item[j].m_portinfo= sn.get9100PortInfo(s_ip);

				  // Runs after deviceId has been filled in, so a device ID obtained by the
				  // fallback query also counts.
				  item[j].isPDFDirect = isPDFDirect(item[j].m_printerInfo.deviceId);
				j++;
			}
		}
		
		// From here on, totalCount matches the number of kept entries in item rather than the raw
		// discovery count.
		totalCount = realtotalCount;
	}
	
	/**
	 * Forwards the cancel request to the shared SNMP instance.
	 */
	public void SearchCancel()
	{
		if(sn != null)
		{
			sn.SearchCancel();
		}
	}
	
	private int ParseDeviceID(String deviceID, String modelName, int markerTechnology)
	{
		int emulator=0;
		// Logs both inputs, then delegates the whole mapping to SNMP.GetPrinterEmulator. A 0
		// result sends callers on to ParseMakeModel.
		Log.d("WiFi Printer", "deviceID[ "+deviceID+" ] ModelName[ "+modelName+" ]");
		
		emulator = sn.GetPrinterEmulator(deviceID, modelName);
		
		return emulator;
	}
	
	//PDF direct print support
	private boolean isPDFDirect(String deviceID)
	{
		// The result stays false when deviceID is null or shorter than two characters. Otherwise
		// any nonzero version from SupportPDFDirect counts as support.
		boolean result=false;
		
		//get PDFDirect Support Version
		if (deviceID!=null && deviceID.length() >= 2) {
			int pdf_version = sn.SupportPDFDirect(deviceID);
			if((pdf_version&0xFFFFFFFF)!=0){
				result=true;
			}
		}
		
		return result;
	}
	
	private int ParseMakeModel(String modelName)
	{
		// Case-sensitive substring check on the model name. A match gives INKJET_PCL_SUPPORTED,
		// and null or any other name gives 0.
		int emulator=0;
		
		if( modelName!=null && modelName.contains("Photosmart"))
			emulator = INKJET_PCL_SUPPORTED;
		
		return emulator;
	}
}
