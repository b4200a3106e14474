/*
 * Parses a fault string of two-character fields into a source, category, subcode and a list of
 * code/value entries, then turns them into message text. The constructor does all the parsing up
 * front, so a malformed string fails at construction rather than in getFaultMessage.
 * getFaultMessage switches on category, and for category "08" also on subcode. It walks the
 * entries and appends one sentence per matching entry, using getSideName and getFaultDescription
 * to turn entry values into words. Unmatched categories, subcodes or entries yield an empty
 * string.
 */
package com.lanlero.bleservice.blewrapper.getfault;

import java.util.ArrayList;
import java.util.List;

public class FaultInformation {
   private String source;
   private String category;
   private String subcode;
   /**
    * This is the number of two-character units in the payload, parsed as hex, not the number of
    * entries.
    */
   private int length;
   /**
    * This list is non-null after construction, and empty when length is 0.
    */
   private List<FaultInformation.FaultEntry> entries;

   public FaultInformation(String faultData) {
      // Characters 0 and 1 are not read; each header field after them is a two-character slice.
      this.source = faultData.substring(2, 4);
      this.category = faultData.substring(4, 6);
      this.subcode = faultData.substring(6, 8);
      // Integer.parseInt with radix 16 throws NumberFormatException for non-hex characters; for
      // example, "0A" gives 10.
      this.length = Integer.parseInt(faultData.substring(8, 10), 16);
      this.entries = (List)(new ArrayList());
      if (this.length > 0) {
         // For "AA0008070401000432", the header gives source "00", category "08", subcode "07" and
         // length 4, so the payload is "01000432". A string shorter than 10 + 2 * length throws
         // StringIndexOutOfBoundsException.
         String payload = faultData.substring(10, this.length * 2 + 10);
         int index = 0;

         // each entry is a two-character code followed by a two-character value
         while (index < payload.length()) {
            // Each pass consumes four characters, so "01000432" yields the entries (01, 00) and
            // (04, 32). An odd length leaves two trailing characters, so the value substring runs
            // past the end and throws.
            int valueStart = index + 2;
            String code = payload.substring(index, valueStart);
            index = valueStart + 2;
            String value = payload.substring(valueStart, index);
            this.entries.add(new FaultInformation.FaultEntry(code, value));
         }
      }
   }

