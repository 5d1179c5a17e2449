package com.bralelor.huaweicloud.utils;

import com.huaweicloud.sdk.ecs.v2.model.ServerFlavor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CommonUtil {

  /**
   * Parses the text in UTC, as the quoted 'Z' of the callers' pattern says; returns null when the
   * text does not fit the pattern.
   */
  public static Date string2Date(String text, String pattern) {
    SimpleDateFormat format = new SimpleDateFormat(pattern);
    // Without the UTC zone the JVM's default zone would shift every parsed instant by its offset.
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    try {
      return format.parse(text);
    } catch (ParseException e) {
      return null;
    }
  }

  /**
   * Same text as FlavorUtil.transInstanceDescription, for a server's flavor, whose vcpus and ram
   * (in MB) are strings.
   */
  public static String transInstanceDescription(ServerFlavor flavor) {
    // Throws NumberFormatException for a non-numeric ram. Float division before ceil rounds up:
    // 2049 MB gives 3GB.
    int ram = Integer.parseInt(flavor.getRam());
    return flavor.getVcpus() + "vCPU " + (int) Math.ceil(ram / 1024f) + "GB";
  }

  /**
   * ECS server status to the platform's instance status.
   */
  public static String toF2CInstanceStatus(String status) {
    // String.valueOf turns a null status into "null", which falls to Unknown instead of throwing.
    switch (String.valueOf(status)) {
      case "ACTIVE":
        return "Running";
      case "SHUTOFF":
        return "Stopped";
      case "BUILD":
        return "Creating";
      case "REBOOT":
      case "HARD_REBOOT":
        return "Rebooting";
      case "DELETED":
        return "Deleted";
      default:
        return "Unknown";
    }
  }
}
