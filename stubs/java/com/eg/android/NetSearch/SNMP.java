// Stand-in for SNMP printer discovery (a device query, not served). Instead of asking the network
// it reports the printers that the system property "snmp.printers" lists: entries separated by
// '#', each "ip|sysName|makeModel|deviceId|colour|duplex" (colour and duplex 1 or 0; an empty
// field is unknown). The device ID's command set (CMD:) gives the languages a printer speaks.
package com.eg.android.NetSearch;

import java.util.ArrayList;
import java.util.List;

public class SNMP
{
    public static final String PRINTERS_PROPERTY = "snmp.printers";

    public class EGPRINTERINFO
    {
        public String ip;
        public String sysName;
        public String sysDescrition;
        public String MakeModel;
        public String deviceId;
        public String deviceLocation;

        public EGPRINTERINFO(String ip, String sysName, String sysDescrition, String makeModel, String deviceId, String deviceLocation)
        {
            this.ip = ip;
            this.sysName = sysName;
            this.sysDescrition = sysDescrition;
            this.MakeModel = makeModel;
            this.deviceId = deviceId;
            this.deviceLocation = deviceLocation;
        }
    }

    public class EGPRINTERSTS
    {
    }

    public class EGPort9100Info
    {
    }

    private List<String[]> found = new ArrayList<String[]>();

    private static List<String[]> listed()
    {
        List<String[]> printers = new ArrayList<String[]>();
        String setting = System.getProperty(PRINTERS_PROPERTY, "");
        for (String entry : setting.split("#"))
        {
            String[] fields = entry.split("\\|", -1);
            if (fields.length == 6)
                printers.add(fields);
        }
        return printers;
    }

    /** The field of the printer at ip, or null when it is not listed or the field is empty. */
    private static String field(String ip, int index)
    {
        for (String[] printer : listed())
            if (printer[0].equals(ip))
                return printer[index].isEmpty() ? null : printer[index];
        return null;
    }

    private static String commandSet(String deviceId)
    {
        if (deviceId == null)
            return "";
        for (String part : deviceId.split(";"))
        {
            String[] pair = part.split(":", 2);
            if (pair.length == 2 && (pair[0].trim().equals("CMD") || pair[0].trim().equals("COMMAND SET")))
                return "," + pair[1].trim().toUpperCase() + ",";
        }
        return "";
    }

    public int FindNetPrinter()
    {
        found = listed();
        return found.size();
    }

    public EGPRINTERINFO GetPrinterInfo(int index)
    {
        String[] p = found.get(index);
        return new EGPRINTERINFO(p[0], field(p[0], 1), GetSystemDescription(p[0]), field(p[0], 2), field(p[0], 3), null);
    }

    public String GetSystemName(String ip)
    {
        return field(ip, 1);
    }

    public String GetSystemDescription(String ip)
    {
        String model = field(ip, 2);
        return (model == null) ? null : model + " at " + ip;
    }

    public String GetMakeModel(String ip)
    {
        return field(ip, 2);
    }

    public String GetDeviceID(String ip)
    {
        return field(ip, 3);
    }

    public String GetDeviceLocation(String ip)
    {
        return null;
    }

    public EGPRINTERSTS GetPrinterStatus(String ip)
    {
        return new EGPRINTERSTS();
    }

    public EGPort9100Info get9100PortInfo(String ip)
    {
        return new EGPort9100Info();
    }

    /** @return bit 1 set when the printer speaks PCL. */
    public int isPCLSupported(String ip)
    {
        return commandSet(GetDeviceID(ip)).contains(",PCL") ? 1 : 0;
    }

    /** @return the marker technology; 0, unknown, here. */
    public int GetMarkerTechSupported(String ip)
    {
        return 0;
    }

    /** @return the emulator code for the device ID's command set, or 0 when none is known. */
    public int GetPrinterEmulator(String deviceId, String makeModel)
    {
        String cmd = commandSet(deviceId);
        if (cmd.contains(",PCL5E,"))
            return 5;
        if (cmd.contains(",PCL,") || cmd.contains(",PCLXL,"))
            return 1;
        if (cmd.contains(",ESCPR,") || cmd.contains(",ESC/P-R,"))
            return 3;
        if (cmd.contains(",SPL,"))
            return 6;
        return 0;
    }

    /** @return the PDF version printed directly, or 0. */
    public int SupportPDFDirect(String deviceId)
    {
        return commandSet(deviceId).contains(",PDF,") ? 1 : 0;
    }

    public int isColorSupported(String ip)
    {
        return "1".equals(field(ip, 4)) ? 1 : 0;
    }

    public int isDuplexSupported(String ip)
    {
        return "1".equals(field(ip, 5)) ? 1 : 0;
    }

    public void SearchCancel()
    {
    }
}