   /**
    * The message is built in a StringBuilder so that several matching entries can add several
    * sentences. With the example entries above, category "08" and subcode "07" give the side White
    * and the sentence ending "White Gyroscope QoS is low 32." plus a newline.
    */
   public String getFaultMessage() {
      StringBuilder builder = new StringBuilder();
      switch (this.category) {
      case "01":
         // Only entries with code "02" add text, and their value names the operation through
         // getFaultDescription. An unknown value leaves the description empty, so the sentence
         // starts with " in progress".
         if (this.subcode.equals("01") && this.entries != null) {
            for (FaultInformation.FaultEntry entry : this.entries) {
               if (entry.getCode().equals("02")) {
                  builder.append(this.getFaultDescription(entry.getValue()) + " in progress- please try again in 1 minute.  If problem persists, contact Patient Care Specialist.");
               }
            }
         }
         break;
      case "02":
         if (this.subcode.equals("03") && this.entries != null) {
            for (FaultInformation.FaultEntry entry : this.entries) {
               // Codes "1B" and "1D" add the static calibration timeout text, "14" adds the upload
               // timeout text, and other codes add nothing.
               if (!entry.getCode().equals("1B") && !entry.getCode().equals("1D")) {
                  if (entry.getCode().equals("14")) {
                     builder.append("Data upload timed out.  Please make sure you're connected to the Internet.");
                  }
               } else {
                  builder.append("Static calibration timed out.  Please keep device and phone still while calibrating.");
               }
            }
         }
         break;
      case "03":
         builder.append("Invalid argument. Please contact tech support.");
         break;
      case "04":
         if (this.entries != null && !this.entries.isEmpty()) {
            String side = "";
            for (FaultInformation.FaultEntry entry : this.entries) {
               if (entry.getCode().equals("05")) {
                  // side is set from a value just checked to be "01", which getSideName turns into
                  // "Blue". The "07" branch appends whatever side the latest value-"01" entry of
                  // code 05 or 06 set, or an empty string if no such entry came earlier.
                  if (entry.getValue().equals("01")) {
                     side = this.getSideName(entry.getValue());
                     builder.append("TracPatch " + side + " Battery Level Critically Low.\n");
                  }

                  if (entry.getValue().equals("07")) {
                     builder.append(side + " Please place device on charger base. \n");
                  }
               }

               if (entry.getCode().equals("06") && entry.getValue().equals("01")) {
                  side = this.getSideName(entry.getValue());
                  builder.append("TracPatch " + side + " Memory Critically Low.  Ensure that your phone is connected to Internet, your TracPatch App is open, and your phone is within 50 feet of TracPatch.");
               }
            }
         }
         break;
      case "05":
         if (this.entries != null && !this.entries.isEmpty()) {
            for (FaultInformation.FaultEntry entry : this.entries) {
               if (entry.getCode().equals("02")) {
                  builder.append(this.getFaultDescription(entry.getValue()) + " in progress - please try again in 1 minute.  If problem persists, contact Patient Care Specialist");
               }
            }
         }
         break;
      case "08":
         switch (this.subcode) {
         case "07": {
            String side = "";
            // Entry order matters here: a code "01" entry must come before the sensor and battery
            // entries for them to name a side, otherwise they print an empty side.
            for (FaultInformation.FaultEntry entry : this.entries) {
               if (entry.getCode().equals("01")) {
                  side = this.getSideName(entry.getValue());
               }

               if (entry.getCode().equals("04")) {
                  builder.append("TracPatch " + side + " Gyroscope QoS is low " + entry.getValue() + ".\n");
               }

               if (entry.getCode().equals("05")) {
                  builder.append("TracPatch " + side + " Accelerometer QoS is low " + entry.getValue() + ".\n");
               }

               if (entry.getCode().equals("06")) {
                  builder.append("TracPatch " + side + " Magnetometer QoS is low " + entry.getValue() + ".\n");
               }

               if (entry.getCode().equals("07")) {
                  builder.append("TracPatch " + side + " Battery level is low " + entry.getValue() + ".\n");
               }
            }
            break;
         }
         case "08":
            for (FaultInformation.FaultEntry entry : this.entries) {
               // Only codes "01" and "00" produce a line, one per such entry, with the side taken
               // from that entry's value.
               if (!entry.getCode().equals("01") && !entry.getCode().equals("00")) {
                  continue;
               }

               builder.append("TracPatch " + this.getSideName(entry.getValue()) + " BLE disconnect. Make sure device is on and near other TracPatch device.");
            }
            break;
         case "09":
            for (FaultInformation.FaultEntry entry : this.entries) {
               if (!entry.getCode().equals("01") && !entry.getCode().equals("00")) {
                  continue;
               }

               builder.append("TracPatch " + this.getSideName(entry.getValue()) + " is out of it's ADP. Please make sure device is cool and dry, and re-attach it to the ADP.");
            }
            break;
         case "10":
            // An empty entry list falls back to a message with no side. Entries that are present
            // but all have other codes produce nothing.
            if (!this.entries.isEmpty()) {
               for (FaultInformation.FaultEntry entry : this.entries) {
                  if (!entry.getCode().equals("01") && !entry.getCode().equals("00")) {
                     continue;
                  }

                  builder.append("TracPatch " + this.getSideName(entry.getValue()) + " is in the charge base. Please remove.");
               }
            } else {
               builder.append("TracPatch are in the charge base. Please remove.");
            }
            break;
         case "0A":
            for (FaultInformation.FaultEntry entry : this.entries) {
               if (entry.getCode().equals("01")) {
                  builder.append("TracPatch " + this.getSideName(entry.getValue()) + "'s ADP fell off! Please  have your Patient Care Specialist replace it.");
               }
            }
            break;
         case "0B":
            builder.append("Dynamic Calibration insufficient. Please try again with more movement of the leg.");
            break;
         case "0C":
            if (this.entries != null && !this.entries.isEmpty()) {
               for (FaultInformation.FaultEntry entry : this.entries) {
                  if (!entry.getCode().equals("01") && !entry.getCode().equals("00")) {
                     continue;
                  }

                  builder.append("TracPatch " + this.getSideName(entry.getValue()) + " static calibration is insufficient. Please try again.");
               }
            } else {
               builder.append("TracPatch static calibration is insufficient. Please try again.");
            }
            break;
         case "0D":
            builder.append("Data stream between TracPatch Blue and White is not working. Please contact your Patient Care Specialist.");
            break;
         case "0E":
            for (FaultInformation.FaultEntry entry : this.entries) {
               // The "01" and "02" fragments join into one sentence, so they read correctly only
               // when the "01" entry comes first.
               if (entry.getCode().equals("01")) {
                  builder.append("TracPatch " + this.getSideName(entry.getValue()) + " is in");
               }

               if (entry.getCode().equals("02")) {
                  builder.append(this.getSideName(entry.getValue()) + ", please have your PCS reset your device software.");
               }
            }
            break;
         case "0F":
            builder.append("Invalid Knee ROM Engine Mode. Please contact your Patient Care Specialist.");
            break;
         default:
            break;
         }
         break;
      default:
         break;
      }

      return builder.toString();
   }

   private String getSideName(String side) {
      // "00" maps to White, and every other value, including "01", maps to Blue.
      return side.equals("00") ? "White" : "Blue";
   }

   private String getFaultDescription(String faultId) {
      // Unknown ids keep the empty default, so callers still append their text after an empty
      // prefix.
      String description = "";
      switch (faultId) {
      case "0B":
         description = "Get Device Information";
         break;
      case "0C":
         description = "Reset Device";
         break;
      case "0F":
         description = "Activate Device";
         break;
      case "10":
         description = "Configure Peripheral Device";
         break;
      case "11":
         description = "Set Date/Time";
         break;
      case "12":
         description = "Get Date/Time";
         break;
      case "13":
         description = "Confirm Data Upload";
         break;
      case "14":
         description = "Start Data Upload";
         break;
      case "15":
         description = "Start ROM Test";
         break;
      case "16":
         description = "Stop ROM Test";
         break;
      case "17":
         description = "Get Batterly Level";
         break;
      case "1B":
         description = "Start Femur Static Reference Calibration";
         break;
      case "09":
         description = "Set Femur Orientation";
         break;
      case "1D":
         description = "Start Tibia Static Reference Calibration";
         break;
      case "0A":
         description = "Set Tibia Orientation";
         break;
      case "1F":
         description = "Start Dynamic Reference Calibration";
         break;
      case "0E":
         description = "Cancel Dynamic Reference Calibration";
         break;
      case "1C":
         description = "Get Fault";
         break;
      default:
         break;
      }

      return description;
   }

   /**
    * This is an inner (non-static) class, so each entry holds a reference to its FaultInformation.
    * It only pairs a two-character code with its value.
    */
   class FaultEntry {
      private String code;
      private String value;

      public FaultEntry(String code, String value) {
         this.code = code;
         this.value = value;
      }

      public String getCode() {
         return this.code;
      }

      public String getValue() {
         return this.value;
      }
   }
}
