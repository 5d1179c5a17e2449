/*
 * Lists the offered disk types and narrows EVS volume types down to those usable in one
 * availability zone. getVolumeTypes is the fixed catalog of SSD, SAS and SATA entries.
 * toVolumeTypes keeps only API volume types whose name matches a catalog entry and that are
 * offered, and not sold out, in the requested zone.
 */
package com.bralelor.huaweicloud.utils;

import com.google.common.collect.ImmutableMap;
import com.huaweicloud.sdk.evs.v2.model.VolumeType;
import com.huaweicloud.sdk.evs.v2.model.VolumeTypeExtraSpecs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class VolumeUtil {

  public static List<Map<String, String>> getVolumeTypes() {
    // A new mutable list is built on each call, though each map in it is immutable.
    List<Map<String, String>> volumeTypes = new ArrayList<>();
    volumeTypes.add(ImmutableMap.of("value", "SSD", "name", "SSD"));
    volumeTypes.add(ImmutableMap.of("value", "SAS", "name", "SAS"));
    volumeTypes.add(ImmutableMap.of("value", "SATA", "name", "SATA"));
    return volumeTypes;
  }

  public static List<Map<String, String>> toVolumeTypes(List<VolumeType> types, String zone) {

    List<Map<String, String>> mapList = new ArrayList<>();

    for (VolumeType type : types) {
      // A type without extra specs is skipped.
      VolumeTypeExtraSpecs extraSpecs = type.getExtraSpecs();

      // Types with no zone list are skipped too, and a blank zone argument yields an empty result.
      if (extraSpecs != null && !StringUtils.isEmpty(extraSpecs.getReSKEYAvailabilityZones())) {
        String zones = extraSpecs.getReSKEYAvailabilityZones();
        String soldOutZones = extraSpecs.getOsVendorExtendedSoldOutAvailabilityZones();
        if (StringUtils.isNotBlank(zone)) {
          // Zone lists are comma-separated and compared exactly without trimming; a zone is kept
          // only if it is in the zones list and absent from the sold-out list.
          List<String> listZones = Arrays.asList(zones.split(","));
          List<String> listSoldOutZones = new ArrayList<>();
          if (StringUtils.isNotBlank(soldOutZones)) {
            listSoldOutZones = Arrays.asList(soldOutZones.split(","));
          }

          if (listZones.contains(zone) && !listSoldOutZones.contains(zone)) {
            for (Map<String, String> map : getVolumeTypes()) {
              // Name matching ignores case, so an API type "ssd" yields key "SSD" and value "ssd".
              if (StringUtils.equalsIgnoreCase(map.get("value"), type.getName())) {
                Map<String, String> vol = new HashMap<>();
                vol.put("key", map.get("name"));
                vol.put("value", type.getName());
                mapList.add(vol);
              }
            }
          }
        }
      }

    }

    return mapList;
  }
}
